/*
 * Callback contract with one method per Activity lifecycle stage, each given the activity;
 * creation and state saving also receive the relevant Bundle.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity 生命周期回调
 */
public interface LifecycleListener {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
