/*
 * Drives an account-entry screen by filling in a country name and dialling code from a saved
 * country key or a default, letting the user pick another country on a list screen opened for a
 * result, and asking the Tuya user SDK to send a verification code for the entered account. The
 * SDK callback posts message 12 (sent) or 13 (failed) to the presenter's handler. handleMessage
 * passes these to the view, except that an IS_EXISTS failure opens a dialog offering to go to
 * login. gotoNext hands the account, country code, mode and platform to a confirmation screen.
 * mCountryCode is shared by sending and moving on, so initCountryInfo or a country result should
 * set it first.
 */
package com.belnenix.smartsensor.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.utils.DialogUtil;
import com.belnenix.smartsensor.utils.MessageUtil;
import com.belnenix.smartsensor.view.BaseActivity;
import com.belnenix.smartsensor.view.MyBasePresenter;
import com.belnenix.utils.ActivityUtils;
import com.belnenix.utils.CountryUtils;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

public class AccountInputPresenter extends MyBasePresenter<IAccountInputView> {
    /**
     * Request codes that tell results apart in onActivityResult; only REQUEST_COUNTRY_CODE is
     * acted on in this class.
     */
    public static final int REQUEST_COUNTRY_CODE = 998;
    public static final int REQUEST_CONFIRM = 999;

    /**
     * Set true when a send starts and false in getValidateCodeFail; success leaves it true.
     */
    protected boolean mSend;
    private String mCountryName;
    private String mCountryCode;

    public AccountInputPresenter(BaseActivity context) {
        super(context);
    }

    /**
     * Both branches do the same title and number lookups; they differ only in where the key comes
     * from: the saved key first, else the CountryUtils default for the app context.
     */
    public void initCountryInfo() {
        String countryKey = CountryUtils.getCountryKey(MainApplication.getContext());
        if (!TextUtils.isEmpty(countryKey)) {
            mCountryName = CountryUtils.getCountryTitle(countryKey);
            mCountryCode = CountryUtils.getCountryNum(countryKey);
        } else {
            countryKey = CountryUtils.getCountryDefault(MainApplication.getContext());
            mCountryName = CountryUtils.getCountryTitle(countryKey);
            mCountryCode = CountryUtils.getCountryNum(countryKey);
        }
        getView().setCountryInfo(mCountryName, mCountryCode);
    }

    public void selectCountry() {
        ActivityUtils.skipActivityForResult(mContext, CountryListActivity.class,
                REQUEST_COUNTRY_CODE);
    }

    /**
     * The mode comes from the view and the platform is passed through as given; mCountryCode stays
     * null if neither initCountryInfo nor a country result has set it.
     */
    public void gotoNext(int platform) {
        int mode = getView().getMode();
        Bundle bundle = new Bundle();
        bundle.putString("extra_account", getView().getAccount());
        bundle.putString("extra_country_code", mCountryCode);
        bundle.putInt("extra_account_confirm_mode", mode);
        bundle.putInt("extra_account_platform", platform);
        ActivityUtils.skipActivityForResult(mContext, AccountConfirmActivity.class, bundle, REQUEST_CONFIRM);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The cast runs for every message, but result is read only in case 13, where it is the
        // Result built by MessageUtil.getCallFailMessage.
        Result result = (Result) msg.obj;
        switch (msg.what) {
            // verify code sent
            case 12:
                getView().modelResult(msg.what, null);
                break;
            // verify code request failed
            case 13: {
                // On positive, this screen finishes and then the stack is cleared to login; on
                // negative, only the dialog closes and the user stays on this screen.
                if ("IS_EXISTS".equals(result.getErrorCode())) {
                    DialogUtil.simpleConfirmDialog(mContext,
                            "", mContext.getString(R.string.account_existed),
                            (dialog, which) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    mContext.finish();
                                    gotoLogin();
                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    getView().modelResult(msg.what, result);
                }
                break;
            }
            default:
                break;
        }
        // Both handled and unhandled codes also reach the base handler.
        return super.handleMessage(msg);
    }

    /**
     * Routes SDK outcomes through mHandler, so the view is updated only from handleMessage.
     */
    private final IResultCallback mIValidateCallback = new IResultCallback() {
        @Override
        public void onError(String code, String error) {
            getValidateCodeFail(code, error);
        }

        @Override
        public void onSuccess() {
            mHandler.sendEmptyMessage(12);
        }
    };


    /**
     * Posts the failure as message 13 carrying the error code and text, and clears mSend.
     */
    protected void getValidateCodeFail(String errorCode, String msg) {
        Message message = MessageUtil.getCallFailMessage(13, errorCode, msg);
        mHandler.sendMessage(message);
        mSend = false;
    }

    /**
     * The view's mode is passed to the SDK as the verification type, alongside the account and the
     * current country code.
     */
    public void getValidateCode() {
        mSend = true;
        int mode = getView().getMode();
        if (getView() == null) {
            return;
        }
        String account = getView().getAccount();
        TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(account,
                "", mCountryCode, mode, mIValidateCallback);
    }

    public void gotoLogin() {
        ActivityUtils.skipActivityAndFinishAll(mContext, LoginActivity.class);
    }

    /**
     * A successful country pick replaces both name and code from the COUNTRY_NAME and PHONE_CODE
     * extras; cancelled or other results leave them as they were.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            mCountryName = data.getStringExtra("COUNTRY_NAME");
            mCountryCode = data.getStringExtra("PHONE_CODE");
            getView().setCountryInfo(mCountryName, mCountryCode);
        }
    }

    public void gotoPrivacy() {
    }
}
