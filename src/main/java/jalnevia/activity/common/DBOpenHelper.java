/*
 * Stores saved places in one SQLite table and reads them back by direction. Callers get the single
 * helper through getInstance, insert rows built from an objFavoritesLocation, list the departure
 * or arrival rows newest first, and delete a row by its _id. The database file opens lazily, on
 * the first getReadableDatabase or getWritableDatabase call.
 */
package jalnevia.activity.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jalnevia.activity.obj.objFavoritesLocation;

/**
 * The registered places (favourites) table. is_dpt is 1 for departures, 0 for arrivals.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TABLE = "favorites";
    private static DBOpenHelper m_instance = null;

    private final Context m_context;

    private DBOpenHelper(Context context) {
        // Version 1 of favorites.db, so onCreate runs only when the file does not exist yet.
        super(context, "favorites.db", null, 1);
        m_context = context;
    }

    /** One helper per application context. */
    public static synchronized DBOpenHelper getInstance(Context context) {
        // A helper asked for with a different application context is rebuilt. The constructor is
        // only ever given the application context, so the stored helper never holds an activity.
        if (m_instance == null || m_instance.m_context != context.getApplicationContext())
            m_instance = new DBOpenHelper(context.getApplicationContext());
        return m_instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes getItems reads: _id 0, is_dpt 1, address 2, keyword
        // 3, lat 4, lon 5, and depth1 to depth3 at 6 to 8.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, is_dpt INTEGER, address TEXT, "
                + "keyword TEXT, lat TEXT, lon TEXT, depth1 TEXT, depth2 TEXT, depth3 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertColumn(objFavoritesLocation item) {
        ContentValues values = new ContentValues();
        values.put("is_dpt", item.m_is_dpt);
        values.put("address", item.m_favorites_address);
        values.put("keyword", item.m_favorites_keyword);
        values.put("lat", item.m_favorites_lat);
        values.put("lon", item.m_favorites_lon);
        values.put("depth1", item.m_favorites_depth1);
        values.put("depth2", item.m_favorites_depth2);
        values.put("depth3", item.m_favorites_depth3);
        // Returns the new row's _id, or -1 when SQLite rejects the insert; the item's m_id is not
        // set here.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public ArrayList<objFavoritesLocation> getItems(int isDpt) {
        ArrayList<objFavoritesLocation> items = new ArrayList<objFavoritesLocation>();
        // A null column list selects every column in table order, which the index reads below rely
        // on. isDpt 1 selects departures and 0 arrivals, and _id DESC puts the latest saved place
        // first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "is_dpt = ?", new String[] { "" + isDpt },
                null, null, "_id DESC");
        // No matching rows give an empty list.
        while (cursor.moveToNext()) {
            objFavoritesLocation item = new objFavoritesLocation();
            item.m_id = cursor.getInt(0);
            item.m_is_dpt = cursor.getInt(1);
            item.m_favorites_address = cursor.getString(2);
            item.m_favorites_keyword = cursor.getString(3);
            item.m_favorites_lat = cursor.getString(4);
            item.m_favorites_lon = cursor.getString(5);
            item.m_favorites_depth1 = cursor.getString(6);
            item.m_favorites_depth2 = cursor.getString(7);
            item.m_favorites_depth3 = cursor.getString(8);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * An id with no row deletes nothing.
     */
    public void deleteColumn(int id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[] { "" + id });
    }
}
