/*
 * Robolectric tests of the start page's app list and the exit page's grid. Each test serves
 * stubs/apps.json from a local HttpServer and points NetworkUtil.appListUrl at it, then opens
 * StartPage and waits for its background loading to finish. The tests check that the first six
 * apps are shown and both lists are saved for offline use, that a connectivity broadcast fetches
 * after four seconds, that failed or malformed responses leave the page empty, and that grid taps
 * open links only while online. The static lists on StartPage persist between tests, so setUp
 * clears them.
 */
package destiny.photomixer.splash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import destiny.photomixer.NetworkUtil;
import destiny.photomixer.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private HttpServer server;
    private ShadowConnectivityManager network;

    @Before
    public void setUp() throws Exception {
        // These static lists outlive each test, so they are emptied to start every test with
        // nothing loaded.
        StartPage.featuredApps.clear();
        StartPage.gridApps.clear();
        // The stub is read with a path relative to the working directory, so tests must run from
        // the module folder.
        serve(new String(Files.readAllBytes(Paths.get("stubs/apps.json")), StandardCharsets.UTF_8));
        network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // Serves body at every path and points NetworkUtil.appListUrl at it.
    private void serve(final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        NetworkUtil.appListUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json";
    }

    // Waits for every AsyncTask queued so far, then runs their onPostExecute.
    private static void finishLoading() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in queue order, so the marker finishes only
        // after every earlier task's background work; idling the main looper then delivers their
        // onPostExecute calls.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // The 10-second limit makes a stuck load fail the test instead of hanging it.
        marker.get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    private static StartPage openStartPage() throws Exception {
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        finishLoading();
        return page;
    }

    private static int shown(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A list with no adapter yet counts as showing nothing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void tap(View view) {
        // getX and getY are relative to the parent, so the event is dispatched to the parent at
        // the view's centre.
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View parent = (View) view.getParent();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and up at one point 50 ms apart form a single tap for the ItemClickListener's
        // gesture detector.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void startPageShowsFirstSixAndSavesBothLists() throws Exception {
        StartPage page = openStartPage();
        assertEquals(6, shown(page, R.id.app_list));
        // The saved featured list holds Sample App 6 at index 5, and the next app starts the saved
        // grid list of two.
        assertEquals("Sample App 6", StartPage.loadApps(page, StartPage.appListKey).get(5).getName());
        assertEquals(2, StartPage.loadApps(page, StartPage.gridListKey).size());
        assertEquals("Sample App 7", StartPage.gridApps.get(0).getName());
    }

    @Test
    public void savedListsAreShownOffline() throws Exception {
        openStartPage();
        StartPage.featuredApps.clear();
        StartPage.gridApps.clear();
        // No active network makes NetworkUtil.isNetworkAvailable return false, so only the saved
        // lists can supply items.
        network.setActiveNetworkInfo(null);
        assertEquals(6, shown(openStartPage(), R.id.app_list));
        assertEquals(2, shown(Robolectric.buildActivity(Exit_Activity.class).setup().get(), R.id.recycler_view));
    }

    @Test
    public void connectivityBroadcastFetchesAfterFourSeconds() throws Exception {
        // Starting offline means nothing is fetched when the page opens.
        network.setActiveNetworkInfo(null);
        StartPage page = openStartPage();
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // At 3.9 s after the broadcast nothing has been fetched yet; one more 100 ms step reaches
        // 4 s and the list loads.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        finishLoading();
        assertEquals(0, shown(page, R.id.app_list));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        finishLoading();
        assertEquals(6, shown(page, R.id.app_list));
    }

    @Test
    public void failedFetchLeavesPageEmptyAndItemWithoutKeyEndsLoop() throws Exception {
        // Port 1 refuses the connection, so the fetch fails and nothing is shown.
        NetworkUtil.appListUrl = "http://127.0.0.1:1/apps.json";
        assertEquals(0, shown(openStartPage(), R.id.app_list));
        // Three bodies: one that is not JSON, a list with no apps, and a data list whose second
        // item lacks most keys.
        for (String body : new String[]{"not json", "{\"apps\": []}", "{\"data\": [{\"app_name\": \"A\", "
                + "\"app_link\": \"B\", \"account_link\": \"C\", \"app_icon\": \"D\"}, {\"app_name\": \"E\"}]}"}) {
            server.stop(0);
            serve(body);
            assertEquals(0, shown(openStartPage(), R.id.app_list));
            // Only the third body, the one containing E, leaves one featured app: the fully keyed
            // item A, with parsing stopped at the item missing keys.
            assertEquals(body.contains("E") ? 1 : 0, StartPage.featuredApps.size());
        }
        // The single parsed item was saved, so loading the saved list returns A.
        assertEquals("A", StartPage.loadApps(RuntimeEnvironment.getApplication(), StartPage.appListKey).get(0).getName());
    }

    @Test
    public void exitGridShowsOtherAppsAndOpensTappedLink() throws Exception {
        openStartPage();
        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = exit.findViewById(R.id.recycler_view);
        // The grid lays out four columns and holds the two apps beyond the featured six.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        shadowOf(exit).clearNextStartedActivities();
        // Tapping the second cell opens that app's link.
        tap(grid.getChildAt(1));
        assertEquals(Uri.parse(StartPage.gridApps.get(1).getLink()), shadowOf(exit).getNextStartedActivity().getData());

        network.setActiveNetworkInfo(null);
        // Offline, the tap starts nothing and shows a toast instead.
        tap(grid.getChildAt(1));
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());

        // Online again with only the saved list: the tap opens the app that the grid shows.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clearing the static list makes the new exit page fill its grid from the saved list.
        StartPage.gridApps.clear();
        exit = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        grid = exit.findViewById(R.id.recycler_view);
        shadowOf(exit).clearNextStartedActivities();
        tap(grid.getChildAt(1));
        assertEquals(Uri.parse("market://details?id=sample.app8"), shadowOf(exit).getNextStartedActivity().getData());
    }
}
