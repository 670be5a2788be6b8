package com.renrerio.marketingcollege.utils;

import android.os.Environment;

/**
 * <p>
 * 阿里云点播上传常量
 * </p>
 */
public interface AliVideoUploadConstants {

    /**
     * 上传配置常量
     */
    interface UploadSetting {

        /**
         * 上传的 最大重试次数
         */
        int MAX_RETRY_COUNT = 2;

        /**
         * 上传时 设定的 连接超时时长
         */
        int CONNECTION_TIME_OUT = 2 * 60 * 1000;

        /**
         * 上传时 设定的 读写超时时长
         */
        int SOCKET_TIME_OUT = 2 * 60 * 1000;


        /**
         * 每块上传的 大小  单位 字节
         */
        long PART_SIZE = 1024 * 1024L;

        /**
         * 上传时 没有传入视频截图时，需要根据视频生成 图片缓存地址
         */
        String PRINT_SCREEN_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/jsh/videoPrintScreen";
    }


    /**
     * 分类id 和 分类key 环境常量
     */
    interface CateidKeyBuildVarinats {
        /**
         * 生产环境 分类key 前缀
         */
        String RELEASE_ENUM_CATE_ID = "release_";

        /**
         * 预发布环境 分类key 前缀
         */
        String PRE_ENUM_CATE_ID = "pre_";

        /**
         * 开发环境 分类key 前缀
         */
        String DEV_ENUM_CATE_ID = "dev_";
    }

    /**
     * <p>
     * 分类id 使用功能 key
     * </p>
     */
    interface FunctionKey {
        /**
         * 功能介绍
         */
        String FUNCTION_INTRODUCTION = "dunctionIntroduction";

        /**
         * 商品拍摄
         */
        String PRODUCT = "product";

        /**
         * 品牌推广
         */
        String BRAND_PUBLICITY = "bandPublicty";

        /**
         * 使用场景
         */
        String USER_SCENCE = "userScence";

        /**
         * 成品展示
         */
        String COMPLETE_PRODUCT = "completeProduct";

    }

    /**
     * AliVideoUploadHelper chooses the category key prefix from the envType in MarketCollage, not
     * from these build type names.
     */
    interface BuildVarinatsJudge {
        /**
         * Both "prod" and "release" exist here, while the category prefixes only have "release_".
         */
        String PROD_BUILD_TYPE = "prod";
        String RELEASE_BUILD_TYPE = "release";
        String PRE_BUILD_TYPE = "pre";
    }
}
