/*
 * Reads and writes WkDatabase's language table and the chosen-language preference: saveWords fills
 * the table from a reply's word map, clearAllLangValues empties it, and getValue looks up one
 * word.
 */
package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Locale;
import java.util.Map;

import kingdom.strategy.alexander.db.WkDatabase;
import kingdom.strategy.alexander.dtos.MainDto;

/** The words of the chosen language, stored in the language table by key. */
public class LanguageUtil {

    /** The stored word for the key, else the fallback. */
    public static String getValue(SQLiteDatabase db, String key, String fallback) {
        String value = null;
        // Any query error, e.g. a missing table, is swallowed and the fallback is returned.
        try {
            Cursor c = db.rawQuery("SELECT value FROM language WHERE name = ?", new String[]{key});
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
        }
        // A null or an empty stored value both give the fallback.
        return value == null || value.length() == 0 ? fallback : value;
    }

    /** The language the player chose, else the device's. */
    public static String getLanguage(Context con) {
        // E.g. with no stored preference on a French device this gives "fr".
        return PreferenceUtil.get(con, "language", Locale.getDefault().getLanguage());
    }

    public static void setLanguage(Context con, String language) {
        PreferenceUtil.set(con, "language", language);
    }

    public static void clearAllLangValues(WkDatabase database) {
        database.db.delete("language", null, null);
    }

    public static void saveWords(WkDatabase database, MainDto mainDto) {
        // name is the primary key, so a repeated key replaces the earlier value instead of
        // failing.
        SQLiteStatement insert = database.db.compileStatement("INSERT OR REPLACE INTO language (name, value) VALUES (?, ?)");
        // One transaction covers all rows; an exception skips setTransactionSuccessful, so
        // endTransaction rolls every row back.
        database.db.beginTransaction();
        try {
            for (Map.Entry<String, String> word : mainDto.words.entrySet()) {
                // Entries with a null key or value are skipped, since bindString does not accept
                // null.
                if (word.getKey() == null || word.getValue() == null) {
                    continue;
                }
                insert.bindString(1, word.getKey());
                insert.bindString(2, word.getValue());
                insert.executeInsert();
            }
            database.db.setTransactionSuccessful();
        } finally {
            database.db.endTransaction();
        }
    }
}
