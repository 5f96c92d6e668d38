/*
 * Holds the resumed activity in one static field that every instance of these callbacks shares,
 * set on resume and cleared on pause.
 */
package com.alridex.veda.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by AppController for every activity of the app: knows which one, if any, is resumed.
 */
public class MyApplication implements Application.ActivityLifecycleCallbacks {
    private static Activity visibleActivity;

    public static boolean isActivityVisible() {
        return visibleActivity != null;
    }

    public static Activity getVisibleActivity() {
        return visibleActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        visibleActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears without checking which activity paused, so between one activity's pause and the
        // next one's resume no activity is reported.
        visibleActivity = null;
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
