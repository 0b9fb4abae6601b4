/* Stand-in for the cloud IoT SDK product info bean (no registry serves the SDK): a product's display name. */
package com.tuya.smart.home.sdk.bean;

import java.io.Serializable;

public class ConfigProductInfoBean implements Serializable {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
