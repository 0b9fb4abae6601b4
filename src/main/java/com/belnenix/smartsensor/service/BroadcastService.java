/*
 * Runs a service that repeatedly scans for BLE advertisements from the devices the user has added,
 * publishes their readings over EventBus and raises temperature and humidity alerts. A one-second
 * Timer posts event 101, and mainEvent receives it on the main thread and calls startBleScan.
 * startBleScan reloads the added devices, starts the scanner on a new HandlerThread and starts a
 * 500 ms flush loop on another thread. Each advertisement passes through mLeScanCallback, which
 * checks the alarm limits in pushNotifications and keeps the newest entry per address in
 * mAdvertisementData; sendRealTimeData copies those entries into database models and posts event
 * 103. After the scan time, mOnStopScanRunnable stops the scanner, flushes once more, marks
 * devices active by whether they were seen, and ends the scan thread, so the next tick can start a
 * new cycle. The static helpers go through the instance stored in onStartCommand and cleared in
 * onDestroy.
 */
package com.belnenix.smartsensor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belnenix.libsmartsensor.serviceconfig.ServiceConfig;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertBean;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.utils.BroadcastDataEntity;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.NotificationUtil;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.utils.EventBusBaseEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BroadcastService extends Service {
    public static final String TAG = "BroadcastSABCD";
    public static final String TAG2 = "SIGBLE";
    public static final int CREATE_BACK_GROUND = 0;
    /**
     * Non-null only while a scan cycle runs: startBleScan creates it and mOnStopScanRunnable
     * clears it, and both startBleScan and the flush loop test it.
     */
    private BroadcastLeScanner mSimpleLeScanner = null;
    /**
     * Result of startScan, set on the scan thread; false makes stopBleScan end the cycle at once
     * and makes the stop skip stopScan.
     */
    private boolean mStartedSuccessfully = false;
    /**
     * Scan length in ms, used as the delay before mOnStopScanRunnable; setAppBackground switches
     * it between the ServiceConfig foreground and background values.
     */
    private long mScanTime = 15 * 1000;
    /**
     * Replaced in each startBleScan by the database's map of added devices; onLeScan accepts only
     * addresses present here.
     */
    private Map<String, GadgetModel> mAddedDevices = Collections.synchronizedMap(new HashMap<String, GadgetModel>());//已添加的设备
    //onLeScan写入mAdvertisementData的同时sendRealTimeData会读取，需同步
    private Map<String, BroadcastDataEntity> mAdvertisementData = Collections.synchronizedMap(new HashMap<String, BroadcastDataEntity>());//已添加设备搜索到的数据
    /**
     * Addresses of the devices that were active when the current scan started, rebuilt in
     * startBleScan.
     */
    private List<String> mAddedActiveDevicesAddress = new ArrayList<>();
    /**
     * Handler on the scan thread; stopBleScan posts the delayed stop here, and mOnStopScanRunnable
     * quits its looper.
     */
    private Handler mHandler;

    /**
     * Read from Settings at each scan start; selects the unit and conversion in
     * getTemperatureString.
     */
    private boolean mIsFahrenheit;

    /**
     * Takes the calibrated value that pushNotifications builds with convertToF, shows it unchanged
     * for Fahrenheit or through convertToC for Celsius, with one decimal: 77.04 gives "77.0"
     * followed by the unit string.
     */
    private String getTemperatureString(float temperature) {
        DecimalFormat df = new DecimalFormat("######0.0");
        String unit = mIsFahrenheit ? getResources().getString(R.string.unit_fahrenheit) : getResources().getString(R.string.unit_celsius);
        float value = mIsFahrenheit ? temperature : Converter.convertToC(temperature);
        return String.format(Locale.ENGLISH, "%s%s", df.format(value), unit);
    }

    /**
     * Uses String.valueOf, so the humidity keeps the float's own digits instead of a fixed count
     * of decimals.
     */
    private String getHumidityString(float humidity) {
        String unit = getResources().getString(R.string.unit_humidity);
        return String.format(Locale.ENGLISH, "%s%s", String.valueOf(humidity), unit);
    }

    /**
     * Alert spacing in minutes, reloaded by onAlarmSettingsChanged; being static, it keeps the
     * last loaded value across service instances.
     */
    private static int mAlarmSettingInterval = 10;
    /**
     * Minimum gap between two pushes of the same alert kind for one device: 10 minutes gives
     * 600000 ms.
     */
    private long mPushIntervalTime = mAlarmSettingInterval * 60 * 1000;
    /**
     * When false, alerts are still written to the database, but no notification is shown.
     */
    private boolean mIsAlarmOn = true;

    /**
     * Checks one advertised reading against the limits stored for its device and, for each limit
     * broken, records an alert and may notify. Returns null when the address is not in the
     * database, otherwise the model it was given. It is synchronized on the service, so two
     * readings never check and update the last-push times at the same time.
     */
    private synchronized GadgetModel pushNotifications(GadgetModel model) {
        String tempAlertTitle = "";
        String tempAlertMsg = "";
        String humidityAlertTitle = "";
        String humidityAlertMsg = "";
        boolean needPushTemp = false, needPushHumidity = false;
        boolean tempAlarmEnable = false;
        String destAddress = model.getAddress();
        GadgetModel addedDevice = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(destAddress);
        if (addedDevice == null) {
            return null;
        }

        // Limits of 0 and 0 switch the temperature alarm off, and any other pair switches it on;
        // for example, min 32 and max 86 with a calibrated reading of 90 raise an alert.
        tempAlarmEnable = addedDevice.getTempMin() != 0 || addedDevice.getTempMax() != 0;

        float fahrenheitTemp = Converter.convertToF(model.getTemperature());
        // The stored offset is added after conversion, so the offset and the limits are both in
        // the scale of convertToF's result.
        float calibratedTemp = addedDevice.getTemperatureCali() + fahrenheitTemp;
        if (tempAlarmEnable && (calibratedTemp < addedDevice.getTempMin() || calibratedTemp > addedDevice.getTempMax())) {
            String tempTitle = getResources().getString(R.string.temperature_alert_title);
            String tempAlert = getResources().getString(R.string.temperature_alert_message);
            tempAlertTitle = String.format(tempTitle, getTemperatureString(calibratedTemp));
            tempAlertMsg = String.format(tempAlert, addedDevice.getName(), T201Data.getCurrentTimeString());
            needPushTemp = true;
        }

        // The same on/off rule applies to humidity, which is compared on the raw reading with no
        // calibration.
        boolean humidityAlarmEnable = addedDevice.getHumidityMin() != 0 || addedDevice.getHumidityMax() != 0;
        if (humidityAlarmEnable && (model.getHumidity() < addedDevice.getHumidityMin() || model.getHumidity() > addedDevice.getHumidityMax())) {
            String humidityTitle = getResources().getString(R.string.humidity_alert_title);
            String humidityAlert = getResources().getString(R.string.humidity_alert_message);
            humidityAlertTitle = String.format(humidityTitle, getHumidityString(model.getHumidity()));
            humidityAlertMsg = String.format(humidityAlert, addedDevice.getName(), T201Data.getCurrentTimeString());
            needPushHumidity = true;
        }

        long now = System.currentTimeMillis();
        // Rate limit per device and alert kind: with a 10 minute interval and a last push 7
        // minutes ago nothing happens, and at 10 minutes or more the alert is recorded. The push
        // time and the AlertBean are written even when alarms are off or do-not-disturb is active,
        // so quiet periods still count toward the interval.
        if (needPushTemp && now - addedDevice.getLastPushTempTime() >= mPushIntervalTime) {
            if (mIsAlarmOn && isAlarmOnTime()) {
                NotificationUtil.notification(this, HomeActivity.class.getCanonicalName(), null, R.mipmap.ic_launcher, tempAlertTitle, tempAlertMsg, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            SLog.d("PushUtils.TAG", "Temp alert:,temp state="
                    + addedDevice.getTemperatureAlertState()
                    + ",interval=" + (now - addedDevice.getLastPushTempTime()) / 1000
                    + " s,intervalSetting=" + (mPushIntervalTime / 1000) + " s");
            DeviceNameDatabaseManager.getInstance().updateLastTempAlertTime(addedDevice.getAddress(), now);
            AlertBean alertBean = new AlertBean(addedDevice.getAddress(), now, AlertMessageDatabaseManager.ALERT_TYPE_TEMPERATURE
                    , Converter.convertToC(calibratedTemp)
                    , model.getHumidity());
            AlertMessageDatabaseManager.getInstance().insertNewAlertMessage(alertBean);
        }

        if (needPushHumidity && now - addedDevice.getLastPushHumidityTime() >= mPushIntervalTime) {
            if (mIsAlarmOn && isAlarmOnTime()) {
                NotificationUtil.notification(this, HomeActivity.class.getCanonicalName(), null, R.mipmap.ic_launcher, humidityAlertTitle, humidityAlertMsg, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            DeviceNameDatabaseManager.getInstance().updateLastHumidityAlertTime(addedDevice.getAddress(), now);
            // The humidity alert also stores the temperature, passed back through convertToC.
            AlertBean alertBean = new AlertBean(addedDevice.getAddress(), now, AlertMessageDatabaseManager.ALERT_TYPE_HUMIDITY
                    , Converter.convertToC(calibratedTemp)
                    , model.getHumidity());
            AlertMessageDatabaseManager.getInstance().insertNewAlertMessage(alertBean);
            SLog.d("PushUtils.TAG", "Humidity alert:,humidity state="
                    + addedDevice.getHumidityAlertState()
                    + ",interval=" + (now - addedDevice.getLastPushHumidityTime()) / 1000
                    + " s,intervalSetting=" + (mPushIntervalTime / 1000) + " s");
        }

        return model;
    }

    /**
     * Runs for each advertisement; readings from devices not in mAddedDevices are dropped.
     */
    private final BroadcastLeScanner.LeScanCallback mLeScanCallback = new BroadcastLeScanner.LeScanCallback() {
        @Override
        public void onLeScan(final BroadcastDataEntity data) {
            String destAddress = data.getDevice().getAddress();
            if (mAddedDevices.containsKey(destAddress)) {
                GadgetModel model = pushNotifications(data.getDevice());
                if (model != null) {
                    data.setDevice(model);
                }
                // Overwrites any earlier entry for the address, so only the newest reading of each
                // device is flushed.
                mAdvertisementData.put(destAddress, data);
            }
        }
    };

    /**
     * Handler on the current send thread; each scheduleSendRealTimeData replaces it and
     * stopSendRealTimeData clears it.
     */
    private Handler mSendUpdateUiHandler;
    /**
     * Flush loop: 500 ms after scheduling, it publishes the readings and reschedules on a fresh
     * thread. It ends once the scanner is released or the scan did not start, and its thread
     * then ends too.
     */
    private final Runnable mSendRealDataRunnable = () -> {
        // Here stopSendRealTimeData flushes and quits this thread's own looper, the current
        // message still finishes, and scheduleSendRealTimeData then starts a new thread for the
        // next turn.
        if (mSimpleLeScanner != null && mStartedSuccessfully) {
            stopSendRealTimeData();
            scheduleSendRealTimeData();
        } else {
            Looper.myLooper().quit();
        }
    };

    private final Runnable mOnStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // A null scanner means the cycle already ended, and nothing is done.
            if (mSimpleLeScanner != null) {
                if (mStartedSuccessfully) {
                    // stopScan is skipped when startScan reported failure.
                    mSimpleLeScanner.stopScan(mLeScanCallback);
                }
                // Flushes the last readings before activity flags change.
                stopSendRealTimeData();
                Iterator<GadgetModel> it = mAddedDevices.values().iterator();
                while (it.hasNext()) {
                    GadgetModel model = it.next();
                    // A device counts as active only if it advertised during this cycle.
                    model.setActive(mAdvertisementData.containsKey(model.getAddress()));
                }
                // Clearing the scanner lets the next tick's startBleScan run and ends the flush
                // loop at its next turn.
                mSimpleLeScanner = null;
                if (mHandler != null) {
                    // Ends the scan thread; when this runs on that thread after a failed start,
                    // the current message still completes.
                    mHandler.getLooper().quit();
                    mHandler = null;
                }
            }
        }
    };

    /**
     * Takes effect when the next cycle posts its delayed stop.
     */
    public void setScanTimeout(long milliseconds) {
        mScanTime = milliseconds;
    }

    private long getScanningTimeMs() {
        return mScanTime;
    }

    public BroadcastService() {
    }

    private Timer mCycleTimer = null;
    /**
     * Posts event 101 once a second, starting after one second, from the Timer's own thread; a
     * call while the timer exists only logs.
     */
    private void startAutoTickTimer() {
        if (mCycleTimer == null) {
            mCycleTimer = new Timer();
            mCycleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendEventBusEvent(101, null, null);
                }
            }, 1000, 1000);
        } else {
            SLog.d(TAG2, "startAutoTickTimer is null");
        }
    }

    /**
     * After cancel the ticks stop, and a later onStartCommand can build a new timer.
     */
    private void stopAutoTickTimer() {
        if (mCycleTimer != null) {
            SLog.d(TAG2, "mCycleTimer stopped");
            mCycleTimer.cancel();
            mCycleTimer = null;
        }
    }

    /**
     * While true, startBleScan does nothing.
     */
    private boolean mIsPending = false;
    /**
     * Pausing stops the current scan at once; resuming starts a scan right away unless one is
     * already running.
     */
    public static void setBroadcastServicePending(boolean pending) {
        if (mBleScanService != null) {
            mBleScanService.mIsPending = pending;
            if (pending) {
                mBleScanService.stopBleScan(true);
            } else {
                mBleScanService.startBleScan();
            }
        }
    }

    private boolean mAppIsBackground = false;
    /**
     * Time of the last background scan trigger; mainEvent compares ticks against it to allow one
     * scan per minute while in background.
     */
    private static long mBackgroundTimeStamp = 0;
    /**
     * With no stored service instance it reports background.
     */
    public static boolean getAppBackground() {
        if (mBleScanService != null) {
            return mBleScanService.mAppIsBackground;
        } else {
            return true;
        }
    }

    /**
     * Entering background records the time, sets the background scan length and ends the current
     * scan, so the next cycle starts under the once-a-minute rule; returning to foreground sets
     * the foreground length and starts a scan at once.
     */
    public static void setAppBackground(Context context, boolean isBackground) {
        if (mBleScanService != null) {
            mBleScanService.mAppIsBackground = isBackground;
            if (isBackground) {
                mBackgroundTimeStamp = System.currentTimeMillis();
                mBleScanService.setScanTimeout(ServiceConfig.SCAN_BACKGROUND_TIME);
                mBleScanService.stopBleScan(true);
                SLog.d(TAG2, "APP background");
            } else {
                mBleScanService.setScanTimeout(ServiceConfig.SCAN_FOREGROUND_TIME);
                mBleScanService.startBleScan();
            }
        } else {//如果bleservice尚未启动，则启动定时器方式再次启动service
            MainApplication.startRestartServiceTimer(context);
        }
    }

    /**
     * Set in onStartCommand and cleared in onDestroy; startBleScan and the static helpers check
     * it.
     */
    private static BroadcastService mBleScanService = null;
    /**
     * Logs and returns the stored instance, which is null before onStartCommand has run or after
     * onDestroy.
     */
    public static BroadcastService getInstance() {
        if (mBleScanService == null) {
            SLog.d(TAG, "BroadcastService is null");
            return null;
        } else {
            SLog.d(TAG, "BroadcastService is alive, mBleScanService.mIsPending=" + mBleScanService.mIsPending);
        }
        return mBleScanService;
    }

    /**
     * Starts a cycle only when none runs, the service is not pending and an instance is stored;
     * otherwise the call does nothing, which lets every tick call it.
     */
    private void startBleScan() {
        if (mSimpleLeScanner == null && !mIsPending && mBleScanService != null) {
            mSimpleLeScanner = new BroadcastLeScanner(this);
            mIsFahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();
            // Reloads the added devices each cycle, so additions or removals take effect at the
            // next scan.
            mAddedDevices = DeviceNameDatabaseManager.getInstance().getAddedDevicesMap();
            mAddedActiveDevicesAddress.clear();
            Iterator<GadgetModel> it = mAddedDevices.values().iterator();
            while (it.hasNext()) {
                GadgetModel model = it.next();
                if (model.isActive()) {
                    mAddedActiveDevicesAddress.add(model.getAddress());
                }
            }

            // Each cycle gets its own scan thread, which mOnStopScanRunnable ends.
            HandlerThread scanThread = new HandlerThread("HandlerThread [" + BroadcastService.class.getSimpleName() + "]");
            scanThread.start();
            mHandler = new Handler(scanThread.getLooper());
            mHandler.post(() -> {
                // Cleared on the scan thread before starting, so the flush and the activity flags
                // reflect only this cycle.
                mAdvertisementData.clear();

                mStartedSuccessfully = mSimpleLeScanner.startScan(mLeScanCallback);
                // stop at once on failure, otherwise after the scanning time
                stopBleScan(!mStartedSuccessfully);
            });
            // Starts the 500 ms flush loop on its own thread, alongside the scan.
            scheduleSendRealTimeData();
            SLog.d(TAG2, "startBleScan success");
        }
    }

    /**
     * Returns false only when do-not-disturb is on, today's flag is '1' and the current time lies
     * strictly inside the window; otherwise it returns true.
     */
    private boolean isAlarmOnTime() {
        boolean alarmOn = true;

        if (Settings.getAlarmSettingNotDisturbState()) {
            String disturbStartTime = Settings.parsingAlarmDisturbSettings(1);/*HH:mm*/
            String disturbEndTime = Settings.parsingAlarmDisturbSettings(2);/*HH:mm*/
            String disturbDays = Settings.parsingAlarmDisturbSettings(3);/*one '0'/'1' flag per week day*/

            Calendar toDay = Calendar.getInstance();//当前天
            long currTime = System.currentTimeMillis();
            toDay.setTimeInMillis(currTime);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The index is that value minus
            // one, so Sunday gives 0 whichever day the week starts on. disturbDays needs at
            // least seven characters, or charAt throws.
            int weekDay = toDay.get(Calendar.DAY_OF_WEEK);
            boolean isSundayFirstWeek = toDay.getFirstDayOfWeek() == Calendar.SUNDAY;//SUNDAY FIRST

            if (isSundayFirstWeek && weekDay == Calendar.SUNDAY) {
                weekDay = 0;
            } else {
                weekDay--;
            }

            // On days whose flag is not '1', alarms are never muted, whatever the time.
            if (disturbDays.charAt(weekDay) == '1') {//check disturbDays first
                int startHour, startMinute;
                long disturbStartTimeStamp;
                // An end time left at 0 makes the window test below always fail.
                long disturbEndTimeStamp = 0;
                if (!TextUtils.isEmpty(disturbStartTime)) {
                    // Assumes HH:mm: the first two characters are the hour and everything after
                    // the colon is the minutes.
                    String hour = disturbStartTime.substring(0, 2);
                    String mins = disturbStartTime.substring(3);
                    startHour = Integer.parseInt(hour);
                    startMinute = Integer.parseInt(mins);

                    // Seconds and milliseconds keep their current values; only the hour and minute
                    // are replaced.
                    toDay.set(Calendar.HOUR_OF_DAY, startHour);
                    toDay.set(Calendar.MINUTE, startMinute);
                    disturbStartTimeStamp = toDay.getTimeInMillis();
                } else {
                    // An empty start counts as midnight in the wrap test and as 0 for the window's
                    // start.
                    startHour = 0;
                    startMinute = 0;
                    disturbStartTimeStamp = 0;
                }
                if (!TextUtils.isEmpty(disturbEndTime)) {
                    int endHour, endMinute;
                    String hour = disturbEndTime.substring(0, 2);
                    String mins = disturbEndTime.substring(3);
                    endHour = Integer.parseInt(hour);
                    endMinute = Integer.parseInt(mins);

                    toDay.set(Calendar.HOUR_OF_DAY, endHour);
                    toDay.set(Calendar.MINUTE, endMinute);
                    disturbEndTimeStamp = toDay.getTimeInMillis();
                    // an end time not after the start time lies on the next day
                    if (startHour * 60 + startMinute >= endHour * 60 + endMinute) {
                        disturbEndTimeStamp = disturbEndTimeStamp + 24 * 3600000;
                        // before today's start, the window that began the evening before still runs
                        if (currTime < disturbStartTimeStamp) {
                            disturbStartTimeStamp -= 24 * 3600000;
                            disturbEndTimeStamp -= 24 * 3600000;
                        }
                    }
                }
                //current time between disturb interval
                if (disturbStartTimeStamp < currTime && currTime < disturbEndTimeStamp) {
                    // Both bounds are exclusive. Example window 22:00 to 07:00: 1320 >= 420 moves
                    // the end to 07:00 tomorrow; at 02:00 both bounds shift back to yesterday
                    // 22:00 and today 07:00, so 02:00 falls inside, while at 23:00 the unshifted
                    // window applies. The day flag checked is today's, even when the window began
                    // the evening before.
                    alarmOn = false;
                }
            }
        }

        return alarmOn;
    }

    /**
     * Runs at creation and on event 109; the long arithmetic keeps large minute counts from
     * overflowing int.
     */
    private void onAlarmSettingsChanged() {
        mAlarmSettingInterval = Settings.getInstance().getAlarmSettingsInterval();
        mPushIntervalTime = mAlarmSettingInterval * 60L * 1000L;
        mIsAlarmOn = Settings.getInstance().getAlarmStateSettings();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Receives the tick from startAutoTickTimer on the main thread. In foreground, each tick tries
     * a scan, so a new cycle starts about a second after the last one ends. In background, a scan
     * is tried at most once per 60 s: entering background at t=0 first scans at the tick after
     * t=60 s.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void mainEvent(EventBusBaseEvent event) {
        if (event.eventId == 101) {
            if (mBleScanService != null) {
                if (!mBleScanService.mAppIsBackground) {
                    startBleScan();
                } else {//是否每分钟被定时唤醒一次

                    // The stamp is refreshed even when startBleScan does nothing because a cycle
                    // is still running.
                    if (System.currentTimeMillis() - mBackgroundTimeStamp > 60 * 1000) {
                        mBackgroundTimeStamp = System.currentTimeMillis();
                        startBleScan();
                    }
                }
            }
        } else if (event.eventId == 109) {
            onAlarmSettingsChanged();
        }
    }

    /**
     * Posts a caller-built event on the default bus; each subscriber's ThreadMode decides the
     * delivery thread.
     */
    public static void sendEventBusMessage(EventBusBaseEvent message) {
        EventBus.getDefault().post(message);
    }

    /**
     * Builds an event with the given id and, when a key is given, one data entry; the ids used
     * here are 101 for the tick, 103 for a new reading, 108 on destroy and 109 for alarm settings.
     */
    public static void sendEventBusEvent(int eventID, String key, Object value) {
        EventBusBaseEvent message = new EventBusBaseEvent();
        message.eventId = eventID;
        if (key != null) {
            message.setData(key, value);
        }
        EventBus.getDefault().post(message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, the service stays in the foreground with a minimal-importance channel
        // whose id is the class's simple name, using notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(BroadcastService.class.getSimpleName(),
                    "Service is running in background", NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            Notification notification = new NotificationCompat.Builder(this, BroadcastService.class.getSimpleName())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(String.format(getString(R.string.service_background_tip), getString(R.string.app_name)))
                    .setAutoCancel(true).build();
            startForeground(1, notification);
        }
        // Scanning still waits for onStartCommand, which stores the instance that startBleScan
        // checks.
        EventBus.getDefault().register(this);
        onAlarmSettingsChanged();
        SLog.d(TAG2, "SCAN SERVICE CREATED");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The instance is stored only here, so scans and the static helpers work once the service
        // has been started, not merely created.
        mBleScanService = this;
        // Repeated start commands keep the existing timer.
        startAutoTickTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mBleScanService = null;
        stopAutoTickTimer();
        // Posted after unregistering, so this service does not receive event 108 itself.
        sendEventBusEvent(108, null, null);
        SLog.d(TAG2, "SCAN SERVICE STOPPED");
    }

    /**
     * Each call starts a new HandlerThread; inside the loop, stopSendRealTimeData quits the
     * previous one first.
     */
    private void scheduleSendRealTimeData() {
        HandlerThread sendThread = new HandlerThread("SendData [" + BroadcastService.class.getSimpleName() + "]");
        sendThread.start();
        mSendUpdateUiHandler = new Handler(sendThread.getLooper());
        mSendUpdateUiHandler.postDelayed(mSendRealDataRunnable, 500);
    }

    private void sendRealTimeData() {
        // Iterates over a copy, so onLeScan can keep writing the map meanwhile.
        Iterator<BroadcastDataEntity> it = new ArrayList<BroadcastDataEntity>(mAdvertisementData.values()).iterator();
        while (it.hasNext()) {
            BroadcastDataEntity device = it.next();
            String destAddress = device.getDevice().getAddress();
            // Fresh data goes into the database's model object before posting; addresses no longer
            // in the database are skipped.
            GadgetModel model = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(destAddress);
            if (model != null) {
                model.setActualData(device.getDevice().getActualData());
                model.setRssi(device.getDevice().getRssi());
                model.setLastUpdatedTime(System.currentTimeMillis());
                sendEventBusEvent(103, "BleNewData", model);
            }
        }
    }

    /**
     * Always flushes, then quits the current send thread if there is one.
     */
    private void stopSendRealTimeData() {
        sendRealTimeData();
        if (mSendUpdateUiHandler != null) {
            mSendUpdateUiHandler.getLooper().quit();
            mSendUpdateUiHandler = null;
        }
    }

    /**
     * true runs the stop now on the caller's thread; false posts it to the scan thread after the
     * scan time, so mHandler must exist.
     */
    private void stopBleScan(boolean immediately) {
        if (mSimpleLeScanner != null) {
            if (immediately) {
                mOnStopScanRunnable.run();
            } else {
                mHandler.postDelayed(mOnStopScanRunnable, getScanningTimeMs());
            }
        }
    }
}
