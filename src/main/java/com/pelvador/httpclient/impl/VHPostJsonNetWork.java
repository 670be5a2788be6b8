/*
 * Blocking JSON POST through a fresh OKHttpUtils client.
 */
package com.pelvador.httpclient.impl;

import com.pelvador.httpclient.core.IVHNetRequestConfig;
import com.pelvador.httpclient.utils.OKHttpUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * 同步 JSON POST，返回响应文本，失败时返回 null
 */
public class VHPostJsonNetWork {
    private final IVHNetRequestConfig config;

    public VHPostJsonNetWork(IVHNetRequestConfig config) {
        this.config = config;
    }

    public String postJson(String url, String json) {
        // Null form params mark this as a JSON request.
        VHRequest request = new VHRequest(url, null, json, config);
        try (Response response = OKHttpUtils.createOkClient().newCall(OKHttpUtils.buildRequest(request)).execute()) {
            // Returns the body for any status, error statuses included; null comes only from an
            // IOException.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
