package com.belnenix.smartsensor.ui;

import android.text.Spanned;

import com.tuya.smart.android.mvp.bean.Result;

/**
 * View contract for the confirm screen: account, verify code entry and countdown, and password.
 */
public interface IAccountConfirmView {
    /**
     * get username
     */
    String getAccount();

    /**
     * get validate code
     */
    String getValidateCode();

    /**
     * get country code
     */
    String getCountryCode();

    /**
     * get password
     */
    String getPassword();

    /**
     * enable validate code button
     */
    void enableGetValidateCode();

    /**
     * disable validate code button
     */
    void disableGetValidateCode();

    /**
     * set countdown
     */
    void setCountdown(int countdown);

    /**
     * set validate tip
     */
    void setValidateTip(Spanned text);

    /**
     * start check validate code
     */
    void checkValidateCode();

    /**
     * Reports a model result by its handler message code.
     */
    void modelResult(int msgWhat, Result data);

    int getMode();

    int getPlatform();
}
