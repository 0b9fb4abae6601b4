/* Stand-in for the cloud IoT SDK device bean (no registry serves the SDK): one cloud device as the
 * home detail lists it. Plain getters and setters, so fastjson can write and read it. */
package com.tuya.smart.sdk.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceBean implements Serializable {
    public String devId;
    private String productId;
    private long time;
    private Map<String, Object> dps = new LinkedHashMap<>();

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    /** Activation time, epoch ms. */
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public Map<String, Object> getDps() { return dps; }
    public void setDps(Map<String, Object> dps) { this.dps = dps; }
}
