/*
 * Sends GET requests through xUtils and turns every outcome into an onLoadData call on the
 * caller's HttpRequestCallBack, tagged with the caller's requestCode and a status from Consts.
 * getData builds the query string and hands an inner callback to x.http(). That callback records
 * the response header in afterRequest, so onError can later put the request id into its JSON. A
 * successful body whose code is 423 is posted to EventBus instead of reaching the caller.
 */
package com.galdarix.ylh.marketing.college.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galdarix.ylh.marketing.college.bean.PlatformUpdatingBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class CommonHttpRequest {

    /**
     * Returns the xUtils Cancelable, so the caller can cancel; cancelling ends in onCancelled and
     * a CANCEL status.
     */
    public Callback.Cancelable getData(Context context, HttpRequestCallBack callBack, int requestCode, String url, JSHParam... params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        // With null or no params the URL still ends in "?". Otherwise every pair is followed by
        // "&", so url "a" with (x, "1 2") gives "a?x=1+2&".
        if (params != null && params.length > 0) {
            for (JSHParam param : params) {
                sb.append(param.getName()).append("=");
                try {
                    // Empty or null values send just "name="; others are URL-encoded as UTF-8.
                    sb.append(TextUtils.isEmpty(param.getValue()) ? "" : URLEncoder.encode(param.getValue(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append("&");
            }
        }
        String finalUrl = sb.toString();

        RequestParams requestParams = new RequestParams(finalUrl);
        LogUtil.e("requestCode=" + requestCode + " url:" + finalUrl);
        return x.http().get(requestParams, new JSHRequestCallBack(context, callBack, requestCode));
    }

    class JSHRequestCallBack implements Callback.CommonCallback<String>, RequestInterceptListener {
        private Context context;
        private HttpRequestCallBack callBack;
        private int requestCode;

        /**
         * Written in afterRequest and read in onError; it stays null when no response header was
         * captured, and then requestId is sent as "".
         */
        private String jsh_request_id;

        JSHRequestCallBack(Context context, HttpRequestCallBack callBack, int requestCode) {
            this.context = context;
            this.callBack = callBack;
            this.requestCode = requestCode;
        }

        @Override
        public void beforeRequest(UriRequest uriRequest) {

        }

        @Override
        public void afterRequest(UriRequest uriRequest) {
            jsh_request_id = uriRequest.getResponseHeader("jsh-request-id");
            LogUtil.e("jsh_request_id=" + jsh_request_id);
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            e.printStackTrace();
            LogUtil.e("requestCode=" + requestCode + " cancel:" + e.getMessage());
            callBack.onLoadData(requestCode, Consts.HTTP_REQUEST_CANCEL, null);
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            throwable.printStackTrace();
            String errorMsg = throwable.toString();
            LogUtil.e("requestCode=" + requestCode + " error:" + errorMsg);
            String result = "";
            // Only messages containing "result:" are searched, and everything from the first "{"
            // on is taken as the body. For example, "...result:{"code":500}" yields {"code":500};
            // if there is no brace, result stays "" and becomes {}.
            if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("result:")) {
                int start = errorMsg.indexOf("{");
                if (start >= 0) {
                    result = errorMsg.substring(start);
                }
            }
            // Wrap the server's error body together with the request id as JSON
            errorMsg = "{\"requestId\":\"" + (!TextUtils.isEmpty(jsh_request_id) ? jsh_request_id : "") + "\",\"result\":" + (TextUtils.isEmpty(result) ? "{}" : result) + "}";
            // errorMsg here is the wrapped JSON, not the raw throwable text.
            callBack.onLoadData(requestCode, Consts.HTTP_REQUEST_ERROR, errorMsg);
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.e("requestCode=" + requestCode + " success:" + result);
            try {
                PlatformUpdatingBean forbiddenBean = JSON.parseObject(result, PlatformUpdatingBean.class);
                // Code 423 posts the data as a sticky event and returns, so the caller's
                // onLoadData is not called. A body that fails to parse falls through and is
                // delivered as OK.
                if(null != forbiddenBean && forbiddenBean.getCode() == 423) {
                    EventBus.getDefault().postSticky(forbiddenBean.getData());
                    return;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            callBack.onLoadData(requestCode, Consts.HTTP_REQUEST_OK, result);
        }

        @Override
        public void onFinished() {

        }
    }
}
