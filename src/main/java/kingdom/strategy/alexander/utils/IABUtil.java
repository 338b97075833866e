package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

/** Purchases consumed but not yet confirmed by the game server, keyed by order id as "orderId-wkiap-signature-wkiap-json". */
public class IABUtil {

    private static SharedPreferences prefs(Context con) {
        return con.getSharedPreferences("consumed_purchases", Context.MODE_PRIVATE);
    }

    public static void addConsumedPurchaseInfo(Context con, String orderId, String signature, String originalJson) {
        prefs(con).edit().putString(orderId, orderId + "-wkiap-" + signature + "-wkiap-" + originalJson).apply();
    }

    /** One stored entry, or null when there is none. */
    public static String getConsumedPurchaseInfo(Context con) {
        Iterator<?> entries = prefs(con).getAll().values().iterator();
        return entries.hasNext() ? (String) entries.next() : null;
    }

    public static void removeConsumedPurchaseInfo(Context con, String orderId) {
        prefs(con).edit().remove(orderId).apply();
    }

    public static boolean isAnyConsumedPurchaseExist(Context con) {
        return !prefs(con).getAll().isEmpty();
    }
}
