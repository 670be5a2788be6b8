/*
 * Shows a login error message with a tappable phone number that opens the dialer, plus a button
 * that only closes the dialog. The constructor keeps the texts and the context, onCreate puts the
 * texts into the layout, and call() starts the dial screen from the stored context.
 */
package com.galdarix.ylh.marketing.college.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.galdarix.ylh.marketing.college.R;

public class LoginFailureDialog extends BaseDialog{

    //上下文
    private Context mContext;
    //dialog内容
    private TextView mTvDialogLoginFailureContent;
    //点击事件
    private TextView mTvDialogLoginFailureNumber;
    //确认事件
    private TextView mTvDialogLoginFailureSure;

    private String mErrorContent;
    private String mPhoneNumber;


    public LoginFailureDialog(Context context,String errorContent,String phoneNumber) {
        super(context);
        mContext = context;
        mErrorContent = errorContent;
        mPhoneNumber = phoneNumber;
    }

    //打开拨号界面
    protected void call(String phone) {
        // ACTION_DIAL only fills in the number on the dial screen and the user must still place
        // the call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_failure);

        mTvDialogLoginFailureContent = findViewById(R.id.tv_dialog_login_failure_content);
        mTvDialogLoginFailureNumber = findViewById(R.id.tv_dialog_login_failure_number);
        mTvDialogLoginFailureSure = findViewById(R.id.tv_dialog_login_failure_sure);

        mTvDialogLoginFailureContent.setText(mErrorContent);
        mTvDialogLoginFailureNumber.setText(mPhoneNumber);

        mTvDialogLoginFailureNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The number is read back from the view, which holds mPhoneNumber; a null number
                // shows as empty text and yields the bare uri "tel:".
                call(mTvDialogLoginFailureNumber.getText().toString());
            }
        });

        mTvDialogLoginFailureSure.setOnClickListener(v->{
                VdsAgent.lambdaOnClick(v);
                dismiss();
        });

    }

}
