package com.renrerio.mg.opsdk.webview.utils;

/**
 * 底部选项弹窗的点击监听
 */
public interface OnActionItemClickListener {

    /**
     * @param position 被点击选项的下标，从0开始
     */
    void onItemClick(int position);
}
