package com.sz.ndspaef.uitls;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：最多 size 个线程，空闲 60 秒后回收
 */
public class ThreadPoolUtils {
    public enum Type {
        CachedThread
    }

    private final ThreadPoolExecutor executor;

    public ThreadPoolUtils(Type type, int size) {
        executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
