/*
 * Retrofit callback for single-object responses, following the same success, business-error and
 * transport-error rules as the paged callback and delivering getData to onSuccess. An instance
 * initializer records T from the subclass declaration, so onResponse can replace a null list
 * result with an empty ArrayList. onFailure maps exceptions to fixed negative codes or to the HTTP
 * status, and onResponse falls back to it when an error body cannot be read.
 */
package com.renrerio.marketingcollege.base.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renrerio.marketingcollege.base.http.bean.BaseResponseBean;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;
import com.renrerio.marketingcollege.base.http.bean.ErrorResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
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
 * @描述 BaseResponse 响应后的处理基类
 * 成功与失败的数据解析规则相同，具体逻辑在 onSuccess、onFail 方法中处理
 */
public abstract class BaseResponseHttpCallBack<T> implements Callback<BaseResponseBean<T>> {
    /**
     * Set once per instance before any callback runs; only onResponse's null-data check reads it.
     */
    protected Type genericType;
    {
        //利用反射机制拿到具体的类名
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            genericType = parameterizedType.getActualTypeArguments()[0];
        } else genericType = Object.class;
    }


    public abstract void onSuccess(T data);

    public abstract void onFail(ErrorInfo errorInfo);

    @Override
    public void onFailure(Call<BaseResponseBean<T>> call, Throwable t) {
        t.printStackTrace();
        String msg = "";
        // Timeouts are tested first, so a timeout that carries a message still maps to -500 rather
        // than -502.
        if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
            msg = "请求超时，请稍后再试";
            onFail(new ErrorInfo(-500, msg));
        } else if (t instanceof HttpException) {
            HttpException httpException = (HttpException) t;
            int code = httpException.code();
            msg = httpException.getMessage();
            // The HTTP status becomes the code. 504, 502 and 404 get fixed messages, and other
            // statuses keep the exception's message.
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
            // An unknown host reuses code 504 and the message of an HTTP 504.
            onFail(new ErrorInfo(504, "网络不给力,请稍后重试"));
        } else if (!TextUtils.isEmpty(t.getMessage())) {
            onFail(new ErrorInfo(-502, t.getMessage()));
        } else {
            onFail(new ErrorInfo(-503, "未知异常"));
        }

    }


    @Override
    public void onResponse(Call<BaseResponseBean<T>> call, Response<BaseResponseBean<T>> response) {
        if (response.isSuccessful() && response.body() != null) {
            if (response.body().isSuccess()) {
                T data = response.body().getData();
                // Null data becomes an empty list when genericType is List, raw or parameterized;
                // otherwise onSuccess may receive null.
                if (data == null && (genericType == List.class || genericType instanceof ParameterizedType
                        && ((ParameterizedType) genericType).getRawType() == List.class)) {
                    // The unchecked cast holds because an ArrayList satisfies any List<E> at
                    // runtime. Example: for T = List<Item> and null data, onSuccess gets an empty
                    // list. For T = ArrayList<Item>, the raw type is ArrayList rather than List,
                    // so null is passed.
                    data = (T) new ArrayList<>();
                }
                onSuccess(data);
            } else {
                String requestId = "";
                if (response.headers().names().contains("jsh-request-id")) {
                    requestId = response.headers().get("jsh-request-id");
                }
                // HTTP succeeded but isSuccess was false, so the body's own code and message go to
                // onFail. The jsh-request-id header value goes with them, or an empty string when
                // the header is absent.
                onFail(new ErrorInfo(response.body().getCode(), response.body().getErrorMsg(), requestId));
            }
        } else {
            try {
                if (response.errorBody() != null) {
                    String requestId = "";
                    if (response.headers().names().contains("jsh-request-id")) {
                        requestId = response.headers().get("jsh-request-id");
                    }
                    // string() consumes the error body, so it can be read only once.
                    String errStr = response.errorBody().string();
                    ErrorResponse errorResponse = new Gson().fromJson(errStr, ErrorResponse.class);
                    onFail(new ErrorInfo(errorResponse.getCode(), errorResponse.getErrorMsg(), requestId));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors give -501; an empty error body or a failed read gives the HTTP
                // status as onFailure maps it. A null error body produces no callback.
                if (e instanceof JsonSyntaxException) {
                    onFail(new ErrorInfo(-501, "数据解析错误"));
                } else {
                    onFailure(call, new HttpException(response));
                }
            }
        }
    }
}
