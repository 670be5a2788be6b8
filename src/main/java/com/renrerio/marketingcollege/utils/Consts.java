package com.renrerio.marketingcollege.utils;

/**
 * <p>
 * 常量工具类
 * </p>
 **/
public class Consts {

    /**
     * 广播 Action 返回三个平台
     */
    public static final String ACTION_BACK_TO_THREE_PLATFORM = "action.com.haier.ylh.marketing.college.backToThreePlatform";


}
