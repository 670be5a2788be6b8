package com.mpaas.safekeyboard.biz.view

/**
 * 键盘类型切换回调. 0:全键盘, 1:数字字母键盘
 */
interface KeyboardTypeCallback {
    fun switchKeyboard(type: Int)
}
