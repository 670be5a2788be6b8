/*
 * Extracts every entry of a 7z archive into destDir with commons-compress. Each entry name is
 * resolved against destDir and refused with an IOException when its canonical path falls outside
 * it. Directories are made through ZipHandler.mkdirs, and file bytes stream from the current entry
 * through one reused 8 KB buffer.
 */
package com.alipay.mpaas.bundle.archive;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unpacks 7z archives (commons-compress).
 */
public class SevenZHandler {

    public void decompress(File archive, File destDir) throws IOException {
        ZipHandler.mkdirs(destDir);
        // The trailing separator keeps the prefix test strict: for /data/out, an entry that
        // resolves to /data/outx/a fails.
        String destPath = destDir.getCanonicalPath() + File.separator;
        try (SevenZFile sevenZ = new SevenZFile(archive)) {
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = sevenZ.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Entry path outside of directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    ZipHandler.mkdirs(file);
                    continue;
                }
                ZipHandler.mkdirs(file.getParentFile());
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = sevenZ.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
