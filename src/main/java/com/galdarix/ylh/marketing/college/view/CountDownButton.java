/*
 * A Button that disables itself and shows the remaining seconds while a CountDownTimer runs, then
 * restores its earlier text and re-enables. mTimer holds the running state: non-null means
 * counting, and reset is the single place that clears it.
 */
package com.galdarix.ylh.marketing.college.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 获取验证码按钮：startCount 后 60 秒倒计时，期间不可点击
 */
public class CountDownButton extends AppCompatButton {

    private static final long TOTAL_MS = 60 * 1000L;
    private static final long INTERVAL_MS = 1000L;

    private CharSequence mNormalText;
    private CountDownTimer mTimer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCount() {
        // A second call while counting is ignored, so the timer cannot restart.
        if (mTimer != null) {
            return;
        }
        mNormalText = getText();
        setEnabled(false);
        mTimer = new CountDownTimer(TOTAL_MS, INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,990 ms shows 60s and 900 ms shows 1s instead of 0s.
                setText((millisUntilFinished + INTERVAL_MS - 1) / INTERVAL_MS + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
    }

    private void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setText(mNormalText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when the view leaves the window, so no tick updates a detached button.
        if (mTimer != null) {
            reset();
        }
    }
}
