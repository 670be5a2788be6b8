/*
 * Full-keyboard parameters: base key styles with a 1.4 key ratio, a shift marker built once per
 * density, and one mutable SpaceKeyParams shared through its getter.
 */
package com.mpaas.safekeyboard.common;

import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

/**
 * 全键盘参数：空格键是否可输入及其文字
 */
public class FullKeyboardUiParams extends KeyboardUiParams {
    private final Drawable upperStateIcon;
    private final SpaceKeyParams spaceKey = new SpaceKeyParams();

    public FullKeyboardUiParams(float density) {
        super(density, 1.4f);
        upperStateIcon = upperStateIcon(density);
    }

    public Drawable getUpperStateIcon() {
        return upperStateIcon;
    }

    public SpaceKeyParams getSpaceKey() {
        return spaceKey;
    }

    /** 配置的按键文字，null 时用按键自己的文字 */
    public String getKeyLabel(Keyboard.Key key) {
        // Only the space key (code ' ', 32) can get an override, and only once a label is set;
        // every other key gets null.
        return key.codes[0] == ' ' ? spaceKey.getLabel() : null;
    }

    public static class SpaceKeyParams {
        /**
         * Clickable by default; the label stays null until set, which leaves the key's own text.
         */
        private boolean clickable = true;
        private String label;

        public boolean isClickable() {
            return clickable;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
