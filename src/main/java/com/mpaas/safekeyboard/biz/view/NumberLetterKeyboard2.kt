/*
 * Lays out and handles a five-row number and letter keyboard reached from the full keyboard.
 * layoutKeyboard places every key by its index in getKeys(). Rows 0 and 1 take ten keys each. Row
 * 2 starts at index 20 with nine centred keys. Row 3 starts at index 29, where shift and delete
 * are widened around regular keys. Keys from index 38 onward form the bottom row. onKey first lets
 * KeyboardDefaults handle a code, then treats shift, the switch back and code -101 itself.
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
 * 全键盘切换出的数字字母键盘：前四行同 NumberLetterKeyboard，第五行同 FullKeyboard 的第四行
 * (切换键、空格、换行)，切换键回到全键盘
 */
class NumberLetterKeyboard2(context: Context, private val keyboardTypeCallback: KeyboardTypeCallback) :
    BaseKeyboard(context, R.xml.keyboard_num_letter2), KeyboardPanel {

    override fun layoutKeyboard(layoutParam: KeyboardLayoutParams) {
        val gap = layoutParam.keyHorizontalGap
        val padding = layoutParam.keyboardPaddingHorizontal
        // 第三行 9 个键居中
        val line2KeyboardHorizontalPadding: Float =
            (getScreenWidth() - getKeyWidth() * 9 - gap * 8) * 1.0f / 2.0f
        // shift 与删除键平分 7 个常规键和 8 个间距之外的宽度
        val otherKeyWidth: Int =
            ceil(((getScreenWidth() - padding * 2 - getKeyWidth() * 7 - gap * 8) * 1.0f / 2.0f).toDouble()).toInt()
        // 空格占 5 个键宽，切换键与换行键平分其余宽度
        val spaceChord = getKeyWidth() * 5 + gap * 4
        // With a 1080 px screen, 12 px padding, 90 px keys and 15 px gaps, spaceChord is 510 and
        // each side key is ceil((1080-24-510-30)/2) = 258. That puts the keys at x 12, 285 and
        // 810, with the right edge at 1068.
        val otherLine5KeyWidth: Int =
            ceil(((getScreenWidth() - padding * 2 - spaceChord - gap * 2) * 1.0f / 2.0f).toDouble()).toInt()
        // 5 行，4 个行间距，上下内边距
        setKeyboardHeight(getKeyHeight() * 5 + layoutParam.keyVerticalGap * 4 + layoutParam.keyboardPaddingVertical * 2)

        var index = 0
        for (key in getKeys()) {
            // Only indexes below 38 consult getGroupIndex; every later key is forced into the
            // bottom row.
            val line = if (index < 38) getGroupIndex(index) else 4
            key.width = getKeyWidth()
            key.height = getKeyHeight()
            // Row y is the top padding plus one key height and one vertical gap for each row
            // above.
            key.y = layoutParam.keyboardPaddingVertical + line * (key.height + layoutParam.keyVerticalGap)
            when (line) {
                0, 1 -> key.x = padding + index % 10 * (getKeyWidth() + gap)
                // Index 20 is this row's first key; with the example numbers the centred left edge
                // is (1080-810-120)/2 = 75.
                2 -> key.x = line2KeyboardHorizontalPadding.toInt() + (index - 20) * (getKeyWidth() + gap)
                3 -> {
                    if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == Keyboard.KEYCODE_DELETE) {
                        key.width = otherKeyWidth
                    }
                    // tmpIndex 0 sits at the left padding, and later keys start after the wide
                    // first key. With the example numbers, otherKeyWidth is
                    // ceil((1080-24-630-120)/2) = 153, so tmpIndex 8 starts at 12+153+15+7*105 =
                    // 915 and ends at 1068.
                    val tmpIndex = index - 29
                    key.x = if (tmpIndex > 0) padding + otherKeyWidth + gap + (tmpIndex - 1) * (getKeyWidth() + gap) else padding
                }
                else -> {
                    val tmpIndex = index - 38
                    key.width = if (tmpIndex == 1) spaceChord else otherLine5KeyWidth
                    key.x = padding + when (tmpIndex) {
                        0 -> 0
                        1 -> otherLine5KeyWidth + gap
                        else -> otherLine5KeyWidth + gap + spaceChord + gap
                    }
                }
            }
            LogWrapper.debug("mpaas_keyboard_ui", "after key{x:" + key.x + " y:" + key.y + " w:" + key.width + " h:" + key.height + "}")
            index++
        }
    }

    override fun applyUiParams(params: UiParams) {
    }

    override fun asKeyboard(): Keyboard {
        return this
    }

    override fun getTypeName(): String {
        // 预览与按键样式使用全键盘的参数
        return "full"
    }

    override fun isInputCharacter(primaryCode: Int): Boolean {
        return KeyboardPanel.KeyboardDefaults.isInputCharacter(primaryCode)
    }

    override fun onKey(target: IInputTarget, primaryCode: Int): Boolean {
        LogWrapper.debug("mpaas_keyboard_ui", "NumberLetterKeyboard2 onKey")
        if (KeyboardPanel.KeyboardDefaults.handleKey(target, primaryCode)) {
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            // The flag flips before toggleCase, which reads it to decide the direction.
            setLowerCase(!isLowerCase())
            toggleCase()
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
            // 0 回到全键盘
            keyboardTypeCallback.switchKeyboard(0)
        } else if (primaryCode == -101) {
            target.onLineFeedKeyClicked()
        }
        return true
    }

    private fun toggleCase() {
        for (key in getKeys()) {
            // Only ASCII letter codes change: 'a'..'z' are 97..122 and 'A'..'Z' are 65..90, 32
            // apart, so 'A' (65) becomes 'a' (97) when switching to lower case.
            if (key.codes[0] in 97..122 || key.codes[0] in 65..90) {
                key.label = if (isLowerCase()) key.label?.toString()?.lowercase(Locale.getDefault())
                else key.label?.toString()?.uppercase(Locale.getDefault())
                key.codes[0] = if (isLowerCase()) key.codes[0] + 32 else key.codes[0] - 32
            }
        }
    }

    /**
     * 打乱数字键
     */
    fun shuffleKeys() {
        shuffleKeysOfType(Utils.TYPE_NUMBER)
    }
}
