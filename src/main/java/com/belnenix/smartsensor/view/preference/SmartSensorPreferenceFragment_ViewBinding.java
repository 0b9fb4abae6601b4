/*
 * Binds the app preference fragment to its inflated layout and loads its labels. The constructor
 * finds each required view under the source root, casts it to the field's type and assigns it to
 * the fragment. It then copies localized strings from the source view's resources into the
 * fragment's string fields. No click handlers are registered here, so unbind() only clears the
 * view fields. It can be called once, and a second call throws.
 */
package com.belnenix.smartsensor.view.preference;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class SmartSensorPreferenceFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind(); the null check there is the only guard against unbinding twice.
   */
  private SmartSensorPreferenceFragment target;

  /**
   * Must be called with the inflated root that holds all of these ids, because a missing or
   * wrongly typed view throws an exception naming the quoted field.
   */
  public SmartSensorPreferenceFragment_ViewBinding(SmartSensorPreferenceFragment target, View source) {
    this.target = target;

    target.mUpgradeAccountText = Utils.findRequiredViewAsType(source, R.id.customer_account_information, "field 'mUpgradeAccountText'", TextView.class);
    target.mAccountInformation = Utils.findRequiredViewAsType(source, R.id.account_information, "field 'mAccountInformation'", TextView.class);
    target.mSendReportText = Utils.findRequiredViewAsType(source, R.id.send_report_text, "field 'mSendReportText'", TextView.class);
    target.mLoginBtn = Utils.findRequiredViewAsType(source, R.id.setting_login_button, "field 'mLoginBtn'", Button.class);
    target.mInputEmailConfirmBtn = Utils.findRequiredViewAsType(source, R.id.input_email_confirm, "field 'mInputEmailConfirmBtn'", Button.class);
    target.mUpgradeAccountBtn = Utils.findRequiredViewAsType(source, R.id.upgrade_account_btn, "field 'mUpgradeAccountBtn'", Button.class);
    target.mSendReportCheckBox = Utils.findRequiredViewAsType(source, R.id.report_email_check_box, "field 'mSendReportCheckBox'", CheckBox.class);
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.input_report_email_edit_text, "field 'mEmailInput'", EditText.class);
    // Fetched without a cast, so mReportArea may be any View subclass in the layout, while the
    // other fields require the exact widget types listed.
    target.mReportArea = Utils.findRequiredView(source, R.id.report_text_area, "field 'mReportArea'");
    target.mCustomerLayout = Utils.findRequiredViewAsType(source, R.id.customer_layout, "field 'mCustomerLayout'", LinearLayout.class);

    // Strings are resolved once, through the source view's context, and are not updated if the
    // configuration changes later.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.TEMPERATURE_PREFERENCE_LABEL = res.getString(R.string.label_temperature_unit);
    target.APP_SETTING_UNIT = res.getString(R.string.app_setting_unit);
    target.PRIVACY_POLICY_LABEL = res.getString(R.string.label_privacy_policy);
    target.ABOUT_PREFERENCE_LABEL = res.getString(R.string.label_about);
    target.APP_INFORMATION_HEADER = res.getString(R.string.header_app_information);
    target.APP_SETTING_HELP_LABEL = res.getString(R.string.label_help);
    target.ACCOUNT_INFORMATION_HEADER = res.getString(R.string.account_information_string);
    target.APP_SETTING_LANGUAGE_LABEL = res.getString(R.string.label_language);
    target.APP_SETTING_HELP_TEXT_LABEL = res.getString(R.string.label_help_text);
    target.CHANGE_PASSWORD = res.getString(R.string.change_password_string);
    // Uses the same resource ids as the device settings binding for its alarm header and not-set
    // text, so changing those strings affects both screens.
    target.ALARM_SET_TITLE = res.getString(R.string.header_device_alarm);
    target.ENABLE_PUSH_MESSAGE = res.getString(R.string.enable_push_string);
    // The same string that appears in some places as a not-set label is stored here as
    // ALARM_NOT_SET.
    target.ALARM_NOT_SET = res.getString(R.string.not_set);
    target.STRING_ON = res.getString(R.string.label_on);
    target.MINUTES_STRING = res.getString(R.string.label_interval_minute_plural);
    target.ALARM_NOT_DISTURB = res.getString(R.string.alarm_time_set_string);
    target.ALARM_SET_INTERVAL_STRING = res.getString(R.string.alarm_interval_set_string);
    target.DELETE_ACCOUNT = res.getString(R.string.delete_account_string);
    target.UPGRADE_ACCOUNT_STRING = res.getString(R.string.account_string_tip);
    target.ACCOUNT_BASIC_STRING = res.getString(R.string.account_basic_tip);
    target.ACCOUNT_PRO_STRING = res.getString(R.string.account_pro_tip);
    target.TODAY_STRING = res.getString(R.string.today_string);
    target.NEXT_DAY_STRING = res.getString(R.string.next_day_string);
  }

  /**
   * Releases the fragment's view references so the destroyed layout can be collected. The string
   * fields stay set.
   */
  @Override
  public void unbind() {
    SmartSensorPreferenceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later call fails at the check above.
    this.target = null;

    target.mUpgradeAccountText = null;
    target.mAccountInformation = null;
    target.mSendReportText = null;
    target.mLoginBtn = null;
    target.mInputEmailConfirmBtn = null;
    target.mUpgradeAccountBtn = null;
    target.mSendReportCheckBox = null;
    target.mEmailInput = null;
    target.mReportArea = null;
    target.mCustomerLayout = null;
  }
}
