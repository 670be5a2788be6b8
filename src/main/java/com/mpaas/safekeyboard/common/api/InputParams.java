/*
 * Immutable bundle tying an input target's id to its encryption and UI parameters. Values are
 * stored as given, and SafeKeyboardEditText's default instance has null EncryptParams.
 */
package com.mpaas.safekeyboard.common.api;

import com.mpaas.safekeyboard.common.UiParams;

/**
 * 输入目标的参数：id（各输入目标唯一，加密数据按它保存）、加密参数、界面参数
 */
public class InputParams {
    private final int id;
    private final EncryptParams encryptParams;
    private final UiParams uiParams;

    public InputParams(int id, EncryptParams encryptParams, UiParams uiParams) {
        this.id = id;
        this.encryptParams = encryptParams;
        this.uiParams = uiParams;
    }

    public int getId() {
        return id;
    }

    public EncryptParams getEncryptParams() {
        return encryptParams;
    }

    public UiParams getUiParams() {
        return uiParams;
    }
}
