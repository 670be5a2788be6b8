/*
 * A per-user action dialog that shows the user's nickname and a role label. Depending on the role
 * type, and on whether the user is the local one, it shows or hides the video toggle, the voice
 * toggle and the video-switch entry. Each toggle or entry reports to an optional
 * OnHandFunctionCallback set after construction and then dismisses, while the close icon only
 * dismisses. The initial toggle states come from the constructor booleans and are applied before
 * any listener is attached.
 */
package com.renrerio.marketingcollege.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.base.BaseDialog;
import com.renrerio.marketingcollege.bean.UserInfo;

public class HandFunctionDialog extends BaseDialog {

    private boolean isOpenVideo;
    private boolean isOpenAudio;
    private OnHandFunctionCallback callback;
    private UserInfo userInfo;
    private boolean isMine;

    /**
     * userInfo must be non-null, because initView reads its nickname and role type straight away.
     */
    public HandFunctionDialog(Context context, boolean isOpenVideo, boolean isOpenAudio, UserInfo userInfo, boolean isMine) {
        super(context);
        this.isOpenVideo = isOpenVideo;
        this.isOpenAudio = isOpenAudio;
        this.userInfo = userInfo;
        this.isMine = isMine;
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.marketing_college_dialog_hand_function;
    }

    private void initView() {
        CheckBox check_on_off_video = findViewById(R.id.check_on_off_video);
        CheckBox check_on_off_voice = findViewById(R.id.check_on_off_voice);
        TextView tv_switch_screen = findViewById(R.id.tv_switch_screen);
        TextView tv_switch_video = findViewById(R.id.tv_switch_video);
        ImageView img_close_hand_function = findViewById(R.id.img_close_hand_function);
        TextView tv_label_name = findViewById(R.id.tv_label_name);
        TextView tv_live_user_name = findViewById(R.id.tv_live_user_name);
        tv_live_user_name.setText(userInfo.getNick_name());

        // Only role types 1 and 2 are handled; any other value leaves the label and the visibility
        // of the three controls as the layout defines them.
        if (userInfo.getRole_type()==1){
            //老师
            tv_label_name.setText("讲师");
            tv_label_name.setTextColor(Color.parseColor("#ffffbb00"));
            tv_label_name.setBackgroundResource(R.drawable.marketing_college_bg_hand_teach_label);

            // Each visibility change is paired with a VdsAgent notification carrying the same
            // value, so keep each pair together when editing.
            check_on_off_video.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(check_on_off_video, View.GONE);
            check_on_off_voice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(check_on_off_voice, View.GONE);
            tv_switch_video.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_switch_video, View.GONE);

        }else if (userInfo.getRole_type()==2){
            // Within role type 2, only the local user gets the video and voice toggles and the
            // video-switch entry; other users of that role have them hidden, as with role type 1.
            if (isMine){
                //自己
                tv_label_name.setText("自己");
                tv_label_name.setTextColor(Color.parseColor("#DCDEE0"));
                tv_label_name.setBackgroundResource(R.drawable.marketing_college_bg_hand_mine_label);

                check_on_off_video.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(check_on_off_video, View.VISIBLE);
                check_on_off_voice.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(check_on_off_voice, View.VISIBLE);
                tv_switch_video.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_switch_video, View.VISIBLE);
            }else{
                //学员
                tv_label_name.setText("学员");
                tv_label_name.setTextColor(Color.parseColor("#227EF7"));
                tv_label_name.setBackgroundResource(R.drawable.marketing_college_bg_hand_student_label);

                check_on_off_video.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(check_on_off_video, View.GONE);
                check_on_off_voice.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(check_on_off_voice, View.GONE);
                tv_switch_video.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_switch_video, View.GONE);
            }
        }


        // The checked states are set before the listeners below are attached, so seeding them
        // neither fires the callbacks nor dismisses the dialog.
        check_on_off_video.setChecked(isOpenVideo);
        check_on_off_voice.setChecked(isOpenAudio);

        // The new isChecked value is not passed on, so onOffVideo only signals that the box
        // changed and the receiver keeps track of the resulting state itself.
        check_on_off_video.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VdsAgent.lambdaOnCheckedChangedCompoundButton(buttonView, isChecked);
            if (callback !=null){
                callback.onOffVideo();
            }
            dismiss();
        });
        check_on_off_voice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VdsAgent.lambdaOnCheckedChangedCompoundButton(buttonView, isChecked);
            if (callback !=null){
                callback.onOffVoice();
            }
            dismiss();
        });
        // No branch above changes this entry's visibility, so for every role it shows whatever the
        // layout sets.
        tv_switch_screen.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (callback !=null){
                callback.switchScreen();
            }
            dismiss();
        });
        tv_switch_video.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (callback !=null){
                callback.switchVideo();
            }
            dismiss();
        });
        img_close_hand_function.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dismiss();
        });
    }

    /**
     * The listeners read this field when tapped, so it may be set after construction, and a null
     * callback turns every action into a plain dismiss.
     */
    public void setCallback(OnHandFunctionCallback callback) {
        this.callback = callback;
    }

    public interface OnHandFunctionCallback{
        void onOffVideo();
        void onOffVoice();
        void switchVideo();
        void switchScreen();
    }
}
