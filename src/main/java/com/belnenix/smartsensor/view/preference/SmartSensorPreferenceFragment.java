/*
 * Builds the app settings screen: a sectioned list of temperature unit, app information, alarm and
 * (only while signed in) account rows, above which sit a login/logout header and an email report
 * option. onCreateView binds the views and creates the adapters. onResume rebuilds every section
 * from Settings and the user SDK's login state, attaches the section adapter, and wires the login
 * button and the report controls according to whether the account is pro. Row clicks open dialogs
 * that write back to Settings, then either patch the clicked row in place or update the alarm
 * adapter by row index. The quiet-hours and interval dialogs seed their pickers from stored values
 * and save only when confirmed.
 */
package com.belnenix.smartsensor.view.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.github.mikephil.charting.utils.Utils;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.service.BroadcastService;
import com.belnenix.smartsensor.ui.AccountInputActivity;
import com.belnenix.smartsensor.ui.LanguageDialog;
import com.belnenix.smartsensor.utils.DialogUtil;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.utils.view.AboutDialog;
import com.belnenix.smartsensor.utils.view.ParentListFragment;
import com.belnenix.smartsensor.utils.view.PrivacyPolicyDialog;
import com.belnenix.smartsensor.utils.view.SectionAdapter;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.preference.adapter.DeviceSettingSwitchAdapter;
import com.belnenix.smartsensor.view.preference.adapter.PreferenceAdapter;
import com.belnenix.utils.ActivityUtils;
import com.belnenix.utils.EventBusBaseEvent;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own TextWatcher for the report email field; the three watcher callbacks below are
 * attached in onResume only for pro accounts.
 */
public class SmartSensorPreferenceFragment extends ParentListFragment implements TextWatcher {
    public static final String TAG = "-------T201-------" + SmartSensorPreferenceFragment.class.getSimpleName();
    public static final int REMOTE_INSTRUCTION_OPEN_SCAN_FRAGMENT = 1;
    @BindView(R.id.account_information)
    TextView mAccountInformation;
    @BindView(R.id.customer_layout)
    LinearLayout mCustomerLayout;
    @BindView(R.id.customer_account_information)
    TextView mUpgradeAccountText;
    @BindView(R.id.upgrade_account_btn)
    Button mUpgradeAccountBtn;
    @BindView(R.id.setting_login_button)
    Button mLoginBtn;
    @BindView(R.id.input_report_email_edit_text)
    EditText mEmailInput;
    @BindView(R.id.input_email_confirm)
    Button mInputEmailConfirmBtn;
    @BindView(R.id.report_email_check_box)
    CheckBox mSendReportCheckBox;
    @BindView(R.id.report_text_area)
    View mReportArea;
    @BindView(R.id.send_report_text)
    TextView mSendReportText;
    /**
     * String resources injected by ButterKnife.bind in onCreateView; they stay null until then, so
     * every row build that uses them has to run after binding.
     */
    @BindString(R.string.account_information_string)
    String ACCOUNT_INFORMATION_HEADER;
    @BindString(R.string.change_password_string)
    String CHANGE_PASSWORD;
    @BindString(R.string.delete_account_string)
    String DELETE_ACCOUNT;
    @BindString(R.string.header_app_information)
    String APP_INFORMATION_HEADER;
    @BindString(R.string.app_setting_unit)
    String APP_SETTING_UNIT;
    @BindString(R.string.label_temperature_unit)
    String TEMPERATURE_PREFERENCE_LABEL;
    @BindString(R.string.label_help)
    String APP_SETTING_HELP_LABEL;
    @BindString(R.string.label_help_text)
    String APP_SETTING_HELP_TEXT_LABEL;
    @BindString(R.string.label_about)
    String ABOUT_PREFERENCE_LABEL;
    @BindString(R.string.label_language)
    String APP_SETTING_LANGUAGE_LABEL;
    @BindString(R.string.label_privacy_policy)
    String PRIVACY_POLICY_LABEL;
    @BindString(R.string.header_device_alarm)
    String ALARM_SET_TITLE;
    @BindString(R.string.enable_push_string)
    String ENABLE_PUSH_MESSAGE;
    @BindString(R.string.alarm_time_set_string)
    String ALARM_NOT_DISTURB;
    @BindString(R.string.alarm_interval_set_string)
    String ALARM_SET_INTERVAL_STRING;
    @BindString(R.string.not_set)
    String ALARM_NOT_SET;
    @BindString(R.string.label_interval_minute_plural)
    String MINUTES_STRING;
    @BindString(R.string.today_string)
    String TODAY_STRING;
    @BindString(R.string.next_day_string)
    String NEXT_DAY_STRING;
    @BindString(R.string.label_on)
    String STRING_ON;
    @BindString(R.string.account_basic_tip)
    String ACCOUNT_BASIC_STRING;
    @BindString(R.string.account_pro_tip)
    String ACCOUNT_PRO_STRING;
    @BindString(R.string.account_string_tip)
    String UPGRADE_ACCOUNT_STRING;
    /**
     * Top-level adapter handed to the list; refreshListView clears it and refills its sections on
     * each resume.
     */
    private SectionAdapter mSectionAdapter;
    private PreferenceAdapter mAppSettingPreferenceAdapter;
    private DeviceSettingSwitchAdapter mAlarmSettingAdapter;
    /**
     * Cached alarm settings, reloaded from Settings by refreshAlarmSetPreferenceAdapter before the
     * alarm rows are built; the enable switch writes mAlarmState back when it is toggled.
     */
    private boolean mAlarmState = false;
    private String mAlarmNotDisturbSettings = "";
    /**
     * Stays null while signed out, which is how refreshListView knows to leave out the account
     * section.
     */
    private PreferenceAdapter mAccountPreferenceAdapter;
    private PreferenceAdapter mUserPreferencesAdapter;
    /**
     * Row positions inside mAlarmSettingAdapter, used by changeCheckedState and changeContent.
     * They match the add order: alarmSettingAdapter adds the enable row, then alarmSetTimeAdapter
     * adds the quiet-hours row and then the interval row. Reordering those calls would make the
     * row updates hit the wrong rows.
     */
    private static int ALARM_SETTING_ENABLE_ALARM = 0;
    private static int ALARM_SETTING_DISTURB_SETTING = 1;
    private static int ALARM_SETTING_ALARM_INTERVAL = 2;
    private int mAlarmSettingsInterval = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_smartgadget_list, container, false);
        // Binding has to come before the init calls and the visibility change below, because they
        // use injected strings and views; the unit row, for one, reads
        // TEMPERATURE_PREFERENCE_LABEL.
        ButterKnife.bind(this, rootView);
        // Mostly only creates adapters; their rows are filled in onResume through refreshListView.
        // The exception is the unit adapter, which initPreferencesList fills once now and again on
        // every resume.
        initAppSettingAdapter();
        initPreferencesList();
        initAlarmSetPreferenceAdapter();
        mCustomerLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        SLog.d(TAG, "APP SETTING, ONRESUME, LOGIN=" + TuyaHomeSdk.getUserInstance().isLogin());
        // Sections are rebuilt before setListAdapter, so a resume after a language, unit or login
        // change shows current values.
        refreshListView();
        setListAdapter(mSectionAdapter);
        // While signed in, the header changes in two steps: the button shows the logout label at
        // once, and the username line replaces the header text only when updateUserInfo succeeds.
        // On error, the previous header text stays.
        if(TuyaHomeSdk.getUserInstance().isLogin()) {
            TuyaHomeSdk.getUserInstance().updateUserInfo(new IResultCallback() {
                @Override
                public void onSuccess() {
                    User user = TuyaHomeSdk.getUserInstance().getUser();
                    mAccountInformation.setText(String.format(getString(R.string.login_string_tip),user.getUsername()));
                    mAccountInformation.setTextSize(Utils.convertDpToPixel(18f));
                }

                @Override
                public void onError(String code, String error) {

                }
            });
            mLoginBtn.setText(R.string.logout_str);
        } else {
            mAccountInformation.setTextSize(Utils.convertDpToPixel(30f));
            mAccountInformation.setText(R.string.not_log_in_string);
            mLoginBtn.setText(R.string.login_str);
        }
        // The same button logs in or out depending on the login state at click time, not on the
        // state when the listener was set.
        mLoginBtn.setOnClickListener(view -> {
            if (!TuyaHomeSdk.getUserInstance().isLogin()) {
                HomeActivity.loginTuyaAccount(getContext(), false);
            } else {
                // After a successful logout only the header is reset here; the account section is
                // removed on the next refreshListView, that is, on the next resume.
                TuyaHomeSdk.getUserInstance().touristLogOut(new ILogoutCallback() {
                    @Override
                    public void onSuccess() {
                        SLog.d(TAG, "LOGOUT SUCCESS");
                        mLoginBtn.setText(R.string.login_str);
                        mAccountInformation.setTextSize(Utils.convertDpToPixel(30f));
                        mAccountInformation.setText(R.string.not_log_in_string);
                    }

                    @Override
                    public void onError(String code, String error) {

                    }
                });
            }
        });
        // Confirm starts disabled; for pro accounts afterTextChanged enables it once the field
        // holds an address that passes validation.
        mInputEmailConfirmBtn.setEnabled(false);
        // Pro accounts get an editable email field and a working confirm action. Basic accounts
        // get disabled controls and a tap target over the report area that offers the upgrade.
        if(Settings.getInstance().isAccountPro()) {
            mUpgradeAccountText.setText(String.format(UPGRADE_ACCOUNT_STRING, ACCOUNT_PRO_STRING));
            mEmailInput.setEnabled(true);
            mEmailInput.addTextChangedListener(this);
            mSendReportCheckBox.setChecked(Settings.getInstance().isSendReport());
            // Confirm ticks the box, stores a value that T201Data.getActualTime gives for the
            // current time through setSendReport, and saves the trimmed email.
            mInputEmailConfirmBtn.setOnClickListener(view -> {
                mSendReportCheckBox.setChecked(true);
                Settings.getInstance().setSendReport(T201Data.getActualTime(System.currentTimeMillis(), true));
                Settings.getInstance().setSendReportEmail(mEmailInput.getText().toString().trim());
            });
            mUpgradeAccountBtn.setVisibility(View.GONE);
            mSendReportText.setTextColor(getResources().getColor(R.color.black, null));
        } else {
            mUpgradeAccountText.setText(String.format(UPGRADE_ACCOUNT_STRING, ACCOUNT_BASIC_STRING));
            mSendReportCheckBox.setEnabled(false);
            mSendReportText.setTextColor(getResources().getColor(R.color.graycolor, null));
            mEmailInput.setEnabled(false);
            // Made clickable so that a tap on the report area shows the pro-only prompt. The
            // positive button runs upgradeAccountToPro, and either button dismisses the dialog.
            mReportArea.setClickable(true);
            mReportArea.setOnClickListener(view -> {
                DialogUtil.simpleConfirmDialog(getActivity(), "", getActivity().getString(R.string.only_support_pro_string), (di, which) -> {
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        upgradeAccountToPro();
                        di.dismiss();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        di.dismiss();
                    }
                });
            });
            mUpgradeAccountBtn.setOnClickListener(view -> {
                upgradeAccountToPro();
            });
        }
    }

    private void upgradeAccountToPro() {
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Rebuilds all four sections and re-adds them to mSectionAdapter in a fixed order: unit, app
     * information, alarm, account.
     */
    private void refreshListView() {
        // Reset first so that refreshAccountAdapter, which only creates the adapter while signed
        // in, leaves it null after a logout and the account section is skipped below.
        mAccountPreferenceAdapter = null;
        refreshUserPreferenceAdapter();
        refreshAppSettingAdapter();
        refreshAlarmSetPreferenceAdapter();
        refreshAccountAdapter();
        // Cleared before adding, so each call lays out the sections afresh from the adapters just
        // rebuilt.
        mSectionAdapter.clearSections();
        if (mUserPreferencesAdapter != null) {
            mSectionAdapter.addSectionToAdapter(APP_SETTING_UNIT, mUserPreferencesAdapter);
        } else {
            LogUtils.e("initPreferencesList -> User preferences adapter can't be null");
        }
        if (mAppSettingPreferenceAdapter != null) {
            mSectionAdapter.addSectionToAdapter(APP_INFORMATION_HEADER, mAppSettingPreferenceAdapter);
        } else {
            LogUtils.e("initPreferencesList -> User preferences adapter can't be null");
        }
        if(mAlarmSettingAdapter != null) {
            mSectionAdapter.addSectionToAdapter(ALARM_SET_TITLE, mAlarmSettingAdapter);
        }
        if (mAccountPreferenceAdapter != null) {
            mSectionAdapter.addSectionToAdapter(ACCOUNT_INFORMATION_HEADER, mAccountPreferenceAdapter);
        } else {
            LogUtils.e("initPreferencesList -> User preferences adapter can't be null");
        }
    }

    /**
     * Asks for confirmation first, and only the positive button reaches deleteTuyaAccount. The
     * dialog is dismissed right after the request starts, without waiting for its result.
     */
    private void deleteAccount() {
        DialogUtil.simpleConfirmDialog(getActivity(), getActivity().getString(R.string.delete_account_string), getActivity().getString((R.string.delete_account_confirm_string)),(di, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteTuyaAccount(di);
                di.dismiss();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                di.dismiss();
            }
        });
    }

    /**
     * Asks the user SDK to cancel the signed-in account; on error nothing on screen changes, so
     * the signed-in header stays.
     */
    private void deleteTuyaAccount(DialogInterface di) {
        TuyaHomeSdk.getUserInstance().cancelAccount(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
            }

            @Override
            public void onSuccess() {
                // The account is gone, so the screen shows the logged-out state as after logout.
                mLoginBtn.setText(R.string.login_str);
                mAccountInformation.setTextSize(Utils.convertDpToPixel(30f));
                mAccountInformation.setText(R.string.not_log_in_string);
            }
        });
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        // Adds only a log line on top of the base behaviour.
        super.setMenuVisibility(menuVisible);

        LogUtils.d("addDevice setMenuVisibility menuVisible=" + menuVisible);
    }

    private void initPreferencesList() {
        // Anonymous adapter that supplies the section header rows. Each header reuses convertView
        // when one is given, otherwise inflates listitem_scan_header, then writes the caption into
        // it.
        mSectionAdapter = new SectionAdapter() {

            protected View getHeaderView(String caption, int index, View convertView,
                                         ViewGroup parent) {

                if (convertView == null) {
                    convertView = View.inflate(getParent(), R.layout.listitem_scan_header,
                            null);
                }
                TextView tv = convertView.findViewById(R.id.scan_list_head);
                tv.setText(caption);
                return convertView;
            }

        };
        // Creates and fills the unit adapter now, so it exists before the first refreshListView.
        initUserPreferenceAdapter();
    }

    private void initUserPreferenceAdapter() {
        getContext().getAssets();
        mUserPreferencesAdapter = new PreferenceAdapter();
        refreshUserPreferenceAdapter();
    }

    private void refreshUserPreferenceAdapter() {
        if (mUserPreferencesAdapter == null) {
            LogUtils.e("refreshUserPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        // Cleared before the row is added, so repeated refreshes keep a single temperature unit
        // row.
        mUserPreferencesAdapter.clear();
        addTemperatureUnitPreferenceAdapter();
    }

    private void addTemperatureUnitPreferenceAdapter() {
        if (mUserPreferencesAdapter == null) {
            LogUtils.e("addTemperatureUnitPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }

        // Read once when the row is built and shown as its summary; later picks update that
        // summary directly.
        final String selectedTemperatureUnit = Settings.getInstance().getSelectedTemperatureUnit();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The chooser lists array_temp_unit, and the picked index selects the same entry
                // back out of that array; for example, picking the second item stores and shows
                // array entry 1.
                AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                builder.setCancelable(true).setTitle(R.string.title_button_choice)
                        .setItems(R.array.array_temp_unit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedTemperatureUnit =
                                        getResources().getTextArray(R.array.array_temp_unit)[which].toString();
                                // Persists first, then patches the summary TextView inside the
                                // clicked row view, so the list shows the new unit without a
                                // rebuild.
                                Settings.getInstance().setSelectedTemperatureUnit(selectedTemperatureUnit);
                                ((TextView) v.findViewById(R.id.preference_summary)).setText(selectedTemperatureUnit);
                            }
                        });
                builder.create().show();
            }
        };

        mUserPreferencesAdapter.addPreference(TEMPERATURE_PREFERENCE_LABEL, selectedTemperatureUnit, onClickListener);
    }

    private void initAppSettingAdapter() {
        mAppSettingPreferenceAdapter = new PreferenceAdapter();
    }

    private void refreshAppSettingAdapter() {
        if (mAppSettingPreferenceAdapter == null) {
            LogUtils.e("refreshUserPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        // The order of the three add calls sets the row order: privacy policy, language, about.
        mAppSettingPreferenceAdapter.clear();
        addPrivacyPolicyAdapter(mAppSettingPreferenceAdapter);
        addShowLanguageAdapter(mAppSettingPreferenceAdapter);
        addShowAboutAdapter(mAppSettingPreferenceAdapter);
    }


    private void addPrivacyPolicyAdapter(PreferenceAdapter preferenceAdapter) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new PrivacyPolicyDialog(getActivity()).show();
            }
        };
        // Passes no summary, so only the label shows.
        preferenceAdapter.addPreference(PRIVACY_POLICY_LABEL, null, onClickListener);
    }

    private void addShowAboutAdapter(PreferenceAdapter preferenceAdapter) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AboutDialog(getActivity()).show();
            }
        };

        // The About row's summary is the installed version name. If the package lookup fails,
        // versionName stays null and the row is added without a summary.
        PackageManager manager = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        String versionName = null;

        try {
            versionName = manager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e, "showAboutText -> The following error was produced when obtaining the version name -> ");
        }

        preferenceAdapter.addPreference(ABOUT_PREFERENCE_LABEL, versionName, onClickListener);
    }

    private void addShowHelpAdapter(PreferenceAdapter preferenceAdapter) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        };

        preferenceAdapter.addPreference(APP_SETTING_HELP_LABEL, null, onClickListener);
    }

    private void addShowLanguageAdapter(PreferenceAdapter preferenceAdapter) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectLanguage();
            }
        };

        // The language is stored as an index into array_language under key Language in the
        // smartsensor preferences, defaulting to 0, the first entry. The stored index must be
        // below the array length, or List.get throws.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("smartsensor", Context.MODE_PRIVATE);
        int index = sharedPreferences.getInt("Language", 0);
        List<String> languagesList = Arrays.asList(getContext().getResources().getStringArray(R.array.array_language));
        String selectedLanguage = languagesList.get(index);
        preferenceAdapter.addPreference(APP_SETTING_LANGUAGE_LABEL, selectedLanguage, onClickListener);
    }

    private void selectLanguage() {
        new LanguageDialog(getContext(), R.style.custom_dialog).show();
    }

    private void initAccountAdapter() {
        refreshAccountAdapter();
    }

    private void refreshAccountAdapter() {
        // Fills the adapter only while signed in; when signed out it leaves
        // mAccountPreferenceAdapter as it is, which refreshListView has just set to null.
        if(TuyaHomeSdk.getUserInstance().isLogin()) {
            SLog.d(TAG, "LOG IN, ADD ACCOUNT");
            if (mAccountPreferenceAdapter == null) {
                mAccountPreferenceAdapter = new PreferenceAdapter();
            }
            // Clearing and then adding leaves exactly two rows, change password then delete
            // account.
            mAccountPreferenceAdapter.clear();
            addChangePasswordAdapter(mAccountPreferenceAdapter);
            addDeleteAccountAdapter(mAccountPreferenceAdapter);
        } else {
            SLog.d(TAG, "NOT LOGIN");
        }
    }

    private void addChangePasswordAdapter(PreferenceAdapter preferenceAdapter) {
        View.OnClickListener onClickListener = view -> {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_account_input_mode", 3);
            ActivityUtils.skipActivity(getActivity(), AccountInputActivity.class, bundle);
        };
        preferenceAdapter.addPreference(CHANGE_PASSWORD, null, onClickListener);
    }

    private void addDeleteAccountAdapter(PreferenceAdapter preferenceAdapter) {
        View.OnClickListener onClickListener = view -> {
            deleteAccount();
        };
        preferenceAdapter.addPreference(DELETE_ACCOUNT, null, onClickListener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String sendReportEmail = mEmailInput.getText().toString().trim();
        if (TextUtils.isEmpty(sendReportEmail) || !ValidatorUtil.isEmail(sendReportEmail)) {
            mInputEmailConfirmBtn.setEnabled(false);
        } else {
            mInputEmailConfirmBtn.setEnabled(true);
        }
    }

    private void initAlarmSetPreferenceAdapter() {
        // Only creates the alarm adapter; refreshAlarmSetPreferenceAdapter adds its rows on each
        // resume.
        mAlarmSettingAdapter = new DeviceSettingSwitchAdapter();
    }

    private void refreshAlarmSetPreferenceAdapter() {
        if(mAlarmSettingAdapter == null) {
            return;
        }
        // Reloads the cached alarm state before the rows are built, so the enable switch starts in
        // its stored position.
        mAlarmState = Settings.getInstance().getAlarmStateSettings();
        mAlarmNotDisturbSettings = Settings.getInstance().getAlarmNotDisturbSettings();
        SLog.d(TAG, "mAlarmState=" + mAlarmState + ",mAlarmNotDisturbSettings=" + mAlarmNotDisturbSettings);
        // Cleared and then refilled in this order; the ALARM_SETTING_* row indices depend on it.
        mAlarmSettingAdapter.clear();
        alarmSettingAdapter();
        alarmSetTimeAdapter();
    }

    private void alarmSettingAdapter() {
        if(mAlarmSettingAdapter != null) {
            // Toggling the enable switch persists the new state, broadcasts
            // M_ALARM_SETTING_CHANGED through BroadcastService, then sets row 0's checked state to
            // match.
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, isChecked) -> {
                mAlarmState = isChecked;
                Settings.getInstance().setAlarmStateSettings(mAlarmState);
                BroadcastService.sendEventBusEvent(EventBusBaseEvent.M_ALARM_SETTING_CHANGED, null, null);
                mAlarmSettingAdapter.changeCheckedState(ALARM_SETTING_ENABLE_ALARM, mAlarmState);
            };
            // The enable row has a switch but no summary text and no row click listener.
            mAlarmSettingAdapter.addPreference(ENABLE_PUSH_MESSAGE, onCheckedChangeListener, mAlarmState, null, null);
        }
    }

    private String getAlarmSettingIntervalString() {
        int interval = Settings.getInstance().getAlarmSettingsInterval();
        // Uses Locale.ENGLISH so the digits stay ASCII; an interval of 5 gives "5 " followed by
        // MINUTES_STRING.
        return String.format(Locale.ENGLISH, "%d %s", interval, MINUTES_STRING);
    }

    private void alarmSetTimeAdapter() {
        if (mAlarmSettingAdapter == null) {
            LogUtils.e("mAlarmSettingAdapter can't be null");
            return;
        }
        View.OnClickListener disturbSettingClickListener = (view) -> {
            setAlarmNotDisturbDialog();
        };
        View.OnClickListener intervalSettingClickListener = (view) -> {
            selectAlarmIntervalDialog();
        };
        // Turning the quiet-hours switch on opens the time dialog instead of saving directly.
        // Turning it off stores the off state at once through Settings.changeAlarmNotDisturbState.
        CompoundButton.OnCheckedChangeListener disturbCheckChangedListener = (compoundButton, isChecked) -> {
            if(isChecked) {
                setAlarmNotDisturbDialog();
            } else {
                Settings.changeAlarmNotDisturbState(false);
            }
        };
        boolean openDisturbMode = Settings.getAlarmSettingNotDisturbState();
        // Quiet-hours row: a switch seeded from the stored state, no summary, and a row click that
        // also opens the time dialog.
        mAlarmSettingAdapter.addPreference(ALARM_NOT_DISTURB, disturbCheckChangedListener, openDisturbMode, null, disturbSettingClickListener);
        // Interval row: no switch listener, unchecked, the formatted interval as its summary, and
        // a click that opens the interval picker.
        mAlarmSettingAdapter.addPreference(ALARM_SET_INTERVAL_STRING, null, false, getAlarmSettingIntervalString(), intervalSettingClickListener);
    }

    private void setAlarmNotDisturbDialog() {
        // Shows a bottom-aligned custom dialog; all wiring happens in this callback once the
        // layout is inflated.
        CustomDialog.show((AppCompatActivity) getActivity(), R.layout.alarm_not_disturb_dialog, true, true, BaseDialog.ALIGN.BOTTOM, (dialog, rootView) -> {
            NumberPickerView startHourView = rootView.findViewById(R.id.alarm_set_start_time_picker_hour);
            NumberPickerView startMinuteView = rootView.findViewById(R.id.alarm_set_start_time_picker_minute);
            NumberPickerView endHourView = rootView.findViewById(R.id.alarm_set_end_time_picker_hour);
            NumberPickerView endMinuteView = rootView.findViewById(R.id.alarm_set_end_time_picker_minute);
            TextView startTimeView = rootView.findViewById(R.id.alarm_set_start_time);
            TextView endTimeView = rootView.findViewById(R.id.alarm_set_end_time);
            TextView dateView = rootView.findViewById(R.id.alarm_set_date);
            Button cancelBtn = rootView.findViewById(R.id.set_cancel_btn);
            Button confirmBtn = rootView.findViewById(R.id.set_confirm_btn);
            ViewGroup checkBoxGroup1 = rootView.findViewById(R.id.checkBoxes1);
            ViewGroup checkBoxGroup2 = rootView.findViewById(R.id.checkBoxes2);
            // Collects the repeat-day checkboxes in layout order: every child of the first group,
            // then each child of the second group except its last. List position i thus lines up
            // with character i of the stored repeat string.
            List<CheckBox> checkBoxList = new ArrayList<>();
            for (int i = 0; i < checkBoxGroup1.getChildCount(); ++i) {
                checkBoxList.add((CheckBox)checkBoxGroup1.getChildAt(i));
            }
            for (int i = 0; i < checkBoxGroup2.getChildCount() - 1; ++i) {
                checkBoxList.add((CheckBox)checkBoxGroup2.getChildAt(i));
            }
            // Cancel dismisses the dialog and resets row 1's switch to the stored quiet-hours
            // state, undoing the check that opened this dialog from the switch.
            cancelBtn.setOnClickListener((view) -> {
                dialog.doDismiss();
                mAlarmSettingAdapter.changeCheckedState(ALARM_SETTING_DISTURB_SETTING,
                        Settings.getAlarmSettingNotDisturbState());
            });
            // Confirm saves the four picker values and the checkbox states; nothing is stored
            // before this point.
            confirmBtn.setOnClickListener((view) -> {
                dialog.doDismiss();
                saveAlarmSettings(checkBoxList, startHourView.getValue(), startMinuteView.getValue(), endHourView.getValue(), endMinuteView.getValue());
            });
            // A change on any of the four pickers re-reads all four values, because the summary
            // depends on the start and end together.
            NumberPickerView.OnValueChangeListener listener = (picker, oldVal, newVal) -> {
                initAlarmSettingView(startHourView.getValue(), startMinuteView.getValue(), endHourView.getValue(), endMinuteView.getValue(),
                        startTimeView, endTimeView, dateView);
            };
            // Stored times are read as HH:MM. Characters 0-1 are the hour and everything from
            // index 3 on is the minute, so "22:30" gives 22 and 30. An empty value keeps the 23:00
            // start or 07:00 end default.
            String startTime = Settings.parsingAlarmDisturbSettings(1);
            String endTime = Settings.parsingAlarmDisturbSettings(2);
            int startHour = 23;
            int startMinute = 0;
            int endHour = 7;
            int endMinute = 0;
            if(!TextUtils.isEmpty(startTime)) {
                String hourString = startTime.substring(0,2);
                String minuteString = startTime.substring(3);
                startHour = Integer.parseInt(hourString);
                startMinute = Integer.parseInt(minuteString);
            }
            if(!TextUtils.isEmpty(endTime)) {
                String hourString = endTime.substring(0,2);
                String minuteString = endTime.substring(3);
                endHour = Integer.parseInt(hourString);
                endMinute = Integer.parseInt(minuteString);
            }
            // The pickers are configured first and the listeners attached after. The labels are
            // then filled by an explicit call at the end so they show the starting values.
            configNotDisturbNumberPickerView(startHour, startMinute, endHour, endMinute, startHourView, startMinuteView, endHourView, endMinuteView);
            startHourView.setOnValueChangedListener(listener);
            startMinuteView.setOnValueChangedListener(listener);
            endHourView.setOnValueChangedListener(listener);
            endMinuteView.setOnValueChangedListener(listener);
            initRepeatData(checkBoxList, confirmBtn);
            initAlarmSettingView(startHour, startMinute, endHour, endMinute,
                    startTimeView, endTimeView, dateView);
        });
    }

    /**
     * Fills the dialog summary with both times as zero-padded HH:MM and a day label. It compares
     * minutes since midnight, so 23:00 to 07:00 gives 1380 >= 420 and NEXT_DAY_STRING, while 08:00
     * to 18:00 gives 480 < 1080 and TODAY_STRING. Equal times also count as next day.
     */
    private void initAlarmSettingView(int startHour, int startMinute, int endHour, int endMinute, TextView startTimeView, TextView endTimeView, TextView dateView) {
        SLog.d(TAG, "startHour=" + startHour + ",startMinute=" + startMinute);
        SLog.d(TAG, "endHour=" + endHour + ",endMinute=" + endMinute);
        if ((startHour * 60 + startMinute) >= (endHour * 60 + endMinute)) {
            dateView.setText(NEXT_DAY_STRING);
        } else {
            dateView.setText(TODAY_STRING);
        }
        String startTimeString = String.format(Locale.ENGLISH, "%02d:%02d", startHour, startMinute);
        String endTimeString = String.format(Locale.ENGLISH, "%02d:%02d", endHour, endMinute);
        startTimeView.setText(startTimeString);
        endTimeView.setText(endTimeString);
    }

    /**
     * Package-private. Writes the quiet-hours window with the on flag always "1", so confirming
     * the dialog turns quiet hours on along with the new times.
     */
    void saveAlarmSettings(List<CheckBox> checkBoxList, int startHour, int startMinute, int endHour, int endMinute) {
        // One '1' or '0' per repeat day checkbox
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checkBoxList.size(); ++i) {
            CheckBox checkBox = checkBoxList.get(i);
            if (checkBox.isChecked()) {
                sb.append('1');
            } else {
                sb.append('0');
            }
        }
        String alarmDisturbOn = "1";
        // Uses the same zero-padded HH:MM layout that setAlarmNotDisturbDialog parses back with
        // substring; 7 and 5 give "07:05".
        String startTime = String.format(Locale.ENGLISH, "%02d:%02d", startHour, startMinute);
        String endTime = String.format(Locale.ENGLISH, "%02d:%02d", endHour, endMinute);
        // Three boxes that are checked, unchecked and checked give "101".
        String repeatDays = sb.toString();
        Settings.saveAlarmNotDisturbSettings(alarmDisturbOn, startTime, endTime, repeatDays);
        SLog.d(TAG, "alarmSettingsToSave=" + Settings.getInstance().getAlarmNotDisturbSettings());
    }

    private void initRepeatData(List<CheckBox> checkBoxList, Button confirmBtn) {
        // Reads the stored repeat string and sets checkbox i from character i: "1" checks it and
        // anything else clears it. The string needs at least as many characters as there are
        // boxes, or charAt throws.
        String repeat = Settings.parsingAlarmDisturbSettings(3);

        // Confirm is only enabled while at least one repeat day is checked
        CompoundButton.OnCheckedChangeListener listener = (view, isChecked) -> {
            boolean allUnselected = true;
            for (CheckBox checkBox : checkBoxList) {
                if (checkBox.isChecked()) {
                    allUnselected = false;
                    break;
                }
            }
            confirmBtn.setEnabled(!allUnselected);
        };
        for (int i = 0; i < checkBoxList.size(); ++i) {
            CheckBox checkBox = checkBoxList.get(i);
            // The listener is attached before setChecked, so any box whose state the stored string
            // changes runs it and updates the confirm button.
            checkBox.setOnCheckedChangeListener(listener);
            checkBox.setChecked(repeat.charAt(i) == '1');
        }
    }

    /**
     * Sets up four wrapping pickers whose value equals the displayed index. Hours show "00" to
     * "23" for values 0-23 and minutes "00" to "59" for 0-59, so setValue(7) shows "07". Only the
     * start-hour picker also sets a normal text colour.
     */
    private void configNotDisturbNumberPickerView(int startHour, int startMinutes, int endHour, int endMinutes, NumberPickerView startHourNumberPickerView, NumberPickerView startMinutesNumberPickerView, NumberPickerView endHourNumberPickerView, NumberPickerView endMinutesNumberPickerView) {
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; ++i) {
            hours[i] = String.format(Locale.ENGLISH, "%02d", i);
        }
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; ++i) {
            minutes[i] = String.format(Locale.ENGLISH, "%02d", i);
        }
        startHourNumberPickerView.setWrapSelectorWheel(true);
        startHourNumberPickerView.setDisplayedValues(hours);
        startHourNumberPickerView.setMinValue(0);
        startHourNumberPickerView.setMaxValue(hours.length-1);
        startHourNumberPickerView.setValue(startHour);
        startHourNumberPickerView.setNormalTextColor(getResources().getColor(R.color.graycolor, null));
        startHourNumberPickerView.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        startHourNumberPickerView.setDividerColor(getResources().getColor(R.color.light_gray, null));
        startHourNumberPickerView.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));

        startMinutesNumberPickerView.setWrapSelectorWheel(true);
        startMinutesNumberPickerView.setDisplayedValues(minutes);
        startMinutesNumberPickerView.setMinValue(0);
        startMinutesNumberPickerView.setMaxValue(minutes.length-1);
        startMinutesNumberPickerView.setValue(startMinutes);
        startMinutesNumberPickerView.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        startMinutesNumberPickerView.setDividerColor(getResources().getColor(R.color.light_gray, null));
        startMinutesNumberPickerView.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));

        endHourNumberPickerView.setWrapSelectorWheel(true);
        endHourNumberPickerView.setDisplayedValues(hours);
        endHourNumberPickerView.setMinValue(0);
        endHourNumberPickerView.setMaxValue(hours.length-1);
        endHourNumberPickerView.setValue(endHour);
        endHourNumberPickerView.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        endHourNumberPickerView.setDividerColor(getResources().getColor(R.color.light_gray, null));
        endHourNumberPickerView.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));

        endMinutesNumberPickerView.setWrapSelectorWheel(true);
        endMinutesNumberPickerView.setDisplayedValues(minutes);
        endMinutesNumberPickerView.setMinValue(0);
        endMinutesNumberPickerView.setMaxValue(minutes.length-1);
        endMinutesNumberPickerView.setValue(endMinutes);
        endMinutesNumberPickerView.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        endMinutesNumberPickerView.setDividerColor(getResources().getColor(R.color.light_gray, null));
        endMinutesNumberPickerView.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));
    }

    private void selectAlarmIntervalDialog() {
        // Shows the interval picker in a bottom dialog; cancel only dismisses, and confirm applies
        // the pick.
        CustomDialog.show((AppCompatActivity) getActivity(), R.layout.alarm_interval_dialog, true, true, BaseDialog.ALIGN.BOTTOM, (dialog, rootView) -> {
            NumberPickerView numberPickerView = rootView.findViewById(R.id.number_picker_sensitivity);
            Button cancelBtn = rootView.findViewById(R.id.set_cancel_btn);
            Button confirmBtn = rootView.findViewById(R.id.set_confirm_btn);

            cancelBtn.setOnClickListener((view) -> {
                dialog.doDismiss();
            });
            confirmBtn.setOnClickListener((view) -> {
                dialog.doDismiss();
                // Stored before changeContent, because getAlarmSettingIntervalString reads the
                // interval back from Settings; row 2 is the interval row.
                int interval = numberPickerView.getValue();
                Settings.getInstance().setAlarmSettingsInterval(interval);
                mAlarmSettingAdapter.changeContent(ALARM_SETTING_ALARM_INTERVAL, getAlarmSettingIntervalString());
                BroadcastService.sendEventBusEvent(EventBusBaseEvent.M_ALARM_SETTING_CHANGED, null, null);
            });
            configIntervalNumberPickerView(numberPickerView);
        });
    }

    private void configIntervalNumberPickerView(NumberPickerView numberPickerView) {
        // Non-wrapping picker with values 1 to 60 and 60 labels built as i + 1, so value v shows
        // label v. The stored interval is set as the current value, so it has to lie within 1-60.
        int interval = Settings.getInstance().getAlarmSettingsInterval();
        String[] displayedValue = new String[60];
        for (int i = 0; i < displayedValue.length; ++i) {
            displayedValue[i] = String.valueOf(i + 1);
        }
        numberPickerView.setWrapSelectorWheel(false);
        numberPickerView.setDisplayedValues(displayedValue);
        numberPickerView.setMinValue(1);
        numberPickerView.setMaxValue(60);
        numberPickerView.setValue(interval);
        numberPickerView.setHintText(MINUTES_STRING);
        numberPickerView.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        numberPickerView.setDividerColor(getResources().getColor(R.color.light_gray, null));
        numberPickerView.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));
    }

}
