/*
 * Shows a titled message with a confirm button and, unless single-button mode is on, a cancel
 * button, reporting taps to an OnDialogButtonClickListener. The constructors only store text,
 * labels, colours and the listener in fields, and onCreate reads them once to build the view, so
 * every value must be passed at construction. Cancel closes the dialog after notifying the
 * listener, while confirm only notifies it and leaves closing to the listener.
 */
package com.galdarix.ylh.marketing.college.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;

public class CommonConfirmDialog extends BaseDialog {
    private String text;
    private String confirmBtnText;
    private String cancelBtnText;
    private OnDialogButtonClickListener onBtnClickListener;
    /**
     * Only the constructor taking a title replaces this default.
     */
    private String title="提示";
    /**
     * Constructors taking confirmBtColor or cancelBtColor replace these ARGB defaults.
     */
    private int confirmBtColor= Color.parseColor("#EA3425");
    private int cancelBtColor=Color.parseColor("#555555");
    /**
     * Set only by the constructor with the trailing boolean; when true, onCreate hides cancel and
     * its divider.
     */
    private boolean singleBtn;
    //只有单个按钮，没有取消按钮
    public CommonConfirmDialog(Context context, String text, String confirmBtnText, OnDialogButtonClickListener onBtnClickListener,boolean singleBtn) {
        // Chains with a null cancel label, then sets the flag, which is first read in onCreate.
        this(context, text, confirmBtnText,null, onBtnClickListener);
        this.singleBtn=singleBtn;
    }
    public CommonConfirmDialog(Context context, String text, String confirmBtnText, OnDialogButtonClickListener onBtnClickListener) {
        this(context, text, confirmBtnText,null, onBtnClickListener);
    }

    public CommonConfirmDialog(Context context, String text, String confirmBtnText,String cancelBtnText ,OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.text = text;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText=cancelBtnText;
        this.onBtnClickListener = onBtnClickListener;
    }
    public CommonConfirmDialog(Context context, String text, String confirmBtnText,String cancelBtnText,int confirmBtColor ,OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.text = text;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText=cancelBtnText;
        this.confirmBtColor=confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;
    }
    public CommonConfirmDialog(Context context, String title,String text, String confirmBtnText,String cancelBtnText,int confirmBtColor ,OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.title=title;
        this.text = text;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText=cancelBtnText;
        this.confirmBtColor=confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;
    }
    //自定义文字颜色
    public CommonConfirmDialog(Context context, String text, String confirmBtnText,int cancelBtColor,String cancelBtnText,int confirmBtColor ,OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.text = text;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText=cancelBtnText;
        this.cancelBtColor=cancelBtColor;
        this.confirmBtColor=confirmBtColor;
        this.onBtnClickListener = onBtnClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_confim_dialog);
        TextView textView = findViewById(R.id.tv_confirm_message);
        TextView titleView = findViewById(R.id.tv_confirm_title);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setTextColor(confirmBtColor);
        tvCancel.setTextColor(cancelBtColor);
        textView.setText(text);
        titleView.setText(title);
            // TextUtils.isEmpty is true for both null and "", so either shows "取消".
            if (!TextUtils.isEmpty(cancelBtnText)) {
                tvCancel.setText(cancelBtnText);
            } else {
                tvCancel.setText("取消");
            }
            // Cancel closes the dialog in both branches; a listener is told first, while the
            // dialog is still showing.
            if(onBtnClickListener!=null) {
                tvCancel.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    onBtnClickListener.onCancelClick(this);
                    dismiss();
                });
            }else{
                tvCancel.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    dismiss();
                });
            }
        // Same fallback for confirm: a null or empty label gives "确定".
        if (!TextUtils.isEmpty(confirmBtnText)) {
            tvConfirm.setText(confirmBtnText);
        } else {
            tvConfirm.setText("确定");
        }
        // Confirm never dismisses here: the listener must close the passed dialog, and with no
        // listener the tap leaves the dialog open.
        tvConfirm.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (onBtnClickListener != null) {
                onBtnClickListener.onDialogButtonClick(this);
            }
        });
        View bottomSplit = findViewById(R.id.v_btn_split);
        // The cancel handler stays attached, but a GONE view cannot be tapped, so only confirm
        // remains.
        if (singleBtn) {
            tvCancel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvCancel, View.GONE);
            bottomSplit.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomSplit, View.GONE);
        }
    }



}
