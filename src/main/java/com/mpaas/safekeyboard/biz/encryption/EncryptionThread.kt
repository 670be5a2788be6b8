/*
 * Applies queued keyboard operations to per-target encrypted buffers held in the inherited
 * dataInfoMap, keyed by target.params.id. handleOperation runs on the main looper and dispatches
 * on primaryCode: delete, -4 to build the encrypted result, -3 to clear, and any other code as a
 * typed character. EditText targets go through applyToEditText, which edits the buffer at the
 * EditText's selection and posts a Runnable that makes the matching change to the visible text.
 * Other targets get an append or remove at the end of the buffer and learn the result through
 * onKeyboardAdd, onKeyboardDelete and onKeyboardClear. The buffer holds the encryptor's output for
 * each character, not the character.
 */
package com.mpaas.safekeyboard.biz.encryption

import android.inputmethodservice.Keyboard
import android.os.Looper
import android.util.Base64
import android.widget.EditText
import com.mpaas.encrypt.core.EncryptedDataInfo
import com.mpaas.safekeyboard.common.Constant
import com.mpaas.safekeyboard.common.LogWrapper
import com.mpaas.safekeyboard.common.Utils
import com.mpaas.safekeyboard.common.api.EncryptParams
import com.mpaas.safekeyboard.common.api.OperationInfo

class EncryptionThread : EncryptionWorker() {

    override fun handleOperation(operationInfo: OperationInfo) {
        LogWrapper.debug("mpaas_keyboard_encrypt", "EncryptionThread handle operation")
        when (operationInfo.primaryCode) {
            // 删除
            Keyboard.KEYCODE_DELETE -> {
                if (operationInfo.target is EditText) {
                    applyToEditText(operationInfo)
                } else {
                    // Non-EditText targets only delete from the end: with three stored entries,
                    // remove(2, 3) drops the last and onKeyboardDelete(2) reports the remaining
                    // count; with no buffer or an empty one it reports 0.
                    var target = operationInfo.target
                    var size: Int = 0
                    dataInfoMap.get(target.params.id)?.let {
                        if (it.size() > 0) {
                            it.remove(it.size() - 1, it.size())
                            size = it.size()
                        }
                    }
                    target.onKeyboardDelete(size)
                }
            }
            // 获取加密结果
            -4 -> {
                val encryptor = EncryptionManager.getInstance()
                    .createEncryptor(operationInfo.target.params.encryptParams)
                // encryptAll gets null when the target has no buffer yet; with NoOpEncryptor the
                // result is null in every case.
                val encryptData: ByteArray? =
                    encryptor.encryptAll(dataInfoMap.get(operationInfo.target.params.id)?.getDataList())

                var sensitiveData: String? = null
                encryptData?.let {
                    // The result is Constant.ENCRYPT_VERSION followed by URL-safe Base64 without
                    // padding or line breaks; when encryptAll returns null, onFinishedInput
                    // receives null.
                    sensitiveData = "${Constant.ENCRYPT_VERSION}${String(Base64.encode(
                        it, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                    ), Charsets.UTF_8)}"
                }

                operationInfo.target.onFinishedInput(sensitiveData)
            }

            // 清空
            -3 -> {
                if (operationInfo.target is EditText) {
                    applyToEditText(operationInfo)
                } else {
                    // Clearing a target that has no buffer still calls onKeyboardClear.
                    dataInfoMap.get(operationInfo.target.params.id)?.clear()

                    operationInfo.target.onKeyboardClear()
                }
            }
            // 输入字符
            else -> {
                if (operationInfo.target is EditText) {
                    applyToEditText(operationInfo)
                } else {
                    val encryptParam = operationInfo.target.params.encryptParams
                    val encryptor = EncryptionManager.getInstance().createEncryptor(encryptParam)
                    // The key code is turned into bytes by Utils.intToByteArray and encrypted on
                    // its own, so each character becomes one buffer entry.
                    val encryptedInput =
                        encryptor.encrypt(Utils.intToByteArray(operationInfo.primaryCode))
                    LogWrapper.debug(
                        "mpaas_keyboard_encrypt", "encryptedInput size:" + encryptedInput?.size
                    )
                    encryptedInput?.let {
                        if (dataInfoMap.get(operationInfo.target.params.id) == null) {
                            // The buffer is created on the first character, before the length
                            // check, sized from that first ciphertext's length.
                            dataInfoMap.put(
                                operationInfo.target.params.id, EncryptedDataInfo(encryptedInput.size)
                            )
                        }
                        var dataInfo = dataInfoMap.get(operationInfo.target.params.id)!!

                        // maxLength counts stored entries: with maxLength 6 and six entries, the
                        // seventh key is rejected and reported with status 1, the current size, an
                        // empty string and type -1; a negative maxLength disables the limit.
                        if (encryptParam != null && encryptParam.maxLength >= 0 && encryptParam.maxLength <= dataInfo.size()) {
                            LogWrapper.debug(
                                "mpaas_keyboard_encrypt",
                                "NumberLetterKeyboard reached max length ignored"
                            )
                            // 超出最大长度，添加失败
                            operationInfo.target.onKeyboardAdd(
                                1, dataInfo.size(), "", -1
                            )
                        } else {
                            // Appends at the end, so for non-EditText targets the buffer order is
                            // the typing order.
                            dataInfo.replace(dataInfo.size(), dataInfo.size(), encryptedInput)
                            // With "none" or no encrypt params (no encryption either way) the
                            // real character is reported; otherwise only the placeholder leaves
                            // this class.
                            if (encryptParam == null || encryptParam.encryptType == "none") {
                                operationInfo.target.onKeyboardAdd(
                                    0, dataInfo.size(),
                                    operationInfo.primaryCode.toChar().toString(),
                                    Utils.getInputCharacterType(
                                        operationInfo.primaryCode, operationInfo.enableSpace()
                                    )
                                )
                            } else {
                                operationInfo.target.onKeyboardAdd(
                                    0, dataInfo.size(),
                                    encryptParam.placeHolder, Utils.getInputCharacterType(
                                        operationInfo.primaryCode, operationInfo.enableSpace()
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getLooper(): Looper {
       // The handler is built on the main looper, so operations run on the UI thread in the order
       // they were enqueued, after the dispatching call has returned.
       return Looper.getMainLooper()
    }

    /**
     * Keeps the buffer positions in step with the EditText's selection offsets. The buffer changes
     * right away and the text changes in a posted Runnable, and those Runnables read the selection
     * again when they run.
     */
    private fun applyToEditText(operationInfo: OperationInfo) {
        LogWrapper.debug("mpaas_keyboard_encrypt", "EncryptionThread handle operation")
        val editText = operationInfo.target as EditText
        when (operationInfo.primaryCode) {
            Keyboard.KEYCODE_DELETE -> {
                var dataInfo = dataInfoMap.get(operationInfo.target.params.id)
                dataInfo?.let {
                    // Nothing happens when the buffer or the text is empty.
                    if (it.size() > 0 && editText.text != null) {
                        var text = editText.text
                        if (text.length > 0) {
                            var task: Runnable? = null
                            // A collapsed cursor after position 0 deletes the one entry before it;
                            // otherwise the selected range is removed, and that range is empty
                            // when the cursor sits at 0.
                            if (editText.selectionStart > 0 && editText.selectionStart == editText.selectionEnd) {
                                it.remove(editText.selectionStart - 1, editText.selectionStart)
                                task = DeleteBeforeCursorTask(editText)
                            } else {
                                it.remove(editText.selectionStart, editText.selectionEnd)
                                task = DeleteSelectionTask(editText)
                            }
                            editText.post(task)
                        }
                    }
                }
            }

            -3 -> {
                // The buffer is cleared at once; the text is emptied and onKeyboardClear called
                // later, from ClearTextTask.
                dataInfoMap.get(operationInfo.target.params.id)?.clear()
                editText.post(ClearTextTask(editText, operationInfo))
            }
            else -> {
                val encryptParam = operationInfo.target.params.encryptParams
                val encryptor = EncryptionManager.getInstance().createEncryptor(encryptParam)
                val encryptedInput =
                    encryptor.encrypt(Utils.intToByteArray(operationInfo.primaryCode))
                LogWrapper.debug(
                    "mpaas_keyboard_encrypt", "encryptedInput size:" + encryptedInput?.size
                )
                encryptedInput?.let {
                    var dataInfo: EncryptedDataInfo? = null
                    if (dataInfoMap.get(operationInfo.target.params.id) == null) {
                        dataInfo = EncryptedDataInfo(encryptedInput.size)
                        dataInfoMap.put(
                            operationInfo.target.params.id, dataInfo
                        )
                    } else {
                        dataInfo = dataInfoMap.get(operationInfo.target.params.id)
                    }

                    dataInfo?.let {
                        // The same entry-count limit as for other targets, checked before the
                        // selection is replaced, so replacing a selection is also rejected once
                        // the limit is reached.
                        if (encryptParam != null && encryptParam.maxLength >= 0 && encryptParam.maxLength <= it.size()) {
                            LogWrapper.debug(
                                "mpaas_keyboard_encrypt",
                                "NumberLetterKeyboard reached max length ignored"
                            )
                            // 超出最大长度，添加失败
                            operationInfo.target.onKeyboardAdd(1, it.size(), "", -1)
                        } else {
                            // The new ciphertext replaces the entries in the selected range,
                            // mirroring the text replacement the posted task makes.
                            it.replace(editText.selectionStart, editText.selectionEnd, encryptedInput)
                            // Only without encryption does the visible text receive the typed
                            // character; otherwise it receives the placeholder.
                            if (encryptParam == null || encryptParam.encryptType == "none") {
                                editText.post(AppendCharTask(editText, operationInfo.primaryCode))
                            } else {
                                editText.post(InsertPlaceholderTask(editText, encryptParam))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after the buffer delete and removes the character before the cursor position as it
     * stands at run time.
     */
    private class DeleteBeforeCursorTask(private val editText: EditText) : Runnable {
        override fun run() {
            var text = editText.text
            text.delete(
                editText.selectionStart - 1, editText.selectionStart
            )
        }
    }

    private class DeleteSelectionTask(private val editText: EditText) : Runnable {
        override fun run() {
            var text = editText.text
            text.delete(editText.selectionStart, editText.selectionEnd)
        }
    }

    private class AppendCharTask(
        private val editText: EditText, private val primaryCode: Int
    ) : Runnable {
        override fun run() {
            var text = editText.text
            text.replace(editText.selectionStart, editText.selectionEnd, primaryCode.toChar() + "")
        }
    }

    private class InsertPlaceholderTask(
        private val editText: EditText, private val params: EncryptParams
    ) : Runnable {
        override fun run() {
            var text = editText.text
            text?.replace(editText.selectionStart, editText.selectionEnd, params.placeHolder)
        }
    }

    /**
     * Calls onKeyboardClear only after the text is emptied.
     */
    private class ClearTextTask(
        private val editText: EditText, private val operationInfo: OperationInfo
    ) : Runnable {
        override fun run() {
            editText.setText("")
            operationInfo.target.onKeyboardClear()
        }
    }
}
