/*
 * An OkHttp interceptor that inserts the global config's public JSON object into the body of JSON
 * requests, under the configured key. Requests with no body, a non-JSON media type, or an empty
 * key continue unchanged.
 */
package com.pelvador.httpclient.impl.interceptor;

import android.text.TextUtils;

import com.pelvador.httpclient.utils.OKHttpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class JsonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        JSONObject pubJson = OKHttpUtils.getConfig().getPubJson();
        String pubKey = OKHttpUtils.getConfig().getPubJsonKey();
        Request req = chain.request();
        try {
            RequestBody requestBody = req.body();
            Buffer buffer = new Buffer();
            if (requestBody != null) {
                requestBody.writeTo(buffer);
                String postString = buffer.readUtf8();
                // A subtype of "json" matches application/json in any case. A body with no content
                // type makes this line throw, and the catch below then sends the request as it
                // was.
                if (req.body().contentType().subtype().equalsIgnoreCase("json")) {
                    //是json格式的的请求
                    JSONObject bodyJson = new JSONObject(postString);
                    if (!TextUtils.isEmpty(pubKey)) {
                        // put replaces any existing entry under pubKey. For example, body {"a":1}
                        // with key "pub" becomes {"a":1,"pub":{...}}.
                        bodyJson.put(pubKey, pubJson);
                        RequestBody newRequestBody = RequestBody.create(OKHttpUtils.JSON, bodyJson.toString());
                        req = req.newBuilder().method(req.method(), newRequestBody)
                                .build();
                    }
                }
            }
        } catch (Exception e) {
            // A body that is not a JSON object, or any other failure, is printed, and the original
            // request proceeds.
            e.printStackTrace();
        }

        return chain.proceed(req);
    }
}
