/*
 * Static helper that shows toasts through one shared Toast held in sToast, built from the context
 * returned by MarketCollage.getInstance(). Every show first cancels and clears the current toast,
 * then builds a new one, so a new message replaces the previous one instead of waiting behind it.
 * Public short and long methods only pick LENGTH_SHORT or LENGTH_LONG and pass into the private
 * showToast or showToastView. Calls that carry format arguments go through String.format first.
 * The Safe variants post the same call to the main-looper Handler so they can be called from any
 * thread, while the plain variants read and write sToast directly and expect the main thread.
 */
package com.renrerio.marketingcollege.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.MarketCollage;

/**
 * description：显示吐司工具类
 */
public class MarketToastUtils {

    //主线程handler
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    //Toast实例
    private static Toast sToast;

    /**
     * 不允许实例化该类
     */
    private MarketToastUtils() {
        // Throwing here also stops an instance from being made through reflection, which the
        // private modifier alone would not prevent.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Common end point for every text toast: the string is already final here, with no formatting
     * applied.
     */
    private static void showToast(CharSequence text, int duration) {
        // Dismisses whatever toast is showing and sets sToast to null, so the message about to be
        // shown appears at once.
        cancelToast();
        if (sToast == null) {
            // Built from the context returned by MarketCollage.getInstance(), so showing a toast
            // never depends on an Activity that may already be finishing.
            sToast = Toast.makeText(MarketCollage.getInstance().getContext(), text, duration);
        } else {
            sToast.setText(text);
            sToast.setDuration(duration);
        }
        sToast.show();
        VdsAgent.showToast(sToast);
    }

    private static void showToast(int resId, int duration) {
        // getText(...).toString() drops any styling spans from the resource. The String then
        // resolves to the CharSequence overload, not the varargs one, so no String.format is
        // applied and a literal '%' in the resource shows as it is.
        showToast(MarketCollage.getInstance().getContext().getResources().getText(resId).toString(), duration);
    }

    /**
     * 显示自定义View的Toast
     *
     * @param view     自定义View
     * @param duration 显示时长
     */
    private static void showToastView(int gravity, View view, int duration) {
        cancelToast();
        if (sToast == null) {
            // A Toast made with the constructor has no view of its own, so setView below must run
            // before show().
            sToast = new Toast(MarketCollage.getInstance().getContext());
        }
        sToast.setView(view);
        sToast.setDuration(duration);
        // Zero x and y offsets place the toast exactly at the given gravity, for example
        // Gravity.CENTER for the middle of the screen.
        sToast.setGravity(gravity, 0, 0);
        sToast.show();
        VdsAgent.showToast(sToast);
    }

    /**
     * 显示自定义View的Toast
     *
     * @param layoutId 自定义layoutId
     * @param duration 显示时长
     */
    private static void showToastView(int gravity, int layoutId, int duration) {
        cancelToast();
        // Inflating with a null parent means the layout's own root layout_* attributes are not
        // applied.
        View view = LayoutInflater.from(MarketCollage.getInstance().getContext()).inflate(layoutId, null);
        if (sToast == null) {
            sToast = new Toast(MarketCollage.getInstance().getContext());
        }
        sToast.setView(view);
        sToast.setDuration(duration);
        sToast.setGravity(gravity, 0, 0);
        sToast.show();
        VdsAgent.showToast(sToast);
    }

    /**
     * 显示默认的String或字符串资源的Toast
     *
     * @param text     字符串
     * @param duration 显示时长
     */
    private static void showToast(String text, int duration, Object... args) {
        // Formats before showing: showShortToast("%d items", 3) reaches here and displays "3
        // items".
        showToast(String.format(text, args), duration);
    }

    /**
     * 在主线程显示默认的String或字符串资源的Toast
     *
     * @param text
     */
    public static void showShortToastSafe(final String text, final Object... args) {
        // Runs the call later on the main looper, so this method returns before the toast appears
        // and may be called from a worker thread.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showShortToast(text, args);
            }
        });
    }

    /**
     * 显示默认的String或字符串资源的Toast
     *
     * @param text 字符串
     */
    public static void showShortToast(String text, Object... args) {
        // A call with only a String argument resolves to showShortToast(CharSequence), because
        // Java picks varargs overloads last. Only calls that pass extra arguments reach this
        // formatting path.
        showToast(text, Toast.LENGTH_SHORT, args);
    }


    /**
     * Shows the text exactly as given; format specifiers are not interpreted.
     */
    public static void showShortToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 在主线程显示默认的String或字符串资源的Toast
     *
     * @param text
     */
    public static void showShortToastSafe(final CharSequence text) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showShortToast(text);
            }
        });
    }

    /**
     * 显示默认的String或字符串资源的Toast
     *
     * @param text 字符串
     */
    public static void showLongToast(String text, Object... args) {
        showToast(text, Toast.LENGTH_LONG, args);
    }

    /**
     * 在主线程显示默认的String或字符串资源的Toast
     *
     * @param text
     */
    public static void showLongToastSafe(final String text, final Object... args) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showLongToast(text, args);
            }
        });
    }

    public static void showLongToast(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * 在主线程显示默认的String或字符串资源的Toast
     *
     * @param text
     */
    public static void showLongToastSafe(final CharSequence text) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showLongToast(text);
            }
        });
    }

    /**
     * 显示默认的String或字符串资源的Toast
     *
     * @param resId    资源ID
     * @param duration 显示时长
     */
    private static void showToast(int resId, int duration, Object... args) {
        // Looks up the resource string and then formats it: a resource "Saved %d files" with
        // argument 3 gives "Saved 3 files".
        showToast(String.format(MarketCollage.getInstance().getContext().getString(resId), args), duration);
    }

    public static void showShortToast(int resId) {
        // With no extra arguments this resolves to the two-int showToast, so the resource text is
        // not formatted.
        showToast(resId, Toast.LENGTH_SHORT);
    }

    /**
     * 在主线程显示默认的String或字符串资源的Toast
     *
     * @param resId
     */
    public static void showShortToastSafe(final int resId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showShortToast(resId);
            }
        });
    }

    /**
     * 显示默认的String或字符串资源的Toast
     *
     * @param resId 资源ID
     */
    public static void showLongToast(int resId, Object... args) {
        showToast(resId, Toast.LENGTH_LONG, args);
    }

    /**
     * 在主线程显示默认的String或字符串资源的Toast
     *
     * @param resId
     */
    public static void showLongToastSafe(final int resId, final Object... args) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showLongToast(resId, args);
            }
        });
    }

    public static void showLongToast(int resId) {
        showToast(resId, Toast.LENGTH_LONG);
    }

    /**
     * 在主线程显示默认的String或字符串资源的Toast
     *
     * @param resId
     */
    public static void showLongToastSafe(final int resId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showLongToast(resId);
            }
        });
    }

    /**
     * 显示自定义View的Toast
     *
     * @param view 自定义View
     */
    public static void showShortToastView(int gravity, View view) {
        showToastView(gravity, view, Toast.LENGTH_SHORT);
    }

    /**
     * 显示自定义布局id的Toast
     *
     * @param layoutId 自定义布局id
     */
    public static void showShortToastView(int gravity, int layoutId) {
        showToastView(gravity, layoutId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示自定义View的Toast
     *
     * @param view 自定义View
     */
    public static void showLongToastView(int gravity, View view) {
        showToastView(gravity, view, Toast.LENGTH_LONG);
    }

    /**
     * 取消
     */
    public static void cancelToast() {
        // Calling this with nothing showing does nothing. After a cancel, the next show builds a
        // fresh Toast.
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
