/*
 * Sends the SDK's HTTP requests through one shared OkHttp client with 15-second connect, read and
 * write timeouts. post with a path signs the parameters with sign and form-posts them to BASE_URL
 * plus the path. The other post and get use a complete URL as given and add no signature. Every
 * call is asynchronous: enqueue returns at once, and the Callback runs later on an OkHttp
 * background thread.
 */
package com.pelvador.classsdk;

import android.text.TextUtils;

import com.pelvador.classsdk.utils.Md5Encode;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 课堂接口请求：表单 POST 到 BASE_URL + 接口路径，附带公共签名参数。
 * BASE_URL 与 BASE_YUN_URL 可由 VHClass.initExtra 修改。
 */
public class VHAPI {

    /**
     * 课堂接口域名前缀（以 / 结尾）
     */
    public static String BASE_URL = "https://class-api.example/sdk/v1/";
    /**
     * H5 课堂接口域名前缀（以 / 结尾）
     */
    public static String BASE_YUN_URL = "https://class-yun.example/sdk/v1/";

    /**
     * A single client for all requests, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * 表单 POST 到 BASE_URL + path
     *
     * @param tag 请求标记，非空时作为请求的 tag
     */
    static void post(String path, String tag, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in the key order of sign's TreeMap.
        for (Map.Entry<String, String> entry : sign(params).entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // BASE_URL is read at call time, so a change made before a request applies to it.
        Request.Builder request = new Request.Builder().url(BASE_URL + path).post(builder.build());
        // A null or empty tag leaves the request untagged.
        if (!TextUtils.isEmpty(tag)) {
            request.tag(tag);
        }
        client.newCall(request.build()).enqueue(callback);
    }

    /**
     * 表单 POST 到完整地址（聊天发布地址）
     */
    static void post(String url, FormBody body, Callback callback) {
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }

    /**
     * GET 完整地址
     */
    static void get(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }

    /**
     * 公共参数：app_key、signed_at（秒）与 sign = md5(secret + 按键排序的 key+value + secret)。
     * 值为 null 的参数不发送。
     */
    static Map<String, String> sign(Map<String, String> params) {
        // The signature string and the form field order both rely on this natural String ordering
        // of keys.
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                signed.put(entry.getKey(), entry.getValue());
            }
        }
        // Added after filtering, so these keys are sorted and signed with the caller's. A caller
        // key with the same name is overwritten.
        signed.put("app_key", VHClass.APPKEY);
        signed.put("signed_at", String.valueOf(System.currentTimeMillis() / 1000));
        // For example, {b=2, a=1} with secret S gives S + "a1" + "app_key…" + "b2" + "signed_at…"
        // + S, because "a" sorts before "app_key".
        StringBuilder text = new StringBuilder(VHClass.APPSECRET);
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        text.append(VHClass.APPSECRET);
        // sign is added after the text is built, so it is not part of its own input.
        signed.put("sign", Md5Encode.getMD5(text.toString()));
        return signed;
    }
}
