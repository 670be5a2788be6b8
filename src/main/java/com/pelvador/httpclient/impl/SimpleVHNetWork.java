/*
 * Serves the form and JSON post entry points inherited from AbstractVHNetWork. It builds a fresh
 * VHPostFormNetWork or VHPostJsonNetWork on each call from the stored config. Every URL passes
 * through the inherited getUrl, and this class supplies that lookup with its baseUrl through
 * getBaseUrl. The async form call does its work on a background thread via
 * ExecutorUtils.postThread and reports back on the UI thread.
 */
package com.pelvador.httpclient.impl;

import com.pelvador.httpclient.VHMultiPartBody;
import com.pelvador.httpclient.core.IVHNetCallback;
import com.pelvador.httpclient.core.IVHNetRequestConfig;
import com.pelvador.httpclient.core.VHNetResponse;
import com.pelvador.httpclient.utils.ExecutorUtils;

import java.util.Map;

public class SimpleVHNetWork extends AbstractVHNetWork {


    /**
     * Read at every call rather than copied, so setVHNetConfig must come before requests; a later
     * call affects only requests started afterwards.
     */
    private IVHNetRequestConfig config;

    private String baseUrl;

    @Override
    public void setVHNetConfig(IVHNetRequestConfig conf) {
        this.config = conf;
    }

    /**
     * Lets the base class read the base URL when it resolves a relative url.
     */
    @Override
    String getBaseUrl() {
        return this.baseUrl;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String postFile(String url, VHMultiPartBody multiPart) {
        return null;
    }

    @Override
    public void postFile(String url, VHMultiPartBody multiPart, IVHNetCallback callback) {

    }

    @Override
    public String performNetWork(String url, Map<String, String> params) {
        // Blocking. Only the result text is returned, so an error message or response code from
        // the form helper is dropped here.
        VHNetResponse response = new VHPostFormNetWork(config).postForm(getUrl(url), params);
        return response.getResult();
    }

    @Override
    public void performNetWork(String url, Map<String, String> params, final IVHNetCallback callback) {
        // execute runs off the UI thread. The response's isOk decides which callback method is
        // posted. For a failure, the error message is wrapped in a RuntimeException so onFailure
        // gets both the response and a throwable.
        ExecutorUtils.postThread(new AsyncCall(callback) {
            @Override
            public void execute() {
                final VHNetResponse response = new VHPostFormNetWork(config).postForm(getUrl(url), params);
                if (response.isOk()) {
                    ExecutorUtils.postUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.response(response);
                        }
                    });
                } else {
                    ExecutorUtils.postUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(response, new RuntimeException(response.getErrorMessage()));
                        }
                    });

                }
            }
        });
    }

    @Override
    public String performNetWork(String url, String json) {
        // Returns the JSON helper's string unchanged, on the calling thread.
        return new VHPostJsonNetWork(config).postJson(getUrl(url), json);
    }

    @Override
    public void performNetWork(String url, String json, IVHNetCallback callback) {

    }
}
