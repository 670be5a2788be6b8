/*
 * Plays a live class with one of two players, chosen in the constructor from
 * classInfo.isH5Webinar. Both sit behind mPlayer, so pause, resume, stop and release don't depend
 * on the choice. start does the type-specific setup: the H5 player is initialised with the pass
 * room id and token, while MPlayer needs a non-empty rtmpUrl and takes optional report data as its
 * log parameter. The class type is fixed at construction, while the room and URL fields are read
 * again on each start.
 */
package com.pelvador.classsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.player.Constants;
import com.pelvador.player.MPlayer;
import com.pelvador.player.VHPlayer;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.stream.play.VHLivePlayer;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;

/**
 * 直播观看：普通课堂由 MPlayer 播放调度地址 info.rtmpUrl，H5 课堂由 SDK 的直播播放器播放 pass 房间。
 * 播放器的回调转给 Builder 设置的 listener。
 */
public class WatchLive {

    private static final String TAG = "WatchLive";
    private VHPlayer mPlayer;
    private MPlayer mOriginPlayer;
    private VHLivePlayer mYunPlayer;
    private VHPlayerListener vhPlayerListener;
    protected ClassInfo classInfo;

    private WatchLive(Builder builder) {
        // Captured at build time; callbacks arriving while it is null are dropped.
        this.vhPlayerListener = builder.listener;
        // VHClass must already hold the joined class info, because its type decides the player.
        classInfo = VHClass.getInstance().getInfo();
        // The Builder must set videoPlayer; without it this line throws a NullPointerException.
        Context context = builder.videoPlayer.getContext();
        // Only the player of this type is created and the other stays null. start branches on the
        // same flag, so it touches only the created one.
        if (classInfo.isH5Webinar) {
            mYunPlayer = new VHLivePlayer(context);
            mPlayer = mYunPlayer;
        } else {
            mOriginPlayer = new MPlayer(context, 1);
            // Only MPlayer gets the Builder's timeout.
            mOriginPlayer.setConnectTimeout(builder.connectTimeout);
            mPlayer = mOriginPlayer;
        }
        mPlayer.setDisplay(builder.videoPlayer);
        // The wrapper forwards each state, event and error unchanged.
        mPlayer.setListener(new VHPlayerListener() {
            @Override
            public void onStateChanged(Constants.State state) {
                if (vhPlayerListener != null) {
                    vhPlayerListener.onStateChanged(state);
                }
            }

            @Override
            public void onEvent(int what, String msg) {
                if (vhPlayerListener != null) {
                    vhPlayerListener.onEvent(what, msg);
                }
            }

            @Override
            public void onError(int errorCategory, int what, String msg) {
                if (vhPlayerListener != null) {
                    vhPlayerListener.onError(errorCategory, what, msg);
                }
            }
        });
    }

    /**
     * 开始观看；暂停时恢复
     */
    public void start() {
        // A paused player is resumed instead of being initialised and started again.
        if (mPlayer.getState() == Constants.State.PAUSE) {
            mPlayer.resume();
            return;
        }
        if (classInfo.isH5Webinar) {
            // Room id and token are read now, so updates made to ClassInfo after construction are
            // used.
            mYunPlayer.init(classInfo.pass.room_id, classInfo.pass.token);
            mYunPlayer.start();
        } else {
            // Without a dispatch URL, start only logs and returns; no listener callback reports
            // it.
            if (TextUtils.isEmpty(classInfo.rtmpUrl)) {
                Log.e(TAG, "start failed, because rtmpUrl is empty.");
                return;
            }
            // Report data is passed in its toString form, and only when present.
            if (VHClass.getInstance().getDataReport() != null)
                mOriginPlayer.setLogParam(VHClass.getInstance().getDataReport().toString());
            mOriginPlayer.startPlay(classInfo.rtmpUrl, "");
        }
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.resume();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.release();
    }

    public static class Builder {
        private VHVideoPlayerView videoPlayer;
        /**
         * Used when connectTimeout is never called.
         */
        private int connectTimeout = 10000;
        private VHPlayerListener listener;

        public Builder videoPlayer(VHVideoPlayerView videoPlayer) {
            this.videoPlayer = videoPlayer;
            return this;
        }

        /**
         * 连接超时（毫秒）
         */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder listener(VHPlayerListener listener) {
            this.listener = listener;
            return this;
        }

        public WatchLive build() {
            return new WatchLive(this);
        }
    }
}
