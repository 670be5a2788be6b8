/*
 * Plain holder for the three transition parameters, filled field by field with no checks.
 */
package com.pelvador.classsdk.data.model;

/**
 * 视频转场参数
 */
public class InterstitialInfo {
    public String token;
    public String account_id;
    public String app_id;
}
