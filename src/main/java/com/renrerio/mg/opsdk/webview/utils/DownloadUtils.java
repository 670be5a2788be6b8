/*
 * Downloads a URL into the shared Downloads directory on a new background thread. It then asks the
 * media scanner to index the file and runs the caller's Runnable on the main thread. download does
 * the blocking HTTP transfer and deletes partial files on stream errors, while scanFile only
 * broadcasts the scan request. A failed download is only logged and onDone does not run, so the
 * callback signals success only.
 */
package com.renrerio.mg.opsdk.webview.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.ylh.marketing.college.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：下载到公共下载目录（Download），完成后通知媒体库并在主线程回调
 */
public class DownloadUtils {

    /**
     * A single shared client, so connection pools and threads are reused across downloads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * @param fileName 保存的文件名
     * @param onDone   下载完成后在主线程执行
     */
    public static void downloadFile(Context context, String url, String fileName, Runnable onDone) {
        // The application context keeps the worker thread from holding on to an Activity.
        final Context appContext = context.getApplicationContext();
        // An existing file with this name is overwritten.
        final File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        new Thread(() -> {
            try {
                download(url, dest);
            } catch (IOException e) {
                LogUtil.e("download failed: " + url + " " + e);
                return;
            }
            scanFile(appContext, dest);
            new Handler(Looper.getMainLooper()).post(onDone);
        }).start();
    }

    /**
     * 同步下载url的内容到dest，失败时删除未完成的文件
     */
    static void download(String url, File dest) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status or a missing body becomes an IOException before any file is opened,
            // e.g. a 404 is logged as "HTTP 404".
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            File dir = dest.getParentFile();
            if (dir != null && !dir.exists()) {
                // Creates the Downloads directory if missing; if that fails, the error surfaces
                // when the FileOutputStream opens.
                dir.mkdirs();
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // Only stream errors delete the file. The exception is rethrown, so downloadFile
                // skips the scan and the callback.
                dest.delete();
                throw e;
            }
        }
    }

    /**
     * 通知媒体库刷新该文件
     */
    static void scanFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
}
