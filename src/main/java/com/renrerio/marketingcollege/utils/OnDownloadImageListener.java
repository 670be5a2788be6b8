package com.renrerio.marketingcollege.utils;

import java.util.List;

/**
 * 描述：用来下载图片的监听接口
 */
public interface OnDownloadImageListener {
    /**
     * 保存图片的URls
     *
     * @param saveUrls   保存成功的图片URLs
     * @param failedUrls 保存失败的图片URLs
     */
    void onSaveUrls(List<String> saveUrls, List<String> failedUrls);

    /**
     * 保存完成后的操作
     */
    void onSaveComplete();

    /**
     * 保存开始的操作
     */
    void onSaveStart();
}
