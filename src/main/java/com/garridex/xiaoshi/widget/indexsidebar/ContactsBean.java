/*
 * Contact entry holding a name and phone number, plus an abbreviation from ContactsUtils and its
 * first character. Entries are ordered so that abbreviations starting with "#" sort last.
 */
package com.garridex.xiaoshi.widget.indexsidebar;

public class ContactsBean implements Comparable<ContactsBean> {

    private final String mName;
    private final String mPhone;

    private final String mAbbreviation;//名字拼音
    private final String mInitial;

    public ContactsBean(String name, String phone) {
        mName = name;
        mPhone = phone;
        mAbbreviation = ContactsUtils.getAbbreviation(mName);
        // substring(0, 1) needs at least one character, so an empty abbreviation makes
        // construction throw.
        mInitial = mAbbreviation.substring(0, 1);
    }

    public String getInitial() {
        return mInitial;
    }

    public String getName() {
        return mName;
    }

    public String getPhone() {
        return mPhone;
    }

    @Override
    public int compareTo(ContactsBean another) {
        if (mAbbreviation.equals(another.mAbbreviation)) return 0;
        // The XOR is true when exactly one side starts with "#", and that side sorts after the
        // other. Otherwise only the initials are compared, so "ab" and "ac" compare as 0 even
        // though they differ.
        if (mAbbreviation.startsWith("#") ^ another.mAbbreviation.startsWith("#")) {
            return mAbbreviation.startsWith("#") ? 1 : -1;
        } else {
            return this.getInitial().compareTo(another.getInitial());
        }
    }

}
