/*
 * Builds the about dialog from the shared information layout. It fills the title and the text,
 * reading the version from the package manager, and closes when the OK button is clicked.
 */
package com.belnenix.smartsensor.utils.view;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.LogUtils;

/**
 * Shows the app name and its version.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_information);
        // Stays empty when the package lookup fails, so the text then shows the app name followed
        // by a space.
        String versionName = "";
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e, "AboutDialog -> version name not found");
        }
        ((TextView) findViewById(R.id.dialog_information_title)).setText(R.string.label_about);
        ((TextView) findViewById(R.id.dialog_information_text)).setText(
                getContext().getString(R.string.app_name) + " " + versionName);
        // The OK button only dismisses the dialog; nothing else runs on close.
        findViewById(R.id.dialog_information_ok).setOnClickListener(v -> dismiss());
    }
}
