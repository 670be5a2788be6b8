/*
 * Stand-in for the mPaaS encryption core's store of one input's encrypted entries (one entry per
 * typed character, in text order). Removed and cleared entries are overwritten with zeros.
 */
package com.mpaas.encrypt.core;

import java.util.ArrayList;
import java.util.Arrays;

public class EncryptedDataInfo {
    private final ArrayList<byte[]> dataList = new ArrayList<>();

    /** @param entrySize the size of one entry as the caller knows it; entries are kept as given */
    public EncryptedDataInfo(int entrySize) {
    }

    public int size() {
        return dataList.size();
    }

    /** Removes the entries in [start, end). */
    public void remove(int start, int end) {
        for (int i = end - 1; i >= start; i--) {
            Arrays.fill(dataList.remove(i), (byte) 0);
        }
    }

    /** Replaces the entries in [start, end) with one entry; replace(size, size, e) appends. */
    public void replace(int start, int end, byte[] entry) {
        remove(start, end);
        dataList.add(start, entry);
    }

    public void clear() {
        remove(0, dataList.size());
    }

    public ArrayList<byte[]> getDataList() {
        return dataList;
    }
}
