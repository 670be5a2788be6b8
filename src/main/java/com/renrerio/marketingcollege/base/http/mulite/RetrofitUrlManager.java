/*
 * Holds one OkHttp interceptor that rewrites every request before passing it on; with attaches it
 * to a client builder. processRequest chooses a path by method and body type: a GET has its URL
 * rebuilt from its own query parameters, form and multipart bodies are rebuilt part by part, a
 * body starting with { is parsed as a JSON object and re-serialized, and an empty body becomes a
 * form. Names listed in EXCLUDED_PARAMS are skipped whenever fields are copied or added.
 */
package com.renrerio.marketingcollege.base.http.mulite;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrofitUrlManager {


    /**
     * Content type of a JSON object body re-sent by the non-form, non-multipart branch.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    private final Interceptor mInterceptor;
    private static final boolean DEPENDENCY_OKHTTP;
    /**
     * Names never copied into the map or written as extra fields; the static block adds packName,
     * which in a GET therefore keeps its original values untouched.
     */
    private static List<String> EXCLUDED_PARAMS = new ArrayList<>();

    static {
        boolean hasOkHttp;
        try {
            // Class.forName only probes whether OkHttp is on the classpath; the result is kept for
            // the constructor's check.
            Class.forName("okhttp3.OkHttpClient");
            hasOkHttp = true;
        } catch (ClassNotFoundException e) {
            hasOkHttp = false;
        }
        DEPENDENCY_OKHTTP = hasOkHttp;
        EXCLUDED_PARAMS.add("packName");
    }

    private static final class RetrofitUrlManagerHolder {
        /**
         * Created when getInstance first touches the holder class; the JVM initializes that class
         * once, so concurrent first calls share one instance.
         */
        private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();
    }

    public static RetrofitUrlManager getInstance() {
        return RetrofitUrlManagerHolder.INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(mInterceptor);
    }

    private Request processRequest(Request request) {
        Request.Builder newBuilder = request.newBuilder();
        HttpUrl originUrl = request.url();
        Map<String, Object> map = new HashMap<>();
        if ("GET".equals(request.method())) {
            //Get请求直接在url中添加参数
            Set<String> queryParameterNames = originUrl.queryParameterNames();
            if (queryParameterNames != null && queryParameterNames.size() > 0) {
                // queryParameter returns only the first value, and setQueryParameter below
                // replaces all values of a name, so ?a=1&a=2 comes out as ?a=1.
                for (String name : queryParameterNames) {
                    if (!EXCLUDED_PARAMS.contains(name)) {
                        // A name given without a value, such as ?a, has a null value here and
                        // stays without one.
                        map.put(name, originUrl.queryParameter(name));
                    }
                }
            }
            HttpUrl.Builder httpUrlBuilder = originUrl.newBuilder();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                // set, not add: the URL already holds these parameters.
                httpUrlBuilder.setQueryParameter(key, (String) map.get(key));
            }
            request = newBuilder.url(httpUrlBuilder.build()).build();
        } else {
            if (request.body() instanceof FormBody) {
                FormBody.Builder bodyBuilder = formBodyAddRequestData(map);
                FormBody formBody = (FormBody) request.body();
                //把原来的body重新添加进去
                for (int i = 0; i < formBody.size(); i++) {
                    // addEncoded copies the already-encoded name and value, so the original
                    // percent-encoding is kept rather than encoded a second time.
                    bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                    map.put(formBody.name(i), formBody.value(i));
                }

                request = formToRequest(bodyBuilder, newBuilder, originUrl, request.method());
            } else if (request.body() instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody) request.body();
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                // The rebuilt body is always multipart/form-data, whatever subtype the original
                // used, and gets the new builder's own boundary.
                multipartBodyBuilder.setType(MultipartBody.FORM);
                for (int i = 0; i < multipartBody.parts().size(); i++) {
                    multipartBodyBuilder.addPart(multipartBody.part(i));
                }
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    if (!EXCLUDED_PARAMS.contains(key)) {
                        multipartBodyBuilder.addFormDataPart(key, String.valueOf(map.get(key)));
                    }
                }
                request = request.newBuilder().url(originUrl).method(request.method(),
                        multipartBodyBuilder.build()).build();
            } else {
                // A null body gives an empty string, and a write failure gives a fixed text that
                // does not start with {, so such a body is resent as it was.
                String oldParamsJson = bodyToString(request.body());
                if (!TextUtils.isEmpty(oldParamsJson)) {

                    try {
                        // Only text whose very first character is {, with no leading whitespace,
                        // is treated as a JSON object; an array like [1,2] or form text goes to
                        // the else branch and keeps its body.
                        if (oldParamsJson.startsWith("{")) {
                            JSONObject jsonObject = new JSONObject(oldParamsJson);
                            Set<String> keys = map.keySet();
                            for (String key : keys) {
                                if (!EXCLUDED_PARAMS.contains(key)) {
                                    jsonObject.put(key, String.valueOf(map.get(key)));
                                }
                            }
                            oldParamsJson = jsonObject.toString();
                            // Re-sent with the original method and the JSON content type.
                            request = newBuilder.method(request.method(), RequestBody.create(JSON, oldParamsJson)).build();
                        } else {
                            request = newBuilder.method(request.method(), request.body()).build();
                        }
                    } catch (JSONException e) {
                        // On a parse error request is never reassigned, so the original request
                        // continues.
                        e.printStackTrace();
                    }
                } else if (request.body() != null) {
                    // A non-GET request whose body is empty lands here and is re-sent as a form with
                    // its own method. One without a body (DELETE, HEAD) goes on unchanged.
                    FormBody.Builder bodyBuilder = formBodyAddRequestData(map);
                    //原来的body为空，用map中的参数构建表单
                    request = formToRequest(bodyBuilder, newBuilder, originUrl, request.method());
                }
            }
        }
        request = request.newBuilder().build();
        return request;
    }

    /**
     * String.valueOf turns a null value into the text null, so such a key is sent as key=null
     * rather than dropped.
     */
    private FormBody.Builder formBodyAddRequestData(Map<String, Object> requestData) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        Set<String> keys = requestData.keySet();
        for (String key : keys) {
            if (!EXCLUDED_PARAMS.contains(key)) {
                bodyBuilder.add(key, String.valueOf(requestData.get(key)));
            }
        }
        return bodyBuilder;
    }

    private Request formToRequest(FormBody.Builder bodyBuilder, Request.Builder newBuilder, HttpUrl originUrl, String method) {
        // Keeps the caller's method and the original URL and replaces only the body.
        return newBuilder.method(method, bodyBuilder.build()).url(originUrl).build();
    }

    private RetrofitUrlManager() {
        if (!DEPENDENCY_OKHTTP) {
            throw new IllegalStateException("Must be dependency Okhttp");
        }
        // Every request through a client built with with() is rewritten here before the rest of
        // the chain sees it.
        mInterceptor = chain -> {
            return chain.proceed(processRequest(chain.request()));
        };
    }

    private static String bodyToString(final RequestBody body) {
        try {
            final Buffer buffer = new Buffer();
            if (body != null) {
                body.writeTo(buffer);
                return buffer.readUtf8();
            } else {
                return "";
            }
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
