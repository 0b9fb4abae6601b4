/* Stand-in for the Umeng push SDK (Maven Central serves only push 6.0.1, without this type): register result. */
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
