/* Stand-in for the cloud IoT SDK's data cache API (no registry serves the SDK): answers at once
 * from CloudState. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.bean.HomeBean;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaData {
    TuyaData() {
    }

    /** The home of the signed-in user, or null. */
    public HomeBean getHomeBean(long homeId) {
        synchronized (LOCK) {
            return ownsHome(homeId) ? toHomeBean(homes.get(homeId)) : null;
        }
    }
}
