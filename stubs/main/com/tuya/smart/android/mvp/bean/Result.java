/* Stand-in for the cloud IoT SDK result bean (no registry serves the SDK): an error code and message with an attached object. */
package com.tuya.smart.android.mvp.bean;

public class Result {
    public String error;
    public String errorCode;
    private Object obj;

    public String getErrorCode() { return errorCode; }
    public void setObj(Object obj) { this.obj = obj; }
}
