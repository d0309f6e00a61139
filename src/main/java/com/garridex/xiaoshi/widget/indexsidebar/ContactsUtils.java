/*
 * getAbbreviation trims the name and asks initial for each char. initial handles Latin letters
 * directly; for Chinese characters it encodes to GB2312 and looks the code up in SECTIONS.
 */
package com.garridex.xiaoshi.widget.indexsidebar;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 名字的拼音首字母缩写：汉字按 GB2312 一级字库的拼音分区取首字母，英文字母取大写，其余记为 "#"。
 */
public class ContactsUtils {

    /** GB2312 区位码中各拼音首字母的起点（一级汉字按拼音排列，到 5589 为止） */
    private static final int[] SECTIONS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
            3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Holds 23 letters, one per section start. SECTIONS has one more entry, the end of the last
     * range, so SECTIONS[i + 1] stays in bounds.
     */
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    /** 每个字一个字母，例如 "客户服务" 为 "KHFW"；空名字为 "#"。 */
    public static String getAbbreviation(String name) {
        StringBuilder out = new StringBuilder();
        if (name != null) {
            for (char c : name.trim().toCharArray()) {
                out.append(initial(c));
            }
        }
        return out.length() == 0 ? "#" : out.toString();
    }

    static char initial(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c).toUpperCase(Locale.ROOT).charAt(0);
        }
        // Only the basic CJK block reaches the encoding step; digits, symbols and other scripts
        // give #.
        if (c < 0x4E00 || c > 0x9FA5) {
            return '#';
        }
        try {
            byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            if (b.length == 2) {
                // Each byte minus 160 gives the row and column, joined as row * 100 + column.
                // Bytes 0xB0 0xA1 give 16 * 100 + 1 = 1601, the first section start, so the letter
                // is A.
                int code = ((b[0] & 0xff) - 160) * 100 + (b[1] & 0xff) - 160;
                for (int i = 0; i < LETTERS.length; i++) {
                    if (code >= SECTIONS[i] && code < SECTIONS[i + 1]) {
                        return LETTERS[i];
                    }
                }
            }
        } catch (RuntimeException e) {
            // 没有 GB2312 编码时按其他字符处理
        }
        return '#';
    }
}
