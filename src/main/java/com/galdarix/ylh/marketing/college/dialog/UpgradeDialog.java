/*
 * Shows a new version name and HTML-formatted release notes with an upgrade button and a close
 * icon, passing both taps to the listener without ever dismissing itself. When forceUpgrade is
 * true the close icon is hidden, leaving the upgrade button as the only action.
 */
package com.galdarix.ylh.marketing.college.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;

public class UpgradeDialog extends BaseDialog {
    private String versionName;
    private String upgradeInfo;
    private boolean forceUpgrade;
    /**
     * Must be non-null, because both click handlers call it without a check.
     */
    private OnDialogButtonClickListener onBtnClickListener;

    public UpgradeDialog(Context context, String versionName, String upgradeInfo, boolean forceUpgrade,OnDialogButtonClickListener onBtnClickListener) {
        super(context);
        this.versionName = versionName;
        this.upgradeInfo = upgradeInfo;
        this.forceUpgrade=forceUpgrade;
        this.onBtnClickListener = onBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog);
        TextView tvName = findViewById(R.id.tv_new_version);
        TextView tvInfo = findViewById(R.id.tv_upgrade_info);
        TextView tvConfirmBt = findViewById(R.id.tv_upgrade_btn);
        ImageView imgCancel = findViewById(R.id.iv_cancel);
        tvName.setText("版本"+versionName);
        // upgradeInfo is parsed as HTML, so tags in it are rendered as formatting rather than
        // shown literally.
        tvInfo.setText(Html.fromHtml(upgradeInfo));
        if (forceUpgrade) {
            imgCancel.setVisibility(View.GONE);
        } else {
            imgCancel.setVisibility(View.VISIBLE);
        }
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Neither handler calls dismiss; the listener must close the dialog itself if it
                // should go away.
                onBtnClickListener.onCancelClick(UpgradeDialog.this);
            }
        });
        tvConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBtnClickListener.onDialogButtonClick(UpgradeDialog.this);
            }
        });
    }
}
