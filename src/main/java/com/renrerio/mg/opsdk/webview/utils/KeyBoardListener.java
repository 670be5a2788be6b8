/*
 * Watches the activity's first content child on every global layout. While the keyboard hides more
 * than a quarter of the root view, it sets the child's layout height to the visible window bottom,
 * and otherwise restores the height read at init. getInstance builds a new listener on each call.
 * init must run after the content view is set, because it reads that child, and the class has no
 * method to remove the layout listener it adds.
 */
package com.renrerio.mg.opsdk.webview.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 透明状态栏下 adjustResize 不生效：软键盘弹出时按可见区域调整页面根布局的高度，收起时恢复
 */
public class KeyBoardListener {

    private final Activity activity;
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always goes on to compare heights.
     */
    private int usableHeightPrevious;
    private int originalHeight;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    public void init() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // The height saved here is the one the child gets back whenever the keyboard closes.
        originalHeight = mChildOfContent.getLayoutParams().height;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // Example: the root view is 2400 px tall and the visible bottom is 1500, so the difference
        // of 900 exceeds 600 and the child is pinned to 1500. When the bottom returns to 2400 the
        // difference is 0 and the saved height comes back.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 键盘弹出
            mChildOfContent.getLayoutParams().height = usableHeightNow;
        } else {
            // 键盘收起
            mChildOfContent.getLayoutParams().height = originalHeight;
        }
        mChildOfContent.requestLayout();
        // Saved after the change, so the layout pass that requestLayout triggers sees the same
        // visible bottom and returns early.
        usableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // 内容延伸到状态栏下，可用高度从屏幕顶部算起
        return r.bottom;
    }
}
