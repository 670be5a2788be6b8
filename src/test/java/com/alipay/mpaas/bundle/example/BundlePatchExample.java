/*
 * A runnable demonstration of patching a bundle zip: version 1 holds app.js, logo.txt and old.css.
 * The patch zip carries an entry record list, a bsdiff for app.js and the full bytes of new.css.
 * Patching yields version 2, with app.js changed, logo.txt kept, old.css removed and new.css
 * added. The new archive's entries are printed, not asserted.
 */
package com.alipay.mpaas.bundle.example;

import android.app.Application;

import com.alipay.mpaas.bundle.archive.SevenZHandler;
import com.alipay.mpaas.bundle.archive.ZipHandler;
import com.alipay.mpaas.bundle.patch.BsPatch;
import com.alipay.mpaas.bundle.patch.ZipPatcher;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.OpType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

/**
 * README example (run alone: -Dtest=BundlePatchExample): a bundle zip is brought to its new
 * version by an incremental patch (bsdiff for a changed file, an added file, a removed file).
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundlePatchExample {

    /**
     * Arguments alternate between an entry name and its bytes, e.g. "a", bytes1, "b", bytes2 gives
     * two entries.
     */
    private static void zip(File file, Object... nameAndBytes) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < nameAndBytes.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) nameAndBytes[i]));
                out.write((byte[]) nameAndBytes[i + 1]);
                out.closeEntry();
            }
        }
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A FILE record with no MD5, so these entries are not checked against a digest.
     */
    private static ZipEntryRecord entry(String path, OpType op) {
        return new ZipEntryRecord.Builder().path(path).entryType(EntryType.FILE).opType(op).build();
    }

    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("bundle").toFile();
        byte[] oldJs = utf8("console.log('version 1');");
        ByteArrayOutputStream diff = new ByteArrayOutputStream();
        // Writes the binary diff that turns the version 1 script into the version 2 script.
        Diff.diff(oldJs, utf8("console.log('version 2');"), diff);
        // The record list tells the patcher what to do with each path; only CHANGE and ADD entries
        // have bytes in the patch zip.
        byte[] records = new ZipFileRecord.Builder().entries(Arrays.asList(
                entry("app.js", OpType.CHANGE), entry("logo.txt", OpType.NOCHANGE),
                entry("old.css", OpType.REMOVE), entry("new.css", OpType.ADD))).build().toByteArray();

        File oldZip = new File(dir, "bundle-1.zip");
        zip(oldZip, "app.js", oldJs, "logo.txt", utf8("LOGO"), "old.css", utf8("a{}"));
        File patchZip = new File(dir, "bundle-patch.zip");
        // entry_records.pb holds the serialized records; logo.txt and old.css need no bytes here,
        // since one is copied and the other dropped.
        zip(patchZip, "entry_records.pb", records, "app.js", diff.toByteArray(), "new.css", utf8("b{}"));
        File newZip = new File(dir, "bundle-2.zip");

        // The zip and 7z handlers and the bsdiff applier are passed in, so nested archives of
        // either kind can be patched.
        ZipPatcher patcher = new ZipPatcher(new ZipHandler(), new SevenZHandler(), new BsPatch());
        // The top record describes the bundle itself as a changed ZIP, which makes the patcher
        // read the records inside patchZip.
        ZipEntryRecord bundle = new ZipEntryRecord.Builder().path("bundle.zip")
                .entryType(EntryType.ZIP).opType(OpType.CHANGE).build();
        // No patch MD5 is given; the printed boolean is the patch result.
        System.out.println("== patched: " + patcher.patchEntry(bundle, oldZip, newZip, patchZip, null));
        try (ZipFile zip = new ZipFile(newZip)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // ZipFile takes entry sizes from the central directory, so getSize is known for
                // each entry here.
                byte[] bytes = new byte[(int) e.getSize()];
                new DataInputStream(zip.getInputStream(e)).readFully(bytes);
                System.out.println("  " + e.getName() + ": " + new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
