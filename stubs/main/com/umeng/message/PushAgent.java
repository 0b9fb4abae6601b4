/* Stand-in for the Umeng push SDK's PushAgent (Maven Central serves only push 6.0.1, without setup
 * and UPushRegisterCallback, which the app calls). In memory, in the app's process: register
 * answers with a device token made on first use; aliases are kept per type. Stand-in only:
 * deliverMessage(json) hands a message to the app as the push channel would. */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushAgent {
    private static final String TAG = "UmengPushStandIn";
    private static PushAgent sInstance;
    private static String sAppKey;
    private final Context context;
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private String deviceToken;
    private String resourcePackageName;
    private int displayNotificationNumber;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setup(Context context, String appKey, String messageSecret) {
        sAppKey = appKey;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setResourcePackageName(String name) {
        resourcePackageName = name;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> cls) {
        pushIntentServiceClass = cls;
    }

    /** Answers on the main thread with this installation's device token (made on first use). */
    public void register(UPushRegisterCallback callback) {
        String token;
        synchronized (this) {
            if (sAppKey == null || sAppKey.isEmpty()) {
                token = null;
            } else {
                if (deviceToken == null) {
                    byte[] b = new byte[22];
                    new SecureRandom().nextBytes(b);
                    StringBuilder sb = new StringBuilder();
                    for (byte x : b) {
                        sb.append(String.format("%02x", x));
                    }
                    deviceToken = sb.toString();
                }
                token = deviceToken;
            }
        }
        post(() -> {
            if (token != null) {
                callback.onSuccess(token);
            } else {
                callback.onFailure("-1", "PushAgent.setup was not called with an app key");
            }
        });
    }

    /** Needs a registered device token. */
    public void addAlias(String alias, String type, UPushAliasCallback callback) {
        boolean ok;
        synchronized (this) {
            ok = deviceToken != null && alias != null && !alias.isEmpty();
            if (ok) {
                Set<String> set = aliases.get(type);
                if (set == null) {
                    set = new HashSet<>();
                    aliases.put(type, set);
                }
                set.add(alias);
            }
        }
        post(() -> callback.onMessage(ok, ok ? "alias added" : "not registered, or empty alias"));
    }

    public void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        boolean ok;
        synchronized (this) {
            Set<String> set = aliases.get(type);
            ok = set != null && set.remove(alias);
        }
        post(() -> callback.onMessage(ok, ok ? "alias deleted" : "no such alias"));
    }

    /**
     * Stand-in only: a message arriving through the push channel, as Umeng's JSON
     * ({"display_type": "notification" | "custom", "body": {"title", "text", "custom"}}). On the main
     * thread it goes to the push intent service's onMessage (extra "body" = the JSON) when one is
     * set, else to the message handler. Returns false when the JSON is not a message.
     */
    public boolean deliverMessage(String json) {
        UMessage msg;
        try {
            msg = new UMessage(new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, "not a push message: " + json);
            return false;
        }
        Class<? extends UmengMessageService> cls = pushIntentServiceClass;
        UmengMessageHandler handler = messageHandler;
        post(() -> {
            if (cls != null) {
                try {
                    UmengMessageService service = cls.getDeclaredConstructor().newInstance();
                    service.onMessage(context, new Intent(context, cls).putExtra("body", json));
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "cannot create " + cls.getName(), e);
                }
            } else if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
                handler.dealWithCustomMessage(context, msg);
            } else {
                handler.dealWithNotificationMessage(context, msg);
            }
        });
        return true;
    }
}
