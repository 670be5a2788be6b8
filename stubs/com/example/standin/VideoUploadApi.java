/*
 * Requests are routed by host and path. Paths under /vod/videos on vod.example go to the upload
 * protocol. The two college paths check the access token, then issue STS credentials or count a
 * trans-code job. Any other request gets null, so StandInServer tries its next area. An upload has
 * to run in order: get-sts-token, then POST /vod/videos with JSON metadata (videoSize and
 * imageSize) to get a videoId, then PUT .../video/{n} and .../image/{n} for numbered parts, then
 * POST .../complete. Apart from GET .../cover.jpg, every VOD call needs the credential's key id,
 * its security token, and a Base64 HMAC-SHA1 of "METHOD path" keyed with the secret.
 */
package com.example.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the video upload servers, part of {@link StandInServer}: the college service's STS
 * credentials API (get-sts-token, for a signed-in user: the bearer access token AppShellApi
 * issued) and trans-code API (trans-code-job) on the study hosts, and the VOD upload service at
 * vod.example that the VOD upload client stand-in (VODSVideoUploadClientImpl, whose protocol it
 * answers) sends the video and its cover to. It keeps real state: the credentials it issued with
 * their expiry, each video's metadata and parts, the assigned video ids and the stored files.
 */
public class VideoUploadApi extends Dispatcher {

    public static final String HOST = "vod.example";

    private static final String SERVICE = "/jsh-study-service-marketing";
    private static final String STS_PATH = "/api/marketing/page/college/management/get-sts-token";
    private static final String TRANS_CODE_PATH = "/api/marketing/page/college/management/trans-code-job";
    private static final String VIDEOS = "/vod/videos";

    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final AppShellApi mAppShell;
    private final Map<String, Credentials> mCredentials = new ConcurrentHashMap<>();
    private final Map<String, Video> mVideos = new ConcurrentHashMap<>();
    private volatile long mStsLifetime = 60 * 60 * 1000L;

    /**
     * @param appShell the area whose access tokens sign the user in
     */
    public VideoUploadApi(AppShellApi appShell) {
        mAppShell = appShell;
    }

    /** Lifetime of the credentials issued from now on (negative: already expired). */
    public void setStsLifetime(long millis) {
        mStsLifetime = millis;
    }

    /** A stored video (null when none has that id). */
    public Video video(String videoId) {
        return mVideos.get(videoId);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = StandInServer.host(request);
        HttpUrl url = HttpUrl.get("http://" + host + request.getPath());
        String path = url.encodedPath();
        if (HOST.equals(host) && path.startsWith(VIDEOS)) {
            return vod(request, path);
        }
        if (path.startsWith(SERVICE) && path.endsWith(STS_PATH) && "GET".equals(request.getMethod())) {
            return signedIn(request) ? sts() : loggedOut();
        }
        if (path.startsWith(SERVICE) && path.endsWith(TRANS_CODE_PATH) && "GET".equals(request.getMethod())) {
            return signedIn(request) ? transCode(url.queryParameter("videoId")) : loggedOut();
        }
        return null;
    }

    // ---- college service -----------------------------------------------------------------------

    private boolean signedIn(RecordedRequest request) {
        return mAppShell.verifyToken(request.getHeader("Authorization"), "access") != null;
    }

    private MockResponse sts() {
        Credentials c = new Credentials();
        c.accessKeyId = "STS." + random(12);
        c.accessKeySecret = random(24);
        c.securityToken = random(48);
        c.expiresAt = System.currentTimeMillis() + mStsLifetime;
        mCredentials.put(c.accessKeyId, c);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessKeyId", c.accessKeyId);
        data.put("accessKeySecret", c.accessKeySecret);
        data.put("securityToken", c.securityToken);
        data.put("expiration", iso.format(new Date(c.expiresAt)));
        data.put("requestId", UUID.randomUUID().toString().toUpperCase(Locale.US));
        return AppShellApi.envelope(200, true, null, data);
    }

    private MockResponse transCode(String videoId) {
        Video video = videoId == null ? null : mVideos.get(videoId);
        if (video == null || !video.complete) {
            return AppShellApi.envelope(400, false, "视频不存在", null);
        }
        video.transcodeJobs++;
        return AppShellApi.envelope(200, true, null, null);
    }

    private MockResponse loggedOut() {
        return AppShellApi.envelope(401, false, "登录已过期，请重新登录", null).setResponseCode(401);
    }


    // ---- VOD upload ----------------------------------------------------------------------------

    private MockResponse vod(RecordedRequest request, String path) {
        String method = request.getMethod();
        String rest = path.substring(VIDEOS.length());
        // {videoId}, "video"/"image"/"complete"/"cover.jpg", part
        String[] parts = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
        // GET /vod/videos/{id}/cover.jpg is the cover URL, public as a CDN address is
        if ("GET".equals(method) && parts.length == 2 && "cover.jpg".equals(parts[1])) {
            Video video = mVideos.get(parts[0]);
            if (video == null || !video.complete || video.image.length == 0) {
                return error(404, "VideoNotFound", "no cover");
            }
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(video.image));
        }
        MockResponse refused = checkSignature(request, method, path);
        if (refused != null) {
            return refused;
        }
        Buffer body = request.getBody().clone();
        if ("POST".equals(method) && parts.length == 0) {
            JsonObject meta;
            try {
                meta = new JsonParser().parse(body.readUtf8()).getAsJsonObject();
            } catch (RuntimeException e) {
                return error(400, "InvalidParameter", "metadata is not JSON");
            }
            Video video = new Video();
            video.videoId = UUID.randomUUID().toString().replace("-", "");
            video.title = meta.has("title") ? meta.get("title").getAsString() : null;
            video.cateId = meta.has("cateId") && !meta.get("cateId").isJsonNull() ? meta.get("cateId").getAsInt() : null;
            video.transcode = meta.has("transcode") && meta.get("transcode").getAsBoolean();
            video.videoSize = meta.get("videoSize").getAsLong();
            video.imageSize = meta.get("imageSize").getAsLong();
            mVideos.put(video.videoId, video);
            return json(200, mapOf("videoId", video.videoId));
        }
        Video video = parts.length > 0 ? mVideos.get(parts[0]) : null;
        if (video == null) {
            return error(404, "VideoNotFound", "no such video");
        }
        if ("PUT".equals(method) && parts.length == 3 && ("video".equals(parts[1]) || "image".equals(parts[1]))) {
            int part;
            try {
                part = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                return error(400, "InvalidParameter", "part " + parts[2]);
            }
            ("video".equals(parts[1]) ? video.videoParts : video.imageParts).put(part, body.readByteArray());
            return json(200, mapOf());
        }
        if ("POST".equals(method) && parts.length == 2 && "complete".equals(parts[1])) {
            byte[] file = join(video.videoParts);
            byte[] image = join(video.imageParts);
            if (file.length != video.videoSize || image.length != video.imageSize) {
                return error(400, "IncompleteUpload", "received " + file.length + "/" + video.videoSize
                        + " video and " + image.length + "/" + video.imageSize + " image bytes");
            }
            video.file = file;
            video.image = image;
            video.complete = true;
            String imageUrl = image.length == 0 ? null : "https://" + HOST + VIDEOS + "/" + video.videoId + "/cover.jpg";
            return json(200, mapOf("videoId", video.videoId, "imageUrl", imageUrl));
        }
        return error(404, "NotFound", path);
    }

    /** The request's STS credentials: known, signed with their secret, unexpired. */
    private MockResponse checkSignature(RecordedRequest request, String method, String path) {
        Credentials c = mCredentials.get(String.valueOf(request.getHeader("x-acs-access-key-id")));
        if (c == null || !c.securityToken.equals(request.getHeader("x-acs-security-token"))) {
            return error(403, "InvalidAccessKeyId", "unknown access key or security token");
        }
        String signature = request.getHeader("x-acs-signature");
        if (signature == null || !MessageDigest.isEqual(Base64.getDecoder().decode(signature),
                hmacSha1(c.accessKeySecret, method + " " + path))) {
            return error(403, "SignatureDoesNotMatch", "the request signature does not match");
        }
        if (c.expiresAt <= System.currentTimeMillis()) {
            return error(403, "SecurityTokenExpired", "the security token has expired");
        }
        return null;
    }

    private MockResponse error(int status, String code, String message) {
        return json(status, mapOf("code", code, "message", message));
    }

    private MockResponse json(int status, Map<String, Object> body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(mGson.toJson(body));
    }

    /**
     * Parts are joined from 0 upward and the join stops at the first gap, so parts 0, 1 and 3 give
     * only 0 and 1; complete then finds fewer bytes than videoSize and refuses.
     */
    private static byte[] join(TreeMap<Integer, byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int expected = 0;
        for (Map.Entry<Integer, byte[]> part : parts.entrySet()) {
            if (part.getKey() != expected++) {
                break;
            }
            out.write(part.getValue(), 0, part.getValue().length);
        }
        return out.toByteArray();
    }

    private static byte[] hmacSha1(String key, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static Map<String, Object> mapOf(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static final class Credentials {
        String accessKeyId;
        String accessKeySecret;
        String securityToken;
        long expiresAt;
    }

    /** A video as the VOD service holds it. */
    public static final class Video {
        public String videoId;
        public String title;
        public Integer cateId;
        public boolean transcode;
        public int transcodeJobs;
        public boolean complete;
        public byte[] file;
        public byte[] image;
        final TreeMap<Integer, byte[]> videoParts = new TreeMap<>();
        final TreeMap<Integer, byte[]> imageParts = new TreeMap<>();
        long videoSize;
        long imageSize;
    }
}
