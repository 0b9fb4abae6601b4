package com.belnenix.smartsensor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Proves the build hands Robolectric the app's manifest and compiled resources. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void manifestAndResourcesReachRobolectric() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Smart Sensor", context.getString(R.string.app_name));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals("com.belnenix.smartsensor.view.HomeActivity", launch.getComponent().getClassName());
    }
}
