package com.alipay.mpaas.bundle.patch;

import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Applies a bsdiff patch to a file. The patch's MD5 is checked before, the new file's MD5 after;
 * a null MD5 skips that check. A new file that fails its check is deleted.
 */
public class BsPatch {

    public boolean patch(File oldFile, File newFile, File patchFile, String newFileMd5, String patchFileMd5) {
        if (patchFileMd5 != null && !patchFileMd5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(patchFile))) {
            Log.e("BsPatch", "patch md5 mismatch: " + patchFile);
            return false;
        }
        try {
            File parent = newFile.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Failed to mkdirs: " + parent);
            }
            byte[] oldBytes = Files.readAllBytes(oldFile.toPath());
            byte[] patchBytes = Files.readAllBytes(patchFile.toPath());
            try (OutputStream out = new FileOutputStream(newFile)) {
                Patch.patch(oldBytes, patchBytes, out);
            }
        } catch (Exception e) {
            Log.e("BsPatch", "bspatch failed: " + patchFile + ", " + e);
            newFile.delete();
            return false;
        }
        if (newFileMd5 != null && !newFileMd5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(newFile))) {
            Log.e("BsPatch", "new file md5 mismatch: " + newFile);
            newFile.delete();
            return false;
        }
        return true;
    }
}
