/*
 * Drives VhLiveClassActivity through Robolectric as a student. Each test adds a class to the
 * ClassApi area of StandIn.server(), joins it through VhClass, and opens the screen with route
 * parameters. Room commands and chat arrive through a MessageBridgeInternalImpl built from
 * VHClass's private callbacks. Checks read views, toasts, the latest dialog and the server's
 * records. The helpers advance the main looper's clock, so timed work such as the study-progress
 * timer comes due. tearDown destroys the screen, detaches the presenter, leaves the class and
 * clears VhClass.sInstance so that the next test starts afresh.
 */
package com.renrerio.marketingcollege.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.renrerio.marketingcollege.VhClassTest;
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

/**
 * The live class screen against the stand-in server (class API, study service) and the class
 * SDK's stand-ins. Room messages and incoming chat are handed to the SDK's IM bridge directly:
 * the SDK's package check refuses this app, so its IM never connects (from behind the check).
 */
@RunWith(RobolectricTestRunner.class)
public class VhLiveClassActivityTest {

    /**
     * The user added in setUp, whose token is stored. Study reports are looked up by this account.
     */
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
        // A 60 s interval keeps reports from coming due in most tests, and the progress test
        // lowers it to 1 s.
        studyApi.setIntervalSeconds(60);
        // logged in: the study service checks this token
        SharedPreferenceUtil.putData(SharedPreferenceExtraKeys.ACCESS_TOKEN_KEY,
                appShell.issueToken(ACCOUNT, "access", 60 * 60 * 1000L));
        // VhClass sets the SDK up from the app's settings on its first join (other tests may have pointed it elsewhere)
        VhClassTest.newProcess();
    }

    @After
    public void tearDown() {
        // The exit test destroys the screen itself, so this teardown step runs only where the
        // screen is still alive.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // nothing in the app detaches it: a late answer to this test's requests must not reach the next test
        if (activity != null) {
            activity.mPresenter.detachView();
        }
        // Leaves the SDK's class so that its joined state does not carry into the next test.
        VHClass.getInstance().leaveClass();
        // VhClass initialises the SDK once per process: later tests set it up with their own servers
        setField(null, VhClass.class, "sInstance", null);
    }

    /** A class on the stand-in class server, with a new id per test */
    ClassApi.Room addClass(int type) {
        // Math.random() * 9999 cast to int gives 0 to 9998, so ids run from 60000 to 69998. This
        // keeps the rooms of different tests apart on the shared server.
        String id = String.valueOf(60000 + (int) (Math.random() * 9999));
        room = classApi.addClass(id, "门店营销直播", type, 0, false);
        // The same code that join() sends.
        room.password = "6688";
        return room;
    }

    /** As the college page's dealRoute does: join through VhClass, then open the screen with the route params */
    void open() throws Exception {
        join();
        show();
    }

    void join() throws Exception {
        final String[] joined = new String[1];
        // The answer comes through the callback on the main looper, so until() below has to drive
        // it.
        VhClass.getInstance().isCanJoinClass(room.id, "6688", new VhClass.VhClassJoinCallBack() {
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
    }

    void show() throws Exception {
        // The JSON route parameter read from the nativeRouteParam extra. baseId and sourceId come
        // back in the study reports, and lecturerName appears in the private chat dialog.
        JSONObject params = new JSONObject().put("eduId", room.id).put("baseId", "base-1")
                .put("lecturerName", "王老师").put("sourceId", "source-1").put("invitationCode", "6688");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VhLiveClassActivity.class)
                .putExtra("nativeRouteParam", params.toString());
        // setup() runs create, start, resume and visible, so the screen's first requests are
        // already under way when it returns.
        controller = Robolectric.buildActivity(VhLiveClassActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Runs the main looper until the condition holds; its clock moves on too (delayed work, such
     * as hiding the loading bar 1 s after playback starts, comes due).
     */
    static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Waits up to 15 s of wall time. Each round advances the looper's clock by 100 ms, so a 1
        // s delay comes due after about ten rounds.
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
        // The app may show a custom toast view with tv_custom_toast, and otherwise the plain toast
        // text is read.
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
        // Reads VHClass's private callbacks by reflection. The bridge built from them routes
        // messages the way the SDK's IM would.
        Field messages = VHClass.class.getDeclaredField("messageCallback");
        messages.setAccessible(true);
        Field chats = VHClass.class.getDeclaredField("chatCallbackInternal");
        chats.setAccessible(true);
        return new MessageBridgeInternalImpl((MessageServer.Callback) messages.get(sdk),
                (ChatServer.Callback) chats.get(sdk), sdk.getInfo());
    }

    /** A room command ("*..." message) as the IM delivers it */
    static void command(JSONObject msg) throws Exception {
        // A room command travels as a service_custom message whose data is the command JSON as a
        // string. The idle then runs what the screen posts in response.
        bridge().onMessage(new JSONObject().put("service_type", "service_custom").put("data", msg.toString()).toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- class state, study progress ----

    @Test
    public void liveClassPlaysAndReportsStudyProgressEveryInterval() throws Exception {
        addClass(1);
        studyApi.setIntervalSeconds(1);
        open();
        // The class info answer shows the player container and adds the SDK's player view as its
        // first child.
        until("class info", () -> view(R.id.vh_class_player_view).getVisibility() == View.VISIBLE
                && ((android.view.ViewGroup) view(R.id.vh_class_player_view)).getChildCount() > 0);
        assertTrue(((android.view.ViewGroup) view(R.id.vh_class_player_view)).getChildAt(0) instanceof VHVideoPlayerView);
        assertEquals(View.GONE, view(R.id.ly_vh_class_no_open).getVisibility());
        // the player reports -265 once playing: the loading bar goes 1 s later
        until("playing", () -> view(R.id.loading_progress).getVisibility() == View.GONE);

        // With a 1 s interval, two reports come due after about two seconds of looper time.
        until("two reports", () -> studyApi.reports(ACCOUNT, room.id).size() >= 2);
        JsonObject report = studyApi.reports(ACCOUNT, room.id).get(0);
        assertEquals("base-1", report.get("baseId").getAsString());
        assertEquals("source-1", report.get("sourceId").getAsString());
        // Each report carries the 1 s interval as its studyTime, while coursesType 2 and liveType
        // 5 are the values this screen sends.
        assertEquals(1, report.get("studyTime").getAsLong());
        assertEquals(2, report.get("coursesType").getAsInt());
        assertEquals(5, report.get("liveType").getAsInt());
    }

    String me() {
        return VHClass.getInstance().getJoinId();
    }

    /**
     * Tests that send commands or chat wait here first, because anything sent before the class
     * callback is registered would miss the screen.
     */
    void waitForClass() throws Exception {
        // the class info answer dismisses getClassInfo's loading dialog just before setClassInfo registers the class callback
        until("class info", () -> !((android.app.Dialog) field(activity, com.renrerio.marketingcollege.base.BaseMvpActivity.class, "mLoadingDialog")).isShowing());
    }

    /** A tab of the portrait function strip: 0 讲台, 1 讨论 */
    View tab(int index) {
        // The tabs are the container's direct children, in the order 讲台 then 讨论.
        android.view.ViewGroup tabs = view(R.id.ly_vh_live_class_function_contain);
        return tabs.getChildAt(index);
    }

    int chatRows() {
        android.support.v7.widget.RecyclerView list = view(R.id.lv_chat);
        // The row count of the public chat list, which holds history lines and incoming lines
        // alike.
        return list.getAdapter().getItemCount();
    }

    /** Types into the portrait chat input and taps 发送 */
    void sendFromChatView(String text) {
        ((android.widget.EditText) view(R.id.et_content)).setText(text);
        view(R.id.tv_send).performClick();
    }

    static String chatRecord(String userId, String name, int role, String event, String text) throws Exception {
        // The line format the IM carries. These tests use role 1 for the lecturer and 2 for a
        // classmate, with event msg for public lines and private for private ones.
        return new JSONObject().put("user_id", userId).put("user_name", name).put("role", role).put("event", event)
                .put("data", new JSONObject().put("text", text)).toString();
    }

    // ---- public chat ----

    @Test
    public void publicChatSendsFromTheChatViewAndShowsIncomingMessagesWithTheUnreadDot() throws Exception {
        addClass(1);
        open();
        waitForClass();
        // The chat view is looked up only after the 讨论 tab has been selected and the looper has
        // run.
        tab(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(view(R.id.chat_view));

        sendFromChatView("老师好");
        // The toast follows the server's answer, and the server's public chat then holds the text.
        until("sent", () -> "发送成功".equals(toast()));
        assertEquals("老师好", classApi.publicChat(room.id).get(0).getJSONObject("data").getString("text"));

        // an emoji from the first page goes into the field as its code, with its picture
        view(R.id.iv_emoji).performClick();
        android.support.v4.view.ViewPager pages = view(R.id.vp_emoji);
        until("emoji pages", () -> pages.getVisibility() == View.VISIBLE && pages.getChildCount() > 0);
        android.widget.GridView firstPage = (android.widget.GridView) pages.getChildAt(0);
        // The first emoji page has 18 cells. Position 2 is the third emoji, typed as its code
        // [ee_3] with one ImageSpan showing its picture.
        assertEquals(18, firstPage.getAdapter().getCount());
        firstPage.performItemClick(null, 2, 2);
        android.text.Editable typed = ((android.widget.EditText) view(R.id.et_content)).getText();
        assertEquals("[ee_3]", typed.toString());
        assertEquals(1, typed.getSpans(0, typed.length(), android.text.style.ImageSpan.class).length);
        view(R.id.tv_send).performClick();
        until("emoji sent", () -> classApi.publicChat(room.id).size() == 2);
        assertEquals("[ee_3]", classApi.publicChat(room.id).get(1).getJSONObject("data").getString("text"));

        // pull to refresh reloads the history (our messages come back from the server)
        android.support.v4.widget.SwipeRefreshLayout refresh = view(R.id.swipeRefresh);
        // SwipeRefreshLayout keeps its listener in a private field, so the test calls it directly
        // instead of simulating a pull.
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Two rows, namely the two lines this test sent, as the reloaded history returns them.
        until("history", () -> chatRows() == 2);

        // a classmate's message arrives through the IM; on the 讲台 tab the 讨论 tab shows the dot
        tab(0).performClick();
        // A service_im message wraps the chat record under text_content. While 讲台 is selected, it
        // adds a row and shows the unread dot on 讨论.
        bridge().onMessage(new JSONObject().put("service_type", "service_im").put("data",
                new JSONObject().put("text_content", chatRecord("other", "学员乙", 2, "msg", "我也来了")).toString()).toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab(1).findViewById(R.id.img_circle_unread_function).getVisibility());
        assertEquals(3, chatRows());
        tab(1).performClick();
        // Selecting 讨论 hides the dot as INVISIBLE, so it keeps its space.
        assertEquals(View.INVISIBLE, tab(1).findViewById(R.id.img_circle_unread_function).getVisibility());
    }

    @Test
    public void chatIsNotSentWithoutNetworkAndTheBansHideTheInput() throws Exception {
        addClass(1);
        open();
        waitForClass();
        tab(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen refuses to send and toasts at once. The saved
        // NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        sendFromChatView("断网了");
        assertEquals("当前网络不佳，消息未发送", toast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // the server bans this user before the client knows: the send fails
        classApi.join(me()).banchat = "1";
        // The client still shows the input and sends, and the server's refusal produces a toast
        // starting with 发送失败.
        sendFromChatView("还在吗");
        until("failed", () -> toast() != null && toast().startsWith("发送失败"));

        // the teacher's personal ban, then the ban of all
        command(new JSONObject().put("type", "*disablechat").put("target_id", me()));
        // A personal ban toasts, shows tv_disable_chat with the lecturer's wording, and hides the
        // input row.
        assertEquals("您已被禁言", toast());
        TextView disabled = view(R.id.tv_disable_chat);
        assertEquals(View.VISIBLE, disabled.getVisibility());
        assertEquals("您已被讲师禁言", disabled.getText().toString());
        assertEquals(View.GONE, view(R.id.ly_input).getVisibility());
        // *permitchat lifts the personal ban and brings the input back. *banchatall with status 1
        // then hides it again with the wording for the ban of all.
        command(new JSONObject().put("type", "*permitchat").put("target_id", me()));
        assertEquals("您已被解除禁言", toast());
        assertEquals(View.VISIBLE, view(R.id.ly_input).getVisibility());
        command(new JSONObject().put("type", "*banchatall").put("status", "1"));
        assertEquals("讲师已开启全员禁言", disabled.getText().toString());
        assertEquals(View.GONE, view(R.id.ly_input).getVisibility());
    }

    static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    // ---- private chat ----

    @Test
    public void privateChatWithTheLecturerShowsTheGroupHistoryAndSends() throws Exception {
        addClass(1);
        open();
        waitForClass();
        // the lecturer writes before the screen asks for the group's history
        classApi.teacherPrivateMessage(room.id, me(), "课后留一下");
        // The history is requested by hand after the lecturer's message is on the server, so the
        // unread dot comes from that history.
        activity.mPresenter.getPrivateLiveClassChat();
        until("private dot", () -> view(R.id.img_circle_unread_private).getVisibility() == View.VISIBLE);

        view(R.id.img_more_action).performClick();
        android.app.Dialog more = dialog();
        // The more-actions dialog repeats the dot. Its teacher entry opens the private chat
        // dialog, which becomes the latest dialog.
        assertEquals(View.VISIBLE, more.findViewById(R.id.img_circle_unread).getVisibility());
        more.findViewById(R.id.tv_chat_class_teacher).performClick();
        android.app.Dialog chat = dialog();
        assertTrue(chat.isShowing());
        assertEquals(android.view.Gravity.BOTTOM, chat.getWindow().getAttributes().gravity);
        assertEquals("王老师", ((TextView) chat.findViewById(R.id.tv_teacher_name)).getText().toString());
        android.support.v7.widget.RecyclerView list = chat.findViewById(R.id.list_private_chat_message);
        assertEquals(1, list.getAdapter().getItemCount());
        // Opening the private chat marks it read, so the dot on the screen goes.
        assertEquals(View.INVISIBLE, view(R.id.img_circle_unread_private).getVisibility());

        ((android.widget.EditText) chat.findViewById(R.id.et_content)).setText("好的");
        chat.findViewById(R.id.tv_send).performClick();
        // The message is added after the server accepts it, so the list grows from one history
        // line to two.
        until("sent", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("发送成功", toast());

        // the lecturer's answer arrives while the dialog is open
        JSONObject answer = new JSONObject(chatRecord(room.teacherId, room.teacherName, 1, "private", "辛苦了")).put("to", me());
        // A private line is a service_custom message with event private and a to field naming this
        // user. It lands in the open dialog as the third row.
        bridge().onMessage(new JSONObject().put("service_type", "service_custom").put("data", answer.toString()).toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    // ---- class states ----

    @Test
    public void notStartedClassShowsItsPictureAndRefusesPrivateChatThenStartsOnTheCommand() throws Exception {
        // Type 2 is a class that has not started: the screen shows its no-open panel and disables
        // the hand.
        addClass(2);
        open();
        until("preview", () -> view(R.id.ly_vh_class_no_open).getVisibility() == View.VISIBLE);
        assertEquals("还没开始上课，休息一下吧～", ((TextView) view(R.id.tv_vh_class_no_open)).getText().toString());
        assertFalse(view(R.id.img_vh_hand).isEnabled());

        view(R.id.img_more_action).performClick();
        dialog().findViewById(R.id.tv_chat_class_teacher).performClick();
        android.app.Dialog chat = dialog();
        ((android.widget.EditText) chat.findViewById(R.id.et_content)).setText("在吗");
        chat.findViewById(R.id.tv_send).performClick();
        // The screen refuses the private message with a toast before anything is sent.
        assertEquals("还没开始上课，不能进行私聊哦~", toast());
        chat.dismiss();

        // the lecturer starts the class, later ends it
        room.type = 1;
        // The server's room is already live, so what the screen fetches after *publishStart finds
        // a live class and the player starts.
        command(new JSONObject().put("type", "*publishStart").put("online", new org.json.JSONArray()));
        assertEquals("开始上课啦～", toast());
        assertEquals(View.GONE, view(R.id.ly_vh_class_no_open).getVisibility());
        until("playing", () -> ((android.view.ViewGroup) view(R.id.vh_class_player_view)).getChildCount() > 0
                && view(R.id.loading_progress).getVisibility() == View.GONE);
        assertTrue(view(R.id.img_vh_hand).isEnabled());

        // *over brings back the no-open panel with the end-of-class text and shows the document
        // area's empty state.
        command(new JSONObject().put("type", "*over"));
        assertEquals(View.VISIBLE, view(R.id.ly_vh_class_no_open).getVisibility());
        assertEquals("下课了，休息一下吧～", ((TextView) view(R.id.tv_vh_class_no_open)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.ly_vh_live_class_doc_no_data).getVisibility());
    }

    @Test
    public void aPlayerErrorShowsTheErrorViewWhoseRetryRestartsTheStream() throws Exception {
        addClass(1);
        // joined as live, but the dispatch answers that the class is not live
        join();
        // The join saw a live class, but the server now reports type 2. The stream fails and the
        // error view replaces the player.
        room.type = 2;
        show();
        until("error", () -> view(R.id.ly_vh_class_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.vh_class_player_view).getVisibility());

        // The room is live again before the retry, so tv_return_class restarts a stream that now
        // plays.
        room.type = 1;
        view(R.id.tv_return_class).performClick();
        assertEquals(View.GONE, view(R.id.ly_vh_class_error).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.vh_class_player_view).getVisibility());
        until("playing", () -> view(R.id.loading_progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, view(R.id.ly_vh_class_error).getVisibility());
    }

    // ---- tabs, announcement ----

    @Test
    public void tabsSwitchDocumentAndChatAndTheAnnouncementShowsAndCloses() throws Exception {
        // With docFile set, the server reports a current document, and the 讲台 tab shows one
        // FlashDocumentView.
        addClass(1).docFile = "d1";
        open();
        waitForClass();
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.getFragments().get(0) instanceof com.renrerio.marketingcollege.ui.fragment.DocumentFragment);
        // 讲台: the lecturer's current document page
        until("document", () -> ((android.view.ViewGroup) view(R.id.fl_doc)).getChildCount() == 1);
        assertTrue(((android.view.ViewGroup) view(R.id.fl_doc)).getChildAt(0) instanceof com.pelvador.classsdk.widget.FlashDocumentView);
        assertEquals(View.INVISIBLE, view(R.id.ly_vh_live_class_doc_no_data).getVisibility());
        tab(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.chat_view).getVisibility());
        // The chat tab hides the document fragment without removing it.
        assertTrue(fm.getFragments().get(0).isHidden());

        // In portrait the newline stays in the announcement, and the landscape test shows the same
        // content on one line.
        command(new JSONObject().put("type", "*announcement").put("content", "下周一\n停课"));
        assertEquals(View.VISIBLE, view(R.id.fy_public_content).getVisibility());
        assertEquals("公告：下周一\n停课", ((TextView) view(R.id.tv_public_content)).getText().toString());
        view(R.id.img_public_content).performClick();
        // The close button hides the whole announcement bar as GONE.
        assertEquals(View.GONE, view(R.id.fy_public_content).getVisibility());
    }

    /**
     * Reflective failures are wrapped in AssertionError, so a renamed field fails the test
     * plainly.
     */
    static Object field(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Object target, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The lecturer invites this user to the mic: the invitation dialog opens */
    android.app.Dialog invite() throws Exception {
        // The server's room records the invitation next to the *prepareJoinMics command, which
        // opens the invitation dialog on the screen.
        room.micInvited.add(me());
        command(new JSONObject().put("type", "*prepareJoinMics").put("target_id", me()).put("status", "1"));
        android.app.Dialog invitation = dialog();
        assertNotNull(invitation.findViewById(R.id.tv_hand_mike));
        return invitation;
    }

    int strip() {
        // The number of tiles in the on-mic strip.
        return ((android.view.ViewGroup) view(R.id.rv_vh_live_class_on_line_students)).getChildCount();
    }

    View mainView() {
        // The first child of the player container, which is either the SDK player or a VhLiveView
        // tile.
        return ((android.view.ViewGroup) view(R.id.vh_class_player_view)).getChildAt(0);
    }

    // ---- hand and mic ----

    @Test
    public void raiseHandAndItsRefusalWhenTheLecturerClosedHands() throws Exception {
        addClass(1);
        open();
        waitForClass();
        view(R.id.img_vh_hand).performClick();
        // The hand request goes to the server, whose room then lists this user.
        until("hand", () -> "举手成功".equals(toast()));
        assertTrue(room.hands.contains(me()));

        // *openHand with status 0 disables the button, and a click then toasts the refusal.
        command(new JSONObject().put("type", "*openHand").put("status", "0"));
        assertFalse(view(R.id.img_vh_hand).isEnabled());
        view(R.id.img_vh_hand).performClick();
        until("refused", () -> "讲师已关闭举手功能".equals(toast()));
        command(new JSONObject().put("type", "*openHand").put("status", "1"));
        assertTrue(view(R.id.img_vh_hand).isEnabled());
    }

    /** In a live class, accepts the mic invitation; the RTC engine needs the package check, so entering the room is refused and the loading goes. */
    com.pelvador.classsdk.WatchRTC acceptedInvitationRefused() throws Exception {
        addClass(1);
        open();
        waitForClass();
        // Both permissions are granted first, so accepting goes straight to creating WatchRTC
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        invite().findViewById(R.id.tv_hand_mike).performClick();
        com.pelvador.classsdk.WatchRTC rtc = (com.pelvador.classsdk.WatchRTC) field(activity, VhLiveClassActivity.class, "watchRtc");
        assertNotNull(rtc);
        // Entering the room is refused, so the closing loading dialog marks the end of the attempt
        // while watchRtc stays set.
        until("refused", () -> !((android.app.Dialog) field(activity, com.renrerio.marketingcollege.base.BaseMvpActivity.class, "mLoadingDialog")).isShowing());
        return rtc;
    }

    @Test
    public void onTheMicWithTheLecturerInTheMainViewThenOffTheMicRestoresThePlayer() throws Exception {
        com.pelvador.classsdk.WatchRTC rtc = acceptedInvitationRefused();

        // behind the check: the engine enters the room (the lecturer's stream is in it) and reports to the wrapper
        com.pelvador.rtc.PelvadorRTC engine = (com.pelvador.rtc.PelvadorRTC) field(rtc, com.pelvador.classsdk.WatchRTC.class, "pelvadorRTC");
        // A Room built on the engine with the class's mic token is marked connected and given the
        // lecturer's stream, then set into the engine's private fields with this user's id.
        // Calling the wrapper's delegate then plays out a connection.
        com.pelvador.vhallrtc.client.Room rtcRoom = new com.pelvador.vhallrtc.client.Room(engine, VHClass.getInstance().getInfo().mic_token);
        rtcRoom.setStatus(com.pelvador.vhallrtc.client.Room.VHRoomStatus.VHRoomStatusConnected);
        rtcRoom.getRemoteStreams().add(new com.pelvador.vhallrtc.client.Stream("teacher-stream", room.teacherId, false));
        setField(engine, com.pelvador.rtc.PelvadorRTC.class, "room", rtcRoom);
        setField(engine, com.pelvador.rtc.PelvadorRTC.class, "userId", me());
        ((com.pelvador.vhallrtc.client.Room.RoomDelegate) field(rtc, com.pelvador.classsdk.WatchRTC.class, "delegate"))
                .onDidConnect(rtcRoom, new JSONObject());

        // The strip holds one tile, this user's, while the lecturer's stream takes the main view.
        until("tiles", () -> strip() == 1 && mainView() instanceof com.renrerio.marketingcollege.widget.VhLiveView);
        // Connecting also tells the server that this user is on the mic.
        until("mic up", () -> room.onMic.contains(me()));
        com.renrerio.marketingcollege.widget.VhLiveView mine =
                (com.renrerio.marketingcollege.widget.VhLiveView) ((android.view.ViewGroup) view(R.id.rv_vh_live_class_on_line_students)).getChildAt(0);
        assertEquals(me(), mine.getStream().userId);
        assertEquals(room.teacherId, ((com.renrerio.marketingcollege.widget.VhLiveView) mainView()).getStream().userId);
        assertEquals(View.VISIBLE, view(R.id.scroll_vh_live_class_on_line_students).getVisibility());

        // my tile: camera off (the server records it), then it takes the main view
        mine.performClick();
        android.app.Dialog functions = dialog();
        assertEquals("自己", ((TextView) functions.findViewById(R.id.tv_label_name)).getText().toString());
        ((android.widget.CheckBox) functions.findViewById(R.id.check_on_off_video)).setChecked(false);
        until("camera off", () -> classApi.join(me()).isFrame == 1);
        mine.performClick();
        ((android.widget.CheckBox) dialog().findViewById(R.id.check_on_off_voice)).setChecked(false);
        until("microphone off", () -> classApi.join(me()).isQuiet == 1);
        mine.performClick();
        dialog().findViewById(R.id.tv_switch_video).performClick();
        // tv_switch_video flips the camera, so frontCamera goes false.
        assertFalse(mine.getStream().frontCamera);
        mine.performClick();
        dialog().findViewById(R.id.tv_switch_screen).performClick();
        // Switching screens swaps tiles: this user's tile takes the main view and the lecturer's
        // moves to the strip.
        assertEquals(mine, mainView());
        assertEquals(room.teacherId, ((com.renrerio.marketingcollege.widget.VhLiveView)
                ((android.view.ViewGroup) view(R.id.rv_vh_live_class_on_line_students)).getChildAt(0)).getStream().userId);

        // the lecturer turns my microphone off: the tile shows it
        command(new JSONObject().put("type", "*quiet").put("target_id", me()).put("status", "1"));
        // *quiet and *frame aimed at this user each toast and mark the tile: the audio-off icon
        // shows, and the stream is marked video muted.
        assertEquals("您已被禁止声音", toast());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_close_audio).getVisibility());
        command(new JSONObject().put("type", "*frame").put("target_id", me()).put("status", "1"));
        assertEquals("您已被禁止画面", toast());
        assertTrue(mine.getStream().videoMuted);
        // mute all: every tile shows the microphone off
        command(new JSONObject().put("type", "*mutingAll").put("status", "1"));
        // After the swap the strip's first tile is the lecturer's, so its icon shows that mute-all
        // reached the other tiles too.
        View teacherTile = ((android.view.ViewGroup) view(R.id.rv_vh_live_class_on_line_students)).getChildAt(0);
        assertEquals(View.VISIBLE, teacherTile.findViewById(R.id.img_close_audio).getVisibility());

        // the hand button now leaves the mic: the player is back
        view(R.id.img_vh_hand).performClick();
        // Leaving the mic empties the strip, puts the SDK player back and clears watchRtc.
        until("player", () -> mainView() instanceof VHVideoPlayerView);
        assertEquals(0, strip());
        assertNull(field(activity, VhLiveClassActivity.class, "watchRtc"));
    }

    @Test
    public void aPartlyRefusedPermissionAsksForTheSettingsAndRefusingTheInvitationIsSent() throws Exception {
        addClass(1);
        open();
        waitForClass();
        // tv_audio_hand_mike asks for camera and microphone together, as the recorded request
        // shows.
        invite().findViewById(R.id.tv_audio_hand_mike).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(java.util.Arrays.asList(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO),
                java.util.Arrays.asList(request.requestedPermissions));
        // camera allowed, microphone refused
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The result is fed in by hand with the microphone denied. The screen then creates no
        // WatchRTC and prompts for the settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(field(activity, VhLiveClassActivity.class, "watchRtc"));
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) dialog();
        assertEquals("缺少拍照录音权限", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The prompt's positive button starts the app's details settings.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // (the system's permission request came first)
        Intent settings;
        // Started activities are drained in order until the settings intent appears.
        do {
            settings = shadowOf(activity).getNextStartedActivity();
        } while (settings != null && !android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertNotNull(settings);

        // a second invitation refused: the server records the refusal
        invite().findViewById(R.id.tv_hand_mike_refuse).performClick();
        // The refusal reaches the server, which moves this user from invited to refused.
        until("refusal", () -> room.refused.contains(me()));
        assertFalse(room.micInvited.contains(me()));
    }

    /** The device turns: the screen is rebuilt in place (the manifest's configChanges) */
    void rotate(String qualifier) {
        // New qualifiers plus a configuration change keep the same activity and rebuild its layout
        // for the new orientation.
        RuntimeEnvironment.setQualifiers(qualifier);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- rotation, full screen, exit ----

    @Test
    public void landscapeHasItsOwnChatFieldPrivateChatOnTheRightAndTurnsBack() throws Exception {
        addClass(1);
        open();
        waitForClass();
        until("playing", () -> view(R.id.loading_progress).getVisibility() == View.GONE);
        rotate("+land");
        // The landscape layout has its own chat field and no function strip, and the online strip
        // becomes a vertical ScrollView.
        assertNotNull(view(R.id.edit_vh_live_class_land_chat));
        assertNull(view(R.id.vh_live_class_function));
        assertTrue(view(R.id.scroll_vh_live_class_on_line_students) instanceof android.widget.ScrollView);
        // the same player goes on in the new layout, and the document panel is there
        assertTrue(mainView() instanceof VHVideoPlayerView);
        assertNotNull(view(R.id.fl_doc));

        android.widget.EditText field = view(R.id.edit_vh_live_class_land_chat);
        field.setText("横屏发言");
        // The IME send action sends the text, and the field is emptied after the server accepts
        // it.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        until("sent", () -> "发送成功".equals(toast()));
        assertEquals("", field.getText().toString());
        bridge().onMessage(new JSONObject().put("service_type", "service_im").put("data",
                new JSONObject().put("text_content", chatRecord(room.teacherId, room.teacherName, 1, "msg", "大家好")).toString()).toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView lines = view(R.id.list_chat_message_horizontal);
        // The landscape chat list holds the incoming line.
        assertEquals(1, lines.getAdapter().getItemCount());

        // the announcement: one line, "公告" drawn as a badge
        command(new JSONObject().put("type", "*announcement").put("content", "下周一\n停课"));
        CharSequence notice = ((TextView) view(R.id.tv_public_content)).getText();
        // In landscape the content is joined onto one line with 公告 prefixed and no colon. One
        // badge span covers its first two characters.
        assertEquals("公告下周一停课", notice.toString());
        assertEquals(1, ((android.text.Spanned) notice).getSpans(0, 2,
                com.renrerio.marketingcollege.widget.PublicContentRoundBackgroundColorSpan.class).length);

        view(R.id.img_vh_live_class_land_message).performClick();
        // In landscape the private chat dialog sits at the right, where portrait puts it at the
        // bottom.
        assertEquals(android.view.Gravity.RIGHT, dialog().getWindow().getAttributes().gravity);
        dialog().dismiss();

        view(R.id.img_switch_screen).performClick();
        // The switch button requests portrait, and rotate then applies the configuration, which
        // Robolectric does not change by itself.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate("port");
        assertTrue(view(R.id.scroll_vh_live_class_on_line_students) instanceof android.widget.HorizontalScrollView);
        tab(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the public chat kept across both turns (our own line comes back through the IM)
        assertEquals(1, chatRows());
    }

    @Test
    public void fullScreenBackLeavesItAndExitingAfterConfirmationLeavesTheClass() throws Exception {
        addClass(1);
        open();
        waitForClass();
        view(R.id.img_full_screen).performClick();
        // Full screen requests landscape and uses a layout without the hand button while keeping
        // the player.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNull(view(R.id.img_vh_hand));
        assertTrue(mainView() instanceof VHVideoPlayerView);
        // back in full screen leaves full screen
        view(R.id.img_back_vh_live_class).performClick();
        assertNotNull(view(R.id.img_vh_hand));

        // Outside full screen, back asks for confirmation, and cancelling keeps the screen open.
        view(R.id.img_back_vh_live_class).performClick();
        android.app.Dialog confirm = dialog();
        assertEquals("您确定要退出房间吗？", ((TextView) confirm.findViewById(R.id.tv_affirm_content)).getText().toString());
        confirm.findViewById(R.id.bt_affirm_cancel).performClick();
        assertFalse(activity.isFinishing());
        view(R.id.img_back_vh_live_class).performClick();
        dialog().findViewById(R.id.bt_affirm_sure).performClick();
        assertTrue(activity.isFinishing());
        // Destroying runs the leave path. Afterwards the SDK has no join id, the status is -1, and
        // the presenter's disposable is null.
        controller.pause().stop().destroy();
        // left: the SDK has no class any more, the timer is stopped
        assertNull(VHClass.getInstance().getJoinId());
        assertEquals(-1, VHClass.getInstance().getClassStatus());
        assertNull(field(activity.mPresenter, VhLiveClassPresenter.class, "disposable"));
    }

    @Test
    public void inputViewMuteHidesTheInputAndPlainTextIsSentWhole() {
        com.renrerio.marketingcollege.utils.emoji.InputView input =
                new com.renrerio.marketingcollege.utils.emoji.InputView(RuntimeEnvironment.getApplication());
        // disableChat swaps the input row for the ban text, and back again.
        input.disableChat(true);
        assertEquals(View.GONE, input.findViewById(R.id.ly_input).getVisibility());
        assertEquals(View.VISIBLE, input.findViewById(R.id.tv_disable_chat).getVisibility());
        input.disableChat(false);
        assertEquals(View.VISIBLE, input.findViewById(R.id.ly_input).getVisibility());
        assertEquals(View.GONE, input.findViewById(R.id.tv_disable_chat).getVisibility());

        String[] sent = new String[1];
        input.setOnSendClickListener((text, user) -> sent[0] = text);
        ((TextView) input.findViewById(R.id.et_content)).setText("邮箱 a@b.com 时间 10:30");
        input.findViewById(R.id.tv_send).performClick();
        assertEquals("邮箱 a@b.com 时间 10:30", sent[0]);
    }

    @Test
    public void kickedOutTheScreenCloses() throws Exception {
        addClass(1);
        open();
        waitForClass();
        // *kickout aimed at this user toasts and finishes the screen.
        command(new JSONObject().put("type", "*kickout").put("target_id", me()));
        assertEquals("您已被踢出", toast());
        assertTrue(activity.isFinishing());
    }

    static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theWidgetsShowWhatTheyAreGivenLast() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // texts set after construction, before showing
        com.renrerio.marketingcollege.ui.dialog.AffirmDialog affirm = new com.renrerio.marketingcollege.ui.dialog.AffirmDialog(host);
        // Texts set before showDialog must still be the ones the dialog shows.
        affirm.setTitle("提醒");
        affirm.setContent("确定提交作业吗？");
        affirm.setSureText("提交");
        affirm.setCancelText("再想想");
        affirm.showDialog();
        assertEquals("提醒", text(affirm, R.id.tv_affirm_title));
        assertEquals("确定提交作业吗？", text(affirm, R.id.tv_affirm_content));
        assertEquals("提交", text(affirm, R.id.bt_affirm_sure));
        assertEquals("再想想", text(affirm, R.id.bt_affirm_cancel));

        // a function strip given no functions selects none
        com.renrerio.marketingcollege.widget.VhLiveClassFunctionView functions = new com.renrerio.marketingcollege.widget.VhLiveClassFunctionView(host);
        // An empty list leaves no function selected, so the getter returns null.
        functions.setVhLiveClassFunction(new java.util.ArrayList<>());
        assertNull(functions.getVhLiveClassFunctionDto());

        // a row that showed a message, then bound to an entry that is no chat line, keeps nothing of it
        ChatServer.ChatInfo line = new ChatServer.ChatInfo();
        line.event = "msg";
        line.role = 1;
        line.user_name = "王老师";
        line.msgData = new ChatServer.ChatInfo.ChatData();
        line.msgData.text = "大家好";
        ChatServer.ChatInfo online = new ChatServer.ChatInfo();
        online.event = "online";
        com.renrerio.marketingcollege.adapter.ChatAdapter adapter = new com.renrerio.marketingcollege.adapter.ChatAdapter();
        adapter.updateDataSourceList(java.util.Arrays.asList(line, online));
        com.renrerio.marketingcollege.adapter.ChatAdapter.ViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(host), 0);
        // One holder is bound first to a chat line and then to an online event. Afterwards both
        // chat layouts must be hidden.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.layout_chat_left).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.layout_chat_right).getVisibility());
    }

    @Test
    public void aPersonalBanHoldsThroughTurnsAndFullScreenWhichBringsTheDocumentBack() throws Exception {
        addClass(1).docFile = "d1";
        open();
        waitForClass();
        // allowed: the chat tab shows the input row
        tab(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.ly_input).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_disable_chat).getVisibility());
        tab(0).performClick();
        // A personal ban set while 讲台 is selected, before any turn.
        command(new JSONObject().put("type", "*disablechat").put("target_id", me()));

        rotate("+land");
        // In landscape the ban hides the landscape chat field.
        assertEquals(View.GONE, view(R.id.edit_vh_live_class_land_chat).getVisibility());
        // full screen and back in landscape: the document panel is in the rebuilt layout
        view(R.id.img_full_screen).performClick();
        view(R.id.img_back_vh_live_class).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After full screen and back, the rebuilt layout gets the document again.
        until("document", () -> view(R.id.fl_doc) != null && ((android.view.ViewGroup) view(R.id.fl_doc)).getChildCount() == 1);
        assertEquals(View.GONE, view(R.id.edit_vh_live_class_land_chat).getVisibility());

        // back in portrait the chat tab, made anew, shows the ban
        rotate("port");
        tab(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chat tab made after the turns still shows the ban.
        assertEquals(View.VISIBLE, view(R.id.tv_disable_chat).getVisibility());
        assertEquals(View.GONE, view(R.id.ly_input).getVisibility());
        // lifting the ban of all keeps the personal ban
        command(new JSONObject().put("type", "*banchatall").put("status", "1"));
        // Lifting the ban of all leaves the personal ban in force, so the input stays hidden.
        command(new JSONObject().put("type", "*banchatall").put("status", "0"));
        assertEquals(View.GONE, view(R.id.ly_input).getVisibility());
    }

    @Test
    public void onTheMicBeforeTheLecturersStreamMyTileOpensItsFunctionsAndTakesTheMainView() throws Exception {
        com.pelvador.classsdk.WatchRTC rtc = acceptedInvitationRefused();
        // behind the check: the room is entered before the lecturer's stream is in it
        com.pelvador.rtc.PelvadorRTC engine = (com.pelvador.rtc.PelvadorRTC) field(rtc, com.pelvador.classsdk.WatchRTC.class, "pelvadorRTC");
        com.pelvador.vhallrtc.client.Room rtcRoom = new com.pelvador.vhallrtc.client.Room(engine, VHClass.getInstance().getInfo().mic_token);
        rtcRoom.setStatus(com.pelvador.vhallrtc.client.Room.VHRoomStatus.VHRoomStatusConnected);
        // No remote stream is added this time, so only this user's tile appears.
        setField(engine, com.pelvador.rtc.PelvadorRTC.class, "room", rtcRoom);
        setField(engine, com.pelvador.rtc.PelvadorRTC.class, "userId", me());
        ((com.pelvador.vhallrtc.client.Room.RoomDelegate) field(rtc, com.pelvador.classsdk.WatchRTC.class, "delegate"))
                .onDidConnect(rtcRoom, new JSONObject());
        until("my tile", () -> strip() == 1);

        View mine = ((android.view.ViewGroup) view(R.id.rv_vh_live_class_on_line_students)).getChildAt(0);
        mine.performClick();
        assertEquals("自己", ((TextView) dialog().findViewById(R.id.tv_label_name)).getText().toString());
        dialog().findViewById(R.id.tv_switch_screen).performClick();
        // With no lecturer stream, the tile moves to the main view and leaves the strip empty.
        assertEquals(mine, mainView());
        assertEquals(0, strip());
    }
}
