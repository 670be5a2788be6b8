/*
 * Acts as the app-facing singleton for joining an online class and using its HTTP endpoints and
 * message channels. A caller sets keys and endpoints with init and initExtra, may preview a class
 * with getClassInfo or list series resources, then joins through joinClass or joinSeriesClass,
 * which fills the shared ClassInfo field and sets isJoin. Depending on course and record type, the
 * join continues through getRecordClassInfo and/or getPassInfo, and getPassInfo starts the IM
 * connection whose events reach messageCallback and chatCallbackInternal. Most other methods read
 * ids and tokens from that ClassInfo, send requests through VHAPI, read the response body on the
 * network callback thread and mostly hand results to caller callbacks through a main-looper
 * handler. Incoming messages update ClassInfo and the mic flag before registered ClassCallbacks
 * see them, and leaveClass closes the connections and drops the singleton.
 */
package com.pelvador.classsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.classsdk.data.UserInfoData;
import com.pelvador.classsdk.data.model.InterstitialInfo;
import com.pelvador.classsdk.data.model.SeriesClassInfo;
import com.pelvador.classsdk.interfaces.ClassCallback;
import com.pelvador.classsdk.interfaces.ClassInfoCallback;
import com.pelvador.classsdk.interfaces.ErrorCallback;
import com.pelvador.classsdk.interfaces.InterstitialInfoCallback;
import com.pelvador.classsdk.interfaces.JSONCallback;
import com.pelvador.classsdk.interfaces.RequestCallback;
import com.pelvador.classsdk.interfaces.SeriesClassJoinCallback;
import com.pelvador.classsdk.interfaces.SeriesClassListCallback;
import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.classsdk.service.MessageBridgeInternalImpl;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.framework.PelvadorSDK;
import com.pelvador.ims.VHIM;
import com.pelvador.logmanager.L;
import com.pelvador.logmanager.LogInfo;
import com.pelvador.logmanager.LogReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final singleton holding all per-session state in instance fields, so discarding the instance in
 * leaveClass is what resets a session; static fields (context, handler, key, secret) outlive it.
 */
public final class VHClass {

    /**
     * User-facing error texts handed to sendError or onError together with numeric codes such as
     * 10, 12, 54, 55 and 56; callers receive the text unchanged as the error message.
     */
    private static final String ROOM_KICKOUT = "您已被踢出课堂!";
    private static final String ROOM_LEAVE = "您已离开课堂,请重新加入!";
    private static final String ROOM_LIVE_UNHAND_ERROR = "讲师已关闭举手功能";
    private static final String ROOM_LIVE_INVITE_ERROR = "暂时没有收到邀请信息!";
    private static final String ROOM_SDK_PARAMS_ERROR = "获取课堂信息失败!";
    private static final String ROOM_SDK_STATUS_ERROR = "课堂状态异常";
    private static final String REQUEST_ERROR = "获取信息失败!";
    private static final String RESULT_REQUEST_ERROR = "请求失败，请稍后重试！";
    private static final String ROOM_SDK_INITIALIZED_ERROR = "SDK初始化失败";

    /**
     * 课堂回调列表
     */
    private List<ClassCallback> callbackList = new ArrayList<>();
    /**
     * 消息服务
     */
    private MessageServer messageServer;
    /**
     * 聊天sdk
     */
    private ChatServer chatServer;
    /**
     * 上下文对象
     */
    private static Context mContext;
    /**
     * 数据上报信息
     */
    protected JSONObject mDataReport;
    /**
     * Shared scratch parameter map reused by many request methods: each one clears it and refills
     * it right before calling VHAPI.post, so its contents only describe the most recent request
     * built on this instance.
     */
    private HashMap<String, String> hashMap = new HashMap<>();
    /**
     * Static handler bound to the main looper, created together with the first instance in
     * getInstance; every post through it moves a network result onto the main thread before caller
     * callbacks run.
     */
    private static Handler mHandler;

    /**
     * Set to true only after webinar/join returns code 200 and set back to false by leaveClass;
     * chat, private chat and unread-reset methods refuse to run with error 54 while it is false.
     */
    private boolean isJoin = false;
    /**
     * Turned on when a message with event 258 and classStatus "1" targets this user, turned off by
     * event 258 with another status or by event 278; sendRefuseCmd refuses with error 55 while it
     * is false.
     */
    private boolean isAllowMic = false;
    private boolean isKickout = false;

    private static VHClass instance;
    /**
     * Session data for the joined class; null until a successful join builds it and null again
     * after leaveClass, which is why most methods check it before reading ids or tokens.
     */
    private ClassInfo info;

    /**
     * Application id read from the bundle in initExtra; init uses it only if initExtra ran first,
     * otherwise init passes its own placeholder id.
     */
    private String appId;
    /**
     * SDK提供的默认Key
     */
    protected static String APPKEY = "123";

    /**
     * SDK提供的默认SECRET
     */
    protected static String APPSECRET = "123";

    /**
     * Filled by String.format with dispatch host, id, a random int and join id. With dispatch D,
     * aid A, random 4242 and join id U it yields
     * D/api/dispatch_play?webinar_id=A&rand=4242&uid=U&bu=2.
     */
    private String dispatchPlayUrlFormat = "%s/api/dispatch_play?webinar_id=%s&rand=%s&uid=%s&bu=2";
    /**
     * Same pattern as the play format plus a fifth slot for the record play_url as the uri query
     * value; used for info.videoUrl in both the join handler and getRecordClassInfo.
     */
    private String dispatchReplayUrlFormat = "%s/api/dispatch_replay?webinar_id=%s&rand=%s&uid=%s&uri=%s&bu=2";
    /**
     * Builds a document page image path: srv S, file F and page 3 give S/F/3.jpg, as used by
     * getDefaultDocument.
     */
    private String imgUrlFormat = "%s/%s/%s.jpg";
    /**
     * Last class id used; getClassInfo, joinSeriesClass and loginSeriesClass set it from their
     * argument, and successful responses replace it with the server's id. getUserInfo,
     * resetNotReadMsg, sendPrivateChat, getChatConfig and getRecordClassInfo send it as
     * webinar_id.
     */
    private String classId = "";
    /**
     * Device number remembered from the last join or series login, later sent as device_no by
     * getChatConfig.
     */
    private String deviceId = "";
    /**
     * IM connection created at most once per instance by registerImListener and left and cleared
     * by leaveClass.
     */
    private VHIM mVHImService;

    /**
     * Listener given to the IM bridge for chat traffic; each event is relayed to every callback
     * registered through joinChat, walking the list from the last added to the first.
     */
    private ChatServer.Callback chatCallbackInternal = new ChatServer.Callback() {
        @Override
        public void onChatMessageReceived(ChatServer.ChatInfo map) {
            for (int i = mChatCallbacks.size() - 1; i >= 0; i--) {
                mChatCallbacks.get(i).onChatMessageReceived(map);
            }
        }

        @Override
        public void onChatServerClosed() {
            for (int i = mChatCallbacks.size() - 1; i >= 0; i--) {
                mChatCallbacks.get(i).onChatServerClosed();
            }
        }

        @Override
        public void onChatServerConnected() {
            for (int i = mChatCallbacks.size() - 1; i >= 0; i--) {
                mChatCallbacks.get(i).onChatServerConnected();
            }
        }

        @Override
        public void onConnectFailed(String s) {
            for (int i = mChatCallbacks.size() - 1; i >= 0; i--) {
                mChatCallbacks.get(i).onConnectFailed(s);
            }
        }
    };
    /**
     * Chat listeners added by joinChat; nothing in this class removes entries, and the same
     * callback added twice is notified twice.
     */
    private List<ChatServer.Callback> mChatCallbacks = new ArrayList<>();

    /**
     * 获取对象
     */
    public static VHClass getInstance() {
        // Lazily creates the singleton and the static main-looper handler together, so the handler
        // exists before any request callback can post to it; after leaveClass sets instance to
        // null the next call builds a fresh instance and a new handler.
        if (instance == null) {
            instance = new VHClass();
            mHandler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    /**
     * Private so instances only come from getInstance.
     */
    private VHClass() {
    }

    /**
     * 添加Class回调
     */
    public void addClassCallback(ClassCallback callback) {
        // Ignores a callback that is already registered, so each ClassCallback receives each
        // message once.
        if (callbackList.contains(callback)) {
            return;
        }
        callbackList.add(callback);
    }

    /**
     * 取消刷子
     *
     * @param deviceNo 设备号
     * @param callback RequestCallback
     */
    public void cancelBrush(String deviceNo, final RequestCallback callback) {
        // 数据部分
        JSONObject jsData = new JSONObject();
        try {
            jsData.put("type", "*hand");
            JSONObject jsUserId = new JSONObject();
            jsUserId.put("join_id", info.join.id);
            jsUserId.put("nick_name", info.join.nick_name);
            jsData.put("userID", jsUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses a local map instead of the shared hashMap, so this request's parameters are not
        // affected by other methods clearing the shared one.
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", info.webinar.id);
        params.put("nick_name", info.join.nick_name);
        params.put("join_id", info.join.id);
        params.put("token", info.token);
        params.put("device_no", deviceNo);
        params.put("app_key", APPKEY);
        VHAPI.post("webinar/set-cancel-brush", "", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    return;
                }
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dealRequestCallback(response, callback);
            }
        });
    }

    /**
     * 数据上报--内部自动调取
     */
    protected void dataReport() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host", info.webinar.report_url);
            jsonObject.put("vfid", info.report.vfid);
            jsonObject.put("s", info.join.session_id);
            jsonObject.put("bu", "2");
            jsonObject.put("uid", info.join.id);
            jsonObject.put("app_id", "");
            jsonObject.put("vid", info.report.vid);
            jsonObject.put("ndi", "2");
            jsonObject.put("aid", info.report.aid);
            jsonObject.put("p", info.webinar.id);
            jsonObject.put("pf", "5");
            // Reports the recorded webinar id when the record step supplied one, otherwise the
            // live webinar id; for example an empty record_webinar_id with webinar id W gives
            // biz_id W.
            jsonObject.put("biz_id", TextUtils.isEmpty(info.record.record_webinar_id) ? info.webinar.id : info.record.record_webinar_id);
            jsonObject.put("biz_role", info.join.role_type);
            // Derives a course flag: with resource_course_type -1 the webinar's course_type
            // decides, otherwise resource_course_type itself does; type 0 maps to 2, type 1 maps
            // to 1 and any other value leaves 0. For example resource_course_type -2 takes the
            // else branch, matches neither 0 nor 1, and reports 0.
            int biz_des01 = 0;
            if (info.record.resource_course_type == -1) {
                if (info.webinar.course_type == 0) {
                    biz_des01 = 2;
                }
                if (info.webinar.course_type == 1) {
                    biz_des01 = 1;
                }
            } else {
                if (info.record.resource_course_type == 0) {
                    biz_des01 = 2;
                }
                if (info.record.resource_course_type == 1) {
                    biz_des01 = 1;
                }
            }
            jsonObject.put("biz_des01", biz_des01);
            jsonObject.put("biz_des02", "0");
            if (!TextUtils.isEmpty(info.report.extra)) {
                jsonObject.put("report_extra", info.report.extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored after collection so getDataReport returns the most recent record; before any
        // report it stays null.
        LogReporter.getInstance().onCollection("1", jsonObject);
        mDataReport = jsonObject;
    }

    /**
     * 点赞提交
     */
    public void favorSpeaker(final RequestCallback callback) {
        hashMap.clear();
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        VHAPI.post("thumbsup/favor-speaker", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dealRequestCallback(response, callback);
            }
        });
    }

    /**
     * 聊天记录
     *
     * @param number   条数,不超过200
     * @param callback ChatRecordCallback
     */
    public void getChat(int number, final ChatServer.ChatRecordCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("ChatRecordCallback == null");
        }
        if (info == null) {
            sendError(12, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        if (number > 200) {
            sendError(52, "获取聊天历史不能超过200条", callback);
            return;
        }
        if (!isJoin) {
            sendError(54, ROOM_LEAVE, callback);
            return;
        }
        hashMap.clear();
        hashMap.put("webinar_id", info.webinar.id);
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        hashMap.put("number", String.valueOf(number));
        VHAPI.post("webinar/chat", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the network callback thread before posting, keeping stream
                // reading off the main thread; the Response object is captured only for its code
                // and message.
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "webinar/chat onResponse" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Two layers of status: a non-200 HTTP code forwards the HTTP code and
                        // reason, while HTTP 200 with a JSON code other than 200 forwards the JSON
                        // code and msg. Any exception while parsing is printed and no callback is
                        // made.
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String message = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONArray js_data = jsonObject.optJSONArray("data");
                                    List<ChatServer.ChatInfo> dataTemp = new ArrayList<>();
                                    for (int i = 0; i < js_data.length(); i++) {
                                        // Each entry is converted by ChatServer.getMessageInfo;
                                        // entries it returns as null are skipped, so the list can
                                        // be shorter than the JSON array.
                                        ChatServer.ChatInfo chatInfo = ChatServer.getMessageInfo(js_data.optJSONObject(i), false);
                                        if (chatInfo != null) {
                                            dataTemp.add(chatInfo);
                                        }
                                    }
                                    // This endpoint has no paging, so total and current page are
                                    // both reported as 0.
                                    callback.onDataLoaded(0, 0, dataTemp);
                                } else {
                                    callback.onError(code, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            callback.onError(response.code(), response.message());
                        }
                    }
                });
            }
        });
    }

    /**
     * 聊天记录
     *
     * @param pageSize 条数,不超过200
     * @param callback ChatRecordCallback
     */
    public void getChatByPage(int currPage, int pageSize, final ChatServer.ChatRecordCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("ChatRecordCallback == null");
        }
        if (info == null) {
            sendError(12, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        if (pageSize > 200) {
            sendError(52, "获取聊天历史单页不能超过200条", callback);
            return;
        }
        if (!isJoin) {
            sendError(54, ROOM_LEAVE, callback);
            return;
        }
        hashMap.clear();
        hashMap.put("webinar_id", info.webinar.id);
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        hashMap.put("curr_page", String.valueOf(currPage));
        hashMap.put("page_size", String.valueOf(pageSize));
        VHAPI.post("webinar/page-history-chat-data", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "webinar/chat onResponse" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String message = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    // Paged responses wrap the records in data.list and report
                                    // curr_page and total_page beside it; those two numbers are
                                    // passed to onDataLoaded as total then current.
                                    JSONObject js_data = jsonObject.optJSONObject("data");
                                    JSONArray array = js_data.optJSONArray("list");
                                    int curr_page = js_data.optInt("curr_page");
                                    int total_page = js_data.optInt("total_page");
                                    List<ChatServer.ChatInfo> dataTemp = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        ChatServer.ChatInfo chatInfo = ChatServer.getMessageInfo(array.optJSONObject(i), false);
                                        if (chatInfo != null) {
                                            dataTemp.add(chatInfo);
                                        }
                                    }
                                    callback.onDataLoaded(total_page, curr_page, dataTemp);
                                } else {
                                    callback.onError(code, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            callback.onError(response.code(), response.message());
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取分组
     **/
    public void getChatGroup(String webinarId, String userId, String token, final JSONCallback callback) {
        if (info == null) {
            sendError(12, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        hashMap.clear();
        hashMap.put("webinar_id", webinarId);
        hashMap.put("join_id", userId);
        hashMap.put("token", token);
        VHAPI.post("privatechat/get-group", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String resultStr = response.body().string();
                // A non-200 HTTP status is reported as -1 without reading the JSON; with HTTP 200
                // the data array is returned to the caller as its JSON text.
                if (response.code() == 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                final int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("msg");
                                JSONArray data = jsonObject.optJSONArray("data");
                                if (code == 200) {
                                    callback.onSuccess(data.toString());
                                } else {
                                    callback.onError(code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    sendError(-1, RESULT_REQUEST_ERROR, callback);
                }
            }
        });
    }

    /**
     * 获取课堂信息-学生/观众调用
     *
     * @param classId 课堂ID
     * @param number  设备号
     */
    public void getClassInfo(String classId, String number, final ClassInfoCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("RequestCallback == null ");
        }
        if (!isInitialized()) {
            sendError(10, ROOM_SDK_INITIALIZED_ERROR, callback);
            return;
        }
        hashMap.clear();
        this.classId = classId;
        hashMap.put("webinar_id", classId);
        hashMap.put("device_no", number);
        VHAPI.post("webinar/info", "webinar/info", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "infoClass onResponse " + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("msg");
                                String data = jsonObject.optString("data");
                                if (code == 200) {
                                    ClassInfo.Webinar webinar = new ClassInfo.Webinar();
                                    JSONObject js = new JSONObject(data);
                                    webinar.subject = js.optString("subject");
                                    webinar.status = js.optInt("status");
                                    webinar.layout = js.optInt("layout");
                                    webinar.type = js.optInt("type");
                                    webinar.id = js.optString("id");
                                    // The server id replaces the caller's class id only when
                                    // non-empty, so later requests use the id the server
                                    // recognises.
                                    if (!TextUtils.isEmpty(js.optString("id"))) {
                                        VHClass.this.classId = js.optString("id");
                                    }
                                    webinar.introduction = js.optString("introduction");
                                    webinar.course_type = js.optInt("course_type");
                                    webinar.viewing_conditions = js.optInt("viewing_conditions");
                                    callback.onSuccess(webinar);
                                } else {
                                    callback.onError(code, message);
                                }
                            } catch (JSONException e) {
                                // A parse error here is reported as -2, unlike most other methods,
                                // which print the exception and stay silent.
                                callback.onError(-2, "Request Json Parse Exception");
                                e.printStackTrace();
                            }
                        } else {
                            callback.onError(-1, RESULT_REQUEST_ERROR);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取课堂状态
     *
     * @return 课堂状态，未加入课堂时返回-1
     */
    public int getClassStatus() {
        if (info != null) {
            return info.webinar.type;
        }
        return -1;
    }

    /**
     * 获取内部报联数据
     */
    protected JSONObject getDataReport() {
        if (mDataReport != null) {
            return mDataReport;
        }
        return null;
    }

    /**
     * 获取当前默认文档信息
     */
    public MessageServer.MsgInfo getDefaultDocument() {
        if (info != null && !TextUtils.isEmpty(info.doc.curr_file)
                && !info.doc.curr_file.equals("null") && !TextUtils.isEmpty(info.doc.srv)) {
            String pptUrl = String.format(imgUrlFormat, info.doc.srv, info.doc.curr_file, info.doc.curr_page);
            MessageServer.MsgInfo jsWebData = new MessageServer.MsgInfo();
            jsWebData.doc = info.doc.curr_file;
            jsWebData.page = Integer.parseInt(info.doc.curr_page);
            jsWebData.pptUrl = pptUrl;
            jsWebData.event = 6;
            return jsWebData;
        }
        return null;
    }

    /**
     * 白板模式获取
     */
    public String getDocMode() {
        if (info != null) {
            return info.doc.doc_mode;
        }
        return "";
    }

    /**
     * 获取房间信息
     */
    public ClassInfo getInfo() {
        if (info != null) {
            return info;
        }
        return new ClassInfo();
    }

    /**
     * 是否有手按钮
     */
    public boolean getIsHand() {
        if (info.webinar.course_type == 1) {
            return true;
        }
        if (info.openhand.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * 获取参与ID
     */
    public String getJoinId() {
        if (info != null) {
            return info.join.id;
        }
        return null;
    }

    /**
     * 调用H5接口
     */
    public void getPassInfo(final RequestCallback callback) {
        VHAPI.get(VHAPI.BASE_YUN_URL + "common/room/pass-room-init-info?webinar_id=" + info.webinar.id
                        + "&join_id=" + info.join.id + "&token=" + info.token
                        + "&resource_type=" + info.webinar.resource_type + "&resource_id=" + info.webinar.resource_id,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("VHCLASS", "onFailure: ");
                        sendError(-1, RESULT_REQUEST_ERROR, callback);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read before posting, and the handler runs the JSON work on
                        // the main thread; every failure path here reports -1 with the generic
                        // request error text.
                        final String resultStr = response.body().string();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultStr);
                                    String message = jsonObject.optString("msg");
                                    int code = jsonObject.optInt("code");
                                    if (code == 200) {
                                        JSONObject js_data = jsonObject.optJSONObject("data");
                                        info.pass.app_id = js_data.optString("app_id");
                                        info.pass.token = js_data.optString("access_token");
                                        info.pass.channel_id = js_data.optString("pass_channel_id");
                                        info.pass.paas_im_channel_id = js_data.optString("paas_im_channel_id");
                                        info.pass.inav_id = js_data.optString("pass_inav_id");
                                        info.pass.room_id = js_data.optString("pass_room_id");
                                        String biz_id = "";
                                        int biz_des01 = 0;
                                        // Same selection rules as dataReport: record id if
                                        // present, otherwise webinar id, and the course flag
                                        // mapping 0 to 2, 1 to 1, anything else to 0.
                                        biz_id = TextUtils.isEmpty(info.record.record_webinar_id) ? info.webinar.id : info.record.record_webinar_id;
                                        if (info.record.resource_course_type == -1) {
                                            if (info.webinar.course_type == 0) {
                                                biz_des01 = 2;
                                            }
                                            if (info.webinar.course_type == 1) {
                                                biz_des01 = 1;
                                            }
                                        } else {
                                            if (info.record.resource_course_type == 0) {
                                                biz_des01 = 2;
                                            }
                                            if (info.record.resource_course_type == 1) {
                                                biz_des01 = 1;
                                            }
                                        }
                                        PelvadorSDK.getInstance().setBiz(info.join.role_type, biz_id, String.valueOf(biz_des01), "0");
                                        UserInfoData userInfoData = new UserInfoData();
                                        userInfoData.setNick_name(info.join.nick_name);
                                        userInfoData.setNo_mic(info.join.no_mic);
                                        userInfoData.setRole_type(info.join.role_type);
                                        userInfoData.setUser_id(info.join.id);
                                        userInfoData.setIs_gag("0");
                                        userInfoData.setWatch_type("3");
                                        userInfoData.setRoom(biz_id);
                                        userInfoData.setSort_interaction("0");
                                        userInfoData.setThird_party_user_id(info.join.id);
                                        // The SDK is initialised with the pass app id before user
                                        // info is set, and registerImListener comes after both
                                        // because it reads the pass channel and token filled just
                                        // above.
                                        PelvadorSDK.getInstance().init(mContext, info.pass.app_id, "");
                                        PelvadorSDK.getInstance().setUserInfo(userInfoData.toString());
                                        registerImListener();
                                        callback.onSuccess();
                                    } else {
                                        Log.e("VHCLASS", "error: " + message);
                                        sendError(-1, RESULT_REQUEST_ERROR, callback);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendError(-1, RESULT_REQUEST_ERROR, callback);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 获取组内消息记录
     *
     * @param pageSize    每页大小
     * @param lastChatRId 聊天最后一条id
     * @param toId        聊天小组id
     * @param callback    ChatRecordCallback
     */
    public void getPrivateChat(int pageSize, int lastChatRId, final String toId, final ChatServer.ChatRecordCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("ChatRecordCallback == null");
        }
        if (info == null) {
            sendError(12, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        if (!isJoin) {
            sendError(54, ROOM_LEAVE, callback);
            return;
        }
        hashMap.clear();
        hashMap.put("webinar_id", info.webinar.id);
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        hashMap.put("to", toId);
        hashMap.put("page_size", String.valueOf(pageSize));
        if (lastChatRId > 0) {
            hashMap.put("last_chat_record_id", String.valueOf(lastChatRId));
        }
        VHAPI.post("privatechat/group-history-chat", "privatechat/group-history-chat", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String message = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONArray js_data = jsonObject.optJSONArray("data");
                                    List<ChatServer.ChatInfo> dataTemp = new ArrayList<>();
                                    // Walks the array from its last element to its first, so
                                    // callers receive the records in the reverse of the server's
                                    // order.
                                    for (int i = js_data.length() - 1; i >= 0; i--) {
                                        ChatServer.ChatInfo chatInfo = ChatServer.getMessageInfo(js_data.optJSONObject(i), false);
                                        if (chatInfo != null) {
                                            dataTemp.add(chatInfo);
                                        }
                                    }
                                    callback.onDataLoaded(0, 0, dataTemp);
                                    // After a successful load the group's unread count is cleared
                                    // with a null callback, so that request's result is not
                                    // reported to anyone.
                                    resetNotReadMsg(toId, null);
                                } else {
                                    callback.onError(code, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            callback.onError(response.code(), response.message());
                        }
                    }
                });
            }
        });
    }

    /**
     * 系列课信息列表
     *
     * @param classId  课堂ID
     * @param callback SeriesClassListCallback
     */
    public void getSeriesClassInfo(String classId, final SeriesClassListCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("RequestCallback == null");
        }
        if (!isInitialized()) {
            sendError(10, ROOM_SDK_INITIALIZED_ERROR, callback);
            return;
        }
        hashMap.clear();
        this.classId = classId;
        hashMap.put("webinar_id", classId);
        VHAPI.post("seriescourse/resource-list", "seriescourse/resource-list", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                if (response.code() == 200) {
                    // Parsing runs on the network callback thread and only the finished list is
                    // posted to the main thread; getJSONArray throws when data is missing, which
                    // is reported as -2.
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        if (code == 200) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            final List<SeriesClassInfo> mData = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itemObject = array.optJSONObject(i);
                                SeriesClassInfo info = new SeriesClassInfo();
                                info.setResource_name(itemObject.optString("resource_name"));
                                info.setResource_duration(itemObject.optString("resource_duration"));
                                info.setRecord_id(itemObject.optString("record_id"));
                                info.setResource_introduction(itemObject.optString("resource_introduction"));
                                info.setResource_start_time(itemObject.optString("resource_start_time"));
                                info.setResource_course_type(itemObject.optInt("resource_course_type"));
                                info.setType(itemObject.optInt("type"));
                                info.setResource_type(itemObject.optInt("resource_type"));
                                info.setResource_id(itemObject.optString("resource_id"));
                                info.setResource_description(itemObject.optString("resource_description"));
                                info.setResource_sort(itemObject.optInt("resource_sort"));
                                info.setId(itemObject.optInt("id"));
                                mData.add(info);
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(mData);
                                    }
                                }
                            });
                        } else {
                            sendError(code, message, callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendError(-2, "Request Json Parse Exception", callback);
                    }
                } else {
                    sendError(-1, RESULT_REQUEST_ERROR, callback);
                }
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param joinId 用户id
     */
    public void getUserInfo(String joinId, final JSONCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", classId);
        params.put("join_id", joinId);
        VHAPI.post("room/getuserinfo", "", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resStr);
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("msg");
                                if (code == 200) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    callback.onSuccess(data.toString());
                                } else {
                                    callback.onError(code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(-2, e.getMessage());
                            }
                        } else {
                            callback.onError(-1, RESULT_REQUEST_ERROR);
                        }
                    }
                });
            }
        });
    }

    /**
     * 举手请求
     */
    public void hand(final RequestCallback callback) {
        if (!getInstance().getIsHand()) {
            callback.onError(56,
                    ROOM_LIVE_UNHAND_ERROR);
            return;
        }
        JSONObject jsData = new JSONObject();
        try {
            jsData.put("type", "*hand");
            JSONObject jsUserId = new JSONObject();
            jsUserId.put("join_id", info.join.id);
            jsUserId.put("nick_name", info.join.nick_name);
            jsData.put("userID", jsUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "cmd");
        // Commands through webinar/sendmsg are authorised by the message token from the join
        // response, not by the session token used elsewhere.
        params.put("token", info.message.token);
        params.put("msg", jsData.toString());
        VHAPI.post("webinar/sendmsg", "", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    return;
                }
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dealRequestCallback(response, callback);
            }
        });
    }

    /**
     * 初始化SDK 基础信息--必须先实现
     *
     * @param appKey    APP应用Key
     * @param appSecret APP应用密钥
     */
    public void init(Context context, String appKey, String appSecret) {
        mContext = context;
        APPKEY = appKey;
        APPSECRET = appSecret;
        LogReporter.getInstance().init(mContext, null, "3.6.2", 2, APPKEY, "");
        LogReporter.getInstance().onCollection("2001", null);

        PelvadorSDK.getInstance().setPackageCheck("com.pelvador.classapp", "F4:E7:21:0F:0F:A1:FC:49:0A:6E:3C:83:33:23:D3:3F:86:2A:3F:05");
        PelvadorSDK.getInstance().init(mContext, !TextUtils.isEmpty(appId) ? appId : "YOUR_APP_ID", "");
    }

    /**
     * 获取SDK相关信息
     *
     * @param bundle 传递数据有：baseUrl（API接口域名前缀） 、base_yun_url（API接口域名前缀）、app_id（应用ID）
     */
    public void initExtra(Bundle bundle) {
        String baseUrl = bundle.getString("baseUrl");
        String baseYunUrl = bundle.getString("base_yun_url");
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(baseYunUrl)) {
            VHAPI.BASE_URL = baseUrl;
            VHAPI.BASE_YUN_URL = baseYunUrl;
        }
        appId = bundle.getString("app_id");
        L.e("VHCLASS", String.format("the app appid is %s", appId));
    }

    /**
     * 初始化视频转场
     */
    public void initVideoParams(final InterstitialInfoCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        if (info == null) {
            throw new IllegalArgumentException("init classInfo first!");
        }
        params.put("uniq_account_id", info.join.id);
        VHAPI.post("interstitial/init-video-preview-params", "", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resStr);
                                int code = jsonObject.optInt("code");
                                String message = jsonObject.optString("msg");
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (code == 200) {
                                    final InterstitialInfo info = new InterstitialInfo();
                                    info.token = data.optString("token");
                                    info.account_id = data.optString("account_id");
                                    info.app_id = data.optString("app_id");
                                    callback.onSuccess(info);
                                } else {
                                    callback.onError(code, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(-1, e.getMessage());
                            }
                        } else {
                            callback.onError(-1, RESULT_REQUEST_ERROR);
                        }
                    }
                });
            }
        });
    }

    protected boolean isAllowMic() {
        return isAllowMic;
    }

    /**
     * 判断是否初始化
     */
    public boolean isInitialized() {
        return !TextUtils.isEmpty(APPKEY) && !TextUtils.isEmpty(APPSECRET);
    }

    /**
     * 加入聊天服务
     *
     * @param callback ChatCallback
     */
    public void joinChat(final ChatServer.Callback callback) {
        mChatCallbacks.add(callback);
    }

    /**
     * 加入课堂-学生/观众调用
     *
     * @param classId  课堂ID
     * @param number   设备号
     * @param nickname 昵称
     * @param pwds     密码
     * @param callback RequestCallback
     */
    public void joinClass(String classId, String number, String nickname, String pwds, final RequestCallback callback) {
        joinClass(classId, number, nickname, pwds, null, null, null, callback);
    }

    /**
     * 加入课堂-学生/观众调用
     *
     * @param classId        课堂ID
     * @param number         设备号
     * @param nickname       昵称
     * @param pwds           密码
     * @param phone          手机号
     * @param validatorInfo  第三方身份识别用户信息
     * @param validatorToken 第三方身份识别token
     * @param callback       RequestCallback
     */
    public void joinClass(String classId, String number, String nickname, String pwds, String phone, String validatorInfo,
                          String validatorToken, final RequestCallback callback) {
        joinSeriesClass("", "", "", classId, number, nickname, pwds, phone, validatorInfo, validatorToken, callback);
    }

    /**
     * 系列课加入课程
     *
     * @param resource_type  对应系列课列表中的resource_type字段值
     * @param resource_id    对应系列课列表中的resource_id字段值
     * @param class_id       课堂ID
     * @param number         设备号
     * @param nickname       昵称
     * @param pwds           密码
     * @param phone          手机号
     * @param validatorInfo  第三方身份识别用户信息
     * @param validatorToken 第三方身份识别token
     * @param callback       RequestCallback
     */
    public void joinClass(String resource_type, String resource_id, String class_id, String number, String nickname, String pwds, String phone,
                          String validatorInfo, String validatorToken, final RequestCallback callback) {
        joinSeriesClass(resource_type, resource_id, "", class_id, number, nickname, pwds, phone, validatorInfo, validatorToken, callback);
    }

    /**
     * 系列课加入课程
     *
     * @param resource_type  对应系列课列表中的resource_type字段值
     * @param resource_id    对应系列课列表中的resource_id字段值
     * @param series_Token   系列课密码校验成功返回的token
     * @param class_id       课堂ID
     * @param number         设备号
     * @param nickname       昵称
     * @param pwds           密码
     * @param phone          手机号
     * @param validatorInfo  第三方身份识别用户信息
     * @param validatorToken 第三方身份识别token
     * @param callback       RequestCallback
     */
    public void joinSeriesClass(final String resource_type, final String resource_id, String series_Token, final String class_id, final String number, String nickname, String pwds, final String phone,
                                final String validatorInfo, final String validatorToken, final RequestCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("RequestCallback == null ");
        }
        if (!isInitialized()) {
            sendError(10, ROOM_SDK_INITIALIZED_ERROR, callback);
            return;
        }
        deviceId = number;
        this.classId = class_id;
        hashMap.clear();
        hashMap.put("webinar_id", class_id);
        hashMap.put("device_no", number);
        hashMap.put("nick_name", nickname);
        // resource_type is sent only together with a non-empty resource_id; without it both are
        // omitted.
        if (!TextUtils.isEmpty(resource_id)) {
            hashMap.put("resource_id", resource_id);
            hashMap.put("resource_type", resource_type);
        }
        if (!TextUtils.isEmpty(series_Token)) {
            hashMap.put("series_validator_token", series_Token);
        }
        hashMap.put("password", pwds);
        // The third-party identity is sent as tag and user_id only when validatorInfo is
        // non-empty; phone is likewise optional.
        if (!TextUtils.isEmpty(validatorInfo)) {
            hashMap.put("tag", validatorInfo);
            hashMap.put("user_id", validatorToken);
        }
        if (!TextUtils.isEmpty(phone)) {
            hashMap.put("phone", phone);
        }
        hashMap.put("live_version_h5", "1");
        VHAPI.post("webinar/join", "webinar/join", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "joinSeriesClass onResponse " + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String message = jsonObject.optString("msg");
                                final int code = jsonObject.optInt("code");
                                String data = jsonObject.optString("data");
                                if (code == 200) {
                                    // An existing info object is reused and overwritten field by
                                    // field, so values from an earlier session remain wherever the
                                    // new response leaves a field unset.
                                    if (info == null) {
                                        info = new ClassInfo();
                                    }
                                    JSONObject js_data = new JSONObject(data);
                                    JSONObject webinar = js_data.optJSONObject("webinar");
                                    info.webinar.id = webinar.optString("id");
                                    classId = info.webinar.id;
                                    info.webinar.subject = webinar.optString("subject");
                                    info.webinar.user_id = webinar.optString("user_id");
                                    info.webinar.course_type = webinar.optInt("course_type");
                                    // A series resource of type "1" forces webinar type 3, sending
                                    // the flow down the record branch below whatever type the
                                    // server reported.
                                    if (!TextUtils.isEmpty(resource_id) && resource_type.equals("1")) {
                                        info.webinar.type = 3;
                                    } else {
                                        info.webinar.type = webinar.optInt("type");
                                    }
                                    info.webinar.real_duration = webinar.optInt("real_duration");
                                    info.webinar.publish_url = webinar.optString("publish_url");
                                    info.webinar.aid = webinar.optString("aid");
                                    info.webinar.dispatch = webinar.optString("dispatch");
                                    info.webinar.layout = webinar.optInt("layout");
                                    info.webinar.introduction = webinar.optString("introduction");
                                    info.webinar.report_url = webinar.optString("report_url");
                                    info.webinar.interstitial = webinar.optInt("big_screen");
                                    info.webinar.is_broadcast = webinar.optInt("is_broadcast_now") == 1;
                                    info.webinar.sync_mode = webinar.optInt("sync_mode");
                                    JSONObject broadcast_source = webinar.optJSONObject("broadcast_source");
                                    if (broadcast_source != null) {
                                        info.webinar.broadcast_id = broadcast_source.optString("pass_channel_id");
                                    }
                                    info.webinar.resource_id = resource_id;
                                    info.webinar.resource_type = resource_type;
                                    JSONObject interstitial_progress_rate = webinar.optJSONObject("interstitial_progress_rate");
                                    info.webinar.interstitialRate.record_id = interstitial_progress_rate.optString("record_id");
                                    info.webinar.interstitialRate.progress_rate = interstitial_progress_rate.optInt("progress_rate");
                                    info.webinar.interstitialRate.is_pause = interstitial_progress_rate.optInt("is_pause");
                                    JSONObject exam_init_info = webinar.optJSONObject("exam_init_info");
                                    info.webinar.examInitInfo.examing = exam_init_info.optString("examing");
                                    info.webinar.examInitInfo.naire_id = exam_init_info.optString("naire_id");
                                    info.webinar.examInitInfo.push_time = exam_init_info.optString("push_time");
                                    info.webinar.examInitInfo.push_user = exam_init_info.optString("push_user");
                                    info.webinar.examInitInfo.naire_status = exam_init_info.optString("naire_status");
                                    info.webinar.examInitInfo.user_status = exam_init_info.optString("user_status");
                                    JSONObject answing_question_info = webinar.optJSONObject("answing_question_info");
                                    info.webinar.answerQuestionInfo.answing_question_id = answing_question_info.optString("answing_question_id");
                                    info.webinar.answerQuestionInfo.bu = answing_question_info.optString("bu");
                                    JSONObject join = js_data.optJSONObject("join");
                                    info.join.id = join.optString("id");
                                    info.join.nick_name = join.optString("nick_name");
                                    info.join.role_type = join.optString("role_type");
                                    info.join.session_id = join.optString("session_id");
                                    info.join.banchat = join.optString("banchat");
                                    info.join.no_mic = join.optString("no_mic");
                                    JSONObject message1 = js_data.optJSONObject("message");
                                    info.message.srv = message1.optString("srv");
                                    info.message.token = message1.optString("token");
                                    JSONObject chat = js_data.optJSONObject("chat");
                                    info.chat.srv = chat.optString("srv");
                                    info.chat.publish_url = chat.optString("publish_url");
                                    JSONObject doc = js_data.optJSONObject("doc");
                                    info.doc.srv = doc.optString("srv");
                                    info.doc.curr_step = doc.optString("curr_step");
                                    info.doc.curr_page = doc.optString("curr_page");
                                    info.doc.curr_file = doc.optString("curr_file");
                                    info.doc.doc_type = doc.optString("doc_type");
                                    info.doc.total_page = doc.optString("total_page");
                                    info.doc.converted_age = doc.optString("converted_age");
                                    info.doc.swf_url = doc.optString("swf_url");
                                    info.doc.skin_url = doc.optString("skin_url");
                                    info.doc.doc_mode = doc.optString("doc_mode");
                                    info.doc.whiteboard_url = doc.optString("whiteboard_url");
                                    // getJSONObject throws when view_page_urls is absent, and that
                                    // exception turns the whole join into error -2.
                                    JSONObject viewPageUrls = js_data.getJSONObject("view_page_urls");
                                    if (viewPageUrls != null) {
                                        info.view_page_urls.doc = viewPageUrls.optString("doc");
                                        info.view_page_urls.board = viewPageUrls.optString("board");
                                        info.view_page_urls.answer = viewPageUrls.optString("answer");
                                        info.view_page_urls.chat = viewPageUrls.optString("chat");
                                        info.view_page_urls.record = viewPageUrls.optString("record");
                                        info.view_page_urls.mediaplayer = viewPageUrls.optString("mediaplayer");
                                        info.view_page_urls.mixvideo = viewPageUrls.optString("mixvideo");
                                        info.view_page_urls.questionnaire = viewPageUrls.optString("questionnaire");
                                        info.view_page_urls.questionnaire_answer = viewPageUrls.optString("questionnaire_answer");
                                    }
                                    JSONObject report = js_data.optJSONObject("report");
                                    if (report != null) {
                                        info.report.vid = report.optString("vid");
                                        info.report.vfid = report.optString("vfid");
                                        info.report.extra = report.optString("report_extra");
                                        info.report.app_id = report.optString("app_id");
                                        info.report.aid = report.optString("aid");
                                        LogInfo.getInstance().vid = info.report.vid;
                                        LogInfo.getInstance().vfid = info.report.vfid;
                                        LogInfo.getInstance().setExtraData(info.report.extra);
                                    }
                                    // user_type 1 marks the session as H5; for type-3 webinars
                                    // with record data this flag is recomputed below from
                                    // play_type and resource_type.
                                    info.isH5Webinar = js_data.optInt("user_type") == 1;
                                    info.mic_token = js_data.optString("mic_token");
                                    info.token = js_data.optString("token");
                                    info.banchatall = js_data.optString("banchatall");
                                    info.mutingall = js_data.optString("mutingall");
                                    info.allowopenhand = js_data.optString("allowopenhand");
                                    info.openhand = js_data.optString("openhand");
                                    info.currentSpeakerFavorNum = js_data.optString("currentSpeakerFavorNum");

                                    // The random part lies in 0 to 99998; for example dispatch D,
                                    // aid A, 517 and join id U produce
                                    // D/api/dispatch_play?webinar_id=A&rand=517&uid=U&bu=2.
                                    info.rtmpUrl = String.format(dispatchPlayUrlFormat, info.webinar.dispatch, info.webinar.aid, new Random().nextInt(99999), info.join.id);
                                    // Record details are read here only for type 3 with a record
                                    // section; getRecordClassInfo later overwrites several of the
                                    // same fields.
                                    if (info.webinar.type == 3) {
                                        if (js_data.has("record")) {
                                            JSONObject record = js_data.optJSONObject("record");
                                            info.record.play_url = record.optString("play_url");
                                            info.record.msg_url = record.optString("msg_url");
                                            info.record.duration = record.optString("duration");
                                            info.record.doc_version = record.optString("doc_version");
                                            info.record.play_type = record.optInt("play_type");
                                            info.record.vod_id = record.optString("vod_id");
                                            info.videoUrl = String.format(dispatchReplayUrlFormat, info.webinar.dispatch, info.webinar.id, new Random().nextInt(99999), info.join.id, info.record.play_url);
                                            info.isH5Webinar = info.record.play_type == 1;
                                            if (info.record.resource_type == 2) {
                                                info.isH5Webinar = true;
                                            }
                                        }
                                    }
                                    // Marked joined before the follow-up request runs, so isJoin
                                    // stays true even if the record or pass stage later reports an
                                    // error.
                                    isJoin = true;
                                    // Example: course_type 2 or type 3 goes to getRecordClassInfo;
                                    // course_type 0 with isH5Webinar true goes to getPassInfo;
                                    // otherwise dataReport runs and success is reported at once.
                                    if (info.webinar.course_type == 2
                                            || info.webinar.type == 3) {
                                        getRecordClassInfo(class_id, callback);
                                    } else {
                                        if (info.isH5Webinar) {
                                            getPassInfo(callback);
                                        } else {
                                            dataReport();
                                            callback.onSuccess();
                                        }
                                    }
                                    // Runs right after the next stage is started, so the join id
                                    // is recorded for logging whatever that stage later reports.
                                    LogInfo.getInstance().setJoinId(info.join.id);
                                    LogReporter.getInstance().onCollection("2002", null);
                                } else {
                                    sendError(code, message, callback);
                                }
                            } catch (JSONException e) {
                                sendError(-2, "Request Json Parse Exception", callback);
                                e.printStackTrace();
                            }
                        } else {
                            sendError(-1, RESULT_REQUEST_ERROR, callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * 退出课堂-学生/观众调用
     */
    public void leaveClass() {
        isJoin = false;
        if (info != null) {
            info = null;
        }
        callbackList = null;
        if (messageServer != null) {
            messageServer.disconnect();
            messageServer = null;
        }

        if (chatServer != null) {
            chatServer.disconnect();
            chatServer = null;
        }

        if (mVHImService != null) {
            mVHImService.leave();
            mVHImService = null;
        }

        instance = null;
    }

    /**
     * 系列课登陆课程
     *
     * @param classId    课堂ID
     * @param number     设备号
     * @param nickname   昵称
     * @param pwds       密码
     * @param phone      手机号
     * @param callback   SeriesClassJoinCallback
     */
    public void loginSeriesClass(String classId, String number, String nickname, String pwds, String phone, final SeriesClassJoinCallback callback) {
        deviceId = number;
        this.classId = classId;
        hashMap.clear();
        hashMap.put("webinar_id", classId);
        hashMap.put("nick_name", nickname);
        hashMap.put("password", pwds);
        hashMap.put("device_no", number);
        if (!TextUtils.isEmpty(phone)) {
            hashMap.put("phone", phone);
        }
        VHAPI.post("seriescourse/join", "seriescourse/join", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        String message = jsonObject.optString("msg");
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject js_data = jsonObject.optJSONObject("data");
                            final String series_validator_token = js_data.optString("series_validator_token");
                            JSONArray array = js_data.optJSONArray("resource_list");
                            final List<SeriesClassInfo> mData = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itemObject = array.optJSONObject(i);
                                SeriesClassInfo info = new SeriesClassInfo();
                                info.setResource_name(itemObject.optString("resource_name"));
                                info.setResource_duration(itemObject.optString("resource_duration"));
                                info.setRecord_id(itemObject.optString("record_id"));
                                info.setResource_introduction(itemObject.optString("resource_introduction"));
                                info.setResource_start_time(itemObject.optString("resource_start_time"));
                                info.setResource_course_type(itemObject.optInt("resource_course_type"));
                                info.setType(itemObject.optInt("type"));
                                info.setResource_type(itemObject.optInt("resource_type"));
                                info.setResource_id(itemObject.optString("resource_id"));
                                info.setResource_description(itemObject.optString("resource_description"));
                                info.setResource_sort(itemObject.optInt("resource_sort"));
                                info.setId(itemObject.optInt("id"));
                                mData.add(info);
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(series_validator_token, mData);
                                    }
                                }
                            });
                        } else {
                            sendError(code, message, callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    sendError(response.code(), response.message(), callback);
                }
            }
        });
    }

    /**
     * 移除Class回调
     */
    public void removeClassCallback(ClassCallback callback) {
        // Removing a callback that is not registered has no effect.
        if (callbackList.contains(callback)) {
            callbackList.remove(callback);
        }
    }

    /**
     * 清除未读
     *
     * @param toId     分组id
     * @param callback RequestCallback
     */
    public void resetNotReadMsg(String toId, final RequestCallback callback) {
        if (info == null) {
            sendError(12, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        if (!isJoin) {
            sendError(54, ROOM_LEAVE, callback);
            return;
        }
        hashMap.clear();
        hashMap.put("webinar_id", classId);
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        hashMap.put("to", toId);
        VHAPI.post("privatechat/reset-not-readmsg", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                dealRequestCallback(response, callback);
            }
        });
    }

    /**
     * 发送聊天信息-封装事件类型
     *
     * @param content  信息
     * @param callback RequestCallback
     */
    public void sendChat(final String content, final RequestCallback callback) {
        if (info == null) {
            sendError(12, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        if (!isJoin) {
            sendError(54, ROOM_LEAVE, callback);
            return;
        }
        if (info.banchatall.equals("1")) {
            sendError(50, "讲师开启了全体禁言", callback);
            return;
        }
        if (this.info.join.banchat.equals("1")) {
            sendError(51, "您已被讲师禁言", callback);
            return;
        }
        JSONObject post_data = new JSONObject();
        try {
            // The text is trimmed before sending, so content must be non-null; surrounding
            // whitespace never reaches the server.
            post_data.put("text", content.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts directly to the chat publish_url from the join response as a form with the message
        // token, event "msg" and a JSON data field holding the text.
        FormBody.Builder builder = new FormBody.Builder()
                .add("token", info.message.token)
                .add("event", "msg")
                .add("data", post_data.toString());
        final FormBody formBody = builder.build();
        VHAPI.post(info.chat.publish_url, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("VHCLASS", "onFailure");
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "onResponse" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String message = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    callback.onSuccess();
                                } else {
                                    sendError(code, message, callback);
                                }
                            } catch (JSONException e) {
                                sendError(-2, "Request Json Parse Exception", callback);
                                e.printStackTrace();
                            }
                        } else {
                            sendError(response.code(), response.message(), callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * 发送个人聊天
     *
     * @param content  内容
     * @param receive  消息接收人
     * @param callback RequestCallback
     */
    public void sendPrivateChat(String content, String receive, final RequestCallback callback) {
        if (info == null) {
            sendError(12, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        if (!isJoin) {
            sendError(54, ROOM_LEAVE, callback);
            return;
        }
        hashMap.clear();
        hashMap.put("webinar_id", classId);
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        hashMap.put("event", "private");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hashMap.put("content", jsonObject.toString());
        hashMap.put("to", receive);
        VHAPI.post("privatechat/pub", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                dealRequestCallback(response, callback);
            }
        });
    }

    /**
     * 发送拒绝指令
     *
     * @param callback RequestCallback
     */
    public void sendRefuseCmd(final RequestCallback callback) {
        if (!getInstance().isAllowMic()) {
            callback.onError(55,
                    ROOM_LIVE_INVITE_ERROR);
            return;
        }
        // 数据部分
        JSONObject jsData = new JSONObject();
        try {
            jsData.put("type", "*operate_callback");
            jsData.put("id", info.join.id);
            JSONObject jsUserId = new JSONObject();
            jsUserId.put("join_id", info.join.id);
            jsUserId.put("nick_name", info.join.nick_name);
            jsData.put("userID", jsUserId);
            // The refusal command names this user both by id and by userID object and includes the
            // role from the join response.
            jsData.put("refusetype", "1");
            jsData.put("role", info.join.role_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "cmd");
        params.put("token", info.message.token);
        params.put("msg", jsData.toString());
        VHAPI.post("webinar/sendmsg", "", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                dealRequestCallback(response, callback);
            }
        });
    }

    /**
     * 签到
     *
     * @param signId 签到ID
     */
    public void signIn(String signId, final RequestCallback callback) {
        if (info == null) {
            sendError(12, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        hashMap.clear();
        hashMap.put("webinar_id", info.webinar.id);
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        hashMap.put("sign_id", signId);
        VHAPI.post("sign/sign-in", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                dealRequestCallback(response, callback);
            }
        });
    }

    /**
     * 提交答案
     *
     * @param quesId   题目ID
     * @param answer   答案
     * @param callback RequestCallback
     */
    public void submitQuestionAnswer(String quesId, String answer, final RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", info.webinar.id);
        params.put("join_id", info.join.id);
        params.put("ques_id", quesId);
        params.put("token", info.token);
        params.put("answer", answer);
        VHAPI.post("question/submit-answer", "", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                dealRequestCallback(response, callback);
            }
        });
    }

    /**
     * Refreshes message and chat server settings for the current join and opens a new ChatServer
     * with them, disconnecting any previous one first; all outcomes reach the callback on the
     * network callback thread, not through the handler.
     */
    private void getChatConfig(final ChatServer.Callback callback) {
        hashMap.clear();
        hashMap.put("join_id", info.join.id);
        hashMap.put("webinar_id", classId);
        hashMap.put("device_no", deviceId);
        VHAPI.post("room/getchatconfig", "room/getchatconfig", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("VHCLASS:getChatConfig", e.getMessage());
                callback.onConnectFailed("getChatConfig failed");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "joinSeriesClass onResponse " + response.code());

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            JSONObject message = jsonObject.optJSONObject("message");
                            info.message.srv = message.optString("srv");
                            info.message.token = message.optString("token");

                            JSONObject chat = jsonObject.optJSONObject("chat");
                            info.chat.srv = chat.optString("srv");
                            info.chat.publish_url = chat.optString("publish_url");
                            if (chatServer != null) {
                                chatServer.disconnect();
                            }
                            chatServer = new ChatServer(callback, info);
                        } else callback.onConnectFailed("getChatConfig failed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onConnectFailed("getChatConfig Json Parse error");
                    }
                } else callback.onConnectFailed("getChatConfig state error");
            }
        });
    }

    /**
     * 获取回看房间信息
     */
    private void getRecordClassInfo(String webinar_id, final RequestCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("join_id", info.join.id);
        params.put("token", info.token);
        if (!TextUtils.isEmpty(info.webinar.resource_id)) {
            params.put("webinar_id", webinar_id);
            params.put("resource_id", info.webinar.resource_id);
            params.put("resource_type", info.webinar.resource_type);
        } else {
            params.put("webinar_id", classId);
        }
        VHAPI.post("webinar/class-info-record", "", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(-1, RESULT_REQUEST_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String reStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonData = new JSONObject(reStr);
                                int code = jsonData.optInt("code");
                                if (code == 200) {
                                    JSONObject m_data = jsonData.optJSONObject("data");
                                    JSONObject report = m_data.optJSONObject("report");
                                    if (report != null) {
                                        info.report.vid = report.optString("vid");
                                        info.report.vfid = report.optString("vfid");
                                        info.report.extra = report.optString("report_extra");
                                        info.report.aid = report.optString("aid");
                                    }
                                    info.record.vod_id = m_data.optString("record_id");
                                    info.record.record_webinar_id = m_data.optString("record_webinar_id");
                                    info.record.resource_type = m_data.optInt("resource_type");
                                    String type = m_data.optString("resource_course_type");
                                    // A missing, empty or "null" course type becomes -2; for
                                    // example "null" gives -2, and dataReport then takes its else
                                    // branch, matches neither 0 nor 1, and reports 0.
                                    if (type != null && !TextUtils.isEmpty(type) && !type.equals("null")) {
                                        info.record.resource_course_type = Integer.parseInt(type);
                                    } else {
                                        info.record.resource_course_type = -2;
                                    }

                                    info.record.play_url = m_data.optString("play_url");
                                    info.record.play_type = m_data.optInt("play_type");
                                    info.videoUrl = String.format(dispatchReplayUrlFormat, info.webinar.dispatch, info.webinar.id,
                                            new Random().nextInt(99999), info.join.id, info.record.play_url);
                                    LogInfo.getInstance().vid = info.report.vid;
                                    LogInfo.getInstance().vfid = info.report.vfid;
                                    if (!TextUtils.isEmpty(info.report.extra)) {
                                        LogInfo.getInstance().setExtraData(info.report.extra);
                                    }
                                    // play_type 1 or resource_type 2 makes the session H5, which
                                    // routes it through getPassInfo; any other combination reports
                                    // data and succeeds here.
                                    info.isH5Webinar = info.record.play_type == 1;
                                    if (info.record.resource_type == 2) {
                                        info.isH5Webinar = true;
                                    }
                                    if (info.isH5Webinar) {
                                        getPassInfo(callback);
                                    } else {
                                        dataReport();
                                        callback.onSuccess();
                                    }
                                } else {
                                    // A JSON code other than 200 is replaced with -1 and the
                                    // generic error text; the server's message is not passed on.
                                    sendError(-1, RESULT_REQUEST_ERROR, callback);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                sendError(-1, RESULT_REQUEST_ERROR, callback);
                            }
                        } else {
                            sendError(-1, RESULT_REQUEST_ERROR, callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * 注册IM监听
     */
    private void registerImListener() {
        if (mVHImService == null) {
            mVHImService = new VHIM(info.pass.paas_im_channel_id, info.pass.token);
            MessageBridgeInternalImpl im = new MessageBridgeInternalImpl(messageCallback, chatCallbackInternal, info);
            mVHImService.setOnMessageListener(im);
            mVHImService.setOnConnectChangedListener(im);
            mVHImService.join();
        }
    }

    /**
     * 消息监听回调
     */
    protected MessageServer.Callback messageCallback = new MessageServer.Callback() {

        @Override
        public void onConnectFailed() {
            // The null check matters because leaveClass sets callbackList to null while the
            // channel may still deliver events.
            if (callbackList != null && callbackList.size() > 0) {
                Iterator<ClassCallback> its = callbackList.iterator();
                while (its.hasNext()) {
                    ClassCallback callback = its.next();
                    callback.onEvent(65537, "");
                }
            }
        }

        @Override
        public void onMsgServerClosed() {
            if (callbackList != null && callbackList.size() > 0) {
                Iterator<ClassCallback> its = callbackList.iterator();
                while (its.hasNext()) {
                    ClassCallback callback = its.next();
                    callback.onEvent(65538, "");
                }
            }
        }

        @Override
        public void onMsgServerConnected() {
            if (callbackList != null && callbackList.size() > 0) {
                Iterator<ClassCallback> its = callbackList.iterator();
                while (its.hasNext()) {
                    ClassCallback callback = its.next();
                    callback.onEvent(65536, "");
                }
            }
        }

        @Override
        public void onEvent(MessageServer.MsgInfo msgInfo) {
            // Per-event filtering runs first: a case that returns drops the message for every
            // listener, while break forwards it after any state change, so listeners see the
            // updated info when they are called.
            switch (msgInfo.event) {
                case 2:
                // Events 2 and 276 are forwarded only when their target id is this user's join id.
                case 276:
                    // 只转发发给自己的消息
                    if (!msgInfo.target_id.equals(info.join.id)) {
                        return;
                    }
                    break;
                case 3:
                    if (!msgInfo.target_id.equals(info.join.id)) {
                        return;
                    }
                    // Events 3 and 4 aimed at this user flip the personal ban flag that sendChat
                    // checks, to "1" and "0" respectively.
                    info.join.banchat = "1";
                    break;
                case 4:
                    if (!msgInfo.target_id.equals(info.join.id)) {
                        return;
                    }
                    info.join.banchat = "0";
                    break;
                case 33:
                    info.webinar.type = 1;
                    break;
                case 256:
                    info.webinar.type = 5;
                    break;
                case 258:
                    // Event 258 aimed at this user with status "1" allows the mic; any other
                    // status resets the webinar type to 1 and clears the mic flag. Aimed at
                    // someone else it is dropped in both branches.
                    if (msgInfo.classStatus.equals("1")) {
                        if (!msgInfo.target_id.equals(info.join.id)) {
                            return;
                        }
                        isAllowMic = true;
                    } else {
                        if (!msgInfo.target_id.equals(info.join.id)) {
                            return;
                        }
                        info.webinar.type = 1;
                        isAllowMic = false;
                    }
                    break;
                case 263:
                    // The all-chat ban flag takes the message status directly, affecting the next
                    // sendChat check.
                    info.banchatall = msgInfo.classStatus;
                    break;
                case 272:
                    // Only course_type 0 sessions accept the hand-raise switch; for others the
                    // event is dropped, which keeps getIsHand true for course_type 1.
                    if (info.webinar.course_type != 0) {
                        return;
                    }
                    info.openhand = msgInfo.classStatus;
                    break;
                case 274:
                    // For this user, status "1" sets webinar type 6 and any other status sets 1;
                    // messages for other users leave the type alone but are still forwarded.
                    if (msgInfo.classStatus.equals("1")) {
                        if (msgInfo.target_id.equals(info.join.id)) {
                            info.webinar.type = 6;
                        }
                    } else if (info != null) {
                        if (msgInfo.target_id.equals(info.join.id)) {
                            info.webinar.type = 1;
                        }
                    }
                    break;
                case 277:
                    if (!info.join.id.equals(msgInfo.target_id)) {
                        return;
                    }
                    break;
                case 278:
                    // Event 278 for this user revokes the mic, so a later sendRefuseCmd fails with
                    // 55.
                    if (!info.join.id.equals(msgInfo.target_id)) {
                        return;
                    }
                    isAllowMic = false;
                    break;
                default:
                    break;
            }
            if (callbackList != null && callbackList.size() > 0) {
                Iterator<ClassCallback> its = callbackList.iterator();
                while (its.hasNext()) {
                    ClassCallback callback = its.next();
                    callback.onMessageReceived(msgInfo);
                }
            }
        }
    };

    /**
     * Shared reply handler for methods that only need success or failure: it reads the body on the
     * network thread, posts onSuccess when both HTTP and JSON codes are 200, and otherwise reports
     * the JSON or HTTP code through sendError. A JSON parse error is only printed, so the caller
     * hears nothing.
     */
    private void dealRequestCallback(Response response, final RequestCallback callback) throws IOException {
        String result = response.body().string();
        if (response.code() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                final int code = jsonObject.optInt("code");
                final String message = jsonObject.optString("msg");
                if (code == 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                } else {
                    sendError(code, message, callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sendError(response.code(), response.message(), callback);
        }
    }

    /**
     * 发送错误
     */
    private void sendError(final int errorCode, final String errorMessage, final ErrorCallback eb) {
        Log.e("VHCLASS", errorMessage);
        if (eb != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    eb.onError(errorCode, errorMessage);
                }
            });
        }
    }
}
