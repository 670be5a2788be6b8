/*
 * Shows a titled message with a confirm button and an optional cancel button, styled from values
 * the constructors store. The constructors only record the title, text, button labels, colors,
 * listener and single-button flag. onCreate reads these values when the dialog is first shown, so
 * they must be set before show. Cancel notifies the listener's onCancelClick and then dismisses.
 * Confirm only calls onDialogButtonClick and leaves dismissing to that listener.
 */
package com.renrerio.marketingcollege.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galdarix.ylh.marketing.college.dialog.OnDialogButtonClickListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;

/**
 * 普通Dialog
 */

public class ConfirmDialog extends Dialog {

    /**
     * These defaults stay unless a constructor overrides them; the two colors are hex strings
     * parsed into ints once, at construction.
     */
    private String title = "提示";
    private String text;
    private String confirmBtnText;
    private String cancelBtnText;
    /**
     * When true, onCreate hides the cancel button and its divider so only confirm remains.
     */
    private boolean singleBtn;
    private int confirmBtColor = Color.parseColor("#EA3425");
    private int cancelBtColor = Color.parseColor("#555555");

    private OnDialogButtonClickListener onBtnClickListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.MarketingCollegeCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marketing_college_confim_dialog);
        TextView tv_confirm_message = findViewById(R.id.tv_confirm_message);
        TextView tv_msg_title = findViewById(R.id.tv_confirm_title);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setTextColor(confirmBtColor);
        tv_cancel.setTextColor(cancelBtColor);
        tv_confirm_message.setText(text);
        tv_msg_title.setText(title);
        // A null or empty label falls back to the built-in text, so callers may pass null for
        // either button.
        if (!TextUtils.isEmpty(cancelBtnText)) {
            tv_cancel.setText(cancelBtnText);
        } else {
            tv_cancel.setText("取消");
        }
        // The listener is checked once, when the buttons are wired. With a listener, cancel
        // notifies it and then dismisses; without one, cancel just dismisses.
        if (onBtnClickListener != null) {
            tv_cancel.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                onBtnClickListener.onCancelClick(ConfirmDialog.this);
                dismiss();
            });
        } else {
            tv_cancel.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                dismiss();
            });
        }
        if (!TextUtils.isEmpty(confirmBtnText)) {
            tv_confirm.setText(confirmBtnText);
        } else {
            tv_confirm.setText("确定");
        }

        // Confirm never dismisses on its own. With a null listener the button does nothing;
        // otherwise the listener must close the dialog it receives.
        tv_confirm.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (onBtnClickListener != null) {
                onBtnClickListener.onDialogButtonClick(ConfirmDialog.this);
            }
        });
        View btnSplitView = findViewById(R.id.v_btn_split);
        if (singleBtn) {
            tv_cancel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_cancel, View.GONE);
            btnSplitView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(btnSplitView, View.GONE);
        }
    }

    public ConfirmDialog(Context context, String text, String confirmBtnText, OnDialogButtonClickListener onBtnClickListener) {
        // Passes null as the cancel label, so the cancel button shows the default text.
        this(context, text, confirmBtnText, null, onBtnClickListener);
    }

    public ConfirmDialog(Context context, String text, String confirmBtnText, OnDialogButtonClickListener onBtnClickListener, boolean singleBtn) {
        this(context, text, confirmBtnText, null, onBtnClickListener);
        // The flag is set after delegation, which is enough because it is read only in onCreate.
        this.singleBtn = singleBtn;
    }

    public ConfirmDialog(Context context, String text, String confirm_btn_text, String cancel_btn_text, OnDialogButtonClickListener onBtnClickListener) {
        // Goes through the one-argument constructor so the dialog gets the
        // MarketingCollegeCustomDialog style.
        this(context);
        this.text = text;
        this.confirmBtnText = confirm_btn_text;
        this.cancelBtnText = cancel_btn_text;
        this.onBtnClickListener = onBtnClickListener;
    }

    public ConfirmDialog(Context context, String text, String confirm_btn_text, String cancel_btn_text, int confirmBtColor, OnDialogButtonClickListener onBtnClickListener) {
        // Calls super(context) directly, so this dialog uses the context's default dialog theme
        // instead of the custom style, and the title keeps its default.
        super(context);
        this.text = text;
        this.confirmBtnText = confirm_btn_text;
        this.cancelBtnText = cancel_btn_text;
        this.confirmBtColor = confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;

    }

    public ConfirmDialog(Context context, String title, String text, String confirm_btn_text, String cancel_btn_text, int confirmBtColor, OnDialogButtonClickListener onBtnClickListener) {
        // Uses the same default theme as the previous constructor and is the only one that sets a
        // title; a null title is set on the TextView as given.
        super(context);
        this.title = title;
        this.text = text;
        this.confirmBtnText = confirm_btn_text;
        this.cancelBtnText = cancel_btn_text;
        this.confirmBtColor = confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;
    }

    public ConfirmDialog(Context context, String text, String confirm_btn_text, int cancelBtColor, String cancel_btn_text, int confirmBtColor, OnDialogButtonClickListener onBtnClickListener) {
        // Matches the text-and-color variant but also overrides the cancel color, which comes
        // before the cancel label in the argument order.
        super(context);
        this.text = text;
        this.confirmBtnText = confirm_btn_text;
        this.cancelBtnText = cancel_btn_text;
        this.cancelBtColor = cancelBtColor;
        this.confirmBtColor = confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;
    }
}
