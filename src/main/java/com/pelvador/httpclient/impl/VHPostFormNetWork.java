/*
 * Sends one blocking form POST with a fresh client from OKHttpUtils and wraps the status, body and
 * any error in a VHNetResponse.
 */
package com.pelvador.httpclient.impl;

import com.pelvador.httpclient.core.IVHNetRequestConfig;
import com.pelvador.httpclient.core.VHNetResponse;
import com.pelvador.httpclient.utils.OKHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 同步表单 POST
 */
public class VHPostFormNetWork {
    private final IVHNetRequestConfig config;

    public VHPostFormNetWork(IVHNetRequestConfig config) {
        this.config = config;
    }

    public VHNetResponse postForm(String url, Map<String, String> params) {
        // A null map becomes an empty one, so the request still goes out as a form and not as
        // JSON.
        VHRequest request = new VHRequest(url, params == null ? new HashMap<String, String>() : params, null, config);
        try (Response response = OKHttpUtils.createOkClient().newCall(OKHttpUtils.buildRequest(request)).execute()) {
            VHNetResponse.Builder builder = new VHNetResponse.Builder()
                    .setResponseCode(response.code())
                    .setResult(response.body().string());
            // A non-2xx status keeps the body but adds "code message", for example "404 Not
            // Found".
            if (!response.isSuccessful()) {
                builder.setErrorMessage(response.code() + " " + response.message());
            }
            return builder.build();
        } catch (IOException e) {
            // An IO failure yields code 0 with the exception message.
            return new VHNetResponse.Builder().setErrorMessage(String.valueOf(e.getMessage())).build();
        }
    }
}
