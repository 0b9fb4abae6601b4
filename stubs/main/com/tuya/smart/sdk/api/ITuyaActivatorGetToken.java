/* Stand-in for the cloud IoT SDK callback (no registry serves the SDK): the pairing token of a home. */
package com.tuya.smart.sdk.api;

public interface ITuyaActivatorGetToken {
    void onSuccess(String token);

    void onFailure(String errorCode, String errorMsg);
}
