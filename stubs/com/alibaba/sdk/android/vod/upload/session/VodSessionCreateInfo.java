/*
 * Stand-in for the Aliyun VOD upload SDK's upload session (not served): the files, the STS
 * credentials, the video metadata, the part size and the HTTP settings of one upload.
 */
package com.alibaba.sdk.android.vod.upload.session;

import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;

public class VodSessionCreateInfo {
    private final Builder builder;

    private VodSessionCreateInfo(Builder builder) {
        this.builder = builder;
    }

    public String getImagePath() {
        return builder.imagePath;
    }

    public String getVideoPath() {
        return builder.videoPath;
    }

    public String getAccessKeyId() {
        return builder.accessKeyId;
    }

    public String getAccessKeySecret() {
        return builder.accessKeySecret;
    }

    public String getSecurityToken() {
        return builder.securityToken;
    }

    public String getExpriedTime() {
        return builder.expriedTime;
    }

    public String getRequestID() {
        return builder.requestID;
    }

    public boolean isTranscode() {
        return builder.isTranscode;
    }

    public SvideoInfo getSvideoInfo() {
        return builder.svideoInfo;
    }

    public long getPartSize() {
        return builder.partSize;
    }

    public VodHttpClientConfig getVodHttpClientConfig() {
        return builder.vodHttpClientConfig;
    }

    public static class Builder {
        private String imagePath;
        private String videoPath;
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        private String expriedTime;
        private String requestID;
        private boolean isTranscode;
        private SvideoInfo svideoInfo;
        private long partSize = 1024 * 1024L;
        private VodHttpClientConfig vodHttpClientConfig = new VodHttpClientConfig.Builder().build();

        public Builder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Builder setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public Builder setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        public Builder setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
            return this;
        }

        public Builder setExpriedTime(String expriedTime) {
            this.expriedTime = expriedTime;
            return this;
        }

        public Builder setRequestID(String requestID) {
            this.requestID = requestID;
            return this;
        }

        public Builder setIsTranscode(boolean isTranscode) {
            this.isTranscode = isTranscode;
            return this;
        }

        public Builder setSvideoInfo(SvideoInfo svideoInfo) {
            this.svideoInfo = svideoInfo;
            return this;
        }

        public Builder setPartSize(long partSize) {
            this.partSize = partSize;
            return this;
        }

        public Builder setVodHttpClientConfig(VodHttpClientConfig vodHttpClientConfig) {
            this.vodHttpClientConfig = vodHttpClientConfig;
            return this;
        }

        public VodSessionCreateInfo build() {
            return new VodSessionCreateInfo(this);
        }
    }
}
