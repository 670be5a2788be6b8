/*
 * Base URLs for the backend services and the status codes that CommonHttpRequest passes to
 * onLoadData. Every service base is built on DOMAIN_NAME, so changing the domain moves all of them
 * together.
 */
package com.galdarix.ylh.marketing.college.request;

public class Consts {

    public static final String DOMAIN_NAME = "https://m.shop-portal.example/";
    /**
     * Each service base ends in "/", so endpoint paths are appended without a leading slash.
     */
    public static final String DOMAIN_NAME_USER = DOMAIN_NAME + "ylh-cloud-service-user/";
    public static final String DOMAIN_NAME_POLICY = DOMAIN_NAME + "ylh-cloud-service-policy/";
    public static final String DOMAIN_NAME_DUBBO = DOMAIN_NAME + "ylh-cloud-service-dubbo/";
    public static final String DOMAIN_NAME_ORDER = DOMAIN_NAME + "ylh-cloud-service-order/";
    public static final String DOMAIN_NAME_NOTICE = DOMAIN_NAME + "ylh-cloud-service-notice/";
    public static final String DOMAIN_NAME_FUND = DOMAIN_NAME + "ylh-cloud-service-fund/";
    public static final String DOMAIN_NAME_STOCK = DOMAIN_NAME + "ylh-cloud-service-stock/";
    public static final String DOMAIN_NAME_GOODS = DOMAIN_NAME + "ylh-cloud-service-goods/";
    public static final String DOMAIN_NAME_RED_PACKET = DOMAIN_NAME + "ylh-cloud-service-red-packet/";
    public static final String DOMAIN_NAME_UNIPY = DOMAIN_NAME + "ylh-cloud-service-unipay/";
    public static final String DOMAIN_NAME_CLOUD_SERVICE_OPEN_API = DOMAIN_NAME + "ylh-cloud-service-openapi/";

    private static final String URL_SPA = "/";
    /**
     * RequestUrls builds its endpoints on this base, which already ends in "api/".
     */
    public static final String YLH_BASE = DOMAIN_NAME + "ylh-cloud-service-base/api/";

    /**
     * With OK the result is the raw body, with ERROR it is the wrapped requestId/result JSON, and
     * with CANCEL it is null.
     */
    public static final int HTTP_REQUEST_OK = 1000;                // http请求成功
    public static final int HTTP_REQUEST_ERROR = 1001;             // http请求失败
    public static final int HTTP_REQUEST_CANCEL = 1002;            // http请求取消

}
