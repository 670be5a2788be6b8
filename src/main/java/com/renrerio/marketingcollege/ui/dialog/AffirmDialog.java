/*
 * A two-button confirmation dialog. It fills a title, a message and two button labels from fields
 * that start with defaults, and each button runs an optional callback from the caller and then
 * dismisses. Callers build it and may change texts through the setters, which update both the
 * field and the visible view at once. They register callbacks before the user taps. The listeners
 * read the callback fields at click time, so the order of setter calls and show does not matter.
 */
package com.renrerio.marketingcollege.ui.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.base.BaseDialog;

public class AffirmDialog extends BaseDialog {
    private String title = "提示";
    private String content = "您确定要退出房间吗？";
    private OnAffirmCancelCallback cancelCallback;
    private OnAffirmSureCallback sureCallback;
    private String cancelText = "取消";
    private String sureText = "确定";

    /**
     * Field initializers have already run when initView is called here, so the default texts are
     * what the views first show.
     */
    public AffirmDialog(Context context) {
        super(context);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.marketing_college_dialog_affirm;
    }

    /**
     * Runs from the constructor and writes the default texts; the setters below write theirs.
     */
    private void initView() {
        TextView tv_affirm_title = findViewById(R.id.tv_affirm_title);
        TextView tv_affirm_content = findViewById(R.id.tv_affirm_content);
        Button bt_affirm_cancel = findViewById(R.id.bt_affirm_cancel);
        Button bt_affirm_sure = findViewById(R.id.bt_affirm_sure);
        tv_affirm_title.setText(title);
        tv_affirm_content.setText(content);
        bt_affirm_cancel.setText(cancelText);
        bt_affirm_sure.setText(sureText);

        // A null callback is allowed and the dialog still closes, so cancel with no callback acts
        // as a plain dismiss; the sure button below behaves the same way.
        bt_affirm_cancel.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (cancelCallback!=null){
                cancelCallback.cancel();
            }
            dismiss();
        });
        bt_affirm_sure.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (sureCallback!=null){
                sureCallback.sure();
            }
            dismiss();
        });
    }

    public void setCancelCallback(OnAffirmCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * The text is stored as well as shown so the field matches the view. Outside the setters, the
     * field is only read once, in initView.
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        ((Button) findViewById(R.id.bt_affirm_cancel)).setText(cancelText);
    }

    public void setContent(String content) {
        this.content = content;
        ((TextView) findViewById(R.id.tv_affirm_content)).setText(content);
    }

    public void setSureCallback(OnAffirmSureCallback sureCallback) {
        this.sureCallback = sureCallback;
    }

    public void setSureText(String sureText) {
        this.sureText = sureText;
        ((Button) findViewById(R.id.bt_affirm_sure)).setText(sureText);
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.tv_affirm_title)).setText(title);
    }

    public interface OnAffirmCancelCallback {
        void cancel();
    }

    public interface OnAffirmSureCallback {
        void sure();
    }
}
