/*
 * Hosts the inflated KeyboardViewImpl and decides which panel it shows. changeInputTarget picks
 * the number panel or the number-letter panel, or leaves the full panels to KeyboardSwitcher.
 * Every choice lands in onChange, which records the panel and binds it with the target's UI
 * params. Key codes come back from the drawing view through onKey and go to the current panel with
 * the current target, and the view is then redrawn. Keys do nothing until changeInputTarget has
 * been called.
 */
package com.mpaas.safekeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mpaas.safekeyboard.R;
import com.mpaas.safekeyboard.biz.view.KeyboardPanel;
import com.mpaas.safekeyboard.biz.view.KeyboardSwitcher;
import com.mpaas.safekeyboard.biz.view.KeyboardViewImpl;
import com.mpaas.safekeyboard.biz.view.NumberKeyboard;
import com.mpaas.safekeyboard.biz.view.NumberLetterKeyboard;
import com.mpaas.safekeyboard.common.KeyboardView;
import com.mpaas.safekeyboard.common.UiParams;
import com.mpaas.safekeyboard.common.api.IInputTarget;

/**
 * 安全键盘视图：按输入目标的输入类型选择面板（打乱后）绑定到绘制视图，把按键交给面板处理
 */
public class SafeKeyboardView extends FrameLayout
        implements KeyboardSwitcher.ChangeCallback, KeyboardView.OnKeyPressListener {
    private final KeyboardViewImpl keyboardView;
    private final KeyboardSwitcher switcher;
    private final NumberKeyboard numberKeyboard;
    private final NumberLetterKeyboard numberLetterKeyboard;
    private IInputTarget target;
    private KeyboardPanel panel;

    public SafeKeyboardView(Context context) {
        this(context, null);
    }

    public SafeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this FrameLayout is needed because the keyboard view is looked up by id
        // right after.
        LayoutInflater.from(context).inflate(R.layout.safekeyboard_view, this, true);
        keyboardView = findViewById(R.id.safekeyboard_keyboard_view);
        // This view receives the key codes of released keys.
        keyboardView.setOnKeyPressListener(this);
        // The switcher is given this view as its ChangeCallback.
        switcher = new KeyboardSwitcher(context, this);
        numberKeyboard = new NumberKeyboard(context);
        numberLetterKeyboard = new NumberLetterKeyboard(context);
    }

    /**
     * 切换输入目标并显示键盘
     */
    public void changeInputTarget(IInputTarget target) {
        // Set before onChange runs, so the bind uses the new target's UI params.
        this.target = target;
        // A null UiParams would throw here, unlike in OperationInfo.enableSpace.
        String inputType = target.getParams().getUiParams().getInputType();
        if (UiParams.TYPE_NUMBER_ONLY.equals(inputType)) {
            numberKeyboard.reset();
            onChange(numberKeyboard);
        } else if (UiParams.TYPE_LETTER_NUMBER.equals(inputType)) {
            numberLetterKeyboard.reset();
            onChange(numberLetterKeyboard);
        } else {
            // Any other type, TYPE_FULL included, goes through the switcher.
            switcher.reset();
            switcher.switchKeyboard(0);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onChange(KeyboardPanel keyboard) {
        panel = keyboard;
        // Without a target there are no UI params to bind with, so only the panel is recorded.
        if (target != null) {
            keyboardView.bindKeyboard(keyboard, target.getParams().getUiParams());
        }
    }

    @Override
    public void onKey(int primaryCode) {
        // Both checks fail until changeInputTarget has set a target and a panel has arrived.
        if (panel != null && target != null) {
            panel.onKey(target, primaryCode);
            keyboardView.invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any state other than VISIBLE closes the preview popup. The null check covers calls made
        // before the constructor has assigned keyboardView.
        if (visibility != VISIBLE && keyboardView != null) {
            keyboardView.dismissPreview();
        }
        super.setVisibility(visibility);
    }
}
