/*
 * Contract of the auth service: init with a Context, then request an auth code or log out,
 * optionally unbinding.
 */
package com.mpaas.opensdk.api;

import android.content.Context;

import com.mpaas.nebula.adapter.alipay.AuthResult;

/**
 * 支付宝授权微服务
 */
public interface IAlipayOpenAuthService {

    void init(Context context);

    /**
     * 阻塞获取支付宝授权码，不能在主线程调用
     */
    AuthResult getAuthCode(Context context);

    void logout(Context context, boolean unbind);
}
