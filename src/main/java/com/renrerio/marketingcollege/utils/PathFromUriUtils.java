package com.renrerio.marketingcollege.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 由相机或相册返回的 Uri 得到文件
 */
public class PathFromUriUtils {

    /**
     * file:// 直接取路径；content:// 先取媒体库中的文件路径，取不到（如 FileProvider 的 Uri）时
     * 把内容复制到缓存目录 upload/ 下，以原文件名保存
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        // Fallback file name used when the query gives no DISPLAY_NAME, e.g. "1234" for a Uri
        // ending in /1234.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // DATA may be missing, null or unreadable (as with FileProvider Uris or scoped
                // storage); any of these falls through to copying.
                if (dataColumn != -1 && cursor.getString(dataColumn) != null && new File(cursor.getString(dataColumn)).canRead()) {
                    return new File(cursor.getString(dataColumn));
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn != -1 && cursor.getString(nameColumn) != null) {
                    name = cursor.getString(nameColumn);
                }
            }
        } catch (Exception e) {
            // Query failures are only logged, so the copy path is still tried.
            LogUtils.e("query " + uri + ": " + e);
        }
        File dir = new File(context.getCacheDir(), "upload");
        dir.mkdirs();
        // new File(name).getName() drops any directory parts, so a name like "a/b.jpg" is saved as
        // upload/b.jpg. An existing file with that name is overwritten.
        File copy = new File(dir, new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.e("copy " + uri + ": " + e);
            // The partial copy is deleted, yet the same File is still returned, so on failure the
            // returned File does not exist.
            copy.delete();
        }
        return copy;
    }
}
