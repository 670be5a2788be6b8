/*
 * Result value built once from a Builder; the three fields are final and have no setters.
 */
package com.pelvador.httpclient.core;

/**
 * 请求结果：HTTP 状态码、响应文本或错误信息
 */
public class VHNetResponse {
    private final int responseCode;
    private final String result;
    private final String errorMessage;

    private VHNetResponse(Builder builder) {
        responseCode = builder.responseCode;
        result = builder.result;
        errorMessage = builder.errorMessage;
    }

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * HTTP 200 且没有错误信息
     */
    public boolean isOk() {
        // Both checks matter. A 200 that carries an error message is not ok, and neither is an
        // error-only response whose code stays 0. For example, a 204 with no error still returns
        // false.
        return responseCode == 200 && errorMessage == null;
    }

    public static class Builder {
        /**
         * Stays 0 when no code is set, as in the exception paths.
         */
        private int responseCode;
        private String result;
        private String errorMessage;

        public Builder() {
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setResult(String result) {
            this.result = result;
            return this;
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public VHNetResponse build() {
            return new VHNetResponse(this);
        }
    }
}
