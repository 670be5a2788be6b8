/*
 * Stand-in for the mtop SDK's login context (mtop gateway SDK, not served).
 */
package com.taobao.tao.remotebusiness.login;

public class LoginContext {
    public String nickname;
    public String userId;
    public String sid;
}
