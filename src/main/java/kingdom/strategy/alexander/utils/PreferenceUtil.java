/*
 * Stores the app's settings and session values as key/value pairs in one private SharedPreferences
 * file named "wk_preferences". Every accessor opens that file through prefs. Most values are
 * strings read and written through get and set, each with its own default, while the ad counter,
 * the referer flag and a few counters use typed int or boolean entries. Writes use apply, so the
 * next read in the process sees the new value at once and the disk write happens later.
 */
package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * Each call looks the file up by name without caching it; MainTest also writes to this same
     * file by name, so renaming it here breaks those tests.
     */
    static SharedPreferences prefs(Context con) {
        return con.getSharedPreferences("wk_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns def when the key is absent; a key stored under another type, such as an int, makes
     * getString throw instead.
     */
    static String get(Context con, String key, String def) {
        return prefs(con).getString(key, def);
    }

    static void set(Context con, String key, String value) {
        prefs(con).edit().putString(key, value).apply();
    }

    public static int getAdDisplayCount(Context con) { return prefs(con).getInt("ad_count", 0); }
    /**
     * Reads the current count and writes it back plus one, so 0 becomes 1 and then 2 on the next
     * call; setZeroToAdDisplayCount puts it back to 0.
     */
    public static void increaseAdDisplayCount(Context con) { prefs(con).edit().putInt("ad_count", getAdDisplayCount(con) + 1).apply(); }
    public static void setZeroToAdDisplayCount(Context con) { prefs(con).edit().putInt("ad_count", 0).apply(); }

    /**
     * The id getters default to null, so callers can tell a value that was never stored from a
     * stored one, while the name and map getters default to "".
     */
    public static String getAllianceId(Context con) { return get(con, "alliance_id", null); }
    public static void setAllianceId(Context con, String value) { set(con, "alliance_id", value); }

    /** null until an id is stored. */
    public static String getDeviceID(Context con) { return get(con, "device_id", null); }
    public static void setDeviceID(Context con, String value) { set(con, "device_id", value); }

    public static String getEmbassyUserId(Context con) { return get(con, "embassy_user_id", null); }
    public static void setEmbassyUserId(Context con, String value) { set(con, "embassy_user_id", value); }
    public static String getKingdomName(Context con) { return get(con, "kingdom_name", ""); }
    public static void setKingdomName(Context con, String value) { set(con, "kingdom_name", value); }

    /**
     * The caller supplies the fallback; setNotificationsAvailable passes "test." when no last
     * world is stored.
     */
    public static String getLastWorld(Context con, String def) { return get(con, "last_world", def); }
    public static void setLastWorld(Context con, String value) { set(con, "last_world", value); }
    public static String getWorld(Context con) { return get(con, "world", null); }
    public static void setWorld(Context con, String value) { set(con, "world", value); }

    /**
     * The mail address is not kept in this file; it is read from AccountUtil.
     */
    public static String getMail(Context con) { return AccountUtil.getAccountAddress(con); }

    public static String getMapBaseID(Context con) { return get(con, "map_base_id", ""); }
    public static void setMapBaseID(Context con, String value) { set(con, "map_base_id", value); }
    public static String getMapPid(Context con) { return get(con, "map_pid", ""); }
    public static void setMapPid(Context con, String value) { set(con, "map_pid", value); }
    public static void setMapBaseCoordinate(Context con, String value) { set(con, "map_base_coordinate", value); }
    public static String getMapKingdomName(Context con) { return get(con, "map_kingdom_name", ""); }
    public static void setMapKingdomName(Context con, String value) { set(con, "map_kingdom_name", value); }
    /** "x_y"; the search result itself comes back as an extra, so this falls back on the map's base. */
    public static String getMapBaseCoordinate(Context con) { return get(con, "map_base_coordinate", "0_0"); }

    /**
     * Defaults to "export" until another operation type is stored.
     */
    public static String getOperationType(Context con) { return get(con, "operation_type", "export"); }
    public static void setOperationType(Context con, String value) { set(con, "operation_type", value); }

    public static String getReferer(Context con) { return get(con, "referer", null); }
    /**
     * Stored as a real boolean, unlike the "1"/"0" string flags below; false until set.
     */
    public static boolean getRefererSent(Context con) { return prefs(con).getBoolean("referer_sent", false); }
    public static void setRefererSent(Context con, boolean value) { prefs(con).edit().putBoolean("referer_sent", value).apply(); }

    public static String getRegistrationId(Context con) { return get(con, "registration_id", null); }
    public static void setRegistrationId(Context con, String value) { set(con, "registration_id", value); }

    /** null when logged out. */
    public static String getUserId(Context con) { return get(con, "user_id", null); }
    public static void setUserId(Context con, String value) { set(con, "user_id", value); }
    public static void setUserName(Context con, String value) { set(con, "user_name", value); }

    public static String getWorldLanguage(Context con) { return get(con, "world_language", ""); }
    public static void setWorldLanguage(Context con, String value) { set(con, "world_language", value); }

    /**
     * String flag: only the exact value "1" counts as loaded, so the default "0" and any other
     * text read as false. The setter only ever writes "1", and nothing in this class clears it.
     */
    public static boolean isLanguageLoaded(Context con) { return "1".equals(get(con, "language_loaded", "0")); }
    public static void setLanguageLoaded(Context con) { set(con, "language_loaded", "1"); }

    /**
     * Unlike language_loaded, this defaults to "1", so animations are on until something else is
     * stored; any value other than "1" turns them off.
     */
    public static boolean isAnimationsAvailable(Context con) { return "1".equals(get(con, "animations", "1")); }
    public static void setAnimationsAvailable(Context con, String value) { set(con, "animations", value); }
    /**
     * Music and sounds return the raw stored string, "1" when unset, and leave the comparison to
     * the caller.
     */
    public static String isMusicAvailable(Context con) { return get(con, "music", "1"); }
    public static void setMusicAvailable(Context con, String value) { set(con, "music", value); }
    public static String isSoundsAvailable(Context con) { return get(con, "sounds", "1"); }
    public static void setSoundsAvailable(Context con, String value) { set(con, "sounds", value); }

    /** Per world; worldKey is the world link, which ends with ".". */
    public static String isNotificationsAvailable(Context con, String worldKey) { return get(con, "notifications_" + worldKey, "1"); }
    /**
     * The key ends with the last world's name, for example "notifications_alex1." for world
     * "alex1.". It matches what isNotificationsAvailable reads only when that method is given the
     * same world.
     */
    public static void setNotificationsAvailable(Context con, String value) { set(con, "notifications_" + getLastWorld(con, "test."), value); }

    /**
     * Typed int and boolean entries that are written here but have no getter in this class.
     */
    public static void setAge(Context con, int value) { prefs(con).edit().putInt("age", value).apply(); }
    public static void setGuideIndicator(Context con, int value) { prefs(con).edit().putInt("guide_indicator", value).apply(); }
    public static void setTaskNotifierShown(Context con, boolean value) { prefs(con).edit().putBoolean("task_notifier_shown", value).apply(); }
}
