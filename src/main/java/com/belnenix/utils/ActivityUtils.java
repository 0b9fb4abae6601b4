/*
 * Keeps a process-wide list of open activities, filled and emptied by callers through addActivity
 * and removeActivity, and starts activities with optional extras or a request code. The finish
 * helpers both finish pages and drop them from the list. Every method touching the list is
 * synchronized on the class.
 */
package com.belnenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open BaseActivity pages, and starting pages.
 */
public class ActivityUtils {
    /**
     * Holds strong references, so a page must be removed when it goes away or it stays reachable
     * from here.
     */
    private static final List<Activity> mActivities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public static synchronized void finishActivity(Activity activity) {
        mActivities.remove(activity);
        activity.finish();
    }

    public static synchronized void finishAllActivity() {
        // A copy is walked so that a removeActivity reached from finish cannot change the list
        // mid-loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }

    public static synchronized boolean isLastActivity() {
        // Also true for an empty list.
        return mActivities.size() <= 1;
    }

    public static void skipActivity(Activity activity, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void skipActivityForResult(Activity activity, Class<?> target, int requestCode) {
        activity.startActivityForResult(new Intent(activity, target), requestCode);
    }

    public static void skipActivityForResult(Activity activity, Class<?> target, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts target, then finishes every tracked page.
     */
    public static void skipActivityAndFinishAll(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
        // startActivity only queues the new page, so it is not yet in the list when
        // finishAllActivity runs and survives the sweep.
        finishAllActivity();
    }

    /**
     * Starts target and finishes the caller when it is an activity.
     */
    public static void skipActivityAndFinish(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        if (context instanceof Activity) {
            context.startActivity(intent);
            finishActivity((Activity) context);
        } else {
            // Android needs this flag to start an activity from a context that is not an activity;
            // nothing is finished in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
