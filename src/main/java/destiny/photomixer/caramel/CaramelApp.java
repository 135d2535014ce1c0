/*
 * Registers itself for activity lifecycle callbacks when the application is created, builds one
 * ActivityTracker from the first activity created, and passes every later activity start to that
 * tracker; the other callbacks do nothing.
 */
package destiny.photomixer.caramel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CaramelApp extends Application implements Application.ActivityLifecycleCallbacks {
    private boolean firstCreate = true;
    private ActivityTracker activityTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        // Only the first creation builds the tracker; activities created later share the same one.
        if (firstCreate) {
            activityTracker = new ActivityTracker(activity);
            firstCreate = false;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Relies on onActivityCreated having run before any start, since activityTracker is null
        // until then.
        activityTracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
