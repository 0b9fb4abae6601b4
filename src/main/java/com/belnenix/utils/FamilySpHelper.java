package com.belnenix.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.home.sdk.bean.HomeBean;

/**
 * Keeps the current home across runs, as JSON in the shared SPUtils file.
 */
public class FamilySpHelper {
    private static final String KEY_CURRENT_HOME = "current_home";

    public void putCurrentHome(HomeBean homeBean) {
        SPUtils.getInstance().put(KEY_CURRENT_HOME, JSON.toJSONString(homeBean));
    }

    /**
     * Null when no home was stored.
     */
    public HomeBean getCurrentHome() {
        String json = SPUtils.getInstance().getString(KEY_CURRENT_HOME);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, HomeBean.class);
    }
}
