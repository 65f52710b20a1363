/*
 * Application subclass that, when the process starts, sets up the data manager, the BLE manager
 * and crash reporting, then registers a lifecycle callback that logs each activity transition and
 * remembers the most recently started activity. Static getters hand the application, its context
 * and that activity to code that has no context of its own. getContext and getCurrentActivity
 * return null until onCreate and the first onActivityStarted have run.
 */
package com.sz.ndspaef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sz.blemanager.bluetooth.BleManager;
import com.sz.ndspaef.uitls.DataManager;
import com.sz.ndspaef.uitls.LLog;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
    /**
     * Static so helpers can reach them without a reference; they are set from onCreate and the
     * lifecycle callback on the main thread.
     */
    private static MyApplication instance;
    private static Context context;
    private static Activity currentActivity;
    @Override
    public void onCreate() {
        super.onCreate();
        dataManager = DataManager.getInstance(this);
        // The statics are assigned before BleManager.init, so code called from there already sees
        // getContext and getInstance.
        context = this;
        instance = this;

        BleManager.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Registered here, so the callback sees every activity the app creates after launch.
        registerActivityLifecycleCallbacks(new AppLifecycleCallback());
    }
    private DataManager dataManager;

    class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LLog.d("Application","===onActivityCreated===="+activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LLog.d("Application","===onActivityStarted===="+activity);
            // Only onActivityStarted updates this, so it holds the activity that most recently
            // became visible, including one returned to via back navigation.
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LLog.d("Application","===onActivityResumed===="+activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LLog.d("Application","===onActivityPaused===="+activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LLog.d("Application","===onActivityStopped===="+activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LLog.d("Application","===onActivitySaveInstanceState===="+activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LLog.d("Application","===onActivityDestroyed===="+"");
        }
    }

    /**
     * Normally returns the object the system created and stored in onCreate; the class lock guards
     * the null check against concurrent callers.
     */
    public static MyApplication getInstance() {
        synchronized (MyApplication.class) {
            if (instance == null) {
                instance = new MyApplication();
            }
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
