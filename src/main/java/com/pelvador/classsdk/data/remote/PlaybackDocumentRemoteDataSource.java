/*
 * Fetches the cue-point file at record.msg_url with OkHttp, writes the body to a file under
 * java.io.tmpdir, and records that path on the ClassInfo so a local source can parse it. Once a
 * request starts, results are posted through a main-looper Handler. An empty URL fails
 * synchronously on the caller's thread.
 */
package com.pelvador.classsdk.data.remote;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.data.PlaybackDocumentDataSource;
import com.pelvador.classsdk.utils.Md5Encode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载回放的打点文件（record.msg_url）到本地临时目录，并把路径写入 record.doc_local_url，供本地数据源读取。
 * 回调在主线程，onLoaded 不带数据。
 */
public class PlaybackDocumentRemoteDataSource implements PlaybackDocumentDataSource {
    /**
     * Lazily created; its one OkHttpClient and Handler are reused for every download.
     */
    private static PlaybackDocumentRemoteDataSource INSTANCE;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PlaybackDocumentRemoteDataSource() {
    }

    public static PlaybackDocumentRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlaybackDocumentRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public void getDocumentList(final ClassInfo classInfo, final LoadDocumentCallback callback) {
        final String url = classInfo.record.msg_url;
        // A null or empty msg_url fails immediately without a request, on the calling thread.
        if (TextUtils.isEmpty(url)) {
            callback.onDataNotAvailable("无内容！");
            return;
        }
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                notAvailable(callback, "网络错误：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 200 counts as success; the response is closed here because its body is
                // never read on this path.
                if (response.code() != 200) {
                    response.close();
                    notAvailable(callback, "下载失败：" + response.code());
                    return;
                }
                // The file name depends only on url, through Md5Encode, so downloading the same
                // URL again writes to the same file.
                File file = new File(System.getProperty("java.io.tmpdir"), "cuepoint_" + Md5Encode.getMD5(url) + ".json");
                OutputStream out = new FileOutputStream(file);
                try {
                    // bytes() loads the whole body into memory; the finally closes the file even
                    // when the write fails.
                    out.write(response.body().bytes());
                } finally {
                    out.close();
                }
                final String path = file.getAbsolutePath();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The path is set before onLoaded, so the repository's local read,
                        // triggered by onLoaded, finds it; both run on the main thread.
                        classInfo.record.doc_local_url = path;
                        callback.onLoaded(classInfo, null);
                    }
                });
            }
        });
    }

    /**
     * Sends failures to the main thread, matching the success path.
     */
    private void notAvailable(final LoadDocumentCallback callback, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDataNotAvailable(msg);
            }
        });
    }
}
