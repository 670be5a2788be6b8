/*
 * Confirmation dialog with a title, a message, a confirm button and an optional cancel button.
 * Several constructors each fill a different subset of the text, colour and listener fields, and
 * onCreate applies them to the inflated layout. Fields left unset keep their defaults: the title
 * "提示", the two button colours, and empty button texts that fall back to "取消" and "确定". A cancel
 * tap calls onCancelClick when a listener exists and then dismisses, but a confirm tap only calls
 * onDialogButtonClick, so closing after a confirm is left to the listener.
 */
package com.renrerio.mg.opsdk.webview.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galdarix.ylh.marketing.college.dialog.BaseDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.mg.opsdk.R;
import com.galdarix.ylh.marketing.college.dialog.OnDialogButtonClickListener;

/**
 * 确认弹窗
 */

public class JSHMgConfirmDialog extends BaseDialog {

    private String title = "提示";
    //确定按钮字体颜色
    private int confirmBtColor = Color.parseColor("#EA3425");
    //取消按钮字体颜色
    private int cancelBtColor = Color.parseColor("#555555");

    private String text;
    private String confirmBtnText;
    private String cancelBtnText;

    private OnDialogButtonClickListener onBtnClickListener;

    /**
     * Only the first constructor sets this; every other constructor leaves it false, so both
     * buttons show.
     */
    private boolean singleBtn;

    public JSHMgConfirmDialog(Context context, String text, String confirmBtnText, OnDialogButtonClickListener onBtnClickListener, boolean singleBtn) {
        // Delegates with a null cancel text, so the cancel button would read "取消" if it were
        // visible.
        this(context, text, confirmBtnText, null, onBtnClickListener);
        this.singleBtn = singleBtn;
    }

    public JSHMgConfirmDialog(Context context, String text, String confirmBtnText, OnDialogButtonClickListener onBtnClickListener) {
        this(context, text, confirmBtnText, null, onBtnClickListener);
    }

    public JSHMgConfirmDialog(Context context, String text, String confirmBtnText, String cancelBtnText, OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.text = text;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText = cancelBtnText;
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Like the four-text form but also overrides the confirm colour; the cancel colour keeps its
     * default.
     */
    public JSHMgConfirmDialog(Context context, String text, String confirmBtnText, String cancelBtnText, int confirmBtColor,
                              OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.text = text;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText = cancelBtnText;
        this.confirmBtColor = confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * The only constructor that replaces the default title.
     */
    public JSHMgConfirmDialog(Context context, String title, String text, String confirmBtnText, String cancelBtnText, int confirmBtColor,
                              OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.title = title;
        this.text = text;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText = cancelBtnText;
        this.confirmBtColor = confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Sets both colours: the cancel colour comes just before the cancel text and the confirm
     * colour just after it, so swapping the two int arguments swaps the button colours.
     */
    public JSHMgConfirmDialog(Context context, String text, String confirmBtnText, int cancelBtColor, String cancelBtnText, int confirmBtColor,
                              OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.text = text;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText = cancelBtnText;
        this.cancelBtColor = cancelBtColor;
        this.confirmBtColor = confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jsh_mg_confim_dialog);
        TextView tvMessage = findViewById(R.id.tv_confirm_message);
        TextView tvTitle = findViewById(R.id.tv_confirm_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setTextColor(confirmBtColor);
        tvCancel.setTextColor(cancelBtColor);
        tvMessage.setText(text);
        tvTitle.setText(title);
        // A null or empty cancel text falls back to "取消"; TextUtils.isEmpty treats both alike.
        if (!TextUtils.isEmpty(cancelBtnText)) {
            tvCancel.setText(cancelBtnText);
        } else {
            tvCancel.setText("取消");
        }
        // Without a listener the cancel button still closes the dialog. With one, the listener
        // runs before dismiss, so it sees the dialog still showing.
        if (null != onBtnClickListener) {
            tvCancel.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                onBtnClickListener.onCancelClick(JSHMgConfirmDialog.this);
                dismiss();
            });
        } else {
            tvCancel.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                dismiss();
            });
        }
        if (!TextUtils.isEmpty(confirmBtnText)) {
            tvConfirm.setText(confirmBtnText);
        } else {
            tvConfirm.setText("确定");
        }
        // This handler never dismisses; with no listener the confirm button does nothing.
        tvConfirm.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (null != onBtnClickListener) {
                onBtnClickListener.onDialogButtonClick(JSHMgConfirmDialog.this);
            }
        });
        //只有一个按钮
        final View vBtSplit = findViewById(R.id.v_btn_split);
        // GONE removes the cancel button and divider from the layout, not only from sight.
        if (singleBtn) {
            tvCancel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvCancel, View.GONE);
            vBtSplit.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(vBtSplit, View.GONE);
        }
    }
}
