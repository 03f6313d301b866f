/*
 * Opens one SQLiteOpenHelper over the file app.db at schema version 1 and hands its writable
 * database to the DAOs. The helper is kept in a static field and rebuilt only when the current
 * application object differs from the one it was made with.
 */
package base.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvelor.application.MyApplication;

/**
 * The app's SQLite file: watch history and favourites, one row per drama (dramaid is unique), with
 * an internal "updated" time in ms for newest-first lists.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static AppDatabase instance;
    private final Context context;

    private AppDatabase(Context context) {
        super(context, "app.db", null, 1);
        this.context = context;
    }

    /**
     * A new Application (as each Robolectric test has) gets its own helper.
     */
    public static synchronized SQLiteDatabase get() {
        MyApplication app = MyApplication.getInstance();
        // Compared by identity, so the same application reuses the helper and its open connection.
        if (instance == null || instance.context != app) {
            instance = new AppDatabase(app);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE dramaid lets the DAOs' CONFLICT_REPLACE inserts swap out a drama's old row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE history (dramaid INTEGER UNIQUE, dramaname TEXT, image TEXT, date TEXT,"
                + " rtval TEXT, videotype INTEGER, season INTEGER, num INTEGER, dolby INTEGER, mtrack INTEGER,"
                + " msub INTEGER, resolution INTEGER, seek INTEGER, score REAL, updated INTEGER)");
        db.execSQL("CREATE TABLE favorite (dramaid INTEGER UNIQUE, cateid INTEGER, dramaname TEXT, image TEXT,"
                + " folder TEXT, date TEXT, rating TEXT, updated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
