/*
 * Holds the app-list and privacy-page URLs as mutable statics, which tests reassign, and a check
 * of whether the active network is connected.
 */
package destiny.photomixer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    // Settings: the app-list server and the privacy page, served on this machine by stubs/.
    public static String appListUrl = "http://localhost:8080/apps.json";
    public static String privacyPolicyUrl = "http://localhost:8080/privacy.html";

    // true when the active network is connected
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, so null counts as
        // offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
