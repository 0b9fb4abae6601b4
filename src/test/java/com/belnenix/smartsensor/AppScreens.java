/*
 * Robolectric helpers that drive the app's screens and its cloud SDK from tests. Each helper that
 * triggers work idles the main looper before returning, so posted callbacks, fragment transactions
 * and SDK replies have already run when the test looks. Screens are found through the activity's
 * fragment list or a list adapter's rows. Started activities are taken from the shadow's queue and
 * built from their own intents. Account helpers call the SDK with empty callbacks, so a test must
 * check the outcome, for example with isLogin, itself.
 */
package com.belnenix.smartsensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.preference.SmartSensorPreferenceFragment;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Walks the app's own screens in tests: home, its settings page, the activities they start, and
 * the verify codes the cloud stand-in logs.
 */
public final class AppScreens {

    /**
     * Static helpers only; no instances.
     */
    private AppScreens() {
    }

    public static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // setup runs the activity up to resumed; idling then runs what its start-up posted.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Home's settings button, then the settings page it shows. */
    public static SmartSensorPreferenceFragment openSettings(HomeActivity home) {
        home.findViewById(R.id.toolbar_function_left).performClick();
        ShadowLooper.idleMainLooper();
        // The first settings fragment found wins; none found fails the test.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SmartSensorPreferenceFragment) {
                return (SmartSensorPreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no settings page");
    }

    /** The list row whose preference_title reads title, or null. */
    public static View row(ListFragment fragment, int titleRes) {
        String title = fragment.getString(titleRes);
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row on each call; the first row
            // whose title matches is returned.
            View view = adapter.getView(i, null, fragment.getListView());
            TextView titleView = view.findViewById(R.id.preference_title);
            // Rows without a preference_title view are skipped rather than failing.
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * No idle here: setText and its text watchers run synchronously.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The shadow hands each started intent out once, so a second next for the same start
        // fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Matching is by class name; a null intent or another target fails with both names in the
        // message.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The last verify code the cloud stand-in "sent". */
    public static String lastVerifyCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CloudSdkStandIn");
        String msg = logs.get(logs.size() - 1).msg;
        // The code is the text after the last space of the newest message, e.g. "verify code 4821"
        // gives "4821"; with no message under the tag, get(-1) throws.
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** A new cloud account (signed in afterwards), made through the SDK as the confirm screen does. */
    public static void registerAccount(String account, String password) {
        // The code must be logged first, because registration reads it back through
        // lastVerifyCode.
        TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(account, "", "1", 1, new com.tuya.smart.sdk.api.IResultCallback() {
            @Override
            public void onError(String code, String error) {
            }

            @Override
            public void onSuccess() {
            }
        });
        // Idled so the code's log line exists before the next step reads it.
        ShadowLooper.idleMainLooper();
        TuyaHomeSdk.getUserInstance().registerAccountWithUserName(account, "1", lastVerifyCode(), password,
                new com.tuya.smart.android.user.api.IRegisterCallback() {
                    @Override
                    public void onSuccess(com.tuya.smart.android.user.bean.User user) {
                    }

                    @Override
                    public void onError(String code, String error) {
                    }
                });
        ShadowLooper.idleMainLooper();
    }

    public static void signIn(String account, String password) {
        // The login result is not checked here; callers assert isLogin themselves.
        TuyaHomeSdk.getUserInstance().loginWithEmail("1", account, password, new com.tuya.smart.android.user.api.ILoginCallback() {
            @Override
            public void onSuccess(com.tuya.smart.android.user.bean.User user) {
            }

            @Override
            public void onError(String code, String error) {
            }
        });
        ShadowLooper.idleMainLooper();
    }
}
