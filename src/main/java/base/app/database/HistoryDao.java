/*
 * Saves and reads the history table, mapping each DramaHistory field to the column of the same
 * name. Every call takes the database from AppDatabase.get(). Both lookups go through read, which
 * sorts by the update stamp written at each insert.
 */
package base.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvelor.model.DramaHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch history, one row per drama: insert replaces the drama's row.
 */
public class HistoryDao {

    /**
     * Stateless singleton; any instance would behave the same.
     */
    private static final HistoryDao instance = new HistoryDao();

    public static HistoryDao getInstance() {
        return instance;
    }

    public void insert(DramaHistory history) {
        ContentValues values = new ContentValues();
        values.put("dramaid", history.getDramaid());
        values.put("dramaname", history.getDramaname());
        values.put("image", history.getImage());
        values.put("date", history.getDate());
        values.put("rtval", history.getRtval());
        values.put("videotype", history.getVideotype());
        values.put("season", history.getSeason());
        values.put("num", history.getNum());
        values.put("dolby", history.getDolby());
        values.put("mtrack", history.getMtrack());
        values.put("msub", history.getMsub());
        values.put("resolution", history.getResolution());
        values.put("seek", history.getSeek());
        values.put("score", history.getScore());
        // Refreshed on every save, so the drama saved last heads queryAll and the home page's
        // last-dramas grid.
        values.put("updated", System.currentTimeMillis());
        // With dramaid unique, saving a drama again replaces its whole row, so every column
        // reflects the latest save rather than a merge with the old values.
        AppDatabase.get().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The drama's row, or null.
     */
    public DramaHistory query(int dramaid) {
        List<DramaHistory> list = read("dramaid = ?", new String[]{String.valueOf(dramaid)});
        // At most one row, as dramaid is unique.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Newest first.
     */
    public List<DramaHistory> queryAll() {
        return read(null, null);
    }

    private List<DramaHistory> read(String selection, String[] args) {
        List<DramaHistory> list = new ArrayList<>();
        // A null selection and null args mean every row, latest update first.
        Cursor c = AppDatabase.get().query("history", null, selection, args, null, null, "updated DESC");
        try {
            while (c.moveToNext()) {
                DramaHistory h = new DramaHistory();
                h.setDramaid(c.getInt(c.getColumnIndexOrThrow("dramaid")));
                h.setDramaname(c.getString(c.getColumnIndexOrThrow("dramaname")));
                h.setImage(c.getString(c.getColumnIndexOrThrow("image")));
                h.setDate(c.getString(c.getColumnIndexOrThrow("date")));
                h.setRtval(c.getString(c.getColumnIndexOrThrow("rtval")));
                h.setVideotype(c.getInt(c.getColumnIndexOrThrow("videotype")));
                h.setSeason(c.getInt(c.getColumnIndexOrThrow("season")));
                h.setNum(c.getInt(c.getColumnIndexOrThrow("num")));
                h.setDolby(c.getInt(c.getColumnIndexOrThrow("dolby")));
                h.setMtrack(c.getInt(c.getColumnIndexOrThrow("mtrack")));
                h.setMsub(c.getInt(c.getColumnIndexOrThrow("msub")));
                h.setResolution(c.getInt(c.getColumnIndexOrThrow("resolution")));
                h.setSeek(c.getInt(c.getColumnIndexOrThrow("seek")));
                // score is a REAL column, read back as a float.
                h.setScore(c.getFloat(c.getColumnIndexOrThrow("score")));
                list.add(h);
            }
        } finally {
            // Closed in finally so a throwing column lookup does not leak the cursor.
            c.close();
        }
        return list;
    }
}
