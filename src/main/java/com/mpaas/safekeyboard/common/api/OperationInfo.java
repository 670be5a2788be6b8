/*
 * Pairs an input target with one pressed key code, and answers from the target's UI parameters
 * whether space counts as input.
 */
package com.mpaas.safekeyboard.common.api;

import com.mpaas.safekeyboard.common.UiParams;

/**
 * 一次键盘操作：输入目标与按键 code（-5 删除，-4 获取加密结果，-3 清空，其他为字符）
 */
public class OperationInfo {
    private final IInputTarget target;
    private final int primaryCode;

    public OperationInfo(IInputTarget target, int primaryCode) {
        this.target = target;
        this.primaryCode = primaryCode;
    }

    public IInputTarget getTarget() {
        return target;
    }

    public int getPrimaryCode() {
        return primaryCode;
    }

    /** 空格是否算输入字符：全键盘且空格键可点击 */
    public boolean enableSpace() {
        // A null UiParams, or any type other than TYPE_FULL, gives false. getFullKeyboardUiParams
        // is non-null because UiParams builds it in its constructor. target.getParams() must not
        // be null.
        UiParams uiParams = target.getParams().getUiParams();
        return uiParams != null && UiParams.TYPE_FULL.equals(uiParams.getInputType())
                && uiParams.getFullKeyboardUiParams().getSpaceKey().isClickable();
    }
}
