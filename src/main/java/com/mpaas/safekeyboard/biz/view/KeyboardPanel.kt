/*
 * Defines what the switcher and the view need from every keyboard panel, and holds
 * KeyboardDefaults, the character check and key handling that the concrete panels delegate to.
 * Presses recognised there are wrapped in an OperationInfo and handed to the EncryptionManager
 * singleton.
 */
package com.mpaas.safekeyboard.biz.view

import android.inputmethodservice.Keyboard
import com.mpaas.safekeyboard.biz.encryption.EncryptionManager
import com.mpaas.safekeyboard.common.LogWrapper
import com.mpaas.safekeyboard.common.UiParams
import com.mpaas.safekeyboard.common.Utils
import com.mpaas.safekeyboard.common.api.IInputTarget
import com.mpaas.safekeyboard.common.api.OperationInfo

interface KeyboardPanel {
    fun getTypeName(): String
    fun isInputCharacter(primaryCode:Int):Boolean
    fun asKeyboard(): Keyboard
    fun onKey(target: IInputTarget, primaryCode: Int): Boolean
    fun applyUiParams(params: UiParams)

    object KeyboardDefaults {
        fun isInputCharacter(primaryCode: Int): Boolean {
            return Utils.getInputCharacterType(primaryCode, false) >= 0
        }

        fun handleKey(target: IInputTarget, primaryCode: Int): Boolean {
            LogWrapper.debug("mpaas_keyboard_ui", "NumberKeyboard onKey")
            var handled = false
            // The second argument is true only when the target's input type is "full" and its
            // full-keyboard space key is clickable. This branch and the delete branch dispatch the
            // press and return true; any other code returns false, so the caller can handle shift
            // or mode keys.
            if (Utils.getInputCharacterType(
                    primaryCode,
                    target.params.uiParams.inputType == "full"
                            && target.params.uiParams.fullKeyboardUiParams.spaceKey.isClickable()
                ) >= 0
            ) {
                val operationInfo = OperationInfo(target, primaryCode)
                EncryptionManager.getInstance().dispatch(operationInfo)
                handled = true
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                val operationInfo = OperationInfo(target, primaryCode)
                EncryptionManager.getInstance().dispatch(operationInfo)
                handled = true
            }
            return handled
        }
    }
}
