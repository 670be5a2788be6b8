/*
 * Lays out a number-only keyboard from the keyboard_num_only resource as a grid of three columns
 * and four rows sized from the screen width, with no outer padding. applyUiParams turns the blank
 * -100 key into a decimal point or back again. Every press goes straight to
 * KeyboardDefaults.handleKey, and reset shuffles the number keys.
 */
package com.mpaas.safekeyboard.biz.view

import android.content.Context
import android.inputmethodservice.Keyboard
import com.mpaas.safekeyboard.R
import com.mpaas.safekeyboard.common.KeyboardLayoutParams
import com.mpaas.safekeyboard.common.LogWrapper
import com.mpaas.safekeyboard.common.UiParams
import com.mpaas.safekeyboard.common.Utils
import com.mpaas.safekeyboard.common.api.IInputTarget
import kotlin.math.ceil

/**
 * 数字键盘
 * */
class NumberKeyboard(context: Context): BaseKeyboard(context, R.xml.keyboard_num_only), KeyboardPanel {

    init {
        setLetterCount(3)
        setNumberCount(3)
        setSpecialCount(3)
        setOtherCount(3)
    }

    override fun layoutKeyboard(layoutParam: KeyboardLayoutParams) {
        val tmpNormalKeyWidth: Float =
            (getScreenWidth() - layoutParam.keyHorizontalGap * 2) * 1.0f / 3.0f
        // Key width is a third of the screen after two gaps, rounded up, so ceil((1080-24)/3) =
        // 352. The rounding can push a row past the screen edge by up to two pixels.
        setKeyWidth(ceil(tmpNormalKeyWidth.toDouble()).toInt())

        // Height is half the width by integer division, so the ceil below changes nothing; a width
        // of 352 gives 176.
        val tmpNormalKeyHeight: Int = getKeyWidth() / 2
        setKeyHeight(ceil(tmpNormalKeyHeight.toDouble()).toInt())

        setKeyboardHeight(getKeyHeight() * 4 + layoutParam.keyVerticalGap * 3)

        var index = 0
        val keys = getKeys()

        for (key in keys) {
            key.width = getKeyWidth()
            key.height = getKeyHeight()
            // Index 7 falls in column 1 of row 2, giving x = 352+12 = 364 and y = 2*(176 +
            // vertical gap).
            key.x = (index % 3 * (getKeyWidth() + layoutParam.keyHorizontalGap))
            key.y = (index / 3 * (getKeyHeight() + layoutParam.keyVerticalGap))

            LogWrapper.debug("mpaas_keyboard_ui",("after key{x:" + key.x + " y:" + key.y + " w:" + key.width + " h:" + key.height + " label:" + (if ((key.label != null)) key.label else "null") + "}"))
            index++
        }


    }

    override fun getTypeName(): String {
        return "number_only"
    }

    override fun asKeyboard(): Keyboard {
        return this
    }

    override fun isInputCharacter(primaryCode: Int): Boolean {
        return false
    }

    override fun applyUiParams(params: UiParams) {
        // Each branch rewrites only keys holding the other code, so applying the same params twice
        // changes nothing.
        if (params.numberKeyboardUiParams.containDot) {
            for (key in getKeys()) {
                if (key.codes[0] == -100) {//空白键
                    key.codes[0] = 46//小数点
                    key.label = "."
                }
            }
        } else {
            for (key in getKeys()) {
                if (key.codes[0] == 46) {//小数点
                    key.codes[0] = -100//空白键
                    key.label = " "
                }
            }
        }
    }

    override fun onKey(target: IInputTarget, primaryCode: Int): Boolean {
        LogWrapper.debug("mpaas_keyboard_ui","NumberKeyboard onKey")
        // Unlike the letter panels, returns the handler's own result, which is false for anything
        // but characters and delete.
        return KeyboardPanel.KeyboardDefaults.handleKey(target, primaryCode)
    }

    fun reset() {
        shuffleKeysOfType(Utils.TYPE_NUMBER)
    }

}
