/*
 * Holds two string constants; the private constructor keeps the class from being instantiated.
 */
package com.mpaas.safekeyboard.common;

/**
 * 安全键盘常量
 */
public final class Constant {
    /** 组件版本，校验 licence 时传入 */
    public static final String VERSION = "1.0.0";
    /** 加密结果的版本前缀 */
    public static final String ENCRYPT_VERSION = "01";

    private Constant() {
    }
}
