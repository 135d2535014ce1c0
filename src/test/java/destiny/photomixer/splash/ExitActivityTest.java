/*
 * Robolectric tests of Exit_Activity's rate dialog and its yes and no buttons. The dialog appears
 * 500 ms after the page opens; choosing rate now stores a counter in SharedPreferences and opens
 * the store, after which later visits count up under another key until the fifth visit clears the
 * preferences and asks again. The yes and no buttons close the app or return to StartPage.
 */
package destiny.photomixer.splash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import destiny.photomixer.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    // Opens the exit page and returns the rate dialog it shows 500 ms later, or null.
    private Dialog visit() {
        // Resets the recorded dialogs so a dialog from an earlier visit is not mistaken for this
        // one.
        ShadowDialog.reset();
        Robolectric.buildActivity(Exit_Activity.class).setup();
        // No dialog may appear before the 500 ms delay has passed.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog already dismissed counts as not shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Exit_Activity.PREF_NAME, 0);
    }

    @Test
    public void rateDialogLaterAndCloseDismissRateNowStoresCounterAndOpensMarket() {
        // Both rate later and close dismiss the dialog without storing the rating counter.
        for (int button : new int[]{R.id.rate_later, R.id.dialog_close}) {
            Dialog dialog = visit();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertFalse(prefs().contains("Counter_Later_Now"));
        Dialog dialog = visit();
        // Rate now stores 5 under Counter_Later_Now and starts the store intent for this app.
        dialog.findViewById(R.id.rate_now).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(5, prefs().getInt("Counter_Later_Now", 0));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=destiny.photomixer"), market.getData());
        // Right after rating, the next visit shows no dialog.
        assertNull(visit());
    }

    @Test
    public void afterRatingFifthVisitClearsPrefsAndAsksAgain() {
        visit().findViewById(R.id.rate_now).performClick();
        // Visits one to four after rating show no dialog and count 1 to 4 under the key iii.
        for (int i = 1; i < 5; i++) {
            assertNull(visit());
            assertEquals(i, prefs().getInt("iii", 0));
        }
        // The fifth visit shows the dialog again and clears every stored preference.
        assertTrue(visit() != null);
        assertTrue(prefs().getAll().isEmpty());
        // With the preferences empty, the next visit asks again.
        assertTrue(visit() != null);
    }

    @Test
    public void yesLeavesNoReturnsToStartAndBackStays() {
        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        // Back does not finish the exit page.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());

        exit.findViewById(R.id.btnno).performClick();
        Intent start = shadowOf(exit).getNextStartedActivity();
        assertEquals(StartPage.class.getName(), start.getComponent().getClassName());
        // No restarts StartPage with CLEAR_TOP, which removes any activities above it in the task.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        exit.findViewById(R.id.btnyes).performClick();
        assertTrue(exit.isFinishing());
        // Yes finishes the page, and the first broadcast sent is ACTION_CLOSE.
        assertEquals("ACTION_CLOSE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
