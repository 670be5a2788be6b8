/*
 * Connects input targets to a SafeKeyboardView and forwards clear and encrypt requests to the
 * EncryptionManager singleton. Both constructors first check the licence. Only when it is valid
 * are the views stored and logging initialised, and only the View-based constructor installs a
 * global focus listener on the root. Targets registered through monitorFocus(id, input) are kept
 * by id. Focusing a registered view, or clicking a registered EditText, makes it the keyboard's
 * target, while focusing any other view hides the keyboard. clear and triggerGetEncryptOperation
 * send operation codes -3 and -4, which the encryption worker handles later on its looper.
 */
package com.mpaas.safekeyboard.api

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import com.mpaas.control.api.LicenceUtils
import com.mpaas.safekeyboard.biz.encryption.EncryptionManager
import com.mpaas.safekeyboard.common.Constant
import com.mpaas.safekeyboard.common.LogWrapper
import com.mpaas.safekeyboard.common.SafekeyboardLogger
import com.mpaas.safekeyboard.common.api.IInputTarget
import com.mpaas.safekeyboard.common.api.OperationInfo
import com.mpaas.safekeyboard.view.SafeKeyboardEditText
import com.mpaas.safekeyboard.view.SafeKeyboardView
import java.util.HashMap

/**
 * 安全键盘
 * 统一管理安全键盘的所有入口
 */
class SafeKeyboard {
    private var rootView: View? = null
    private var keyboardView: SafeKeyboardView? = null
    /**
     * Keyed by the id given to monitorFocus, while the focus listener looks up the focused view's
     * own id, so focus switching only finds a target registered under its view id. Created lazily
     * on the first registration.
     */
    private var inputTargets: HashMap<Int, IInputTarget>? = null
    /**
     * Stays false on a licence error, leaving rootView and keyboardView null so that registration,
     * focus monitoring and changeInputTarget do nothing.
     */
    private var hasValidLicence = false

    /**
     * 构造方法，监听rootView内的焦点变化
     */
    constructor(rootView: View, keyboardView: SafeKeyboardView) {
        // A result of 0 is the only code treated as a valid licence.
        val errorCode = LicenceUtils.licenceValid(rootView.context, 0, Constant.VERSION)
        hasValidLicence = errorCode == 0
        if (hasValidLicence) {
            this.rootView = rootView
            this.keyboardView = keyboardView
            monitorFocus()
            LogWrapper.init(rootView.context)
        }
    }

    /**
     * 构造方法，不监听焦点变化
     */
    constructor(context: Context, keyboardView: SafeKeyboardView) {
        val errorCode = LicenceUtils.licenceValid(context, 0, Constant.VERSION)
        hasValidLicence = errorCode == 0
        if (hasValidLicence) {
            this.keyboardView = keyboardView
            LogWrapper.init(context)
        }
    }

    /**
     * 注册输入框，点击输入框时切换输入目标
     */
    fun monitorFocus(id: Int, input: SafeKeyboardEditText) {
        if (hasValidLicence) {
            if (inputTargets == null) {
                inputTargets = HashMap()
            }
            // A second registration with the same id replaces the earlier target.
            inputTargets!![id] = input

            if (input is EditText) {
                input.setOnClickListener { changeInputTarget(input) }
            }
        }
    }

    /**
     * 监听键盘Edit焦点选中状态
     */
    private fun monitorFocus() {
        if (hasValidLicence) {
            rootView?.viewTreeObserver?.addOnGlobalFocusChangeListener(object : ViewTreeObserver.OnGlobalFocusChangeListener {
                override fun onGlobalFocusChanged(oldFocusView: View?, newFocusView: View?) {
                    if (newFocusView != null) {
                        LogWrapper.debug(
                            "mpaas_keyboard_ui",
                            "monitorEditFocusState focus changed oldFocusView:$oldFocusView newFocusView:$newFocusView"
                        )
                        // Focus on a view whose id is registered switches the keyboard to it;
                        // focus on anything else, including unregistered EditTexts, hides the
                        // keyboard, and a null new focus is ignored.
                        if (null != inputTargets && inputTargets!!.containsKey(newFocusView.id)) {
                            changeInputTarget(newFocusView as IInputTarget)
                        } else {
                            keyboardView?.visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    /**
     * 改变输入控件
     */
    fun changeInputTarget(target: IInputTarget) {
        // Does nothing when keyboardView was never set, as after a failed licence check.
        keyboardView?.changeInputTarget(target)
    }

    /**
     * 清除输入框内容及加密数据
     */
    fun clear(target: IInputTarget) {
        // -3 is the clear code matched in EncryptionThread, which empties the target's stored data
        // and its text; unlike registration, this runs without the licence check.
        val operationInfo = OperationInfo(target, -3)
        EncryptionManager.getInstance().dispatch(operationInfo)
    }

    /**
     * 触发输入框输入内容加密操作
     */
    fun triggerGetEncryptOperation(target: IInputTarget) {
        // dispatch only queues the request; the result arrives later through
        // target.onFinishedInput, so the log below marks the trigger, not completion.
        // Without encryptParams the log names no encrypt type.
        val operationInfo = OperationInfo(target, -4)
        EncryptionManager.getInstance().dispatch(operationInfo)
        val encryptParams = target.params.encryptParams
        SafekeyboardLogger.writeSuccessLog("encryptTriggerFinished", encryptParams?.encryptType)
    }
}
