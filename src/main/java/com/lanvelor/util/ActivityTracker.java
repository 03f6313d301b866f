/*
 * Eagerly created singleton that hooks into the Application's lifecycle callbacks; register adds
 * one listener that logs two of the seven callbacks through Logger, labelled with the given class
 * name.
 */
package com.lanvelor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Logs every activity's creation and destruction for the application.
 */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Each call registers another listener, so calling register twice logs every creation and
     * destruction twice; nothing here unregisters it.
     */
    public void register(Context context, final Class<?> appClass) {
        // The cast requires the context's application context to be an Application instance.
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // With appClass MyApplication and an activity class HomeActivity the line reads
                // "MyApplication: created HomeActivity"; nothing prints before Logger.init.
                Logger.getInstance().log(appClass.getSimpleName() + ": created " + activity.getClass().getSimpleName());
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

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.getInstance().log(appClass.getSimpleName() + ": destroyed " + activity.getClass().getSimpleName());
            }
        });
    }
}
