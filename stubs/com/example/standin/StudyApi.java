package com.example.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the college study service's study-progress APIs, part of {@link StandInServer}
 * (the study* hosts, under jsh-study-service-marketing): the report interval (get-account-info),
 * the live status of a user's Mudu channel (get-mudu-channel) and the progress reports
 * (save-study-progress), which it keeps per account and class. Each call needs a valid access
 * token of the app shell ({@link AppShellApi#verifyToken}).
 * <p>
 * Started from system properties: standin.studyInterval (seconds, default 60),
 * standin.liveChannels (comma-separated baseIds whose channel is live).
 */
public class StudyApi extends Dispatcher {

    private static final String BASE = "/jsh-study-service-marketing/api/marketing/page/";
    private static final String ACCOUNT_INFO = BASE + "college/management/get-account-info";
    private static final String SAVE_PROGRESS = BASE + "college/management/save-study-progress";
    private static final String MUDU_CHANNEL = BASE + "mudu/get-mudu-channel";

    private final AppShellApi mAppShell;
    private final Set<String> mLiveChannels = ConcurrentHashMap.newKeySet();
    /** account|liveId -> reports, in order */
    private final Map<String, List<JsonObject>> mReports = new ConcurrentHashMap<>();
    private volatile long mIntervalSeconds = 60;

    public StudyApi(AppShellApi appShell) {
        mAppShell = appShell;
    }

    public static StudyApi fromSystemProperties(AppShellApi appShell) {
        StudyApi api = new StudyApi(appShell);
        api.setIntervalSeconds(Long.parseLong(System.getProperty("standin.studyInterval", "60")));
        for (String baseId : System.getProperty("standin.liveChannels", "").split(",")) {
            if (!baseId.trim().isEmpty()) {
                api.setChannelLive(baseId.trim(), true);
            }
        }
        return api;
    }

    // ---- state -------------------------------------------------------------------------------

    public void setIntervalSeconds(long seconds) {
        mIntervalSeconds = seconds;
    }

    public void setChannelLive(String baseId, boolean live) {
        if (live) {
            mLiveChannels.add(baseId);
        } else {
            mLiveChannels.remove(baseId);
        }
    }

    /**
     * The reports an account sent for a class (liveId), oldest first.
     */
    public List<JsonObject> reports(String account, String liveId) {
        List<JsonObject> list = mReports.get(account + "|" + liveId);
        return list == null ? new CopyOnWriteArrayList<>() : list;
    }

    /**
     * The study time (seconds) an account has for a class: the sum of its reports.
     */
    public long studyTime(String account, String liveId) {
        long sum = 0;
        for (JsonObject report : reports(account, liveId)) {
            sum += report.get("studyTime").getAsLong();
        }
        return sum;
    }

    // ---- dispatch ----------------------------------------------------------------------------

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = HttpUrl.get("http://" + StandInServer.host(request) + request.getPath());
        String path = url.encodedPath();
        if (!path.equals(ACCOUNT_INFO) && !path.equals(SAVE_PROGRESS) && !path.equals(MUDU_CHANNEL)) {
            return null;
        }
        String account = mAppShell.verifyToken(request.getHeader("Authorization"), "access");
        if (account == null) {
            return AppShellApi.envelope(401, false, "登录已过期，请重新登录", null);
        }
        if (path.equals(ACCOUNT_INFO) && "GET".equals(request.getMethod())) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("intervalTime", mIntervalSeconds);
            data.put("systemTime", System.currentTimeMillis());
            return AppShellApi.envelope(200, true, null, data);
        } else if (path.equals(MUDU_CHANNEL) && "GET".equals(request.getMethod())) {
            String baseId = url.queryParameter("baseId");
            if (baseId == null || baseId.isEmpty()) {
                return AppShellApi.envelope(400, false, "baseId不能为空", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("liveStatus", mLiveChannels.contains(baseId) ? "1" : "0");
            return AppShellApi.envelope(200, true, null, data);
        } else if (path.equals(SAVE_PROGRESS) && "POST".equals(request.getMethod())) {
            JsonObject body;
            try {
                body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
            } catch (RuntimeException e) {
                return AppShellApi.envelope(400, false, "参数错误", null);
            }
            if (!body.has("liveId") || !body.has("studyTime") || !body.has("stayTime")) {
                return AppShellApi.envelope(400, false, "参数错误", null);
            }
            mReports.computeIfAbsent(account + "|" + body.get("liveId").getAsString(),
                    k -> new CopyOnWriteArrayList<>()).add(body);
            return AppShellApi.envelope(200, true, null, true);
        }
        return AppShellApi.envelope(405, false, "Method Not Allowed", null);
    }

}
