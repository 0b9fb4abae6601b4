/*
 * Builds android.os.Message objects for handler-based callbacks, always setting what to the given
 * type. Failure messages put a Result in obj carrying the error code and text, plus an optional
 * payload. getResultMessage wraps only a payload in a Result, while getMessage stores the payload
 * or arg1 directly. A receiver must therefore know from what whether obj is a Result or the raw
 * object.
 */
package com.belnenix.smartsensor.utils;

import android.os.Message;

import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.http.BusinessResponse;

public class MessageUtil {


    public static Message getCallFailMessage(int type, BusinessResponse response,Object obj) {
        // Code and text come from the response, which must not be null.
        return  getCallFailMessage(type,response.getErrorCode(),response.getErrorMsg(),obj);
    }

    public static Message getCallFailMessage(int type, String errorCode, String error, Object obj) {
        Message message = new Message();
        message.what = type;
        Result res = new Result();
        res.error = error;
        res.errorCode = errorCode;
        res.setObj(obj);
        message.obj = res;
        return message;
    }

    public static Message getCallFailMessage(int type, BusinessResponse response) {
        // Same as the four-argument form but without a payload on the Result.
        return getCallFailMessage(type,response.getErrorCode(),response.getErrorMsg());
    }

    public static Message getCallFailMessage(int type, String errorCode, String error) {
        Message message = new Message();
        message.what = type;
        Result res = new Result();
        res.error = error;
        res.errorCode = errorCode;
        message.obj = res;
        return message;
    }



    public static Message getMessage(int type, Object obj) {
        Message message = new Message();
        message.what = type;
        message.obj = obj;
        return message;
    }

    public static Message getMessage(int type, int arg1) {
        Message message = new Message();
        message.what = type;
        message.arg1 = arg1;
        return message;
    }

    public static Message getMessage(int type, int arg1,Object obj) {
        // Reuses the obj overload and then adds arg1, so both fields are set.
        Message message = getMessage(type,obj);
        message.arg1 = arg1;
        return message;
    }


    public static Message getResultMessage(int type, Object obj) {
        Message message = new Message();
        message.what = type;
        // Only the payload is set on the Result; its error fields are left untouched.
        Result result = new Result();
        result.setObj(obj);
        message.obj = result;
        return message;
    }



}
