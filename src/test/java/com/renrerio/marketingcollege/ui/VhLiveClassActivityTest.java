package com.renrerio.marketingcollege.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.standin.AppShellApi;
import com.example.standin.ClassApi;
import com.example.standin.StandIn;
import com.example.standin.StudyApi;
import com.google.gson.JsonObject;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.classsdk.service.MessageBridgeInternalImpl;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.VhClass;
import com.renrerio.marketingcollege.utils.SharedPreferenceExtraKeys;
import com.renrerio.marketingcollege.utils.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The live class screen against the stand-in server (class API, study service) and the class
 * SDK's stand-ins. Room messages and incoming chat are handed to the SDK's IM bridge directly:
 * the SDK's package check refuses this app, so its IM never connects (from behind the check).
 */
@RunWith(RobolectricTestRunner.class)
public class VhLiveClassActivityTest {

    static final String ACCOUNT = "zxy001";

    ClassApi classApi;
    StudyApi studyApi;
    ClassApi.Room room;
    ActivityController<VhLiveClassActivity> controller;
    VhLiveClassActivity activity;

    @Before
    public void setUp() throws Exception {
        AppShellApi appShell = StandIn.appShell();
        appShell.addUser(ACCOUNT, "123456", "13800000001", false);
        classApi = StandIn.server().area(ClassApi.class);
        studyApi = StandIn.server().area(StudyApi.class);
        studyApi.setIntervalSeconds(60);
        // logged in: the study service checks this token
        SharedPreferenceUtil.putData(SharedPreferenceExtraKeys.ACCESS_TOKEN_KEY,
                appShell.issueToken(ACCOUNT, "access", 60 * 60 * 1000L));
        // the SDK's settings as the app gives them (other tests may have pointed it elsewhere)
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        Bundle extra = new Bundle();
        extra.putString("baseUrl", settings.getString("vh_class_base_url"));
        extra.putString("base_yun_url", settings.getString("vh_class_base_yun_url"));
        VHClass.getInstance().initExtra(extra);
        VHClass.getInstance().init(app, settings.getString("vh_class_app_key"), settings.getString("vh_class_app_secret"));
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        VHClass.getInstance().leaveClass();
    }

    /** A class on the stand-in class server, with a new id per test */
    ClassApi.Room addClass(int type) {
        String id = String.valueOf(60000 + (int) (Math.random() * 9999));
        room = classApi.addClass(id, "门店营销直播", type, 0, false);
        room.password = "6688";
        return room;
    }

    /** As the college page's dealRoute does: join through VhClass, then open the screen with the route params */
    void open() throws Exception {
        final String[] joined = new String[1];
        VhClass.getInstance().isCanJohnClass(room.id, "6688", new VhClass.VhClassJohnCallBack() {
            @Override
            public void fail(String msg) {
                joined[0] = "fail " + msg;
            }

            @Override
            public void success() {
                joined[0] = "success";
            }
        });
        until("join", () -> joined[0] != null);
        assertEquals("success", joined[0]);
        JSONObject params = new JSONObject().put("eduId", room.id).put("baseId", "base-1")
                .put("lecturerName", "王老师").put("sourceId", "source-1").put("invitationCode", "6688");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VhLiveClassActivity.class)
                .putExtra("nativeRouteParam", params.toString());
        controller = Robolectric.buildActivity(VhLiveClassActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Runs the main looper until the condition holds; its clock moves on too (delayed work, such
     * as hiding the loading bar 1 s after playback starts, comes due).
     */
    static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.tv_custom_toast);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SDK's IM bridge, as its IM would feed it once connected */
    static MessageBridgeInternalImpl bridge() throws Exception {
        VHClass sdk = VHClass.getInstance();
        Field messages = VHClass.class.getDeclaredField("messageCallback");
        messages.setAccessible(true);
        Field chats = VHClass.class.getDeclaredField("chatCallbackInternal");
        chats.setAccessible(true);
        return new MessageBridgeInternalImpl((MessageServer.Callback) messages.get(sdk),
                (ChatServer.Callback) chats.get(sdk), sdk.getInfo());
    }

    /** A room command ("*..." message) as the IM delivers it */
    static void command(JSONObject msg) throws Exception {
        bridge().onMessage(new JSONObject().put("service_type", "service_custom").put("data", msg.toString()).toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- 1. class state, 8. study progress ----

    @Test
    public void liveClassPlaysAndReportsStudyProgressEveryInterval() throws Exception {
        addClass(1);
        studyApi.setIntervalSeconds(1);
        open();
        until("class info", () -> view(R.id.vh_class_player_view).getVisibility() == View.VISIBLE
                && ((android.view.ViewGroup) view(R.id.vh_class_player_view)).getChildCount() > 0);
        assertTrue(((android.view.ViewGroup) view(R.id.vh_class_player_view)).getChildAt(0) instanceof VHVideoPlayerView);
        assertEquals(View.GONE, view(R.id.ly_vh_class_no_open).getVisibility());
        // the player reports -265 once playing: the loading bar goes 1 s later
        until("playing", () -> view(R.id.loading_progress).getVisibility() == View.GONE);

        until("two reports", () -> studyApi.reports(ACCOUNT, room.id).size() >= 2);
        JsonObject report = studyApi.reports(ACCOUNT, room.id).get(0);
        assertEquals("base-1", report.get("baseId").getAsString());
        assertEquals("source-1", report.get("sourceId").getAsString());
        assertEquals(1, report.get("studyTime").getAsLong());
        assertEquals(2, report.get("coursesType").getAsInt());
        assertEquals(5, report.get("liveType").getAsInt());
    }
}
