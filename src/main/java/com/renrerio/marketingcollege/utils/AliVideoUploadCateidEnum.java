/*
 * Maps a lookup key to a numeric category id for video uploads. Each key is an environment prefix
 * ("dev_", "pre_" or "release_") followed by a FunctionKey constant. AliVideoUploadHelper builds
 * the prefixed key for the current environment, resolves the constant through getEnumByKey, and
 * passes getValue to the upload as the category id. The prefix literals here must stay equal to
 * the CateidKeyBuildVarinats constants the helper uses; otherwise every lookup returns null.
 */
package com.renrerio.marketingcollege.utils;

import android.text.TextUtils;

/**
 * <p>
 * 上传视频到 阿里云点播 分类id
 * </p>
 */
public enum AliVideoUploadCateidEnum {

    /*开发环境*/
    DEV_FUNCTION_INTRODUCTION("dev_" + AliVideoUploadConstants.FunctionKey.FUNCTION_INTRODUCTION ,1000121994),   //功能介绍-开发
    DEV_PRODUCT("dev_" + AliVideoUploadConstants.FunctionKey.PRODUCT ,1000121996),   //商品拍摄色-开发
    DEV_BRAND_PUBLICITY("dev_" + AliVideoUploadConstants.FunctionKey.BRAND_PUBLICITY ,1000121997),   //品牌推广-开发
    DEV_USER_SCENCE("dev_" + AliVideoUploadConstants.FunctionKey.USER_SCENCE ,1000121998),   //使用场景-开发
    DEV_COMPLETE_PRODUCT("dev_" + AliVideoUploadConstants.FunctionKey.COMPLETE_PRODUCT ,1000121999),   //成品展示-开发

    /*预发布环境*/
    PRE_FUNCTION_INTRODUCTION("pre_" +AliVideoUploadConstants.FunctionKey.FUNCTION_INTRODUCTION ,1000122001),   //功能介绍-预发布
    PRE_PRODUCT("pre_" +AliVideoUploadConstants.FunctionKey.PRODUCT ,1000122003),   //商品拍摄色-预发布
    PRE_BRAND_PUBLICITY("pre_" +AliVideoUploadConstants.FunctionKey.BRAND_PUBLICITY ,1000122004),   //品牌推广-预发布
    PRE_USER_SCENCE("pre_" +AliVideoUploadConstants.FunctionKey.USER_SCENCE ,1000122005),   //使用场景-预发布
    PRE_COMPLETE_PRODUCT("pre_" +AliVideoUploadConstants.FunctionKey.COMPLETE_PRODUCT ,1000122006),   //成品展示-预发布

    /*生产环境*/
    RELEASE_FUNCTION_INTRODUCTION("release_" +AliVideoUploadConstants.FunctionKey.FUNCTION_INTRODUCTION ,1000122007),   //功能介绍-生产
    RELEASE_PRODUCT("release_" +AliVideoUploadConstants.FunctionKey.PRODUCT ,1000122008),   //商品拍摄色-生产
    RELEASE_BRAND_PUBLICITY("release_" +AliVideoUploadConstants.FunctionKey.BRAND_PUBLICITY ,1000122009),   //品牌推广-生产
    RELEASE_USER_SCENCE("release_" +AliVideoUploadConstants.FunctionKey.USER_SCENCE ,1000122010),   //使用场景-生产
    RELEASE_COMPLETE_PRODUCT("release_" +AliVideoUploadConstants.FunctionKey.COMPLETE_PRODUCT ,1000122011);   //成品展示-生产

    /**
     * Numeric category id, which the upload helper sets with SvideoInfo.setCateId.
     */
    private final Integer value;
    /**
     * Full prefixed key that getEnumByKey matches, for example "release_" + "product" =
     * "release_product".
     */
    private final String key;


    /**
     * Arguments come in the order key, then id, matching each constant's declaration.
     */
    AliVideoUploadCateidEnum(String key, Integer value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 获取枚举项
     * @param key
     * @return 未找到时返回 null
     */
    public static AliVideoUploadCateidEnum getEnumByKey(String key) {
        // Scans the constants in declaration order and returns the first exact match. Every
        // constant's key is a non-null concatenation, so a null key or an unknown key falls
        // through to null.
        AliVideoUploadCateidEnum[] values = values();
        for (AliVideoUploadCateidEnum value : values) {
            if (TextUtils.equals(value.getKey(), key)) {
                return value;
            }
        }
        return null;
    }

    public String  getKey() {
        return key;
    }

    public Integer getValue() {
        return value;
    }

}
