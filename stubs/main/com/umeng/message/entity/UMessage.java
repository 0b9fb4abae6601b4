/* Stand-in for the Umeng push SDK (Maven Central serves only push 6.0.1, which lacks the calls the app makes):
 * one push message. title, text and custom are read from the message's "body" object. */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String display_type;
    public String title;
    public String text;
    public String custom;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        display_type = json.optString("display_type", "notification");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title", "");
        text = body.optString("text", "");
        custom = body.optString("custom", "");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
