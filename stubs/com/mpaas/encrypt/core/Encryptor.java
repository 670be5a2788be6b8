/*
 * Stand-in for the mPaaS encryption core (com.mpaas.encrypt.core), which no registry serves:
 * the cipher a safe-keyboard input uses. Each typed character is encrypted at once into one entry;
 * encryptAll joins the entries into the result.
 */
package com.mpaas.encrypt.core;

import java.util.ArrayList;
import java.util.Arrays;

public interface Encryptor {

    /** Overwrites each entry with zeros and empties the list. */
    void clearData(ArrayList<byte[]> input);

    /** The entries joined in order into one result; null when there is none. */
    byte[] encryptAll(ArrayList<byte[]> encryptData);

    /** One entry: the input encrypted with the public key. */
    byte[] encrypt(byte[] input);

    byte[] encryptLong(long data);

    /** Big-endian, 8 bytes. */
    static byte[] longToBytes(long data) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) data;
            data >>>= 8;
        }
        return bytes;
    }

    /** The shared part of the public-key encryptors. */
    abstract class Base implements Encryptor {
        @Override
        public void clearData(ArrayList<byte[]> input) {
            if (input != null) {
                for (byte[] entry : input) {
                    Arrays.fill(entry, (byte) 0);
                }
                input.clear();
            }
        }

        @Override
        public byte[] encryptAll(ArrayList<byte[]> encryptData) {
            if (encryptData == null || encryptData.isEmpty()) {
                return null;
            }
            int size = 0;
            for (byte[] entry : encryptData) {
                size += entry.length;
            }
            byte[] all = new byte[size];
            int offset = 0;
            for (byte[] entry : encryptData) {
                System.arraycopy(entry, 0, all, offset, entry.length);
                offset += entry.length;
            }
            return all;
        }

        @Override
        public byte[] encryptLong(long data) {
            return encrypt(Encryptor.longToBytes(data));
        }
    }
}
