/*
 * Builds the full endpoint URLs passed as the @Url argument of CollegeApiService by joining the
 * BuildConfig base URLs with service paths. Both base URLs end in a slash, and each path is
 * appended with no separator. For example, SEND_VERIFY_CODE becomes the learning base plus
 * jsh-study-service-marketing/api/marketing/page/authorization/send-verify-code. Only AUTH_TOKEN
 * goes to the YLH user service; the other four endpoints use the college marketing service.
 */
package com.galdarix.ylh.marketing.college.api;

import com.galdarix.ylh.marketing.college.BuildConfig;

public class CollegeRequestUrls {

    private static final String URL_SPA = "/";
    public static final String YLH_DOMAIN_NAME = BuildConfig.YLH_SERVICE_URL;
    public static final String YLH_DOMAIN_NAME_USER = YLH_DOMAIN_NAME + "ylh-cloud-service-user/";
    public static final String COLLEGE_DOMAIN_NAME = BuildConfig.COLLEGE_SERVICE_URL;
    public static final String COLLEGE_DOMAIN_NAME_MARKET = COLLEGE_DOMAIN_NAME + "jsh-study-service-marketing/";
    /** 获取验证码 */
    public static final String SEND_VERIFY_CODE = COLLEGE_DOMAIN_NAME_MARKET + "api/marketing/page/authorization/send-verify-code";
    /** 校验验证码 */
    public static final String CHECK_VERIFY_CODE = COLLEGE_DOMAIN_NAME_MARKET + "api/marketing/page/authorization/check-verify-code";
    /** 服务再次登陆方法 */
    public static final String REST_LOGIN = COLLEGE_DOMAIN_NAME_MARKET + "api/marketing/page/authorization/rest-login";
    /** 获取aid */
    public static final String AUTH_TOKEN = YLH_DOMAIN_NAME_USER + "api/page/meeting/auth/token/get-auth-token";
    /** 刷新token */
    public static final String REFRESH_TOKEN = COLLEGE_DOMAIN_NAME_MARKET + "api/page/meeting/refresh-token";
}
