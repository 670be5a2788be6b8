/*
 * Subclasses put blocking work in execute; run is final, so the failure handling cannot be
 * bypassed.
 */
package com.pelvador.httpclient.impl;

import com.pelvador.httpclient.core.IVHNetCallback;
import com.pelvador.httpclient.core.VHNetResponse;
import com.pelvador.httpclient.utils.ExecutorUtils;

/**
 * 在后台线程执行的请求；执行中抛出的异常交给回调的 onFailure
 */
public abstract class AsyncCall implements Runnable {
    private final IVHNetCallback callback;

    public AsyncCall(IVHNetCallback callback) {
        this.callback = callback;
    }

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (final RuntimeException e) {
            ExecutorUtils.postUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new VHNetResponse.Builder().setErrorMessage(String.valueOf(e.getMessage())).build(), e);
                }
            });
        }
    }
}
