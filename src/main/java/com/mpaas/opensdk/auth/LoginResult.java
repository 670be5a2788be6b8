/*
 * Public mutable fields, false and null until the login code sets them.
 */
package com.mpaas.opensdk.auth;

/**
 * 登录结果：是否成功，以及成功时的授权数据
 */
public class LoginResult {
    public boolean success;
    public String data;
}
