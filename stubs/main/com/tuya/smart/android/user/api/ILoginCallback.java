/* Stand-in for the cloud IoT SDK callback (no registry serves the SDK): sign-in result. */
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.User;

public interface ILoginCallback {
    void onSuccess(User user);

    void onError(String code, String error);
}
