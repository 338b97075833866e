/*
 * Opens the SQLite file wk.db at schema version 1 and keeps one writable handle in a public field;
 * onCreate makes the servers and language tables only when the file is first created.
 */
package kingdom.strategy.alexander.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local store: the world list (servers) and the language words (language). */
public class WkDatabase extends SQLiteOpenHelper {

    public SQLiteDatabase db;

    public WkDatabase(Context context) {
        super(context, "wk.db", null, 1);
        // Opening here can create the file and run onCreate during construction, so the tables
        // exist before any caller uses db.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE servers (name TEXT, link TEXT, reg_open TEXT)");
        db.execSQL("CREATE TABLE language (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
