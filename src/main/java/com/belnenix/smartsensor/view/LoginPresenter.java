/*
 * Prepares the login screen's country and sign-in. init picks the country name and phone code,
 * onActivityResult replaces them from the country list, and login sends the code with the account
 * to the SDK. The SDK callback posts result messages to the main-thread handler, and handleMessage
 * passes them to the view, skipping them once the view is detached. attachView must run before
 * init or onActivityResult, since both call the view without a null check.
 */
package com.belnenix.smartsensor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.ui.AccountInputActivity;
import com.belnenix.smartsensor.ui.CountryListActivity;
import com.belnenix.smartsensor.utils.LoginHelper;
import com.belnenix.smartsensor.utils.MessageUtil;
import com.belnenix.utils.ActivityUtils;
import com.belnenix.utils.CountryUtils;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

/**
 * Presenter for the login screen: the country, the way to register or reset the password, and
 * the sign-in with e-mail or phone number. Results reach the view as messages 15 (success) and 16
 * (failure).
 */
public class LoginPresenter extends MyBasePresenter<ILoginView> {
    /**
     * Passed to the country list; onActivityResult accepts a returned country only for this code.
     */
    public static final int REQUEST_COUNTRY_CODE = 998;

    private String mCountryName;
    private String mCountryCode;

    public LoginPresenter(BaseActivity context) {
        super(context);
    }

    /**
     * Uses the stored country key when there is one, otherwise the default key.
     */
    public void init() {
        String countryKey = CountryUtils.getCountryKey(MainApplication.getContext());
        // An empty stored key falls back to the locale's region, or to US when that region is not
        // in the table.
        if (TextUtils.isEmpty(countryKey)) {
            countryKey = CountryUtils.getCountryDefault(MainApplication.getContext());
        }
        mCountryName = CountryUtils.getCountryTitle(countryKey);
        mCountryCode = CountryUtils.getCountryNum(countryKey);
        getView().setCountry(mCountryName, mCountryCode);
    }

    public void selectCountry() {
        ActivityUtils.skipActivityForResult(mContext, CountryListActivity.class, REQUEST_COUNTRY_CODE);
    }

    public void createAccount() {
        // Opens the account input screen with mode 1; forgetPwd uses mode 3.
        gotoAccountInput(1);
    }

    public void forgetPwd() {
        gotoAccountInput(3);
    }

    private void gotoAccountInput(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_account_input_mode", mode);
        ActivityUtils.skipActivity(mContext, AccountInputActivity.class, bundle);
    }

    /**
     * Signs in with the presenter's country code; an e-mail address signs in by e-mail, anything
     * else as a phone number.
     */
    public void login(String account, String password) {
        ILoginCallback callback = new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                LoginHelper.afterLogin();
                // handleMessage casts msg.obj to Result for both messages, so each must carry one.
                mHandler.sendMessage(MessageUtil.getResultMessage(15, user));
            }

            @Override
            public void onError(String code, String error) {
                mHandler.sendMessage(MessageUtil.getCallFailMessage(16, code, error));
            }
        };
        // Both kinds of sign-in send the current country code, which is an empty string when
        // init's key was not in the table.
        if (ValidatorUtil.isEmail(account)) {
            TuyaHomeSdk.getUserInstance().loginWithEmail(mCountryCode, account, password, callback);
        } else {
            TuyaHomeSdk.getUserInstance().loginWithPhonePassword(mCountryCode, account, password, callback);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if ((msg.what == 15 || msg.what == 16) && getView() != null) {
            getView().modelResult(msg.what, (Result) msg.obj);
        }
        // The message is always passed on to the base class, which returns false.
        return super.handleMessage(msg);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            // Reads the extras the country list returns; data must not be null when the result is
            // OK.
            mCountryName = data.getStringExtra("COUNTRY_NAME");
            mCountryCode = data.getStringExtra("PHONE_CODE");
            getView().setCountry(mCountryName, mCountryCode);
        }
    }
}
