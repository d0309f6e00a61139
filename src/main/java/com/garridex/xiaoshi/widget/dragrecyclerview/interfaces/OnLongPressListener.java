/*
 * Callback with no arguments, fired on a long press; it carries no position or view.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview.interfaces;

public interface OnLongPressListener {
    void onLongPress();
}
