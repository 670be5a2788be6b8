/*
 * Stand-in for the mtop SDK's remote-login hook (mtop gateway SDK, not served).
 */
package com.taobao.tao.remotebusiness.login;

public interface IRemoteLogin {
    void login(onLoginListener listener, boolean showLoginUI);

    boolean isSessionValid();

    boolean isLogining();

    LoginContext getLoginContext();
}
