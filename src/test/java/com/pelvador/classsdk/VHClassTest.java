/*
 * Drives VHClass, the singleton behind the SDK's public API, against a ClassApi dispatcher served
 * by MockWebServer on loopback. setUp registers class 70001 and points the SDK at the server; each
 * test calls the API and checks both the callback's Result and the server's recorded state;
 * tearDown leaves the class and stops the server. Result folds every callback interface into a
 * value string and a data object. Later tests feed class messages straight into messageCallback or
 * through MessageBridgeInternalImpl. The last tests point VHAPI's static base urls at failing
 * servers to check the error codes.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.example.standin.ClassApi;
import com.example.standin.StandIn;
import com.pelvador.classsdk.data.model.InterstitialInfo;
import com.pelvador.classsdk.data.model.SeriesClassInfo;
import com.pelvador.classsdk.interfaces.ClassCallback;
import com.pelvador.classsdk.interfaces.ClassInfoCallback;
import com.pelvador.classsdk.interfaces.InterstitialInfoCallback;
import com.pelvador.classsdk.interfaces.JSONCallback;
import com.pelvador.classsdk.interfaces.RequestCallback;
import com.pelvador.classsdk.interfaces.SeriesClassJoinCallback;
import com.pelvador.classsdk.interfaces.SeriesClassListCallback;
import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.classsdk.service.MessageBridgeInternalImpl;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.message.ConnectServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The class SDK's public API against the stand-in class server.
 */
@RunWith(RobolectricTestRunner.class)
public class VHClassTest {

    /**
     * The server is built with this key and secret and the SDK is initialised with them;
     * initialising with another secret makes requests fail with 10001.
     */
    static final String KEY = "test-app-key";
    static final String SECRET = "test-app-secret";

    MockWebServer server;
    ClassApi api;
    /**
     * Class 70001 from setUp; tests set its fields, such as password and banchatall, and read its
     * lists, such as hands and micInvited.
     */
    ClassApi.Room live;

    /** What a callback reported: "ok", "ok:<json>" or "<code>:<msg>" */
    static class Result implements RequestCallback, JSONCallback, ClassInfoCallback, InterstitialInfoCallback,
            SeriesClassListCallback, SeriesClassJoinCallback, ChatServer.ChatRecordCallback {
        /**
         * Null until a callback runs; await polls it.
         */
        String value;
        /**
         * Payload of whichever success overload ran, cast by each test to the type it expects.
         */
        Object data;

        public void onSuccess() {
            value = "ok";
        }

        public void onSuccess(String json) {
            value = "ok";
            data = json;
        }

        public void onSuccess(ClassInfo.Webinar webinar) {
            value = "ok";
            data = webinar;
        }

        public void onSuccess(InterstitialInfo info) {
            value = "ok";
            data = info;
        }

        public void onSuccess(List<SeriesClassInfo> list) {
            value = "ok";
            data = list;
        }

        public void onSuccess(String token, List<SeriesClassInfo> list) {
            // Series login success is recorded as "ok:<token>", which the series test cuts with
            // substring(3).
            value = "ok:" + token;
            data = list;
        }

        public void onDataLoaded(int total, int curr, List<ChatServer.ChatInfo> list) {
            // Chat history success is recorded as "ok:<total>/<curr>", for example ok:2/2 for the
            // page request.
            value = "ok:" + total + "/" + curr;
            data = list;
        }

        public void onError(int code, String msg) {
            // Errors are recorded as "<code>:<msg>", for example 10011 with the server's message
            // for a wrong password.
            value = code + ":" + msg;
        }

        /**
         * Waits up to 10 seconds, idling the main looper on each 5 ms pass. It idles once more
         * after the loop so main-thread work queued by the callback runs before the test asserts,
         * and fails with "no callback" if value stayed null.
         */
        Result await() {
            long end = System.currentTimeMillis() + 10000;
            while (value == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("no callback", value);
            return this;
        }
    }

    /** Serves the class API on this machine and sets the SDK up against it, as an app's init does. */
    public static MockWebServer serve(ClassApi api, String key, String secret) throws Exception {
        MockWebServer server = new MockWebServer();
        // The ClassApi instance answers every request as the dispatcher, on a free loopback port.
        server.setDispatcher(api);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Both SDK base urls are set to the server's PREFIX url.
        init(server.url(ClassApi.PREFIX).toString(), key, secret);
        return server;
    }

    /**
     * Sets the SDK up against the stand-in server's class API, whose message server runs with it,
     * with the key and secret of the manifest's vh_class_* meta-data.
     */
    public static ClassApi standIn() {
        ClassApi api = StandIn.server().area(ClassApi.class);
        // Initialises against a fixed https url with fixed key and secret strings; ClassMediaTest
        // uses this path instead of serve.
        init("https://class-api.example" + ClassApi.PREFIX, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        return api;
    }

    static void init(String baseUrl, String key, String secret) {
        Bundle extra = new Bundle();
        // Both keys are set to the same url: a bundle with baseUrl alone leaves BASE_URL
        // unchanged, as initExtraWithOneUrlKeepsBoth shows.
        extra.putString("baseUrl", baseUrl);
        extra.putString("base_yun_url", baseUrl);
        // initExtra is called before init.
        VHClass.getInstance().initExtra(extra);
        VHClass.getInstance().init(RuntimeEnvironment.getApplication(), key, secret);
    }

    @Before
    public void setUp() throws Exception {
        // A new ClassApi per test, so server state never carries across tests; serve then
        // re-initialises the singleton against it.
        api = new ClassApi(KEY, SECRET);
        live = api.addClass("70001", "营销直播课", 1, 0, false);
        server = serve(api, KEY, SECRET);
    }

    @After
    public void tearDown() throws Exception {
        // Leaves the class before shutting the server down.
        VHClass.getInstance().leaveClass();
        server.shutdown();
    }

    /**
     * Joins with a fixed device and nickname and the given password, then waits for the callback.
     */
    Result join(String id, String password) {
        Result r = new Result();
        VHClass.getInstance().joinClass(id, "device-1", "学员甲", password, r);
        return r.await();
    }

    @Test
    public void initExtraPointsTheSdkAtTheServerAndClassInfoAnswers() {
        // BASE_URL now holds the url serve passed through initExtra.
        assertEquals(server.url(ClassApi.PREFIX).toString(), VHAPI.BASE_URL);
        assertTrue(VHClass.getInstance().isInitialized());
        Result r = new Result();
        VHClass.getInstance().getClassInfo("70001", "device-1", r);
        assertEquals("ok", r.await().value);
        ClassInfo.Webinar webinar = (ClassInfo.Webinar) r.data;
        assertEquals("营销直播课", webinar.subject);
        assertEquals(1, webinar.type);
        // getClassInfo does not join
        assertEquals(-1, VHClass.getInstance().getClassStatus());
    }

    @Test
    public void initExtraWithOneUrlKeepsBoth() {
        // Only baseUrl is given, without base_yun_url, so BASE_URL keeps its earlier value.
        String before = VHAPI.BASE_URL;
        Bundle extra = new Bundle();
        extra.putString("baseUrl", "https://elsewhere.example/");
        VHClass.getInstance().initExtra(extra);
        assertEquals(before, VHAPI.BASE_URL);
    }

    @Test
    public void joinFillsTheClassInfo() {
        assertEquals("ok", join("70001", "").value);
        ClassInfo info = VHClass.getInstance().getInfo();
        // Status 1 after a join; -1 is what the tests see when no class is joined.
        assertEquals(1, VHClass.getInstance().getClassStatus());
        assertEquals("学员甲", info.join.nick_name);
        assertNotNull(api.join(info.join.id));
        // rtmpUrl points at the server's dispatch_play for class 70001.
        assertTrue(info.rtmpUrl.contains("/api/dispatch_play?webinar_id=70001"));
        assertFalse(info.isH5Webinar);
        assertNotNull(VHClass.getInstance().getDataReport());
    }

    @Test
    public void joinWithPhoneAndThirdPartyIdentity() {
        // The class now needs password 8888; the longer joinClass overload also sends phone, tag
        // and a third-party user id.
        live.password = "8888";
        Result r = new Result();
        VHClass.getInstance().joinClass("70001", "device-1", "学员乙", "8888", "13800000000", "tag", "uid-9", r);
        assertEquals("ok", r.await().value);
        assertEquals("学员乙", VHClass.getInstance().getInfo().join.nick_name);
    }

    @Test
    public void seriesLoginListAndJoinOfAResource() throws Exception {
        api.addClass("80000", "系列课", 2, 0, false);
        ClassApi.Room lesson = api.addClass("80001", "第一课", 1, 0, false);
        // Series 80000 with password 2468 holds lesson 80001.
        api.addSeries("80000", "2468", lesson, 0);

        Result login = new Result();
        // Login with the series password returns a token and the list of lessons; the first
        // lesson's resource id is 80001.
        VHClass.getInstance().loginSeriesClass("80000", "device-1", "学员甲", "2468", null, login);
        login.await();
        assertTrue(login.value.startsWith("ok:"));
        String token = login.value.substring(3);
        SeriesClassInfo first = ((List<SeriesClassInfo>) login.data).get(0);
        assertEquals("80001", first.getResource_id());

        Result list = new Result();
        VHClass.getInstance().getSeriesClassInfo("80000", list);
        assertEquals("ok", list.await().value);
        assertEquals(1, ((List<?>) list.data).size());

        Result join = new Result();
        // Joins lesson 80001 through the series using the login token; the joined webinar id
        // becomes 80001.
        VHClass.getInstance().joinSeriesClass("0", "80001", token, "80000", "device-1", "学员甲", "", null, null, null, join);
        assertEquals("ok", join.await().value);
        assertEquals("80001", VHClass.getInstance().getInfo().webinar.id);

        Result byPassword = new Result();
        // The same lesson can also be joined through joinClass with the series password instead of
        // a token.
        VHClass.getInstance().joinClass("0", "80001", "80000", "device-1", "学员甲", "2468", null, null, null, byPassword);
        assertEquals("ok", byPassword.await().value);
    }

    @Test
    public void h5JoinGetsThePassRoomButTheUnauthorisedSdkRefusesTheIm() {
        api.addClass("70002", "H5 课", 1, 0, true);
        final List<Integer> events = new ArrayList<>();
        // Only onEvent types are collected, since the IM join result is reported there.
        VHClass.getInstance().addClassCallback(new ClassCallback() {
            public void onMessageReceived(MessageServer.MsgInfo msgInfo) {
            }

            public void onError(int errorCode, String errorMsg) {
            }

            public void onEvent(int type, String msg) {
                events.add(type);
            }
        });
        assertEquals("ok", join("70002", "").value);
        ClassInfo info = VHClass.getInstance().getInfo();
        assertTrue(info.isH5Webinar);
        // The pass room's IM channel is "im_" followed by the class id.
        assertEquals("im_70002", info.pass.paas_im_channel_id);
        // the package check (PelvadorSDK) refuses this app: the IM join fails
        assertEquals(1, events.size());
        // 65537 is the class event the bridge test also sees alongside chat failed, after a state
        // other than connected.
        assertEquals(65537, (int) events.get(0));
    }

    @Test
    public void publicChatSendHistoryAndPages() {
        join("70001", "");
        // The first text has surrounding spaces, and the server stores it trimmed.
        for (String text : new String[]{" 你好 ", "第二条", "第三条"}) {
            Result send = new Result();
            VHClass.getInstance().sendChat(text, send);
            assertEquals("ok", send.await().value);
        }
        assertEquals("你好", api.publicChat("70001").get(0).optJSONObject("data").optString("text"));

        Result history = new Result();
        // getChat(2) returns the last two of three messages in order, and reports total and
        // current as 0/0.
        VHClass.getInstance().getChat(2, history);
        assertEquals("ok:0/0", history.await().value);
        List<ChatServer.ChatInfo> last = (List<ChatServer.ChatInfo>) history.data;
        assertEquals(2, last.size());
        assertEquals("第三条", last.get(1).msgData.text);
        assertEquals("学员甲", last.get(1).user_name);

        Result page = new Result();
        // With both arguments 2, the answer starts with the third message and reports 2/2.
        VHClass.getInstance().getChatByPage(2, 2, page);
        assertEquals("ok:2/2", page.await().value);
        assertEquals("第三条", ((List<ChatServer.ChatInfo>) page.data).get(0).msgData.text);
    }

    @Test
    public void sendChatIsBlockedByTheBanFlags() {
        // With the room ban on, sendChat fails with 50.
        live.banchatall = "1";
        join("70001", "");
        Result all = new Result();
        VHClass.getInstance().sendChat("hi", all);
        assertEquals("50:讲师开启了全体禁言", all.await().value);

        // the room ban lifted and a personal ban for this user arrive as class messages
        VHClass.getInstance().messageCallback.onEvent(msg(263, null, "0"));
        VHClass.getInstance().messageCallback.onEvent(msg(3, VHClass.getInstance().getJoinId(), null));
        Result personal = new Result();
        VHClass.getInstance().sendChat("hi", personal);
        assertEquals("51:您已被讲师禁言", personal.await().value);
        // Neither blocked send reached the server's public chat.
        assertTrue(api.publicChat("70001").isEmpty());
    }

    @Test
    public void privateChatGroupsHistoryUnreadAndSend() throws Exception {
        join("70001", "");
        String me = VHClass.getInstance().getJoinId();
        String token = VHClass.getInstance().getInfo().token;
        // The teacher's message creates a private group for this learner with one unread message.
        api.teacherPrivateMessage("70001", me, "请看第三页");

        Result groups = new Result();
        VHClass.getInstance().getChatGroup("70001", me, token, groups);
        assertEquals("ok", groups.await().value);
        // The group list arrives as a JSON array in text form.
        JSONObject group = new JSONArray((String) groups.data).getJSONObject(0);
        assertEquals(1, group.getInt("role_type"));
        assertEquals(1, group.getInt("not_read_msg_num"));
        String groupId = group.getString("group_id");

        Result send = new Result();
        VHClass.getInstance().sendPrivateChat("收到", groupId, send);
        assertEquals("ok", send.await().value);

        Result history = new Result();
        // getPrivateChat(20, 0, groupId) returns both messages, the teacher's first, with total
        // and current reported as 0/0.
        VHClass.getInstance().getPrivateChat(20, 0, groupId, history);
        assertEquals("ok:0/0", history.await().value);
        List<ChatServer.ChatInfo> records = (List<ChatServer.ChatInfo>) history.data;
        assertEquals(2, records.size());
        assertEquals("请看第三页", records.get(0).msgData.text);
        assertEquals("收到", records.get(1).msgData.text);
        // reading the history resets the unread count on the server
        long end = System.currentTimeMillis() + 5000;
        // The unread count is polled for up to 5 seconds rather than read once.
        while (api.unreadOf(me, groupId) != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(0, api.unreadOf(me, groupId));
    }

    @Test
    public void raiseHandCancelBrushAndRefuseAMicInvitation() {
        join("70001", "");
        String me = VHClass.getInstance().getJoinId();
        Result hand = new Result();
        VHClass.getInstance().hand(hand);
        assertEquals("ok", hand.await().value);
        assertTrue(live.hands.contains(me));

        Result cancel = new Result();
        VHClass.getInstance().cancelBrush("device-1", cancel);
        assertEquals("ok", cancel.await().value);
        assertFalse(live.hands.contains(me));

        Result early = new Result();
        // Refusing before any invitation fails with 55.
        VHClass.getInstance().sendRefuseCmd(early);
        assertEquals("55:暂时没有收到邀请信息!", early.await().value);

        // An invitation needs both the server's micInvited entry and event 258 with status 1 for
        // this learner, delivered to messageCallback.
        live.micInvited.add(me);
        VHClass.getInstance().messageCallback.onEvent(msg(258, me, "1"));
        Result refuse = new Result();
        VHClass.getInstance().sendRefuseCmd(refuse);
        assertEquals("ok", refuse.await().value);
        // The server moves the learner from invited to refused.
        assertTrue(live.refused.contains(me));
        assertFalse(live.micInvited.contains(me));
    }

    @Test
    public void handIsRefusedWhenTheTeacherClosedIt() {
        join("70001", "");
        // Event 272 with status 0 closes hand raising, and hand then fails with 56.
        VHClass.getInstance().messageCallback.onEvent(msg(272, null, "0"));
        Result hand = new Result();
        VHClass.getInstance().hand(hand);
        assertEquals("56:讲师已关闭举手功能", hand.await().value);
    }

    @Test
    public void userInfoFavorSignInAnswerAndInterstitial() throws Exception {
        join("70001", "");
        String me = VHClass.getInstance().getJoinId();

        Result user = new Result();
        VHClass.getInstance().getUserInfo(me, user);
        assertEquals("ok", user.await().value);
        assertEquals("学员甲", new JSONObject((String) user.data).getString("nick_name"));

        Result favor = new Result();
        VHClass.getInstance().favorSpeaker(favor);
        assertEquals("ok", favor.await().value);
        // One favor raises the class's favorNum to 1.
        assertEquals(1, live.favorNum);

        String signId = api.startSign("70001");
        Result sign = new Result();
        VHClass.getInstance().signIn(signId, sign);
        assertEquals("ok", sign.await().value);
        assertTrue(api.signedIn("70001", signId).contains(me));

        Result answer = new Result();
        VHClass.getInstance().submitQuestionAnswer("q1", "B", answer);
        assertEquals("ok", answer.await().value);
        // Answers are stored under "<question>|<join id>".
        assertEquals("B", live.answers.get("q1|" + me));

        Result video = new Result();
        // The answer carries this learner's id as account_id, the app key as app_id and a
        // non-empty token.
        VHClass.getInstance().initVideoParams(video);
        assertEquals("ok", video.await().value);
        InterstitialInfo info = (InterstitialInfo) video.data;
        assertEquals(me, info.account_id);
        assertEquals(KEY, info.app_id);
        assertFalse(info.token.isEmpty());
    }

    @Test
    public void leaveDropsTheClass() {
        join("70001", "");
        VHClass.getInstance().leaveClass();
        assertNull(VHClass.getInstance().getJoinId());
        assertEquals(-1, VHClass.getInstance().getClassStatus());
        Result chat = new Result();
        VHClass.getInstance().getChat(20, chat);
        // After leaving, getChat fails with 12, whereas in
        // unreadableAnswersGiveParseAndRequestErrors it fails with 54.
        assertEquals("12:获取课堂信息失败!", chat.await().value);
    }

    // ---- behind the package check: the IM bridge handed messages directly ----

    static class Recorder implements ClassCallback, ChatServer.Callback {
        /**
         * Plain lists: the tests assert right after each onMessage, so the bridge delivers on the
         * calling thread.
         */
        final List<MessageServer.MsgInfo> messages = new ArrayList<>();
        final List<ChatServer.ChatInfo> chats = new ArrayList<>();
        final List<String> states = new ArrayList<>();

        public void onMessageReceived(MessageServer.MsgInfo msgInfo) {
            messages.add(msgInfo);
        }

        public void onError(int errorCode, String errorMsg) {
        }

        public void onEvent(int type, String msg) {
            states.add("class " + type);
        }

        public void onChatServerConnected() {
            states.add("chat connected");
        }

        public void onChatServerClosed() {
            states.add("chat closed");
        }

        public void onConnectFailed(String msg) {
            states.add("chat failed " + msg);
        }

        public void onChatMessageReceived(ChatServer.ChatInfo messageInfo) {
            chats.add(messageInfo);
        }
    }

    MessageBridgeInternalImpl bridge(Recorder recorder) {
        VHClass.getInstance().addClassCallback(recorder);
        // The bridge uses the singleton's messageCallback, the recorder for chat and the joined
        // info, so a join must come first.
        return new MessageBridgeInternalImpl(VHClass.getInstance().messageCallback, recorder, VHClass.getInstance().getInfo());
    }

    static String custom(JSONObject data) throws Exception {
        // Builds a service_custom envelope whose data field is JSON text, not a nested object.
        return new JSONObject().put("service_type", "service_custom").put("data", data.toString()).toString();
    }

    @Test
    public void bridgeTurnsRoomMessagesIntoClassEventsAndState() throws Exception {
        join("70001", "");
        String me = VHClass.getInstance().getJoinId();
        Recorder recorder = new Recorder();
        MessageBridgeInternalImpl bridge = bridge(recorder);

        bridge.onMessage(custom(new JSONObject().put("type", "*announcement").put("content", "明天休息")));
        assertEquals(9, recorder.messages.get(0).event);
        assertEquals("明天休息", recorder.messages.get(0).content);

        // a personal ban for someone else is dropped, the room ban applies to everybody
        bridge.onMessage(custom(new JSONObject().put("type", "*disablechat").put("target_id", "other")));
        bridge.onMessage(custom(new JSONObject().put("type", "*banchatall").put("status", "1")));
        // Two messages: the announcement and the room ban; the ban aimed at "other" was dropped.
        assertEquals(2, recorder.messages.size());
        assertEquals(263, recorder.messages.get(1).event);
        Result send = new Result();
        VHClass.getInstance().sendChat("hi", send);
        assertEquals("50:讲师开启了全体禁言", send.await().value);

        bridge.onMessage(custom(new JSONObject().put("type", "*prepareJoinMics").put("target_id", me).put("status", "1")));
        // prepareJoinMics with status 1 for this learner sets isAllowMic.
        assertTrue(VHClass.getInstance().isAllowMic());
        bridge.onMessage(custom(new JSONObject().put("type", "*over")));
        // *over moves the class status to 5.
        assertEquals(5, VHClass.getInstance().getClassStatus());

        // not JSON, or without service_type: dropped
        bridge.onMessage("not json");
        bridge.onMessage(new JSONObject().put("data", "{}").toString());
        // Four messages: the two checked earlier plus prepareJoinMics and *over; the last two
        // inputs added none.
        assertEquals(4, recorder.messages.size());

        bridge.onStateChanged(ConnectServer.State.STATE_CONNECTED, 0);
        bridge.onStateChanged(ConnectServer.State.STATE_CONNECTIONG, 7);
        // Connected gives class event 65536 and chat connected. The connecting state with 7 gives
        // 65537 and "chat failed 7", the number being passed through as the message.
        assertEquals("[class 65536, chat connected, class 65537, chat failed 7]", recorder.states.toString());
    }

    @Test
    public void bridgeDeliversPublicChatAndOnlyPrivateChatForMe() throws Exception {
        join("70001", "");
        String me = VHClass.getInstance().getJoinId();
        Recorder recorder = new Recorder();
        MessageBridgeInternalImpl bridge = bridge(recorder);

        JSONObject record = new JSONObject().put("user_id", "9").put("user_name", "讲师").put("event", "msg")
                .put("role", 1).put("data", new JSONObject().put("text", "上课了"));
        // service_im carries the chat record as JSON text in data.text_content.
        bridge.onMessage(new JSONObject().put("service_type", "service_im")
                .put("data", new JSONObject().put("text_content", record.toString()).toString()).toString());
        JSONObject mine = new JSONObject().put("user_id", "9").put("event", "private").put("to", me)
                .put("data", new JSONObject().put("text", "单独说"));
        // A copy of the private message addressed to someone else, which must be dropped.
        JSONObject others = new JSONObject(mine.toString()).put("to", "someone-else");
        bridge.onMessage(custom(mine));
        bridge.onMessage(custom(others));

        // Two chats, the public one and the private one for this learner; chat never reaches the
        // class message list.
        assertEquals(2, recorder.chats.size());
        assertEquals("上课了", recorder.chats.get(0).msgData.text);
        assertEquals(1, recorder.chats.get(0).role);
        assertEquals("单独说", recorder.chats.get(1).msgData.text);
        assertTrue(recorder.messages.isEmpty());
    }

    @Test
    public void bridgeTakesAStartWithoutOnlineUsersAStopSignAndPlainTextChat() throws Exception {
        join("70001", "");
        Recorder recorder = new Recorder();
        MessageBridgeInternalImpl bridge = bridge(recorder);

        bridge.onMessage(custom(new JSONObject().put("type", "*publishStart").put("join_id", "9")));
        bridge.onMessage(custom(new JSONObject().put("type", "*stopSign")));
        assertEquals(33, recorder.messages.get(0).event);
        // A publishStart without an online list gives an empty array.
        assertEquals(0, recorder.messages.get(0).online.length);
        // not the show-type change's event
        assertTrue(recorder.messages.get(1).event != 19);

        // Here data is a plain string rather than an object, and it still fills msgData.text.
        JSONObject record = new JSONObject().put("user_id", "9").put("event", "msg").put("data", "上课了");
        bridge.onMessage(new JSONObject().put("service_type", "service_im")
                .put("data", new JSONObject().put("text_content", record.toString()).toString()).toString());
        bridge.onMessage(custom(new JSONObject().put("user_id", "9").put("event", "private")
                .put("to", VHClass.getInstance().getJoinId()).put("data", "单独说")));
        assertEquals("上课了", recorder.chats.get(0).msgData.text);
        assertEquals("单独说", recorder.chats.get(1).msgData.text);
    }

    // ---- rules ----

    @Test
    public void notInitialisedRefusesClassInfoAndJoin() {
        // Empty key and secret leave the SDK uninitialised; both getClassInfo and joinClass then
        // fail with 10.
        VHClass.getInstance().init(RuntimeEnvironment.getApplication(), "", "");
        Result info = new Result();
        VHClass.getInstance().getClassInfo("70001", "device-1", info);
        assertEquals("10:SDK初始化失败", info.await().value);
        Result join = new Result();
        VHClass.getInstance().joinClass("70001", "device-1", "学员甲", "", join);
        assertEquals("10:SDK初始化失败", join.await().value);
    }

    @Test
    public void serverErrorCodesReachTheCallback() {
        live.password = "8888";
        // A wrong password gives 10011 and an unknown class gives 10010; neither leaves the class
        // joined.
        assertEquals("10011:口令错误", join("70001", "0000").value);
        assertEquals("10010:课堂不存在", join("99999", "").value);
        assertEquals(-1, VHClass.getInstance().getClassStatus());

        // a request signed with another secret is refused
        VHClass.getInstance().init(RuntimeEnvironment.getApplication(), KEY, "wrong-secret");
        Result info = new Result();
        VHClass.getInstance().getClassInfo("70001", "device-1", info);
        assertEquals("10001:签名错误", info.await().value);

        // Restores the right secret and joins with the password before the sign-in check.
        VHClass.getInstance().init(RuntimeEnvironment.getApplication(), KEY, SECRET);
        join("70001", "8888");
        Result sign = new Result();
        VHClass.getInstance().signIn("no-such-sign", sign);
        assertEquals("10030:签到不存在", sign.await().value);
    }

    @Test
    public void unreadableAnswersGiveParseAndRequestErrors() throws Exception {
        MockWebServer broken = new MockWebServer();
        broken.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // A server with no dispatcher answers only from its queue, in order.
            VHAPI.BASE_URL = broken.url("/").toString();
            broken.enqueue(new MockResponse().setBody("<html>not json</html>"));
            Result info = new Result();
            VHClass.getInstance().getClassInfo("70001", "device-1", info);
            // An HTML body fails JSON parsing and gives -2.
            assertEquals("-2:Request Json Parse Exception", info.await().value);

            // a join answer without view_page_urls
            broken.enqueue(new MockResponse().setBody(new JSONObject().put("code", 200).put("data", new JSONObject()
                    .put("webinar", new JSONObject().put("interstitial_progress_rate", new JSONObject())
                            .put("exam_init_info", new JSONObject()).put("answing_question_info", new JSONObject()))
                    .put("join", new JSONObject()).put("message", new JSONObject()).put("chat", new JSONObject())
                    .put("doc", new JSONObject())).toString()));
            assertEquals("-2:Request Json Parse Exception", join("70001", "").value);
            // the half-read join left class info behind, but the class was not joined
            Result chat = new Result();
            VHClass.getInstance().getChat(20, chat);
            // The half-read join leaves this at 54, where leaveClass gives 12.
            assertEquals("54:您已离开课堂,请重新加入!", chat.await().value);

            // A 500 status gives -1 with the retry message.
            broken.enqueue(new MockResponse().setResponseCode(500));
            Result failed = new Result();
            VHClass.getInstance().getClassInfo("70001", "device-1", failed);
            assertEquals("-1:请求失败，请稍后重试！", failed.await().value);
        } finally {
            broken.shutdown();
        }
    }

    @Test
    public void seriesListAndH5PassFailuresReachTheCallback() throws Exception {
        MockWebServer broken = new MockWebServer();
        broken.start(InetAddress.getByName("127.0.0.1"), 0);
        String brokenUrl = broken.url("/").toString();
        String base = VHAPI.BASE_URL;
        VHAPI.BASE_URL = brokenUrl;
        broken.enqueue(new MockResponse().setResponseCode(500));
        Result failed = new Result();
        VHClass.getInstance().getSeriesClassInfo("80000", failed);
        assertEquals("-1:请求失败，请稍后重试！", failed.await().value);
        broken.enqueue(new MockResponse().setBody("<html>not json</html>"));
        Result unreadable = new Result();
        VHClass.getInstance().getSeriesClassInfo("80000", unreadable);
        assertEquals("-2:Request Json Parse Exception", unreadable.await().value);
        // BASE_URL is restored before the H5 join so the class API calls reach the dispatcher
        // again.
        VHAPI.BASE_URL = base;
        // Once shut down, requests to brokenUrl fail on the network.
        broken.shutdown();

        // an H5 class whose pass request fails on the network
        api.addClass("70002", "H5 课", 1, 0, true);
        // Only BASE_YUN_URL, used by the H5 pass request, points at the closed server, so the join
        // fails with -1.
        VHAPI.BASE_YUN_URL = brokenUrl;
        assertEquals("-1:请求失败，请稍后重试！", join("70002", "").value);
    }

    /**
     * Builds a class message with only event, target and class status set, used to drive
     * messageCallback directly.
     */
    static MessageServer.MsgInfo msg(int event, String target, String status) {
        MessageServer.MsgInfo info = new MessageServer.MsgInfo();
        info.event = event;
        info.target_id = target;
        info.classStatus = status;
        return info;
    }
}
