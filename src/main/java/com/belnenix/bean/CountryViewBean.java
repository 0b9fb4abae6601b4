package com.belnenix.bean;

import com.belnenix.utils.ContactItemInterface;

/**
 * One country of the country list: name, phone code and region key. The list is sorted by name.
 */
public class CountryViewBean implements ContactItemInterface {
    private final String countryName;
    private final String number;
    private final String key;

    public CountryViewBean(String countryName, String number, String key) {
        this.countryName = countryName;
        this.number = number;
        this.key = key;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String getItemForIndex() {
        return countryName;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getKey() {
        return key;
    }
}
