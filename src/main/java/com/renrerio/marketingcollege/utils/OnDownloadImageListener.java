package com.renrerio.marketingcollege.utils;

import java.util.List;

/**
 * 描述：用来下载图片的监听接口
 */
public interface OnDownloadImageListener {
    /**
     * 保存图片的URls
     *
     * @param urls 图片的URLs
     */
    void onSaveUrls(List<String> urls, List<String> uuids);

    /**
     * 保存完成后的操作
     */
    void onSaveComplete();

    /**
     * 保存开始的操作
     */
    void onSaveStart();
}
