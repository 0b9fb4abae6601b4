/*
 * Stand-in for henley permissionhelper (no registry serves it). Asks for runtime permissions through
 * the framework and reports the outcome to the callback. No host activity forwards
 * onRequestPermissionsResult, so the request is made by a headless fragment added to the activity,
 * which receives the result itself and removes itself afterwards. Permissions already held are
 * reported as granted at once, without asking.
 */
package com.henley.permissionhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionHelper {

    /** grantType: every permission was held before the request. */
    public static final int GRANT_HELD = 0;
    /** grantType: the user granted the permissions when asked. */
    public static final int GRANT_REQUESTED = 1;

    private static final String TAG = "PermissionHelper";
    private static final String FRAGMENT_TAG = "com.henley.permissionhelper.request";

    private final FragmentActivity activity;
    private final Set<String> permissions = new LinkedHashSet<>();
    private boolean debug;
    private int requestCode;
    private OnPermissionsCallback callback;

    private PermissionHelper(Activity activity) {
        this.activity = (FragmentActivity) activity;
    }

    /** The activity must be a FragmentActivity (every host of the app is an AppCompatActivity). */
    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper debugMode(boolean debug) {
        this.debug = debug;
        return this;
    }

    public PermissionHelper permissions(String[]... groups) {
        for (String[] group : groups) {
            permissions.addAll(Arrays.asList(group));
        }
        return this;
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper callback(OnPermissionsCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        List<String> all = new ArrayList<>(permissions);
        List<String> missing = new ArrayList<>();
        List<String> refusedBefore = new ArrayList<>();
        for (String permission : all) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    refusedBefore.add(permission);
                }
            }
        }
        log("request " + requestCode + " " + all + ", missing " + missing);
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onPermissionsGranted(requestCode, all, GRANT_HELD);
            }
            return;
        }
        if (!refusedBefore.isEmpty() && callback != null) {
            callback.onShowRequestPermissionRationale(requestCode, refusedBefore, new Rationale() {
            });
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.helper = this;
        fragment.requested = all;
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode & 0xffff);
    }

    private void onResult(List<String> requested) {
        List<String> denied = new ArrayList<>();
        for (String permission : requested) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        log("result " + requestCode + ", denied " + denied);
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onPermissionsGranted(requestCode, requested, GRANT_REQUESTED);
        } else {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    /** True when the framework reports every listed permission as granted. */
    public static boolean checkAllPermissionsGranted(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens this app's details page in the system settings. */
    public static void startPackageSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Headless fragment that makes the request and receives its result. */
    public static class RequestFragment extends Fragment {

        PermissionHelper helper;
        List<String> requested;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (helper == null) {
                // Recreated after the activity was rebuilt: the caller is gone.
                remove();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            PermissionHelper owner = helper;
            remove();
            if (owner != null) {
                owner.onResult(requested);
            }
        }

        private void remove() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
