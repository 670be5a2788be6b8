/*
 * Holds a snapshot of a Builder. build copies the field references once, so later Builder calls do
 * not change a built config. The passed maps, list and JSONObject are not copied, so changes made
 * to them still show through. FormInterceptor reads pubParams from the config held by OKHttpUtils.
 */
package com.pelvador.httpclient.core;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

/**
 * 全局网络配置：公共请求头、公共表单参数、公共 JSON（放在 pubJsonKey 下）、日志与附加拦截器
 */
public class VHGlobalConfig {

    /**
     * 日志输出回调
     */
    public interface LogCallback {
        void log(String tag, String msg);
    }

    /**
     * Any field stays null when its Builder method was never called, and logEnable then stays
     * false.
     */
    private final Map<String, String> pubHeaders;
    private final Map<String, String> pubParams;
    private final JSONObject pubJson;
    private final String pubJsonKey;
    private final boolean logEnable;
    private final String logTag;
    private final LogCallback callback;
    private final List<Interceptor> interceptors;

    private VHGlobalConfig(Builder builder) {
        pubHeaders = builder.pubHeaders;
        pubParams = builder.pubParams;
        pubJson = builder.pubJson;
        pubJsonKey = builder.pubJsonKey;
        logEnable = builder.logEnable;
        logTag = builder.logTag;
        callback = builder.callback;
        interceptors = builder.interceptors;
    }

    public Map<String, String> getPubHeaders() {
        return pubHeaders;
    }

    public Map<String, String> getPubParams() {
        return pubParams;
    }

    public JSONObject getPubJson() {
        return pubJson;
    }

    public String getPubJsonKey() {
        return pubJsonKey;
    }

    public boolean logEnable() {
        return logEnable;
    }

    public String getLogTag() {
        return logTag;
    }

    public LogCallback getCallback() {
        return callback;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public static class Builder {
        private Map<String, String> pubHeaders;
        private Map<String, String> pubParams;
        private JSONObject pubJson;
        private String pubJsonKey;
        private boolean logEnable;
        /**
         * Default tag used when log is never called; calling log replaces it, even with null.
         */
        private String logTag = "VHNet";
        private LogCallback callback;
        private List<Interceptor> interceptors;

        public Builder pubHeaders(Map<String, String> pubHeaders) {
            this.pubHeaders = pubHeaders;
            return this;
        }

        public Builder pubParams(Map<String, String> pubParams) {
            this.pubParams = pubParams;
            return this;
        }

        /**
         * Key and object are set as a pair, and a second call replaces both.
         */
        public Builder pubJson(String key, JSONObject json) {
            this.pubJsonKey = key;
            this.pubJson = json;
            return this;
        }

        /**
         * All three log settings change together; passing enable false still overwrites the tag
         * and the callback.
         */
        public Builder log(boolean enable, String tag, LogCallback callback) {
            this.logEnable = enable;
            this.logTag = tag;
            this.callback = callback;
            return this;
        }

        /**
         * The list is kept by reference and not copied; it stays null if this is never called.
         */
        public Builder interceptors(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public VHGlobalConfig build() {
            return new VHGlobalConfig(this);
        }
    }
}
