/*
 * Base for a message queue that runs OperationInfo objects one at a time on the looper chosen by
 * the subclass. enqueue wraps each operation in a Message for the handler, which calls
 * handleOperation, and dataInfoMap holds the per-target buffers that handleOperation works on.
 */
package com.mpaas.safekeyboard.biz.encryption

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.mpaas.encrypt.core.EncryptedDataInfo
import com.mpaas.safekeyboard.common.LogWrapper
import com.mpaas.safekeyboard.common.api.OperationInfo
import java.util.LinkedHashMap

abstract class EncryptionWorker() {
    private val EVENT_ENQUEUE: Int = 0

    val dataInfoMap = LinkedHashMap<Int, EncryptedDataInfo>()

    /**
     * getLooper is called while this base class is being constructed, before subclass fields are
     * set, so it must not depend on them.
     */
    private val handler = object : Handler(getLooper()) {
        override fun handleMessage(msg: Message) {
            msg?.let {
                if (it.what == EVENT_ENQUEUE) {
                    handleOperation(it.obj as OperationInfo)
                }
            }
        }
    }

    init {
        LogWrapper.debug("mpaas_keyboard_encrypt", "EncryptionThread start encryption independentThread")
    }

    fun enqueue(operationInfo: OperationInfo) {
        val msg = Message()
        msg.what = EVENT_ENQUEUE
        msg.obj = operationInfo

        handler.sendMessage(msg)
    }

    abstract fun getLooper(): Looper

    abstract fun handleOperation(operationInfo: OperationInfo);

    companion object {

    }
}
