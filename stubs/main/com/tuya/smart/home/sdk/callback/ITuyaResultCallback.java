/* Stand-in for the cloud IoT SDK callback (no registry serves the SDK): a call that answers with a value. */
package com.tuya.smart.home.sdk.callback;

public interface ITuyaResultCallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
