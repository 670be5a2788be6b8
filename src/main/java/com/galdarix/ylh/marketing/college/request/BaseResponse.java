package com.galdarix.ylh.marketing.college.request;

import com.renrerio.marketingcollege.base.http.bean.BaseResponseBean;

/**
 * 接口通用响应，与学院模块的 BaseResponseBean 相同
 */
public class BaseResponse<T> extends BaseResponseBean<T> {
}
