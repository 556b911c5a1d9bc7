/*
 * Singleton that receives activity lifecycle events, either from LifecycleCallbacks or from
 * TrackingInstrumentation once hookInstrumentation has installed it, and passes each event to the
 * registered listeners in list order. On top of forwarding, it counts created minus destroyed
 * activities and stamps App.launchAppTime when the splash activity is created or the app returns
 * from background. On each resume it logs a page view through EventTracker and may start the log
 * upload service. The static App.isBackGround flag is read by isBackground and cleared by
 * onActivityResumed.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.ui.StaticPathProvider;

import app.analytics.EventTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher implements LifecycleListener {
    /**
     * Built eagerly at class load, so getInstance needs no locking and returns this one object.
     */
    private static LifecycleDispatcher instance = new LifecycleDispatcher();
    /**
     * Net count of created activities not yet destroyed; it drops to 0 when the last one is
     * destroyed.
     */
    int                                activityCount;
    /**
     * Listeners hear every event before the dispatcher's own bookkeeping runs; nothing in this
     * class adds to the list.
     */
    List<LifecycleListener> listeners = new ArrayList<>();


    private LifecycleDispatcher() {
    }


    public static LifecycleDispatcher getInstance() {
        return instance;
    }

    // replaces the ActivityThread's Instrumentation so activity lifecycle calls reach this dispatcher
    public void hookInstrumentation() {
        try {
            // ActivityThread is hidden, so it is reached by reflection; currentActivityThread is
            // static, which is why invoke takes null as its receiver.
            Class<?> activitythread = Class.forName("android.app.ActivityThread");
            Object thread = activitythread.getDeclaredMethod("currentActivityThread").invoke(null);

            Field field = activitythread.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            // The previous Instrumentation is replaced outright, and TrackingInstrumentation calls
            // super first, so the framework still performs each lifecycle step before the
            // dispatcher hears of it.
            field.set(thread, new TrackingInstrumentation());
        } catch (Exception e) {
            // Any reflection failure is only printed, and the app then runs without the hooked
            // events.
            e.printStackTrace();
        }
    }

    public boolean isBackground() {
        App app = (App) App.getInstance();
        return App.isBackGround;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleListener ls : listeners) {
            ls.onActivityCreated(activity, savedInstanceState);
        }
        // Counting after the listener loop means listeners still see the previous count.
        activityCount++;

        // The launch time is kept in whole seconds, e.g. 12345678 ms becomes 12345.
        if (activity.getComponentName().getClassName().equals("com.dorrezo.writer.ui.splash.SplashActivity")) {
            App app = (App) App.getInstance();
            app.launchAppTime = System.currentTimeMillis() / 1000;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (LifecycleListener ls : listeners) {
            ls.onActivityDestroyed(activity);
        }

        // Decremented after listeners run, mirroring onActivityCreated.
        activityCount--;
        if (activityCount == 0) {
            if (activity.getLocalClassName().equals("ui.read.ReadPageActivity")) {
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pause, save, start and stop only forward to listeners; the dispatcher keeps no state for
        // them.
        for (LifecycleListener ls : listeners) {
            ls.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (LifecycleListener ls : listeners) {
            ls.onActivityResumed(activity);
        }

        String staticPath;
        // Activities implementing StaticPathProvider name their own page path; others fall back to
        // their class name.
        if (activity instanceof StaticPathProvider) {
            StaticPathProvider provider = (StaticPathProvider) activity;
            staticPath = provider.getStaticPath();
        } else {
            staticPath = activity.getComponentName().getClassName();
            boolean firstTips = CacheUtils.getInstance().getBoolean("first_tips", true);
            // Once first_tips is false (it defaults to true) the splash screen is not logged, and
            // this early return also skips the background check below.
            if ("com.dorrezo.writer.ui.splash.SplashActivity".equals(staticPath) && !firstTips) {
                return;
            }
        }
        // A provider returning null or an empty path still gets the class name.
        staticPath = TextUtils.isEmpty(staticPath) ? activity.getComponentName().getClassName() : staticPath;
        // Only a true result from logMappedView leads to asking whether the log at
        // App.getLogPath() is ready to upload.
        if (EventTracker.getInstance().logMappedView(
                App.getZLAnswerDevice(),
                staticPath,
                "", "native",
                UserSessionUtil.getUserIdString(),
                NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                AppUtil.getClientIp(),
                App.getZlAnswerAppInfo())) {
            if (EventTracker.getInstance().shouldUpload(App.getLogPath())) {
                AppUtil.startLogService();
            }
        }
        App app = (App) App.getInstance();
        // The flag is cleared before logging, so each return from background resets launch time
        // and logs one resume event.
        if (App.isBackGround) {
            App.isBackGround = false;
            app.launchAppTime = System.currentTimeMillis() / 1000;
            EventTracker.getInstance().logResume(App.getZLAnswerDevice(),
                    UserSessionUtil.getUserIdString(),
                    NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                    AppUtil.getClientIp(),
                    App.getZlAnswerAppInfo(), "");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleListener ls : listeners) {
            ls.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (LifecycleListener ls : listeners) {
            ls.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (LifecycleListener ls : listeners) {
            ls.onActivityStopped(activity);
        }
    }
}
