/*
 * Moves zip archives to and from directory trees. unzip streams each entry into destDir after
 * checking that its canonical path stays inside. zip walks a ZipFileRecord's entries in order and
 * writes only those still present under srcDir, so the record decides both the order and the
 * contents of the new archive. The package-visible mkdirs is shared with the 7z extractor.
 */
package com.alipay.mpaas.bundle.archive;

import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Unpacks zip archives and packs a patched tree into one, entry by entry as its record lists them.
 */
public class ZipHandler {

    public void unzip(File archive, File destDir) throws IOException {
        mkdirs(destDir);
        // Appending the separator matters: for destDir /data/out and entry ../outx/f, the
        // canonical /data/outx/f would pass a bare prefix test but fails against /data/out/.
        String destPath = destDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Entry path outside of directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(file);
                } else {
                    mkdirs(file.getParentFile());
                    // Files.copy reads the ZipInputStream only to the end of the current entry.
                    // REPLACE_EXISTING overwrites a file left by an earlier run or by an earlier
                    // entry with the same name.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Packs the entries of record found under srcDir into outFile, in the record's order; entries
     * missing from srcDir (removed ones) are left out.
     */
    public void zip(File srcDir, ZipFileRecord record, File outFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFile))) {
            if (record.compressLevel != null) {
                out.setLevel(record.compressLevel);
            }
            for (ZipEntryRecord entry : record.entries) {
                File file = new File(srcDir, entry.path);
                // Zip entry names use '/', so the local separator in the record path is converted.
                String name = entry.path.replace(File.separatorChar, '/');
                if (entry.entryType == EntryType.DIRECTORY) {
                    if (file.isDirectory()) {
                        // A trailing '/' is what marks a zip entry as a directory, so one is added
                        // when missing.
                        out.putNextEntry(new ZipEntry(name.endsWith("/") ? name : name + "/"));
                        out.closeEntry();
                    }
                } else if (file.isFile()) {
                    out.putNextEntry(new ZipEntry(name));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    out.closeEntry();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Checking isDirectory first lets an existing directory pass, because File.mkdirs returns
     * false when it had nothing to create; a path that exists as a plain file still throws.
     */
    static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Failed to mkdirs: " + dir);
        }
    }
}
