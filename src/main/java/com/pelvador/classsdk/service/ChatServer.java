/*
 * Keeps one OkHttp WebSocket to the chat server described by a ClassInfo, decodes incoming text
 * frames into ChatInfo objects and passes every connection event to a Callback on the Android main
 * thread. The constructor stores the callback, creates the main-thread Handler and then sets the
 * class data, which connects at once. Both connect and setClassData drop any earlier socket first,
 * so ws refers to at most one socket. getMessageInfo is static, and its bEncoded flag selects
 * whether the real payload sits URL-encoded in a "text" field.
 */
package com.pelvador.classsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.interfaces.ErrorCallback;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动聊天类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class ChatServer {
    private final static String TAG = "ChatServer";
    private Callback mCallback;
    private WebSocket ws;

    public ChatServer(Callback callback, ClassInfo classData) {
        // This order matters: connect returns early while mCallback is null, and the listener
        // posts through mDelivery, so both must be set before setClassData triggers connect.
        mCallback = callback;
        mDelivery = new Handler(Looper.getMainLooper());
        setClassData(classData);
    }

    // Field initializers run before the constructor body, so mDelivery = null below does not
    // overwrite the Handler, and classData starts as an empty ClassInfo until setClassData
    // replaces it.
    private ClassInfo classData = new ClassInfo();
    private Handler mDelivery = null;


    /**
     * 连接服务器
     */
    public void connect() {
        // Closing the old socket first makes a repeated connect replace the connection rather than
        // add a second one.
        disconnect();
        if (classData == null || mCallback == null || TextUtils.isEmpty(classData.chat.srv))
            return;
        // OkHttp treats a zero timeout as no timeout, so connect, read and write can each wait
        // indefinitely.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .build();


        String url = classData.chat.srv.replace("https", "wss");
        url = url + "/ws/" + classData.webinar.id + "/" + classData.join.id + "." + classData.webinar.id;
        Request request = new Request.Builder()
                .url(url)
                .build();
        ChatWebSocketListener listener = new ChatWebSocketListener();
        ws = client.newWebSocket(request, listener);
        // shutdown() still lets tasks already queued, including this socket's connect, run to
        // completion; the client just takes no new dispatched calls.
        client.dispatcher().executorService().shutdown();

    }

    public static ChatInfo getMessageInfo(JSONObject jsonObject, boolean bEncoded) {
        ChatInfo chatInfo = new ChatInfo();
        try {
            if (bEncoded) {
                // Parse failures land in the catch below, which returns the ChatInfo with its
                // fields left unset.
                jsonObject = new JSONObject(URLDecoder.decode(jsonObject.optString("text")));
            }
            // A null object with bEncoded false is the only case that returns null.
            if (jsonObject == null) {
                return null;
            }
            chatInfo.account_id = jsonObject.optString("account_id");
            // optString already turns a numeric id into text, so this fallback runs only when the
            // key is missing or empty, and then yields "0".
            if (TextUtils.isEmpty(chatInfo.account_id)) {
                chatInfo.account_id = String.valueOf(jsonObject.optInt("account_id"));
            }
            chatInfo.userId = jsonObject.optString("user_id");
            if (TextUtils.isEmpty(chatInfo.userId)) {
                chatInfo.userId = String.valueOf(jsonObject.optInt("user_id"));
            }
            chatInfo.user_name = jsonObject.optString("user_name");
            chatInfo.avatar = jsonObject.optString("avatar");
            chatInfo.event = jsonObject.optString("event");
            chatInfo.room = jsonObject.optString("room");
            chatInfo.time = jsonObject.optString("time");
            chatInfo.role = jsonObject.optInt("role");
            chatInfo.to = jsonObject.optString("to");
            // "data" may be an object, a JSON string or plain text. Plain text (or a missing
            // value) leaves childJO null, and "msg" and "private" then take it as the text itself.
            JSONObject childJO = jsonObject.optJSONObject("data");
            if (childJO == null) {
                try {
                    childJO = new JSONObject(jsonObject.optString("data"));
                } catch (JSONException e) {
                    // plain text, read below
                }
            }

            // event is never null, since optString gives "" for a missing key, so the switch is
            // safe and unknown events fall to default.
            switch (chatInfo.event) {
                // data {"text":"hi"}, the string "{\"text\":\"hi\"}" and the plain string "hi" all
                // give text "hi".
                case "msg":
                    ChatInfo.ChatData data = new ChatInfo.ChatData();
                    if (childJO == null) {
                        data.text = jsonObject.optString("data");
                    } else {
                        data.text = childJO.optString("text");
                    }
                    chatInfo.msgData = data;
                    break;

                case "private":
                    ChatInfo.ChatData data1 = new ChatInfo.ChatData();
                    data1.text = childJO == null ? jsonObject.optString("data") : childJO.optString("text");
                    chatInfo.msgData = data1;
                    break;

                // These events leave msgData null; getMessageInfo never sets questionData or
                // onlineData.
                case "custom_broadcast":
                    break;

                case "online":
                    break;

                case "offline":
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatInfo;
    }

    protected boolean isAvaliable() {
        return !(classData == null);
    }

    public void disconnect() {
        // close sends the normal-closure code 1000; cancel then drops the connection at once, and
        // clearing ws makes a second disconnect do nothing.
        if (ws != null) {
            try {
                ws.close(1000, "closed by user");
            } catch (IllegalStateException e) {
            }
            ws.cancel();
            ws = null;
        }

    }


    /**
     * 设置classData
     */
    public void setClassData(ClassInfo classData) {
        // A null argument keeps the current data and does not reconnect.
        if (classData == null)
            return;
        this.classData = classData;
        // Every non-null call reconnects, replacing the current socket.
        connect();
    }


    // OkHttp calls these methods on its own threads, so each callback is posted to mDelivery to
    // run on the main thread.
    private final class ChatWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            Log.e(TAG, "chatServer on Open");
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onChatServerConnected();
                }
            });


        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            super.onMessage(webSocket, text);
            Log.e(TAG, text);
            // Empty frames, and frames arriving while no callback is set, are dropped before
            // anything is posted.
            if (TextUtils.isEmpty(text) || mCallback == null) {
                return;
            }
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Frames must be JSON whose "text" field is URL-encoded JSON; frames that
                        // are not JSON are only logged and dropped.
                        JSONObject object = new JSONObject(text);
                        ChatInfo chatInfo = getMessageInfo(object, true);
                        if (chatInfo != null)
                            mCallback.onChatMessageReceived(chatInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are logged and otherwise ignored.
            super.onMessage(webSocket, bytes);
            Log.e(TAG, "chatServer on Message:bytes");
        }

        @Override
        public void onClosed(final WebSocket webSocket, int code, String reason) {

            super.onClosed(webSocket, code, reason);
            Log.e(TAG, "code:" + code + " reason:" + reason);

            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onChatServerClosed();
                }
            });

        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {

            super.onClosing(webSocket, code, reason);
            Log.e(TAG, "chatServer onClosing");

        }

        @Override
        public void onFailure(final WebSocket webSocket, Throwable t, Response response) {

            super.onFailure(webSocket, t, response);
            // Errors that are not Exceptions end here without any callback.
            if (!(t instanceof Exception))
                return;
            Log.e(TAG, "ChatServer onFailure:" + t.getMessage());

            // A failure whose message is "Socket closed" is reported as a normal close; any other
            // failure becomes onConnectFailed with a fixed message.
            if (t.getMessage() != null && t.getMessage().equals("Socket closed")) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onChatServerClosed();
                    }
                });
            } else {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onConnectFailed("ChatServer onFailure");
                    }
                });
            }
        }
    }

    //######################## 回调 #######################

    public interface Callback {
        void onChatServerConnected();

        void onChatServerClosed();

        void onConnectFailed(String msg);

        void onChatMessageReceived(ChatInfo messageInfo);
    }

    // Delivers one page of chat records together with the page count and current page; error
    // reporting comes from ErrorCallback.
    public interface ChatRecordCallback extends ErrorCallback {
        void onDataLoaded(int pageCount, int currentPage, List<ChatInfo> chatInfo);
    }


    /**
     * 聊天的封装类
     */
    public static class ChatInfo implements Serializable {
        public String account_id;
        public String userId;
        public String user_name;
        public String avatar;
        public String event;

        //聊天室或直播间的房间号
        public String room;

        /**
         * Kept exactly as received, with no parsing.
         */
        public String time;
        public int role;

        //消息内容（不同类型的消息结构也不一样）
        public ChatData msgData;
        public QuestionData questionData;
        public OnlineData onlineData;

        //私有消息接收者id。
        public String to;
        /**
         * getMessageInfo never sets this field.
         */
        public String id;


        public static class ChatData implements Serializable {
            //消息文本层
            public String text;
        }

        public static class QuestionData {

            public String id;
            public String join_id;
            public String role_name;
            public String nick_name;
            public String content;
            public int is_open;
            public String created_at;
            public String avatar;
            /**
             * The answer reuses the same shape as the question it belongs to.
             */
            public QuestionData answer;
        }

        public static class OnlineData {

            public int concurrent_user;
            public String role;
            public int attend_count;
            public int is_gag;
        }
    }


}
