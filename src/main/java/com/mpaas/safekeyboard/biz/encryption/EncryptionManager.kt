/*
 * Process-wide entry point that routes every OperationInfo onto one lazily created
 * EncryptionThread and builds the Encryptor for a target's EncryptParams. The singleton is created
 * by the private property getter the first time getInstance runs, and the thread on the first
 * dispatch, so all targets share one queue and one dataInfoMap.
 */
package com.mpaas.safekeyboard.biz.encryption

import com.mpaas.encrypt.core.Encryptor
import com.mpaas.encrypt.core.RsaEncryptor
import com.mpaas.encrypt.core.Sm2Encryptor
import com.mpaas.safekeyboard.common.api.EncryptParams
import com.mpaas.safekeyboard.common.api.OperationInfo

class EncryptionManager private constructor() {
    
    private var thread: EncryptionThread? = null

    private fun ensureThread() {
        if (thread == null) {
            thread = EncryptionThread()
        }
    }

    fun dispatch(operationInfo: OperationInfo) {
        operationInfo.target.params.encryptParams
        ensureThread()
        thread!!.enqueue(operationInfo)
    }

    companion object {
        private var instance: EncryptionManager? = null
            @JvmName("getOrCreateInstance") get() {
                if (field == null) {
                    field = EncryptionManager()
                }
                return field
            }

        @Synchronized
        fun getInstance(): EncryptionManager {
            return instance!!
        }

    }
    
    /**
     * Picks by encryptType: "rsa" and "sm2" need a non-null publicKey, and any other type, or null
     * params, gives NoOpEncryptor.
     */
    fun createEncryptor(encryptParams: EncryptParams?): Encryptor {
        if (encryptParams != null) {
            return when (encryptParams.encryptType) {
                "rsa" -> RsaEncryptor(encryptParams.publicKey!!)
                "sm2" -> Sm2Encryptor(encryptParams.publicKey!!)
                else -> NoOpEncryptor()
            }
        }
        return NoOpEncryptor()
    }
}
