/*
 * Callbacks for a dialog's confirm and cancel taps.
 */
package com.galdarix.ylh.marketing.college.dialog;

import android.app.Dialog;

public interface OnDialogButtonClickListener {
    void onDialogButtonClick(Dialog dialog);
    //取消按钮监听
    void onCancelClick(Dialog dialog);
}
