/*
 * Lazily created shared pool. Zero core threads plus a SynchronousQueue mean each task goes
 * straight to an idle thread or a new one and never waits in a queue.
 */
package com.mpaas.opensdk.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享的后台线程池。登录任务会在池内等待另一个池内任务，所以线程数不设上限，空闲 60 秒回收。
 */
public class ThreadExecutor extends ThreadPoolExecutor {

    private static volatile ThreadExecutor instance;

    private ThreadExecutor() {
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "MOP_ThreadExecutor-" + count.incrementAndGet());
                // Daemon threads do not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (ThreadExecutor.class) {
                // The second check under the lock ensures two racing callers still create one
                // instance; volatile makes the finished pool visible to readers outside the lock.
                if (instance == null) {
                    instance = new ThreadExecutor();
                }
            }
        }
        return instance;
    }
}
