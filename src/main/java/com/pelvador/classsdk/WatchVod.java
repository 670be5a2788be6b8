/*
 * Plays a recorded class. The constructor picks a VHVodPlayer for H5 webinars or an MPlayer
 * otherwise and keeps it in mPlayer, which most controls delegate to. start() initialises the
 * VHVodPlayer with the record's vod_id and pass token, or plays videoUrl directly on the MPlayer.
 * Player callbacks reach the caller's VHPlayerListener: MPlayer receives that listener directly,
 * while VHVodPlayer gets a wrapper that forwards events and starts playback on event -273. Buffer
 * position, resolution and cue point are handled by the concrete player.
 */
package com.pelvador.classsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.pelvador.framework.PelvadorSDK;
import com.pelvador.logmanager.LogInfo;
import com.pelvador.logmanager.LogReporter;
import com.pelvador.player.Constants;
import com.pelvador.player.MPlayer;
import com.pelvador.player.VHPlayer;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.vod.VHVodPlayer;

/**
 * 点播
 */
public class WatchVod {

    private Context context;
    /**
     * Points to whichever of mOriginPlayer or mYunPlayer was created; the other stays null.
     */
    private VHPlayer mPlayer;
    private MPlayer mOriginPlayer;
    private VHVodPlayer mYunPlayer;
    /**
     * The VHVodPlayer wrapper reads this at event time, so setListener may be called before or
     * after start().
     */
    private VHPlayerListener vhPlayerListener;

    private static final String TAG = "WatchVod";
    protected ClassInfo classInfo;

    public WatchVod(Context context) {
        this.context = context;
        classInfo = VHClass.getInstance().getInfo();
        // When classInfo is null no player is created. Methods that use mPlayer then have no
        // player, and only start, getBufferPosition and setDPI check classInfo first.
        if(classInfo == null){
            Log.e(TAG,"init failed, because classInfo is null.");
            return;
        }
        if (classInfo.isH5Webinar) {
            mYunPlayer = new VHVodPlayer(context);
            mPlayer = mYunPlayer;
        } else {
            mOriginPlayer = new MPlayer(context, 2);
            mPlayer = mOriginPlayer;
        }
    }


    /**
     * 启动播放。
     */
    public void start() {
        if(classInfo == null){
            Log.e(TAG,"start failed, because classInfo is null.");
            return;
        }
        if (classInfo.isH5Webinar) {
            start_h5();
        } else {
            start_flash();
        }
    }

    private void startImpl() {
        if (classInfo.isH5Webinar) {
            ClassInfo.Webinar webinar = classInfo.webinar;
            // && binds tighter than ||. For example, course_type 1, type 3 and play_type 1 give
            // true, and course_type 2 gives true whatever the record says.
            if (webinar.course_type == 2 || webinar.type == 3 && classInfo.record.play_type == 1) {
                // A paused player is resumed rather than initialised again.
                if (mYunPlayer.getState() == Constants.State.PAUSE) {
                    mYunPlayer.start();
                    return;
                }
                PelvadorSDK.getInstance().setStartService(false);
                mYunPlayer.init(classInfo.record.vod_id, classInfo.pass.token);
                mYunPlayer.setListener(new VHPlayerListener() {
                    @Override
                    public void onError(int errorCategory, int what, String msg) {
                        if (vhPlayerListener != null) {
                            vhPlayerListener.onError(errorCategory, what, msg);
                        }
                    }

                    @Override
                    public void onStateChanged(Constants.State state) {
                        if (vhPlayerListener != null) {
                            vhPlayerListener.onStateChanged(state);
                        }
                    }

                    @Override
                    public void onEvent(int what, String msg) {
                        // Event -273 starts playback here as in start_h5, but without setting
                        // LogInfo's roomId.
                        if (what == -273 && mYunPlayer != null) {
                            mYunPlayer.start();
                        }
                        if (vhPlayerListener != null) {
                            vhPlayerListener.onEvent(what, msg);
                        }
                    }
                });
                return;
            }
        }
        if (!TextUtils.isEmpty(classInfo.videoUrl)) {
            if (VHClass.getInstance().getDataReport() != null)
                mOriginPlayer.setLogParam(VHClass.getInstance().getDataReport().toString());
            mOriginPlayer.startPlay(classInfo.videoUrl, "");
            LogReporter.getInstance().onCollection("2005", null);
        }
    }

    private void start_h5() {
        // Any state other than PAUSE leads to a fresh init, which also replaces the wrapper
        // listener.
        if (mYunPlayer.getState() == Constants.State.PAUSE) {
            mYunPlayer.start();
        } else {
            PelvadorSDK.getInstance().setStartService(false);
            mYunPlayer.init(classInfo.record.vod_id, classInfo.pass.token);
            mYunPlayer.setListener(new VHPlayerListener() {
                @Override
                public void onError(int errorCategory, int what, String msg) {
                    if (vhPlayerListener != null) {
                        vhPlayerListener.onError(errorCategory, what, msg);
                    }
                }

                @Override
                public void onStateChanged(Constants.State state) {
                    if (vhPlayerListener != null) {
                        vhPlayerListener.onStateChanged(state);
                    }
                }

                @Override
                public void onEvent(int what, String msg) {
                    // On event -273 the report aid becomes LogInfo's roomId and playback starts;
                    // the event is still forwarded to the caller afterwards.
                    if (what == -273) {
                        if (mYunPlayer != null) {
                            LogInfo.getInstance().roomId = classInfo.report.aid;
                            mYunPlayer.start();
                        }
                    }
                    if (vhPlayerListener != null) {
                        vhPlayerListener.onEvent(what, msg);
                    }
                }
            });
        }
    }

    private void start_flash() {
        // Nothing plays and code 2005 is not logged when videoUrl is empty. When a data report
        // exists, it is set as the player's log parameter before startPlay.
        if (!TextUtils.isEmpty(classInfo.videoUrl)) {
            if (VHClass.getInstance().getDataReport() != null)
                mOriginPlayer.setLogParam(VHClass.getInstance().getDataReport().toString());
            mOriginPlayer.startPlay(classInfo.videoUrl, "");
            LogReporter.getInstance().onCollection("2005", null);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        mPlayer.stop();
    }

    /**
     * 释放
     */
    public void release() {
        mPlayer.release();
    }

    /**
     * 恢复播放器
     */
    public void resume() {
        mPlayer.resume();
    }

    /**
     * 设置指定绘制视图
     */
    public void setDisplay(SurfaceView view) {
        mPlayer.setDisplay(view);
    }

    /**
     * 定位
     */
    public void seekto(long to) {
        mPlayer.seekto(to);
    }

    /**
     * 暂停
     */
    public void pause() {
        mPlayer.pause();
    }

    /**
     * 设置绘制模式
     */
    public void setDrawMode(int mode) {
        mPlayer.setDrawMode(mode);
    }

    /**
     * 获取视频流缓冲位置
     */
    public long getBufferPosition() {
        if(classInfo == null){
            Log.e(TAG,"getBufferPosition failed, because classInfo is null.");
            return 0;
        }
        // Returns 0 when classInfo is null. H5 webinars have only the VHVodPlayer, whatever their
        // play_type.
        if (classInfo.isH5Webinar) {
            return mYunPlayer.getBufferedPosition();
        } else {
            return mOriginPlayer.getBufferPosition();
        }
    }

    public Constants.State getState() {
        return mPlayer.getState();
    }

    public void setListener(VHPlayerListener listener) {
        this.vhPlayerListener = listener;
        // Only MPlayer receives the listener directly; VHVodPlayer gets its wrapper in start_h5.
        if (mPlayer instanceof MPlayer) {
            mPlayer.setListener(listener);
        }
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }


    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getPosition() {
        return mPlayer.getPosition();
    }

    public float setSpeed(float rate) {
        return mPlayer.setSpeed(rate);
    }

    public void setDPI(String dpi){
        if(classInfo == null){
            Log.e(TAG,"setDPI failed, because classInfo is null.");
            return;
        }
        // The same string goes to VHVodPlayer.setDPI for H5 webinars or to MPlayer.setDefinition
        // otherwise.
        if(classInfo.isH5Webinar){
            mYunPlayer.setDPI(dpi);
        } else {
            mOriginPlayer.setDefinition(dpi);
        }
    }

    public String getCurePoint() {
        // Only the VHVodPlayer provides a cure point; for non-H5 webinars mYunPlayer is null and
        // this returns null.
        if (mYunPlayer != null) {
            return mYunPlayer.getCurePoint();
        }
        return null;
    }

    /**
     * Ignored: classInfo is read once from VHClass in the constructor.
     */
    @Deprecated
    public void setClassInfo(ClassInfo classInfo) {
    }
}
