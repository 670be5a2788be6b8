package com.galdarix.ylh.marketing.college.request;

/**
 * 分页接口响应，与学院模块的 BasePageResponse 相同（含 DataBean）
 */
public class BasePageResponse<T> extends com.renrerio.marketingcollege.base.http.bean.BasePageResponse<T> {
}
