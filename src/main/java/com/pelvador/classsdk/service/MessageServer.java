/*
 * Keeps a Socket.IO connection to the class message server, using the address and token in
 * ClassInfo, and turns incoming "cmd" and "flashMsg" events into MsgInfo objects for a Callback.
 * Setting class data calls connect, which first closes any earlier socket, then registers
 * listeners and connects; disconnect removes those listeners and drops the socket. Payloads are
 * parsed on the socket's thread by getMsgFromStr, which maps the "type" string to a numeric event
 * code and copies fields for that type, building whiteboard strokes through getSteps. Results are
 * posted to the main looper, with flash messages held back by a settable delay. The last page
 * image URL sits in a static field shared by every instance, so sendCurrentPPT and sendDefaultPPT
 * can hand a page change straight to the callback.
 */
package com.pelvador.classsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.classsdk.ClassInfo;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 收发消息
 */
public class MessageServer implements IConnectService {

    private final static String TAG = "MessageServer";
    /**
     * Null until connect succeeds in building a socket, and null again after disconnect.
     */
    private Socket mSocket;
    /**
     * Filled with server, document and page in that order: server "S", document "d1" and page 3
     * give "S/d1/3.jpg".
     */
    public static final String imgUrlFormat = "%s/%s/%s.jpg";

    /**
     * One parsed server message; getMsgFromStr fills only the fields its type needs and leaves the
     * rest at Java defaults.
     */
    public static class MsgInfo {
        /**
         * Stays -1 when the type string matched no case, and such a message is still delivered.
         */
        public int event = -1;
        public String doc;
        public int page;
        public String pptUrl;
        public String type;
        public int created_at;
        public Step step;
        public int showType;
        public int status;
        public int sync_doc;
        public String target_id;
        public String pass_channel_id;
        public String content;
        public String webinar_id;
        public String sign_show_time;
        public String user_id;
        public String id;
        /**
         * Non-null only for "*publishStart", where a missing array becomes an empty one.
         */
        public String[] online;
        public String join_id;
        public int play_type;
        public String nickName;
        public String msg;                  //设备异常时返回的文案
        public String user;
        public String classStatus;
        public int classRole;
        public String record_id;
        public String progress_rate;         //播放的当前时间
        public int time;
        public String phone;
        public int rewardNum;
        public int rewardTotalNum;

    }

    /**
     * One whiteboard or document drawing action, built by getSteps from the message's "data"
     * object.
     */
    public static class Step {
        /**
         * Steps from getSteps never keep this 1, because optInt("id") gives 0 when the key is
         * missing.
         */
        public int id = 1;
        public int type;
        public int color;
        public String pageID;
        public int lineSize;
        /**
         * Null when "points" is absent or empty; each entry is an [x, y] pair.
         */
        public ArrayList<Position> points;
        public int fb;
        public Position sPoint;//左上角坐标
        public Position tPoint;//右下角坐标
        public int fi;
        public int fs;
        public String ft;

    }

    /**
     * A point read from a two-element JSON array; a missing coordinate becomes NaN through
     * optDouble.
     */
    public static class Position {

        public double x;
        public double y;

    }

    /**
     * Connection callbacks and messages from parserMsg run on the main thread; onEvent from
     * sendCurrentPPT or sendDefaultPPT runs on the caller's thread.
     */
    public interface Callback {
        public void onMsgServerConnected();

        public void onMsgServerClosed();

        public void onConnectFailed();

        public void onEvent(MsgInfo o);
    }

    private ClassInfo classData;
    /**
     * These two values pick when parserMsg delivers a message: at once for commands, after
     * mDocumentDelay for flash messages.
     */
    private static final int TYPE_CMD = 1;
    private static final int TYPE_FLASH = 2;
    private Callback mCallback;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whatever thread the
     * socket fires on.
     */
    private Handler mDelivery = null;

    /**
     * The callback and handler must be set before setClassData, because it calls connect, which
     * returns early without a callback and may post a failure through mDelivery.
     */
    public MessageServer(Callback call, ClassInfo data) {
        this.mCallback = call;
        mDelivery = new Handler(Looper.getMainLooper());
        setClassData(data);
    }

    /**
     * Handles "flashMsg" events; only the first argument is parsed.
     */
    private Emitter.Listener flashMsg = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.e(TAG, "flashMsg args = " + args);
            parserMsg(args[0], TYPE_FLASH);

        }
    };

    /**
     * Handles "cmd" events; the payload is parsed on the socket thread and only the delivery is
     * posted.
     */
    private Emitter.Listener cmd = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.e(TAG, "cmd args = " + args[0]);
            parserMsg(args[0], TYPE_CMD);

        }
    };

    /**
     * The connect, connect_error and onDisconnect listeners below carry no data and only forward
     * their state change to the main thread.
     */
    private Emitter.Listener connect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            mDelivery.post(new Runnable() {

                @Override
                public void run() {
                    if (mCallback != null)mCallback.onMsgServerConnected();
                }
            });
        }

    };

    /**
     * Registered for both connect errors and timeouts, and also called directly by connect when
     * the socket cannot be built, so each of these cases reaches onConnectFailed.
     */
    private Emitter.Listener connect_error = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onConnectFailed();
                    }
                }
            });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            mDelivery.post(new Runnable() {

                @Override
                public void run() {
                    if (mCallback != null)
                        mCallback.onMsgServerClosed();
                }
            });
        }
    };

    /**
     * Delay in milliseconds for flash messages only; 0 posts them with no wait.
     */
    private int mDocumentDelay = 0;

    /**
     * Accepts a String or a JSONObject, turns it into text, parses it, and posts the result to the
     * main thread.
     */
    private void parserMsg(Object obj, int type) {

        if (mCallback == null)
            return;

        // A failed String cast leaves this empty, which sends control to the JSONObject branch
        // below.
        String data = "";
        try {
            data = (String) obj;
        } catch (Exception e) {
            // not a String, handled as JSONObject below
        }
        if (TextUtils.isEmpty(data)) {
            try {
                data = ((JSONObject) obj).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A payload that is neither a String nor a JSONObject, or that is empty, is dropped
        // without a callback.
        if (TextUtils.isEmpty(data))
            return;
        final MsgInfo msgInfo = getMsgFromStr(classData, data);
        // Null here only when the text is not a JSON object; an unknown type still yields a
        // message.
        if (msgInfo == null)
            return;
        // With a delay of 2000, a flash message seen just before a command reaches onEvent about
        // two seconds after it, so the two can arrive out of order.
        switch (type) {
            case TYPE_CMD:
                mDelivery.post(new Runnable() {

                    @Override
                    public void run() {
                        // mCallback is checked again at run time as well as when parsing.
                        if (mCallback != null)
                            mCallback.onEvent(msgInfo);
                    }

                });
                break;
            case TYPE_FLASH:
                mDelivery.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null)
                            mCallback.onEvent(msgInfo);
                    }
                }, mDocumentDelay);
                break;
        }

    }

    /**
     * Static, so it can be used without a connection, but it writes the shared mCurrentPPT when it
     * meets a page flip.
     */
    public static MsgInfo getMsgFromStr(ClassInfo classData, String data) {
        MsgInfo message = null;
        try {
            // A JSONException here leaves message null, so the caller gets null.
            JSONObject jb = new JSONObject(data);
            message = new MsgInfo();
            message.type = jb.optString("type");
            Log.e(TAG, "onMsg:" + message.type);
            // optString gives "" for a missing "type", which falls to the default case with event
            // -1.
            switch (message.type) {
                case "*hadResetWebinarRolePwd":
                    message.event = 281;
                    message.classRole = jb.optInt("role_type");
                    break;
                case "*setBigscreen":
                    message.event = 257;
                    message.join_id = jb.optString("join_id");
                    message.target_id = jb.optString("target_id");
                    break;
                case "flipOver":
                    message.event = 6;
                    message.doc = jb.optString("doc");
                    message.page = jb.optInt("page");
                    // The image URL, and with it mCurrentPPT, is set only when class data with a
                    // non-empty document server is given; otherwise pptUrl stays null.
                    if (classData != null && !TextUtils.isEmpty(classData.doc.srv)) {
                        mCurrentPPT = message.pptUrl = String.format(imgUrlFormat, classData.doc.srv,
                                message.doc, message.page);
                    }
                    break;
                case "doc_add":
                    message.event = 24;
                    // Null when the message has no "data" object.
                    message.step = getSteps(jb);
                    break;
                case "doc_del":
                    message.event = 25;
                    message.step = getSteps(jb);
                    break;
                case "doc_delAll":
                    message.event = 32;
                    message.step = getSteps(jb);
                    break;
                case "change_showtype":
                    message.event = 19;
                    message.showType = jb.optInt("showType");
                    break;

                case "*over":
                    message.event = 256;
                    message.webinar_id = jb.optString("webinar_id");
                    break;
                case "*stopBroadcast":
                    message.event = 280;
                    message.sync_doc = jb.optInt("sync_doc");
                    break;
                case "*startBroadcast":
                    message.event = 279;
                    message.pass_channel_id = jb.optString("pass_channel_id");
                    message.sync_doc = jb.optInt("sync_doc");
                    break;
                case "*permitchat":

                    message.event = 4;
                    message.user_id = jb.optString("user_id");
                    message.target_id = jb.optString("target_id");
                    break;

                case "*banchatall":
                    message.event = 263;
                    message.classStatus = jb.optString("status");
                    break;
                case "*disablechat":
                    message.event = 3;
                    message.target_id = jb.optString("target_id");
                    break;
                case "*quiet":

                    message.event = 261;
                    message.join_id = jb.optString("join_id");
                    message.target_id = jb.optString("target_id");
                    message.classStatus = jb.optString("status");
                    break;
                case "*survey":
                    message.event = 18;
                    message.id = jb.optString("survey_id");
                    break;
                case "*announcement":
                    message.event = 9;
                    message.content = jb.optString("content");
                    break;
                case "*prepareJoinMics":
                    message.event = 258;
                    message.join_id = jb.optString("join_id");
                    message.target_id = jb.optString("target_id");
                    message.classStatus = jb.optString("status");
                    break;
                case "*kickout":
                    message.event = 2;
                    message.target_id = jb.optString("target_id");
                    break;
                case "*publishStart":
                    message.event = 33;
                    message.join_id = jb.optString("join_id");
                    message.nickName = jb.optString("nick_name");
                    message.play_type = jb.optInt("play_type");
                    JSONArray arr = jb.optJSONArray("online");
                    if (arr == null) {
                        arr = new JSONArray();
                    }
                    // Sized from the array, so an absent "online" yields a zero-length array.
                    message.online = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        message.online[i] = arr.optString(i);
                        Log.e(TAG, "messageInfo.online " + message.online[i]);
                    }
                    break;
                case "offline":
                    message.event = 265;
                    break;
                case "*publish_start":
                    message.event = 5;
                    break;
                case "*question":
                    message.event = 17;
                    message.status = jb.optInt("status");
                    break;

                case "*startSign":
                    message.event = 16;
                    message.webinar_id = jb.optString("webinar_id");
                    message.id = jb.optString("sign_id");
                    message.user_id = jb.optString("user_id");
                    message.sign_show_time = jb.optString("sign_show_time");
                    break;

                case "*stopSign":
                    message.event = 7;
                    break;

                case "board_init":
                    message.event = 20;
                    break;
                case "board_add":
                    message.event = 21;
                    message.step = getSteps(jb);
                    break;
                case "board_del":
                    message.event = 22;
                    message.step= getSteps(jb);
                    break;
                //客户端清除画板命令
                case "board_delAll":
                    message.event = 23;
                    break;

                //提问相关开始
                case "*create_question":
                    message.event = 34;
                    break;
                case "*push_question":
                    message.event = 35;
                    message.content = jb.toString();
                    break;
                case "*new_push_question":
                    message.event = 38;
                    message.content = jb.toString();
                    message.msg = jb.optString("bu");
                    break;
                case "*stop_answer":
                case "*clear_question":
                    message.event = 37;
                    break;
                case "*publish_answer":
                    message.event = 36;
                    message.content = jb.toString();
                    break;
                case "*new_publish_answer":
                    message.event = 39;
                    message.content = jb.toString();
                    break;

                case "*pauseInterstitial":
                    message.event = 514;
                    message.join_id = jb.optString("join_id");
                    message.record_id = jb.optString("record_id");
                    message.progress_rate = jb.optString("progress_rate");
                    break;
                case "*syncInterstitialProgressRate":
                    message.event = 513;
                    message.join_id = jb.optString("join_id");
                    message.record_id = jb.optString("record_id");
                    message.progress_rate = jb.optString("progress_rate");
                    break;
                case "*stopInterstitial":
                    message.event = 515;
                    message.join_id = jb.optString("join_id");
                    break;
                case "*startCountdown":
                    message.event = 769;
                    message.time = jb.optInt("time");
                    break;
                case "*cancelCountdown":
                    message.event = 770;
                    break;
                case "*rewardStudent":
                    message.event = 1025;
                    // Read as a number and turned into text, so a missing key gives "0".
                    message.target_id = String.valueOf(jb.optInt("target_join_id"));
                    message.nickName = jb.optString("nick_name");
                    message.rewardNum = jb.optInt("reward_num");
                    message.rewardTotalNum = jb.optInt("reward_total_num");
                    break;
                case "*favorSpeaker":
                    message.event = 1281;
                    message.time = jb.optInt("favor_num");
                    break;
                case "*push_questionnaire":
                    message.event = 1537;
                    message.time = jb.optInt("favor_num");
                    break;

                case "*hand":
                    message.event = 277;
                    // "userID" holds JSON text that is parsed again; if that fails, the catch
                    // below returns the message with its event already set but with target_id and
                    // nickName unset.
                    String userId = jb.optString("userID");
                    JSONObject userInfo = new JSONObject(userId);
                    message.target_id = userInfo.optString("join_id");
                    message.nickName = userInfo.optString("nick_name");
                    break;
                case "*operate_callback":
                    message.event = 278;
                    String userIds = jb.optString("userID");
                    JSONObject userInfos = new JSONObject(userIds);
                    message.target_id = userInfos.optString("join_id");
                    message.nickName = userInfos.optString("nick_name");
                    break;
                case "*switchMic":
                    message.event = 274;
                    message.join_id = jb.optString("join_id");
                    message.target_id = jb.optString("target_id");
                    message.classStatus = jb.optString("status");
                    message.classRole = jb.optInt("role_type");//角色类型， 例如：1默认值，主持人，2嘉宾，3观众
                    message.user = jb.optString("user");//返回具体对象值
                    // "user" is JSON text parsed a second time; if it is missing, optString gives
                    // "", parsing throws, and nickName stays unset while the fields above are
                    // kept.
                    JSONObject infos = new JSONObject(message.user);
                    message.nickName = infos.optString("nick_name");
                    break;
                case "*device_error":
                    message.event = 275;
                    message.msg = jb.optString("msg");
                    break;
                case "*kickoutrestore":
                    message.event = 276;
                    message.target_id = jb.optString("target_id");
                    break;

                case "*openHand":
                    message.event = 272;
                    message.classStatus = jb.optString("status");
                    break;
                case "*openScreenSharing":
                    message.event = 273;
                    message.classStatus = jb.optString("status");
                    break;

                case "*mutingAll":
                    message.event = 262;
                    message.classStatus = jb.optString("status");
                    break;
                case "*docMode":
                    message.event = 264;
                    message.classStatus = jb.optString("status");
                    break;
                case "*frame":
                    message.event = 260;
                    message.join_id = jb.optString("join_id");
                    message.target_id = jb.optString("target_id");
                    message.classStatus = jb.optString("status");
                    break;
                case "*force_quit":
                    message.event = 2049;
                    break;
                case "*whiteListUserJoinRoom":
                    message.event = 1793;
                    message.phone = jb.optString("phone");
                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            // A failure after the switch has begun returns the partly filled message rather than
            // null.
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Returns null when there is no "data" object, otherwise a Step whose absent fields take
     * optInt/optString defaults.
     */
    private static Step getSteps(JSONObject jb) throws JSONException {
        Step step = new Step();

        JSONObject data = jb.optJSONObject("data");
        if (null == data)
            return null;
        step.type = data.optInt("type");
        step.color = data.optInt("color");
        step.id = data.optInt("id");
        step.lineSize = data.optInt("lineSize");
        step.pageID = data.optString("pageID");
        JSONArray points = data.optJSONArray("points");
        // points is left null for an absent or empty array, so users of a Step must check it.
        if (points != null && points.length() > 0) {
            step.points = new ArrayList<Position>();
            JSONArray position;
            Position point;
            for (int i = 0; i < points.length(); i++) {
                // Each element must itself be an [x, y] array.
                position = (JSONArray) points.get(i);
                point = new Position();
                point.x = position.optDouble(0);
                point.y = position.optDouble(1);
                step.points.add(point);
            }
        }
        step.fb = data.optInt("fb");
        JSONArray sPoint = data.optJSONArray("sPoint");
        // The two corner points stay null when their arrays are absent.
        if (sPoint != null) {
            Position position = new Position();
            position.x = sPoint.optDouble(0);
            position.y = sPoint.optDouble(1);
            step.sPoint = position;
        }
        JSONArray tPoint = data.optJSONArray("tPoint");
        if (tPoint != null) {
            Position position = new Position();
            position.x = tPoint.optDouble(0);
            position.y = tPoint.optDouble(1);
            step.tPoint = position;
        }
        step.fi = data.optInt("fi");
        step.fs = data.optInt("fs");
        step.ft = data.optString("ft");
        return step;
    }

    /**
     * Takes listeners off and closes the socket, also one that is still connecting or has given
     * up reconnecting.
     */
    @Override
    public void disconnect() {
        if (mSocket != null) {
            // Listeners are removed before disconnecting, so closing the socket here does not post
            // onMsgServerClosed or deliver further messages.
            mSocket.off("flashMsg", flashMsg);
            mSocket.off("cmd", cmd);
            mSocket.off(Socket.EVENT_CONNECT, connect);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, connect_error);
            mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, connect_error);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.disconnect();
            mSocket.close();
            mSocket = null;
        }
    }

    /**
     * Static and shared by all instances; written by page-flip parsing on the socket thread and by
     * sendDefaultPPT, and read by sendCurrentPPT.
     */
    private static String mCurrentPPT;

    /**
     * Delivers the last known page URL again, calling onEvent at once on the caller's thread
     * rather than through the handler.
     */
    public void sendCurrentPPT() {
        if (mCurrentPPT == null)
            return;
        MsgInfo msgInfo = new MsgInfo();
        // Document and page come from classData rather than from the last flip, while the URL
        // comes from mCurrentPPT; curr_page must be a decimal integer string.
        msgInfo.doc = classData.doc.curr_file;
        msgInfo.page = Integer.parseInt(classData.doc.curr_page);
        msgInfo.pptUrl = mCurrentPPT;
        msgInfo.event = 6;
        if (mCallback != null)
            mCallback.onEvent(msgInfo);
    }

    protected void sendDefaultNotice() {
    }

    protected void sendDefaultBoard() {
    }

    /**
     * Builds the opening page event from the class data's current document and page, records its
     * URL for sendCurrentPPT, and delivers it at once on the caller's thread.
     */
    public void sendDefaultPPT() {
        if (classData == null)
            return;
        // The literal text "null" counts as no current document.
        if (TextUtils.isEmpty(classData.doc.curr_file) || classData.doc.curr_file.equals("null") ||
                TextUtils.isEmpty(classData.doc.srv))
            return;
        // curr_page is put into the URL as given, while the page field below is its parsed
        // integer.
        String curDoc = String.format(imgUrlFormat, classData.doc.srv,
                classData.doc.curr_file, classData.doc.curr_page);
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.doc = classData.doc.curr_file;
        msgInfo.page = Integer.parseInt(classData.doc.curr_page);
        msgInfo.pptUrl = curDoc;
        msgInfo.event = 6;
        mCurrentPPT = curDoc;
        if (mCallback != null)
            mCallback.onEvent(msgInfo);
    }

    /**
     * Always closes any earlier socket first, then builds a new one only when class data, a
     * callback, a server and a token are all present.
     */
    @Override
    public void connect() {
        disconnect();
        if (classData == null || mCallback == null)
            return;
        if (TextUtils.isEmpty(classData.message.srv) || TextUtils.isEmpty(classData.message.token))
            return;
        try {
            IO.Options opts = new IO.Options();
            // Sends the token as a query parameter, allows five reconnection attempts, uses only
            // the websocket transport, and with forceNew gets its own manager instead of sharing
            // one.
            opts.query = "token=" + classData.message.token;
            opts.reconnectionAttempts = 5;
            opts.transports = new String[]{"websocket"};
            opts.forceNew = true;
            mSocket = IO.socket(classData.message.srv, opts);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A bad server address reports failure through the same path as a socket connect
            // error.
            connect_error.call();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            connect_error.call();
            return;
        }
        // Listeners are attached before connect() so the first connect or error event cannot be
        // missed.
        mSocket.on(Socket.EVENT_CONNECT, connect);
        mSocket.on(Socket.EVENT_CONNECT_ERROR, connect_error);
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, connect_error);
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.on("flashMsg", flashMsg);
        mSocket.on("cmd", cmd);
        mSocket.connect();
    }

    /**
     * A null argument keeps the old class data and leaves the connection as it is; any non-null
     * value reconnects.
     */
    public void setClassData(ClassInfo data) {
        if (data == null)
            return;
        this.classData = data;
        connect();
    }

    /**
     * Applies to flash messages posted after this call; ones already queued keep the delay they
     * were posted with.
     */
    public void setDelay(int delay) {
        mDocumentDelay = delay;
    }
}
