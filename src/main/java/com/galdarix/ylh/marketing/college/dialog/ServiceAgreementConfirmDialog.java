/*
 * Presents a two-button agreement prompt whose taps are forwarded to an
 * OnDialogButtonClickListener, with this dialog as the argument.
 */
package com.galdarix.ylh.marketing.college.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;

public class ServiceAgreementConfirmDialog extends BaseDialog {
    private Context mContext;
    /**
     * Final and possibly null; both click handlers check it before use.
     */
    private final OnDialogButtonClickListener onBtnClickListener;


    public ServiceAgreementConfirmDialog(Context context, OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.onBtnClickListener = onBtnClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service_agreement_confirm);
        TextView tvQuit = findViewById(R.id.tv_service_agreement_confirm_quit);
        TextView tvLook = findViewById(R.id.tv_service_agreement_confirm_look);
        // The dialog closes only when a listener exists, after onCancelClick returns; with a null
        // listener the tap does nothing.
        tvQuit.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (onBtnClickListener != null) {
                onBtnClickListener.onCancelClick(ServiceAgreementConfirmDialog.this);
                dismiss();
            }
        });
        // This button never dismisses; the listener decides whether to close the dialog or leave
        // it up.
        tvLook.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (onBtnClickListener != null) {
                onBtnClickListener.onDialogButtonClick(ServiceAgreementConfirmDialog.this);
            }
        });

    }

}
