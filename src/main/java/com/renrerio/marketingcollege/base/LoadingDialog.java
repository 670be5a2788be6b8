/*
 * A modal loading indicator built through its Builder. create inflates the common loading layout,
 * sets or hides the tip text, installs that view in a dialog with the shared custom theme, and
 * applies the two cancel flags. setMessage later rewrites the tip text of a dialog that has
 * already been built.
 */
package com.renrerio.marketingcollege.base;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setMessage(String message) {
        // findViewById searches the dialog's content view, so this works only on a dialog whose
        // content holds tipTextView, such as one from Builder.create; before such content is set,
        // tipText is null.
        TextView tipText = findViewById(R.id.tipTextView);
        tipText.setText(message);
    }

    public static class Builder {

        private Context context;
        /**
         * Defaults: the tip is shown, and neither the back key nor an outside tap cancels the
         * dialog.
         */
        private boolean isShowMessage = true;
        private String message;
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.marketing_college_dialog_common_loading, null);
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.MarketingCollegeCustomDialog);
            TextView tipTextView = view.findViewById(R.id.tipTextView);

            if (isShowMessage) {
                // A message that was never set stays null, and TextView shows null as empty text.
                tipTextView.setText(message);
            } else {
                // GONE removes the tip from the layout, so it takes no space.
                tipTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tipTextView, View.GONE);
            }

            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(isCancelOutside);

            return loadingDialog;
        }
    }
}
