/*
 * Empty view contract that gives CountryListPresenter its view type.
 */
package com.belnenix.smartsensor.ui;

public interface ICountryListView {
}
