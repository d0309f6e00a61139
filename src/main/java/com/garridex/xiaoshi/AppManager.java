/*
 * Tracks every live Activity in creation order by listening to lifecycle callbacks, so other code
 * can close screens of a given class. The single instance has to be registered with the
 * Application before activities start to be created. Created activities are appended, destroyed
 * ones are removed, and the other callbacks do nothing.
 */
package com.garridex.xiaoshi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动栈：记录已创建的 Activity，可按类关闭。
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static AppManager instance;
    /**
     * Kept in creation order; an activity is added once for each onActivityCreated call.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void finishActivity(Class<?> cls) {
        // Loops over a copy so that removals made in onActivityDestroyed cannot disturb the
        // iteration. The class match is exact, so activities of a subclass of cls stay open.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
}
