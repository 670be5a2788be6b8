/*
 * Maps the orientation in the current resource configuration onto ScreenOrientationEnum.
 */
package com.renrerio.marketingcollege.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.renrerio.marketingcollege.enums.ScreenOrientationEnum;

/**
 * 屏幕方向：与资源选择（layout / layout-land）所依据的当前配置一致
 */
public class MarketCollageScreenUtils {

    public static ScreenOrientationEnum getScreenOrientation(Context context) {
        // Any value other than landscape, including ORIENTATION_UNDEFINED and the square value,
        // falls through to VERTICAL.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ScreenOrientationEnum.HORIZONTAL;
        }
        return ScreenOrientationEnum.VERTICAL;
    }
}
