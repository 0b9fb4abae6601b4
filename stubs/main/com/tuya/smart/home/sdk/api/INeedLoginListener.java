/* Stand-in for the cloud IoT SDK listener (no registry serves the SDK): the session needs a new sign-in. */
package com.tuya.smart.home.sdk.api;

import android.content.Context;

public interface INeedLoginListener {
    void onNeedLogin(Context context);
}
