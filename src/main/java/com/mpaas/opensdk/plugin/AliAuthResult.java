/*
 * Four public String fields, each null until assigned.
 */
package com.mpaas.opensdk.plugin;

/**
 * 淘宝登录的授权数据，以 JSON 返回
 */
public class AliAuthResult {
    public String resultStatus;
    public String sid;
    public String tbNick;
    public String tbUserId;
}
