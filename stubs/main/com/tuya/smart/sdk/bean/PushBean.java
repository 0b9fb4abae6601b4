/* Stand-in for the cloud IoT SDK push message bean (no registry serves the SDK): a cloud alert as
 * JSON, {"ct": alert text, "link": text holding the device id}. */
package com.tuya.smart.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PushBean {
    private String ct;
    private String link;

    public String getCt() { return ct; }
    public String getLink() { return link; }

    /** Parses a push message; null when the text is not a JSON object. */
    public static PushBean formatMessage(String message) {
        if (message == null) {
            return null;
        }
        try {
            JSONObject o = JSON.parseObject(message);
            if (o == null) {
                return null;
            }
            PushBean bean = new PushBean();
            bean.ct = o.getString("ct");
            bean.link = o.getString("link");
            return bean;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
