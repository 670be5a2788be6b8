/*
 * Data holder for a token endpoint's data field. It has no setters and no constructor arguments,
 * so its fields are filled reflectively, for example by a JSON library, and otherwise stay null.
 * Every value is kept as a string, including the expiration time.
 */
package com.renrerio.marketingcollege.utils;

/**
 * 阿里云点播上传的 STS 凭证（get-sts-token 接口的 data）
 */
public class GetAliVideoInfoResBean {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * 凭证过期时间
     */
    private String expiration;
    private String requestId;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getRequestId() {
        return requestId;
    }
}
