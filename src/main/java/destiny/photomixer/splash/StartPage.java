/*
 * Home screen that requests storage and camera permissions, shows a three-column grid of promoted
 * apps, and links to the editor, saved creations, the store page and the privacy policy.
 * AppListLoader fetches the app list as JSON: its first six entries fill featuredApps, shown here,
 * and the rest fill gridApps, which Exit_Activity shows. Both static lists are also saved as Gson
 * JSON in the default preferences for offline use. startLoading runs on creation, and
 * NetworkReceiver schedules a delayed refetch through fetchAppsDelayed when connectivity changes;
 * the fetched flag stops a repeat after a successful response.
 */
package destiny.photomixer.splash;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import destiny.photomixer.Edit_Activity;
import destiny.photomixer.MyCreationActivity;
import destiny.photomixer.NetworkUtil;
import destiny.photomixer.R;
import destiny.photomixer.caramel.ActivityTracker;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartPage extends Activity {

    public final static int REQUEST_PERMISSIONS = 1;
    public static String appListKey = "applistmain";
    public static String gridListKey = "appgridback";
    /**
     * Static, so it outlives this activity within the process; Exit_Activity reads and shuffles
     * it, and AppListLoader clears it before each fetch.
     */
    public static ArrayList<AppItem> gridApps = new ArrayList<>();
    public static ArrayList<AppItem> featuredApps = new ArrayList<>();
    static String accountLinkKey = "account_link";
    static String dataKey = "data";
    static String iconKey = "app_icon";

    static String nameKey = "app_name";
     static String linkKey = "app_link";
    BroadcastReceiver networkReceiver;
    /**
     * Set only when a loader gets a non-null response, even if parsing then fails. It is cleared
     * by the offline path and by NetworkReceiver, and checked by fetchAppsDelayed.
     */
    boolean fetched = false;
    boolean pending = false;
    private LinearLayout firstLayout, secondLayout;
    private RelativeLayout rootLayout;
    private RecyclerView appRecycler;
    private AppAdapter adapter;
    private Bitmap bitmap;
    private File cacheFile;
    private ActivityTracker caramelHelper;


    public static ArrayList<AppItem> loadApps(Context context, String key) {

        // Returns null when nothing is stored under key, since getString then gives null and Gson
        // maps a null string to null; callers check for this.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new Gson().fromJson
                (preferences.getString(key, null),
                        new TypeToken<ArrayList<AppItem>>() {
                        }.getType());
    }

    private void startLoading() {
        pending = true;
        // A non-empty list means a load already happened in this process, so the in-memory copy is
        // shown without a new fetch.
        if (featuredApps.size() == 0) {
            if (NetworkUtil.isNetworkAvailable(StartPage.this)) {
                new AppListLoader(NetworkUtil.appListUrl, StartPage.this).execute();

            } else {
                fetched = false;
                // Offline with no saved list, the grid stays empty until NetworkReceiver triggers
                // a fetch.
                if (loadApps(StartPage.this, appListKey) != null) {
                    try {
                        showSaved(StartPage.this);
                    } catch (Exception e) {

                    }
                }

            }
        } else {
            showFeatured(StartPage.this);
        }
    }

    private void openMarketPage() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Uri uri = Uri.parse("market" + "://details?id=" + getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The store opens in its own task and is not kept in this app's history.
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goMarket);
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the market scheme; the web page is the
                // fallback.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));

            }
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
        }

    }

    // Ask storage and camera permissions
    private void askStoragePermissions() {
        // The result arrives in onRequestPermissionsResult with REQUEST_PERMISSIONS as the request
        // code.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                },
                REQUEST_PERMISSIONS
        );
    }

    void saveAppList(Context context, ArrayList<AppItem> data, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        // The whole list is serialized on each call and replaces the previous value under key;
        // commit writes synchronously.
        edit.putString(key, new Gson().toJson(data));
        edit.commit();
    }

    // check storage and camera permissions
    public boolean hasStoragePermissions() {
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

        // True only when all three permissions are granted.
        return readPermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    // fetch the app list after a 4 second delay
    public void fetchAppsDelayed(final Context context) {

        System.out.println("DD-okok");
        // After 4000 ms the conditions are checked again, so a load that succeeded during the wait
        // prevents a second fetch. Any failure in starting the loader is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!fetched && NetworkUtil.isNetworkAvailable(StartPage.this)
                ) {
                    try {
                        if (featuredApps.size() == 0) {
                            new AppListLoader(NetworkUtil.appListUrl, context).execute();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }, 4000);
    }

    // Open privacy policy links
    public void openPrivacyPolicy() {
        if (NetworkUtil.isNetworkAvailable(StartPage.this)) {
            Uri uri = Uri.parse(NetworkUtil.privacyPolicyUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    void showFeatured(Context context) {
        adapter = new AppAdapter(context, featuredApps);
        // The adapter is rebuilt either way, but an empty list leaves whatever adapter the grid
        // already had on screen.
        if (featuredApps.size() != 0) {
            appRecycler.setAdapter(adapter);
        }
    }

    void showSaved(Context context) {
        // Callers must make sure a saved list exists, because loadApps returns null otherwise.
        adapter = new AppAdapter(context, loadApps(StartPage.this, appListKey));
        appRecycler.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // This activity is not finished; Exit_Activity's No button returns to it with CLEAR_TOP.
        startActivity(new Intent(getApplicationContext(), Exit_Activity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_page);
        if (!hasStoragePermissions()) {
            askStoragePermissions();
        }
        // The recycler must be set up before startLoading, which may attach an adapter to it right
        // away.
        appRecycler = findViewById(R.id.app_list);
        appRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        startLoading();
        networkReceiver = new NetworkReceiver();
        // Registered for connectivity changes here and unregistered in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent start = new Intent(StartPage.this, Edit_Activity.class);
                // With CLEAR_TOP, if Edit_Activity is already in the task, the activities above it
                // are finished instead of a second copy being stacked on top.
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(start);
                ActivityTracker.onNavigate();
            }
        });
        findViewById(R.id.creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(StartPage.this.getApplicationContext(),
                        MyCreationActivity.class);
                StartPage.this.startActivity(intent1);
                ActivityTracker.onNavigate();
            }
        });
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarketPage();
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {

            // Index 0 is READ_EXTERNAL_STORAGE because results follow the request order; a denial
            // of only write or camera shows no toast.
            boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!readGranted) {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs once per execute. onPreExecute empties both static lists on the UI thread,
     * doInBackground downloads the JSON from url (the params are unused), and onPostExecute parses
     * it on the UI thread and shows the featured apps.
     */
    private class AppListLoader extends AsyncTask<String, String, JSONObject> {
        String url;
        Context context;
        JSONArray items = new JSONArray();

        AppListLoader(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return new JsonFetcher().getJson(url);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                // Set before parsing, so even a JSONException marks the list as fetched and stops
                // fetchAppsDelayed from retrying.
                fetched = true;

                try {

                    items = jsonObject.getJSONArray(dataKey);
                    for (int i = 0; i < items.length(); i++) {
                        AppItem app = new AppItem();
                        // getString throws when a key is missing, which aborts the loop; items
                        // already added stay in the lists and showFeatured is skipped.
                        JSONObject c = items.getJSONObject(i);

                        // Storing each json item in variable

                        String name = c.getString(nameKey);
                        String link = c.getString(linkKey);
                        String account_link = c.getString(accountLinkKey);
                        String app_icon = c.getString(iconKey);
                        //assign values to the item
                        app.setName(name);
                        app.setLink(link);
                        app.setAccountLink(account_link);
                        app.setIcon(app_icon);
                        // Worked example: for 10 items, indexes 0–5 go to featuredApps and 6–9 go
                        // to gridApps. Each list is saved again after every addition, so the
                        // featured list is written 6 times and the grid list 4 times.
                        if (i < 6) {
                            //the first six apps are featured and stored in shared preferences under appListKey
                            featuredApps.add(app);
                            saveAppList(context, featuredApps, appListKey);
                        } else if (i > 5) {
                            //the remaining apps go to the grid and are stored under gridListKey
                            gridApps.add(app);
                            saveAppList(context, gridApps, gridListKey);
                        }
                    }
                    showFeatured(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared before the download, so a failed fetch leaves both lists empty and later
            // calls treat the data as not loaded.
            featuredApps.clear();
            gridApps.clear();
        }

    }

    /**
     * Reacts to each connectivity broadcast by scheduling a delayed fetch when a network is up.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        boolean firstCheck = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Network Available ", "Flag No 11");
            if (firstCheck) {
                firstCheck = false;
                pending = true;
                Log.d("Network Available ", "Flag No 22");
            }

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Either network being available is enough to go on; NetworkUtil then makes the final
            // check.
            if (wifiNetwork.isAvailable() || mobileNetwork.isAvailable()) {
                Log.d("Network Available ", "Flag No 1");
                if (NetworkUtil.isNetworkAvailable(StartPage.this)) {
                    Log.d("Network Available ", "Flag No 2");
                    // fetched is reset right after scheduling. The fetch still happens 4000 ms
                    // later only if no loader succeeds in between and featuredApps is empty.
                    fetchAppsDelayed(context);
                    pending = false;
                    fetched = false;
                }

            }

        }
    }

}
