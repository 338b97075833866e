/*
 * Each app_launched call counts launches and records the first-launch time in the "apprater"
 * preferences. Once both thresholds pass, it shows a three-button dialog whose choices either stop
 * all prompts or restart the count.
 */
package kingdom.strategy.alexander.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/** Asks for a store rating once the app has been used a few days and launches. */
public class AppRater {

    /**
     * Both must be met: at least 7 launches and 3 days since the first launch.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(final Context con) {
        final SharedPreferences prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once Rate or No, thanks sets this flag, nothing is counted any more.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        long launches = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 marks an unset time, so the first call stores the current time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).apply();
        // E.g. the 7th launch 2 days after the first still returns, and the prompt waits until 3
        // days have passed; 24L keeps the millisecond product in long.
        if (launches < LAUNCHES_UNTIL_PROMPT || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24L * 3600 * 1000) {
            return;
        }
        new AlertDialog.Builder(con)
                .setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The store app link is tried first; with no handler for it, the web
                            // page is opened instead.
                            con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kingdom.strategy.alexander")));
                        } catch (ActivityNotFoundException e) {
                            con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=kingdom.strategy.alexander")));
                        }
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets the count to 0 and the start to now, so the next prompt needs 7
                        // more launches and 3 more days.
                        prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
