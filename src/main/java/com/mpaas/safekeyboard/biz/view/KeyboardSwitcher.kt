/*
 * Owns one full keyboard and one number-letter keyboard, both built up front with this switcher as
 * their type callback, and tracks which one is current, starting with the full keyboard.
 */
package com.mpaas.safekeyboard.biz.view

import android.content.Context

/**
 * 键盘切换类，负责管理字母数字切换
 */
class KeyboardSwitcher(private val context: Context, private val changeCallback: ChangeCallback) :
    KeyboardTypeCallback {
    private val fullKeyboard = FullKeyboard(context, this)
    private val numberLetterKeyboard = NumberLetterKeyboard2(context, this)

    private var currentKeyboard: KeyboardPanel

    init {
        currentKeyboard = fullKeyboard
    }

    fun getCurrentKeyboard(): KeyboardPanel {
        return currentKeyboard
    }

    /**
     * 0 selects the full keyboard and 1 the number-letter one; any other value keeps the current
     * panel, but onChange still fires with it.
     */
    override fun switchKeyboard(type: Int) {
        when (type) {
            0 -> {
                currentKeyboard = fullKeyboard
            }
            1 -> {
                currentKeyboard = numberLetterKeyboard
            }
            else -> {
            }
        }
        changeCallback.onChange(currentKeyboard)
    }

    fun reset() {
        fullKeyboard.reset()
        numberLetterKeyboard.shuffleKeys()
    }

    interface ChangeCallback {
        fun onChange(keyboard: KeyboardPanel)
    }

    companion object
}
