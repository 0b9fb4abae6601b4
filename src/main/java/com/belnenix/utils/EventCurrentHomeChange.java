package com.belnenix.utils;

import com.tuya.smart.home.sdk.bean.HomeBean;

/**
 * Posted by FamilyManager when the current home changes.
 */
public class EventCurrentHomeChange {
    private final HomeBean mHomeBean;

    public EventCurrentHomeChange(HomeBean homeBean) {
        mHomeBean = homeBean;
    }

    public HomeBean getHomeBean() {
        return mHomeBean;
    }
}
