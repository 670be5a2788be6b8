/*
 * Reads a whole file into a UTF-8 string and returns null instead of throwing on failure.
 */
package com.pelvador.classsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取工具
 */
public class FileUtil {

    /**
     * 以 UTF-8 读取整个文件，文件不存在或读取失败时返回 null
     */
    public static String readFile2String(String path) {
        // A null path, a missing file or a directory returns null before any stream opens.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1. Decoding happens once at the end, so
            // multi-byte characters split across chunks stay intact.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // in stays null if opening failed, so the close is skipped; close errors are only
            // logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
