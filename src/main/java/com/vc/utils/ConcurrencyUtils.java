package com.vc.utils;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrencyUtils {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /**
     * One shared pool for background work; its threads are made on demand and end when idle.
     */
    public static Executor provideExecutor() {
        return sExecutor;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
