/* Stand-in for the Umeng push SDK (Maven Central serves only push 6.0.1, which lacks the calls the app makes): alias result. */
package com.umeng.message.api;

public interface UPushAliasCallback {
    void onMessage(boolean success, String message);
}
