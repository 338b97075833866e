/*
 * Runs once per process start: reads the app's version name, sets a cookie manager that accepts
 * all cookies as the default handler, so HttpURLConnection requests carry the server's session
 * cookie, and starts MediaService. The static fields are mutable values shared by all activities.
 */
package kingdom.strategy.alexander.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import kingdom.strategy.alexander.utils.MediaService;

/**
 * Holds the app-wide values, keeps the server's session cookie for every request and starts the
 * music service.
 */
public class WkApplication extends Application {

    public static String version;
    public static String lastWorld;
    public static String map_coord;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, so this path never leaves version null.
            version = "";
        }
        // Only set when no default exists, so an existing handler keeps its cookies.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
        startService(new Intent(this, MediaService.class));
    }
}
