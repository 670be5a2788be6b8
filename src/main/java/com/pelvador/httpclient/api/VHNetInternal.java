/*
 * Sends one request through the shared OkHttp client, either blocking and returning the body text,
 * or queued with the outcome handed to a callback. Both paths build the request with
 * OKHttpUtils.buildRequest, which chooses a form or JSON body. In the async path, OkHttp's own
 * threads receive the reply, and every callback invocation is posted to the UI thread.
 */
package com.pelvador.httpclient.api;

import com.pelvador.httpclient.core.IVHNetCallback;
import com.pelvador.httpclient.core.IVHRequest;
import com.pelvador.httpclient.core.VHNetResponse;
import com.pelvador.httpclient.utils.ExecutorUtils;
import com.pelvador.httpclient.utils.OKHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

final class VHNetInternal {
    /**
     * Blocks the caller until the whole body is read. The status code is never checked, so an
     * error page's body is returned like any other. An IOException is printed and yields null.
     */
    static String doPostImpl(IVHRequest req) {
        try {
            Request request = OKHttpUtils.buildRequest(req);
            Response response = OKHttpUtils.createOkClient().newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    static void doPostImpl(IVHRequest req, final IVHNetCallback callback) {
        Request request = OKHttpUtils.buildRequest(req);
        Call call = OKHttpUtils.createOkClient().newCall(request);
        // OkHttp runs both callback methods on its dispatcher threads, so each one hops to the UI
        // thread before touching the caller's callback.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                ExecutorUtils.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exception's message is carried; no result or response code is
                        // set.
                        VHNetResponse response = new VHNetResponse.Builder().setErrorMessage(e.getMessage()).build();
                        callback.onFailure(response, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // the body is read here, on OkHttp's thread; a failed read is reported as a failure
                final VHNetResponse vhResponse;
                try {
                    vhResponse = new VHNetResponse.Builder()
                            .setResult(response.body().string())
                            .setResponseCode(response.code())
                            .build();
                } catch (IOException e) {
                    // Routing the read error through onFailure gives the caller the same UI-thread
                    // failure path as a network error.
                    onFailure(call, e);
                    return;
                }
                ExecutorUtils.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Non-2xx replies also arrive here, with their code in the response.
                        callback.response(vhResponse);
                    }
                });
            }
        });
    }
}
