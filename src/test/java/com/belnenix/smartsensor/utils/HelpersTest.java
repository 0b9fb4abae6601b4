/*
 * Runs small helpers under Robolectric inside a PromptActivity. It checks that CalcUtils rounds
 * half up at a given scale and that setting the text of a second loading dialog leaves the first
 * dialog's text alone. It also checks that ProgressUtil shows a plain text after a titled call,
 * and that NotificationUtil creates its channel with the sound passed in.
 */
package com.belnenix.smartsensor.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.TextView;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.ui.LoadingActivityDialog;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.preference.PromptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The helpers: calculation, loading dialogs and the alert notification.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void calculationWithAScaleRoundsHalfUp() {
        // 0.125 at scale 2 lies exactly between 0.12 and 0.13; half-up picks 0.13, and the zero
        // delta demands that exact float.
        assertEquals(0.13f, CalcUtils.add(0.125f, 0f, 2), 0f);
    }

    @Test
    public void loadingTextChangesOnlyTheLoadingDialog() {
        Activity activity = Robolectric.setupActivity(PromptActivity.class);
        LoadingActivityDialog loading = LoadingActivityDialog.createDialog(activity, R.string.loading);
        // The add-device dialog's text is changed right after it is created, and the assertion
        // reads the first dialog's own text view, so the two dialogs must not share it.
        LoadingActivityDialog.createAddDeviceDialog(activity, (type, dialog) -> { }).setTextView(R.string.logging_in);
        assertEquals(activity.getString(R.string.loading), ((TextView) loading.findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    public void loadingWithATextAfterATitledOneShowsTheText() {
        Activity activity = Robolectric.setupActivity(PromptActivity.class);
        ProgressUtil.showLoading(activity, "Sync", "Please wait");
        ProgressUtil.showLoading(activity, R.string.logging_in);
        // The latest dialog is the one opened by the second call, so its message view must show
        // the new string and not the earlier titled text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_message);
        assertEquals(activity.getString(R.string.logging_in), message.getText().toString());
    }

    @Test
    public void notificationChannelTakesTheGivenSound() {
        Activity activity = Robolectric.setupActivity(PromptActivity.class);
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        NotificationUtil.notification(activity, HomeActivity.class.getCanonicalName(), null, R.mipmap.ic_launcher, "Cellar", "High temperature", alarm);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first channel the manager lists, which after this single call is taken to be
        // the one the notification created.
        assertEquals(alarm, manager.getNotificationChannels().get(0).getSound());
    }
}
