package com.belnenix.utils;

import com.tuya.smart.home.sdk.bean.HomeBean;

/**
 * Keeps the current home across runs, as a serialized object in the shared SPUtils file.
 */
public class FamilySpHelper {
    private static final String KEY_CURRENT_HOME = "current_home";

    public void putCurrentHome(HomeBean homeBean) {
        SPUtils.getInstance().putObject(KEY_CURRENT_HOME, homeBean);
    }

    /**
     * Null when no home was stored.
     */
    public HomeBean getCurrentHome() {
        return SPUtils.getInstance().getObject(KEY_CURRENT_HOME);
    }
}
