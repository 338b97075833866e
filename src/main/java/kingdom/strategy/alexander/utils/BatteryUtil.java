/*
 * Every method reads the current sticky battery broadcast again through battery(); a missing
 * broadcast becomes an empty Intent, so each extra then reads as -1.
 */
package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Reads the sticky battery broadcast. */
public class BatteryUtil {

    private static Intent battery(Context con) {
        Intent i = con.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With a null receiver, registerReceiver only returns the sticky intent and registers
        // nothing.
        return i != null ? i : new Intent();
    }

    public static boolean isChargerAC(Context con) {
        return battery(con).getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
    }

    public static boolean isBatteryFull(Context con) {
        Intent i = battery(con);
        int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1), scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // level > 0 keeps the -1 defaults from counting as full; e.g. 100 of 100 is full, 99 of
        // 100 is not.
        return level > 0 && level == scale;
    }

    /** "level/scale_plugged_status_temperature_voltage". */
    public static String getBatteryInfo(Context con) {
        Intent i = battery(con);
        // E.g. "85/100_2_3_300_4100"; any absent extra shows as -1.
        return i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "/" + i.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                + "_" + i.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) + "_" + i.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                + "_" + i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) + "_" + i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
    }
}
