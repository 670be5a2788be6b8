/*
 * Sends interactive-room commands as form POSTs. Each public method starts a body with room, adds
 * its own fields and passes it to post. Requests run async on one shared OkHttpClient. Callbacks
 * run on OkHttp's background threads, not the main thread. A non-null callback owns the Response
 * and must close it.
 */
package com.pelvador.ilss;

import com.pelvador.classsdk.VHAPI;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 互动房间接口：表单 POST 到 VHAPI.BASE_YUN_URL + "inav/..."，以房间 id（inav_id）与 access_token 鉴权。
 * callback 为 null 时只发送，不关心结果。
 */
public class VHInteractiveApi {

    /**
     * Shared by every call so connections are pooled; connect and read each time out after 15
     * seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** 房间信息：inav_token、pushUrl 与权限 */
    public static void getRoomInfo(String roomId, String accessToken, String broadcastId, Callback callback) {
        // broadcast_id is still sent when null, as an empty string.
        post("inav/get-room-info", room(roomId, accessToken).add("broadcast_id", str(broadcastId)), callback);
    }

    /** 离开房间 */
    public static void onLeave(String roomId, String accessToken) {
        // Sends with no callback, so post closes the response itself.
        post("inav/leave", room(roomId, accessToken), null);
    }

    /** 房间成员 */
    public static void getRoomMember(String roomId, String accessToken, Callback callback) {
        post("inav/get-members", room(roomId, accessToken), callback);
    }

    /** 申请上麦 */
    public static void reqPush(String roomId, String accessToken, Callback callback) {
        post("inav/apply", room(roomId, accessToken), callback);
    }

    /** 审核上麦申请，status 1 同意 */
    public static void checkPushReq(String roomId, String accessToken, String uid, int status, Callback callback) {
        // status is sent as its decimal text, so 1 becomes "1".
        post("inav/audit", room(roomId, accessToken).add("third_party_user_id", str(uid)).add("status", String.valueOf(status)), callback);
    }

    /** 邀请上麦 */
    public static void invitePush(String roomId, String accessToken, String uid, Callback callback) {
        post("inav/invite", room(roomId, accessToken).add("third_party_user_id", str(uid)), callback);
    }

    /** 踢出房间，type 1 踢出 */
    public static void kickoutRoom(String roomId, String accessToken, String target, int type, Callback callback) {
        // kick and kick-stream send the same fields and differ only in path.
        post("inav/kick", room(roomId, accessToken).add("third_party_user_id", str(target)).add("type", String.valueOf(type)), callback);
    }

    /** 踢下麦，type 1 踢下 */
    public static void kickoutPush(String roomId, String accessToken, String target, int type, Callback callback) {
        post("inav/kick-stream", room(roomId, accessToken).add("third_party_user_id", str(target)).add("type", String.valueOf(type)), callback);
    }

    /** 推流状态：1 上麦，2 下麦，3 拒绝 */
    public static void onStateChanged(String roomId, String accessToken, String streamId, int state, Callback callback) {
        // state goes out as decimal text, and a null streamId becomes an empty value.
        post("inav/stream-state", room(roomId, accessToken).add("stream_id", str(streamId)).add("state", String.valueOf(state)), callback);
    }

    /** 让用户离开房间 */
    public static void forceLeaveRoom(String roomId, String accessToken, String uid, Callback callback) {
        post("inav/force-leave", room(roomId, accessToken).add("third_party_user_id", str(uid)), callback);
    }

    /** 旁路：1 开启，2 关闭 */
    public static void onBroadcast(String roomId, String accessToken, String broadcastId, int type, Callback callback) {
        post("inav/broadcast", room(roomId, accessToken).add("broadcast_id", str(broadcastId)).add("type", String.valueOf(type)), callback);
    }

    /**
     * Starts every body with the two auth fields, so callers chain their extra fields after them.
     */
    private static FormBody.Builder room(String roomId, String accessToken) {
        return new FormBody.Builder().add("inav_id", str(roomId)).add("access_token", str(accessToken));
    }

    /**
     * Null becomes "" so that every field is still sent.
     */
    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static void post(String path, FormBody.Builder body, final Callback callback) {
        // BASE_YUN_URL is read when each request is built, and path is appended to it with no
        // separator.
        Request request = new Request.Builder().url(VHAPI.BASE_YUN_URL + path).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With no callback, failures are ignored.
                if (callback != null) callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(call, response);
                } else {
                    // Closing releases the connection when no one will read the body.
                    response.close();
                }
            }
        });
    }
}
