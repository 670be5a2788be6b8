/*
 * Shows the agreement text with two in-text links that open web pages in OtherH5Activity, plus
 * quit and agree buttons reported to an OnDialogButtonClickListener. onCreate must look up
 * mTvContent before calling setContent, which builds the styled text and attaches the links. Quit
 * notifies the listener and then closes the dialog; agree only notifies, so the listener is
 * responsible for closing it.
 */
package com.galdarix.ylh.marketing.college.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;
import com.galdarix.ylh.marketing.college.ui.OtherH5Activity;

public class ServiceAgreementDialog extends BaseDialog {
    private Context mContext;

    private final OnDialogButtonClickListener onBtnClickListener;
    private TextView mTvContent;


    public ServiceAgreementDialog(Context context, OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        mContext = context;
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * 隐私政策
     */
    private void gotoPrivacyPolicy() {
        // The page address travels to OtherH5Activity as the "url" extra, started from the context
        // given to the constructor.
        Intent intent = new Intent(mContext, OtherH5Activity.class);
        intent.putExtra("url", "https://learn-portal.example/h5/#/public/study-privacy-agreement");
        mContext.startActivity(intent);
    }

    /**
     * 服务协议
     */
    private void gotoServiceAgreement() {
        Intent intent = new Intent(mContext, OtherH5Activity.class);
        intent.putExtra("url", "https://learn-portal.example/h5/#/public/study-user-agreement");
        mContext.startActivity(intent);
    }

    /**
     * 设置内容
     */
    private void setContent() {
        // The three appends form one string, and every span below indexes into it by fixed
        // character offsets, so changing any wording shifts the link ranges and they must be
        // recounted.
        SpannableStringBuilder spannedString = new SpannableStringBuilder();
        spannedString.append("尊敬的客户\n");
        spannedString.append("请您务必审慎阅读、充分理解“用户服务协议”和“隐私政策”各条款，包括但不限于：为了向您提供学习赋能解决方案，我们需要收集您的设备信息、操作日志等个人信息。您可以在“基础信息”中查看、变更、删除个人信息并管理您的授权。\n");
        spannedString.append("您可阅读《用户服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        ClickableSpan serviceAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                // widget is the whole TextView, so this paints the entire text background white,
                // not just the link.
                widget.setBackgroundColor(Color.parseColor("#FFFFFF"));
                gotoServiceAgreement();
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                widget.setBackgroundColor(Color.parseColor("#FFFFFF"));
                gotoPrivacyPolicy();
            }
        };
        // Spans are end-exclusive: 119..127 covers 8 characters for the service-agreement link and
        // 128..134 covers 6 for the privacy link, and each range is also coloured blue.
        spannedString.setSpan(serviceAgreement, 119, 127, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContent.setText(spannedString);
        spannedString.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 119, 127, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(privacyPolicy, 128, 134, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContent.setText(spannedString);
        spannedString.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 128, 134, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what passes touches on the text to the ClickableSpans; this last
        // setText shows the text with all four spans in place.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvContent.setText(spannedString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service_agreement);

        TextView tvQuit = findViewById(R.id.tv_service_agreement_quit);
        TextView tvAgree = findViewById(R.id.tv_service_agreement_agree);
        // Assigned before setContent runs, which dereferences it.
        mTvContent = findViewById(R.id.tv_service_agreement_content);

        tvQuit.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (onBtnClickListener != null) {
                onBtnClickListener.onCancelClick(ServiceAgreementDialog.this);
                dismiss();
            }
        });
        tvAgree.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (onBtnClickListener != null) {
                onBtnClickListener.onDialogButtonClick(ServiceAgreementDialog.this);
            }
        });

        setContent();

    }
}
