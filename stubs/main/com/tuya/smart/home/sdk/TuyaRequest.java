/* Stand-in for the cloud IoT SDK's server request API (no registry serves the SDK). Knows one API,
 * "tuya.m.device.get" {"devId"}: the device's details as JSON, built from CloudState:
 * devId, name, productId, timezoneId, ip, mac, shareInfo.isShare, dataPointInfo.dps/dpsTime. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaRequest {
    TuyaRequest() {
    }

    @SuppressWarnings("unchecked")
    public <T> void requestWithApiName(String apiName, String version, Map<String, Object> postData, Class<T> clazz, ITuyaDataCallback<T> callback) {
        // The version argument is never read and any other API name fails here, unlike the SDK,
        // which sends any API name with its version and data to its cloud.
        if (!"tuya.m.device.get".equals(apiName)) {
            post(() -> callback.onError("API_NOT_SUPPORTED", "The stand-in does not serve " + apiName));
            return;
        }
        String json;
        synchronized (LOCK) {
            Object id = postData == null ? null : postData.get("devId");
            Device d = reachable(id == null ? null : id.toString(), false);
            if (d == null) {
                post(() -> callback.onError("DEVICE_NOT_EXIST", "No such device for the signed-in user"));
                return;
            }
            JSONObject o = new JSONObject(true);
            o.put("devId", d.devId);
            o.put("name", d.name);
            o.put("productId", d.productId);
            o.put("timezoneId", d.timezoneId);
            o.put("ip", d.ip);
            o.put("mac", d.mac);
            JSONObject share = new JSONObject(true);
            share.put("isShare", !ownsHome(d.homeId));
            o.put("shareInfo", share);
            JSONObject dp = new JSONObject(true);
            dp.put("dps", new JSONObject(new LinkedHashMap<String, Object>(d.dps)));
            dp.put("dpsTime", new JSONObject(new LinkedHashMap<String, Object>(d.dpsTime)));
            o.put("dataPointInfo", dp);
            json = o.toJSONString();
        }
        T result = clazz == String.class ? (T) json : JSON.parseObject(json, clazz);
        post(() -> callback.onSuccess(result));
    }
}
