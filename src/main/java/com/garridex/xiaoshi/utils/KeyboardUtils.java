/*
 * Opens and closes the soft keyboard through the system InputMethodManager, starting from any
 * view.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class KeyboardUtils {

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void ShowKeyboard(View v) {
        if (v == null) {
            return;
        }
        v.setFocusable(true);
        // Focusable in touch mode is needed for requestFocus to take while the user is touching
        // the screen. The keyboard is then shown for the focused view.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT makes a soft request, so the system may decline it.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the soft keyboard of the window that holds the view.
     */
    public static void HideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so any view in that window works.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
