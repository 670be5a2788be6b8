/*
 * Letter-number panel parameters: density and 1.4f go to KeyboardUiParams, and the upper state
 * icon is built once at construction.
 */
package com.mpaas.safekeyboard.common;

import android.graphics.drawable.Drawable;

/**
 * 数字字母键盘参数
 */
public class LetterNumberKeyboardUiParams extends KeyboardUiParams {
    private final Drawable upperStateIcon;

    public LetterNumberKeyboardUiParams(float density) {
        super(density, 1.4f);
        upperStateIcon = upperStateIcon(density);
    }

    public Drawable getUpperStateIcon() {
        return upperStateIcon;
    }
}
