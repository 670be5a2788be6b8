/*
 * Wraps one real-time audio/video engine for a class room. The constructor picks VHInteractive for
 * H5 webinars or a plain PelvadorRTC otherwise, then joins the room: in the H5 case only after
 * init() succeeds, otherwise at once with mic_token. Room events come from the engine into the
 * inner delegate, which forwards each one to the caller's RoomDelegate; on a publish it first
 * tells the server the user is on the mic. isPub is changed only by the switch-mics reply in
 * updateMicStatus, which reports results through WatchRTCListener. muteAudio and muteVideo post
 * mute requests for a target user and deliver results on the main thread.
 */
package com.pelvador.classsdk;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.classsdk.interfaces.RequestCallback;
import com.pelvador.ilss.VHInteractive;
import com.pelvador.logmanager.LogInfo;
import com.pelvador.logmanager.LogReporter;
import com.pelvador.rtc.PelvadorRTC;
import com.pelvador.vhallrtc.client.FinishCallback;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.common.AppRTCAudioManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频推流，播放
 */
public class WatchRTC {
    private static final String TAG = WatchRTC.class.getSimpleName();
    private PelvadorRTC pelvadorRTC;//美颜流
    /**
     * Set to true only when the server accepts a mic-up request, and back to false when a mic-down
     * request succeeds.
     */
    public boolean isPub = false;
    private ClassInfo info;//直播间数据
    public final static String CAMERA_AUDIO = "1";
    public final static String CAMERA_VIDEO = "2";
    /**
     * Status values sent to webinar/switch-mics; updateMicStatus treats VHCLASS_RTC_MIC_UP
     * specially and any other value as mic down.
     */
    public final static String VHCLASS_RTC_MIC_UP = "1";
    public final static String VHCLASS_RTC_MIC_DOWN = "2";
    public final static int CAMERA_DEVICE_OPEN = 0;
    public final static int CAMERA_DEVICE_CLOSE = 1;

    /**
     * Bound to the main looper so muteAV results reach RequestCallback on the UI thread.
     */
    private Handler mHandler;
    /**
     * Starts as an empty listener so mic success and error calls need no null check until a caller
     * replaces it.
     */
    private WatchRTCListener mWatchRTCListener = new WatchRTCListener.SimpleWatchRTCListener(){};
    /**
     * Caller's delegate; the inner delegate forwards every room event here and skips the call when
     * it is null.
     */
    private Room.RoomDelegate listener;

    /**
     * Reads room info from VHClass and dereferences it at once, so that info must already be
     * loaded before construction.
     */
    public WatchRTC(Context context, Room.RoomDelegate listener) {
        this.info = VHClass.getInstance().getInfo();
        mHandler = new Handler(Looper.getMainLooper());
        // H5 webinars: VHInteractive gets the caller's listener directly, and init() joins the
        // room only after its callback succeeds. Other webinars join now through enterRoom().
        if (info.isH5Webinar) {
            pelvadorRTC = new VHInteractive(context, listener, true);
            init();
        } else {
            pelvadorRTC = new PelvadorRTC(context, true);
            enterRoom();
        }
        this.listener = listener;
        // delegate is already non-null here because field initializers run before the constructor
        // body.
        setListener(delegate);
        // Hands the report JSON held by VHClass to the engine for its data reporting.
        setDataReport(VHClass.getInstance().getDataReport());
    }

    /**
     * Forwards each room event unchanged to listener; only onDidPublishStream does extra work of
     * its own.
     */
    private Room.RoomDelegate delegate = new Room.RoomDelegate() {
        public void onDidAddStream(Room room, Stream stream) {
            if (listener != null) {
                listener.onDidAddStream(room, stream);
            }
        }

        public void onDidChangeStatus(Room room, Room.VHRoomStatus vhRoomStatus) {
            if (listener != null) {
                listener.onDidChangeStatus(room, vhRoomStatus);
            }
        }

        public void onDidConnect(Room room, JSONObject object) {
            if (listener != null) {
                listener.onDidConnect(room, object);
            }
        }

        public void onDidError(Room room, Room.VHRoomErrorStatus vhRoomErrorStatus, String message) {
            if (listener != null) {
                listener.onDidError(room, vhRoomErrorStatus, message);
            }
        }

        public void onDidPublishStream(Room room, Stream stream) {
            // Mic up is requested before the caller hears of the publish. The request is
            // asynchronous, so isPub is not yet true when onDidPublishStream is forwarded.
            updateMicStatus(VHCLASS_RTC_MIC_UP, null);
            if (listener != null) {
                listener.onDidPublishStream(room, stream);
            }
        }

        public void onDidRemoveStream(Room room, Stream stream) {
            if (listener != null) {
                listener.onDidRemoveStream(room, stream);
            }
        }

        public void onDidSubscribeStream(Room room, Stream stream) {
            if (listener != null) {
                listener.onDidSubscribeStream(room, stream);
            }
        }

        public void onDidUnPublishStream(Room room, Stream stream) {
            if (listener != null) {
                listener.onDidUnPublishStream(room, stream);
            }
        }

        public void onDidUnSubscribeStream(Room room, Stream stream) {
            if (listener != null) {
                listener.onDidUnSubscribeStream(room, stream);
            }
        }

        public void onDidUpdateOfStream(Stream stream, JSONObject object) {
            if (listener != null) {
                listener.onDidUpdateOfStream(stream, object);
            }
        }

        public void onReconnect(int i, int k) {
            if (listener != null) {
                listener.onReconnect(i, k);
            }
        }

        public void onStreamMixed(JSONObject object) {
            if (listener != null) {
                listener.onStreamMixed(object);
            }
        }
    };


    /**
     * Joins the room for the current mode and returns after logging when info is null. In the
     * non-H5 path nothing happens when mic_token is empty, and collection code 2004 is logged only
     * after a join call.
     */
    protected void enterRoom() {
        if (info == null) {
            Log.e(TAG, "enterRoom failed, because info is null.");
            return;
        }
        // The H5 cast holds because the constructor creates a VHInteractive whenever isH5Webinar
        // is true.
        if (info.isH5Webinar) {
            ((VHInteractive) pelvadorRTC).enterRoom("");
        } else {
            if (!TextUtils.isEmpty(info.mic_token)) {
                pelvadorRTC.enterRoom(info.mic_token, "");
                LogReporter.getInstance().onCollection("2004", null);
            }
        }
    }

    /**
     * 请求行为
     *
     * @param type
     * @param target_id
     * @param callback
     */
    private void muteAV(int type, int status, String target_id, final RequestCallback callback) {
        // type 1 selects webinar/frame (muteVideo passes 1); any other value selects webinar/quiet
        // (muteAudio passes 0). status is sent as its decimal string, so 1 becomes "1".
        String path = "";
        if (type == 1) {
            path = "webinar/frame";
        } else {
            path = "webinar/quiet";
        }
        // webinar id, join id and token identify the acting user; target_id names the user the
        // mute applies to.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("webinar_id", info.webinar.id);
        paramsMap.put("join_id", info.join.id);
        paramsMap.put("token", info.token);
        paramsMap.put("target_id", target_id);
        paramsMap.put("status", status + "");

        VHAPI.post(path, "", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure is reported as code -1 with the exception message, on the main
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before posting to the main thread, because an OkHttp
                // response body can be consumed only once.
                final String reStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both HTTP 200 and a JSON code of 200. Any other JSON code
                        // goes to onError with the server's msg, and unparsable JSON gives -2.
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonO = new JSONObject(reStr);
                                int code = jsonO.optInt("code");
                                String msg = jsonO.optString("msg");
                                if (code == 200) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError(code, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(-2, e.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Works only in H5 mode, since it casts to VHInteractive. It initialises with the pass inav_id
     * and token; on success it records room_id in LogInfo and then calls enterRoom(), so the join
     * always follows a successful init.
     */
    public void init() {
        ((VHInteractive) pelvadorRTC).init(info.pass.inav_id, info.pass.token, "", new VHInteractive.InitCallback() {
            @Override
            public void onSuccess() {
                LogInfo.getInstance().roomId = info.pass.room_id;
                enterRoom();
            }

            @Override
            public void onFailure(int errCode, String errMess) {
                // The room cannot be entered, so going on the mic fails here.
                mWatchRTCListener.onPublishMicError(errMess, new Bundle());
            }
        });
    }

    /**
     * 创建麦克风
     *
     * @param mediaConstrains
     * @param userData
     * @return
     */
    public Stream createLocalStream(JSONObject mediaConstrains, String userData) {
        return pelvadorRTC.createLocalStream(mediaConstrains, userData);
    }

    public Stream createLocalStream(int type, String userData, int definition) {
        return pelvadorRTC.createLocalStream(type, userData, definition);
    }

    /**
     * 创建屏幕推流流
     *
     * @param mediaProjection
     * @param mediaConstrains
     * @param userData
     * @return
     */
    public Stream createScreenLocalStream(MediaProjection mediaProjection, JSONObject mediaConstrains, String userData) {
        return pelvadorRTC.createScreenLocalStream(mediaProjection,mediaConstrains,userData);
    }

    public Stream createScreenLocalStream(MediaProjection mediaProjection, String userData, int definition) {
        return pelvadorRTC.createScreenLocalStream(mediaProjection, userData, definition);
    }

    /**
     * 多码率切换
     *
     * @param stream
     * @param streamType
     * @param callback   切换回调
     */
    public void switchDualStream(Stream stream, int streamType, FinishCallback callback){
        pelvadorRTC.switchDualStream(stream,streamType,callback);
    }

    /**
     * 进入互动房间
     *
     * @param pass
     * @param role
     */
    public void enterRoom(String pass, String role) {
        // Joins with a pass and role supplied by the caller, instead of the values in info that
        // enterRoom() uses.
        pelvadorRTC.enterRoom(pass, role);
    }

    /**
     * When the engine reports the publish through onDidPublishStream, the inner delegate requests
     * mic up.
     */
    public void publish() {
        pelvadorRTC.publish();
    }

    /**
     * 停止发布
     */
    public void unpublish() {
        // The stream is withdrawn and mic down requested even when mic up failed or is not
        // confirmed yet: that request may still put the user on the mic.
        pelvadorRTC.unpublish();
        updateMicStatus(VHCLASS_RTC_MIC_DOWN, null);

    }

    /**
     * 订阅
     *
     * @param stream
     */
    public void subscribeStream(Stream stream) {
        pelvadorRTC.subscribeStream(stream);
    }

    /**
     * 取消订阅
     *
     * @param stream
     */
    public void unsubscribeStream(Stream stream) {
        pelvadorRTC.unsubscribeStream(stream);
    }

    /**
     * 退出房间
     */
    public void leaveRoom() {
        pelvadorRTC.leaveRoom();
    }

    public void release() {
        // unpublish() runs first so the mic-down request is sent before the engine is released.
        unpublish();
        pelvadorRTC.release();
    }

    /**
     * 设置上报数据
     *
     * @param object 数据为json格式
     */
    public void setDataReport(JSONObject object) {
        pelvadorRTC.setDataReport(object);
    }

    public void setDefaultAudioDevice(AppRTCAudioManager.AudioDevice defaultAudioDevice){
        this.pelvadorRTC.setDefaultAudioDevice(defaultAudioDevice);
    }

    public void setListener(Room.RoomDelegate  listener) {
        // The constructor installs the inner delegate here. Passing another delegate replaces it,
        // and onDidPublishStream then no longer triggers mic up.
        pelvadorRTC.setListener(listener);
    }


    public void setWatchRTCListener(WatchRTCListener watchRTCListener) {
        // Must not be null, because mic success and error callbacks are invoked without a null
        // check.
        this.mWatchRTCListener = watchRTCListener;
    }

    /**
     * 禁麦操作
     *
     * @param status
     * @param targetUserId
     * @param callback
     */
    public void muteAudio(final int status, final String targetUserId, final RequestCallback callback) {
        muteAV(0, status, targetUserId, callback);
    }

    public void muteVideo(final int status, final String targetUserId, final RequestCallback callback) {
        muteAV(1, status, targetUserId, callback);
    }

    /**
     * Status "1" means mic up and any other value means mic down. Mic up is skipped when isPub is
     * already true, so repeated calls send nothing. Mic down is always sent.
     */
    private void updateMicStatus(final String status, final RequestCallback callback) {
        if (status.equals(VHCLASS_RTC_MIC_UP)) {
            if (isPub) {
                return;
            }
        }
        // target_id is the caller's own join id, so this request changes the caller's own mic
        // state.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("webinar_id", info.webinar.id);
        paramsMap.put("join_id", info.join.id);
        paramsMap.put("status", status);
        paramsMap.put("token", info.token);
        paramsMap.put("target_id", info.join.id);
        VHAPI.post("webinar/switch-mics", "", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Failures are only logged; isPub keeps its previous value.
                Log.e("VHCLASS", "requestMicsStatus onFailure ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String reStr = response.body().string();
                Log.e("VHCLASS", "requestMicsStatus  onResponse " + reStr + "code" + response.code() + " status" + status);
                // With HTTP 200 and code 200, mic up sets isPub and calls onPublishMicSuccess,
                // while mic down clears isPub. Code 300012 passes the server msg to
                // onPublishMicError, and any other outcome changes nothing.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonO = new JSONObject(reStr);
                        int code = jsonO.optInt("code");
                        if (code == 200) {
                            if (status.equals(VHCLASS_RTC_MIC_UP)) {
                                isPub = true;
                                mWatchRTCListener.onPublishMicSuccess();
                            } else {
                                isPub = false;
                            }

                        } else if (code == 300012) {
                            mWatchRTCListener.onPublishMicError(jsonO.optString("msg"), new Bundle());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
