/*
 * Forwards activity callbacks to ActivityCollector: creation and resumption move the activity to
 * the end of its list, destruction removes it, and the other callbacks do nothing.
 */
package com.lanvano.health.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps ActivityCollector up to date from the activity lifecycle.
 */
public class ActivityCollectorUtils implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities created before this call join only when they are next resumed; a second call adds
     * a second listener, but addActivity removes before adding, so each activity is still listed
     * once.
     */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityCollectorUtils());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityCollector.addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityCollector.addActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityCollector.removeActivity(activity);
    }
}
