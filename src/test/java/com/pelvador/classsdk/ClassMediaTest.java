/*
 * Exercises the class SDK's media side once a class has been joined through VHClass. The live
 * player WatchLive and the replay player WatchVod report to a Heard listener. The on-mic wrapper
 * WatchRTC and the interactive room VHInteractive report to a RoomHeard. MessageServer and
 * ChatServer feed a Channels recorder. Each test joins a class registered on the ClassApi server,
 * then polls a recorder's synchronized log through until, which idles the Robolectric main looper
 * so callbacks posted there run. Where the engine refuses the room, tests reach WatchRTC's private
 * delegate or engine field by reflection and play the engine's part themselves.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.example.standin.ClassApi;
import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.framework.PelvadorSDK;
import com.pelvador.ilss.VHInteractive;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;
import com.pelvador.rtc.PelvadorRTC;
import com.pelvador.vhallrtc.client.FinishCallback;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The class SDK's media: live and replay players, the on-mic RTC wrapper, the message and chat
 * channels, against the stand-in class server and the engine stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassMediaTest {

    /**
     * Class server shared with the SDK; tests add classes to it and read back its rooms, members
     * and grants after SDK calls.
     */
    ClassApi api;

    @Before
    public void setUp() throws Exception {
        // Points the VHClass singleton at the server's class API; this has to happen before join
        // or before any media object is built in the test.
        api = VHClassTest.standIn();
        // Class 70001 is the default class most tests join; its last argument false makes it a
        // non-H5 class, while the H5 classes below pass true.
        api.addClass("70001", "营销直播课", 1, 0, false);
    }

    @After
    public void tearDown() throws Exception {
        // Leaves the class on the singleton so that one test's joined state does not carry into
        // the next.
        VHClass.getInstance().leaveClass();
    }

    /**
     * Polls condition for up to 10 seconds and throws an AssertionError naming what was awaited.
     * Each pass idles the main looper before checking, so a callback posted just before the call
     * is already seen on the first pass.
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The 5 ms pause gives OkHttp and player threads time to progress between looper
            // idles.
            Thread.sleep(5);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Joins with a fixed device, nickname and empty password, and asserts that the callback said
     * ok. It returns the ClassInfo the singleton now holds, the same data later SDK calls in the
     * test work from.
     */
    ClassInfo join(String id) {
        VHClassTest.Result r = new VHClassTest.Result();
        VHClass.getInstance().joinClass(id, "device-1", "学员甲", "", r);
        assertEquals("ok", r.await().value);
        return VHClass.getInstance().getInfo();
    }

    /** What a player listener heard, in order */
    static class Heard implements VHPlayerListener {
        /**
         * Synchronized because player callbacks can arrive on other threads while until reads the
         * list from the test thread.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());

        public void onStateChanged(Constants.State state) {
            // State names are logged unchanged, so tests wait for entries such as BUFFER, START,
            // PAUSE and STOP.
            log.add(state.name());
        }

        public void onEvent(int what, String msg) {
            log.add("event " + what);
        }

        public void onError(int errorCategory, int what, String msg) {
            // Logs as "error <what> <msg>", which is the exact string the refusal tests build and
            // wait for.
            log.add("error " + what + " " + msg);
        }

        /**
         * Returns a condition for until that becomes true once the exact entry has been logged,
         * regardless of its position.
         */
        Callable<Boolean> has(final String entry) {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return log.contains(entry);
                }
            };
        }
    }

    // ---- live playback ----

    @Test
    public void watchLiveStartsPausesResumesStopsAndReleasesAClassicStream() throws Exception {
        join("70001");
        Heard heard = new Heard();
        // Builds a live player on a Robolectric view with a 10000 ms connect timeout, with heard
        // receiving its states and events.
        WatchLive watchLive = new WatchLive.Builder().videoPlayer(new VHVideoPlayerView(RuntimeEnvironment.getApplication()))
                .connectTimeout(10000).listener(heard).build();
        watchLive.start();
        until("playing", heard.has("START"));
        // BUFFER must be the very first state reported, ahead of START.
        assertEquals("BUFFER", heard.log.get(0));
        // Event -265 must already have been reported by the time START was seen.
        assertTrue(heard.log.contains("event -265"));
        watchLive.pause();
        until("paused", heard.has("PAUSE"));
        // start while paused resumes
        watchLive.start();
        // Resumption is shown by a START logged after the first PAUSE, because the earlier START
        // is still in the log.
        until("resumed", new Callable<Boolean>() {
            public Boolean call() {
                return heard.log.lastIndexOf("START") > heard.log.indexOf("PAUSE");
            }
        });
        watchLive.stop();
        until("stopped", heard.has("STOP"));
        // release comes after STOP has been observed.
        watchLive.release();
    }

    @Test
    public void liveOfAClassNotStartedGetsTheDispatchErrorAndAnH5LiveIsRefused() throws Exception {
        // Registered with 2 where 70001 has 1; live playback of this class is expected to end in
        // ClassApi.ERR_NOT_LIVE rather than a stream.
        api.addClass("70004", "未开始", 2, 0, false);
        join("70004");
        Heard heard = new Heard();
        new WatchLive.Builder().videoPlayer(new VHVideoPlayerView(RuntimeEnvironment.getApplication()))
                .listener(heard).build().start();
        until("dispatch error", heard.has("error " + ClassApi.ERR_NOT_LIVE + " 课堂未在直播"));
        // No START in the log means the player never began after the dispatch error.
        assertFalse(heard.log.contains("START"));

        // the SDK's own live player needs the package check this app does not pass
        api.addClass("70002", "H5 课", 1, 0, true);
        // Joining 70002 replaces the joined class on the singleton, so the next player is built
        // while the H5 class is joined.
        join("70002");
        Heard h5 = new Heard();
        new WatchLive.Builder().videoPlayer(new VHVideoPlayerView(RuntimeEnvironment.getApplication()))
                .listener(h5).build().start();
        until("refused", h5.has("error " + PelvadorSDK.ERROR_UNAUTHORISED + " SDK not authorised"));
        assertFalse(h5.log.contains("START"));
    }

    // ---- replay ----

    @Test
    public void watchVodPlaysAJoinedReplayWithItsControls() throws Exception {
        // The server duration is 600; getDuration later returns 600000, so the player reports time
        // in milliseconds.
        api.addClass("70003", "回放课", 3, 0, false).duration = 600;
        join("70003");
        Heard heard = new Heard();
        final WatchVod vod = new WatchVod(RuntimeEnvironment.getApplication());
        vod.setListener(heard);
        vod.start();
        until("playing", heard.has("START"));
        assertTrue(vod.isPlaying());
        assertEquals(600000, vod.getDuration());
        // Seeks to 300000 ms, half of the 600000 ms duration; the position is only checked as at
        // least that, since playback may already have moved past it.
        vod.seekto(300000);
        assertTrue(vod.getPosition() >= 300000);
        // setSpeed returns the speed it applied, expected to equal the 2f asked for.
        assertEquals(2f, vod.setSpeed(2f), 0f);
        vod.pause();
        until("paused", heard.has("PAUSE"));
        assertEquals(Constants.State.PAUSE, vod.getState());
        // Position sampled, then sampled again 30 ms later; while paused the two readings must be
        // equal.
        long at = vod.getPosition();
        Thread.sleep(30);
        assertEquals(at, vod.getPosition());
        // The buffered position must not trail the paused play position.
        assertTrue(vod.getBufferPosition() >= at);
        // cue points come with the SDK's own player only
        assertNull(vod.getCurePoint());
        vod.resume();
        // Checked right after resume with no wait, so resume has to change the playing state
        // before it returns.
        assertTrue(vod.isPlaying());
        vod.stop();
        vod.release();
    }

    // ---- on-mic RTC ----

    /** What the RTC wrapper reported */
    static class RoomHeard implements Room.RoomDelegate, WatchRTCListener {
        /**
         * Synchronized for the same reason as Heard: engine and network callbacks can arrive off
         * the test thread.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());

        public void onDidConnect(Room room, JSONObject msg) {
            log.add("connect");
        }

        public void onDidError(Room room, Room.VHRoomErrorStatus errorStatus, String errorReason) {
            // Appends the status enum name, giving entries such as "error
            // VHRoomErrorUnauthorised".
            log.add("error " + errorStatus);
        }

        public void onDidPublishStream(Room room, Stream stream) {
            log.add("publish");
        }

        public void onDidUnPublishStream(Room room, Stream stream) {
            log.add("unpublish");
        }

        public void onDidSubscribeStream(Room room, Stream stream) {
            log.add("subscribe");
        }

        /**
         * Callbacks left empty here are ones no test waits on.
         */
        public void onDidUnSubscribeStream(Room room, Stream stream) {
        }

        public void onDidAddStream(Room room, Stream stream) {
        }

        public void onDidRemoveStream(Room room, Stream stream) {
        }

        public void onDidChangeStatus(Room room, Room.VHRoomStatus status) {
            log.add("status " + status);
        }

        public void onDidUpdateOfStream(Stream stream, JSONObject msg) {
        }

        public void onReconnect(int times, int max) {
        }

        public void onStreamMixed(JSONObject msg) {
        }

        /**
         * The mic-up success and failure come through WatchRTCListener, which is why the class
         * implements both interfaces.
         */
        public void onPublishMicSuccess() {
            log.add("mic up");
        }

        public void onPublishMicError(String msg, Bundle extra) {
            log.add("mic error " + msg);
        }

        Callable<Boolean> has(final String entry) {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return log.contains(entry);
                }
            };
        }
    }

    /** The wrapper's delegate, which the engine calls once a room is entered */
    static Room.RoomDelegate engineSide(WatchRTC rtc) throws Exception {
        // WatchRTC keeps its engine-facing RoomDelegate in a private field. Tests fetch it by
        // reflection and call its methods directly, because the room entry itself is refused here.
        Field field = WatchRTC.class.getDeclaredField("delegate");
        field.setAccessible(true);
        return (Room.RoomDelegate) field.get(rtc);
    }

    @Test
    public void watchRtcOnTheMicFromBehindThePackageCheck() throws Exception {
        // info.join.id is this learner's id on the server; the mic lists checked below hold these
        // ids.
        final ClassInfo info = join("70001");
        final ClassApi.Room room = api.room("70001");
        RoomHeard heard = new RoomHeard();
        // Constructing the wrapper starts entering the room; the refusal then reaches heard with
        // no further call.
        final WatchRTC rtc = new WatchRTC(RuntimeEnvironment.getApplication(), heard);
        rtc.setWatchRTCListener(heard);
        // the RTC engine needs the package check: entering the room is refused
        until("refused", heard.has("error VHRoomErrorUnauthorised"));
        // A refused entry also moves the room to VHRoomStatusError.
        assertTrue(heard.log.contains("status VHRoomStatusError"));
        // The local 640x480 stream is still created after the refusal; it is the stream later
        // handed to the delegate as published.
        Stream local = rtc.createLocalStream(Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution640x480.getValue(), "class SDK", 1);
        // Publishing while outside a room is reported as VHRoomErrorNotInRoom instead of being
        // thrown.
        rtc.publish();
        until("not in room", heard.has("error VHRoomErrorNotInRoom"));

        // behind it: the engine reports the published stream
        Room.RoomDelegate engine = engineSide(rtc);
        // The learner must be on the server's invited list before the publish report, or the
        // mic-up is refused as in publishWithoutAnInvitationIsTheSwitchMicsError.
        room.micInvited.add(info.join.id);
        // Plays the engine reporting the local stream as published. The test then expects mic up
        // on heard, isPub set, the learner on the server's onMic list and publish logged.
        engine.onDidPublishStream(null, local);
        until("mic up", heard.has("mic up"));
        assertTrue(rtc.isPub);
        assertTrue(room.onMic.contains(info.join.id));
        assertTrue(heard.log.contains("publish"));

        VHClassTest.Result quiet = new VHClassTest.Result();
        // Both mute calls pass 1 for this learner; the server then records 1 in the learner's
        // isQuiet and isFrame.
        rtc.muteAudio(1, info.join.id, quiet);
        assertEquals("ok", quiet.await().value);
        VHClassTest.Result frame = new VHClassTest.Result();
        rtc.muteVideo(1, info.join.id, frame);
        assertEquals("ok", frame.await().value);
        assertEquals(1, api.join(info.join.id).isQuiet);
        assertEquals(1, api.join(info.join.id).isFrame);

        // unpublish finishes asynchronously: isPub is polled until it clears before the server's
        // onMic list is checked.
        rtc.unpublish();
        until("mic down", new Callable<Boolean>() {
            public Boolean call() {
                return !rtc.isPub;
            }
        });
        assertFalse(room.onMic.contains(info.join.id));
        // Leaves the room before releasing the wrapper.
        rtc.leaveRoom();
        rtc.release();
    }

    @Test
    public void h5OnMicGetsTheInteractiveRoomButTheEngineRefusesIt() throws Exception {
        api.addClass("70002", "H5 课", 1, 0, true);
        ClassInfo info = join("70002");
        RoomHeard heard = new RoomHeard();
        // The wrapper is not kept: construction alone runs the interactive init and then the
        // refused room entry.
        new WatchRTC(RuntimeEnvironment.getApplication(), heard);
        until("refused", heard.has("error VHRoomErrorUnauthorised"));
        // init reached the server before the room was entered
        assertTrue(api.room("70002").inavMembers.contains(info.join.id));
    }

    @Test
    public void publishWithoutAnInvitationIsTheSwitchMicsError() throws Exception {
        join("70001");
        RoomHeard heard = new RoomHeard();
        WatchRTC rtc = new WatchRTC(RuntimeEnvironment.getApplication(), heard);
        rtc.setWatchRTCListener(heard);
        Stream local = rtc.createLocalStream(1, "class SDK", 1);
        // No invitation was recorded on the server, so the mic-up that follows the publish report
        // fails with the server's message.
        engineSide(rtc).onDidPublishStream(null, local);
        until("mic error", heard.has("mic error 未被邀请上麦"));
        assertFalse(rtc.isPub);
        // not on the mic: unpublish changes nothing here
        rtc.unpublish();
        assertFalse(heard.log.contains("mic up"));
    }

    @Test
    public void aFailedMicUpStillWithdrawsTheStreamAndAFailedRoomInitIsReported() throws Exception {
        join("70001");
        RoomHeard heard = new RoomHeard();
        WatchRTC rtc = new WatchRTC(RuntimeEnvironment.getApplication(), heard);
        rtc.setWatchRTCListener(heard);
        // behind the package check: an engine whose unpublish is recorded
        final List<String> engine = Collections.synchronizedList(new ArrayList<String>());
        // Swaps WatchRTC's private engine for a PelvadorRTC subclass whose unpublish only records
        // the call, so the test can see whether the stream is withdrawn.
        Field field = WatchRTC.class.getDeclaredField("pelvadorRTC");
        field.setAccessible(true);
        field.set(rtc, new PelvadorRTC(RuntimeEnvironment.getApplication(), true) {
            @Override
            public void unpublish() {
                engine.add("unpublish");
            }
        });
        engineSide(rtc).onDidPublishStream(null, rtc.createLocalStream(1, "class SDK", 1));
        until("mic error", heard.has("mic error 未被邀请上麦"));
        // Even though the mic-up failed, unpublish reaches the engine exactly once, as the
        // singleton-list comparison checks.
        rtc.unpublish();
        assertEquals(Collections.singletonList("unpublish"), engine);

        // an H5 room whose interactive init the server refuses
        api.addClass("70002", "H5 课", 1, 0, true);
        // Changes the pass token on the ClassInfo just joined, so the interactive init presents a
        // token the server rejects.
        join("70002").pass.token = "forged";
        RoomHeard h5 = new RoomHeard();
        WatchRTC h5Rtc = new WatchRTC(RuntimeEnvironment.getApplication(), h5);
        h5Rtc.setWatchRTCListener(h5);
        // The init rejection reaches the listener through onPublishMicError, carrying the server's
        // message.
        until("init error", h5.has("mic error token 无效"));
        // leaving the mic without a local stream
        h5Rtc.release();
    }

    /** The body of an interactive-room answer, or "failure <msg>" */
    static class Http implements okhttp3.Callback {
        /**
         * Volatile because OkHttp calls back on its own thread while await polls from the test
         * thread.
         */
        volatile String value;

        public void onFailure(okhttp3.Call call, java.io.IOException e) {
            value = "failure " + e.getMessage();
        }

        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws java.io.IOException {
            // The whole body is kept as text; a body that is not JSON makes await throw.
            value = response.body().string();
        }

        JSONObject await() throws Exception {
            until("answer", new Callable<Boolean>() {
                public Boolean call() {
                    return value != null;
                }
            });
            // A transport failure is wrapped under the key "failure", so callers always get a
            // JSONObject. A later getInt("code") on it throws and fails the test.
            return value.startsWith("failure") ? new JSONObject().put("failure", value) : new JSONObject(value);
        }
    }

    /**
     * Runs init with the pass room id and token from the join and waits for either callback. It
     * then asserts success; a failure shows up in the assertion as "<code> <msg>".
     */
    static void init(VHInteractive room, ClassInfo info) throws Exception {
        final List<String> done = Collections.synchronizedList(new ArrayList<String>());
        room.init(info.pass.inav_id, info.pass.token, new VHInteractive.InitCallback() {
            public void onSuccess() {
                done.add("ok");
            }

            public void onFailure(int code, String msg) {
                done.add(code + " " + msg);
            }
        });
        until("init", new Callable<Boolean>() {
            public Boolean call() {
                return !done.isEmpty();
            }
        });
        assertEquals("ok", done.get(0));
    }

    @Test
    public void interactiveRoomApiIsGatedByThePermissionsTheServerGrants() throws Exception {
        api.addClass("70002", "H5 课", 1, 0, true);
        // A first learner joins and inits its room, giving the second learner another member to
        // invite, list and kick.
        final ClassInfo other = join("70002");
        String otherId = other.join.id;
        VHInteractive otherRoom = new VHInteractive(RuntimeEnvironment.getApplication(), new RoomHeard());
        init(otherRoom, other);
        // Joining again creates a second member, so info and other describe different learners of
        // class 70002, as the two-member list below confirms.
        ClassInfo info = join("70002");
        String me = info.join.id;
        ClassApi.Room room = api.room("70002");
        RoomHeard heard = new RoomHeard();
        VHInteractive mine = new VHInteractive(RuntimeEnvironment.getApplication(), heard);
        init(mine, info);
        // At first only apply_inav_publish is granted, so of the calls below only requestPublish
        // is sent.
        assertEquals(Collections.singleton(VHInteractive.apply_inav_publish), mine.getPermissions());

        // without the permissions nothing is sent: no publish, no invitation
        mine.publish();
        mine.invitePublish(otherId, new Http());
        Http apply = new Http();
        mine.requestPublish(apply);
        // The application is accepted, and the server records this learner among those who
        // applied.
        assertEquals(200, apply.await().getInt("code"));
        assertTrue(room.inavApplied.contains(me));
        // heard is still empty, so the publish without permission never reached the engine, unlike
        // the permitted publish later that logs NotInRoom.
        assertTrue(heard.log.isEmpty());
        // The invitation was not sent, so the other member has not been allowed to push.
        assertFalse(otherRoom.isPushAvailable());

        // granted more on the server, a new init brings the permissions
        api.grant("70002", me, VHInteractive.askfor_inav_publish, VHInteractive.kick_inav);
        init(mine, info);
        assertTrue(mine.isInviteAvailable() && mine.isKickoutRoomAvailable());
        Http invite = new Http();
        mine.invitePublish(otherId, invite);
        assertEquals(200, invite.await().getInt("code"));
        Http members = new Http();
        mine.getMembers(members);
        // The member list holds both joined learners.
        assertEquals(2, members.await().getJSONObject("data").getJSONArray("list").length());
        Http kick = new Http();
        mine.kickoutRoom(otherId, kick);
        assertEquals(200, kick.await().getInt("code"));
        assertFalse(room.inavMembers.contains(otherId));

        // behind the package check: the invitation arrives as an IM message
        mine.onMessage(new JSONObject().put("event", "Inav").put("data", new JSONObject()
                .put("inav_event", VHInteractive.askfor_inav_publish).put("third_party_user_id", me)).toString());
        // An Inav message carrying askfor_inav_publish for this learner's id is what turns pushing
        // on.
        assertTrue(mine.isPushAvailable());
        mine.publish();
        // This time the publish reaches the engine, which reports NotInRoom because the room was
        // never entered.
        until("engine asked", heard.has("error VHRoomErrorNotInRoom"));

        Http broadcast = new Http();
        mine.broadcastRoom(1, broadcast);
        // value is read without await, so the failure for missing bypass settings must be
        // delivered before broadcastRoom returns.
        assertEquals("failure 未设置旁路信息", broadcast.value);
        Http leave = new Http();
        // With null as the first argument, the request still succeeds and the server drops this
        // learner from the members.
        mine.forceLeaveRoom(null, leave);
        assertEquals(200, leave.await().getInt("code"));
        assertFalse(room.inavMembers.contains(me));
    }

    @Test
    public void aBroadcastTheServerRefusesIsNotMixed() throws Exception {
        final List<String> mixer = Collections.synchronizedList(new ArrayList<String>());
        VHInteractive room = new VHInteractive(RuntimeEnvironment.getApplication(), new RoomHeard()) {
            // behind the package check: a mixer that starts
            @Override
            public void configRoomBroadCast(JSONObject config, Object extra, FinishCallback callback) {
                // Records that mixing started and reports success, standing in for the engine
                // call; the test checks this list stays empty.
                mixer.add("start");
                callback.onFinish(200, "");
            }
        };
        MockWebServer yun = new MockWebServer();
        // Port 0 picks a free port on the loopback address.
        yun.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // BASE_YUN_URL is a static field, so every VHInteractive request in the process now
            // goes to this server.
            VHAPI.BASE_YUN_URL = yun.url("/").toString();
            // First queued answer serves init: code 200 with a token, a push url and only the
            // publish_inav_another permission.
            yun.enqueue(new MockResponse().setBody(new JSONObject().put("code", 200).put("data", new JSONObject()
                    .put("inav_token", "t").put("pushUrl", "rtmp://push.example/s")
                    .put("permission", new JSONArray().put(VHInteractive.publish_inav_another))).toString()));
            final List<String> done = Collections.synchronizedList(new ArrayList<String>());
            room.init("inav_1", "token", "b1", new VHInteractive.InitCallback() {
                public void onSuccess() {
                    done.add("ok");
                }

                public void onFailure(int code, String msg) {
                    done.add(msg);
                }
            });
            until("init", new Callable<Boolean>() {
                public Boolean call() {
                    return !done.isEmpty();
                }
            });
            // MockWebServer answers in queue order, so this refusal with code 10040 goes to the
            // broadcast; the wait on init above ensures init took the first answer.
            yun.enqueue(new MockResponse().setBody("{\"code\":10040,\"msg\":\"无权限\"}"));
            Http broadcast = new Http();
            room.broadcastRoom(1, broadcast);
            broadcast.await();
            assertEquals("failure 无权限", broadcast.value);
            // The server's refusal stops broadcastRoom before the mixer is configured.
            assertTrue(mixer.isEmpty());
        } finally {
            // Shut down in finally so a failed assertion does not leave the server running.
            yun.shutdown();
        }
    }

    @Test
    public void h5ReplayOfAnotherPlayTypeHasABufferPosition() throws Exception {
        api.addClass("70005", "H5 回放", 3, 0, true);
        // play_type is changed on the info returned by the join; the test expects
        // getBufferPosition to return 0 for this H5 replay.
        join("70005").record.play_type = 2;
        assertEquals(0, new WatchVod(RuntimeEnvironment.getApplication()).getBufferPosition());
    }

    // ---- message and chat channels ----

    /** What the channels delivered */
    static class Channels implements MessageServer.Callback, ChatServer.Callback {
        /**
         * All three lists are synchronized because the channels deliver on their own threads.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        final List<MessageServer.MsgInfo> messages = Collections.synchronizedList(new ArrayList<MessageServer.MsgInfo>());
        final List<ChatServer.ChatInfo> chats = Collections.synchronizedList(new ArrayList<ChatServer.ChatInfo>());

        public void onMsgServerConnected() {
            log.add("msg connected");
        }

        public void onMsgServerClosed() {
            log.add("msg closed");
        }

        public void onConnectFailed() {
            log.add("msg failed");
        }

        public void onEvent(MessageServer.MsgInfo o) {
            messages.add(o);
        }

        public void onChatServerConnected() {
            log.add("chat connected");
        }

        public void onChatServerClosed() {
            log.add("chat closed");
        }

        /**
         * ChatServer's failure callback takes a message and MessageServer's takes none, so the two
         * overloads log separate entries.
         */
        public void onConnectFailed(String msg) {
            log.add("chat failed");
        }

        public void onChatMessageReceived(ChatServer.ChatInfo messageInfo) {
            chats.add(messageInfo);
        }

        Callable<Boolean> has(final String entry) {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return log.contains(entry);
                }
            };
        }

        /**
         * True once the list holds at least n items; tests then index into it in arrival order.
         */
        Callable<Boolean> count(final List<?> list, final int n) {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return list.size() >= n;
                }
            };
        }
    }

    @Test
    public void messageAndChatChannelsDeliverWhatTheClassApiSends() throws Exception {
        ClassInfo info = join("70001");
        Channels heard = new Channels();
        // Each channel starts connecting from its constructor, using the joined class's data.
        MessageServer messages = new MessageServer(heard, info);
        ChatServer chat = new ChatServer(heard, info);
        until("connected", heard.has("msg connected"));
        until("chat connected", heard.has("chat connected"));

        VHClassTest.Result hand = new VHClassTest.Result();
        VHClass.getInstance().hand(hand);
        assertEquals("ok", hand.await().value);
        // The raise-hand sent through VHClass comes back on the message channel as event 277.
        until("hand", heard.count(heard.messages, 1));
        assertEquals(277, heard.messages.get(0).event);

        // A command of type *announcement arrives as event 9 with its content. A flash flipOver
        // arrives as event 6 whose pptUrl is doc server, doc id and page: srv + "/d1/3.jpg".
        api.command("70001", new JSONObject().put("type", "*announcement").put("content", "十分钟后开始"));
        api.flash("70001", new JSONObject().put("type", "flipOver").put("doc", "d1").put("page", 3));
        until("command and page", heard.count(heard.messages, 3));
        assertEquals(9, heard.messages.get(1).event);
        assertEquals("十分钟后开始", heard.messages.get(1).content);
        assertEquals(6, heard.messages.get(2).event);
        assertEquals(info.doc.srv + "/d1/3.jpg", heard.messages.get(2).pptUrl);

        VHClassTest.Result send = new VHClassTest.Result();
        VHClass.getInstance().sendChat("大家好 +1", send);
        assertEquals("ok", send.await().value);
        // The teacher's private message to this learner arrives after the public chat, as a
        // private event.
        api.teacherPrivateMessage("70001", info.join.id, "请上麦");
        until("chats", heard.count(heard.chats, 2));
        assertEquals("msg", heard.chats.get(0).event);
        assertEquals("大家好 +1", heard.chats.get(0).msgData.text);
        // The learner sent the public chat, so its userId is the learner's own join id.
        assertEquals(info.join.id, heard.chats.get(0).userId);
        assertEquals("private", heard.chats.get(1).event);
        assertEquals("请上麦", heard.chats.get(1).msgData.text);

        messages.disconnect();
        chat.disconnect();
    }

    @Test
    public void channelsRefuseATokenTheServerDidNotGive() throws Exception {
        ClassInfo info = join("70001");
        // Both the message token and the join id are altered on the joined info, so the message
        // and chat channels present credentials the server did not issue.
        info.message.token = "forged";
        info.join.id = "999";
        Channels heard = new Channels();
        new MessageServer(heard, info);
        new ChatServer(heard, info);
        until("msg failed", heard.has("msg failed"));
        until("chat failed", heard.has("chat failed"));
        assertFalse(heard.log.contains("msg connected"));
        assertFalse(heard.log.contains("chat connected"));
    }

    @Test
    public void messageChannelSetUpAgainKeepsOneSocketAndTakesEachCommand() throws Exception {
        ClassInfo info = join("70001");
        Channels heard = new Channels();
        MessageServer messages = new MessageServer(heard, info);
        // again while the first socket is still connecting
        messages.setClassData(info);
        until("connected", heard.has("msg connected"));
        api.command("70001", new JSONObject().put("type", "*publishStart").put("join_id", "9"));
        api.command("70001", new JSONObject().put("type", "*stopSign"));
        until("start and stop sign", heard.count(heard.messages, 2));
        // Waits 300 ms and idles once more, so a duplicate delivery from a second socket would
        // show in the counts below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.messages.size());
        // Exactly one connect callback, though the channel was set up twice.
        assertEquals(1, Collections.frequency(heard.log, "msg connected"));
        assertEquals(33, heard.messages.get(0).event);
        // A publishStart without an online list gives an empty array, not null.
        assertEquals(0, heard.messages.get(0).online.length);
        // not the show-type change's event
        assertTrue(heard.messages.get(1).event != 19);

        // A host containing a space cannot be reached, so setting the channel up again with it
        // reports msg failed.
        info.message.srv = "http://bad host";
        messages.setClassData(info);
        until("failed", heard.has("msg failed"));
    }

    @Test
    public void getMsgFromStrMapsEachTypeToItsEvent() throws Exception {
        // getMsgFromStr is static and needs only the doc server from the ClassInfo, to build page
        // urls.
        ClassInfo info = new ClassInfo();
        info.doc.srv = "http://doc.example";
        // Each row pairs a raw message with the event it must map to; an unknown type maps to -1.
        Object[][] table = {
                {"{\"type\":\"flipOver\",\"doc\":\"a\",\"page\":2}", 6},
                {"{\"type\":\"doc_add\",\"data\":{\"id\":5,\"type\":1,\"pageID\":\"a/2\",\"points\":[[1,2],[3,4]]}}", 24},
                {"{\"type\":\"doc_del\",\"data\":{\"id\":5}}", 25},
                {"{\"type\":\"doc_delAll\",\"data\":{}}", 32},
                {"{\"type\":\"change_showtype\",\"showType\":1}", 19},
                {"{\"type\":\"*over\"}", 256},
                {"{\"type\":\"*kickout\",\"target_id\":\"7\"}", 2},
                {"{\"type\":\"*prepareJoinMics\",\"target_id\":\"7\",\"status\":\"1\"}", 258},
                {"{\"type\":\"*publishStart\",\"online\":[\"7\"]}", 33},
                {"{\"type\":\"*docMode\",\"status\":\"1\"}", 264},
                {"{\"type\":\"no-such-type\"}", -1},
        };
        for (Object[] row : table) {
            // The raw string is the assertion message, so a failure names the row that broke.
            assertEquals((String) row[0], (int) row[1], MessageServer.getMsgFromStr(info, (String) row[0]).event);
        }
        MessageServer.MsgInfo add = MessageServer.getMsgFromStr(info, (String) table[1][0]);
        // doc_add fills step with its pageID and points; [3,4] is the second point, so its x is
        // 3.0.
        assertEquals("a/2", add.step.pageID);
        assertEquals(2, add.step.points.size());
        assertEquals(3.0, add.step.points.get(1).x, 0);
        assertEquals("http://doc.example/a/2.jpg", MessageServer.getMsgFromStr(info, (String) table[0][0]).pptUrl);
        // Input that is not JSON yields null rather than an exception.
        assertNull(MessageServer.getMsgFromStr(info, "not json"));
    }
}
