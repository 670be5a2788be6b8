/*
 * Retrofit interface with two GET calls. The caller passes the full URL of each call through @Url.
 * One call fetches video upload credentials, the other asks for a video to be transcoded by its
 * videoId query parameter.
 */
package com.renrerio.marketingcollege.utils;

import com.renrerio.marketingcollege.base.http.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AliVideoApi {

    /**
     * 获取阿里视频上传的 token信息
     */
    @GET("")
    Call<BaseResponseBean<GetAliVideoInfoResBean>> getAliVideoTokenInfo(@Url String url, @Header("jsh-page-name") String jshPageName);


    /**
     * 视频转码
     */
    @GET("")
    Call<BaseResponseBean<Object>> transCode(@Url String url, @Query("videoId") String id);
}
