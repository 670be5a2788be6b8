package com.example.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's servers (college.example, study.example, m.shop-portal.example, the
 * study* hosts per environment, ...): one program that listens on 443 (TLS, with the certificate
 * that build/standin-cert.sh makes for every name in stubs/hosts) and on 80, and hands each request
 * to the areas' dispatchers in turn. An area's dispatcher answers the paths it knows and returns
 * null (or a 404) for the others; a request no area answers gets a 404.
 * <p>
 * The JVM that runs the app reaches it through -Djdk.net.hosts.file=stubs/hosts and
 * -Djavax.net.ssl.trustStore=target/standin/truststore.p12 (password "standin").
 * <p>
 * Each area adds its dispatcher to {@link #areas()}. The class API's message server
 * ({@link MessageChannel}) starts and stops with the server.
 */
public final class StandInServer {

    public static final String STORE_PASSWORD = "standin";

    private static final String RUNNING = "standin.running";
    /** MockWebServer's own log repeats each request; the dispatcher prints one line instead. */
    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static StandInServer sShared;

    private final List<Dispatcher> mAreas = new CopyOnWriteArrayList<>();
    private final List<MockWebServer> mServers = new ArrayList<>();
    private MessageChannel mMessageChannel;
    private final Runnable mStopper = () -> {
        try {
            shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    };

    public StandInServer(List<Dispatcher> areas) {
        mAreas.addAll(areas);
    }

    /**
     * The areas' dispatchers, set up from the system properties each reads (see each area).
     */
    static List<Dispatcher> areas() {
        AppShellApi appShell = AppShellApi.fromSystemProperties();
        return Arrays.asList(
                appShell,
                // study progress (live class), checked with the app shell's tokens
                StudyApi.fromSystemProperties(appShell),
                // the class SDK's key and secret, as the manifest's vh_class_* meta-data give them
                ClassApi.fromSystemProperties("YOUR_APP_KEY", "YOUR_APP_SECRET"),
                // the video upload's STS and VOD services; users signed in through appShell
                new VideoUploadApi(appShell),
                // the college H5 site's files (learn-portal.example)
                new CollegePageApi());
    }

    /**
     * The server of this JVM, started on the first call (tests and the start command share it).
     * Each Robolectric sandbox loads its own copy of this class: the copy that calls this takes
     * 443 and 80 over from the one that held them.
     */
    public static synchronized StandInServer shared() {
        if (sShared == null) {
            sShared = new StandInServer(areas());
        }
        Object running = System.getProperties().get(RUNNING);
        if (running != sShared.mStopper) {
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            try {
                sShared.start();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server: cannot listen on 443/80", e);
            }
            System.getProperties().put(RUNNING, sShared.mStopper);
        }
        return sShared;
    }

    /**
     * The area dispatcher of the given type.
     */
    public <T extends Dispatcher> T area(Class<T> type) {
        for (Dispatcher area : mAreas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalArgumentException("no area " + type.getName());
    }

    public synchronized void start() throws IOException {
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = null;
                for (Dispatcher area : mAreas) {
                    response = area.dispatch(request);
                    if (response != null && !response.getStatus().contains(" 404 ")) {
                        break;
                    }
                }
                if (response == null) {
                    response = new MockResponse().setResponseCode(404)
                            .setHeader("Content-Type", "application/json;charset=UTF-8")
                            .setBody("{\"code\":404,\"success\":false,\"errorMsg\":\"Not Found\"}");
                }
                System.out.println("[stand-in] " + request.getMethod() + " " + host(request)
                        + request.getPath() + " -> " + response.getStatus());
                return response.setHeader("jsh-request-id", UUID.randomUUID().toString());
            }
        };
        InetAddress local = InetAddress.getByName("127.0.0.1");
        MockWebServer https = new MockWebServer();
        https.useHttps(sslContext().getSocketFactory(), false);
        https.setDispatcher(dispatcher);
        https.start(local, 443);
        mServers.add(https);
        MockWebServer http = new MockWebServer();
        http.setDispatcher(dispatcher);
        http.start(local, 80);
        mServers.add(http);
        for (Dispatcher area : mAreas) {
            if (area instanceof ClassApi) {
                mMessageChannel = new MessageChannel((ClassApi) area);
                ((ClassApi) area).setMessageChannel(mMessageChannel);
            }
        }
    }

    /**
     * The host name a request was sent to (HTTP/1.1 Host, or HTTP/2 :authority), without port.
     */
    public static String host(RecordedRequest request) {
        String host = request.getHeader("Host");
        if (host == null) {
            host = request.getHeader(":authority");
        }
        return host == null ? "" : host.replaceFirst(":\\d+$", "");
    }

    public synchronized void shutdown() throws IOException {
        for (MockWebServer server : mServers) {
            server.shutdown();
        }
        mServers.clear();
        if (mMessageChannel != null) {
            mMessageChannel.stop();
            mMessageChannel = null;
        }
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("standin.keystore", "target/standin/server.p12");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw new IOException("stand-in server: no key store at " + path + " (build/standin-cert.sh makes it)", e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Starts the server alone: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
     * -Dexec.mainClass=com.example.standin.StandInServer}, with the areas' settings as -D
     * properties. Runs until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        shared();
        System.out.println("[stand-in] listening on 127.0.0.1:443 (TLS) and 127.0.0.1:80");
        Thread.currentThread().join();
    }
}
