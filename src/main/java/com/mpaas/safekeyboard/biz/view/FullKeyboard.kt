/*
 * Lays out and drives a four-row letter keyboard from the keyboard_letter_only resource on top of
 * BaseKeyboard, and acts as a KeyboardPanel. layoutKeyboard places keys row by row from the shared
 * key size and the layout parameters. onKey first offers each press to KeyboardDefaults and only
 * then handles shift, mode change and the -101 key itself. Shift flips the case flag held by the
 * base class and then rewrites letter labels and codes in place, while mode change goes through
 * the KeyboardTypeCallback.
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

class FullKeyboard(context: Context, private val keyboardTypeCallback: KeyboardTypeCallback): BaseKeyboard(context, R.xml.keyboard_letter_only),
    KeyboardPanel {
    /**
     * The x formulas in layoutKeyboard assume rows of 10, 9, 9 and 3 keys, the same figures passed
     * here.
     */
    init {
        setLetterCount(10)
        setNumberCount(9)
        setSpecialCount(9)
        setOtherCount(3)
    }

    override fun layoutKeyboard(layoutParam: KeyboardLayoutParams) {
        // Left offset that centres a row of 9 keys and 8 gaps; with screen 1080, key 96 and gap 12
        // it gives (1080-864-96)/2 = 60.
        val line2KeyboardHorizontalPadding: Float =
            (getScreenWidth() - getKeyWidth() * 9 - layoutParam.keyHorizontalGap * 8) * 1.0f / 2.0f
        // Width of each of the two wide keys that flank 7 normal keys and 8 gaps in the third row;
        // with padding 6 the example gives ceil((1080-12-672-96)/2) = 150.
        val otherKeyWidth: Int = ceil(
            ((getScreenWidth() - layoutParam.keyboardPaddingHorizontal * 2 - getKeyWidth() * 7
                    - layoutParam.keyHorizontalGap * 8) * 1.0f / 2.0f).toDouble()
        ).toInt()
        // The space key spans five normal keys and the four gaps between them, 528 in the example.
        val spaceChord = getKeyWidth() * 5 + layoutParam.keyHorizontalGap * 4
        // Width of the keys on either side of space in the last row: ceil((1080-12-528-24)/2) =
        // 258 in the example.
        val otherLine4KeyWidth = ceil(
            ((getScreenWidth() - layoutParam.keyboardPaddingHorizontal * 2 - spaceChord - layoutParam.keyHorizontalGap * 2) * 1.0f / 2.0f).toDouble()
        )
            .toInt()
        // The height covers four rows, three gaps between them and padding at top and bottom.
        setKeyboardHeight(getKeyHeight() * 4 + layoutParam.keyVerticalGap * 3 + layoutParam.keyboardPaddingVertical * 2)

        var line = 0//行号
        var index = 0//index, 当前循环key在当前keyboard中的位置id
        val keys = getKeys()
        for (key in keys) {
            // The group index of the running key position serves as the row number below.
            line = getGroupIndex(index)

            key.width = getKeyWidth()
            key.height = getKeyHeight()
            // Rows stack down from the top padding, each one key height plus one vertical gap
            // lower than the last.
            key.y =
                layoutParam.keyboardPaddingVertical + line * key.height + layoutParam.keyVerticalGap * line

            //如果是第一行
            if (line == 0) {
                key.x =
                    (layoutParam.keyboardPaddingHorizontal + index % 10 * (getKeyWidth() + layoutParam.keyHorizontalGap))
            } else if (line == 1) {//第二行
                // Index 10 is the first key of the second row, so index 12 sits at 60 + 2*108 =
                // 276 in the example.
                key.x =
                    (line2KeyboardHorizontalPadding.toInt() + (index - 10) % 9 * (getKeyWidth() + layoutParam.keyHorizontalGap))
            } else if (line == 2) {//第三行
                // Shift and delete get the wide width by their code, wherever they sit in the row.
                if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    key.width = otherKeyWidth
                } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                    key.width = otherKeyWidth
                } else {
                    key.width = getKeyWidth()
                }

                // Position within the third row, which starts at index 19. Position 0 sits flush
                // at the left padding, and later keys start after one wide key and a gap, so
                // position 8 lands at 6+150+12+7*108 = 924 and, 150 wide, ends at 1074, the right
                // padding edge.
                val tmpIndex: Int = (index - 19) % 9
                if (tmpIndex > 0) {
                    key.x =
                        (layoutParam.keyboardPaddingHorizontal + otherKeyWidth + layoutParam.keyHorizontalGap + (tmpIndex - 1) * (getKeyWidth() + layoutParam.keyHorizontalGap))
                } else {
                    key.x = layoutParam.keyboardPaddingHorizontal
                }

            } else if (line == 3) {
                // Mode change, space and the -101 key are placed left to right, at 6, 276 and 816
                // in the example; a key with any other code keeps the normal width and the x it
                // already had.
                if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {//切换键盘
                    key.width = otherLine4KeyWidth
                    key.x = layoutParam.keyboardPaddingHorizontal
                } else if (key.codes[0] == 32) {//空格
                    key.width = spaceChord
                    key.x =
                        (layoutParam.keyboardPaddingHorizontal + otherLine4KeyWidth
                                + layoutParam.keyHorizontalGap)
                } else if (key.codes[0] == -101) {//换行
                    key.width = otherLine4KeyWidth
                    key.x =
                        (layoutParam.keyboardPaddingHorizontal + otherLine4KeyWidth
                                + layoutParam.keyHorizontalGap + spaceChord + layoutParam.keyHorizontalGap)
                }
            }
            LogWrapper.debug("mpaas_keyboard_ui",("after key{x:" + key.x + " y:" + key.y + " w:" + key.width + " h:" + key.height + " label:" + (if ((key.label != null)) key.label else "null") + "}"))

            index++
        }

    }

    override fun applyUiParams(params: UiParams) {

    }

    /**
     * The panel is itself the Keyboard it exposes.
     */
    override fun asKeyboard(): Keyboard {
        return this
    }

    override fun getTypeName(): String {
        return "full"
    }

    /**
     * Always returns true. Character and delete presses are taken by handleKey first, so the later
     * branches only see codes it rejected. Mode change asks the callback for keyboard type 1, and
     * -101 reports a line feed to the target.
     */
    override fun onKey(target: IInputTarget, primaryCode: Int): Boolean {
        LogWrapper.debug("mpaas_keyboard_ui","NumberLetterKeyboard onKey")
        var cancelClick = true
        if (KeyboardPanel.KeyboardDefaults.handleKey(target, primaryCode)) {
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            //调整键盘大小写
            setLowerCase(!isLowerCase())
            toggleCase()
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {//切换键盘
            keyboardTypeCallback.switchKeyboard(1)
        } else if (primaryCode == -101) {//换行
            target.onLineFeedKeyClicked()
        }

        return cancelClick
    }

    override fun isInputCharacter(primaryCode: Int): Boolean {
        return KeyboardPanel.KeyboardDefaults.isInputCharacter(primaryCode)
    }

    /**
     * Reports only the key whose bounds contain the touch point, taking the first match in key
     * order, or an empty array when the point falls in a gap or padding.
     */
    override fun getNearestKeys(x: Int, y: Int): IntArray {
        val keys = getKeys()
        for (i in keys.indices) {
            if (keys[i].isInside(x, y)) {
                return intArrayOf(i)
            }
        }

        return IntArray(0)
    }

    //Toggle the uppercase or lowercase state of the keyboard
    private fun toggleCase() {
        // Runs right after the flag flip, so isLowerCase() already gives the new state. Each ASCII
        // letter code moves 32 toward it, so 'A' 65 becomes 97 when switching to lower case, and
        // the label is recased to match.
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

    /**
     * Called by KeyboardSwitcher.reset.
     */
    fun reset() {
        // Only the letters are reshuffled.
        shuffleKeysOfType(Utils.TYPE_LETTER)
    }

}
