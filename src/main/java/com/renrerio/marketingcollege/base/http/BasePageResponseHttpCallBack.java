/*
 * Retrofit callback for paged responses that turns outcomes into onSuccess(list, isLastPage) or
 * onFail(ErrorInfo). onResponse handles three cases: HTTP 2xx with an isSuccess body, business
 * errors inside a 2xx body, and non-2xx error bodies parsed as ErrorResponse. onFailure maps
 * transport and parse exceptions to fixed negative codes or to the HTTP status. onResponse reuses
 * onFailure when an error body cannot be read.
 */
package com.renrerio.marketingcollege.base.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renrerio.marketingcollege.base.http.bean.BasePageResponse;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;
import com.renrerio.marketingcollege.base.http.bean.ErrorResponse;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * @描述 BasePageResponse 响应后的处理基类
 * 成功与失败的数据解析规则相同，具体逻辑在 onSuccess、onFail 方法中处理
 */
public abstract class BasePageResponseHttpCallBack<T> implements Callback<BasePageResponse<T>> {

    /**
     * list holds the current page's items; isLastPage is true when the server says so or when the
     * response carried no data.
     */
    public abstract void onSuccess(List<T> list, boolean isLastPage);

    public abstract void onFail(ErrorInfo errorInfo);

    @Override
    public void onFailure(Call<BasePageResponse<T>> call, Throwable t) {
        String msg = "";
        t.printStackTrace();
        // Checked first, so a timeout that carries a message still maps to -500 rather than -502.
        if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
            msg = "请求超时，请稍后再试";
            onFail(new ErrorInfo(-500, "请求超时，请稍后再试"));
        } else if (t instanceof HttpException) {
            HttpException httpException = (HttpException) t;
            int code = httpException.code();
            msg = httpException.getMessage();
            // The HTTP status stays as the code. Only 504, 502 and 404 get fixed user messages;
            // any other status keeps the exception's own message.
            if (code == 504) {
                msg = "网络不给力,请稍后重试";
            } else if (code == 502) {
                msg = "请求超时，请稍后再试";
            } else if (code == 404) {
                msg = "服务器异常，请稍后再试";
            }
            onFail(new ErrorInfo(code, msg));
        } else if (t instanceof JsonSyntaxException) {
            onFail(new ErrorInfo(-501, "数据解析错误"));
        } else if (t instanceof UnknownHostException) {
            // An unresolvable host uses code 504 and the same message as an HTTP 504.
            onFail(new ErrorInfo(504, "网络不给力,请稍后重试"));
        } else if (!TextUtils.isEmpty(t.getMessage())) {
            onFail(new ErrorInfo(-502, t.getMessage()));
        } else {
            onFail(new ErrorInfo(-503, "未知异常"));
        }
    }

    @Override
    public void onResponse(Call<BasePageResponse<T>> call, Response<BasePageResponse<T>> response) {
        // Success needs HTTP 2xx, a body, and isSuccess(). Null data gives an empty last page.
        if (response.isSuccessful() && response.body() != null) {
            if (response.body().isSuccess()) {
                BasePageResponse.DataBean<T> data = response.body().getData();
                // Example: data with three items and isLastPage false gives onSuccess(those three,
                // false), while null data gives onSuccess(empty list, true).
                onSuccess(data == null ? new ArrayList<>() : data.getList(), data == null || data.isIsLastPage());
            } else {
                String requestId = "";
                // When the server sends the jsh-request-id header, its value travels in ErrorInfo;
                // otherwise the id is an empty string.
                if (response.headers().names().contains("jsh-request-id")) {
                    requestId = response.headers().get("jsh-request-id");
                }
                // Business failure: HTTP succeeded but isSuccess was false, so the body's own code
                // and message are passed on.
                onFail(new ErrorInfo(response.body().getCode(), response.body().getErrorMsg(), requestId));
            }
        } else {
            try {
                if (response.errorBody() != null) {
                    String requestId = "";
                    if (response.headers().names().contains("jsh-request-id")) {
                        requestId = response.headers().get("jsh-request-id");
                    }
                    // string() reads and consumes the error body, so it can be read only once.
                    String errStr = response.errorBody().string();
                    ErrorResponse errorResponse = new Gson().fromJson(errStr, ErrorResponse.class);
                    onFail(new ErrorInfo(errorResponse.getCode(), errorResponse.getErrorMsg(), requestId));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors give -501; an empty error body or a failed read gives the HTTP
                // status as onFailure maps it. A null error body ends without any callback.
                if (e instanceof JsonSyntaxException) {
                    onFail(new ErrorInfo(-501, "数据解析错误"));
                } else {
                    onFailure(call, new HttpException(response));
                }
            }
        }
    }
}
