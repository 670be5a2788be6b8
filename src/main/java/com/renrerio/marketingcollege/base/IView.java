/*
 * Callbacks a presenter uses to drive the UI: turn a loading indicator on and off, and show a
 * short message.
 */
package com.renrerio.marketingcollege.base;

public interface IView {
    /**
     * 显示加载视图
     */
    void showLoading();

    /**
     * 隐藏加载视图
     */
    void cancelLoading();

    /**
     * 显示提示信息
     */
    void showMsg(String msg);
}
