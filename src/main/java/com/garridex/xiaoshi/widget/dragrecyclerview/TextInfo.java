/*
 * Mutable holder with one public text field, null until set.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview;

/**
 * One text item of a drag list, as the item listeners pass it.
 */
public class TextInfo {
    public String text;

    public TextInfo() {
    }
}
