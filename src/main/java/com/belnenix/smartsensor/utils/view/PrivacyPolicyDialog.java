/*
 * Fills the shared information layout with the privacy-policy title and text, and dismisses the
 * dialog when its OK button is clicked.
 */
package com.belnenix.smartsensor.utils.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belnenix.smartsensor.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyDialog extends Dialog {

    public PrivacyPolicyDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout as the about dialog, so the three view ids used below must exist
        // in it.
        setContentView(R.layout.dialog_information);
        ((TextView) findViewById(R.id.dialog_information_title)).setText(R.string.label_privacy_policy);
        ((TextView) findViewById(R.id.dialog_information_text)).setText(R.string.privacy_policy_text);
        findViewById(R.id.dialog_information_ok).setOnClickListener(v -> dismiss());
    }
}
