/*
 * Base for full-screen, bottom-sheet and right-side panel dialogs that share one theme and a
 * layout chosen by the subclass. The constructor applies the theme and installs the layout at
 * once, so the views exist as soon as a subclass constructor runs. Each show method rewrites the
 * window's size and gravity, and two of them also set its animation, before calling show and
 * notifying VdsAgent. showMsg gives subclasses the same centered custom toast that BaseMvpActivity
 * uses.
 */
package com.renrerio.marketingcollege.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.utils.MarketToastUtils;

/**
 * 自定义 Dialog 基类
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.MarketingCollegeCustomDialog);
        // getLayoutId runs inside this superclass constructor, before any subclass field
        // initializer, so it must return a value that does not depend on subclass fields.
        setContentView(getLayoutId());
    }

    /**
     * 展示 Dialog
     */
    public void showDialog() {
        // Returning early when the dialog is already visible avoids a second show and a second
        // VdsAgent report for the same visible dialog.
        if (!this.isShowing()) {
            // No animation is set here, so an animation set by an earlier showDialogBottom or
            // showDialogRight call on the same dialog stays on the window.
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(windowLayoutParams);
            show();
            VdsAgent.showDialog(this);
        }
    }

    /**
     * 展示 Dialog 从底部弹出
     */
    public void showDialogBottom() {
        if (!this.isShowing()) {
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
            dialogWindow.setWindowAnimations(R.style.AnimationBottomFade_shop);
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowLayoutParams.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(windowLayoutParams);
            show();
            VdsAgent.showDialog(this);
        }
    }

    /**
     * 展示 Dialog 从右边弹出
     */
    public void showDialogRight(int maxWidth) {
        if (!this.isShowing()) {
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
            dialogWindow.setWindowAnimations(R.style.AnimationRightFade);
            // maxWidth goes straight into LayoutParams.width, which is measured in pixels, so
            // callers convert from dp first; the panel is full height and pinned to the right
            // edge.
            windowLayoutParams.width = maxWidth;
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.gravity = Gravity.RIGHT;
            dialogWindow.setAttributes(windowLayoutParams);
            show();
            VdsAgent.showDialog(this);
        }
    }


    protected abstract int getLayoutId();


    /**
     * 自定义样式的 Toast
     */
    public void showMsg(String msg) {
        // Inflated with a null parent, so the root layout parameters of the toast layout are not
        // applied; MarketToastUtils then shows the view centered on screen.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.marketing_college_custom_toast_view, null);
        TextView content = view.findViewById(R.id.tv_custom_toast);
        content.setText(msg);
        MarketToastUtils.showShortToastView(Gravity.CENTER, view);

    }
}
