/*
 * Builds one keyboard's default look from the screen density: layout sizes converted from dp to
 * pixels, two key styles chosen by key code, and a bordered preview. The styles are built once in
 * the constructor, so every key of one kind gets the same Drawable, text colour and size.
 */
package com.mpaas.safekeyboard.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;

/**
 * 一个键盘面板的界面参数：布局参数，常规键与功能键（code < 0）的背景、文字，按键预览
 */
public class KeyboardUiParams extends KeyboardLayoutParams {
    private final KeyParams commonKey;
    private final KeyParams functionKey;
    private final PreviewParams previewParams;

    public KeyboardUiParams(float density, float keyNormalWHRatio) {
        // In order: 4 dp horizontal padding, 6 dp vertical padding, 5 dp key gap and 8 dp row gap.
        super(dp(density, 4), dp(density, 6), dp(density, 5), dp(density, 8), keyNormalWHRatio);
        commonKey = new KeyParams(0xFFFFFFFF, 0xFFC8CCD2, 0xFF222222, dp(density, 20));
        functionKey = new KeyParams(0xFFADB3BC, 0xFF8C939E, 0xFF222222, dp(density, 14));
        GradientDrawable previewBg = new GradientDrawable();
        previewBg.setColor(0xFFFFFFFF);
        previewBg.setStroke(dp(density, 1), 0xFF8C939E);
        previewParams = new PreviewParams(previewBg, dp(density, 12), dp(density, 56));
    }

    static int dp(float density, int dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 5 dp at density 2.75 is 13.75,
        // which gives 14.
        return (int) (dp * density + 0.5f);
    }

    private KeyParams keyParams(Keyboard.Key key) {
        // Negative codes such as shift and delete use the function style; codes of 0 and above use
        // the common style.
        return key.codes[0] < 0 ? functionKey : commonKey;
    }

    public Drawable getBg(Keyboard.Key key) {
        return keyParams(key).getBg();
    }

    public int getKeyTextColor(Keyboard.Key key) {
        return keyParams(key).getTextColor();
    }

    public int getKeyTextSize(Keyboard.Key key) {
        return keyParams(key).getTextSize();
    }

    /** 按键图标；按键用 XML 中的文字，默认没有图标 */
    public Drawable getKeyIcon(Keyboard.Key key) {
        return null;
    }

    public KeyParams getCommonKey() {
        return commonKey;
    }

    public PreviewParams getPreviewParams() {
        return previewParams;
    }

    /** 大写状态下 shift 键上的标记：文字下方的一条横线 */
    static Drawable upperStateIcon(float density) {
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(0xFF222222);
        bar.setSize(dp(density, 24), dp(density, 3));
        // The 30 dp top inset sets how far down the 24 by 3 dp bar is drawn.
        return new InsetDrawable(bar, 0, dp(density, 30), 0, 0);
    }

    /** 按键样式：背景（按下时变深）、文字颜色与大小 */
    public static class KeyParams {
        private final Drawable bg;
        private final int textColor;
        private final int textSize;

        public KeyParams(int color, int pressedColor, int textColor, int textSize) {
            StateListDrawable bg = new StateListDrawable();
            // StateListDrawable takes the first matching state, so the pressed entry must come
            // first. The empty state set matches everything and serves as the fallback.
            bg.addState(new int[]{android.R.attr.state_pressed}, new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{pressedColor, pressedColor}));
            bg.addState(new int[0], new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color}));
            // Each KeyParams builds its own drawable, so the common and function styles never
            // share state.
            this.bg = bg;
            this.textColor = textColor;
            this.textSize = textSize;
        }

        public Drawable getBg() {
            return bg;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getTextSize() {
            return textSize;
        }
    }

    /** 按键预览：背景、水平内边距、高度（0 不显示） */
    public static class PreviewParams {
        private final Drawable bg;
        private final int paddingHorizontal;
        private final int height;

        public PreviewParams(Drawable bg, int paddingHorizontal, int height) {
            this.bg = bg;
            this.paddingHorizontal = paddingHorizontal;
            this.height = height;
        }

        public Drawable getBg() {
            return bg;
        }

        public int getPaddingHorizontal() {
            return paddingHorizontal;
        }

        public int getHeight() {
            return height;
        }
    }
}
