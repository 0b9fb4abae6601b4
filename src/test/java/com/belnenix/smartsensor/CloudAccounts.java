package com.belnenix.smartsensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belnenix.smartsensor.ui.LoginActivity;
import com.belnenix.smartsensor.umeng.PushHelper;
import com.belnenix.utils.FamilyManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.umeng.message.PushAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * Accounts of the cloud stand-in for tests: one is made through its verify-code mail (its log) and
 * signed in on the app's login screen. reset() drops what a new app process would not have.
 */
public final class CloudAccounts {
    public static final String PASSWORD = "secret-77";

    private CloudAccounts() {
    }

    /**
     * Signs out and drops the cloud listeners and the singletons holding the last account's home
     * and the push agent and FirebaseApp of an earlier test's application, whose registration
     * MainApplication and the manifest's FirebaseInitProvider then make again. Play services an
     * earlier test installed go too.
     */
    public static void reset() throws ReflectiveOperationException {
        signOut();
        PlayServices.installed = false;
        TuyaHomeSdk.onDestroy();
        clear(FamilyManager.class, "instance");
        clear(PushAgent.class, "sInstance");
        startFirebase();
        PushHelper.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's part Robolectric leaves out: creates the manifest's FirebaseInitProvider, which
     * starts the default FirebaseApp for this test's application (an earlier test's goes first).
     */
    public static void startFirebase() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /**
     * The phone's Google Play services, which Robolectric's phone lacks; a test may install them.
     * robolectric.properties names this shadow for every test.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        public static boolean installed;

        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    private static void clear(Class<?> c, String name) throws ReflectiveOperationException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A new e-mail account in the stand-in, signed out again; returns its address. */
    public static String create() {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        AppScreens.registerAccount(email, PASSWORD);
        assertEquals(true, TuyaHomeSdk.getUserInstance().isLogin());
        signOut();
        return email;
    }

    public static void signOut() {
        TuyaHomeSdk.getUserInstance().touristLogOut(new ILogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs email in on the login screen that loginIntent opens (the app's sign-in chain makes the home). */
    public static void login(Intent loginIntent, String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_name_tv)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_password_edit)).setText(PASSWORD);
        login.findViewById(R.id.activity_login_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, TuyaHomeSdk.getUserInstance().isLogin());
    }

    /** A new account signed in through the login screen. */
    public static String signIn() {
        String email = create();
        login(new Intent(), email);
        return email;
    }
}
