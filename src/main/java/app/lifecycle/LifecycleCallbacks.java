/*
 * Forwards each of the seven activity lifecycle callbacks reported by the Application to the
 * LifecycleDispatcher singleton, passing the same activity and bundle unchanged, so all tracking
 * logic lives in the dispatcher.
 */
package app.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * The annotation marks the use of Application.ActivityLifecycleCallbacks, added in API level 14;
 * it only informs lint and adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Feeding the dispatcher from both this class and TrackingInstrumentation would deliver
        // every event twice and double activityCount.
        LifecycleDispatcher.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LifecycleDispatcher.getInstance().onActivityDestroyed(activity);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        LifecycleDispatcher.getInstance().onActivityPaused(activity);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LifecycleDispatcher.getInstance().onActivityResumed(activity);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LifecycleDispatcher.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LifecycleDispatcher.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LifecycleDispatcher.getInstance().onActivityStopped(activity);

    }
}
