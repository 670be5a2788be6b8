package com.example.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the college H5 site's host (learn-portal.example, root /h5), part of
 * {@link StandInServer}: it serves the files published to it (the page's pictures, which the
 * college page saves on a long press) with their content type; other paths get no answer (404).
 */
public class CollegePageApi extends Dispatcher {

    public static final String HOST = "learn-portal.example";

    private final Map<String, MockResponse> mFiles = new ConcurrentHashMap<>();

    /**
     * Publishes a file at the path (e.g. /h5/static/img/a.png) and returns its https URL.
     */
    public String publish(String path, byte[] body, String contentType) {
        Buffer buffer = new Buffer().write(body);
        mFiles.put(path, new MockResponse().setHeader("Content-Type", contentType).setBody(buffer));
        return "https://" + HOST + path;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!HOST.equals(StandInServer.host(request)) || !"GET".equals(request.getMethod())) {
            return null;
        }
        MockResponse file = mFiles.get(request.getRequestUrl().encodedPath());
        if (file == null) {
            return null;
        }
        // MockWebServer consumes a response body once: hand out a copy each time
        return new MockResponse().setHeaders(file.getHeaders()).setBody(file.getBody().clone());
    }
}
