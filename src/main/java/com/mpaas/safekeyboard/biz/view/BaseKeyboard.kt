/*
 * An abstract Keyboard whose height and minimum width are set from outside; it sizes its ordinary
 * keys from that width and can shuffle the keys of one character type. The host view stores the
 * width with setScreenWidth and then calls layoutKeys. layoutKeys works out the key width and
 * height and passes placement to the subclass through layoutKeyboard, but only while the layout
 * params flag is set. shuffleKeysOfType collects the matching keys and their code/label pairs in
 * two parallel lists, shuffles only the pairs and writes them back. getGroupIndex maps a key index
 * to a group using the four counts added up.
 */
package com.mpaas.safekeyboard.biz.view

import android.content.Context
import android.inputmethodservice.Keyboard
import com.alipay.mobile.common.logging.api.LoggerFactory
import com.mpaas.safekeyboard.common.KeyboardLayoutParams
import com.mpaas.safekeyboard.common.LogWrapper
import com.mpaas.safekeyboard.common.Utils
import java.util.Collections
import kotlin.math.ceil

abstract class BaseKeyboard(context: Context, xmlLayoutResId: Int) : Keyboard(context, xmlLayoutResId) {

    // 父视图,即KeyboardView的宽度,用于计算键盘上每个键的尺寸
    private var screenWidth = 0

    // 键盘高度
    private var keyboardHeight = 0

    // 键盘上的按钮
    private var keyList: MutableList<Key>? = null

    // 打乱按钮,定义一个键的数据结构,便于随机按钮后存值
    //用于打乱键，每个键包括 Code 值与 Label
    private var itemList: MutableList<ShuffleItem>? = null

    //[默认属性]字母键是否为小写，shift 键切换
    private var lowerCase = true

    //[默认属性]键盘：字母按键数
    private var letterCount = 10

    //[默认属性]键盘：数字按键数
    private var numberCount = 10

    //[默认属性]键盘：字母、数字以外的按键数
    private var specialCount = 9

    //[默认属性]键盘：垃圾按键数
    private var otherCount = 9

    fun getScreenWidth(): Int {
        return screenWidth
    }

    fun setScreenWidth(screenWidth: Int) {
        this.screenWidth = screenWidth
    }

    fun setKeyboardHeight(keyboardHeight: Int) {
        this.keyboardHeight = keyboardHeight
    }

    fun setLowerCase(lowerCase: Boolean) {
        this.lowerCase = lowerCase
    }

    fun isLowerCase(): Boolean {
        return lowerCase
    }

    fun getLetterCount(): Int {
        return letterCount
    }

    fun setLetterCount(letterCount: Int) {
        this.letterCount = letterCount
    }

    fun getNumberCount(): Int {
        return numberCount
    }

    fun setNumberCount(numberCount: Int) {
        this.numberCount = numberCount
    }

    fun setSpecialCount(specialCount: Int) {
        this.specialCount = specialCount
    }

    fun setOtherCount(otherCount: Int) {
        this.otherCount = otherCount
    }

    /**
     * 按布局参数重新计算常规键的宽高并布局按键，仅在需要重新计算时执行
     */
    fun layoutKeys(layoutParam: KeyboardLayoutParams) {
        // The flag is cleared at the end, so later calls do nothing until someone sets it again.
        if (layoutParam.getNeedRecalculate()) {
            LoggerFactory.getTraceLogger().debug("mpaas_keyboard_ui", "calculatePosition")
            // 一行 10 个常规键，中间 9 个水平间距
            val tmpNormalKeyWidth: Float = (screenWidth - layoutParam.getKeyboardPaddingHorizontal() * 2 - layoutParam.getKeyHorizontalGap() * 9) * 1f / 10
            setKeyWidth(ceil(tmpNormalKeyWidth.toDouble()).toInt())

            // 按宽高比计算常规键的高度
            val tmpNormalKeyHeight = keyWidth * layoutParam.getKeyNormalWHRatio()
            setKeyHeight(ceil(tmpNormalKeyHeight.toDouble()).toInt())
            // Must run after both setters, because the subclass places keys from the keyWidth and
            // keyHeight just stored.
            layoutKeyboard(layoutParam);
            layoutParam.setNeedRecalculate(false);
        }
    }

    /**
     * Comes only from setKeyboardHeight, not from the laid-out rows; it stays 0 until set.
     */
    override fun getHeight(): Int {
        LogWrapper.debug("mpaas_keyboard_ui", "BaseKeyboard getHeight $keyboardHeight")
        return keyboardHeight
    }

    override fun getMinWidth(): Int {
        LogWrapper.debug("mpaas_keyboard_ui", "BaseKeyboard getMinWidth $screenWidth")
        return screenWidth
    }

    protected fun shuffleKeysOfType(characterType: Int) {
        //将此类字符按键都启动打乱模式
        LogWrapper.debug("mpaas_keyboard_ui", "key count:" + keys.size)
        // The lists are reused across calls and cleared so entries from an earlier shuffle don't
        // mix in.
        if (keyList == null) {
            keyList = ArrayList()
            itemList = ArrayList()
        } else {
            keyList!!.clear()
            itemList!!.clear()
        }
        for (k in keys) {
            // Only the first code of each key is compared and later replaced; any other codes stay
            // as they are.
            val currentCode = k.codes[0]
            if (characterType == Utils.getInputCharacterType(currentCode, false)) {
                //添加同一种类型的key
                keyList!!.add(k)
                //将key的code与label添加到键池数据列表中：以保证code与label打乱一一对应
                val item = ShuffleItem()
                item.code = currentCode
                item.label = k.label
                itemList!!.add(item)
            }
        }
        // Only the code/label pairs are shuffled. The keys keep their places, so each key gets
        // another key's code and label together, never one without the other.
        itemList?.let { Collections.shuffle(it) }
        var i = 1
        val len = itemList!!.size
        // Both lists grow together and have the same length; if no key matches, len is 0 and no
        // key changes.
        while (i <= len) {
            val keyTemp = keyList!![i - 1]
            val itemInfo = itemList!![i - 1]
            keyTemp.label = itemInfo.label

            keyTemp.codes[0] = itemInfo.code
            i++
        }
    }

    /**
     * 返回键所属的组. 0:字母, 1:数字 2::特殊按键, 3:垃圾键
     */
    protected fun getGroupIndex(index: Int): Int {
        // With the default counts 10, 10, 9: index 9 gives 0, 10 gives 1, 20 gives 2, 28 gives 2
        // and 29 or above gives 3; a negative index gives 0.
        return if (index < letterCount) {
            0
        } else if (index < letterCount + numberCount) {
            1
        } else if (index < letterCount + numberCount + specialCount) {
            2
        } else {
            3
        }
    }

    /**
     * Called from layoutKeys after the key width and height are set.
     */
    abstract fun layoutKeyboard(layoutParam: KeyboardLayoutParams)

    /**
     * 键池中的键
     */
    class ShuffleItem {
        var code = 0 // 按键code
        var label: CharSequence? = null // 按键文字

    }
}
