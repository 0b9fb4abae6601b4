package com.belnenix.smartsensor.view;

import com.tuya.smart.android.mvp.bean.Result;

/**
 * Callbacks through which results and the selected country reach the login view.
 */
public interface ILoginView {

    void modelResult(int MSGType, Result result);

    void setCountry(String countryCode, String country);

}
