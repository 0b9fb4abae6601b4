/* Stand-in for the cloud IoT SDK user bean (no registry serves the SDK): the signed-in account. */
package com.tuya.smart.android.user.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String uid;
    private String username;
    private String phoneCode;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    /** The account: e-mail address or phone number. */
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    /** Country calling code, e.g. "86". */
    public String getPhoneCode() { return phoneCode; }
    public void setPhoneCode(String phoneCode) { this.phoneCode = phoneCode; }
}
