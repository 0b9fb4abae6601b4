/*
 * Runs the confirm screen. It reads the account, country code, mode and platform from its launch
 * intent and hands them to AccountConfirmPresenter through the view interface. It then reacts to
 * the presenter: the tip text, the countdown label on the get-code button, and results in
 * modelResult. One text watcher on both fields keeps confirm enabled only while both are filled,
 * and a click disables it until a failure re-enables it.
 */
package com.belnenix.smartsensor.ui;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.utils.ToastUtils;
import com.belnenix.smartsensor.view.BaseActivity;
import com.belnenix.utils.ActivityUtils;
import com.tuya.smart.android.mvp.bean.Result;

/**
 * Confirm screen: the verify code (with a countdown to a new one) and the password; confirm
 * registers the account (mode 1) or sets its new password (mode 3).
 */
public class AccountConfirmActivity extends BaseActivity<IAccountConfirmView, AccountConfirmPresenter>
        implements IAccountConfirmView, TextWatcher {

    private TextView mValidateTip;
    private EditText mCodeEdit;
    private Button mGetCodeBtn;
    private EditText mPasswordEdit;
    private Button mConfirmBtn;

    @Override
    protected void initView() {
        setDisplayHomeAsUpEnabled();
        mValidateTip = findViewById(R.id.account_confirm_tip);
        mCodeEdit = findViewById(R.id.account_confirm_code_edit);
        mGetCodeBtn = findViewById(R.id.account_confirm_get_code_btn);
        mPasswordEdit = findViewById(R.id.account_confirm_password_edit);
        mConfirmBtn = findViewById(R.id.account_confirm_btn);
        // Both fields share this watcher, so an edit in either one re-runs checkValidateCode.
        mCodeEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        // Starts disabled because both fields begin empty.
        mConfirmBtn.setEnabled(false);
        mGetCodeBtn.setOnClickListener(v -> mPresenter.getValidateCode());
        mConfirmBtn.setOnClickListener(v -> {
            hideIMM();
            // Disabled on click so one tap sends one request; only the failure path re-enables it,
            // while success closes the screen.
            mConfirmBtn.setEnabled(false);
            mPresenter.confirm();
        });
        // Runs after the views are bound because the presenter immediately writes the tip and
        // disables the get-code button.
        mPresenter.init();
    }

    @Override
    protected AccountConfirmPresenter createPresenter() {
        return new AccountConfirmPresenter(this);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_confirm;
    }

    @Override
    public String getAccount() {
        // Returns null when the launching intent has no such extra.
        return getIntent().getStringExtra("extra_account");
    }

    @Override
    public String getValidateCode() {
        return mCodeEdit.getText().toString().trim();
    }

    @Override
    public String getCountryCode() {
        return getIntent().getStringExtra("extra_country_code");
    }

    @Override
    public String getPassword() {
        // Returned as typed, spaces included; the emptiness test in checkValidateCode trims it, so
        // a password of only spaces keeps confirm disabled.
        return mPasswordEdit.getText().toString();
    }

    @Override
    public void enableGetValidateCode() {
        mGetCodeBtn.setEnabled(true);
        // Restores the normal label, replacing the last countdown text.
        mGetCodeBtn.setText(R.string.get_validate_code);
    }

    @Override
    public void disableGetValidateCode() {
        mGetCodeBtn.setEnabled(false);
    }

    @Override
    public void setCountdown(int countdown) {
        // The remaining seconds are filled into the string resource's format argument.
        mGetCodeBtn.setText(getString(R.string.validate_code_countdown, countdown));
    }

    @Override
    public void setValidateTip(Spanned text) {
        mValidateTip.setText(text);
    }

    /**
     * Confirm is enabled once a code and a password are entered.
     */
    @Override
    public void checkValidateCode() {
        mConfirmBtn.setEnabled(!TextUtils.isEmpty(getValidateCode())
                && !TextUtils.isEmpty(mPasswordEdit.getText().toString().trim()));
    }

    /**
     * 15: done. A new account is signed in and goes back to home; a new password goes back to the
     * screen that asked. 13/16: the cloud's error is shown.
     */
    @Override
    public void modelResult(int msgWhat, Result data) {
        switch (msgWhat) {
            case 15:
                ToastUtils.showShort(this, getString(R.string.success_string));
                // Any mode other than 1 takes the else branch, not just 3.
                if (getMode() == 1) {
                    Settings.getInstance().setTuyaLoginState(true);
                    ActivityUtils.finishAllActivity();
                } else {
                    // RESULT_OK is what the input screen waits for, on REQUEST_CONFIRM, to finish
                    // itself as well.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 13:
            case 16:
                ToastUtils.showShort(this, data.error);
                // Re-enables confirm, if both fields are still filled, so the user can retry after
                // the error.
                checkValidateCode();
                break;
            default:
                break;
        }
    }

    @Override
    public int getMode() {
        // With no extra the screen defaults to mode 1, registering.
        return getIntent().getIntExtra("extra_account_confirm_mode", 1);
    }

    @Override
    public int getPlatform() {
        // Defaults to 0 when the extra is missing.
        return getIntent().getIntExtra("extra_account_platform", 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        checkValidateCode();
    }
}
