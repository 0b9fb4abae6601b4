/* Stand-in for the cloud IoT SDK callback (no registry serves the SDK): password reset result. */
package com.tuya.smart.android.user.api;

public interface IResetPasswordCallback {
    void onSuccess();

    void onError(String code, String error);
}
