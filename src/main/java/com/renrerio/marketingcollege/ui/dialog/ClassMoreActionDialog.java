/*
 * A small menu dialog with a close icon, a chat entry and an exit entry. The chat and exit entries
 * forward to the callback object passed to the constructor and then dismiss, while the close icon
 * only dismisses. Whether the unread marker shows is fixed at construction from the boolean
 * argument and is not updated afterwards.
 */
package com.renrerio.marketingcollege.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.base.BaseDialog;

public class ClassMoreActionDialog extends BaseDialog {
    private OnClassMoreActionCallback classMoreActionCallback;
    private boolean isHasUnReadChat;

    public ClassMoreActionDialog(Context context, boolean isHasUnReadChat, OnClassMoreActionCallback classMoreActionCallback) {
        super(context);
        this.classMoreActionCallback = classMoreActionCallback;
        this.isHasUnReadChat = isHasUnReadChat;
        // Both fields are assigned before initView runs, because initView reads isHasUnReadChat to
        // set the marker's visibility.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.marketing_college_dialog_class_more_action;
    }

    private void initView() {
        ImageView tv_close_class_more_action_dialog = findViewById(R.id.tv_close_class_more_action_dialog);
        TextView tv_chat_class_teacher = findViewById(R.id.tv_chat_class_teacher);
        TextView tv_exit_class = findViewById(R.id.tv_exit_class);
        ImageView img_circle_unread = findViewById(R.id.img_circle_unread);
        // INVISIBLE rather than GONE keeps the marker's space in the layout, so surrounding views
        // are laid out the same whether or not it shows.
        img_circle_unread.setVisibility(isHasUnReadChat?View.VISIBLE:View.INVISIBLE);
        tv_close_class_more_action_dialog.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dismiss();
        });
        tv_chat_class_teacher.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (classMoreActionCallback!=null){
                classMoreActionCallback.chat();
            }
            dismiss();
        });
        tv_exit_class.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (classMoreActionCallback!=null){
                classMoreActionCallback.exitClass();
            }
            dismiss();
        });
    }

    public interface OnClassMoreActionCallback{
        void chat();
        void exitClass();
    }
}
