/*
 * Shows three text entries, each of which calls the matching method of an optional
 * OnHandMikeCallBack and then dismisses the dialog. The callback is set through setCallBack after
 * construction and read when an entry is tapped, so with no callback each entry only closes the
 * dialog.
 */
package com.renrerio.marketingcollege.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.base.BaseDialog;

public class HandMikeDialog extends BaseDialog {
    private OnHandMikeCallBack callBack;
    public HandMikeDialog(Context context) {
        super(context);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.marketing_college_dialog_hand_mike;
    }

    private void initView(){
        TextView tv_hand_mike = findViewById(R.id.tv_hand_mike);
        TextView tv_audio_hand_mike = findViewById(R.id.tv_audio_hand_mike);
        TextView tv_hand_mike_refuse = findViewById(R.id.tv_hand_mike_refuse);
        // Each handler calls back first and dismisses second, so the receiver acts while this
        // dialog is still on screen.
        tv_hand_mike.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (callBack != null){
                callBack.handMike();
            }
            dismiss();
        });
        tv_audio_hand_mike.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (callBack != null){
                callBack.audioHandMike();
            }
            dismiss();
        });
        tv_hand_mike_refuse.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (callBack != null){
                callBack.handMikeRefuse();
            }
            dismiss();
        });
    }

    /**
     * Replacing the callback later redirects every entry, because each handler reads the field at
     * tap time.
     */
    public void setCallBack(OnHandMikeCallBack callBack) {
        this.callBack = callBack;
    }

    public interface OnHandMikeCallBack{
        void handMike();
        void audioHandMike();
        void handMikeRefuse();
    }
}
