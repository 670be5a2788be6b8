/*
 * Declares the Retrofit calls for study progress, account info and live-channel lookup, each
 * wrapped in BaseResponseBean.
 */
package com.renrerio.marketingcollege.api;

import com.renrerio.marketingcollege.base.http.bean.BaseResponseBean;
import com.renrerio.marketingcollege.bean.MuduLiveInfoBean;
import com.renrerio.marketingcollege.bean.SaveStudyProgressParam;
import com.renrerio.marketingcollege.bean.UploadTimeBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MarketCollageApi {

    //上传观看视频进度接口
    @POST
    Call<BaseResponseBean<Boolean>>  saveStudyProgress(@Url String url, @Body SaveStudyProgressParam post);

    //扫码上传时间接口
    @GET
    Call<BaseResponseBean<UploadTimeBean>>  getAccountInfo(@Url String url);

    //获取目睹直播频道信息
    @GET
    Call<BaseResponseBean<MuduLiveInfoBean>>  getMuduChannel(@Url String url, @Query("baseId") String baseId);
}
