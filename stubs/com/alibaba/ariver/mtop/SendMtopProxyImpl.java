/*
 * Stand-in for Ariver's mtop sender (Ariver mtop module, not served), a plain stand-in for the mtop
 * gateway: each request is answered on the given executor with the gateway's reply envelope for
 * its api and version, {"api", "v", "ret": ["SUCCESS::调用成功"], "data": {}}. A request that needs
 * login without a valid session first asks the login hook of the "OPEN" mtop instance to log in;
 * when that fails the reply is FAIL_SYS_SESSION_EXPIRED. The requests received are kept, for
 * takeRequest.
 */
package com.alibaba.ariver.mtop;

import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;
import com.taobao.tao.remotebusiness.login.RemoteLogin;
import com.taobao.tao.remotebusiness.login.onLoginListener;

import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.intf.Mtop;

public class SendMtopProxyImpl {
    public interface Callback {
        void onResult(SendMtopResponse response);
    }

    private static final BlockingQueue<SendMtopParams> REQUESTS = new LinkedBlockingQueue<>();

    private final Executor executor;

    public SendMtopProxyImpl(Executor executor) {
        this.executor = executor;
    }

    public void requestAsync(final SendMtopParams params, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(send(params));
            }
        });
    }

    /** The next request the gateway received, or null after the timeout. */
    public static SendMtopParams takeRequest(long timeoutMillis) throws InterruptedException {
        return REQUESTS.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static SendMtopResponse send(SendMtopParams params) {
        REQUESTS.add(params);
        SendMtopResponse response = new SendMtopResponse();
        JSONObject envelope = new JSONObject();
        envelope.put("api", params.api);
        envelope.put("v", params.v);
        JSONArray ret = new JSONArray();
        if (params.needLogin && !loggedIn()) {
            response.success = false;
            response.errorCode = "FAIL_SYS_SESSION_EXPIRED";
            response.errorMsg = "SESSION失效";
            ret.add("FAIL_SYS_SESSION_EXPIRED::SESSION失效");
        } else {
            response.success = true;
            ret.add("SUCCESS::调用成功");
        }
        envelope.put("ret", ret);
        envelope.put("data", new JSONObject());
        response.data = envelope.toJSONString().getBytes(Charset.forName("UTF-8"));
        return response;
    }

    private static boolean loggedIn() {
        IRemoteLogin login = RemoteLogin.getLogin(Mtop.instance("OPEN", null));
        if (login == null) {
            return false;
        }
        if (login.isSessionValid()) {
            return true;
        }
        final boolean[] success = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        login.login(new onLoginListener() {
            @Override
            public void onLoginSuccess() {
                success[0] = true;
                done.countDown();
            }

            @Override
            public void onLoginFail() {
                done.countDown();
            }
        }, true);
        try {
            done.await();
        } catch (InterruptedException e) {
            return false;
        }
        return success[0] && login.isSessionValid();
    }
}
