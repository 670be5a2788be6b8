/*
 * A Dialog whose only addition is the CommonDialog style, so every subclass shares that look.
 */
package com.galdarix.ylh.marketing.college.dialog;

import android.app.Dialog;
import android.content.Context;

import com.galdarix.ylh.marketing.college.R;

/**
 * 无标题、透明背景的对话框基类，子类在 onCreate 中设置布局
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.CommonDialog);
    }
}
