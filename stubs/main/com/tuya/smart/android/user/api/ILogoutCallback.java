/* Stand-in for the cloud IoT SDK callback (no registry serves the SDK): sign-out result. */
package com.tuya.smart.android.user.api;

public interface ILogoutCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}
