/*
 * Holds the input type string and builds all three panel parameter objects from the display
 * density, whatever the type, so each panel getter returns a non-null object. The type is stored
 * as given without validation. Callers compare it with the TYPE_ constants, and SafeKeyboardView
 * treats any value other than number_only or letter_number as the full keyboard.
 */
package com.mpaas.safekeyboard.common;

import android.content.Context;

/**
 * 键盘界面参数：输入类型（"full"、"letter_number"、"number_only"）、键盘背景色及三个面板的参数
 */
public class UiParams {
    public static final String TYPE_FULL = "full";
    public static final String TYPE_LETTER_NUMBER = "letter_number";
    public static final String TYPE_NUMBER_ONLY = "number_only";

    private final String inputType;
    /**
     * Fixed for every instance; there is no setter.
     */
    private final int keyboardBg = 0xFFD5D8DD;
    private final LetterNumberKeyboardUiParams letterNumberKeyboardUiParams;
    private final FullKeyboardUiParams fullKeyboardUiParams;
    private final NumberKeyboardUiParams numberKeyboardUiParams;

    public UiParams(Context context, String inputType) {
        // Density is read once here and shared by all three panels, so later display changes are
        // not reflected.
        float density = context.getResources().getDisplayMetrics().density;
        this.inputType = inputType;
        letterNumberKeyboardUiParams = new LetterNumberKeyboardUiParams(density);
        fullKeyboardUiParams = new FullKeyboardUiParams(density);
        numberKeyboardUiParams = new NumberKeyboardUiParams(density);
    }

    public String getInputType() {
        return inputType;
    }

    public int getKeyboardBg() {
        return keyboardBg;
    }

    public LetterNumberKeyboardUiParams getLetterNumberKeyboardUiParams() {
        return letterNumberKeyboardUiParams;
    }

    public FullKeyboardUiParams getFullKeyboardUiParams() {
        return fullKeyboardUiParams;
    }

    public NumberKeyboardUiParams getNumberKeyboardUiParams() {
        return numberKeyboardUiParams;
    }
}
