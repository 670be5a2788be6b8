/*
 * All measurements are fixed by the constructor; only needRecalculate can change, and it starts as
 * true.
 */
package com.mpaas.safekeyboard.common;

/**
 * 键盘布局参数（像素），needRecalculate 为 true 时按键位置会重新计算
 */
public class KeyboardLayoutParams {
    /**
     * True until someone clears it, so a fresh instance always asks for a layout pass.
     */
    private boolean needRecalculate = true;
    /**
     * Horizontal padding is applied on both sides of each row, and vertical padding above and
     * below the keyboard, as NumberLetterKeyboard2 uses them.
     */
    private int keyboardPaddingHorizontal;
    private int keyboardPaddingVertical;
    /**
     * Gaps separate neighbouring keys within a row and neighbouring rows.
     */
    private int keyHorizontalGap;
    private int keyVerticalGap;
    /** 常规键的高宽比 */
    private float keyNormalWHRatio;

    public KeyboardLayoutParams(int keyboardPaddingHorizontal, int keyboardPaddingVertical,
                                int keyHorizontalGap, int keyVerticalGap, float keyNormalWHRatio) {
        this.keyboardPaddingHorizontal = keyboardPaddingHorizontal;
        this.keyboardPaddingVertical = keyboardPaddingVertical;
        this.keyHorizontalGap = keyHorizontalGap;
        this.keyVerticalGap = keyVerticalGap;
        this.keyNormalWHRatio = keyNormalWHRatio;
    }

    public boolean getNeedRecalculate() {
        return needRecalculate;
    }

    public void setNeedRecalculate(boolean needRecalculate) {
        this.needRecalculate = needRecalculate;
    }

    public int getKeyboardPaddingHorizontal() {
        return keyboardPaddingHorizontal;
    }

    public int getKeyboardPaddingVertical() {
        return keyboardPaddingVertical;
    }

    public int getKeyHorizontalGap() {
        return keyHorizontalGap;
    }

    public int getKeyVerticalGap() {
        return keyVerticalGap;
    }

    public float getKeyNormalWHRatio() {
        return keyNormalWHRatio;
    }
}
