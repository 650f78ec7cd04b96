package com.lanvano.health.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, fed by ActivityCollectorUtils. The last one resumed is the current
 * one.
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Adds the activity, or moves it to the top when it is already known.
     */
    static void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The current activity, or null when none is alive.
     */
    public static Activity getActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
