/*
 * Stand-in for the mtop SDK's login listener (mtop gateway SDK, not served).
 */
package com.taobao.tao.remotebusiness.login;

public interface onLoginListener {
    void onLoginSuccess();

    void onLoginFail();
}
