package com.galdarix.ylh.marketing.college.request;

import android.content.Context;

public class JSHRequests {


    /**
     * 根据平台获取新安装包信息
     */
    public static void getAppVersion(Context context, HttpRequestCallBack callBack, int requestCode) {
        CommonHttpRequest request = new CommonHttpRequest();
        // The status and result arrive through callBack under requestCode.
        request.getData(context, callBack, requestCode, RequestUrls.GET_APP_VERSION, new JSHParam("systemVersion", "ylh_market_app_android"));
    }

}
