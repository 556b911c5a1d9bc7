/*
 * Instrumentation installed by LifecycleDispatcher.hookInstrumentation in place of the framework's
 * own. Each override lets the framework run the lifecycle step through super first, then reports
 * the same activity and bundle to the dispatcher. Because of that order, listeners see an activity
 * only after its own onCreate, onResume and similar methods have returned.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

public class TrackingInstrumentation extends Instrumentation {
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // Calling super first keeps the real lifecycle behaviour; dropping it would mean the
        // activity's own onCreate never runs.
        super.callActivityOnCreate(activity, icicle);
        LifecycleDispatcher.getInstance().onActivityCreated(activity, icicle);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        LifecycleDispatcher.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        LifecycleDispatcher.getInstance().onActivityPaused(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle savedInstanceState) {
        super.callActivityOnSaveInstanceState(activity, savedInstanceState);
        // By this point the bundle already holds what the activity wrote in onSaveInstanceState.
        LifecycleDispatcher.getInstance().onActivitySaveInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        LifecycleDispatcher.getInstance().onActivityResumed(activity);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        LifecycleDispatcher.getInstance().onActivityStarted(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        LifecycleDispatcher.getInstance().onActivityStopped(activity);
    }
}
