/*
 * Builds one participant's video tile from a VHRenderView created in code and placed into a frame
 * from the inflated layout, plus a name label and a muted-audio icon. setStream binds a Stream so
 * it draws only into this render view. It also shows the user's nick name, stores the UserInfo as
 * the view's tag and sets both indicators from the user's is_quiet and is_frame flags. release
 * passes cleanup on to the render view.
 */
package com.renrerio.marketingcollege.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.bean.UserInfo;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHRenderView;

import org.webrtc.RendererCommon;

public class VhLiveView extends LinearLayout {
    private ImageView mImgCloseAudio;
    private TextView mTvWatchName;
    private VHRenderView mVhLiveView;

    /**
     * The constructors chain down to the three-argument one, which is the only one that calls
     * initView.
     */
    public VhLiveView(Context context) {
        this(context, null);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.marketing_college_include_vh_live_view, this);
        mImgCloseAudio = view.findViewById(R.id.img_close_audio);
        mTvWatchName = view.findViewById(R.id.tv_watch_name);
        FrameLayout mFlVhLiveView = view.findViewById(R.id.fl_live_view);
        mVhLiveView = new VHRenderView(getContext());
        mVhLiveView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        mVhLiveView.init(null, null);

        // Clearing the frame first leaves the newly created render view as its only child.
        mFlVhLiveView.removeAllViews();
        mFlVhLiveView.addView(mVhLiveView);
    }

    public Stream getStream() {
        return mVhLiveView.stream;
    }

    public void release() {
        mVhLiveView.release();
    }

    public void setStream(Stream stream, UserInfo userInfo) {
        mVhLiveView.stream = stream;
        // Render views already attached to the stream are detached before this one is added, so
        // the stream draws into this tile alone.
        stream.removeAllRenderView();
        stream.addRenderView(mVhLiveView);
        mTvWatchName.setText(userInfo.getNick_name());
        setTag(userInfo);
        // A flag value of 1 means off, and any other value, including 0, counts as on; for
        // example, is_quiet 1 gives isOpenAudio false, so the mute icon shows.
        boolean isOpenAudio = userInfo.getIs_quiet()!= 1;
        boolean isOpenVideo = userInfo.getIs_frame() != 1;
        switchAudio(isOpenAudio);
        switchVideo(isOpenVideo);
    }



    public void switchAudio(boolean isOpenAudio) {
        mImgCloseAudio.setVisibility(isOpenAudio ? GONE : VISIBLE);
    }
    /**
     * The name label shows only while video is off, taking the picture's place, and is GONE while
     * video is on.
     */
    public void switchVideo(boolean isOpenVideo) {
        int visibility = isOpenVideo ? GONE : VISIBLE;
        mTvWatchName.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mTvWatchName, visibility);
    }

    public VhLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VhLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
