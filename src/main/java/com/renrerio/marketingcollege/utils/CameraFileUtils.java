/*
 * Converts a file's byte length into a chosen unit as a double.
 */
package com.renrerio.marketingcollege.utils;

import java.io.File;

/**
 * 拍摄文件工具
 */
public class CameraFileUtils {

    /**
     * 大小单位
     */
    public enum MemoryUnit {
        MB(1024 * 1024);

        private final long bytes;

        MemoryUnit(long bytes) {
            this.bytes = bytes;
        }
    }

    /**
     * 文件大小，按给定单位，例如 1.5 MB
     */
    public static double getFileSize(File file, MemoryUnit unit) {
        // e.g. 1,572,864 bytes / 1,048,576 = 1.5 MB. A missing file has length 0 and so yields
        // 0.0.
        return (double) file.length() / unit.bytes;
    }
}
