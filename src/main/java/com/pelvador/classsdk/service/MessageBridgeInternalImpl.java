/*
 * Receives raw JSON text from the IM listener and connection-state changes from the connect
 * service, and passes them on to two callbacks. Chat traffic goes to the chat callback and every
 * other message goes to the message callback as a MsgInfo. onMessage reads the outer
 * "service_type" to choose the path: public chat, private chat, or getMsgFromStr. getMsgFromStr
 * parses the nested "data" string and maps its "type" to a numeric event code plus that type's
 * fields, and uses getSteps for whiteboard and document drawing steps. The static mCurrentPPT
 * holds the last page-image URL built from a flipOver and is shared by all instances.
 */
package com.pelvador.classsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.VHClass;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.ims.VHIM;
import com.pelvador.message.ConnectServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBridgeInternalImpl implements IConnectService, VHIM.OnMessageListener, PelvadorConnectService.OnConnectStateChangedListener {
    private static final String TAG = "MessageServer";
    private final static int TYPE_CMD=1;
    private final static int TYPE_FLASH=2;
    /**
     * Takes the document server, document id and page number in that order. For example, ("srv",
     * "d1", 2) gives "srv/d1/2.jpg"; the int page is printed in decimal by %s.
     */
    public final static String imgUrlFormat="%s/%s/%s.jpg";


    /**
     * Static, so it is shared by every instance. Only the flipOver case in getMsgFromStr writes
     * it, and only when a document server is known.
     */
    private static String mCurrentPPT;
    /**
     * Passed to getMsgFromStr for each custom message, so the current value decides the document
     * server used in flipOver page URLs.
     */
    protected ClassInfo classData;
    private MessageServer.Callback mCallback;
    private ChatServer.Callback mChatCallBack;
    private Handler mDelivery =null;


    /**
     * classData is assigned directly before setClassData runs, so a null classInfo leaves it null
     * rather than keeping an older value. Both callbacks are later called without null checks, so
     * they must be non-null.
     */
    public MessageBridgeInternalImpl(MessageServer.Callback callback, ChatServer.Callback chatCallBack, ClassInfo classInfo) {
        classData=classInfo;
        mCallback=callback;
        mChatCallBack = chatCallBack;
        mDelivery=new Handler(Looper.getMainLooper());
        setClassData(classInfo);
    }

    // 私聊消息
    private boolean checkPrivateChatMessage(JSONObject info) {
        // "data" holds a JSON string that is parsed a second time. The result is true only when it
        // parses and its "event" equals "private". An empty or malformed "data" gives false, and
        // the message then falls through to custom-message handling.
        try {
            String data=info.optString("data");
            if(!TextUtils.isEmpty(data)){
                JSONObject jsonObject=new JSONObject(data);
                return TextUtils.equals("private", jsonObject.optString("event"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 私聊和聊天消息
    private void scheduleChatMessage(final JSONObject jsonObject, boolean isPrivate) {
        // Any exception here, including a failed parse of either nesting level, drops the message
        // after printing the stack trace. The callback is not invoked in that case.
        try {
            ChatServer.ChatInfo chatInfo = null;
            if (isPrivate) {
                // 私聊
                chatInfo = ChatServer.getMessageInfo(new JSONObject(jsonObject.optString("data")), false);
                // Private messages addressed to another participant are dropped here.
                // TextUtils.equals treats two nulls as equal, so a missing "to" matches a null
                // join id.
                if (!TextUtils.equals(chatInfo.to, VHClass.getInstance().getJoinId())) {
                    return;
                }
            } else {
                // 普通聊天
                String content=jsonObject.optString("data");
                JSONObject jsonData=new JSONObject(content);
                // Public chat is nested one level deeper than private chat. For example,
                // {"service_type":"service_im","data":"{\"text_content\":\"{...}\"}"} parses
                // "data", then parses its "text_content" string as the chat object.
                chatInfo = ChatServer.getMessageInfo(new JSONObject(jsonData.optString("text_content")), false);
            }
            // Covers getMessageInfo returning null in either branch, so the callback only ever
            // receives a built ChatInfo.
            if (chatInfo != null) {
                mChatCallBack.onChatMessageReceived(chatInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleCustomMessage(final String msg) {
        // getMsgFromStr returns null only when the envelope or its "data" string fails to parse.
        // An unknown "type" still yields a MsgInfo with its event left at the MsgInfo default, and
        // that object is delivered.
        MessageServer.MsgInfo msgInfo = getMsgFromStr(classData, msg);
        if (msgInfo == null) {
            return;
        }
        mCallback.onEvent(msgInfo);
    }

    @Override
    public void onMessage(String message) {
        JSONObject jsonObject = null;
        String serviceType=null;
        try {
            jsonObject = new JSONObject(message);
            serviceType=jsonObject.optString("service_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text that is not JSON, or JSON without a "service_type", is logged and dropped before
        // any callback runs.
        if (jsonObject == null || TextUtils.isEmpty(serviceType)) {
            Log.e(TAG, "filter old msg");
            return;
        }
        Log.e(TAG, "onMsg:" + jsonObject);
        // 区分 聊天和定制消息
        if (TextUtils.equals(serviceType, "service_im")) {
            scheduleChatMessage(jsonObject, false);
        } else if (checkPrivateChatMessage(jsonObject)) {
            scheduleChatMessage(jsonObject, true);
        } else {
            // The raw string is passed on rather than the parsed object, so getMsgFromStr parses
            // the envelope again.
            scheduleCustomMessage(message);
        }
    }

    @Override
    public void onChannelStatus(String status) {

    }

    @Override
    public void onStateChanged(ConnectServer.State state, int error_code) {
        if (state == ConnectServer.State.STATE_CONNECTED) {
            mCallback.onMsgServerConnected();
            mChatCallBack.onChatServerConnected();
        } else if (state == ConnectServer.State.STATE_DISCONNECT) {
            mCallback.onMsgServerClosed();
            mChatCallBack.onChatServerClosed();
        }else if (state == ConnectServer.State.STATE_CONNECTIONG) {
            mCallback.onConnectFailed();
            mChatCallBack.onConnectFailed(String.valueOf(error_code));
        }
    }
    /**
     * The outer JSON's "data" string is parsed as a second object whose "type" picks the event
     * code and fields. If a nested parse inside a case throws, such as "userID" or "user", the
     * JSONException is caught after messageInfo exists. In that case a partly filled MsgInfo is
     * returned, carrying the event code but missing the later fields.
     */
    public static MessageServer.MsgInfo getMsgFromStr(ClassInfo classInfo ,String msgString) {
        JSONObject jsonObject;
        MessageServer.MsgInfo messageInfo=null;
        try {
            jsonObject = new JSONObject(msgString);
            String result_content=jsonObject.optString("data");
            jsonObject=new JSONObject(result_content);

            messageInfo=new MessageServer.MsgInfo();
            messageInfo.type = jsonObject.optString("type");
            // optString returns "" rather than null for a missing "type", so the switch never
            // receives null; "" reaches the default branch.
            switch (messageInfo.type) {
                case "*hadResetWebinarRolePwd":
                    messageInfo.event = 281;
                    messageInfo.classRole=jsonObject.optInt("role_type");
                    break;
                case "*rewardStudent":
                    messageInfo.event = 1025;
                    // The id is read as an int and turned into a string, so a missing
                    // "target_join_id" gives "0", and 42 gives "42".
                    messageInfo.target_id = String.valueOf(jsonObject.optInt("target_join_id"));
                    messageInfo.nickName = jsonObject.optString("nick_name");
                    messageInfo.rewardNum = jsonObject.optInt("reward_num");
                    messageInfo.rewardTotalNum = jsonObject.optInt("reward_total_num");
                    break;
                case "*favorSpeaker":
                    messageInfo.event =1281;
                    messageInfo.time =jsonObject.optInt("favor_num");
                    break;
                case "*push_questionnaire":
                    messageInfo.event =1537;
                    messageInfo.time =jsonObject.optInt("favor_num");
                    break;
                case "*whiteListUserJoinRoom":
                    messageInfo.event =1793;
                    messageInfo.phone =jsonObject.optString("phone");
                    break;
                case "*force_quit":
                    messageInfo.event =2049;
                    break;
                case "*setBrush":
                    messageInfo.event =40;
                    messageInfo.status = jsonObject.optInt("status");
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.target_id = jsonObject.optString("target_id");
                    break;
                case "*stopInterstitial":
                    messageInfo.event=515;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    break;
                case "*syncInterstitialProgressRate":
                    messageInfo.event=513;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.record_id = jsonObject.optString("record_id");
                    messageInfo.progress_rate = jsonObject.optString("progress_rate");
                    break;
                case "*pauseInterstitial":
                    messageInfo.event=514;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.record_id = jsonObject.optString("record_id");
                    messageInfo.progress_rate = jsonObject.optString("progress_rate");
                    break;
                case "*startCountdown":
                    messageInfo.event=769;
                    messageInfo.time=jsonObject.optInt("time");
                    break;
                case "*cancelCountdown":
                    messageInfo.event=770;
                    break;
                case "*hand": // 举手
                    messageInfo.event =277;
                    // "userID" is itself a JSON string. If it is missing, new JSONObject("")
                    // throws, and the result keeps event 277 with no target id or nick name.
                    String content = jsonObject.optString("userID");
                    JSONObject ob = new JSONObject(content);
                    messageInfo.target_id = ob.optString("join_id");
                    messageInfo.nickName = ob.optString("nick_name");
                    break;
                case "*operate_callback":
                    messageInfo.event = 278;
                    // Reuses the content and ob locals declared in the "*hand" case, since all
                    // cases share one switch scope.
                    content = jsonObject.optString("userID");
                    ob = new JSONObject(content);
                    messageInfo.target_id = ob.optString("join_id");
                    messageInfo.nickName = ob.optString("nick_name");
                    break;
                case "*prepareJoinMics":
                    messageInfo.event = 258;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.target_id = jsonObject.optString("target_id");
                    messageInfo.classStatus = jsonObject.optString("status");
                    break;
                case "*frame": // 画面
                    messageInfo.event = 260;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.target_id = jsonObject.optString("target_id");
                    messageInfo.classStatus = jsonObject.optString("status");
                    break;
                case "*quiet": // 静音
                    messageInfo.event = 261;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.target_id = jsonObject.optString("target_id");
                    messageInfo.classStatus = jsonObject.optString("status");
                    break;
                case "*mutingAll": // 全员禁言
                    messageInfo.event = 262;
                    messageInfo.classStatus = jsonObject.optString("status");
                    break;
                case "*banchatall": // 全体禁言
                    messageInfo.event = 263;
                    messageInfo.classStatus = jsonObject.optString("status");
                    break;
                case "*docMode": // 文档互动
                    messageInfo.event = 264;
                    messageInfo.classStatus = jsonObject.optString("status");
                    break;
                case "offline":
                    messageInfo.event = 265;
                    break;
                case "*openHand": // 举手
                    messageInfo.event = 272;
                    messageInfo.classStatus = jsonObject.optString("status");
                    break;
                case "*openScreenSharing": // 共享
                    messageInfo.event = 273;
                    messageInfo.classStatus = jsonObject.optString("status");
                    break;
                case "*switchMic": // 切换主讲、发言人
                    messageInfo.event = 274;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.target_id = jsonObject.optString("target_id");
                    messageInfo.classStatus = jsonObject.optString("status");
                    messageInfo.classRole=jsonObject.optInt("role_type");

                    // The user is kept as its raw JSON string and also parsed for the nick name.
                    // If that parse fails, the role and status fields set above are still
                    // returned.
                    messageInfo.user=jsonObject.optString("user");
                    JSONObject userJson=new JSONObject(messageInfo.user);
                    messageInfo.nickName=userJson.optString("nick_name");


                    break;
                case "*device_error": // 设备故障
                    messageInfo.event = 275;
                    messageInfo.msg = jsonObject.optString("msg");
                    break;
                case "*kickoutrestore":
                    messageInfo.event = 276;
                    messageInfo.target_id = jsonObject.optString("target_id");
                    break;
                case "*publish_answer":
                    messageInfo.event = 36;
                    // The whole inner object is re-serialized, so the receiver gets every field of
                    // the payload, not a chosen subset.
                    messageInfo.content = jsonObject.toString();
                    break;
                case "*new_publish_answer":
                    messageInfo.event = 39;
                    messageInfo.content = jsonObject.toString();
                    break;
                case "*question":
                    messageInfo.event = 17;
                    messageInfo.status = jsonObject.optInt("status");
                    break;
                case "*stopBroadcast": // 停止推流
                    messageInfo.event = 280;
                    messageInfo.sync_doc = jsonObject.optInt("sync_doc");
                    break;
                // Both types share event 37, so the receiver cannot tell them apart by the event
                // code.
                case "*stop_answer":
                case "*clear_question":
                    messageInfo.event = 37;
                    break;
                case "*create_question":
                    messageInfo.event = 34;
                    break;
                case "*new_push_question":
                    messageInfo.event = 38;
                    // Like "*push_question", this keeps the full payload, and it also copies the
                    // "bu" field into msg.
                    messageInfo.content = jsonObject.toString();
                    messageInfo.msg = jsonObject.optString("bu");
                    break;
                case "*push_question":
                    messageInfo.event = 35;
                    messageInfo.content = jsonObject.toString();
                    break;
                case "*survey": // 问卷调查
                    messageInfo.event = 18;
                    messageInfo.id = jsonObject.optString("survey_id");
                    break;
                case "*startSign":
                    messageInfo.event = 16;
                    messageInfo.webinar_id = jsonObject.optString("webinar_id");
                    messageInfo.id = jsonObject.optString("sign_id");
                    messageInfo.user_id = jsonObject.optString("user_id");
                    messageInfo.sign_show_time = jsonObject.optString("sign_show_time");
                    break;
                case "*stopSign":
                    messageInfo.event = 7;
                    break;
                case "board_init":
                    messageInfo.event = 20;
                    break;
                case "change_showtype":
                    messageInfo.event = 19;
                    messageInfo.showType = jsonObject.optInt("showType");
                    break;
                case "board_add":
                    messageInfo.event = 21;
                    // getSteps returns null when the payload has no "data" object, so step may be
                    // null for board and doc events.
                    messageInfo.step = getSteps(jsonObject);
                    break;
                case "board_del":
                    messageInfo.event = 22;
                    messageInfo.step = getSteps(jsonObject);
                    break;
                case "board_delAll":
                    messageInfo.event = 23;
                    break;
                case "flipOver":
                    messageInfo.event = 6;
                    messageInfo.doc = jsonObject.optString("doc");
                    messageInfo.page = jsonObject.optInt("page");
                    // The page URL, and the shared mCurrentPPT, are updated only when class data
                    // with a non-empty document server is available. Otherwise only the doc id and
                    // page are filled. For example, server "srv", doc "d1" and page 2 give
                    // "srv/d1/2.jpg".
                    if (classInfo != null && !TextUtils.isEmpty(classInfo.doc.srv)) {
                        messageInfo.pptUrl = String.format(imgUrlFormat, classInfo.doc.srv, messageInfo.doc, messageInfo.page);
                        mCurrentPPT = messageInfo.pptUrl;
                    }
                    break;

                case "doc_add":
                    messageInfo.event = 24;
                    messageInfo.step = getSteps(jsonObject);
                    break;
                case "doc_del":
                    messageInfo.event = 25;
                    messageInfo.step = getSteps(jsonObject);
                    break;
                case "doc_delAll":
                    messageInfo.event = 32;
                    // Unlike "board_delAll", this case also reads a step from the payload.
                    messageInfo.step = getSteps(jsonObject);
                    break;
                case "*kickout": // 踢出会话
                    messageInfo.event = 2;
                    messageInfo.target_id = jsonObject.optString("target_id");// to id
                    break;
                case "*disablechat": // 禁言
                    messageInfo.event = 3;
                    messageInfo.target_id = jsonObject.optString("target_id");// to id
                    break;
                case "*permitchat": // 允许聊天
                    messageInfo.event = 4;
                    messageInfo.user_id = jsonObject.optString("user_id");
                    messageInfo.target_id = jsonObject.optString("target_id");// to id
                    break;
                case "*announcement": // 公告
                    messageInfo.event = 9;
                    messageInfo.content = jsonObject.optString("content");
                    break;
                case "*startBroadcast": // 开始直播
                    messageInfo.event = 279;
                    messageInfo.pass_channel_id = jsonObject.optString("pass_channel_id");
                    messageInfo.sync_doc = jsonObject.optInt("sync_doc");
                    break;
                case "*over": // 下课
                    messageInfo.event = 256;
                    messageInfo.webinar_id = jsonObject.optString("webinar_id");
                    break;
                case "*publish_start":
                    messageInfo.event = 5;
                    break;
                case "*publishStart": // 上课（开始直播）
                    messageInfo.event = 33;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.nickName = jsonObject.optString("nick_name");
                    messageInfo.play_type = jsonObject.optInt("play_type");
                    // A missing or non-array "online" field is replaced by an empty array, so
                    // online is never null for this event.
                    JSONArray jsonArray = jsonObject.optJSONArray("online");
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    // The array keeps the order of the "online" entries, and each entry is read as
                    // a string. A message without them gives an empty array.
                    messageInfo.online = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        messageInfo.online[i] = jsonArray.optString(i);
                        Log.e(TAG, "messageInfo.online " + messageInfo.online[i]);
                    }

                    break;
                case "*setBigscreen": // 上下大屏
                    messageInfo.event = 257;
                    messageInfo.join_id = jsonObject.optString("join_id");
                    messageInfo.target_id = jsonObject.optString("target_id");
                    break;
                // Unknown types fall through unchanged, so the returned MsgInfo carries only its
                // type string.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  messageInfo;
    }

    /**
     * Here the nested "data" is read as a JSON object, not as a string to parse, and a missing or
     * non-object value gives null. Numeric fields default to 0 and string fields to "" when
     * absent.
     */
    private static MessageServer.Step getSteps(JSONObject stepjsonData) throws JSONException {
        final MessageServer.Step step=new MessageServer.Step();
        JSONObject jsonObject=stepjsonData.optJSONObject("data");
        if (jsonObject==null){
            return null;
        }
        step.type = jsonObject.optInt("type");
        step.color = jsonObject.optInt("color");
        step.id = jsonObject.optInt("id");
        step.lineSize = jsonObject.optInt("lineSize");
        step.pageID = jsonObject.optString("pageID");
        JSONArray jsonItems = jsonObject.optJSONArray("points");
        // points stays at its Step default when the array is missing or empty. Each element must
        // itself be a [x, y] array, and a missing coordinate reads as NaN through optDouble.
        if (jsonItems != null && jsonItems.length() > 0) {
            step.points = new ArrayList<>();
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONArray jsonItem = (JSONArray) jsonItems.get(i);
                MessageServer.Position position = new MessageServer.Position();
                position.x = jsonItem.optDouble(0);
                position.y = jsonItem.optDouble(1);
                step.points.add(position);
            }
        }
        step.fb = jsonObject.optInt("fb");

        JSONArray jsonSpoint = jsonObject.optJSONArray("sPoint");
        // sPoint and tPoint are each set only when their two-element array is present. A missing
        // coordinate becomes NaN.
        if (jsonSpoint != null) {
            MessageServer.Position position = new MessageServer.Position();
            position.x = jsonSpoint.optDouble(0);
            position.y = jsonSpoint.optDouble(1);
            step.sPoint = position;
        }

        JSONArray jsonTpoint = jsonObject.optJSONArray("tPoint");
        if (jsonTpoint != null) {
            MessageServer.Position position = new MessageServer.Position();
            position.x = jsonTpoint.optDouble(0);
            position.y = jsonTpoint.optDouble(1);
            step.tPoint = position;
        }
        step.fi = jsonObject.optInt("fi");
        step.fs = jsonObject.optInt("fs");
        step.ft = jsonObject.optString("ft");
        return step;
    }

    /**
     * A null argument is ignored, so the previous class data stays in use for later flipOver URLs.
     */
    public void setClassData(ClassInfo data) {
        if (data == null) {
            return;
        }
        classData=data;

    }
}
