/*
 * Drives HomeActivity under Robolectric with Wi-Fi sensors served by SimulatedCloud and accounts
 * from CloudAccounts. It covers signing in, pairing a sensor in reach, listing the home's devices,
 * applying published data points, sending pending settings once a sensor comes online, sharing,
 * push over Umeng and FCM, and an ended session. Each test starts from reset accounts with
 * location granted and Bluetooth on, and most sign in before startHome so the activity loads the
 * account's home at creation. The helpers idle the main looper after each action, because the
 * activity's work is posted there, and lay out lists at a fixed size so their view holders exist.
 */
package com.belnenix.smartsensor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belnenix.bean.WitDeviceBean;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.CloudAccounts;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.Singletons;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.service.MyFirebaseMessagingService;
import com.belnenix.smartsensor.ui.LoginActivity;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.device_management.TuyaDeviceAdapter;
import com.belnenix.utils.EventBusBaseEvent;
import com.belnenix.utils.FamilyManager;
import com.belnenix.utils.PushUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.tuya.smart.android.common.utils.PhoneUtil;
import com.tuya.smart.home.sdk.SimulatedCloud;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wi-Fi sensors through the cloud stand-in, from HomeActivity with the manifest's MainApplication:
 * pairing, the home's devices, live data points, pending settings, sharing, push and session expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSensorsTest {
    /**
     * Address under which each test stores its sensor and later looks it up in the device
     * database.
     */
    private static final String ADDRESS = "A4:C1:38:0A:0B:0C";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by startHome; resumeHome and the sharing test's teardown use it, so startHome must come
     * first.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Clears accounts left by an earlier test before anything signs in.
        CloudAccounts.reset();
        // The home screen asks for location and then Bluetooth when either is missing; granting
        // both here keeps those prompts out of these tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void clear() throws ReflectiveOperationException {
        CloudAccounts.reset();
        // Resets the singletons holding the database managers and Settings, so the next test opens
        // them afresh for its own application.
        Singletons.reset(DeviceNameDatabaseManager.class, AlertMessageDatabaseManager.class,
                HistoryDatabaseManager.class, Settings.class);
    }

    /**
     * Runs the tasks posted to the main looper so far; callbacks posted there do not run until
     * this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startHome() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle();
    }

    private void resumeHome() {
        // Repeats the resume steps without recreating the activity; tests use it to make the
        // screen load again.
        controller.pause().resume();
        idle();
    }

    private RecyclerView deviceList() {
        RecyclerView list = home.findViewById(R.id.fragment_scan_RecyclerView);
        // A RecyclerView binds view holders only after layout, so without this
        // findViewHolderForAdapterPosition would return null.
        layOut(list);
        return list;
    }

    private static void layOut(View view) {
        // An exact 1080 by 1920 pixel size gives the list room to bind its first rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void chooseWifiInAddDialog() {
        // The toolbar's right button opens the add dialog; its Wi-Fi entry starts LoginActivity
        // when signed out and lists sensors in reach when signed in, as the first test shows.
        home.findViewById(R.id.toolbar_function_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_device_wifi_layout).performClick();
        idle();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the row of the device settings list that shows title. */
    private void clickSettingsRow(int titleId) {
        ListView list = home.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row from the adapter instead of reading laid-out children, so rows
            // beyond the visible area can be matched as well.
            View row = adapter.getView(i, null, list);
            if (showsText(row, app.getString(titleId))) {
                row.performClick();
                idle();
                return;
            }
        }
        fail("no row " + app.getString(titleId));
    }

    /**
     * Reads a device's data points from the SDK's cached current home; it returns null when that
     * home no longer lists the device, which tests use to detect a removal.
     */
    private static JSONObject cloudDps(String devId) {
        for (DeviceBean d : TuyaHomeSdk.getDataInstance().getHomeBean(FamilyManager.getInstance().getCurrentHomeId()).getDeviceList()) {
            if (d.getDevId().equals(devId)) {
                // Copies the dps map into a fastjson object, so callers can read typed values by
                // key.
                return new JSONObject(d.getDps());
            }
        }
        return null;
    }

    @Test
    public void addingWifiSensorSignsInFirstThenPairsTheSensorInReachIntoTheDeviceList() {
        startHome();
        chooseWifiInAddDialog();
        // Not yet signed in, so the Wi-Fi choice opens LoginActivity; its intent is passed to
        // CloudAccounts.login with a newly created account.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        CloudAccounts.login(login, CloudAccounts.create());
        resumeHome();

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home-net");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A sensor in reach but not yet in the account; the list shows it under its model name
        // T401, not the name given here.
        SimulatedCloud.putWifiSensorInReach(ADDRESS, "Cellar", 215, 40);
        chooseWifiInAddDialog();
        View row = deviceList().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("T401", text(row, R.id.tuya_device_name));
        row.findViewById(R.id.tuya_device_item_add_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        WitDeviceBean paired = ((TuyaDeviceAdapter) deviceList().getAdapter()).getData().get(0);
        assertEquals(WitDeviceBean.DEVICE_STATE_DONE, paired.getDeviceConfigState());

        // Advances the main clock two seconds so delayed work after pairing runs; only then is the
        // sensor stored and the list down to that one entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(ADDRESS));
        assertEquals(1, deviceList().getAdapter().getItemCount());
    }

    /** Notes the current home at each home-check-complete event (107). */
    public static class HomeCheck {
        /**
         * Home id current at each event, in arrival order; the test expects exactly one entry.
         */
        final List<Long> homes = new ArrayList<>();

        @Subscribe
        public void onEvent(EventBusBaseEvent event) {
            if (event.eventId == 107) {
                homes.add(FamilyManager.getInstance().getCurrentHomeId());
            }
        }
    }

    @Test
    public void firstLoginSendsTheHomeCheckOnceItsNewHomeIsCurrent() {
        HomeCheck check = new HomeCheck();
        // Registered only around signIn, so only events posted during login are counted; a single
        // entry equal to the home current afterwards shows that the event came once and after the
        // switch.
        EventBus.getDefault().register(check);
        CloudAccounts.signIn();
        EventBus.getDefault().unregister(check);
        assertEquals(Collections.singletonList(FamilyManager.getInstance().getCurrentHomeId()), check.homes);
    }

    @Test
    public void homeStoresAndListsItsT401AndRemovesOtherProductsFromTheAccount() {
        CloudAccounts.signIn();
        // 215 appears as 21.5, so temperatures are given in tenths of a degree.
        String devId = SimulatedCloud.addWifiSensor(ADDRESS, "Cellar", 215, 40);
        // A device of another product in the same home; after startHome the home no longer holds
        // it.
        String plug = SimulatedCloud.addOtherDevice("other0product001", "Plug");
        startHome();

        assertEquals(devId, DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(ADDRESS).getTuyaDeviceId());
        View row = deviceList().findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(row, R.id.temperature_text).startsWith("21.5"));
        assertNotNull(cloudDps(devId));
        // null means the plug is gone from the home's device list.
        assertNull(cloudDps(plug));
    }

    @Test
    public void publishedDataPointsReachTheRowEvenWhenAnUnchangedOneFollows() {
        CloudAccounts.signIn();
        String devId = SimulatedCloud.addWifiSensor(ADDRESS, "Cellar", 215, 40);
        startHome();

        // Data point 1 is the temperature in tenths, so 253 should show as 25.3; per the test's
        // name, the other point in the same message carries an unchanged value and must not undo
        // the update.
        TuyaHomeSdk.newDeviceInstance(devId).publishDps("{\"1\":253,\"4\":100}", null);
        idle();
        View row = deviceList().findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(row, R.id.temperature_text).startsWith("25.3"));
    }

    @Test
    public void pendingSettingsArePublishedWhenTheSensorReportsOnline() {
        CloudAccounts.signIn();
        String devId = SimulatedCloud.addWifiSensor(ADDRESS, "Cellar", 215, 40);
        // Offline from the start, so the settings changed below cannot be sent yet.
        SimulatedCloud.setOnline(devId, false);
        startHome();

        DeviceNameDatabaseManager db = DeviceNameDatabaseManager.getInstance();
        // Stores an upload period of 60 and a settings string; while they wait,
        // isTuyaSettingsOriginal reads false.
        db.uploadTuyaUploadPeriodTime(ADDRESS, 60);
        // formatTuyaSettings with data point 17 marks that point as pending; the 60 stored above
        // is what later arrives in dp 17.
        db.updateTuyaSettings(ADDRESS, T201Data.formatTuyaSettings("", Collections.singletonList(17)));
        resumeHome();
        assertFalse(db.getAddedDeviceByAddress(ADDRESS).isTuyaSettingsOriginal());

        // Coming online makes the pending settings go out, after which the flag returns to true.
        SimulatedCloud.setOnline(devId, true);
        idle();
        assertEquals(60, cloudDps(devId).getIntValue("17"));
        assertTrue(db.getAddedDeviceByAddress(ADDRESS).isTuyaSettingsOriginal());
    }

    @Test
    public void ownerSharesAndUnsharesAT401AndTheReceiverListsAndLeavesIt() {
        // Creates the receiving account without signing in as it; the owner then signs in.
        String friend = CloudAccounts.create();
        CloudAccounts.signIn();
        String devId = SimulatedCloud.addWifiSensor(ADDRESS, "Cellar", 215, 40);
        startHome();
        // Opens the device settings screen for the sensor, whose list holds the share row.
        home.onDeviceSettingFragmentClick(ADDRESS);
        idle();
        clickSettingsRow(R.string.share_device_title);
        Dialog share = ShadowDialog.getLatestDialog();
        // Each click opens a new dialog, so the latest dialog is read right after the click that
        // opened it.
        share.findViewById(R.id.add_sharing_btn).performClick();
        idle();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_sharing_input_account_edit)).setText(friend);
        add.findViewById(R.id.adding_sharing_confirm).performClick();
        idle();
        // The share dialog stays open and lists the receiver once the add is confirmed.
        RecyclerView users = share.findViewById(R.id.shared_users);
        layOut(users);
        View user = users.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(showsText(user, friend));
        user.findViewById(R.id.cancel_shared_user).performClick();
        idle();
        // With its only share removed, the dialog shows its empty-list view.
        assertEquals(View.VISIBLE, share.findViewById(R.id.none_shared_users).getVisibility());

        // Shares again through the add dialog, which is still open, so the receiver ends up with
        // the device.
        add.findViewById(R.id.adding_sharing_confirm).performClick();
        idle();
        resumeHome(); // back on the settings screen the users are queried again: each shows once
        clickSettingsRow(R.string.share_device_title);
        users = ShadowDialog.getLatestDialog().findViewById(R.id.shared_users);
        layOut(users);
        // One user, even though the share was made twice, removed once, and queried again on
        // resume.
        assertEquals(1, users.getAdapter().getItemCount());
        // Ends the owner's activity before switching accounts, so startHome builds a fresh one for
        // the receiver.
        controller.pause().stop().destroy();
        CloudAccounts.signOut();
        CloudAccounts.login(new Intent(), friend);
        startHome();
        // In the receiver's database the device is marked as shared.
        assertTrue(DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(ADDRESS).getShare());
        // A device in the receiver's own home, added after start; the resume must still load it
        // alongside the share.
        SimulatedCloud.addWifiSensor("A4:C1:38:0A:0B:0D", "Attic", 200, 50);
        resumeHome(); // a second resume with shares received still loads the home's devices
        assertNotNull(DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress("A4:C1:38:0A:0B:0D"));
        home.onDeviceSettingFragmentClick(ADDRESS);
        idle();
        // The receiver gets an unshare row instead of the share one; confirming it removes the
        // device from the local database.
        clickSettingsRow(R.string.unshare_device_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(ADDRESS));
    }

    @Test
    public void umengAndFcmMessagesPostTheDevicesNotification() throws InterruptedException {
        CloudAccounts.signIn();
        // Before Play services are marked installed, signing in registers only the Umeng token,
        // which is the phone's device id.
        assertEquals(PhoneUtil.getDeviceID(app), SimulatedCloud.pushTokenOf("umeng"));
        assertNull(SimulatedCloud.pushTokenOf("fcm"));
        String devId = SimulatedCloud.addWifiSensor(ADDRESS, "Cellar", 215, 40);
        startHome();
        String name = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(ADDRESS).getName();
        // The device id sits inside a URL-encoded query string; the notification shows the name
        // stored for that device, so the handler must get the id out of the link.
        String link = "app://alarm?%3D" + devId + "%26t";

        JSONObject alert = new JSONObject();
        alert.put("ct", "High temperature");
        alert.put("link", link);
        JSONObject body = new JSONObject();
        // Umeng custom messages carry the alert as a JSON string inside body.custom, not as a
        // nested object.
        body.put("custom", alert.toJSONString());
        JSONObject umeng = new JSONObject();
        umeng.put("display_type", "custom");
        umeng.put("body", body);
        assertTrue(PushAgent.getInstance(app).deliverMessage(umeng.toJSONString()));
        idle();
        // The text is the stored device name followed by the alert's ct value.
        assertEquals(name + " High temperature", latestNotificationText());

        alert.put("ct", "Low humidity");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // a later post time than the first
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("link", alert.toJSONString()).build());
        assertEquals(name + " Low humidity", latestNotificationText());
        // a link entry that is not an alert is dropped
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("link", link).build());
        // Still the earlier text: the bare link posted nothing.
        assertEquals(name + " Low humidity", latestNotificationText());

        // On a phone with Play services an account of code 1 signs in on the FCM channel: without
        // Google's servers the token request fails and is logged; the deletion ends quietly.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads are collected instead of ending the run; the
        // previous handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            CloudAccounts.PlayServices.installed = true;
            CloudAccounts.signIn();
            // Polls up to 200 times at 50 ms, about ten seconds, idling the looper each time,
            // until the failure shows in the log.
            for (int i = 0; i < 200 && !logged(PushUtils.TAG, "register Fcm, failed"); i++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(logged(PushUtils.TAG, "register Fcm, failed"));
            assertNull(SimulatedCloud.pushTokenOf("fcm"));
            // A token delivered later through onNewToken is still registered with the cloud.
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
            idle();
            assertEquals("fcm-token-1", SimulatedCloud.pushTokenOf("fcm"));

            // Threads alive before unregistering; each thread started by unRegisterPush is joined
            // for up to five seconds, so its exceptions are collected before the check.
            Set<Thread> running = Thread.getAllStackTraces().keySet();
            PushUtils.unRegisterPush();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!running.contains(thread)) {
                    thread.join(5000);
                }
            }
            // No thread started by the deletion may have thrown.
            assertEquals(Collections.emptyList(), uncaught);

            // The token is gone with the logout: the next login asks Firebase for a new one.
            ShadowLog.clear();
            // With the log cleared just before, a failure found now must come from this sign-in's
            // own token request.
            CloudAccounts.signIn();
            for (int i = 0; i < 200 && !logged(PushUtils.TAG, "register Fcm, failed"); i++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(logged(PushUtils.TAG, "register Fcm, failed"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * True when any message under tag begins with start, so tests match a log line by its prefix.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private String latestNotificationText() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Fails at once when nothing was posted, instead of throwing on get(0).
        assertFalse(all.isEmpty());
        // The shadow keeps notifications in a hash map: the newest is the one posted last.
        Notification newest = all.get(0);
        for (Notification notification : all) {
            // Strictly greater keeps the first one on a tie, which is why the test advances the
            // clock between posts.
            if (notification.when > newest.when) {
                newest = notification;
            }
        }
        return newest.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void endedSessionCallsTheNeedLoginListenerWhichOffersTheLoginScreen() {
        CloudAccounts.signIn();
        SimulatedCloud.addWifiSensor(ADDRESS, "Cellar", 215, 40);
        startHome();

        // Ending the session makes the SDK ask for a login, and the listener answers with a prompt
        // dialog.
        SimulatedCloud.endSession(app);
        idle();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(app.getString(R.string.not_log_in_string), text(prompt, R.id.txt_dialog_title1));
        // The negative button carries the login label; clicking it starts LoginActivity.
        assertEquals(app.getString(R.string.login_str), text(prompt, R.id.btn_selectNegative1));
        prompt.findViewById(R.id.btn_selectNegative1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
