/*
 * Classifies key codes into the TYPE_ constants and packs an int into bytes.
 */
package com.mpaas.safekeyboard.common;

/**
 * 按键字符工具
 */
public final class Utils {
    /** 数字 */
    public static final int TYPE_NUMBER = 0;
    /** 字母 */
    public static final int TYPE_LETTER = 1;
    /** 符号 */
    public static final int TYPE_SYMBOL = 2;
    /** 空格 */
    public static final int TYPE_SPACE = 3;

    private Utils() {
    }

    /**
     * 按键字符类型；不是输入字符时返回 -1。空格仅在 enableSpace 时算作输入字符
     */
    public static int getInputCharacterType(int code, boolean enableSpace) {
        // Checks run in order: digits, ASCII letters, space, then any other printable ASCII from
        // 33 to 126 as a symbol. For example, '5' gives 0, 'q' gives 1, '#' gives 2, and 127 or a
        // non-ASCII code gives -1.
        if (code >= '0' && code <= '9') {
            return TYPE_NUMBER;
        }
        if ((code >= 'a' && code <= 'z') || (code >= 'A' && code <= 'Z')) {
            return TYPE_LETTER;
        }
        if (code == ' ') {
            return enableSpace ? TYPE_SPACE : -1;
        }
        if (code > ' ' && code < 127) {
            return TYPE_SYMBOL;
        }
        return -1;
    }

    /** 大端序 4 字节 */
    public static byte[] intToByteArray(int value) {
        // For example, 0x01020304 gives {1, 2, 3, 4}. Each cast keeps the low 8 bits of its shift,
        // so negative values pack too.
        return new byte[]{
                (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value
        };
    }
}
