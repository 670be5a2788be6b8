/*
 * Encryptor used when no encryption is configured; it keeps buffer bookkeeping working without
 * producing ciphertext.
 */
package com.mpaas.safekeyboard.biz.encryption

import com.mpaas.encrypt.core.Encryptor
import java.util.ArrayList

class NoOpEncryptor : Encryptor {
    override fun clearData(input: ArrayList<ByteArray>) {

    }

    override fun encryptAll(encryptData: ArrayList<ByteArray>?): ByteArray? {
        return null
    }

    override fun encrypt(input: ByteArray): ByteArray {
        // One zero byte per character lets buffer sizes and maxLength still count characters.
        return byteArrayOf(0)
    }

    override fun encryptLong(data: Long): ByteArray {
        return Encryptor.longToBytes(data)
    }

}
