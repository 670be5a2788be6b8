/*
 * Stand-in for the Aliyun VOD upload SDK's short-video client (not served): uploads the video and
 * its cover image in parts of the session's part size to the VOD endpoint of the stand-in server
 * (ENDPOINT), signing every request with the STS credentials, with the session's timeouts and
 * retries; reports progress, and the video id and cover URL that the server assigns.
 * Protocol (JSON answers; an error is a non-2xx status with {"code","message"}):
 *   POST /vod/videos {title, desc, cateId, transcode, requestId, videoSize, imageSize} -> {"videoId"}
 *   PUT  /vod/videos/{videoId}/video/{part} and /vod/videos/{videoId}/image/{part} (bytes, part from 0)
 *   POST /vod/videos/{videoId}/complete -> {"videoId", "imageUrl"}
 *   headers x-acs-access-key-id, x-acs-security-token and
 *   x-acs-signature = Base64(HmacSHA1(accessKeySecret, METHOD + " " + path));
 *   an expired token is answered 403 with code "SecurityTokenExpired".
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VODSVideoUploadClientImpl implements VODSVideoUploadClient {
    /**
     * This stub sends every request to this one fixed host with the protocol described above,
     * unlike the SDK, which gets its upload addresses from the VOD service and uploads the files
     * to OSS.
     */
    public static final String ENDPOINT = "https://vod.example";
    private static final String TOKEN_EXPIRED = "SecurityTokenExpired";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType BYTES = MediaType.parse("application/octet-stream");

    private final Object lock = new Object();
    private ExecutorService worker;
    private volatile boolean canceled;
    private volatile boolean paused;
    private volatile String accessKeyId;
    private volatile String accessKeySecret;
    private volatile String securityToken;
    private int tokenVersion;

    /**
     * The context is ignored in this stub, while the SDK's client keeps it for building its upload
     * client.
     */
    public VODSVideoUploadClientImpl(Context context) {
    }

    @Override
    public void init() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        canceled = false;
    }

    @Override
    public void uploadWithVideoAndImg(VodSessionCreateInfo info, VODSVideoUploadCallback callback) {
        if (worker == null) {
            callback.onUploadFailed("NotInitialized", "init() was not called");
            return;
        }
        accessKeyId = info.getAccessKeyId();
        accessKeySecret = info.getAccessKeySecret();
        securityToken = info.getSecurityToken();
        worker.execute(() -> upload(info, callback));
    }

    private void upload(VodSessionCreateInfo info, VODSVideoUploadCallback callback) {
        VodHttpClientConfig config = info.getVodHttpClientConfig();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
        File video = new File(info.getVideoPath());
        File image = TextUtils.isEmpty(info.getImagePath()) ? null : new File(info.getImagePath());
        long total = video.length() + (image != null ? image.length() : 0);
        try {
            if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(securityToken)) {
                throw new UploadException("InvalidCredentials", "STS credentials are missing");
            }
            JSONObject meta = new JSONObject()
                    .put("title", info.getSvideoInfo().getTitle())
                    .put("desc", info.getSvideoInfo().getDesc())
                    .put("cateId", info.getSvideoInfo().getCateId())
                    .put("transcode", info.isTranscode())
                    .put("requestId", info.getRequestID())
                    .put("videoSize", video.length())
                    .put("imageSize", image != null ? image.length() : 0);
            String videoId = send(client, config, callback, "POST", "/vod/videos",
                    RequestBody.create(JSON, meta.toString())).getString("videoId");
            long uploaded = uploadParts(client, config, callback, videoId, "video", video, info.getPartSize(), 0, total);
            if (image != null) {
                uploadParts(client, config, callback, videoId, "image", image, info.getPartSize(), uploaded, total);
            }
            JSONObject done = send(client, config, callback, "POST", "/vod/videos/" + videoId + "/complete",
                    RequestBody.create(JSON, "{}"));
            if (!canceled) {
                callback.onUploadSucceed(done.getString("videoId"), done.optString("imageUrl", null));
            }
        } catch (UploadException e) {
            if (!canceled) {
                callback.onUploadFailed(e.code, e.getMessage());
            }
        } catch (IOException | JSONException e) {
            if (!canceled) {
                callback.onUploadFailed("UploadError", e.toString());
            }
        }
    }

    private long uploadParts(OkHttpClient client, VodHttpClientConfig config, VODSVideoUploadCallback callback,
                             String videoId, String kind, File file, long partSize, long uploaded, long total)
            throws IOException, UploadException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) partSize];
            int part = 0;
            int read;
            while ((read = readPart(in, buffer)) > 0) {
                waitWhilePaused();
                byte[] bytes = read == buffer.length ? buffer : java.util.Arrays.copyOf(buffer, read);
                send(client, config, callback, "PUT", "/vod/videos/" + videoId + "/" + kind + "/" + part++,
                        RequestBody.create(BYTES, bytes));
                uploaded += read;
                callback.onUploadProgress(uploaded, total);
            }
        }
        return uploaded;
    }

    private static int readPart(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        int n;
        while (filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) != -1) {
            filled += n;
        }
        return filled;
    }

    /** One request, retried up to the configured count on network errors, 5xx and an expired token. */
    private JSONObject send(OkHttpClient client, VodHttpClientConfig config, VODSVideoUploadCallback callback,
                            String method, String path, RequestBody body) throws UploadException {
        int retries = 0;
        while (true) {
            if (canceled) {
                throw new UploadException("Canceled", "upload canceled");
            }
            String code;
            String message;
            try (Response response = client.newCall(signed(method, path, body)).execute()) {
                String text = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    if (retries > 0) {
                        callback.onUploadRetryResume();
                    }
                    return text.isEmpty() ? new JSONObject() : new JSONObject(text);
                }
                JSONObject error = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                code = error.optString("code", "HTTP" + response.code());
                message = error.optString("message", response.message());
                if (TOKEN_EXPIRED.equals(code)) {
                    awaitNewToken(callback, config.getSocketTimeout());
                } else if (response.code() < 500) {
                    throw new UploadException(code, message);
                }
            } catch (IOException e) {
                code = "NetworkError";
                message = e.toString();
            } catch (JSONException e) {
                throw new UploadException("InvalidResponse", e.toString());
            }
            if (retries++ >= config.getMaxRetryCount()) {
                throw new UploadException(code, message);
            }
            callback.onUploadRetry(code, message);
        }
    }

    private Request signed(String method, String path, RequestBody body) throws UploadException {
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes("UTF-8"), "HmacSHA1"));
            signature = Base64.encodeToString(mac.doFinal((method + " " + path).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new UploadException("SignatureError", e.toString());
        }
        return new Request.Builder()
                .url(ENDPOINT + path)
                .method(method, body)
                .header("x-acs-access-key-id", accessKeyId)
                .header("x-acs-security-token", securityToken)
                .header("x-acs-signature", signature)
                .build();
    }

    /** Tells the caller the token expired and waits (up to the socket timeout) for refreshSTSToken. */
    private void awaitNewToken(VODSVideoUploadCallback callback, long timeoutMs) {
        int seen;
        synchronized (lock) {
            seen = tokenVersion;
        }
        callback.onSTSTokenExpried();
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            long left;
            while (tokenVersion == seen && !canceled && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void waitWhilePaused() throws UploadException {
        synchronized (lock) {
            while (paused && !canceled) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (canceled) {
            throw new UploadException("Canceled", "upload canceled");
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void release() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    @Override
    public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime) {
        synchronized (lock) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.securityToken = securityToken;
            tokenVersion++;
            lock.notifyAll();
        }
    }

    private static final class UploadException extends Exception {
        final String code;

        UploadException(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
