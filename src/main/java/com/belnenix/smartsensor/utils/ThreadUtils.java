package com.belnenix.smartsensor.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a SimpleTask on a pool sized to the CPU count and hands its result to the main thread.
 */
public class ThreadUtils {

    private static final ExecutorService CPU_POOL =
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static <T> void executeByCpu(final SimpleTask<T> task) {
        CPU_POOL.execute(() -> {
            final T result = task.doInBackground();
            MAIN_HANDLER.post(() -> task.onSuccess(result));
        });
    }

    public abstract static class SimpleTask<T> {

        /**
         * Runs on a worker thread.
         */
        public abstract T doInBackground();

        /**
         * Runs on the main thread with the result of doInBackground.
         */
        public abstract void onSuccess(T result);
    }
}
