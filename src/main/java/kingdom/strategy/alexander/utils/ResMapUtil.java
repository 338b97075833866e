package kingdom.strategy.alexander.utils;

import java.util.Locale;

import kingdom.strategy.alexander.R;

public class ResMapUtil {

    /** The drawable "unit_" + type (e.g. unit_swordsman), or unit_default when there is none. */
    public static int getImage(String type) {
        try {
            return R.drawable.class.getField("unit_" + type.toLowerCase(Locale.ROOT)).getInt(null);
        } catch (Exception e) {
            return R.drawable.unit_default;
        }
    }
}
