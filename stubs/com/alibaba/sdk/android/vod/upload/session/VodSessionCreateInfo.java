/*
 * Stand-in for the Aliyun VOD upload SDK's upload session (not served): the files, the STS
 * credentials, the video metadata, the part size and the HTTP settings of one upload.
 */
package com.alibaba.sdk.android.vod.upload.session;

import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;

public class VodSessionCreateInfo {
    private final Builder b;

    private VodSessionCreateInfo(Builder builder) {
        b = builder;
    }

    public String getImagePath() {
        return b.imagePath;
    }

    public String getVideoPath() {
        return b.videoPath;
    }

    public String getAccessKeyId() {
        return b.accessKeyId;
    }

    public String getAccessKeySecret() {
        return b.accessKeySecret;
    }

    public String getSecurityToken() {
        return b.securityToken;
    }

    public String getExpriedTime() {
        return b.expriedTime;
    }

    public String getRequestID() {
        return b.requestID;
    }

    public boolean isTranscode() {
        return b.isTranscode;
    }

    public SvideoInfo getSvideoInfo() {
        return b.svideoInfo;
    }

    public long getPartSize() {
        return b.partSize;
    }

    public VodHttpClientConfig getVodHttpClientConfig() {
        return b.vodHttpClientConfig;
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
