/*
 * Shows or hides the soft keyboard for an EditText through InputMethodManager.
 */
package com.renrerio.marketingcollege.utils.emoji;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class KeyBoardManager {

    public static void openKeyboard(EditText editText, Context context) {
        // Focus comes first because showSoftInput acts only on the focused view. SHOW_IMPLICIT
        // lets the system decline if it judges the keyboard was not explicitly asked for.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the keyboard is hidden for that window whether or not
        // the view still has focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
