/*
 * An EditText acting as an IInputTarget. It keeps the system soft keyboard from opening on focus
 * and forwards each keyboard callback to an optional OnInputListener, dropping the callback when
 * none is set. It starts with default InputParams, which setParams can replace before the keyboard
 * reads them through getParams.
 */
package com.mpaas.safekeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mpaas.safekeyboard.common.UiParams;
import com.mpaas.safekeyboard.common.api.IInputTarget;
import com.mpaas.safekeyboard.common.api.InputParams;

/**
 * 使用安全键盘输入的输入框：不弹出系统键盘，文字由加密线程写入，其余结果交给监听者
 */
public class SafeKeyboardEditText extends EditText implements IInputTarget {
    private InputParams params;
    private OnInputListener listener;

    /** 输入结果监听，各方法默认不处理 */
    public interface OnInputListener {
        default void onKeyboardAdd(int status, int size, String text, int type) {
        }

        default void onKeyboardDelete(int size) {
        }

        default void onKeyboardClear() {
        }

        default void onFinishedInput(String encrypted) {
        }

        default void onLineFeedKeyClicked() {
        }
    }

    public SafeKeyboardEditText(Context context) {
        this(context, null);
    }

    public SafeKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focus no longer opens the system soft keyboard, leaving input to the safe keyboard.
        setShowSoftInputOnFocus(false);
        // Default params use the view id if one is set at inflation, otherwise a newly generated
        // id. The generated id is stored only in the params and is not set as the view's id. A
        // later setId does not change it; setParams replaces the whole bundle, with no
        // EncryptParams and full-keyboard UI by default.
        params = new InputParams(getId() != NO_ID ? getId() : generateViewId(), null,
                new UiParams(context, UiParams.TYPE_FULL));
    }

    @Override
    public InputParams getParams() {
        return params;
    }

    /**
     * Takes effect the next time the keyboard reads getParams, such as in
     * SafeKeyboardView.changeInputTarget.
     */
    public void setParams(InputParams params) {
        this.params = params;
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onKeyboardAdd(int status, int size, String text, int type) {
        // With no listener the result is silently dropped; the same holds for every callback
        // below.
        if (listener != null) {
            listener.onKeyboardAdd(status, size, text, type);
        }
    }

    @Override
    public void onKeyboardDelete(int size) {
        if (listener != null) {
            listener.onKeyboardDelete(size);
        }
    }

    @Override
    public void onKeyboardClear() {
        if (listener != null) {
            listener.onKeyboardClear();
        }
    }

    @Override
    public void onFinishedInput(String encrypted) {
        if (listener != null) {
            listener.onFinishedInput(encrypted);
        }
    }

    @Override
    public void onLineFeedKeyClicked() {
        if (listener != null) {
            listener.onLineFeedKeyClicked();
        }
    }
}
