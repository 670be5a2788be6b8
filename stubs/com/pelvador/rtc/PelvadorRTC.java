/*
 * Stand-in for the class SDK vendor's RTC engine (com.pelvador.rtc.PelvadorRTC, not served). It
 * needs the SDK core's authorisation: unless PelvadorSDK passed its package check, enterRoom is
 * refused (onDidError VHRoomErrorUnauthorised and status VHRoomStatusError), as an unauthorised
 * SDK does. There is no media server: an entered room has only the streams the engine publishes,
 * and publish, subscribe, mix and leave report the delegate callbacks a real engine reports,
 * asynchronously on the main looper. Local streams are made without a room.
 */
package com.pelvador.rtc;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvador.framework.PelvadorSDK;
import com.pelvador.vhallrtc.client.FinishCallback;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.common.AppRTCAudioManager;

import org.json.JSONObject;

import java.util.UUID;

public class PelvadorRTC {
    private static final String TAG = "PelvadorRTC";

    protected Stream mLocalStream;
    private final Context context;
    private final boolean enable;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Room.RoomDelegate listener;
    private Room room;
    private String userId = "";
    private JSONObject dataReport;
    private AppRTCAudioManager.AudioDevice audioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
    private boolean mixing;

    public PelvadorRTC(Context context, boolean enable) {
        this.context = context;
        this.enable = enable;
    }

    public void setListener(Room.RoomDelegate listener) {
        this.listener = listener;
    }

    public void enterRoom(String token, String uid) {
        final Room entering = new Room(this, token);
        userId = uid == null ? "" : uid;
        if (!PelvadorSDK.getInstance().isAuthorised()) {
            Log.e(TAG, "enterRoom refused: SDK not authorised");
            entering.setStatus(Room.VHRoomStatus.VHRoomStatusError);
            post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onDidError(entering, Room.VHRoomErrorStatus.VHRoomErrorUnauthorised, "SDK not authorised");
                        listener.onDidChangeStatus(entering, Room.VHRoomStatus.VHRoomStatusError);
                    }
                }
            });
            return;
        }
        room = entering;
        room.setStatus(Room.VHRoomStatus.VHRoomStatusConnected);
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onDidChangeStatus(entering, Room.VHRoomStatus.VHRoomStatusConnected);
                    listener.onDidConnect(entering, new JSONObject());
                }
            }
        });
    }

    public Stream createLocalStream(JSONObject mediaConstrains, String userData) {
        mLocalStream = new Stream(UUID.randomUUID().toString(), userId, true);
        mLocalStream.userData = userData;
        return mLocalStream;
    }

    public Stream createLocalStream(int type, String userData, int definition) {
        return createLocalStream(null, userData);
    }

    public Stream createScreenLocalStream(MediaProjection mediaProjection, JSONObject mediaConstrains, String userData) {
        return createLocalStream(mediaConstrains, userData);
    }

    public Stream createScreenLocalStream(MediaProjection mediaProjection, String userData, int definition) {
        return createLocalStream(null, userData);
    }

    public void switchDualStream(Stream stream, int streamType, FinishCallback callback) {
        finish(callback, inRoom() ? 200 : 500, inRoom() ? "" : "not in room");
    }

    public void publish() {
        final Room current = room;
        if (!inRoom() || mLocalStream == null) {
            error(current, "publish: not in room or no local stream");
            return;
        }
        final Stream stream = mLocalStream;
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onDidPublishStream(current, stream);
            }
        });
    }

    public void unpublish() {
        final Room current = room;
        if (!inRoom() || mLocalStream == null) {
            return;
        }
        final Stream stream = mLocalStream;
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onDidUnPublishStream(current, stream);
            }
        });
    }

    public void subscribeStream(final Stream stream) {
        final Room current = room;
        if (!inRoom() || !current.getRemoteStreams().contains(stream)) {
            error(current, "subscribe: stream not in room");
            return;
        }
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onDidSubscribeStream(current, stream);
            }
        });
    }

    public void unsubscribeStream(final Stream stream) {
        final Room current = room;
        if (!inRoom()) {
            return;
        }
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onDidUnSubscribeStream(current, stream);
            }
        });
    }

    public void leaveRoom() {
        final Room current = room;
        room = null;
        mixing = false;
        if (current == null) {
            return;
        }
        current.setStatus(Room.VHRoomStatus.VHRoomStatusDisconnected);
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onDidChangeStatus(current, Room.VHRoomStatus.VHRoomStatusDisconnected);
            }
        });
    }

    public void release() {
        leaveRoom();
        if (mLocalStream != null) {
            mLocalStream.removeAllRenderView();
        }
    }

    public void setDataReport(JSONObject object) {
        dataReport = object;
    }

    public void setDefaultAudioDevice(AppRTCAudioManager.AudioDevice device) {
        audioDevice = device;
    }

    public void setMixLayoutMode(int layoutMode, Object layoutConfig, FinishCallback callback) {
        finish(callback, inRoom() && mixing ? 200 : 500, inRoom() && mixing ? "" : "no broadcast");
    }

    public void configRoomBroadCast(JSONObject config, Object extra, FinishCallback callback) {
        mixing = inRoom();
        finish(callback, mixing ? 200 : 500, mixing ? "" : "not in room");
    }

    public void stopRoomBroadCast(Object extra, FinishCallback callback) {
        boolean was = mixing;
        mixing = false;
        finish(callback, was ? 200 : 500, was ? "" : "no broadcast");
    }

    private boolean inRoom() {
        return room != null && room.getStatus() == Room.VHRoomStatus.VHRoomStatusConnected;
    }

    private void error(final Room current, final String reason) {
        Log.e(TAG, reason);
        post(new Runnable() {
            public void run() {
                if (listener != null) listener.onDidError(current, Room.VHRoomErrorStatus.VHRoomErrorNotInRoom, reason);
            }
        });
    }

    private void finish(final FinishCallback callback, final int code, final String msg) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            public void run() {
                callback.onFinish(code, msg);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
