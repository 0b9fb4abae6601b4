package com.belnenix.smartsensor.ui;

import com.tuya.smart.android.mvp.bean.Result;

public interface IAccountInputView {

    /**
     * the selected country info
     */
    void setCountryInfo(String countryName, String countryCode);

    /**
     * get current account
     */
    String getAccount();

    /**
     * get login mode
     */
    int getMode();

    /**
     * msgWhat is 12 or 13 from AccountInputPresenter; data is null for 12.
     */
    void modelResult(int msgWhat, Result data);
}
