/*
 * Plain bean with a single refreshToken field, read and set through its accessors.
 */
package com.galdarix.ylh.marketing.college.bean;

/**
 * 刷新 AccessToken 的请求体
 */
public class RefreshTokenRequest {
    private String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
