/*
 * Stores favourite dramas in the favorite table and reads them back as DramaFavorite objects.
 * Every method fetches the database from AppDatabase.get() on each call. Both lookups share one
 * reader that orders rows by their update time, latest first.
 */
package base.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvelor.model.DramaFavorite;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite dramas, one row per drama, each in a folder.
 */
public class FavoriteDao {

    /**
     * Eagerly made; the DAO holds no state of its own.
     */
    private static final FavoriteDao instance = new FavoriteDao();

    public static FavoriteDao getInstance() {
        return instance;
    }

    /**
     * Replaces the drama's row if there is one.
     */
    public void insert(DramaFavorite favorite) {
        ContentValues values = new ContentValues();
        values.put("dramaid", favorite.getDramaid());
        values.put("cateid", favorite.getCateid());
        values.put("dramaname", favorite.getDramaname());
        values.put("image", favorite.getImage());
        values.put("folder", favorite.getFolder());
        values.put("date", favorite.getDate());
        values.put("rating", favorite.getRating());
        // Stamped at every insert, so saving a drama again moves it to the front of queryAll.
        values.put("updated", System.currentTimeMillis());
        // Because dramaid is unique, the replace removes any row with the same dramaid before
        // inserting the new one.
        AppDatabase.get().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(int dramaid) {
        // A dramaid with no row deletes nothing.
        AppDatabase.get().delete("favorite", "dramaid = ?", new String[]{String.valueOf(dramaid)});
    }

    /**
     * The drama's favourite, or null.
     */
    public DramaFavorite query(int dramaid) {
        List<DramaFavorite> list = read("dramaid = ?", new String[]{String.valueOf(dramaid)});
        // dramaid is unique, so the list holds at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Newest first.
     */
    public List<DramaFavorite> queryAll() {
        return read(null, null);
    }

    private List<DramaFavorite> read(String selection, String[] args) {
        List<DramaFavorite> list = new ArrayList<>();
        // A null selection and null args read the whole table; updated is used only for ordering
        // and is not copied into the result.
        Cursor c = AppDatabase.get().query("favorite", null, selection, args, null, null, "updated DESC");
        try {
            while (c.moveToNext()) {
                DramaFavorite f = new DramaFavorite();
                f.setDramaid(c.getInt(c.getColumnIndexOrThrow("dramaid")));
                f.setCateid(c.getInt(c.getColumnIndexOrThrow("cateid")));
                f.setDramaname(c.getString(c.getColumnIndexOrThrow("dramaname")));
                f.setImage(c.getString(c.getColumnIndexOrThrow("image")));
                f.setFolder(c.getString(c.getColumnIndexOrThrow("folder")));
                f.setDate(c.getString(c.getColumnIndexOrThrow("date")));
                f.setRating(c.getString(c.getColumnIndexOrThrow("rating")));
                list.add(f);
            }
        } finally {
            // Closed even when a column lookup throws, as getColumnIndexOrThrow does for a missing
            // column.
            c.close();
        }
        return list;
    }
}
