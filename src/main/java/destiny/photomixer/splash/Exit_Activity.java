/*
 * Exit screen reached from the start page. On creation it advances a visit counter kept in the
 * "mypref" preferences and may post a rating dialog half a second later. It then fills a
 * four-column grid with promoted apps and wires the Yes and No buttons. The grid reads
 * StartPage.gridApps when that in-memory list has entries, otherwise the copy StartPage saved
 * under gridListKey. Tapping an app opens its link when the network is up; Rate Now records the
 * rating in preferences and opens the store page.
 */
package destiny.photomixer.splash;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import destiny.photomixer.NetworkUtil;
import destiny.photomixer.R;
import destiny.photomixer.caramel.ActivityTracker;

import java.util.Collections;

public class Exit_Activity extends Activity {

    //PERFRENCE_NAME
    public static final String PREF_NAME = "mypref";

    TextView btnYes, btnNo;
    TextView exitText;
    AppAdapter adapter;
    private SharedPreferences prefs;
    /**
     * Shared by every write in this class; each write takes a fresh editor from prefs and commits
     * synchronously before anything is read back.
     */
    private SharedPreferences.Editor editor;
    /**
     * Key stored as "true" by Rate Now; it is removed again when the preferences are cleared.
     */
    private String rateKey;
    /**
     * When prefs hold this key, onCreate skips the first delayed rate dialog.
     */
    private String lastKey;
    private RecyclerView recyclerView;

    //show rate dialog
    private void showRateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.app_rate);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Tapping outside does not dismiss it; the user must choose Rate Now, Later or the close
        // icon.
        dialog.setCanceledOnTouchOutside(false);


        TextView rateNow = dialog.findViewById(R.id.rate_now);
        RatingBar rateBar = dialog.findViewById(R.id.rate_bar);

        TextView rateLater = dialog.findViewById(R.id.rate_later);

        ImageView cancelDialog = dialog.findViewById(R.id.dialog_close);


        // Pre-set to five stars; the listeners below do not read the rating.
        rateBar.setRating(5);


        rateNow.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                try {
                    editor = prefs.edit();
                    // Counter_Later_Now is set to 5 on click of rate now
                    editor.putInt("Counter_Later_Now", 5);
                    // rateKey is set to true on click of rate now
                    editor.putString(rateKey, "true");
                    // commit writes synchronously, so both values are stored before the store
                    // intent is fired.
                    editor.commit();
                    /*Open this app in the app store*/
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market" +
                                    "://details?id="
                                    + getPackageName()));
                    // Values committed above stay saved even if this launch throws; the catch
                    // swallows the exception and finally still dismisses the dialog.
                    startActivity(browserIntent);
                } catch (Exception e) {

                } finally {
                    dialog.dismiss();
                }

            }
        });

        // Later and the close icon only dismiss, leaving preferences untouched, so the visit
        // counting in onCreate is unaffected.
        rateLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);

        prefs = getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Counter_Later_Now is set to 5 on click of rate now
        int counter = prefs.getInt("Counter_Later_Now", 0);
        // current value of "iii"
        int visits = prefs.getInt("iii", 0);

        // Worked example: before any Rate Now the counter is 0, so 0 < 0 fails and "iii" stays
        // absent. After Rate Now stores 5, successive openings raise "iii" to 1, 2, 3, 4, 5. On
        // the opening that reaches 5, all of "mypref" is cleared below, which drops the counter
        // back to 0.
        if (visits < counter) {
            // increment "iii" and store in editor
            editor = prefs.edit();
            editor.putInt("iii", visits + 1);
            editor.commit();
        } else {
            // otherwise remove "iii" and store in editor
            editor = prefs.edit();
            // Removing the key gives the same read-back as writing 0, since getInt falls back to
            // 0.
            editor.remove("iii");
            editor.commit();
        }
        // retrieving "iii" after the update
        int updatedVisits = prefs.getInt("iii", 0);


        if (!prefs.contains(lastKey)) {
            // Posted on this thread's looper after 500 ms, so the dialog opens once onCreate has
            // returned.
            new Handler().postDelayed(new DelayedRateDialog(), 500);
        }

        // clear all preferences once "iii" reaches 5

        if (updatedVisits == 5) {

            editor = prefs.edit();
            // clear wipes every key in "mypref", including Counter_Later_Now and rateKey, which
            // restarts the cycle.
            editor.clear();
            editor.commit();
            new Handler().postDelayed(new DelayedRateDialog(), 500);

        }

        // Initialise all layout views
        btnYes = findViewById(R.id.btnyes);
        btnNo = findViewById(R.id.btnno);
        exitText = findViewById(R.id.imageView1);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(Exit_Activity.this.getApplicationContext(), 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new ItemClickListener(Exit_Activity.this,
                        new ItemClickListener.ItemClickCallback() {
                            @Override
                            public void onItemClick(View view, final int position) {
                                // Clicks resolve position against the adapter's list, the one
                                // the grid shows.
                                if (NetworkUtil.isNetworkAvailable(Exit_Activity.this)) {

                                    // A link that can't be opened shows a toast.
                                    try {
                                        AppItem appItem = adapter.getItem(position);
                                   /*
                                   Open these app with the link
                                    */
                                        Uri link = Uri.parse(appItem.getLink());
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, link);
                                        Exit_Activity.this.startActivity(browserIntent);
                                    } catch (Exception ex) {
                                        Toast.makeText(Exit_Activity.this, "Could not open the app", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(Exit_Activity.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                )
        );


        btnYes.setOnClickListener(new View.OnClickListener() {


            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                try {
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity. The broadcast reaches any receivers registered for
                    // "ACTION_CLOSE", and a failure is only logged.
                    finishAffinity();
                    sendBroadcast(new Intent("ACTION_CLOSE"));

                    finish();
                } catch (Exception e) {

                    e.printStackTrace();
                }


            }
        });
        // Return to the start page on click NO button
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), StartPage.class);
                // With CLEAR_TOP, if StartPage is already in the task, the activities above it,
                // this one included, are finished.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                ActivityTracker.onNavigate();


            }
        });
        // Any exception in this block is swallowed, leaving the grid without an adapter.
        try {
            // Online, the adapter holds the same static list StartPage filled; offline it gets a
            // fresh list from preferences even when the static list has entries.
            if (StartPage.gridApps.size() >= 1) {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    adapter = new AppAdapter(Exit_Activity.this, StartPage.gridApps);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter = new AppAdapter(Exit_Activity.this,
                            StartPage.loadApps(Exit_Activity.this, StartPage.gridListKey));
                    recyclerView.setAdapter(adapter);
                }
                // Runs after the adapter is set; online, the grid shows this reordered list.
                Collections.shuffle(StartPage.gridApps);
            } else if (StartPage.loadApps(Exit_Activity.this, StartPage.gridListKey) != null && StartPage.loadApps(Exit_Activity.this, StartPage.gridListKey).size() > 0) {
                // Reached when StartPage.gridApps is empty; loadApps returns null when nothing was
                // saved, hence the null check before the size check.
                adapter = new AppAdapter(Exit_Activity.this, StartPage.loadApps(Exit_Activity.this, StartPage.gridListKey));
                recyclerView.setAdapter(adapter);

            }
        } catch (Exception e) {
        }

    }

    // Back button is disabled on the exit page
    @Override
    public void onBackPressed() {

    }


    // Shows the rate dialog; posted with a delay
    class DelayedRateDialog implements Runnable {
        @Override
        public void run() {
            showRateDialog(Exit_Activity.this);
        }
    }
}
