/*
 * Formats numbers and times for display: seconds as clock text, whole numbers with dot grouping or
 * shortened with K and M, and a single placeholder substitution. Each parsing path catches
 * failures and returns a fallback instead of throwing.
 */
package kingdom.strategy.alexander.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TextConvertUtil {

    /** "1:02:03", or "02:03" under an hour. */
    public static String convertSecondsToString(long seconds) {
        // Negative input is clamped to zero, so it shows as "00:00".
        seconds = Math.max(0, seconds);
        // 3723 s gives h = 1, m = 62 % 60 = 2 and s = 3, so "1:02:03"; 90 s has no hour and gives
        // "01:30".
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%02d:%02d", m, s);
    }

    public static String convertSecondsToString(String seconds) {
        try {
            // Fractional text is truncated, so "90.7" becomes 90 s; null or unparseable text
            // yields "".
            return convertSecondsToString((long) Double.parseDouble(seconds));
        } catch (Exception e) {
            return "";
        }
    }

    /** "1234567" becomes "1.234.567"; text that is not a whole number comes back unchanged. */
    public static String getGroupedNumber(String number) {
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator('.');
            // Only whole numbers parse. "12.5" or an empty string goes to the catch and comes back
            // unchanged, while "-1234" gives "-1.234".
            return new DecimalFormat("#,##0", symbols).format(Long.parseLong(number.trim()));
        } catch (Exception e) {
            return number;
        }
    }

    /** 1500 becomes "1.5K", 2000000 "2M". */
    public static String shortenInteger(int number) {
        if (Math.abs(number) >= 1000000) {
            // Works in tenths: 2500000 / 100000 = 25 tenths, shown as "2.5M". Digits below a tenth
            // are dropped, not rounded.
            return shorten(number / 100000, "M");
        }
        if (Math.abs(number) >= 1000) {
            return shorten(number / 100, "K");
        }
        return String.valueOf(number);
    }

    private static String shorten(int tenths, String suffix) {
        // -1500 gives -15 tenths: -15 / 10 = -1 and |-15 % 10| = 5, so "-1.5K". A zero tenth is
        // left out, so 20 tenths gives "2M".
        return (tenths / 10) + (tenths % 10 == 0 ? "" : "." + Math.abs(tenths % 10)) + suffix;
    }

    /** The template's placeholder is "%s". */
    public static String replaceWithParam(String template, String param) {
        // String.replace works on literal text and replaces every "%s", not only the first.
        return template.replace("%s", param);
    }
}
