/*
 * Builds a new file or directory tree from an old baseline and a patch, as directed by a
 * ZipEntryRecord's entry type and operation. For plain files it runs a binary diff patch, copies
 * the patch, copies the baseline, or writes nothing. For a ZIP or SEVEN_Z entry marked CHANGE, it
 * unpacks baseline and patch, reads the patch's entry_records.pb, and calls patchEntry recursively
 * for every listed entry into a fresh directory. It then packs that directory into newFile.
 * resolveEntry keeps each listed path inside its base directory, and every throwable leaves
 * through sneakyThrow unchanged.
 */
package com.alipay.mpaas.bundle.patch;

import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mpaas.bundle.archive.SevenZHandler;
import com.alipay.mpaas.bundle.archive.ZipHandler;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;
import com.squareup.wire.Wire;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class ZipPatcher {

    private final ZipHandler zipHandler;
    private final SevenZHandler sevenZHandler;
    private final BsPatch bsPatch;

    public ZipPatcher(ZipHandler zipHandler, SevenZHandler sevenZHandler, BsPatch bsPatch) {
        this.zipHandler = zipHandler;
        this.sevenZHandler = sevenZHandler;
        this.bsPatch = bsPatch;
    }

    public final ZipHandler getZipHandler() {
        return zipHandler;
    }

    /**
     * @param oldFile
     *            补丁包所依赖的基线工程文件,可以是目录,也可以是zip文件.
     * @param newFile
     *            补丁包新生成的文件,可以是目录,也可以是zip文件.
     * @param patchFile
     *            补丁包文件,可以是目录,也可以是zip文件.
     * @param patchFileMD5
     *            补丁包文件的MD5,如果是目录或zip文件,填null即可.
     * @return 成功返回true,失败返回false.
     */
    public final boolean patchEntry(ZipEntryRecord record, File oldFile, File newFile, File patchFile, String patchFileMD5) {
        // The whole body is wrapped so checked exceptions such as IOException can escape without a
        // throws clause.
        try {
            String newFileMD5 = record.md5;
            boolean bRet = false;

            // 如果是目录类型,直接在newpath下创建目录即可.
            if (record.entryType == EntryType.DIRECTORY) {
                // 如果newpath不存在,则创建.
                if (!newFile.exists()) {
                    // Reached only when the directory did not exist; an already existing directory
                    // counts as success.
                    if (!newFile.mkdirs()) {
                        throw new IOException("Failed to mkdirs: " + newFile);
                    }
                    Log.d("ZipPatch", "mkdirs: " + newFile);
                }
                bRet = true;
            } else {
                Log.d("ZipPatch", "enter patch. entryType: " + record.entryType + ", opType: "
                            + record.opType + "\n" + "oldFile: " + oldFile
                            + " exists: " + oldFile.exists() + "\n" + "patchFile: "
                            + patchFile + " exists: " + patchFile.exists());

                // Set only when an operation's preconditions on oldFile/patchFile hold; if it
                // stays false, an exception is thrown instead of returning false.
                boolean isLegalOperate = false;
                // 优先处理FILE.
                if (record.entryType == EntryType.FILE) {
                    // 如果补丁存在,且旧基线存在,则做差量补丁,否则直接copy补丁文件.
                    switch (record.opType) {
                        case CHANGE:
                            // newFileMD5 is the record's expected md5 of the output; both digests
                            // are handed to bsPatch for its checks.
                            if (patchFile.exists() && oldFile.exists()) {
                                bRet = bsPatch.patch(oldFile, newFile, patchFile,
                                        newFileMD5, patchFileMD5);
                                Log.i("ZipPatch", "bspatch: " + oldFile + " vs "
                                                + patchFile + "[" + patchFileMD5
                                                + "] => " + newFile + "[" + newFileMD5
                                                + "], bRet=" + bRet);
                                isLegalOperate = true;
                            }
                            break;
                        case ADD:
                            if (patchFile.exists()) {
                                bRet = FileUtil.copyFile(patchFile, newFile);
                                Log.i("ZipPatch", "copyFile(add): " + patchFile + " => "
                                        + newFile + " because old file not exist.");
                                isLegalOperate = true;
                            }
                            break;
                        case REMOVE:
                            // Nothing is written to newFile, so the entry is simply absent from
                            // the new tree. The operation is legal only when the patch carries no
                            // file at this path.
                            if (!patchFile.exists()) {
                                bRet = true;
                                Log.i("ZipPatch", "removeFile: " + oldFile);
                                isLegalOperate = true;
                            }
                            break;
                        case NOCHANGE:
                            if (oldFile.exists()) {
                                isLegalOperate = true;
                                bRet = FileUtil.copyFile(oldFile, newFile);
                                Log.i("ZipPatch", "copyFile(no-change): " + oldFile + " => "
                                        + newFile);
                            }
                            break;
                        default:
                            break;
                    }

                    if (!isLegalOperate) {
                        Log.e("ZipPatch", "isLegalOperate! FILE OP:" +record.opType + " not legal operate! " +
                                "\npatchFile " + patchFile + ",  exists: " + patchFile.exists() +
                                "\noldFile "+ oldFile + ", exists: " + oldFile.exists());
                        // Thrown inside the try, so it reaches the caller unchanged through
                        // sneakyThrow.
                        throw new IllegalArgumentException("isLegalOperate: " + record.opType);
                    }
                } else if (record.entryType == EntryType.ZIP || record.entryType == EntryType.SEVEN_Z) {
                    // 如果补丁存在,且旧基线存在,则做递归差量补丁,否则直接copy补丁文件或旧基线文件.

                    switch (record.opType) {
                        case CHANGE:
                            if (patchFile.exists() && oldFile.exists()) {
                                isLegalOperate = true;
                                String fileName = oldFile.getName();
                                // The archive's extension is stripped to name its extraction
                                // directory beside it: "lib.zip" unpacks into "lib", and "a.b.zip"
                                // into "a.b".
                                if (fileName.contains(".")) {
                                    fileName = fileName.substring(0,
                                            fileName.lastIndexOf("."));
                                }
                                // 解压旧基线
                                File oldDir = new File(oldFile.getParent(), fileName);
                                if (EntryType.ZIP == record.entryType) {
                                    zipHandler.unzip(oldFile, oldDir);
                                } else {
                                    sevenZHandler.decompress(oldFile, oldDir);
                                }

                                fileName = patchFile.getName();
                                if (fileName.contains(".")) {
                                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                                }
                                // 解压补丁文件
                                File patchDir = new File(patchFile.getParent(), fileName);
                                if (EntryType.ZIP == record.entryType) {
                                    zipHandler.unzip(patchFile, patchDir);
                                } else {
                                    zipHandler.unzip(patchFile, patchDir);
                                }

                                // The unpacked patch must hold entry_records.pb at its root,
                                // listing every entry of the new archive. If it is missing,
                                // FileInputStream throws and the whole patch fails.
                                FileInputStream fis = new FileInputStream(new File(patchDir, "entry_records.pb"));
                                byte[] bytes;
                                try {
                                    bytes = StreamUtil.streamToBytes(fis);
                                } finally {
                                    StreamUtil.closeSafely(fis);
                                }
                                Wire wire = new Wire();
                                ZipFileRecord zipFileRecord = wire.parseFrom(bytes, ZipFileRecord.class);
                                Log.w("ZipPatch", patchFile + "'zipFileRecord => " + zipFileRecord);

                                // 生成新压缩文件
                                fileName = newFile.getName();
                                if (fileName.contains(".")) {
                                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                                }
                                File newDir = new File(newFile.getParentFile(), fileName);
                                // A leftover directory from an earlier run is removed so stale
                                // files cannot end up in the repacked archive.
                                if (newDir.exists()) {
                                    FileUtil.deleteFile(newDir);
                                }
                                if (!newDir.mkdirs()) {
                                    throw new IOException("Failed to mkdirs: " + newDir);
                                }

                                // Once one entry fails, bRet is false and the short-circuit skips
                                // patchEntry for every later entry. The loop finishes with bRet
                                // still false.
                                bRet = true;
                                for (ZipEntryRecord _record : zipFileRecord.entries) {
                                    // Each path is checked against its base directory; a path such
                                    // as "../x" makes resolveEntry throw.
                                    File _newFile = resolveEntry(newDir, _record.path);
                                    File _patchFile = resolveEntry(patchDir, _record.path);
                                    File _oldFile = resolveEntry(oldDir, _record.path);

                                    //find md5.
                                    String patchFileMd5 = null;
                                    // An md5 is computed only for FILE entries; directories and
                                    // nested archives pass null.
                                    if (_record.entryType == EntryType.FILE) {
                                        patchFileMd5 = Md5Verifier.genFileMd5sum(_patchFile);
                                    }

                                    if (!bRet || !patchEntry(_record, _oldFile, _newFile,
                                            _patchFile, patchFileMd5)) {
                                        bRet = false;
                                    } else {
                                        bRet = true;
                                    }
                                }

                                // 生成最终的补丁文件
                                if (bRet) {
                                    if (newFile.exists()) {
                                        FileUtil.deleteFile(newFile);
                                    }
                                    //压缩,并生成pb
                                    if (EntryType.ZIP == record.entryType) {
                                        zipHandler.zip(newDir, zipFileRecord, newFile);
                                    } else {
                                        // SEVEN_Z entries are also packed with zipHandler, after
                                        // compressLevel 9 is set on the parsed record.
                                        zipFileRecord.compressLevel = 9;
                                        zipHandler.zip(newDir, zipFileRecord, newFile);
                                    }
                                }

                                // The three working directories are removed whether or not
                                // patching succeeded, but not when an exception left the block
                                // early.
                                FileUtil.deleteFile(oldDir);
                                FileUtil.deleteFile(newDir);
                                FileUtil.deleteFile(patchDir);
                            }
                            break;
                        case ADD:
                            if (patchFile.exists()) {
                                isLegalOperate = true;
                                bRet = FileUtil.copyFile(patchFile, newFile);
                                Log.i("ZipPatch", "copyFile(add): " + oldFile + " => "
                                        + newFile + " because no patch file!");
                            }
                            break;
                        case REMOVE:
                            if (!patchFile.exists()) {
                                isLegalOperate = true;
                                bRet = true;
                                Log.i("ZipPatch", "removeFile: " + oldFile);
                            }
                            break;
                        case NOCHANGE:
                            if (oldFile.exists()) {
                                isLegalOperate = true;
                                bRet = FileUtil.copyFile(oldFile, newFile);
                                Log.i("ZipPatch", "copyFile(no-change-zip): " + oldFile
                                        + " => " + newFile + " because no patch file!");
                            }
                            break;
                        default:
                            break;
                    }

                    if (!isLegalOperate) {
                        throw new IllegalArgumentException("ZIP OP:" +
                                record.opType + " not legal operate! " +
                                "patchFile exists: " + patchFile.exists() +
                                " oldFile exists: " + oldFile.exists());
                    }
                } else {
                    // An entry type that is neither DIRECTORY, FILE, ZIP nor SEVEN_Z returns false
                    // without throwing.
                    bRet = false;
                }
            }
            return bRet;
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only lets this catch block end without
            // a return value.
            throw sneakyThrow(t);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. With base /t/new, path "../x"
     * becomes /t/x and is rejected. The separator is appended so that /t/newer does not pass as
     * inside /t/new.
     */
    private static File resolveEntry(File baseDir, String path) throws IOException {
        File file = new File(baseDir, path);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry path outside of directory: " + path);
        }
        return file;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets any
        // Throwable, checked or not, propagate as the original object.
        throw (T) thrown;
    }
    
}
