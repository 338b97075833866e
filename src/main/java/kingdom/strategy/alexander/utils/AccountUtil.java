/*
 * Reads and stores device and account details: the address and a device id kept in preferences
 * through PreferenceUtil, plus build, package and root checks.
 */
package kingdom.strategy.alexander.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

public class AccountUtil {

    public static final String ROOTED_DEVICE = "rooted";

    public static void setAccountAddress(Context con, String address) {
        PreferenceUtil.set(con, "mail", address);
    }

    /** The stored address, else the first account's name on the device, else "". */
    public static String getAccountAddress(Context con) {
        String mail = PreferenceUtil.get(con, "mail", null);
        if (mail != null) {
            return mail;
        }
        // Listing accounts may throw, e.g. without permission; any exception falls through to the
        // empty string.
        try {
            Account[] accounts = AccountManager.get(con).getAccounts();
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** The device's id, or a random one kept in the preferences when the device has none. */
    public static String getWKID(Context con) {
        // ANDROID_ID is used when present; only when it is null is a random UUID made once, then
        // reused from the "wkid" preference.
        String id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = PreferenceUtil.get(con, "wkid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                PreferenceUtil.set(con, "wkid", id);
            }
        }
        return id;
    }

    public static String getBuildVersion() {
        // Falls back to the SDK number as text, e.g. "28", when RELEASE is null.
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "" + Build.VERSION.SDK_INT;
    }

    public static boolean controlPackage(Context con) {
        // True only when the running package name is exactly this one.
        return con.getPackageName().equals("kingdom.strategy.alexander");
    }

    public static boolean isRooted() {
        // True as soon as any one of these five su or Superuser paths exists.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
