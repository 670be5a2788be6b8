/*
 * Wraps the RTC base class in a session backed by a room server. init fetches room info over HTTP
 * and, on the main thread, stores the room id, tokens, broadcast id, push URL and a set of
 * permissions. enterRoom then joins the RTC room with the fetched token. onMessage parses
 * signalling messages from PelvadorSDK, updates that permission set when an event names the
 * current user, and forwards events to an OnMessageListener. The request, invite, kick, publish
 * and broadcast calls check the set first. RTC room events pass through an internal delegate,
 * which reports publish state to the server and then forwards them to the caller's delegate.
 */
package com.pelvador.ilss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.framework.PelvadorSDK;
import com.pelvador.framework.connect.IVHService;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.logmanager.L;
import com.pelvador.logmanager.LogInfo;
import com.pelvador.logmanager.LogReporter;
import com.pelvador.message.ConnectServer;
import com.pelvador.rtc.PelvadorRTC;
import com.pelvador.vhallrtc.client.FinishCallback;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连麦实例，实现连麦基础功能
 * 1.进入连麦 2.推、拉流功能 3.离开连麦
 */
public class VHInteractive extends PelvadorRTC implements IVHService {

    private static final String TAG = "VHInteractive";
    /**
     * Main-thread handler. init posts both its failure path and its response handling here, so
     * InitCallback methods and the field updates of a successful init run on the main thread.
     */
    private Handler mHandler;
    //根据rid+原accessToken请求数据
    private String mRoomId = "";
    /**
     * These stay empty until init gets code 200. mRoomId and mAccessToken go with every
     * VHInteractiveApi call below, and mInavToken is what enterRoom hands to the RTC room.
     */
    private String mAccessToken = "";
    //对应原始的token
    private String mInavToken = "";
    /**
     * mBroadcastId is whatever init was given, which is null from the three-argument init.
     * mPushUrl comes from the room info. broadcastRoom refuses to run unless both are non-empty.
     */
    private String mBroadcastId = "";
    private String mPushUrl = "";

    //沉淀权限集合
    private CopyOnWriteArraySet<String> mPermissions = new CopyOnWriteArraySet<>();

    /**
     * Empty until init succeeds; after that it is the room id passed to init.
     */
    @Override
    public String getChannelId() {
        return mRoomId;
    }


    /**
     * Passes the key straight to the shared LogInfo singleton, so it affects every later report
     * that reads LogInfo, including the one init builds for setDataReport.
     */
    public void addExtraLogParam(String key) {
        LogInfo.getInstance().setExtraData(key);
    }

    /**
     * Result of init, always delivered on the main thread. onFailure gets -1 for a network or
     * parse error, and otherwise the server's code and msg.
     */
    public interface InitCallback {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    /**
     * Same as the other constructor with enable set to true. Java runs instance field initializers
     * right after super returns, so the delegate field is already set when setListener receives it
     * here.
     */
    public VHInteractive(final Context context, final Room.RoomDelegate loclistener) {
        super(context, true);
        this.roomDelegate = loclistener;
        setListener(delegate);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * loclistener receives each room event after the internal delegate has handled it. If it is
     * null, events are only handled internally.
     */
    public VHInteractive(final Context context, final Room.RoomDelegate loclistener, boolean enable) {
        super(context, enable);
        this.roomDelegate = loclistener;
        setListener(delegate);
        mHandler = new Handler(Looper.getMainLooper());
    }

    //请提供id + token
    public void init(final String roomid, final String accessToken, final InitCallback callback) {
        // With a null broadcast id, mBroadcastId stays empty, so a later broadcastRoom always
        // fails with the missing-broadcast message.
        init(roomid, accessToken, null, callback);
    }

    /**
     * Fetches room info and records the session fields and permissions only on code 200.
     * Permissions from the response are added to the existing set without clearing it, so a second
     * init keeps entries granted earlier. Each outcome reports event 2007 to LogReporter. On
     * failure it also sets an error string: -1 for network, -2 for parse, or code:msg for a server
     * refusal.
     */
    public void init(final String roomid, final String accessToken, final String broadcastid, final InitCallback callback) {
        VHInteractiveApi.getRoomInfo(roomid, accessToken, broadcastid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the error is logged and reported right away on the HTTP
                // thread; only the callback is posted to the main thread.
                L.e("VHInteractive",e.getMessage());
                LogReporter.getInstance().setErr("-1");
                LogReporter.getInstance().onCollection("2007", false, null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onFailure(-1, "error network,please try later！");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the HTTP callback thread, and only the finished string
                // is handed to the main thread.
                final String content = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(content);
                            String msg = obj.optString("msg");
                            int code = obj.optInt("code");
                            // Example: {"code":200,"data":{...}} takes this branch, while
                            // {"code":403,"msg":"x"} reaches onFailure(403, "x"). A missing code
                            // reads as 0 and also fails.
                            if (code == 200) {

                                // These are assigned before the data fields are read. If
                                // inav_token or pushUrl is missing, getString throws, so the room
                                // id and token stay set while the caller gets onFailure(-1).
                                mRoomId = roomid;
                                mAccessToken = accessToken;
                                mBroadcastId = broadcastid;

                                JSONObject jsonData = obj.optJSONObject("data");
                                //连麦token
                                mInavToken = jsonData.getString("inav_token");
                                //用户推流地址
                                mPushUrl = jsonData.getString("pushUrl");
                                JSONObject jsonLog = jsonData.optJSONObject("log_info");
                                // Each permission entry is cast to String and added. A missing or
                                // empty permission array leaves the set as it was.
                                JSONArray jsonPer = jsonData.optJSONArray("permission");
                                if (jsonPer != null && jsonPer.length() > 0) {
                                    for (int i = 0; i < jsonPer.length(); i++) {
                                        mPermissions.add((String) jsonPer.get(i));
                                    }
                                }
                                LogInfo.getInstance().roomId = mRoomId;
                                if (jsonLog != null)
                                    LogInfo.getInstance().initBaseData(jsonLog);

                                // The JSONObject is parsed from LogInfo's string form after roomId
                                // and the log_info base data are filled in, so the report carries
                                // this room.
                                setDataReport(new JSONObject(LogInfo.getInstance().toString()));
                                // onSuccess runs before the 2007 success report is collected.
                                if (callback != null) callback.onSuccess();
                                LogReporter.getInstance().onCollection("2007", null);
                            } else {
                                if (callback != null) {
                                    callback.onFailure(code, msg);
                                }
                                LogReporter.getInstance().setErr(code + ":" + msg);
                                LogReporter.getInstance().onCollection("2007", false, null);
                            }
                        } catch (JSONException e) {
                            // Any JSONException from parsing ends here, including a missing
                            // inav_token or pushUrl. The caller gets -1 and LogReporter gets -2.
                            e.printStackTrace();
                            if (null != callback)
                                callback.onFailure(-1, "Request data exception");
                            LogReporter.getInstance().setErr("-2");
                            LogReporter.getInstance().onCollection("2007", false, null);
                        }
                    }
                });
            }
        });
    }


    //加入房间
    public void enterRoom(final String uid) {
        // If init has not stored a token, the RTC room is not entered, but the SDK join below
        // still happens.
        if (!TextUtils.isEmpty(mInavToken)) {
            super.enterRoom(mInavToken, uid);
        }
        // Registers this object with PelvadorSDK; from then on onMessage and onConnectStateChanged
        // can be called.
        PelvadorSDK.getInstance().join(this);
    }

    //离开房间
    @Override
    public void leaveRoom() {
        // Leaves the RTC room first, then stops SDK message delivery, then tells the server
        // through onLeave with the current room id and token. onMessage calls this for kick_inav,
        // force_leave_inav and inav_close.
        super.leaveRoom();
        PelvadorSDK.getInstance().leave(this);
        VHInteractiveApi.onLeave(mRoomId, mAccessToken);
    }

    @Override
    public void release() {
        // Same three steps as leaveRoom, with the base class release in place of leaveRoom.
        super.release();
        PelvadorSDK.getInstance().leave(this);
        VHInteractiveApi.onLeave(mRoomId, mAccessToken);
    }

    /**
     * Each listener is a single slot: its setter replaces the previous one, and setting null turns
     * that forwarding off.
     */
    private OnMessageListener mMessageListener;
    private PelvadorConnectService.OnConnectStateChangedListener mOnConnectChangedListener;

    /**
     * onRefreshMemberState fires for every message that parses as JSON, before any other callback.
     * onMessage receives the data object of an Inav event. onRefreshMembers receives the decoded
     * text of any other event.
     */
    public interface OnMessageListener {
        //权限变更
        void onRefreshMemberState();

        //成员变更
        void onRefreshMembers(JSONObject obj);

        //各项服务消息变更
        void onMessage(JSONObject obj);
    }

    public void setOnMessageListener(OnMessageListener listener) {
        this.mMessageListener = listener;
    }

    @Override
    public void onConnectStateChanged(ConnectServer.State state, int code) {
        // Forwards the SDK connection state and code unchanged.
        if (mOnConnectChangedListener != null) {
            mOnConnectChangedListener.onStateChanged(state, code);
        }
    }

    public void setOnConnectChangedListener(PelvadorConnectService.OnConnectStateChangedListener listener) {
        this.mOnConnectChangedListener = listener;
    }

    @Override
    public void onMessage(String msg) {
        // Null or empty messages are dropped before parsing. A message that is not valid JSON is
        // swallowed by the catch at the end, with no listener call.
        if (TextUtils.isEmpty(msg)) return;
        Log.i(TAG, "onMsg:" + msg);
        try {
            JSONObject json = new JSONObject(msg);
            String event = json.optString("event");
            if (mMessageListener != null) {
                // Called for every parsed message, whatever its event, before the event is
                // examined.
                mMessageListener.onRefreshMemberState();
            }
            //服务类消息

            if (event.equals("Inav")) {
                // data and inav_event are required. If either is missing, the getter throws and
                // the message is dropped, though onRefreshMemberState has already fired.
                JSONObject data = json.getJSONObject("data");
                String subEvt = data.getString("inav_event");
                //针对服务事件需要判断事件对象是否是自己
                //当事件对象是自己时更新权限或调用操作方法，否则只抛出消息
                String obj_id = data.optString("third_party_user_id");
                // Events naming the current user change local permissions or state before the
                // listener sees them. A missing third_party_user_id reads as an empty string,
                // which matches only an empty SDK user id.
                switch (subEvt) {
                    //申请上麦 apply_inav_publish
                    //管理员对自己申请上麦的处理通知 audit_inav_publish
                    //自己接收邀请上麦 askfor_inav_publish
                    //管理员踢出自己上麦 kick_inav_stream
                    case "apply_inav_publish":
                        // A publish request from another user is forwarded only to a user holding
                        // the audit permission, the same check that checkPublishRequest makes. The
                        // user's own request is not forwarded.
                        if (!obj_id.equals(PelvadorSDK.getInstance().mUserId)) {//不是自己
                            if (isCheckReqAvailable()) {//管理员操作
                                if (mMessageListener != null) mMessageListener.onMessage(data);
                            }
                        }
                        break;
                    case "audit_inav_publish":
                        // status 1 grants publish_inav_stream and any other status revokes it, so
                        // publish() follows the decision. Example: status 0 for this user removes
                        // the permission. A missing status throws and drops the message.
                        if (obj_id.equals(PelvadorSDK.getInstance().mUserId)) {//是自己
                            //同意
                            if (data.getInt("status") == 1) {
                                mPermissions.add(publish_inav_stream);
                            } else {
                                mPermissions.remove(publish_inav_stream);
                            }
                            if (mMessageListener != null) mMessageListener.onMessage(data);
                        }
                        break;
                    case "askfor_inav_publish":
                        // Accepting an invitation grants publish permission without an audit step.
                        if (obj_id.equals(PelvadorSDK.getInstance().mUserId)) {//是自己
                            //接受邀请 ---变更权限、抛出消息
                            mPermissions.add(publish_inav_stream);
                            if (mMessageListener != null) mMessageListener.onMessage(data);
                        }
                        break;
                    case "kick_inav_stream":
                        // unpublish runs before the permission is removed, and it reports state 2
                        // for the local stream. The listener is told last.
                        if (obj_id.equals(PelvadorSDK.getInstance().mUserId)) {//是自己 自主处理，且因为权限变更所以抛出通知
                            unpublish();
                            mPermissions.remove(publish_inav_stream);
                            if (mMessageListener != null) mMessageListener.onMessage(data);
                        }

                        break;
                    case "kick_inav":
                        // The permission is removed first. The room is then left through
                        // leaveRoom, which also unregisters from the SDK, and only then is the
                        // listener told.
                        if (obj_id.equals(PelvadorSDK.getInstance().mUserId)) {//是自己 自主处理，且因为需要清除权限所以抛出通知
                            mPermissions.remove(publish_inav_stream);
                            leaveRoom();
                            if (mMessageListener != null) mMessageListener.onMessage(data);
                        }

                        break;
                    case "force_leave_inav":
                        // Unlike kick_inav, this leaves the publish permission in the set.
                        if (obj_id.equals(PelvadorSDK.getInstance().mUserId)) {//是自己 自主处理并抛出通知
                            leaveRoom();
                            if (mMessageListener != null) mMessageListener.onMessage(data);
                        }
                        break;
                    // Forwarded for any user, with no identity or permission check.
                    case "user_publish_callback":
                        //抛消息即可
                        if (mMessageListener != null) mMessageListener.onMessage(data);
                        break;
                    // Applies to everyone in the room, so the user id is not checked. There is no
                    // break, so control falls into default, which only breaks.
                    case "inav_close":
                        //抛消息、自动离开房间
                        leaveRoom();
                        if (mMessageListener != null) mMessageListener.onMessage(data);
                    default:
                        break;
                }
                //成员类消息
            } else {
                // Other events carry URL-encoded JSON in text. A missing text yields an empty
                // string, which fails to parse and drops the message through the catch below.
                JSONObject room = new JSONObject(URLDecoder.decode(json.optString("text")));
                if (mMessageListener != null) mMessageListener.onRefreshMembers(room);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取房间成员
     */
    public void getMembers(Callback callback) {
        // Returns without calling the callback when init has not succeeded, so the caller hears
        // nothing.
        if (TextUtils.isEmpty(mRoomId)) return;
        VHInteractiveApi.getRoomMember(mRoomId, mAccessToken, callback);
    }

    /**
     * 申请上麦
     */
    public void requestPublish(Callback callback) {
        // Here and in the gated requests below, a missing permission skips the request and the
        // callback is never invoked.
        if (isReqPushAvailable()) {
            VHInteractiveApi.reqPush(mRoomId, mAccessToken, callback);
        }
    }

    /**
     * 核准上麦请求
     */
    public void checkPublishRequest(String uid, int status, Callback callback) {
        // status is sent as given. Only callers holding audit_inav_publish reach the server.
        if (isCheckReqAvailable()) {
            VHInteractiveApi.checkPushReq(mRoomId, mAccessToken, uid, status, callback);
        }
    }


    /**
     * 邀请上麦
     */
    public void invitePublish(String uid, Callback callback) {
        // The invited user gains publish permission when its askfor_inav_publish event arrives in
        // onMessage.
        if (isInviteAvailable()) {
            VHInteractiveApi.invitePush(mRoomId, mAccessToken, uid, callback);
        }
    }


    /**
     * 踢出房间
     */
    public void kickoutRoom(String target, Callback callback) {
        // The fixed 1 is sent as given; kickoutStream sends the same value.
        if (isKickoutRoomAvailable()) {
            VHInteractiveApi.kickoutRoom(mRoomId, mAccessToken, target, 1, callback);
        }
    }

    /**
     * 踢下麦
     */
    public void kickoutStream(String target, Callback callback) {
        // The target's own client unpublishes and drops its publish permission when the matching
        // kick_inav_stream event reaches its onMessage.
        if (isKickoutStreamAvailable()) {
            VHInteractiveApi.kickoutPush(mRoomId, mAccessToken, target, 1, callback);
        }
    }

    /**
     * 主播拒绝上麦--回调给后台
     */
    public void refusePublish() {
        // Reports state 3 for the local stream id. The other codes sent from here are 1 after a
        // publish succeeds and 2 after unpublish. There is no permission check and no callback.
        VHInteractiveApi.onStateChanged(mRoomId, mAccessToken, String.valueOf(mLocalStream.streamId), 3, null);
    }

    /**
     * 用户下麦--回调给后台
     */
    public void forceLeaveRoom(String uid, Callback callback) {
        // A null uid means the current SDK user.
        if (uid == null) {
            uid = PelvadorSDK.getInstance().getmUserId();
        }
        VHInteractiveApi.forceLeaveRoom(mRoomId, mAccessToken, uid, callback);
    }


    /**
     * 权限及事件
     * {
     * publish_inav_another 设置旁路
     * publish_inav_stream 上麦权限
     * <p>
     * apply_inav_publish 申请上麦
     * audit_inav_publish 核准上麦
     * askfor_inav_publish 邀请上麦
     * <p>
     * kick_inav_stream 踢下麦
     * kick_inav 踢下房间
     * }
     */
    //权限变更
    public final static String publish_inav_another = "publish_inav_another";
    /**
     * Strings in mPermissions double as event names. The is...Available checks below look for the
     * event constants, while publish_inav_stream and publish_inav_another serve only as permission
     * keys.
     */
    public final static String publish_inav_stream = "publish_inav_stream";

    //操作类型
    public final static String apply_inav_publish = "apply_inav_publish";
    public final static String audit_inav_publish = "audit_inav_publish";
    public final static String askfor_inav_publish = "askfor_inav_publish";
    public final static String kick_inav_stream = "kick_inav_stream";
    public final static String kick_inav = "kick_inav";
    public final static String force_leave_inav = "force_leave_inav";//停止上麦
    public final static String user_publish_callback = "user_publish_callback";//用户上麦回调
    public final static String inav_close = "inav_close";//视频连麦关闭


    /**
     * 是否拥有上麦权限
     */
    public boolean isPushAvailable() {
        // publish_inav_stream alone grants publishing. On top of whatever init loaded, onMessage
        // adds or removes it as audit, invite, kick-stream and kick-room events arrive.
        return mPermissions != null && mPermissions.contains(publish_inav_stream);
    }

    /**
     * 是否拥有设置旁路权限
     */
    public boolean isBroadcastRoomAvailable() {
        return mPermissions != null && mPermissions.contains(publish_inav_another);
    }


    /**
     * 是否有申请上麦权限
     */
    public boolean isReqPushAvailable() {
        return mPermissions != null && mPermissions.contains(apply_inav_publish);
    }

    /**
     * 是否有核准上麦权限
     */
    public boolean isCheckReqAvailable() {
        return mPermissions != null && mPermissions.contains(audit_inav_publish);
    }

    /**
     * 是否有邀请上麦权限
     */
    public boolean isInviteAvailable() {
        return mPermissions != null && mPermissions.contains(askfor_inav_publish);
    }

    /**
     * 是否有踢出房间权限
     */
    public boolean isKickoutRoomAvailable() {
        return mPermissions != null && mPermissions.contains(kick_inav);
    }

    /**
     * 是否有踢下麦权限
     */
    public boolean isKickoutStreamAvailable() {
        return mPermissions != null && mPermissions.contains(kick_inav_stream);
    }


    /**
     * Returns the live set, not a copy. Being a CopyOnWriteArraySet, its iteration sees a snapshot
     * while onMessage keeps changing it, and any change made through this reference changes the
     * checks above.
     */
    public Set<String> getPermissions() {
        return mPermissions;
    }


    @Override
    public void publish() {
        // Without publish permission nothing is published and only a log line is written; no
        // delegate callback fires.
        if (isPushAvailable()) {
            super.publish();
        } else {
            Log.e(TAG, "Do not have publish permission.");
        }
    }

    @Override
    public void unpublish() {
        super.unpublish();
        // Reports state 2 after the local unpublish; kick_inav_stream relies on this. Without a
        // local stream there is no stream to report.
        if (mLocalStream != null) {
            VHInteractiveApi.onStateChanged(mRoomId, mAccessToken, String.valueOf(mLocalStream.streamId), 2, null);
        }
    }

    /**
     * Layout ids passed as layoutMode to broadcastRoom and broadcastLayout. 26 has no constant,
     * CUSTOM is 27, and the two EX grids take 28 and 29.
     */
    public static final int CANVAS_LAYOUT_PATTERN_GRID_1 = 0;
    public static final int CANVAS_LAYOUT_PATTERN_GRID_2_H = 1;
    public static final int CANVAS_LAYOUT_PATTERN_GRID_3_E = 2;
    public static final int CANVAS_LAYOUT_PATTERN_GRID_3_D = 3;
    public static final int CANVAS_LAYOUT_PATTERN_GRID_4_M = 4;
    public static final int CANVAS_LAYOUT_PATTERN_GRID_5_D = 5;
    public static final int CANVAS_LAYOUT_PATTERN_GRID_6_E = 6;
    public static final int CANVAS_LAYOUT_PATTERN_GRID_9_E = 7;

    public static final int CANVAS_LAYOUT_PATTERN_FLOAT_2_1DR = 8;
    public static final int CANVAS_LAYOUT_PATTERN_FLOAT_2_1DL = 9;
    public static final int CANVAS_LAYOUT_PATTERN_FLOAT_3_2DL = 10;
    public static final int CANVAS_LAYOUT_PATTERN_FLOAT_6_5D = 11;
    public static final int CANVAS_LAYOUT_PATTERN_FLOAT_6_5T = 12;

    public static final int CANVAS_LAYOUT_PATTERN_TILED_5_1T4D = 13;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_5_1D4T = 14;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_5_1L4R = 15;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_5_1R4L = 16;

    public static final int CANVAS_LAYOUT_PATTERN_TILED_6_1T5D = 17;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_6_1D5T = 18;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_9_1L8R = 19;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_9_1R8L = 20;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_13_1L12R = 21;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_17_1TL16GRID = 22;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_9_1D8T = 23;

    public static final int CANVAS_LAYOUT_PATTERN_TILED_13_1TL12GRID = 24;
    public static final int CANVAS_LAYOUT_PATTERN_TILED_17_1TL16GRID_E = 25;
    public static final int CANVAS_LAYOUT_EX_PATTERN_GRID_12_E = 28;
    public static final int CANVAS_LAYOUT_EX_PATTERN_GRID_16_E = 29;

    public static final int CANVAS_LAYOUT_PATTERN_CUSTOM = 27;

    /**
     * Profile ids that broadcastRoom converts with Room.getProfile. The shorter overloads use
     * 720P_1, which is 5.
     */
    public final static int BROADCAST_VIDEO_PROFILE_480P_0 = 0;
    public final static int BROADCAST_VIDEO_PROFILE_480P_1 = 1;
    public final static int BROADCAST_VIDEO_PROFILE_540P_0 = 2;
    public final static int BROADCAST_VIDEO_PROFILE_540P_1 = 3;
    public final static int BROADCAST_VIDEO_PROFILE_720P_0 = 4;
    public final static int BROADCAST_VIDEO_PROFILE_720P_1 = 5;
    public final static int BROADCAST_VIDEO_PROFILE_960P_0 = 6;
    public final static int BROADCAST_VIDEO_PROFILE_960P_1 = 7;
    public final static int BROADCAST_VIDEO_PROFILE_1080P_0 = 8;
    public final static int BROADCAST_VIDEO_PROFILE_1080P_1 = 9;


    //根据房间的连麦布局进行开关旁路
    public void broadcastRoom(final int type, Callback callback) {
        // Defaults to profile 5 and layout 13, CANVAS_LAYOUT_PATTERN_TILED_5_1T4D.
        broadcastRoom(type, BROADCAST_VIDEO_PROFILE_720P_1, CANVAS_LAYOUT_PATTERN_TILED_5_1T4D, callback);
    }

    public void broadcastRoom(final int type, int layoutMode, Callback callback) {
        broadcastRoom(type, BROADCAST_VIDEO_PROFILE_720P_1, layoutMode, callback);
    }

    public void broadcastRoom(final int type, final int vp, final int layoutMode, final Callback callback) {

        final JSONObject config = new JSONObject();
        try {
            // Builds the config that the config overload later extends with publishUrl. A
            // JSONException fails the callback with a null Call.
            config.put("profile", Room.getProfile(vp));
            config.put("layoutMode", layoutMode);
            broadcastRoom(type, config, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(null, new IOException(e.getMessage()));
        }
    }

    public void broadcastLayout(int layoutMode, final Callback callback) {
        // Checks only the broadcast permission; it does not need the broadcast id or push URL that
        // broadcastRoom requires.
        if (!isBroadcastRoomAvailable()) {
            if (callback != null) callback.onFailure(null, new IOException("请开通设置旁路权限"));
            return;
        }
        setMixLayoutMode(layoutMode, null, new FinishCallback() {
            @Override
            public void onFinish(int code, String msg) {
                // Success is exactly code 200 from the mixer. Any other code turns its message
                // into an IOException.
                if (code != 200) {
                    if (callback != null) callback.onFailure(null, new IOException(msg));
                } else {
                    if (callback != null) {
                        try {
                            // Both arguments are null on success, so callers must not read the
                            // Call or Response here.
                            callback.onResponse(null, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * Type 1 registers the broadcast with the server and then starts the mix. Type 2 registers the
     * stop and then stops the mix. Either is left undone when the server refuses. For any other
     * type the server request is sent but the callback is invoked only on a refusal. config is
     * modified in place by having publishUrl added.
     */
    public void broadcastRoom(final int type, final JSONObject config, final Callback callback) {
        // Example: after the three-argument init, mBroadcastId is null, so this fails with the
        // missing-broadcast message before any request is sent.
        if (TextUtils.isEmpty(mBroadcastId) || TextUtils.isEmpty(mPushUrl)) {
            if (callback != null) callback.onFailure(null, new IOException("未设置旁路信息"));
            return;
        }
        if (!isBroadcastRoomAvailable()) {
            if (callback != null) callback.onFailure(null, new IOException("请开通设置旁路权限"));
            return;
        }
        // A failure to reach the server is passed to the callback unchanged, and the mixer is not
        // touched.
        VHInteractiveApi.onBroadcast(mRoomId, mAccessToken, mBroadcastId, type, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onFailure(call, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // A refusal (an error status or a code other than 200) reaches the caller, and the
                // mixer is left as it is. The body is peeked, so the caller can still read it.
                String refused = null;
                try {
                    // Long.MAX_VALUE lets the peek copy the whole body. Example: HTTP 200 with
                    // {"code":200} passes, and HTTP 200 with {"code":500,"msg":"busy"} is refused
                    // with busy. A 502 with a non-JSON body fails parsing and becomes HTTP 502.
                    JSONObject reply = new JSONObject(response.peekBody(Long.MAX_VALUE).string());
                    if (!response.isSuccessful() || reply.optInt("code") != 200) {
                        refused = reply.optString("msg", "HTTP " + response.code());
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    refused = "HTTP " + response.code();
                }
                if (refused != null) {
                    // On refusal the response is closed here, because it will not be passed on.
                    response.close();
                    if (callback != null) callback.onFailure(call, new IOException(refused));
                    return;
                }
                if (type == 1) {
                    try {
                        // Writes publishUrl into the caller's own config object, so a reused
                        // config keeps it.
                        config.put("publishUrl", mPushUrl);
                        configRoomBroadCast(config, null, new FinishCallback() {
                            @Override
                            public void onFinish(int i, String s) {
                                if (i != 200) {
                                    // When the mixer fails to start, a type 2 request undoes the
                                    // server registration, with no callback, before the caller
                                    // hears of the failure.
                                    VHInteractiveApi.onBroadcast(mRoomId, mAccessToken, mBroadcastId, 2, null);
                                    if (callback != null) {
                                        callback.onFailure(null, new IOException(s));
                                    }
                                } else {
                                    if (callback != null) {
                                        try {
                                            // The Call and Response from the server request go to
                                            // the caller, and the body is still unread because it
                                            // was only peeked.
                                            callback.onResponse(call, response);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(call, new IOException(e.getMessage()));
                        }
                    }

                } else if (type == 2) {
                    stopRoomBroadCast(null, new FinishCallback() {
                        @Override
                        public void onFinish(int i, String s) {
                            if (i != 200) {
                                // When the mixer fails to stop, a type 1 request marks the
                                // broadcast as running again on the server.
                                VHInteractiveApi.onBroadcast(mRoomId, mAccessToken, mBroadcastId, 1, null);
                                if (callback != null) {
                                    callback.onFailure(null, new IOException(s));
                                }
                            } else {
                                if (callback != null) {
                                    try {
                                        callback.onResponse(call, response);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Installed on the base class by both constructors. Each method forwards its event to the
     * caller's roomDelegate when one was given.
     */
    private Room.RoomDelegate delegate = new Room.RoomDelegate() {
        @Override
        public void onDidConnect(final Room room, final JSONObject msg) {
            if (roomDelegate != null) roomDelegate.onDidConnect(room, msg);

        }

        @Override
        public void onDidAddStream(final Room room, final Stream stream) {
            if (roomDelegate != null) roomDelegate.onDidAddStream(room, stream);
        }

        @Override
        public void onDidRemoveStream(final Room room, final Stream stream) {
            if (roomDelegate != null) roomDelegate.onDidRemoveStream(room, stream);
        }

        @Override
        public void onDidSubscribeStream(final Room room, final Stream stream) {
            if (roomDelegate != null) roomDelegate.onDidSubscribeStream(room, stream);
        }

        @Override
        public void onDidUpdateOfStream(Stream stream, JSONObject msg) {
            if (roomDelegate != null) roomDelegate.onDidUpdateOfStream(stream, msg);
        }

        @Override
        public void onDidUnSubscribeStream(final Room room, final Stream stream) {
            if (roomDelegate != null) roomDelegate.onDidUnSubscribeStream(room, stream);
        }

        @Override
        public void onDidPublishStream(final Room room, final Stream stream) {
            // Reports state 1 with mLocalStream's id, not the stream argument's, before the caller
            // is told.
            VHInteractiveApi.onStateChanged(mRoomId, mAccessToken, String.valueOf(mLocalStream.streamId), 1, null);
            if (roomDelegate != null) roomDelegate.onDidPublishStream(room, stream);
        }

        @Override
        public void onDidUnPublishStream(final Room room, final Stream stream) {
            if (roomDelegate != null) roomDelegate.onDidUnPublishStream(room, stream);
        }

        @Override
        public void onDidError(final Room room, final Room.VHRoomErrorStatus errorStatus, final String errorReason) {
            if (roomDelegate != null) roomDelegate.onDidError(room, errorStatus, errorReason);
        }

        @Override
        public void onDidChangeStatus(Room room, Room.VHRoomStatus status) {
            if (roomDelegate != null) roomDelegate.onDidChangeStatus(room, status);
        }

        @Override
        public void onReconnect(int i, int i1) {
            if (roomDelegate != null) roomDelegate.onReconnect(i, i1);
        }

        @Override
        public void onStreamMixed(JSONObject jsonObject) {
            if (roomDelegate != null) roomDelegate.onStreamMixed(jsonObject);
        }
    };

    /**
     * The caller's delegate from the constructor, read by the forwarding delegate on each event.
     */
    private Room.RoomDelegate roomDelegate;

}
