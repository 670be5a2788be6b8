package com.galdarix.ylh.marketing.college.api;

import com.galdarix.ylh.marketing.college.bean.AuthTokenRequest;
import com.galdarix.ylh.marketing.college.bean.AuthTokenResponse;
import com.galdarix.ylh.marketing.college.bean.CheckVerifyCodeRequest;
import com.galdarix.ylh.marketing.college.bean.QueryTokenResponse;
import com.galdarix.ylh.marketing.college.bean.RefreshTokenRequest;
import com.galdarix.ylh.marketing.college.bean.RestLoginResponse;
import com.renrerio.marketingcollege.base.http.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CollegeApiService {

    /**
     * 获取登录验证码
     *
     * @param url   ${CollegeRequestUrls.SEND_VERIFY_CODE}
     * @param phone 手机号码
     */
    @GET
    Call<BaseResponseBean<RestLoginResponse>> sendVerifyCode(@Url String url, @Query("phone") String phone);

    /**
     * 验证码校验
     *
     * @param url     ${CollegeRequestUrls.CHECK_VERIFY_CODE}
     * @param request 手机号码和验证码
     */
    @POST
    Call<BaseResponseBean<RestLoginResponse>> checkVerifyCode(@Url String url, @Body CheckVerifyCodeRequest request);

    /**
     * 密码登录
     *
     * @param url      ${CollegeRequestUrls.REST_LOGIN}
     * @param username 用户名（手机号码）
     * @param password 密码
     * @param type     类型
     */
    @GET()
    Call<BaseResponseBean<RestLoginResponse>> restLogin(@Url String url, @Query("username") String username, @Query("password") String password, @Query("type") String type);

    /**
     * 请求获取AuthToken
     *
     * @param url     ${CollegeRequestUrls.AUTH_TOKEN}
     * @param request 请求参数
     * @return 返回Aid参数
     */
    @POST()
    Call<BaseResponseBean<AuthTokenResponse>> authToken(@Url String url, @Body AuthTokenRequest request);

    /**
     * 请求获取刷新令牌
     *
     * @param url     ${CollegeRequestUrls.REFRESH_TOKEN}
     * @param request 刷新令牌和AccessToken
     * @return 返回刷新的AccessToken令牌和RefreshToken令牌
     */
    @POST()
    Call<BaseResponseBean<QueryTokenResponse>> refreshAccessToken(@Url String url, @Body RefreshTokenRequest request);
}
