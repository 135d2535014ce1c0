/*
 * Tracks the most recently started activity so that a static call from anywhere can log a
 * navigation event naming it.
 */
package destiny.photomixer.caramel;

import android.app.Activity;
import android.util.Log;

// Follows the activity in front: CaramelApp builds one and hands it every started activity.
public class ActivityTracker {
    /**
     * Points at the last tracker built; until one is built, onNavigate logs nothing.
     */
    private static ActivityTracker tracker;
    private Activity currentActivity;

    public ActivityTracker(Activity activity) {
        currentActivity = activity;
        // Each new tracker replaces the static one, so only the latest instance is followed.
        tracker = this;
    }

    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    // Records an in-app navigation from the activity in front.
    public static void onNavigate() {
        if (tracker != null) {
            // StartPageTest reads these messages under this tag, so changing the wording breaks
            // that test.
            Log.d("ActivityTracker", "navigate from " + tracker.currentActivity.getClass().getSimpleName());
        }
    }
}
