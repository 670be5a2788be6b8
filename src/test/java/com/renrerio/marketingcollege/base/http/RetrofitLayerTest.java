/*
 * Covers the app's two Retrofit clients and their callback wrappers against a MockWebServer
 * started for each test. RetrofitManager adds a bearer token from CollegeTokenUtil, and
 * NoTokenRetrofitManager does not. Both take their base URL from the environment MarketCollage was
 * set up with, and the reset test switches it to debug and back. BaseResponseHttpCallBack turns
 * the envelope, HTTP errors, parse errors and transport failures into ErrorInfo codes, and
 * BasePageResponseHttpCallBack unwraps a paged envelope into a list and a last-page flag. The last
 * two tests build a plain OkHttpClient through RetrofitUrlManager.with and check what reaches the
 * server.
 */
package com.renrerio.marketingcollege.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.standin.StandIn;
import com.galdarix.ylh.marketing.college.api.CollegeApiService;
import com.galdarix.ylh.marketing.college.bean.CheckVerifyCodeRequest;
import com.galdarix.ylh.marketing.college.bean.RestLoginResponse;
import com.galdarix.ylh.marketing.college.utils.CollegeTokenUtil;
import com.renrerio.marketingcollege.base.http.bean.BasePageResponse;
import com.renrerio.marketingcollege.base.http.bean.BaseResponseBean;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;
import com.renrerio.marketingcollege.MarketCollage;
import com.renrerio.marketingcollege.base.http.mulite.RetrofitUrlManager;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The Retrofit layer as the app uses it: the two clients, the envelope and its error mapping, the
 * paged envelope, and RetrofitUrlManager. A local server of the test answers as told.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitLayerTest {

    interface PageApi {
        @GET
        Call<BasePageResponse<String>> page(@Url String url);
    }

    private MockWebServer local;
    private String url;

    @Before
    public void setUp() throws Exception {
        local = new MockWebServer();
        local.start();
        // The service methods take the URL as a parameter, so this absolute URL reaches the local
        // server whatever base URL the client has.
        url = "http://127.0.0.1:" + local.getPort() + "/api";
    }

    @After
    public void tearDown() throws Exception {
        local.shutdown();
    }

    private static MockResponse json(int status, String body, String requestId) {
        // Every answer carries jsh-request-id, which the callback copies into
        // ErrorInfo.getRequestId.
        return new MockResponse().setResponseCode(status).setHeader("jsh-request-id", requestId).setBody(body);
    }

    /** Enqueues the call and returns the ErrorInfo it fails with (null on success). */
    private static ErrorInfo failureOf(Call<BaseResponseBean<RestLoginResponse>> call) {
        // Holds the data, the string "null" for a null success, or the ErrorInfo, so the wait
        // below ends for every outcome.
        AtomicReference<Object> result = new AtomicReference<>();
        call.enqueue(new BaseResponseHttpCallBack<RestLoginResponse>() {
            @Override
            public void onSuccess(RestLoginResponse data) {
                result.set(data == null ? "null" : data);
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                result.set(errorInfo);
            }
        });
        // On Android, Retrofit delivers enqueued callbacks through the main looper, so the wait
        // has to run that looper rather than just sleep.
        StandIn.idleUntil("the callback", () -> result.get() != null);
        return result.get() instanceof ErrorInfo ? (ErrorInfo) result.get() : null;
    }

    @Test
    public void tokenClientSendsTheStoredTokenAndBothUseTheEnvBaseUrl() throws Exception {
        // Before any reset, both clients use the release host, the one the reset test puts back in
        // its finally block.
        assertEquals("https://study.prod-host.example/", RetrofitManager.getInstance().getRetrofit().baseUrl().toString());
        assertEquals("https://study.prod-host.example/", NoTokenRetrofitManager.getInstance().getRetrofit().baseUrl().toString());

        CollegeTokenUtil.setAccessToken("stored-token");
        local.enqueue(json(200, "{\"code\":200,\"success\":true,\"data\":{}}", "r1"));
        // The phone becomes a query on the given URL, giving /api?phone=13800000001. The token
        // client adds Authorization from the stored token with a lowercase bearer prefix.
        RetrofitManager.build(CollegeApiService.class).sendVerifyCode(url, "13800000001").execute();
        RecordedRequest withToken = local.takeRequest();
        assertEquals("bearer stored-token", withToken.getHeader("Authorization"));
        assertEquals("/api?phone=13800000001", withToken.getPath());

        local.enqueue(json(200, "{\"code\":200,\"success\":true,\"data\":{}}", "r2"));
        // The no-token client sends the request object as a JSON body and adds no Authorization
        // header.
        NoTokenRetrofitManager.build(CollegeApiService.class).checkVerifyCode(url, new CheckVerifyCodeRequest()).execute();
        RecordedRequest noToken = local.takeRequest();
        assertNull(noToken.getHeader("Authorization"));
        assertTrue(noToken.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void envelopeAndTransportFailuresMapToErrorInfo() {
        CollegeApiService api = NoTokenRetrofitManager.build(CollegeApiService.class);

        // A 200 whose envelope says success false is still a failure, with the code and errorMsg
        // taken from the body.
        local.enqueue(json(200, "{\"code\":1001,\"success\":false,\"errorMsg\":\"参数错误\"}", "rid-1"));
        ErrorInfo refused = failureOf(api.restLogin(url, "a", "b", "zxy"));
        assertEquals(1001, refused.getCode());
        assertEquals("参数错误", refused.getErrorMessage());
        assertEquals("rid-1", refused.getRequestId());

        // On a 500 the error body is parsed the same way, so its code and message reach ErrorInfo,
        // not only the status.
        local.enqueue(json(500, "{\"code\":500,\"success\":false,\"errorMsg\":\"服务异常\"}", "rid-2"));
        ErrorInfo serverError = failureOf(api.restLogin(url, "a", "b", "zxy"));
        assertEquals(500, serverError.getCode());
        assertEquals("服务异常", serverError.getErrorMessage());
        assertEquals("rid-2", serverError.getRequestId());

        // data is a string where RestLoginResponse expects an object, so conversion fails and the
        // wrapper reports -501 with its parse message.
        local.enqueue(json(200, "{\"code\":200,\"success\":true,\"data\":\"not an object\"}", "rid-3"));
        ErrorInfo unparsable = failureOf(api.restLogin(url, "a", "b", "zxy"));
        assertEquals(-501, unparsable.getCode());
        assertEquals("数据解析错误", unparsable.getErrorMessage());

        // With an empty error body, the HTTP status alone gives the code.
        local.enqueue(json(500, "", "rid-4"));
        assertEquals(500, failureOf(api.restLogin(url, "a", "b", "zxy")).getCode());

        // A host that does not resolve fails before any response arrives, and that failure maps to
        // 504.
        ErrorInfo unknownHost = failureOf(api.restLogin("https://no-such-host.example/api", "a", "b", "zxy"));
        assertEquals(504, unknownHost.getCode());

        AtomicReference<ErrorInfo> timeout = new AtomicReference<>();
        // onFailure is called directly with a null call and a SocketTimeoutException, and a
        // timeout maps to -500.
        new BaseResponseHttpCallBack<RestLoginResponse>() {
            @Override
            public void onSuccess(RestLoginResponse data) {
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                timeout.set(errorInfo);
            }
        }.onFailure(null, new SocketTimeoutException("timeout"));
        assertEquals(-500, timeout.get().getCode());
    }

    @Test
    public void pagedEnvelopeGivesTheListAndLastPage() {
        // Both answers are queued at once. MockWebServer serves them in order, so the first call
        // reads the page and the second reads the refusal.
        local.enqueue(json(200, "{\"code\":200,\"success\":true,\"data\":{\"list\":[\"a\",\"b\"],\"isLastPage\":true}}", "p1"));
        local.enqueue(json(200, "{\"code\":7,\"success\":false,\"errorMsg\":\"无权限\"}", "p2"));
        AtomicReference<Object> result = new AtomicReference<>();
        BasePageResponseHttpCallBack<String> callBack = new BasePageResponseHttpCallBack<String>() {
            @Override
            public void onSuccess(List<String> list, boolean isLastPage) {
                // List and flag are joined into one string so that a single AtomicReference can
                // carry either outcome.
                result.set(list + " " + isLastPage);
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                result.set(errorInfo.getCode() + " " + errorInfo.getErrorMessage() + " " + errorInfo.getRequestId());
            }
        };
        PageApi api = NoTokenRetrofitManager.build(PageApi.class);
        api.page(url).enqueue(callBack);
        StandIn.idleUntil("the page", () -> result.get() != null);
        assertEquals("[a, b] true", result.get());
        // Cleared between calls so that the wait sees the next callback, not the previous result.
        result.set(null);
        api.page(url).enqueue(callBack);
        StandIn.idleUntil("the refusal", () -> result.get() != null);
        assertEquals("7 无权限 p2", result.get());
        // a page without data is an empty last page; an empty error body still answers
        local.enqueue(json(200, "{\"code\":200,\"success\":true}", "p3"));
        local.enqueue(json(502, "", "p4"));
        result.set(null);
        api.page(url).enqueue(callBack);
        StandIn.idleUntil("the empty page", () -> result.get() != null);
        // An envelope with no data becomes an empty list marked as the last page.
        assertEquals("[] true", result.get());
        result.set(null);
        api.page(url).enqueue(callBack);
        StandIn.idleUntil("the failure", () -> result.get() != null);
        // An empty 502 body gives the status as the code plus a fixed message. The request id
        // comes back empty, which explains the trailing space in the expected string.
        assertEquals("502 请求超时，请稍后再试 ", result.get());
    }

    @Test
    public void afterAResetBothClientsUseTheNewEnvironmentAndCancelTheirOwnCalls() {
        // Both instances are built before the switch, so the resets below must replace them for
        // the new environment to apply.
        RetrofitManager.getInstance();
        NoTokenRetrofitManager.getInstance();
        try {
            MarketCollage.getInstance().init(RuntimeEnvironment.getApplication(), "debug");
            // Each manager keeps its own Retrofit, so both need a reset after init changes the
            // environment.
            RetrofitManager.resetRetrofitManager();
            NoTokenRetrofitManager.resetRetrofitManager();
            assertEquals("http://study-dev.test-host.example/", RetrofitManager.getInstance().getRetrofit().baseUrl().toString());
            assertEquals("http://study-dev.test-host.example/", NoTokenRetrofitManager.getInstance().getRetrofit().baseUrl().toString());
            // An identity check: each Retrofit's call factory is the very client its manager
            // exposes, so cancelling through that client reaches that manager's calls.
            assertTrue(RetrofitManager.getInstance().getRetrofit().callFactory() == RetrofitManager.getInstance().getClient());
            assertTrue(NoTokenRetrofitManager.getInstance().getRetrofit().callFactory() == NoTokenRetrofitManager.getInstance().getClient());
        } finally {
            // Restores the release environment and rebuilds both clients, so later tests see the
            // release host again.
            MarketCollage.getInstance().init(RuntimeEnvironment.getApplication(), "release");
            RetrofitManager.resetRetrofitManager();
            NoTokenRetrofitManager.resetRetrofitManager();
        }
    }

    @Test
    public void urlManagerKeepsQueriesMethodsAndRawBodies() throws Exception {
        // A fresh builder goes through with() and is used without Retrofit, to show what its
        // additions do to raw requests.
        OkHttpClient client = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder()).build();
        // Four empty answers, one for each of the four requests below.
        for (int i = 0; i < 4; i++) {
            local.enqueue(new MockResponse());
        }
        // b has no value and must stay valueless rather than become b=, and packName must arrive
        // as given.
        client.newCall(new Request.Builder().url(url + "?a=1&b&packName=p").build()).execute().close();
        HttpUrl get = local.takeRequest().getRequestUrl();
        assertEquals(Collections.singletonList("1"), get.queryParameterValues("a"));
        assertEquals(Collections.singletonList(null), get.queryParameterValues("b"));
        assertEquals(Collections.singletonList("p"), get.queryParameterValues("packName"));

        client.newCall(new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/json"), "{\"phone\":\"1\"}")).build()).execute().close();
        RecordedRequest put = local.takeRequest();
        assertEquals("PUT {\"phone\":\"1\"}", put.getMethod() + " " + put.getBody().readUtf8());

        // These bytes are not valid UTF-8, so rereading the body as text would change them.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0, (byte) 0x80};
        client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("image/jpeg"), bytes)).build()).execute().close();
        RecordedRequest raw = local.takeRequest();
        assertEquals("image/jpeg", raw.getHeader("Content-Type"));
        assertTrue(Arrays.equals(bytes, raw.getBody().readByteArray()));

        // delete(null) sends a DELETE with no body.
        client.newCall(new Request.Builder().url(url).delete(null).build()).execute().close();
        assertEquals("DELETE", local.takeRequest().getMethod());
    }

    @Test
    public void urlManagerResendsJsonAndFormBodies() throws Exception {
        OkHttpClient client = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder()).build();
        local.enqueue(new MockResponse());
        local.enqueue(new MockResponse());
        client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"phone\":\"1\"}")).build()).execute().close();
        RecordedRequest json = local.takeRequest();
        assertEquals("{\"phone\":\"1\"}", json.getBody().readUtf8());
        // A string body created without a charset gets charset=utf-8 added by OkHttp, and that
        // header must survive unchanged.
        assertEquals("application/json; charset=utf-8", json.getHeader("Content-Type"));

        client.newCall(new Request.Builder().url(url)
                .post(new FormBody.Builder().add("a", "x y").add("packName", "p").build()).build()).execute().close();
        // FormBody encodes the space in x y as %20, and the fields keep their order.
        assertEquals("a=x%20y&packName=p", local.takeRequest().getBody().readUtf8());
    }
}
