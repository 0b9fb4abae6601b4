/*
 * Presenter for the country list screen that only binds MyBasePresenter to ICountryListView.
 */
package com.belnenix.smartsensor.ui;

import com.belnenix.smartsensor.view.BaseActivity;
import com.belnenix.smartsensor.view.MyBasePresenter;

public class CountryListPresenter extends MyBasePresenter<ICountryListView> {
    public CountryListPresenter(BaseActivity context) {
        super(context);
    }
}
