/*
 * Stand-in server for the class SDK's class API (the vendor's class service, not reachable): the
 * endpoints VHClass and WatchRTC call under /sdk/v1/, keeping real state in memory: classes set up
 * with addClass/addSeries, joins with their tokens, public chat, private chat groups with unread
 * counts, raised hands, mic invitations and mic/camera states, favours, sign-ins and answers.
 * Form POSTs to the API (not the chat publish URL nor the pass GET) must carry the registered
 * app_key and its sign (md5 of secret + sorted key+value pairs + secret). Paths that are not its
 * own get 404, so a composing server can try the next dispatcher.
 * Also served: the interactive (on-mic) room API under inav/ (access token and server-granted
 * permissions), the player dispatch (/dispatch/api/dispatch_play|dispatch_replay), plain page
 * images (/doc/<file>/<page>.jpg), a replay's cue points (/record/<id>/cuepoint.json) and the
 * chat WebSocket (/chat/ws/<webinar>/<join>.<webinar>), which carries the public chat and the
 * teacher's private messages. With a MessageChannel set, the join names it as the message server
 * and commands (webinar/sendmsg, command) go out on it as "cmd", document steps (flash) as
 * "flashMsg".
 */
package com.example.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ClassApi extends Dispatcher {

    public static final String PREFIX = "/sdk/v1/";
    public static final int ERR_SIGN = 10001;
    public static final int ERR_NO_CLASS = 10010;
    public static final int ERR_PASSWORD = 10011;
    public static final int ERR_TOKEN = 10012;
    public static final int ERR_BANNED = 10020;
    public static final int ERR_NO_SIGN = 10030;
    public static final int ERR_MIC_NOT_INVITED = 300012;
    public static final int ERR_NOT_LIVE = 10050;
    public static final int ERR_INAV_PERMISSION = 10060;

    /** A class as the server is set up with it */
    public static class Room {
        public final String id;
        public String subject;
        /** 1 live, 2 not started, 3 replay, 5 over */
        public int type;
        public int courseType;
        /** H5 (PaaS) class: the join answers user_type 1 */
        public boolean h5;
        public String password = "";
        public String banchatall = "0";
        public String openhand = "1";
        public int favorNum;
        public final String teacherId;
        public final String teacherName;
        final List<JSONObject> chat = new ArrayList<>();
        public final Set<String> hands = new LinkedHashSet<>();
        public final Set<String> micInvited = new LinkedHashSet<>();
        public final Set<String> onMic = new LinkedHashSet<>();
        public final Set<String> refused = new LinkedHashSet<>();
        final Map<String, Set<String>> signs = new HashMap<>();
        public final Map<String, String> answers = new LinkedHashMap<>();
        final List<JSONObject> resources = new ArrayList<>();
        String seriesToken;
        /** replay length in seconds */
        public int duration;
        public String docFile = "";
        public int docPage = 1;
        final List<JSONObject> cuepoints = new ArrayList<>();
        /** open chat sockets and the join each belongs to */
        final Map<WebSocket, String> chatSockets = new LinkedHashMap<>();
        /** interactive room: members, applications, who is on mic, permissions granted per join */
        public final Set<String> inavMembers = new LinkedHashSet<>();
        public final Set<String> inavApplied = new LinkedHashSet<>();
        public final Set<String> inavOnMic = new LinkedHashSet<>();
        final Map<String, Set<String>> inavGrants = new HashMap<>();
        public boolean broadcasting;

        Room(String id, String teacherId, String teacherName) {
            this.id = id;
            this.teacherId = teacherId;
            this.teacherName = teacherName;
        }
    }

    /** A join of one device to one class */
    public static class Join {
        public final String id;
        public final String webinarId;
        public final String nickName;
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public final String messageToken = UUID.randomUUID().toString().replace("-", "");
        public String banchat = "0";
        public int isFrame;
        public int isQuiet;

        Join(String id, String webinarId, String nickName) {
            this.id = id;
            this.webinarId = webinarId;
            this.nickName = nickName;
        }
    }

    private final String appKey;
    private final String appSecret;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Join> joins = new LinkedHashMap<>();
    /** private messages: record id order; each has from, to, webinar */
    private final List<JSONObject> privateChat = new ArrayList<>();
    /** unread private messages per "joinId|groupId" */
    private final Map<String, Integer> unread = new HashMap<>();
    private final Map<String, String> interstitialTokens = new HashMap<>();
    private int nextId = 1000;
    private MessageChannel messageChannel;

    /**
     * The server's classes from -Dstandin.classes: live classic classes as id:subject:password,
     * comma separated (default 50001:门店营销:6688).
     */
    public static ClassApi fromSystemProperties(String appKey, String appSecret) {
        ClassApi api = new ClassApi(appKey, appSecret);
        for (String item : System.getProperty("standin.classes", "50001:门店营销:6688").split(",")) {
            String[] parts = item.split(":", 3);
            api.addClass(parts[0], parts[1], 1, 0, false).password = parts.length > 2 ? parts[2] : "";
        }
        return api;
    }

    public ClassApi(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    // ---- set-up and teacher side ----

    public synchronized Room addClass(String id, String subject, int type, int courseType, boolean h5) {
        Room room = new Room(id, String.valueOf(nextId++), "讲师");
        room.subject = subject;
        room.type = type;
        room.courseType = courseType;
        room.h5 = h5;
        rooms.put(id, room);
        return room;
    }

    /** Adds a resource (a class already set up) to a series class and sets its password */
    public synchronized void addSeries(String seriesId, String password, Room resource, int resourceType) throws JSONException {
        Room series = rooms.get(seriesId);
        series.password = password;
        series.resources.add(new JSONObject().put("id", series.resources.size() + 1)
                .put("resource_id", resource.id).put("resource_type", resourceType)
                .put("resource_name", resource.subject).put("resource_course_type", resource.courseType)
                .put("type", resource.type).put("resource_sort", series.resources.size() + 1));
    }

    public synchronized Room room(String id) {
        return rooms.get(id);
    }

    public synchronized Join join(String joinId) {
        return joins.get(joinId);
    }

    /** The teacher writes privately to a student: the message is unread until reset */
    public synchronized void teacherPrivateMessage(String webinarId, String joinId, String text) throws JSONException {
        Room room = rooms.get(webinarId);
        JSONObject record = chatRecord(room.teacherId, room.teacherName, 1, "private", webinarId, text).put("to", joinId)
                .put("from_group", room.teacherId);
        privateChat.add(record);
        toChat(room, joinId, record);
        String key = joinId + "|" + room.teacherId;
        unread.put(key, unreadOf(key) + 1);
    }

    /** Opens a sign-in and returns its id */
    public synchronized String startSign(String webinarId) {
        String id = String.valueOf(nextId++);
        rooms.get(webinarId).signs.put(id, new LinkedHashSet<String>());
        return id;
    }

    public synchronized Set<String> signedIn(String webinarId, String signId) {
        return rooms.get(webinarId).signs.get(signId);
    }

    public synchronized List<JSONObject> publicChat(String webinarId) {
        return new ArrayList<>(rooms.get(webinarId).chat);
    }

    public synchronized int unreadOf(String joinId, String groupId) {
        return unreadOf(joinId + "|" + groupId);
    }

    public synchronized void setMessageChannel(MessageChannel channel) {
        messageChannel = channel;
    }

    /** The join whose message token this is, or null */
    public synchronized Join joinByMessageToken(String token) {
        return byMessageToken(token);
    }

    /** The teacher sends a command (a "*..." message) to the class */
    public synchronized void command(String webinarId, JSONObject msg) {
        if (messageChannel != null) {
            messageChannel.send(webinarId, "cmd", msg.toString());
        }
    }

    /** The teacher's document step (flipOver, doc_add, board_add, ...): sent as "flashMsg"; a page turn becomes the current page */
    public synchronized void flash(String webinarId, JSONObject msg) {
        Room room = rooms.get(webinarId);
        if ("flipOver".equals(msg.optString("type"))) {
            room.docFile = msg.optString("doc");
            room.docPage = msg.optInt("page");
        }
        if (messageChannel != null) {
            messageChannel.send(webinarId, "flashMsg", msg.toString());
        }
    }

    /** Records a document step of a replay at createdAt seconds */
    public synchronized void addCuePoint(String webinarId, int createdAt, JSONObject msg) throws JSONException {
        rooms.get(webinarId).cuepoints.add(new JSONObject().put("event", "flashMsg").put("content", msg.toString())
                .put("created_at", createdAt));
    }

    /** Grants a join interactive-room permissions beyond a student's */
    public synchronized void grant(String webinarId, String joinId, String... permissions) {
        Room room = rooms.get(webinarId);
        for (String permission : permissions) {
            grants(room, joinId).add(permission);
        }
    }

    // ---- dispatch ----

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? request.getPath() : url.encodedPath();
        try {
            if (path != null && path.startsWith("/dispatch/api/")) {
                return dispatchPlay(path.substring("/dispatch/api/".length()), query(url), url);
            }
            if (path != null && path.matches("/doc/[^/]+/\\d+\\.jpg")) {
                return page(path);
            }
            if (path != null && path.matches("/record/[^/]+/cuepoint\\.json")) {
                Room room = rooms.get(path.split("/")[2]);
                return room == null ? new MockResponse().setResponseCode(404) : new MockResponse()
                        .setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(new JSONObject().put("cuepoint", new JSONArray(room.cuepoints)).toString());
            }
            if (path != null && path.startsWith("/chat/ws/")) {
                return chatSocket(path.substring("/chat/ws/".length()));
            }
        } catch (JSONException | IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e.getMessage()));
        }
        if (path == null || !path.startsWith(PREFIX)) {
            return new MockResponse().setResponseCode(404);
        }
        String api = path.substring(PREFIX.length());
        try {
            Map<String, String> p = "GET".equals(request.getMethod()) ? query(url) : form(request.getBody().clone().readUtf8());
            if (api.startsWith("inav/") && "POST".equals(request.getMethod())) {
                return inav(api, p, url);
            }
            if (api.equals("common/room/pass-room-init-info")) {
                return passInit(p);
            }
            if (api.equals("chat/publish")) {
                return publish(p);
            }
            if (!"POST".equals(request.getMethod())) {
                return new MockResponse().setResponseCode(404);
            }
            if (!signed(p)) {
                return result(ERR_SIGN, "签名错误", null);
            }
            switch (api) {
                case "webinar/info":
                    return info(p);
                case "webinar/join":
                    return joinClass(p, url);
                case "webinar/class-info-record":
                    return record(p);
                case "webinar/chat":
                    return chat(p);
                case "webinar/page-history-chat-data":
                    return chatPage(p);
                case "privatechat/get-group":
                    return groups(p);
                case "privatechat/group-history-chat":
                    return groupHistory(p);
                case "privatechat/reset-not-readmsg":
                    return resetUnread(p);
                case "privatechat/pub":
                    return privatePub(p);
                case "webinar/sendmsg":
                    return sendMsg(p);
                case "webinar/set-cancel-brush":
                    return cancelBrush(p);
                case "room/getuserinfo":
                    return userInfo(p);
                case "thumbsup/favor-speaker":
                    return favor(p);
                case "sign/sign-in":
                    return signIn(p);
                case "question/submit-answer":
                    return answer(p);
                case "interstitial/init-video-preview-params":
                    return interstitial(p);
                case "seriescourse/join":
                    return seriesJoin(p);
                case "seriescourse/resource-list":
                    return seriesList(p);
                case "webinar/switch-mics":
                    return switchMics(p);
                case "webinar/frame":
                case "webinar/quiet":
                    return frameQuiet(p, api.equals("webinar/frame"));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e.getMessage()));
        }
    }

    private MockResponse info(Map<String, String> p) throws JSONException {
        Room room = rooms.get(p.get("webinar_id"));
        if (room == null) {
            return result(ERR_NO_CLASS, "课堂不存在", null);
        }
        return result(200, "success", new JSONObject().put("id", room.id).put("subject", room.subject)
                .put("status", room.type).put("type", room.type).put("layout", 1).put("introduction", "")
                .put("course_type", room.courseType).put("viewing_conditions", room.password.isEmpty() ? 0 : 1));
    }

    private MockResponse joinClass(Map<String, String> p, HttpUrl url) throws JSONException {
        Room room = rooms.get(p.get("webinar_id"));
        if (room == null) {
            return result(ERR_NO_CLASS, "课堂不存在", null);
        }
        if (p.containsKey("series_validator_token")) {
            if (!p.get("series_validator_token").equals(room.seriesToken)) {
                return result(ERR_PASSWORD, "系列课校验失败", null);
            }
        } else if (!room.password.isEmpty() && !room.password.equals(p.get("password"))) {
            return result(ERR_PASSWORD, "口令错误", null);
        }
        Room target = room;
        if (p.containsKey("resource_id")) {
            target = rooms.get(p.get("resource_id"));
            if (target == null) {
                return result(ERR_NO_CLASS, "课程不存在", null);
            }
        }
        String nick = p.containsKey("nick_name") ? p.get("nick_name") : "";
        Join join = new Join(String.valueOf(nextId++), target.id, nick);
        joins.put(join.id, join);
        String base = url.scheme() + "://" + url.host() + ":" + url.port();
        JSONObject webinar = new JSONObject().put("id", target.id).put("subject", target.subject)
                .put("user_id", target.teacherId).put("course_type", target.courseType).put("type", target.type)
                .put("real_duration", 0).put("publish_url", base + "/live/publish").put("aid", target.id)
                .put("dispatch", base + "/dispatch").put("layout", 1).put("introduction", "")
                .put("report_url", base + "/report").put("big_screen", 0).put("is_broadcast_now", 0).put("sync_mode", 0)
                .put("interstitial_progress_rate", new JSONObject().put("record_id", "").put("progress_rate", 0).put("is_pause", 0))
                .put("exam_init_info", new JSONObject().put("examing", "0").put("naire_id", "").put("push_time", "")
                        .put("push_user", "").put("naire_status", "0").put("user_status", "0"))
                .put("answing_question_info", new JSONObject().put("answing_question_id", "").put("bu", "2"));
        JSONObject data = new JSONObject().put("webinar", webinar)
                .put("join", new JSONObject().put("id", join.id).put("nick_name", join.nickName).put("role_type", "2")
                        .put("session_id", join.token).put("banchat", join.banchat).put("no_mic", "0"))
                .put("message", new JSONObject().put("srv", messageChannel != null ? messageChannel.url() : base + "/msg")
                        .put("token", join.messageToken))
                .put("chat", new JSONObject().put("srv", base + "/chat").put("publish_url", base + PREFIX + "chat/publish"))
                .put("doc", new JSONObject().put("srv", base + "/doc").put("curr_step", "0").put("curr_page", String.valueOf(target.docPage))
                        .put("curr_file", target.docFile).put("doc_type", "").put("total_page", "0").put("doc_mode", "0"))
                .put("view_page_urls", new JSONObject().put("doc", "").put("board", "").put("chat", ""))
                .put("report", new JSONObject().put("vid", target.teacherId).put("vfid", target.teacherId)
                        .put("report_extra", "").put("app_id", "").put("aid", target.id))
                .put("user_type", target.h5 ? 1 : 0).put("mic_token", join.token).put("token", join.token)
                .put("banchatall", target.banchatall).put("mutingall", "0").put("allowopenhand", target.openhand)
                .put("openhand", target.openhand).put("currentSpeakerFavorNum", String.valueOf(target.favorNum));
        if (target.type == 3) {
            data.put("record", new JSONObject().put("play_url", "/vod/" + target.id + ".m3u8")
                    .put("msg_url", base + "/record/" + target.id + "/cuepoint.json").put("duration", String.valueOf(target.duration)).put("doc_version", "1").put("play_type", target.h5 ? 1 : 0).put("vod_id", "vod" + target.id));
        }
        return result(200, "success", data);
    }

    private MockResponse record(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        Room room = rooms.get(join.webinarId);
        return result(200, "success", new JSONObject().put("record_id", "vod" + room.id).put("record_webinar_id", room.id)
                .put("resource_type", room.h5 ? 2 : 1).put("resource_course_type", room.courseType)
                .put("play_url", "/vod/" + room.id + ".m3u8").put("play_type", room.h5 ? 1 : 0)
                .put("report", new JSONObject().put("vid", room.teacherId).put("vfid", room.teacherId).put("aid", room.id)));
    }

    private MockResponse passInit(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        return result(200, "success", new JSONObject().put("app_id", appKey).put("access_token", join.messageToken)
                .put("pass_channel_id", "ch_" + join.webinarId).put("paas_im_channel_id", "im_" + join.webinarId)
                .put("pass_inav_id", "inav_" + join.webinarId).put("pass_room_id", "lss_" + join.webinarId));
    }

    private MockResponse chat(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        List<JSONObject> chat = rooms.get(join.webinarId).chat;
        int number = Integer.parseInt(p.get("number"));
        return result(200, "success", new JSONArray(chat.subList(Math.max(0, chat.size() - number), chat.size())));
    }

    private MockResponse chatPage(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        List<JSONObject> chat = rooms.get(join.webinarId).chat;
        int page = Math.max(1, Integer.parseInt(p.get("curr_page")));
        int size = Math.max(1, Integer.parseInt(p.get("page_size")));
        int from = Math.min(chat.size(), (page - 1) * size);
        return result(200, "success", new JSONObject().put("list", new JSONArray(chat.subList(from, Math.min(chat.size(), from + size))))
                .put("curr_page", page).put("total_page", (chat.size() + size - 1) / size));
    }

    private MockResponse groups(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        Room room = rooms.get(join.webinarId);
        JSONArray last = new JSONArray();
        for (JSONObject record : conversation(join, room.teacherId)) {
            last = new JSONArray().put(record);
        }
        return result(200, "success", new JSONArray().put(new JSONObject().put("group_id", room.teacherId)
                .put("group_name", room.teacherName).put("role_type", 1)
                .put("not_read_msg_num", unreadOf(join.id + "|" + room.teacherId)).put("last_chat", last)));
    }

    private MockResponse groupHistory(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        int size = Integer.parseInt(p.get("page_size"));
        long before = p.containsKey("last_chat_record_id") ? Long.parseLong(p.get("last_chat_record_id")) : Long.MAX_VALUE;
        JSONArray newestFirst = new JSONArray();
        List<JSONObject> records = conversation(join, p.get("to"));
        for (int i = records.size() - 1; i >= 0 && newestFirst.length() < size; i--) {
            if (records.get(i).getLong("id") < before) {
                newestFirst.put(records.get(i));
            }
        }
        return result(200, "success", newestFirst);
    }

    private MockResponse resetUnread(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        unread.remove(join.id + "|" + p.get("to"));
        return result(200, "success", null);
    }

    private MockResponse privatePub(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        String text = new JSONObject(p.get("content")).optString("text");
        privateChat.add(chatRecord(join.id, join.nickName, 2, "private", join.webinarId, text).put("to", p.get("to"))
                .put("from_group", p.get("to")));
        return result(200, "success", null);
    }

    private MockResponse publish(Map<String, String> p) throws JSONException {
        Join join = byMessageToken(p.get("token"));
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        Room room = rooms.get(join.webinarId);
        if ("1".equals(room.banchatall) || "1".equals(join.banchat)) {
            return result(ERR_BANNED, "禁言中", null);
        }
        String text = new JSONObject(p.get("data")).optString("text");
        JSONObject record = chatRecord(join.id, join.nickName, 2, p.get("event"), room.id, text);
        room.chat.add(record);
        toChat(room, null, record);
        return result(200, "success", null);
    }

    private MockResponse sendMsg(Map<String, String> p) throws JSONException {
        Join join = byMessageToken(p.get("token"));
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        Room room = rooms.get(join.webinarId);
        JSONObject msg = new JSONObject(p.get("msg"));
        String type = msg.optString("type");
        if (type.equals("*hand")) {
            if (!"1".equals(room.openhand) && room.courseType != 1) {
                return result(ERR_BANNED, "讲师已关闭举手功能", null);
            }
            room.hands.add(join.id);
        } else if (type.equals("*operate_callback") && "1".equals(msg.optString("refusetype"))) {
            room.micInvited.remove(join.id);
            room.refused.add(join.id);
        }
        if (messageChannel != null) {
            messageChannel.send(room.id, "cmd", msg.toString());
        }
        return result(200, "success", null);
    }

    private MockResponse cancelBrush(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        rooms.get(join.webinarId).hands.remove(join.id);
        return result(200, "success", null);
    }

    private MockResponse userInfo(Map<String, String> p) throws JSONException {
        Join join = joins.get(p.get("join_id"));
        Room room = rooms.get(p.get("webinar_id"));
        if (room != null && room.teacherId.equals(p.get("join_id"))) {
            return result(200, "success", new JSONObject().put("is_frame", 0).put("is_quiet", 0)
                    .put("nick_name", room.teacherName).put("reward_num", 0).put("role_type", 1));
        }
        if (join == null || !join.webinarId.equals(p.get("webinar_id"))) {
            return result(ERR_TOKEN, "用户不存在", null);
        }
        return result(200, "success", new JSONObject().put("is_frame", join.isFrame).put("is_quiet", join.isQuiet)
                .put("nick_name", join.nickName).put("reward_num", 0).put("role_type", 2));
    }

    private MockResponse favor(Map<String, String> p) throws JSONException {
        Join join = joins.get(p.get("join_id"));
        if (join == null || !join.token.equals(p.get("token"))) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        Room room = rooms.get(join.webinarId);
        room.favorNum++;
        return result(200, "success", new JSONObject().put("num", room.favorNum));
    }

    private MockResponse signIn(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        Set<String> signers = rooms.get(join.webinarId).signs.get(p.get("sign_id"));
        if (signers == null) {
            return result(ERR_NO_SIGN, "签到不存在", null);
        }
        signers.add(join.id);
        return result(200, "success", null);
    }

    private MockResponse answer(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        rooms.get(join.webinarId).answers.put(p.get("ques_id") + "|" + join.id, p.get("answer"));
        return result(200, "success", null);
    }

    private MockResponse interstitial(Map<String, String> p) throws JSONException {
        String account = p.get("uniq_account_id");
        if (account == null || !joins.containsKey(account)) {
            return result(ERR_TOKEN, "用户不存在", null);
        }
        if (!interstitialTokens.containsKey(account)) {
            interstitialTokens.put(account, UUID.randomUUID().toString().replace("-", ""));
        }
        return result(200, "success", new JSONObject().put("token", interstitialTokens.get(account))
                .put("account_id", account).put("app_id", appKey));
    }

    private MockResponse seriesJoin(Map<String, String> p) throws JSONException {
        Room series = rooms.get(p.get("webinar_id"));
        if (series == null || series.resources.isEmpty()) {
            return result(ERR_NO_CLASS, "系列课不存在", null);
        }
        if (!series.password.equals(p.get("password"))) {
            return result(ERR_PASSWORD, "口令错误", null);
        }
        series.seriesToken = UUID.randomUUID().toString().replace("-", "");
        return result(200, "success", new JSONObject().put("series_validator_token", series.seriesToken)
                .put("resource_list", new JSONArray(series.resources)));
    }

    private MockResponse seriesList(Map<String, String> p) throws JSONException {
        Room series = rooms.get(p.get("webinar_id"));
        if (series == null || series.resources.isEmpty()) {
            return result(ERR_NO_CLASS, "系列课不存在", null);
        }
        return result(200, "success", new JSONArray(series.resources));
    }

    private MockResponse switchMics(Map<String, String> p) throws JSONException {
        Join join = joined(p);
        if (join == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        Room room = rooms.get(join.webinarId);
        if ("1".equals(p.get("status"))) {
            if (!room.micInvited.remove(join.id)) {
                return result(ERR_MIC_NOT_INVITED, "未被邀请上麦", null);
            }
            room.onMic.add(join.id);
        } else {
            room.onMic.remove(join.id);
        }
        return result(200, "success", null);
    }

    private MockResponse frameQuiet(Map<String, String> p, boolean frame) throws JSONException {
        Join join = joined(p);
        Join target = joins.get(p.get("target_id"));
        if (join == null || target == null) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        int status = Integer.parseInt(p.get("status"));
        if (frame) {
            target.isFrame = status;
        } else {
            target.isQuiet = status;
        }
        return result(200, "success", null);
    }

    private MockResponse dispatchPlay(String api, Map<String, String> p, HttpUrl url) throws JSONException {
        Room room = rooms.get(p.get("webinar_id"));
        Join join = joins.get(p.get("uid"));
        if (room == null || join == null || !join.webinarId.equals(room.id)) {
            return result(ERR_NO_CLASS, "课堂不存在", null);
        }
        if (api.equals("dispatch_play")) {
            if (room.type != 1 && room.type != 6) {
                return result(ERR_NOT_LIVE, "课堂未在直播", null);
            }
            return result(200, "success", new JSONObject().put("url", "rtmp://" + url.host() + "/live/" + room.id));
        }
        if (api.equals("dispatch_replay") && room.type == 3 && ("/vod/" + room.id + ".m3u8").equals(p.get("uri"))) {
            return result(200, "success", new JSONObject().put("url", "http://" + url.host() + ":" + url.port() + p.get("uri"))
                    .put("duration", room.duration));
        }
        return result(ERR_NOT_LIVE, "没有回放", null);
    }

    /** A plain page image: one colour per file and page */
    private static MockResponse page(String path) throws IOException {
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.25f, 0.95f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        okio.Buffer body = new okio.Buffer().write(out.toByteArray());
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(body);
    }

    /** webinarId/joinId.webinarId of a join of that class: upgraded to the chat WebSocket */
    private MockResponse chatSocket(String tail) {
        String[] parts = tail.split("/");
        final Join join = parts.length == 2 ? joins.get(parts[1].substring(0, Math.max(0, parts[1].indexOf('.')))) : null;
        if (join == null || !join.webinarId.equals(parts[0]) || !parts[1].equals(join.id + "." + join.webinarId)) {
            return new MockResponse().setResponseCode(403);
        }
        final Room room = rooms.get(join.webinarId);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (ClassApi.this) {
                    room.chatSockets.put(webSocket, join.id);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (ClassApi.this) {
                    room.chatSockets.remove(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (ClassApi.this) {
                    room.chatSockets.remove(webSocket);
                }
            }
        });
    }

    /** Sends a chat record to the room's chat sockets (to one join when joinId is set) */
    private void toChat(Room room, String joinId, JSONObject record) throws JSONException {
        String frame;
        try {
            frame = new JSONObject().put("text", URLEncoder.encode(record.toString(), "UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<WebSocket, String> socket : room.chatSockets.entrySet()) {
            if (joinId == null || joinId.equals(socket.getValue())) {
                socket.getKey().send(frame);
            }
        }
    }

    private MockResponse inav(String api, Map<String, String> p, HttpUrl url) throws JSONException {
        Join join = byMessageToken(p.get("access_token"));
        if (join == null || !("inav_" + join.webinarId).equals(p.get("inav_id"))) {
            return result(ERR_TOKEN, "token 无效", null);
        }
        Room room = rooms.get(join.webinarId);
        Set<String> mine = grants(room, join.id);
        String target = p.get("third_party_user_id");
        switch (api) {
            case "inav/get-room-info":
                room.inavMembers.add(join.id);
                return result(200, "success", new JSONObject().put("inav_token", join.token)
                        .put("pushUrl", "rtmp://" + url.host() + "/inav_" + room.id + "/" + join.id)
                        .put("permission", new JSONArray(mine)));
            case "inav/leave":
                room.inavMembers.remove(join.id);
                room.inavOnMic.remove(join.id);
                return result(200, "success", null);
            case "inav/get-members": {
                JSONArray list = new JSONArray();
                for (String member : room.inavMembers) {
                    Join m = joins.get(member);
                    list.put(new JSONObject().put("third_party_user_id", member).put("nick_name", m == null ? "" : m.nickName)
                            .put("status", room.inavOnMic.contains(member) ? 1 : room.inavApplied.contains(member) ? 3 : 0));
                }
                return result(200, "success", new JSONObject().put("list", list));
            }
            case "inav/force-leave":
                if (!join.id.equals(target) && !mine.contains("kick_inav")) {
                    return result(ERR_INAV_PERMISSION, "无权限", null);
                }
                room.inavMembers.remove(target);
                room.inavOnMic.remove(target);
                return result(200, "success", null);
            case "inav/stream-state":
                if ("1".equals(p.get("state"))) {
                    if (!mine.contains("publish_inav_stream")) {
                        return result(ERR_INAV_PERMISSION, "无上麦权限", null);
                    }
                    room.inavOnMic.add(join.id);
                } else {
                    room.inavOnMic.remove(join.id);
                    room.inavApplied.remove(join.id);
                }
                return result(200, "success", null);
            default:
                break;
        }
        String[] needs = {"inav/apply", "apply_inav_publish", "inav/audit", "audit_inav_publish", "inav/invite", "askfor_inav_publish",
                "inav/kick", "kick_inav", "inav/kick-stream", "kick_inav_stream", "inav/broadcast", "publish_inav_another"};
        String need = null;
        for (int i = 0; i < needs.length; i += 2) {
            if (needs[i].equals(api)) {
                need = needs[i + 1];
            }
        }
        if (need == null) {
            return new MockResponse().setResponseCode(404);
        }
        if (!mine.contains(need)) {
            return result(ERR_INAV_PERMISSION, "无权限", null);
        }
        if (api.equals("inav/apply")) {
            room.inavApplied.add(join.id);
        } else if (api.equals("inav/broadcast")) {
            room.broadcasting = "1".equals(p.get("type"));
        } else if (target == null || !room.inavMembers.contains(target)) {
            return result(ERR_TOKEN, "用户不在房间", null);
        } else if (api.equals("inav/audit")) {
            room.inavApplied.remove(target);
            if ("1".equals(p.get("status"))) {
                grants(room, target).add("publish_inav_stream");
            }
        } else if (api.equals("inav/invite")) {
            grants(room, target).add("publish_inav_stream");
        } else {
            room.inavOnMic.remove(target);
            grants(room, target).remove("publish_inav_stream");
            if (api.equals("inav/kick")) {
                room.inavMembers.remove(target);
            }
        }
        return result(200, "success", null);
    }

    // ---- helpers ----

    /** A join's interactive-room permissions: a student may apply to go on the mic */
    private static Set<String> grants(Room room, String joinId) {
        Set<String> set = room.inavGrants.get(joinId);
        if (set == null) {
            set = new LinkedHashSet<>();
            set.add("apply_inav_publish");
            room.inavGrants.put(joinId, set);
        }
        return set;
    }

    /** The join named by join_id whose token matches (and whose class is webinar_id when sent) */
    private Join joined(Map<String, String> p) {
        Join join = joins.get(p.get("join_id"));
        if (join == null || !join.token.equals(p.get("token"))) {
            return null;
        }
        return join;
    }

    private Join byMessageToken(String token) {
        for (Join join : joins.values()) {
            if (join.messageToken.equals(token)) {
                return join;
            }
        }
        return null;
    }

    private List<JSONObject> conversation(Join join, String groupId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : privateChat) {
            boolean mine = record.optString("user_id").equals(join.id) || record.optString("to").equals(join.id);
            if (mine && record.optString("from_group").equals(groupId)) {
                list.add(record);
            }
        }
        return list;
    }

    private int unreadOf(String key) {
        Integer n = unread.get(key);
        return n == null ? 0 : n;
    }

    private JSONObject chatRecord(String userId, String name, int role, String event, String room, String text) throws JSONException {
        return new JSONObject().put("id", nextId++).put("account_id", userId).put("user_id", userId).put("user_name", name)
                .put("avatar", "").put("event", event).put("room", room).put("time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("role", role).put("data", new JSONObject().put("text", text));
    }

    private boolean signed(Map<String, String> p) {
        if (!appKey.equals(p.get("app_key")) || p.get("sign") == null) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("sign");
        StringBuilder text = new StringBuilder(appSecret);
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        text.append(appSecret);
        return md5(text.toString()).equals(p.get("sign"));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static Map<String, String> query(HttpUrl url) {
        Map<String, String> map = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            map.put(name, url.queryParameter(name));
        }
        return map;
    }

    private static MockResponse result(int code, String msg, Object data) throws JSONException {
        JSONObject body = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            body.put("data", data);
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
