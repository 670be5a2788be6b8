/*
 * Full endpoint URLs, formed by appending each path to a Consts base URL.
 */
package com.galdarix.ylh.marketing.college.request;

public class RequestUrls {

    public static final String GET_APP_VERSION = Consts.YLH_BASE + "page/app/system-version/get-version";
}
