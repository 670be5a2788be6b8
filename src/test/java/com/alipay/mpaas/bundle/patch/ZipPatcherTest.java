/*
 * Robolectric tests of the bundle patcher. Each builds an old archive and a patch zip in memory,
 * writes them to a temporary folder and calls patchEntry with a changed ZIP record. They check the
 * resulting entries, the refusal of a path that leaves the archive, MD5 checks on the result and
 * on the patch file, and patching of nested zip and 7z archives.
 */
package com.alipay.mpaas.bundle.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.alipay.mpaas.bundle.archive.SevenZHandler;
import com.alipay.mpaas.bundle.archive.ZipHandler;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.OpType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

// The bundle patcher is a library of its own: a plain Application hosts it (for its logging).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipPatcherTest {

    /**
     * Gives each test a new folder, deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The same handlers as in production use, so nested ZIP and SEVEN_Z records are handled by
     * real code.
     */
    private final ZipPatcher patcher = new ZipPatcher(new ZipHandler(), new SevenZHandler(), new BsPatch());

    /**
     * The two texts share most of their bytes, so the bsdiff between them differs from a plain
     * copy of NEW_A.
     */
    private static final byte[] OLD_A = "the quick brown fox jumps over the lazy dog, again and again".getBytes(StandardCharsets.UTF_8);
    private static final byte[] NEW_A = "the quick red fox jumps over the lazy cat, again and again!".getBytes(StandardCharsets.UTF_8);

    /**
     * md5 may be null, as it is for records whose result is not checked.
     */
    private static ZipEntryRecord entry(String path, EntryType type, OpType op, String md5) {
        return new ZipEntryRecord.Builder().path(path).entryType(type).opType(op).md5(md5).build();
    }

    /**
     * Serializes the record list into the bytes stored as entry_records.pb.
     */
    private static byte[] records(ZipEntryRecord... entries) {
        return new ZipFileRecord.Builder().entries(Arrays.asList(entries)).build().toByteArray();
    }

    /**
     * Returns the patch that BsPatch applies to from in order to produce to.
     */
    private static byte[] bsdiff(byte[] from, byte[] to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(from, to, out);
        return out.toByteArray();
    }

    /**
     * Lowercase hex with two digits per byte, e.g. a byte of 10 becomes "0a", giving 32 characters
     * in all.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Entries whose name ends with "/" are directories. */
    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        // Directory entries get an empty byte array, so only their trailing slash marks them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, byte[]> map(Object... nameAndBytes) {
        // Insertion order is kept, so entries are written in the order the arguments list them.
        Map<String, byte[]> map = new LinkedHashMap<>();
        for (int i = 0; i < nameAndBytes.length; i += 2) {
            map.put((String) nameAndBytes[i], (byte[]) nameAndBytes[i + 1]);
        }
        return map;
    }

    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static Map<String, String> read(File zip) throws IOException {
        return read(Files.readAllBytes(zip.toPath()));
    }

    /**
     * Each entry's bytes are decoded as UTF-8, so a directory entry reads as "".
     */
    private static Map<String, String> read(byte[] zip) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // An entry is read to its end before the next getNextEntry call.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                entries.put(e.getName(), out.toString("UTF-8"));
            }
        }
        return entries;
    }

    /**
     * The outer archive as a changed ZIP, used as the first argument in every whole-archive test.
     */
    private static final ZipEntryRecord TOP = entry("bundle.zip", EntryType.ZIP, OpType.CHANGE, null);

    @Test
    public void zipIsPatchedChangedAddedUnchangedAndRemovedEntries() throws Exception {
        // lib/ is an explicit directory entry, next to a file that changes, one that stays and one
        // to be removed.
        File old = write("old.zip", zip(map("lib/", new byte[0], "lib/a.txt", OLD_A,
                "b.txt", utf8("same"), "c.txt", utf8("gone"))));
        // Only lib/a.txt and d.txt carry bytes: a bsdiff for the change and the full content for
        // the addition.
        File patch = write("patch.zip", zip(map(
                "entry_records.pb", records(
                        entry("lib", EntryType.DIRECTORY, OpType.CHANGE, null),
                        entry("lib/a.txt", EntryType.FILE, OpType.CHANGE, md5(NEW_A)),
                        entry("b.txt", EntryType.FILE, OpType.NOCHANGE, null),
                        entry("c.txt", EntryType.FILE, OpType.REMOVE, null),
                        entry("d.txt", EntryType.FILE, OpType.ADD, null)),
                "lib/a.txt", bsdiff(OLD_A, NEW_A),
                "d.txt", utf8("added"))));
        File out = new File(tmp.getRoot(), "new.zip");

        // patchEntry returns true on success; the caller's patch MD5 is null.
        assertTrue(patcher.patchEntry(TOP, old, out, patch, null));

        // Map equality ignores order, so only the entry names and contents are compared.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("lib/", "");
        expected.put("lib/a.txt", new String(NEW_A, StandardCharsets.UTF_8));
        expected.put("b.txt", "same");
        expected.put("d.txt", "added");
        assertEquals(expected, read(out));
        // No folder named old, patch or new is left beside the output after patching.
        for (String dir : new String[]{"old", "patch", "new"}) {
            assertFalse(dir, new File(tmp.getRoot(), dir).exists());
        }
    }

    @Test
    public void entryPathOutsideTheArchiveIsRefused() throws Exception {
        // The record's path climbs out of the extraction folder; b.txt is present only so the
        // patch zip has content.
        File old = write("old.zip", zip(map("b.txt", utf8("same"))));
        File patch = write("patch.zip", zip(map(
                "entry_records.pb", records(entry("../evil.txt", EntryType.FILE, OpType.ADD, null)),
                "b.txt", utf8("x"))));
        try {
            patcher.patchEntry(TOP, old, new File(tmp.getRoot(), "new.zip"), patch, null);
            // fail throws an AssertionError, which the Exception catch below does not catch, so a
            // missing exception still fails the test.
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
        // Nothing was written one level above the archive's folder either.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void md5MismatchFailsThePatch() throws Exception {
        // the new file's MD5 from the record, inside an archive: no new archive is written
        File old = write("old.zip", zip(map("a.txt", OLD_A)));
        // The record's MD5 is that of OLD_A while the diff yields NEW_A, so the check fails.
        File patch = write("patch.zip", zip(map(
                "entry_records.pb", records(entry("a.txt", EntryType.FILE, OpType.CHANGE, md5(OLD_A))),
                "a.txt", bsdiff(OLD_A, NEW_A))));
        File out = new File(tmp.getRoot(), "new.zip");
        assertFalse(patcher.patchEntry(TOP, old, out, patch, null));
        // A failed check leaves no output archive behind.
        assertFalse(out.exists());

        // the patch file's MD5 given by the caller
        File oldFile = write("a.txt", OLD_A);
        File patchFile = write("a.patch", bsdiff(OLD_A, NEW_A));
        File newFile = new File(tmp.getRoot(), "a.new");
        ZipEntryRecord record = entry("a.txt", EntryType.FILE, OpType.CHANGE, md5(NEW_A));
        // The caller's MD5 is compared with the patch file itself; OLD_A's digest does not match
        // it, so the patch is refused.
        assertFalse(patcher.patchEntry(record, oldFile, newFile, patchFile, md5(OLD_A)));
        assertFalse(newFile.exists());
        // With the digest of the patch file's own bytes, both checks pass and the file is
        // produced.
        assertTrue(patcher.patchEntry(record, oldFile, newFile, patchFile, md5(Files.readAllBytes(patchFile.toPath()))));
        // Comparing the string forms gives a readable message if the bytes differ.
        assertEquals(Arrays.toString(NEW_A), Arrays.toString(Files.readAllBytes(newFile.toPath())));
    }

    @Test
    public void nestedZipAndSevenZArchivesArePatchedAndRepacked() throws Exception {
        File sevenZ = new File(tmp.getRoot(), "res-src.7z");
        // A real 7z archive built with Commons Compress, holding y.txt with the old text.
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            SevenZArchiveEntry e = new SevenZArchiveEntry();
            e.setName("y.txt");
            out.putArchiveEntry(e);
            out.write(OLD_A);
            out.closeArchiveEntry();
        }
        // The outer zip holds a nested zip and the raw 7z bytes as two separate entries.
        File old = write("old.zip", zip(map(
                "inner.zip", zip(map("x.txt", OLD_A)),
                "res.7z", Files.readAllBytes(sevenZ.toPath()))));
        // A nested entry's patch is a full patch zip with its own records.
        byte[] innerPatch = zip(map(
                "entry_records.pb", records(entry("x.txt", EntryType.FILE, OpType.CHANGE, md5(NEW_A))),
                "x.txt", bsdiff(OLD_A, NEW_A)));
        // a 7z entry's patch is a zip too; the new entry is packed as zip at level 9
        byte[] resPatch = zip(map(
                "entry_records.pb", records(entry("y.txt", EntryType.FILE, OpType.CHANGE, md5(NEW_A))),
                "y.txt", bsdiff(OLD_A, NEW_A)));
        // The outer records mark each nested archive as a changed ZIP or SEVEN_Z, so the patcher
        // recurses into them.
        File patch = write("patch.zip", zip(map(
                "entry_records.pb", records(
                        entry("inner.zip", EntryType.ZIP, OpType.CHANGE, null),
                        entry("res.7z", EntryType.SEVEN_Z, OpType.CHANGE, null)),
                "inner.zip", innerPatch,
                "res.7z", resPatch)));
        File out = new File(tmp.getRoot(), "new.zip");

        assertTrue(patcher.patchEntry(TOP, old, out, patch, null));

        File unpacked = tmp.newFolder("check");
        // The output is unpacked to a folder so each nested archive can be read as a file.
        new ZipHandler().unzip(out, unpacked);
        String newA = new String(NEW_A, StandardCharsets.UTF_8);
        assertEquals(newA, read(new File(unpacked, "inner.zip")).get("x.txt"));
        // res.7z is read as a zip, as the repacking rule above says.
        assertEquals(newA, read(new File(unpacked, "res.7z")).get("y.txt"));
    }
}
