/* Stand-in for the cloud IoT SDK group bean (no registry serves the SDK); the app only names the type. */
package com.tuya.smart.sdk.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {
}
