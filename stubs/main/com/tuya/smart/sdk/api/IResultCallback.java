/* Stand-in for the cloud IoT SDK callback (no registry serves the SDK): a call that answers only success or failure. */
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String code, String error);

    void onSuccess();
}
