/*
 * Holds the view only through a WeakReference, so a presenter never keeps a destroyed activity
 * alive. attachView binds the view and detachView drops the reference. getView returns null once
 * the view is detached or has been collected, which callers check with isViewAttached before use.
 */
package com.renrerio.marketingcollege.base;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class IPresenter<V extends IView> {

    protected Reference<V> mViewRef;

    /**
     * 绑定视图
     */
    public void attachView(V mvpView) {
        mViewRef = new WeakReference<V>(mvpView);
    }

    /**
     * 解除绑定
     */
    public void detachView() {
        if (mViewRef != null) {
            // The null check makes a second detachView call do nothing.
            mViewRef.clear();
            mViewRef = null;
        }
    }

    /**
     * 获取视图
     */
    protected V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    /**
     * 判断视图与Presenter是否绑定
     */
    public boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

}
