/*
 * A WorkManager job that, when run, asks MainApplication to restart the scanning service through
 * its timer and always reports success.
 */
package com.belnenix.smartsensor.service;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.utils.SLog;

public class MyWorkerManager extends Worker {
    private static final String TAG = "MyWorker";
    /**
     * Context from the constructor, passed on to the restart call.
     */
    private final Context mContext;

    public MyWorkerManager(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        mContext = context;
    }

    @Override
    public Result doWork() {
        SLog.d("BroadcastService.TAG2", "MyWorkerManager, timeout");
        MainApplication.startRestartServiceTimer(mContext);
        return Result.success();
    }
}
