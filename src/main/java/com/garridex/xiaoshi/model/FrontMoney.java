/*
 * Pairs a display string with the part of it to highlight, as two private `String` fields with
 * plain accessors. Nothing checks that `highlightWord` occurs inside `words`.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 相对应的前端显示文字
 */

public class FrontMoney implements Serializable {
    private String highlightWord;
    private String words;

    public String getHighlightWord() {
        return highlightWord;
    }

    public void setHighlightWord(String highlightWord) {
        this.highlightWord = highlightWord;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
