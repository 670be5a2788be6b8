/*
 * Exercises SimpleVHNetWork against a MockWebServer on the loopback address, and the TLS helpers
 * in NetWorkUtils. The first test installs a global VHGlobalConfig through OKHttpUtils. It then
 * checks three things: a form post carries the public header and appends the public param, a JSON
 * post gains the public JSON object, and a 503 reaches the callback's onFailure, which is polled
 * by idling the Robolectric main looper. The second test opens sockets through the helper factory,
 * first to college.example and then to a server holding a freshly made certificate, which the
 * factory must refuse.
 */
package com.pelvador.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvador.httpclient.core.IVHNetCallback;
import com.pelvador.httpclient.core.VHGlobalConfig;
import com.pelvador.httpclient.core.VHNetResponse;
import com.example.standin.StandIn;
import com.pelvador.httpclient.impl.SimpleVHNetWork;
import com.pelvador.httpclient.utils.NetWorkUtils;
import com.pelvador.httpclient.utils.OKHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The httpclient module: form and JSON posts with the global headers, params and JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleVHNetWorkTest {

    @Test
    public void postsFormsAndJsonWithTheGlobalConfigAndReportsFailures() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port, and server.url carries it from then on.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // OKHttpUtils holds this config for the whole process, so every request made here sees
            // these values until the finally block replaces them.
            OKHttpUtils.setConfig(new VHGlobalConfig.Builder()
                    .pubHeaders(Collections.singletonMap("platform", "android"))
                    .pubParams(Collections.singletonMap("sdk_version", "3.6.2"))
                    .pubJson("pub", new JSONObject().put("app", "college"))
                    .build());
            SimpleVHNetWork net = new SimpleVHNetWork();
            // Paths passed to performNetWork are resolved under this base, which gives
            // /api/room/info below.
            net.setBaseUrl(server.url("/api/").toString());

            server.enqueue(new MockResponse().setBody("{\"code\":200}"));
            Map<String, String> params = new HashMap<>();
            params.put("webinar_id", "70001");
            assertEquals("{\"code\":200}", net.performNetWork("room/info", params));
            RecordedRequest form = server.takeRequest();
            assertEquals("/api/room/info", form.getPath());
            assertEquals("android", form.getHeader("platform"));
            // The expected body puts the call's own webinar_id first and the public sdk_version
            // after it.
            assertEquals("webinar_id=70001&sdk_version=3.6.2", form.getBody().readUtf8());

            server.enqueue(new MockResponse().setBody("{}"));
            // The string form posts the given JSON, and the global pubJson entry is merged in
            // under its key "pub" next to the caller's "a".
            net.performNetWork("room/json", "{\"a\":1}");
            JSONObject json = new JSONObject(server.takeRequest().getBody().readUtf8());
            assertEquals(1, json.getInt("a"));
            assertEquals("college", json.getJSONObject("pub").getString("app"));

            // A bare 503 has no body, so the outcome shows only through the callback, whose
            // exception message must start with the status code.
            server.enqueue(new MockResponse().setResponseCode(503));
            final Exception[] failure = new Exception[1];
            net.performNetWork("room/info", params, new IVHNetCallback() {
                @Override
                public void response(VHNetResponse response) {
                }

                @Override
                public void onFailure(VHNetResponse response, Exception e) {
                    failure[0] = e;
                }
            });
            // The callback is delivered on the main looper, which Robolectric runs only when
            // idled. The loop therefore idles it every 5 ms for up to 10 s instead of blocking.
            long end = System.currentTimeMillis() + 10000;
            while (failure[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertNotNull(failure[0]);
            assertTrue(failure[0].getMessage().startsWith("503"));
        } finally {
            // Putting back an empty config keeps the public header, param and JSON out of later
            // tests in the same process.
            OKHttpUtils.setConfig(new VHGlobalConfig.Builder().build());
            server.shutdown();
        }
    }

    @Test
    public void socketFactoryAndHostNameVerifierCheckLikeThePlatform() throws Exception {
        // The handshake below needs college.example on port 443 to answer with a certificate the
        // helper factory accepts, which StandIn.server() is called for.
        StandIn.server();
        try (SSLSocket trusted = (SSLSocket) NetWorkUtils.createSSLSocketFactory().createSocket("college.example", 443)) {
            trusted.startHandshake();
            // The session's certificate does not name other.example, so the verifier must refuse
            // that name while accepting the host the socket connected to.
            assertFalse(new NetWorkUtils.PlatformHostnameVerifier().verify("other.example", trusted.getSession()));
            assertTrue("own host", new NetWorkUtils.PlatformHostnameVerifier().verify("college.example", trusted.getSession()));
        }

        // A certificate made on the spot for localhost, outside the trust store the factory checks
        // against.
        HeldCertificate unknown = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        MockWebServer server = new MockWebServer();
        // The false argument means the server does not ask the client for a certificate.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(unknown).build().sslSocketFactory(), false);
        server.start();
        try (SSLSocket untrusted = (SSLSocket) NetWorkUtils.createSSLSocketFactory().createSocket("localhost", server.getPort())) {
            // Reaching the next line means the handshake accepted the unknown certificate. The
            // expected path is the SSLHandshakeException caught below, which the empty catch
            // swallows.
            untrusted.startHandshake();
            fail("a certificate outside the trust store was accepted");
        } catch (SSLHandshakeException expected) {
        } finally {
            server.shutdown();
        }
    }
}
