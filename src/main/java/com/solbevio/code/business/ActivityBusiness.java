/*
 * Process-wide singleton that keeps open activities in a stack. Adding first prunes entries that
 * are finishing or destroyed; finishing removes the activity and calls finish unless it is already
 * finishing.
 */
package com.solbevio.code.business;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈
 */
public class ActivityBusiness {

    private static ActivityBusiness instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized ActivityBusiness getInstance() {
        if (instance == null) {
            instance = new ActivityBusiness();
        }
        return instance;
    }

    /**
     * 入栈; 已关闭的界面顺便移出
     */
    public void addActivity(Activity activity) {
        // Walks from the top down, so removing index i does not shift the entries still to be
        // checked.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).isFinishing() || activityStack.get(i).isDestroyed()) {
                activityStack.remove(i);
            }
        }
        activityStack.add(activity);
    }

    /**
     * 关闭界面并移出栈
     */
    public void finishActivity(Activity activity) {
        // Null is ignored, and an activity that is not in the stack is still finished.
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
