/* Stand-in for the cloud IoT SDK's user API (no registry serves the SDK): verify codes, register,
 * password sign-in by e-mail or phone, password reset, session, sign-out and account deletion,
 * all against the in-memory accounts of CloudState. The verify code is "sent" to android.util.Log
 * (tag CloudSdkStandIn), the stand-in's mailbox. */
package com.tuya.smart.home.sdk;

import android.util.Log;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.Locale;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaUser {
    /** Verify code types: 1 register, 3 reset (or change) the password. */
    private static final int TYPE_REGISTER = 1;
    private static final int TYPE_RESET_PASSWORD = 3;

    TuyaUser() {
    }

    public boolean isLogin() {
        synchronized (LOCK) {
            return current != null;
        }
    }

    public User getUser() {
        synchronized (LOCK) {
            return current == null ? null : toUser(current);
        }
    }

    /** The in-memory accounts never need a data upgrade. */
    public boolean checkVersionUpgrade() {
        return false;
    }

    public void upgradeVersion(IResultCallback callback) {
        post(callback::onSuccess);
    }

    public void updateUserInfo(IResultCallback callback) {
        boolean in = isLogin();
        post(() -> {
            if (in) {
                callback.onSuccess();
            } else {
                callback.onError(NOT_SIGNED_IN, "Not signed in");
            }
        });
    }

    public void sendVerifyCodeWithUserName(String userName, String region, String countryCode, int type, IResultCallback callback) {
        String error;
        String code = null;
        synchronized (LOCK) {
            String k = key(countryCode, userName);
            boolean exists = accounts.containsKey(k);
            if (userName == null || userName.trim().isEmpty()) {
                error = "ILLEGAL_ACCOUNT";
            } else if (type == TYPE_REGISTER && exists) {
                error = "IS_EXISTS";
            } else if (type == TYPE_RESET_PASSWORD && !exists) {
                error = "USER_NOT_EXISTS";
            } else {
                error = null;
                code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
                verifyCodes.put(type + ":" + k, code);
                Log.i(TAG, "verify code for " + userName.trim() + " (type " + type + "): " + code);
            }
        }
        String e = error;
        post(() -> {
            if (e == null) {
                callback.onSuccess();
            } else {
                callback.onError(e, message(e));
            }
        });
    }

    /** Checks and uses up a verify code; null when it is right, else the error code. */
    private static String useCode(int type, String k, String code) {
        String expected = verifyCodes.get(type + ":" + k);
        if (expected == null || !expected.equals(code == null ? null : code.trim())) {
            return "VERIFY_CODE_WRONG";
        }
        verifyCodes.remove(type + ":" + k);
        return null;
    }

    /** Registers an account (e-mail, or phone number with its country code) and signs it in. */
    public void registerAccountWithUserName(String userName, String countryCode, String verifyCode, String password, IRegisterCallback callback) {
        String error;
        User user = null;
        synchronized (LOCK) {
            String k = key(countryCode, userName);
            if (accounts.containsKey(k)) {
                error = "IS_EXISTS";
            } else if (password == null || password.isEmpty()) {
                error = "PASSWORD_EMPTY";
            } else {
                error = useCode(TYPE_REGISTER, k, verifyCode);
            }
            if (error == null) {
                Account a = new Account();
                a.memberId = newId();
                a.uid = randomId("ay", 20);
                a.name = userName.trim();
                a.countryCode = countryCode == null ? "" : countryCode.trim();
                a.password = password;
                accounts.put(k, a);
                current = a;
                user = toUser(a);
            }
        }
        String e = error;
        User u = user;
        post(() -> {
            if (e == null) {
                callback.onSuccess(u);
            } else {
                callback.onError(e, message(e));
            }
        });
    }

    public void resetPasswordWithUserName(String userName, String countryCode, String verifyCode, String newPassword, IResetPasswordCallback callback) {
        String error;
        synchronized (LOCK) {
            String k = key(countryCode, userName);
            Account a = accounts.get(k);
            if (a == null) {
                error = "USER_NOT_EXISTS";
            } else if (newPassword == null || newPassword.isEmpty()) {
                error = "PASSWORD_EMPTY";
            } else {
                error = useCode(TYPE_RESET_PASSWORD, k, verifyCode);
                if (error == null) {
                    a.password = newPassword;
                }
            }
        }
        String e = error;
        post(() -> {
            if (e == null) {
                callback.onSuccess();
            } else {
                callback.onError(e, message(e));
            }
        });
    }

    public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
        login(ValidatorUtil.isEmail(email) ? key(countryCode, email) : null, password, callback);
    }

    public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
        login(ValidatorUtil.isEmail(phone) ? null : key(countryCode, phone), password, callback);
    }

    private void login(String k, String password, ILoginCallback callback) {
        String error;
        User user = null;
        synchronized (LOCK) {
            Account a = k == null ? null : accounts.get(k);
            if (a == null) {
                error = "USER_NOT_EXISTS";
            } else if (!a.password.equals(password)) {
                error = "PASSWORD_WRONG";
            } else {
                error = null;
                current = a;
                user = toUser(a);
            }
        }
        String e = error;
        User u = user;
        post(() -> {
            if (e == null) {
                callback.onSuccess(u);
            } else {
                callback.onError(e, message(e));
            }
        });
    }

    public void touristLogOut(ILogoutCallback callback) {
        synchronized (LOCK) {
            current = null;
        }
        post(callback::onSuccess);
    }

    /** Deletes the signed-in account with its homes, devices and shares, then signs out. */
    public void cancelAccount(IResultCallback callback) {
        boolean done = false;
        synchronized (LOCK) {
            if (current != null) {
                long me = current.memberId;
                for (Device d : new ArrayList<>(devices.values())) {
                    Home h = homes.get(d.homeId);
                    if (h != null && h.ownerId == me) {
                        deleteDevice(d);
                    }
                }
                homes.values().removeIf(h -> h.ownerId == me);
                shares.removeIf(s -> s.toId == me || s.fromId == me);
                accounts.values().remove(current);
                current = null;
                done = true;
            }
        }
        boolean ok = done;
        post(() -> {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onError(NOT_SIGNED_IN, "Not signed in");
            }
        });
    }

    private static String message(String code) {
        switch (code) {
            case "IS_EXISTS": return "The account already exists";
            case "USER_NOT_EXISTS": return "The account does not exist";
            case "PASSWORD_WRONG": return "Wrong password";
            case "PASSWORD_EMPTY": return "Enter a password";
            case "ILLEGAL_ACCOUNT": return "Enter an account";
            default: return "Wrong verification code";
        }
    }
}
