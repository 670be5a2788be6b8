package com.galdarix.ylh.marketing.college.bean;

/**
 * 获取 AuthToken 的请求体
 */
public class AuthTokenRequest {
}
