/*
 * Lays out a combined four-row keyboard from the keyboard_num_letter resource: two full rows of
 * 10, a centred row of 9, and a last row whose shift and delete keys are widened to fill the
 * width. onKey handles only the shared character and delete path plus shift, which flips the case
 * flag and then recases letter keys in place. reset reshuffles number keys and letter keys in two
 * separate passes.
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
import java.util.Locale
import kotlin.math.ceil

/**
 * Num和Letter共用一个键盘
 */
class NumberLetterKeyboard(context: Context) :
    BaseKeyboard(context, R.xml.keyboard_num_letter), KeyboardPanel {

    /**
     * The x formulas in layoutKeyboard assume rows of 10, 10, 9 and 9 keys, the figures set here.
     */
    init {
        setLetterCount(10)
        setNumberCount(10)
        setSpecialCount(9)
        setOtherCount(9)
    }

    override fun layoutKeyboard(layoutParam: KeyboardLayoutParams) {
        // Centres the third row of 9 keys and 8 gaps, giving (1080-864-96)/2 = 60 with screen
        // 1080, key 96 and gap 12.
        val line2KeyboardHorizontalPadding: Float =
            (getScreenWidth() - getKeyWidth() * 9 - layoutParam.keyHorizontalGap * 8) * 1.0f / 2.0f
        // Width of each wide key that flanks 7 normal keys and 8 gaps in the last row; with
        // padding 6 this gives ceil(300/2) = 150.
        val otherKeyWidth: Int = ceil(
            ((getScreenWidth() - layoutParam.keyboardPaddingHorizontal * 2 - getKeyWidth() * 7
                    - layoutParam.keyHorizontalGap * 8) * 1.0f / 2.0f).toDouble()
        ).toInt()
        setKeyboardHeight(getKeyHeight() * 4 + layoutParam.keyVerticalGap * 3 + layoutParam.keyboardPaddingVertical * 2)

        var line = 0//行号
        var index = 0//index, 当前循环key在当前keyboard中的位置id
        val keys = getKeys()

        for (key in keys) {
            line = getGroupIndex(index)

            key.width = getKeyWidth()
            key.height = getKeyHeight()
            key.y =
                layoutParam.keyboardPaddingVertical + line * key.height + layoutParam.keyVerticalGap * line

            //如果是第一行
            if (line == 0) {
                key.x =
                    (layoutParam.keyboardPaddingHorizontal + index % 10 * (getKeyWidth() + layoutParam.keyHorizontalGap))
            } else if (line == 1) {//第二行
                // The second row restarts at the left padding because index % 10 runs from 0 to 9
                // again for indices 10 to 19.
                key.x =
                    (layoutParam.keyboardPaddingHorizontal + index % 10 * (getKeyWidth() + layoutParam.keyHorizontalGap))
            } else if (line == 2) {//第三行
                // Indices 20 to 28 are counted from 20 and start at the centring offset, so index
                // 22 sits at 60+2*108 = 276.
                key.x =
                    (line2KeyboardHorizontalPadding.toInt() + (index - 20) % 9 * (getKeyWidth() + layoutParam.keyHorizontalGap))
            } else if (line == 3) {
                // The wide width is chosen by code, so shift and delete are widened wherever they
                // sit; every other key keeps the normal width.
                if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    key.width = otherKeyWidth
                } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                    key.width = otherKeyWidth
                } else {
                    key.width = getKeyWidth()
                }

                // Position within the last row, which starts at index 29. Position 0 sits at the
                // left padding, and position 8 lands at 6+150+12+7*108 = 924, ending with a
                // 150-wide key at 1074.
                val tmpIndex: Int = (index - 29) % 9
                if (tmpIndex > 0) {
                    key.x =
                        (layoutParam.keyboardPaddingHorizontal + otherKeyWidth + layoutParam.keyHorizontalGap + (tmpIndex - 1) * (getKeyWidth() + layoutParam.keyHorizontalGap))
                } else {
                    key.x = layoutParam.keyboardPaddingHorizontal
                }

            }

            LogWrapper.debug("mpaas_keyboard_ui",("after key{x:" + key.x + " y:" + key.y + " w:" + key.width + " h:" + key.height + " label:" + (if ((key.label != null)) key.label else "null") + "}"))

            index++
        }

    }

    override fun applyUiParams(params: UiParams) {

    }

    override fun isInputCharacter(primaryCode: Int): Boolean {
        return KeyboardPanel.KeyboardDefaults.isInputCharacter(primaryCode)
    }

    override fun asKeyboard(): Keyboard {
        return this
    }

    override fun getTypeName(): String {
        return "letter_number"
    }

    override fun onKey(target: IInputTarget, primaryCode: Int): Boolean {
        LogWrapper.debug("mpaas_keyboard_ui","NumberLetterKeyboard onKey")
        // Always returns true. Shift is checked only when handleKey rejected the code, and it
        // flips the case flag before toggleCase reads it.
        if (KeyboardPanel.KeyboardDefaults.handleKey(target, primaryCode)) {
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            //调整键盘大小写
            setLowerCase(!isLowerCase())
            toggleCase()
        }
        return true
    }

    //Toggle the uppercase or lowercase state of the keyboard
    private fun toggleCase() {
        // Relies on the flag having been flipped just before. Each ASCII letter code moves 32
        // toward the new case, so 'q' 113 becomes 81 for upper case, and the label is recased to
        // match.
        val keys = getKeys()

        for (key in keys) {
            if (key.codes[0] in 97..122 || key.codes[0] in 65..90) {
                key.label =
                    if (isLowerCase()) key.label?.toString()?.lowercase(Locale.getDefault()) else key.label?.toString()
                        ?.uppercase(Locale.getDefault())
                key.codes[0] =
                    if (isLowerCase()) key.codes[0] + 32 else key.codes[0] - 32
            }
        }
    }

    override fun getNearestKeys(x: Int, y: Int): IntArray {
        // Hit test only: returns the first key whose bounds contain the point, or an empty array
        // over gaps and padding.
        val keys = getKeys()


        for (i in keys.indices) {
            if (keys[i].isInside(x, y)) {
                return intArrayOf(i)
            }
        }

        return IntArray(0)
    }

    fun reset() {
        // Digits and letters are reshuffled separately.
        shuffleKeysOfType(Utils.TYPE_NUMBER)
        shuffleKeysOfType(Utils.TYPE_LETTER)
    }
}
