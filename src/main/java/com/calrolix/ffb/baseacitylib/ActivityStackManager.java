/*
 * Keeps the open screens in one lazily created, process-wide stack.
 */
package com.calrolix.ffb.baseacitylib;

import android.app.Activity;

import java.util.Stack;

/**
 * The open screens; removing one finishes it.
 */
public class ActivityStackManager {
    private static ActivityStackManager instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes the first equal entry, then finishes the activity whether or not it was in the
     * stack.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }
}
