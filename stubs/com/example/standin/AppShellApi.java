/*
 * Routes each request by host and path to the version, APK download, password login, SMS code and
 * refresh handlers, and answers null for anything else so a composing dispatcher can try the next
 * one. Every route except the APK download goes through maintenanceOr, which answers the 423
 * envelope instead of running the handler while a window is set. A login that passes its checks
 * for an unblocked user ends in loginSuccess, which issues an access and a refresh JWT signed with
 * a key drawn at random per instance, so verifyToken, used by refresh and by other areas, rejects
 * tokens signed by any other instance.
 */
package com.example.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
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
 * Stand-in for the app shell's servers, part of {@link StandInServer}: the version API and the APK
 * download (m.shop-portal.example), the login, SMS code and token refresh APIs (college.example,
 * study.example). It keeps real state: the version and APK it was started with (or published
 * later), a maintenance window, the users it was started with, the SMS codes it makes (and logs,
 * as a gateway would send them), and the JWTs it signs (HS256, real exp).
 * <p>
 * Started from system properties (see {@link #fromSystemProperties()}):
 * standin.users=account:password:phone[:blocked],... (blocked users get code 3 and the service
 * number), standin.version (default the app's 1.0.17), standin.apk (file served as the APK),
 * standin.mandatory (T/F), standin.h5Version, standin.versionDesc.
 */
public class AppShellApi extends Dispatcher {

    public static final String SYSTEM_VERSION = "ylh_market_app_android";
    public static final String SERVICE_PHONE = "4008000000";

    private static final String VERSION_PATH = "/ylh-cloud-service-base/api/page/app/system-version/get-version";
    private static final String APK_PATH = "/ylh-cloud-service-base/download/";
    private static final String AUTH_PATH = "/jsh-study-service-marketing/api/marketing/page/authorization/";
    private static final String REFRESH_PATH = "/jsh-study-service-marketing/api/page/meeting/refresh-token";
    private static final long SMS_CODE_LIFETIME = 5 * 60 * 1000L;

    private static final Gson ENVELOPE_GSON = new Gson();
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mJwtKey = new byte[32];
    private final Map<String, User> mUsers = new ConcurrentHashMap<>();
    private final Map<String, long[]> mSmsCodes = new ConcurrentHashMap<>();

    private Map<String, Object> mVersion;
    private byte[] mApk;
    private long[] mMaintenance;
    private long mAccessLifetime = 2 * 60 * 60 * 1000L;
    private long mRefreshLifetime = 7 * 24 * 60 * 60 * 1000L;

    public AppShellApi() {
        mRandom.nextBytes(mJwtKey);
    }

    public static AppShellApi fromSystemProperties() {
        AppShellApi api = new AppShellApi();
        for (String user : System.getProperty("standin.users", "zxy001:123456:13800000001").split(",")) {
            String[] f = user.trim().split(":");
            api.addUser(f[0], f[1], f[2], f.length > 3 && "blocked".equals(f[3]));
        }
        byte[] apk = new byte[0];
        String apkPath = System.getProperty("standin.apk");
        if (apkPath != null) {
            try {
                apk = Files.readAllBytes(new File(apkPath).toPath());
            } catch (IOException e) {
                throw new IllegalArgumentException("standin.apk: " + apkPath, e);
            }
        }
        api.publish(System.getProperty("standin.version", "1.0.17"), System.getProperty("standin.versionDesc", ""),
                "T".equals(System.getProperty("standin.mandatory")),
                Integer.parseInt(System.getProperty("standin.h5Version", "1")), apk);
        return api;
    }

    // ---- state -------------------------------------------------------------------------------

    public synchronized void addUser(String account, String password, String phone, boolean blocked) {
        User user = new User(account, password, phone, blocked);
        mUsers.put(account, user);
    }

    /**
     * The version the version API answers from now on, with its APK.
     */
    public synchronized void publish(String versionNum, String descHtml, boolean mandatory, int h5Version, byte[] apk) {
        Map<String, Object> v = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        String[] parts = (versionNum + ".0.0").split("\\.");
        v.put("id", 1);
        v.put("systemVersion", SYSTEM_VERSION);
        v.put("versionNum", versionNum);
        v.put("versionCode", Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]));
        v.put("versionDescInfo", descHtml);
        v.put("versionMandatoryUpgrade", mandatory ? "T" : "F");
        v.put("versionStatus", 1);
        v.put("h5Version", h5Version);
        v.put("downloadUrl", "https://m.shop-portal.example" + APK_PATH + SYSTEM_VERSION + "_" + versionNum + ".apk");
        v.put("createTime", now);
        v.put("updateTime", now);
        mVersion = v;
        mApk = apk;
    }

    /**
     * No version published: the version API fails (HTTP 500).
     */
    public synchronized void unpublish() {
        mVersion = null;
        mApk = null;
    }

    /**
     * A maintenance window: while set, every API of this area answers code 423 with it.
     */
    public synchronized void setMaintenance(long startMillis, long endMillis) {
        mMaintenance = new long[]{startMillis, endMillis};
    }

    public synchronized void endMaintenance() {
        mMaintenance = null;
    }

    public synchronized void setTokenLifetimes(long accessMillis, long refreshMillis) {
        mAccessLifetime = accessMillis;
        mRefreshLifetime = refreshMillis;
    }

    /**
     * The SMS code last sent to the phone (null when none is pending), as the user reads it.
     */
    public String smsCode(String phone) {
        long[] code = mSmsCodes.get(phone);
        return code == null ? null : String.format("%06d", code[0]);
    }

    /**
     * A token of the given type ("access" or "refresh") for the account, valid for the given time
     * (negative: already expired).
     */
    public String issueToken(String account, String type, long lifetimeMillis) {
        User user = mUsers.get(account);
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", user.userId);
        claims.put("user_name", user.account);
        claims.put("type", type);
        claims.put("jti", UUID.randomUUID().toString());
        long now = System.currentTimeMillis();
        claims.put("iat", now / 1000);
        claims.put("exp", (now + lifetimeMillis) / 1000);
        String head = base64(mGson.toJson(mapOf("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8));
        String body = base64(mGson.toJson(claims).getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + base64(sign(head + "." + body));
    }

    /**
     * The account a valid, unexpired token of the given type belongs to, else null. Other areas
     * check the bearer tokens of their APIs with it.
     */
    public String verifyToken(String token, String type) {
        if (token == null) {
            return null;
        }
        if (token.regionMatches(true, 0, "bearer ", 0, 7)) {
            token = token.substring(7);
        }
        String[] parts = token.split("\\.");
        try {
            if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!type.equals(claims.get("type").getAsString())
                    || claims.get("exp").getAsLong() * 1000 <= System.currentTimeMillis()) {
                return null;
            }
            return claims.get("user_name").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- dispatch ----------------------------------------------------------------------------

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = StandInServer.host(request);
        HttpUrl url = HttpUrl.get("http://" + host + request.getPath());
        String path = url.encodedPath();
        boolean shop = "m.shop-portal.example".equals(host);
        if (shop && path.equals(VERSION_PATH)) {
            return maintenanceOr(() -> version(url.queryParameter("systemVersion")));
        } else if (shop && path.startsWith(APK_PATH)) {
            return apk(path.substring(APK_PATH.length()));
        } else if ("college.example".equals(host) && path.startsWith(AUTH_PATH)) {
            String action = path.substring(AUTH_PATH.length());
            if ("rest-login".equals(action)) {
                return maintenanceOr(() -> restLogin(url.queryParameter("username"), url.queryParameter("password")));
            } else if ("send-verify-code".equals(action)) {
                return maintenanceOr(() -> sendVerifyCode(url.queryParameter("phone")));
            } else if ("check-verify-code".equals(action) && "POST".equals(request.getMethod())) {
                JsonObject body = json(request.getBody());
                return maintenanceOr(() -> checkVerifyCode(string(body, "phone"), string(body, "verifyCode")));
            }
        } else if ("study.example".equals(host) && path.equals(REFRESH_PATH) && "POST".equals(request.getMethod())) {
            JsonObject body = json(request.getBody());
            return maintenanceOr(() -> refresh(string(body, "refreshToken")));
        }
        return null;
    }

    private synchronized MockResponse version(String systemVersion) {
        if (mVersion == null) {
            return envelope(500, false, "版本信息不存在", null).setResponseCode(500);
        }
        Object[] data = SYSTEM_VERSION.equals(systemVersion) ? new Object[]{mVersion} : new Object[0];
        return envelope(200, true, null, data);
    }

    private synchronized MockResponse apk(String name) {
        if (mVersion == null || !(SYSTEM_VERSION + "_" + mVersion.get("versionNum") + ".apk").equals(name)) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(mApk));
    }

    private MockResponse restLogin(String account, String password) {
        User user = account == null ? null : mUsers.get(account);
        if (user == null || !user.password.equals(password)) {
            return loginFailure(1, "账号或密码错误", null);
        }
        return user.blocked ? blocked() : loginSuccess(user);
    }

    private MockResponse sendVerifyCode(String phone) {
        User user = byPhone(phone);
        if (user == null) {
            return loginFailure(2, "该手机号未注册", phone);
        }
        if (user.blocked) {
            return blocked();
        }
        long code = mRandom.nextInt(1000000);
        mSmsCodes.put(phone, new long[]{code, System.currentTimeMillis() + SMS_CODE_LIFETIME});
        System.out.println(String.format("[stand-in] SMS to %s: 验证码 %06d，5分钟内有效", phone, code));
        Map<String, Object> data = mapOf("success", true, "code", 0, "phone", phone);
        return envelope(200, true, null, data);
    }

    private MockResponse checkVerifyCode(String phone, String verifyCode) {
        User user = byPhone(phone);
        long[] sent = phone == null ? null : mSmsCodes.get(phone);
        if (user == null || sent == null || sent[1] < System.currentTimeMillis()
                || !String.format("%06d", sent[0]).equals(verifyCode)) {
            return loginFailure(1, "验证码错误或已过期", phone);
        }
        mSmsCodes.remove(phone);
        return user.blocked ? blocked() : loginSuccess(user);
    }

    private MockResponse refresh(String refreshToken) {
        String account = verifyToken(refreshToken, "refresh");
        if (account == null) {
            return envelope(401, false, "登录已过期，请重新登录", null);
        }
        User user = mUsers.get(account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", issueToken(account, "access", mAccessLifetime));
        data.put("refresh_token", issueToken(account, "refresh", mRefreshLifetime));
        data.put("token_type", "bearer");
        data.put("expires_in", String.valueOf(mAccessLifetime / 1000));
        data.put("user_id", user.userId);
        data.put("account_name", user.account);
        return envelope(200, true, null, data);
    }

    private MockResponse loginSuccess(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("success", true);
        data.put("code", 0);
        data.put("accessToken", issueToken(user.account, "access", mAccessLifetime));
        data.put("refreshToken", issueToken(user.account, "refresh", mRefreshLifetime));
        data.put("phone", user.phone);
        data.put("userId", user.userId);
        data.put("aid", "aid_" + user.userId);
        data.put("studyTerminalCode", "3");
        return envelope(200, true, null, data);
    }

    private MockResponse blocked() {
        return loginFailure(3, "您的账号暂未开通营销课堂，请联系客服", SERVICE_PHONE);
    }

    private MockResponse loginFailure(int code, String message, String phone) {
        return envelope(200, true, null, mapOf("success", false, "code", code,
                "restfulErrorMessage", message, "phone", phone));
    }

    private synchronized MockResponse maintenanceOr(java.util.function.Supplier<MockResponse> answer) {
        if (mMaintenance == null) {
            return answer.get();
        }
        return envelope(423, false, "平台升级维护中", mapOf("startDateTime", mMaintenance[0],
                "endDateTime", mMaintenance[1], "appCode", "ylh_market_app", "week", ""));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The app's reply envelope (BaseResponseBean), for every area of the app's own services. */
    static MockResponse envelope(int code, boolean success, String errorMsg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("success", success);
        body.put("errorMsg", errorMsg);
        body.put("data", data);
        body.put("infoMsgs", new Object[0]);
        body.put("warningMsgs", new Object[0]);
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(ENVELOPE_GSON.toJson(body));
    }

    private User byPhone(String phone) {
        for (User user : mUsers.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject json(Buffer body) {
        try {
            return new JsonParser().parse(body.readUtf8()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static Map<String, Object> mapOf(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private byte[] sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mJwtKey, "HmacSHA256"));
            return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static final class User {
        final String account;
        final String password;
        final String phone;
        final boolean blocked;
        final String userId;

        User(String account, String password, String phone, boolean blocked) {
            this.account = account;
            this.password = password;
            this.phone = phone;
            this.blocked = blocked;
            this.userId = String.valueOf(Math.abs(account.hashCode()) % 1000000 + 100000);
        }
    }
}
