/*
 * A KeyboardView that draws each key itself (background, label and icon), taking colors, sizes and
 * drawables from the UiParams section picked by the panel's type name: "letter_number", "full" or
 * "number_only". bindKeyboard must come first: it installs the panel's Keyboard, stores uiParams
 * and styles the preview text; until then onDraw draws nothing. onMeasure passes the measured
 * width to the BaseKeyboard and forces a relayout, while the layoutKeys call in onDraw does
 * nothing unless that flag is still set. The lookup helpers route to the matching params section.
 * An unknown type falls back to the number params for background, text color and text size, and
 * gives null for icon, upper-state icon and layout params.
 */
package com.mpaas.safekeyboard.biz.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.util.AttributeSet
import android.view.View
import com.mpaas.safekeyboard.common.KeyboardLayoutParams
import com.mpaas.safekeyboard.common.KeyboardView
import com.mpaas.safekeyboard.common.LogWrapper
import com.mpaas.safekeyboard.common.UiParams

/**
 * 用于展示键盘，负责按键背景、文字和图标的绘制.
 */
class KeyboardViewImpl(context: Context, attrs: AttributeSet) : KeyboardView(context, attrs) {
    /**
     * Set in bindKeyboard; its getTypeName picks the UiParams section for every lookup.
     */
    var panel: KeyboardPanel? = null
    // 键盘 UI 参数
    var uiParams: UiParams? = null
    // 隐藏键盘回调.
    var hideCallback: HideCallback? = null

    // 按键尺寸至少为图标尺寸的倍数，否则缩放图标
    private val iconRatio = 2;

    interface HideCallback {
    }

    /**
     * The Keyboard is installed and panel and uiParams are stored before updatePreviewStyle,
     * because that method reads both.
     */
    fun bindKeyboard(keyboard: KeyboardPanel, uiParams: UiParams) {
        super.setKeyboard(keyboard.asKeyboard());
        panel = keyboard;
        this.uiParams = uiParams
        panel!!.applyUiParams(uiParams);
        updatePreviewStyle()
    }


    private fun updatePreviewStyle() {
        var h = 0;
        // NumberLetterKeyboard uses the letter-number preview params, while FullKeyboard and
        // NumberLetterKeyboard2 share the full params. Any other panel leaves the preview
        // background, padding and color untouched and gets a preview height of 0.
        if (panel is NumberLetterKeyboard) {
            mPreviewText.setBackground(uiParams!!.letterNumberKeyboardUiParams.previewParams.getBg())
            val pl = uiParams!!.letterNumberKeyboardUiParams.previewParams.getPaddingHorizontal();
            h = uiParams!!.letterNumberKeyboardUiParams.previewParams.getHeight()
            mPreviewText.setPadding(pl, 0, pl, 0)
            mPreviewText.setTextColor(uiParams!!.letterNumberKeyboardUiParams.commonKey.getTextColor())
        } else if (panel is FullKeyboard || panel is NumberLetterKeyboard2) {
            mPreviewText.setBackground(uiParams!!.fullKeyboardUiParams.previewParams.getBg())
            val pl = uiParams!!.fullKeyboardUiParams.previewParams.getPaddingHorizontal();
            h = uiParams!!.fullKeyboardUiParams.previewParams.getHeight()
            mPreviewText.setPadding(pl, 0, pl, 0)
            mPreviewText.setTextColor(uiParams!!.fullKeyboardUiParams.commonKey.getTextColor())
        }
        mPreviewText.invalidate();
        mPreviewHeight = h;
    }

    public override fun onDraw(canvas: Canvas) {
        // With no uiParams nothing is drawn, not even the keyboard background.
        uiParams ?: return
        canvas.drawColor(uiParams!!.keyboardBg)

        LogWrapper.debug("mpaas_keyboard_ui", "KeyboardViewImpl onDraw")
        if (panel != null) {
            try {
                // An exception from this cast, the layout params lookup or the loop outside the
                // inner try lands in the outer catch, which ends drawing for the rest of the keys.
                val baseKeyboard = panel as BaseKeyboard
                val layoutParams = getLayoutParams(panel!!.getTypeName())!!;
                // Does no work unless needRecalculate is set, which onMeasure does.
                baseKeyboard.layoutKeys(layoutParams);

                for (key in keyboard.keys) {
                    val inputType = panel!!.getTypeName();
                    // Runs before the text is drawn, so a label from the full params shows in this
                    // frame; the key keeps it afterwards because key.label is overwritten.
                    applyKeyLabel(inputType, key);
                    LogWrapper.debug("mpaas_keyboard_ui", "KeyboardViewImpl keyWidth:" + key.width + " keyHeight:" + key.height)
                    val keyBg: Drawable = getKeyBackground(panel!!.getTypeName(), key);

                    // Gives the background the key's current drawable state, so a state-list
                    // drawable can show, for example, the pressed look.
                    val state = key.currentDrawableState
                    keyBg.setState(state)
                    keyBg.setBounds(key.x, key.y, key.x + key.width, key.y + key.height)
                    keyBg.draw(canvas)
                    var icon: Drawable? = null
                    // Code -1 is shift. It gets the upper-state icon only while the letters are
                    // upper case. In lower case, or when the keyboard is not a BaseKeyboard, it
                    // gets its ordinary icon.
                    when (key.codes[0]) {
                        Keyboard.KEYCODE_SHIFT -> {
                            val native = getKeyboard();
                            if (native is BaseKeyboard && !native.isLowerCase()) {
                                icon = getUpperStateIcon(panel!!.getTypeName())
                            } else {
                                icon = getKeyIcon(panel!!.getTypeName(), key)
                            }
                        }
                        else -> {
                            icon = getKeyIcon(panel!!.getTypeName(), key)
                        }
                    }

                    // An exception while drawing one key's text or icon is printed, and the loop
                    // goes on to the next key.
                    try {
                        var bounds = Rect();
                        var paint = Paint();
                        paint.textAlign = Paint.Align.CENTER;
                        paint.isAntiAlias = true;
                        paint.color = getKeyTextColor(panel!!.getTypeName(), key)
                        paint.textSize = getKeyTextSize(panel!!.getTypeName(), key).toFloat()

                        if (key.label != null) {
                            // Keys with a positive code set the baseline from textSize and
                            // descent; example: y 0, height 100, textSize 40, descent 10 gives 50
                            // + 15 = 65. Other codes center on the measured text bounds instead: a
                            // bounds height of 30 gives 50 + 15 = 65.
                            if (key.codes[0] > 0) {
                                canvas.drawText(key.label.toString(), key.x.toFloat() + key.width / 2,
                                        key.y.toFloat() + key.height / 2 + (paint.textSize - paint.descent()) / 2, paint)
                            } else {
                                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length, bounds);
                                canvas.drawText(key.label.toString(), 1f * key.x + 1f * key.width / 2,
                                        1f * key.y + 1f * key.height / 2 + 1f * bounds.height() / 2, paint)
                            }
                        }

                        if (icon != null) {
                            // The icon is held in key.icon only because drawIcon reads it from
                            // there; drawIcon sets it back to null, so no icon stays on the key
                            // between frames.
                            key.icon = icon;
                            // The intrinsic pixel sizes are divided by density; example: 72 px at
                            // density 3 gives 24, and that number is then compared with and drawn
                            // against the key's sizes.
                            var iconH : Int = pxToDp(getContext(), key.icon.intrinsicHeight.toFloat());
                            var iconW : Int = pxToDp(getContext(), key.icon.intrinsicWidth.toFloat());
                            // Example: a 90x126 key with a 24x24 icon passes both checks (90 and
                            // 126 are at least 48), so the icon is drawn at 24x24.
                            if (key.width < iconRatio * iconW || key.height < iconRatio * iconH) {
                                // 按照按键宽度缩放
                                val multi = iconW * 1.0 / key.width;
                                val tempIconH = (iconH / multi).toInt(); // 宽度不变情况下高度应该的大小
                                var iconSizeHeight : Int;
                                var iconSizeWidth : Int;
                                if (tempIconH <= key.height) {
                                    // 高度在键高范围内
                                    iconSizeHeight = tempIconH / iconRatio;
                                    iconSizeWidth = key.width / iconRatio;
                                } else {
                                    // 按照按键高度进行缩放
                                    val mul = iconH * 1.0 / key.height;
                                    val tempIconW = (iconW / mul).toInt(); // 高到缩为键高情况下宽度的大小

                                    iconSizeHeight = key.height / iconRatio;
                                    iconSizeWidth = tempIconW / iconRatio;
                                }
                                drawIcon(canvas, key, iconSizeWidth, iconSizeHeight);
                            } else {
                                drawIcon(canvas, key, iconW, iconH);
                            }
                        }
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private fun pxToDp(context: Context, pxValue: Float): Int {
            val scale: Float = context.getResources().getDisplayMetrics().density
            // Adding 0.5 before truncating rounds positive values to the nearest whole number.
            return (pxValue / scale + 0.5f).toInt()
        }

        private fun drawIcon(canvas: Canvas, key: Keyboard.Key, iconSizeWidth : Int, iconSizeHeight : Int) {
            // posX..iconX and posY..iconY span the icon size centered in the key; example: x 0,
            // width 90, icon 24 gives 33 to 57.
            val posX : Int = key.x + (key.width - iconSizeWidth) / 2;
            val posY : Int = key.y + (key.height - iconSizeHeight) / 2;
            val iconX : Int = key.x + (key.width + iconSizeWidth) / 2;
            val iconY : Int = key.y + (key.height + iconSizeHeight) / 2;
            val state = key.getCurrentDrawableState()
            // Keys whose first code is 0 keep whatever state the icon already had.
            if (key.codes[0] != 0) {
                key.icon.state = state
            }
            key.icon.setBounds(posX, posY, iconX, iconY)
            key.icon.draw(canvas)
            key.icon = null;
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureWidth: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        LogWrapper.debug("mpaas_keyboard_ui", "KeyboardViewImpl measureWidth:$measureWidth")
        if (getKeyboard() != null) {
            (getKeyboard() as BaseKeyboard).setScreenWidth(measureWidth);
            val layoutParams = getLayoutParams(panel!!.getTypeName())!!;
            layoutParams.setNeedRecalculate(true);
            (getKeyboard() as BaseKeyboard).layoutKeys(layoutParams);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    // 获取按键的背景图
    private fun getKeyBackground(inputType: String, key: Keyboard.Key): Drawable {
        val bg : Drawable;
        when (inputType) {
            "letter_number" -> {
                bg = uiParams!!.letterNumberKeyboardUiParams.getBg(key)!!
            }
            "full" -> {
                bg = uiParams!!.fullKeyboardUiParams.getBg(key)!!
            }
            "number_only" -> {
                bg = uiParams!!.numberKeyboardUiParams.getBg(key)!!
            }
            else -> {
                bg = uiParams!!.numberKeyboardUiParams.getBg(key)!!
            }
        }
        return bg;
    }

    /**
     * Same routing and fallback as getKeyBackground.
     */
    private fun getKeyTextColor(inputType: String, key: Keyboard.Key): Int {
        val color : Int;
        when (inputType) {
            "letter_number" -> {
                color = uiParams!!.letterNumberKeyboardUiParams.getKeyTextColor(key)
            }
            "full" -> {
                color = uiParams!!.fullKeyboardUiParams.getKeyTextColor(key)
            }
            "number_only" -> {
                color = uiParams!!.numberKeyboardUiParams.getKeyTextColor(key)
            }
            else -> {
                color = uiParams!!.numberKeyboardUiParams.getKeyTextColor(key)
            }
        }
        return color;
    }

    private fun getKeyTextSize(inputType: String, key: Keyboard.Key): Int {
        val size : Int;
        when (inputType) {
            "letter_number" -> {
                size = uiParams!!.letterNumberKeyboardUiParams.getKeyTextSize(key)
            }
            "full" -> {
                size = uiParams!!.fullKeyboardUiParams.getKeyTextSize(key)
            }
            "number_only" -> {
                size = uiParams!!.numberKeyboardUiParams.getKeyTextSize(key)
            }
            else -> {
                size = uiParams!!.numberKeyboardUiParams.getKeyTextSize(key)
            }
        }
        return size;
    }

    // 获取按键的图标
    private fun getKeyIcon(inputType: String, key: Keyboard.Key): Drawable? {
        val icon: Drawable?;
        when (inputType) {
            "letter_number" -> {
                icon = uiParams!!.letterNumberKeyboardUiParams.getKeyIcon(key)
            }
            "full" -> {
                icon = uiParams!!.fullKeyboardUiParams.getKeyIcon(key)
            }
            "number_only" -> {
                icon = uiParams!!.numberKeyboardUiParams.getKeyIcon(key)
            }
            else -> {
                icon = null
            }
        }
        return icon;
    }

    /**
     * Returns null for an unknown type; onDraw and onMeasure both apply !! to the result.
     */
    private fun getLayoutParams(inputType: String): KeyboardLayoutParams? {
        val param: KeyboardLayoutParams?;
        when (inputType) {
            "letter_number" -> {
                param = uiParams!!.letterNumberKeyboardUiParams;
            }
            "full" -> {
                param = uiParams!!.fullKeyboardUiParams
            }
            "number_only" -> {
                param = uiParams!!.numberKeyboardUiParams
            }
            else -> {
                param = null
            }
        }
        return param;
    }

    /**
     * Only letter_number and full have an upper-state icon; any other type returns null, and the
     * shift key is then drawn without one.
     */
    private fun getUpperStateIcon(inputType: String): Drawable? {
        val icon: Drawable?;
        when (inputType) {
            "letter_number" -> {
                icon = uiParams!!.letterNumberKeyboardUiParams.getUpperStateIcon()!!;
            }
            "full" -> {
                icon = uiParams!!.fullKeyboardUiParams.getUpperStateIcon()!!;
            }
            else -> {
                icon = null
            }
        }
        return icon;
    }

    /**
     * Only the full layout replaces labels. A null or empty label leaves the key's own label in
     * place.
     */
    private fun applyKeyLabel(inputType: String, key: Keyboard.Key) {
        when (inputType) {
            "full" -> {
                val label = uiParams!!.fullKeyboardUiParams.getKeyLabel(key);
                if (label != null && label.isNotEmpty()) {
                    key.label = label;
                }
            }
            else -> {
            }
        }
    }

    /**
     * Hides the key preview popup only if the superclass has created it.
     */
    fun dismissPreview() {
        if (mPreviewPopup != null) {
            mPreviewPopup.dismiss();
        }
    }
}
