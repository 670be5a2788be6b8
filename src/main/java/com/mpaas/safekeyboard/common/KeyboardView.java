/*
 * Draws the labels of a Keyboard's keys and turns touches into key codes. ACTION_DOWN finds the
 * key under the finger, marks it pressed and shows a preview popup above it. ACTION_UP or
 * ACTION_CANCEL releases that key and hides the popup, and only an UP that is still inside the
 * same key passes key.codes[0] to the OnKeyPressListener. mPressedKey is the only state linking
 * the down and up events, and setKeyboard clears it. Touch points are shifted by the padding so
 * they match key coordinates, and showPreview adds the same offsets back.
 */
package com.mpaas.safekeyboard.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 绘制 Keyboard 按键的视图：按下时显示按键预览，抬起时把按键 code 交给监听者
 */
public class KeyboardView extends View {
    /** 按键预览的文字、高度（0 不显示）与弹窗，由子类设置样式 */
    protected TextView mPreviewText;
    /**
     * Starts at 0, so previews stay hidden until a subclass sets a positive height.
     */
    protected int mPreviewHeight;
    protected PopupWindow mPreviewPopup;

    private Keyboard mKeyboard;
    /**
     * Key held since ACTION_DOWN, or null; cleared on release and by setKeyboard.
     */
    private Keyboard.Key mPressedKey;
    private OnKeyPressListener mListener;
    /**
     * Shared by every draw; onDraw copies its text size from mPreviewText each time.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnKeyPressListener {
        void onKey(int primaryCode);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The preview text view and popup are built once here; showPreview only changes their
        // text, size and position.
        mPreviewText = new TextView(context);
        mPreviewText.setGravity(Gravity.CENTER);
        mPreviewText.setTextSize(24);
        mPreviewPopup = new PopupWindow(context);
        mPreviewPopup.setContentView(mPreviewText);
        mPreviewPopup.setBackgroundDrawable(null);
        // The popup itself takes no touch events.
        mPreviewPopup.setTouchable(false);
        // Centered alignment makes the x passed to drawText in onDraw the middle of the key.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnKeyPressListener(OnKeyPressListener listener) {
        mListener = listener;
    }

    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
        // Drops a key of the old keyboard, so a later ACTION_UP delivers nothing for it.
        mPressedKey = null;
        // The measured size depends on the keyboard's width and height, so layout must run again,
        // not only a redraw.
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hPadding = getPaddingLeft() + getPaddingRight();
        // Without a keyboard the view takes up only its padding.
        if (mKeyboard == null) {
            setMeasuredDimension(hPadding, getPaddingTop() + getPaddingBottom());
            return;
        }
        int width = mKeyboard.getMinWidth() + hPadding;
        // Under EXACTLY or AT_MOST the width is clamped down to the offered size, e.g. min width
        // 1080 plus padding 20 with AT_MOST 1000 gives 1000. The height is never clamped.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getSize(widthMeasureSpec) < width) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, mKeyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mKeyboard == null) {
            return;
        }
        // Labels are drawn at the preview's text size.
        mPaint.setTextSize(mPreviewText.getTextSize());
        for (Keyboard.Key key : mKeyboard.getKeys()) {
            if (key.label != null) {
                // The baseline sits a third of the text size below the key's middle, e.g. key.y
                // 100, height 60 and text size 48 give 146. Keys with a null label draw nothing.
                canvas.drawText(key.label.toString(), key.x + key.width / 2f,
                        key.y + key.height / 2f + mPaint.getTextSize() / 3, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so the view gets no further events of it.
        if (mKeyboard == null) {
            return false;
        }
        // Removes the left and top padding to reach keyboard coordinates.
        int x = (int) event.getX() - getPaddingLeft();
        int y = (int) event.getY() - getPaddingTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedKey = keyAt(x, y);
                if (mPressedKey != null) {
                    mPressedKey.onPressed();
                    showPreview(mPressedKey);
                    invalidate();
                }
                // Returns true even when no key was hit, so the rest of the gesture still arrives
                // here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The key is taken and cleared first, so each press is released at most once.
                Keyboard.Key key = mPressedKey;
                mPressedKey = null;
                if (key != null) {
                    // A key counts as typed only on ACTION_UP with the finger still inside it.
                    // Sliding off it, or a cancel, releases it without input.
                    boolean inside = event.getActionMasked() == MotionEvent.ACTION_UP && key.isInside(x, y);
                    key.onReleased(inside);
                    mPreviewPopup.dismiss();
                    invalidate();
                    if (inside && mListener != null) {
                        mListener.onKey(key.codes[0]);
                    }
                }
                return true;
            // Moves are consumed but do not change the pressed key.
            default:
                return true;
        }
    }

    /**
     * Returns the first key in getKeys order whose isInside accepts the point, or null.
     */
    private Keyboard.Key keyAt(int x, int y) {
        for (Keyboard.Key key : mKeyboard.getKeys()) {
            if (key.isInside(x, y)) {
                return key;
            }
        }
        return null;
    }

    /** 字符键在按键上方显示预览；视图不在窗口中时不显示 */
    private void showPreview(Keyboard.Key key) {
        // Keys whose first code is zero or negative get no preview. showAtLocation needs a window
        // token.
        if (mPreviewHeight <= 0 || key.label == null || key.codes[0] <= 0 || getWindowToken() == null) {
            return;
        }
        mPreviewText.setText(key.label);
        // Measured unconstrained to get the label's natural width.
        mPreviewText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The preview is at least as wide as the key and centered on it, e.g. key.x 100, width 80
        // and text width 120 give an offset of 100 + (80 - 120) / 2 = 80.
        int width = Math.max(mPreviewText.getMeasuredWidth(), key.width);
        int[] location = new int[2];
        getLocationInWindow(location);
        int px = location[0] + getPaddingLeft() + key.x + (key.width - width) / 2;
        // The top edge sits mPreviewHeight above the key's top, so the popup's bottom meets the
        // key.
        int py = location[1] + getPaddingTop() + key.y - mPreviewHeight;
        // A popup that is already showing is moved and resized in place instead of being shown
        // again.
        if (mPreviewPopup.isShowing()) {
            mPreviewPopup.update(px, py, width, mPreviewHeight);
        } else {
            mPreviewPopup.setWidth(width);
            mPreviewPopup.setHeight(mPreviewHeight);
            mPreviewPopup.showAtLocation(this, Gravity.NO_GRAVITY, px, py);
        }
    }
}
