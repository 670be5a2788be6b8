/*
 * Number panel parameters: KeyboardUiParams is built with density and 0.5f, and containDot stays
 * false until setContainDot(true).
 */
package com.mpaas.safekeyboard.common;

/**
 * 数字键盘参数：containDot 时空白键变为小数点
 */
public class NumberKeyboardUiParams extends KeyboardUiParams {
    private boolean containDot;

    public NumberKeyboardUiParams(float density) {
        super(density, 0.5f);
    }

    public boolean getContainDot() {
        return containDot;
    }

    public void setContainDot(boolean containDot) {
        this.containDot = containDot;
    }
}
