package com.mpaas.opensdk.auth;

/**
 * 由 LoginController 管理的登录加载界面
 */
public interface ILoginUI {

    void closeUI();

    void onTimeOut();
}
