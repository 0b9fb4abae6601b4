package com.belnenix.smartsensor.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.belnenix.smartsensor.peripheral.belnenixSensor.external.BelnenixSmartSensorManager;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.service.BroadcastService;
import com.belnenix.smartsensor.service.MyWorkerManager;
import com.belnenix.smartsensor.umeng.PushHelper;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.smartsensor.utils.Settings;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Opens what the rest of the app takes as ready: settings, the three databases, the Bluetooth
 * sensor manager and push (the cloud SDK needs no init).
 */
public class MainApplication extends Application implements Configuration.Provider {
    private static final String TAG = "ABAB" + MainApplication.class.getSimpleName();
    private static final String RESTART_SERVICE_WORK = "restart_broadcast_service";
    private static final long RESTART_SERVICE_DELAY_MINUTES = 15;

    private static Context mContext;
    private static Typeface mThinFont;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Settings.init(this);
        DeviceNameDatabaseManager.init(this);
        AlertMessageDatabaseManager.init(this);
        HistoryDatabaseManager.init(this);
        BelnenixSmartSensorManager.init(this);
        PushHelper.preInit(this);
        PushHelper.init(this);
    }

    public static Context getContext() {
        return mContext;
    }

    public static Typeface getThinFont() {
        if (mThinFont == null) {
            mThinFont = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        }
        return mThinFont;
    }

    /**
     * The app's external Download folder (files/ when there is no external storage); both are in
     * the FileProvider paths.
     */
    public static File getDownloadStorageDir() {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Starts BroadcastService, as a foreground service on O and later, and sets the restart timer:
     * MyWorkerManager comes back here after RESTART_SERVICE_DELAY_MINUTES, so a stopped service is
     * started again.
     */
    public static void startRestartServiceTimer(Context context) {
        SLog.d(TAG, "startRestartServiceTimer");
        Intent intent = new Intent(context, BroadcastService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        WorkManager.getInstance(context).enqueueUniqueWork(RESTART_SERVICE_WORK, ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(MyWorkerManager.class)
                        .setInitialDelay(RESTART_SERVICE_DELAY_MINUTES, TimeUnit.MINUTES).build());
    }

    /**
     * WorkManager is initialised on demand from this configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
