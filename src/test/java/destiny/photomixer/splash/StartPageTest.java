/*
 * Robolectric tests of StartPage: its buttons, permission requests, rating and privacy links, the
 * back button, and the ActivityTracker log written when the app starts activities. Network loss is
 * simulated by clearing the shadow ConnectivityManager's active network, and store lookups are
 * controlled through the shadow PackageManager.
 */
package destiny.photomixer.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import destiny.photomixer.Edit_Activity;
import destiny.photomixer.NetworkUtil;
import destiny.photomixer.R;
import destiny.photomixer.caramel.CaramelApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    private StartPage open() {
        return Robolectric.buildActivity(StartPage.class).setup().get();
    }

    @Test
    public void appStartsFromManifestAndTrackerFollowsStartedActivities() {
        // Robolectric creates the Application class named in the manifest, so this checks the
        // manifest names CaramelApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CaramelApp);
        StartPage page = open();
        for (int id : new int[]{R.id.start, R.id.creation, R.id.rate, R.id.privacy_policy, R.id.app_list}) {
            assertTrue(page.findViewById(id).isShown());
        }
        // Start opens Edit_Activity.
        page.findViewById(R.id.start).performClick();
        Intent start = shadowOf(page).getNextStartedActivity();
        assertEquals(Edit_Activity.class.getName(), start.getComponent().getClassName());
        Robolectric.buildActivity(Exit_Activity.class).setup().get().findViewById(R.id.btnno).performClick();
        // Each navigation logs the activity in front: first StartPage for its start button, then
        // Exit_Activity for its no button, which shows the tracker followed the newly started exit
        // page.
        assertEquals(Arrays.asList("navigate from StartPage", "navigate from Exit_Activity"),
                Arrays.asList(ShadowLog.getLogsForTag("ActivityTracker").stream().map(log -> log.msg).toArray()));
    }

    @Test
    public void permissionsAskedWhenMissingAndReadDenialToasts() {
        StartPage page = open();
        // With no permissions granted, opening the page requests all three.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA), Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions));
        // The first result is granted, so the later denial causes no toast; only the first result
        // decides.
        page.onRequestPermissionsResult(StartPage.REQUEST_PERMISSIONS, new String[0],
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowToast.getLatestToast());
        page.onRequestPermissionsResult(StartPage.REQUEST_PERMISSIONS, new String[0],
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied first result shows the toast.
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Once all three are granted, opening the page requests nothing.
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    @Test
    public void rateOpensMarketThenWebStoreThenToastsOffline() {
        StartPage page = open();
        page.findViewById(R.id.rate).performClick();
        // Rating first opens the store app's market link.
        assertEquals(Uri.parse("market://details?id=destiny.photomixer"), shadowOf(page).getNextStartedActivity().getData());

        // No app handles market: only the web store page resolves.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=destiny.photomixer");
        // checkActivities makes startActivity fail for an intent nothing resolves, so the market
        // intent fails and the page falls back to the web store address registered next.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web),
                ShadowResolveInfo.newResolveInfo("browser", "browser"));
        page.findViewById(R.id.rate).performClick();
        assertEquals(web, shadowOf(page).getNextStartedActivity().getData());

        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.rate).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        // Offline, rating starts nothing and shows a toast instead.
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyOpensItsUrlWhenOnline() {
        StartPage page = open();
        page.findViewById(R.id.privacy_policy).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The privacy button opens whatever NetworkUtil.privacyPolicyUrl holds when it is pressed.
        assertEquals(Uri.parse(NetworkUtil.privacyPolicyUrl), view.getData());
    }

    @Test
    public void backOpensExitPage() {
        StartPage page = open();
        page.onBackPressed();
        // Back opens the exit page.
        assertEquals(Exit_Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
