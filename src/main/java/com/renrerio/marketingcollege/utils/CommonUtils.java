/*
 * Static helpers that convert dp to pixels, build a device id from build fields, format
 * millisecond durations as clock strings, and form the FileProvider authority from the app's
 * package name.
 */
package com.renrerio.marketingcollege.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renrerio.marketingcollege.MarketCollage;

/**
 * <p>
 * 通用工具类
 * </p>
 *
 */
public class CommonUtils {

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getDeviceId(Context context) {
        // Joins the board, device and serial build fields without separators and logs the result.
        String deviceId = Build.BOARD + Build.DEVICE + Build.SERIAL;
        Log.e("VHCLASS", " device = " + deviceId);
        return deviceId;
    }

    /**
     * 获取 时:分:秒 格式字符串
     * @param timeLong 毫秒
     * @return
     */
    public static String converLongTimeToStr(long timeLong) {
        // Splits off hours, then minutes, then seconds. For example, 3725000 ms gives 1 h, 2 min
        // and 5 s, formatted "01:02:05".
        long hour = timeLong / (60 * 60 * 1000);
        long min = (timeLong - hour * (60 * 60 * 1000))/(60 * 1000);
        long s=(timeLong - hour * (60 * 60 * 1000) - min * (60 * 1000))/1000;
        String hourStr=hour < 10 ? "0"+hour : hour + "";
        String minStr=min < 10 ? "0"+min : min + "";
        String sStr=s < 10 ? "0"+s : s + "";
        // Both branches produce three fields, so a zero-hour value such as 65000 ms reads
        // "00:01:05"; 100 hours or more are not padded, for example "100:00:00".
        String result = minStr+":" + sStr;
        if(hour > 0) {
            result = hourStr+":" + result;
        }else{
            result="00:"+result;
        }
        return result;
    }

    /**
     * FileProvider 的 authorities，值为 包名+".provider"
     *
     * @return
     */
    public static String getJshFileProvider() {
        return MarketCollage.getInstance().getContext().getPackageName() + ".provider";
    }
}
