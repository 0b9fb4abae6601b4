/* Stand-in for the cloud IoT SDK callback (no registry serves the SDK): account registration result. */
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.User;

public interface IRegisterCallback {
    void onSuccess(User user);

    void onError(String code, String error);
}
