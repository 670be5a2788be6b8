/*
 * Package-private carrier from the form and JSON network classes to OKHttpUtils.buildRequest; its
 * fields are fixed at construction.
 */
package com.pelvador.httpclient.impl;

import com.pelvador.httpclient.core.IVHNetRequestConfig;
import com.pelvador.httpclient.core.IVHRequest;

import java.util.Map;

/**
 * 表单或 JSON 请求
 */
class VHRequest implements IVHRequest {
    private final String url;
    private final Map<String, String> formParams;
    private final String postJson;
    private final IVHNetRequestConfig config;

    VHRequest(String url, Map<String, String> formParams, String postJson, IVHNetRequestConfig config) {
        this.url = url;
        this.formParams = formParams;
        this.postJson = postJson;
        this.config = config;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getFormParams() {
        return formParams;
    }

    @Override
    public Map<String, String> getHeader() {
        // Headers are read from config on each call, so a config that changes its map affects
        // later reads; with no config the headers are null.
        return config == null ? null : config.getHeaders();
    }

    @Override
    public String getPostJson() {
        return postJson;
    }
}
