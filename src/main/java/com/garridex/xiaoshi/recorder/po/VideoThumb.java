/*
 * Holds a video's url, a thumb string, a failure flag and an _id. Equality and hashing use only
 * url, compared after lowercasing, so two entries that differ only in letter case or thumb count
 * as equal.
 */
package com.garridex.xiaoshi.recorder.po;

import java.util.Locale;

public class VideoThumb {
    public String url;
    public String thumb;
    public boolean faild;
    public long _id;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Lowercases with the same locale as equals so that equal objects hash alike, for example
        // "A.mp4" and "a.mp4".
        result = prime * result + ((url == null) ? 0 : url.toLowerCase(Locale.CHINESE).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VideoThumb other = (VideoThumb) obj;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (other.url == null || !url.toLowerCase(Locale.CHINESE).equals(other.url.toLowerCase(Locale.CHINESE)))
            return false;
        return true;
    }
}
