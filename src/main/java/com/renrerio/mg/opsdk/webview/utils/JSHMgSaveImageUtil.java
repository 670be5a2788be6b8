/*
 * Downloads one image URL on a new background thread into the public Pictures directory, hands the
 * file to DownloadUtils.scanFile, then reports back through the listener on the main thread.
 * onSaveStart runs on the caller's thread before the worker starts. The two result lists are
 * filled on the worker and read only inside the runnable it posts afterwards.
 */
package com.renrerio.mg.opsdk.webview.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.galdarix.ylh.marketing.college.utils.LogUtil;
import com.renrerio.marketingcollege.utils.OnDownloadImageListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络图片保存到相册（公共图片目录 Pictures），监听在主线程回调
 */
public class JSHMgSaveImageUtil {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void saveImageToPhotos(Context context, String url, OnDownloadImageListener listener) {
        // The application context, not the one passed in, is what the worker thread keeps while
        // the download runs.
        final Context appContext = context.getApplicationContext();
        listener.onSaveStart();
        new Thread(() -> {
            List<String> saveUrls = new ArrayList<>();
            List<String> failedUrls = new ArrayList<>();
            // The millisecond prefix keeps two saves of the same URL from sharing one file name.
            String fileName = System.currentTimeMillis() + "_" + URLUtil.guessFileName(url, null, "image/*");
            File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
            try {
                DownloadUtils.download(url, dest);
                DownloadUtils.scanFile(appContext, dest);
                saveUrls.add(url);
            } catch (IOException e) {
                LogUtil.e("save image failed: " + url + " " + e);
                failedUrls.add(url);
            }
            mainHandler.post(() -> {
                // onSaveComplete fires only when nothing failed, and onSaveUrls follows either
                // way, so with one URL exactly one of the two lists holds it.
                if (failedUrls.isEmpty()) {
                    listener.onSaveComplete();
                }
                listener.onSaveUrls(saveUrls, failedUrls);
            });
        }).start();
    }
}
