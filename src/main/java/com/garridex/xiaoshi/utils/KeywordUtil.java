/*
 * Highlights every plain-text occurrence of a keyword in a string with a coloured span.
 */
package com.garridex.xiaoshi.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 关键字高亮
 */
public class KeywordUtil {

    /**
     * Colours every occurrence of keyword in text; the keyword is matched as plain text, not as a
     * pattern. A null text gives an empty string.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        // An empty keyword would match at every index without moving forward, so the text is
        // returned uncoloured.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return s;
        }
        int start = text.indexOf(keyword);
        while (start >= 0) {
            int end = start + keyword.length();
            // A new span is made for each match, because one span object can sit at only one
            // range.
            s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching on from end skips overlapping matches: "aa" in "aaa" colours only 0 to 2.
            start = text.indexOf(keyword, end);
        }
        return s;
    }
}
