/*
 * Login view callbacks: model results keyed by code, and country selection.
 */
package com.belnenix.smartsensor.view;

import com.tuya.smart.android.mvp.bean.Result;

public interface ILoginView {

    void modelResult(int what, Result result);

    void setCountry(String countryName, String countryCode);

}
