// Stand-in for afinal's database (net.tsz.afinal.SyncFinalDb): a small object store on SQLite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps objects in the platform's SQLite, one table per class: each row is one object (its JSON)
 * under a key. Calls are synchronous; every value goes in as an SQL parameter.
 */
public class SyncFinalDb {
    private static final Gson GSON = new Gson();
    private final SQLiteOpenHelper helper;

    private SyncFinalDb(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SyncFinalDb create(Context context, String dbName) {
        return new SyncFinalDb(context, dbName);
    }

    /** Stores the object under key, replacing what that key held. */
    public synchronized <T> void updateOrInsert(String key, Class<T> clazz, T entity) {
        ContentValues values = new ContentValues();
        values.put("_key", key);
        values.put("json", GSON.toJson(entity));
        table(clazz).insertWithOnConflict(name(clazz), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every stored object of that class, in the order they were first stored. */
    public synchronized <T> List<T> findAll(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = table(clazz).query(name(clazz), new String[]{"json"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                list.add(GSON.fromJson(cursor.getString(0), clazz));
            }
        }
        return list;
    }

    /** Removes the stored rows equal to the object. */
    public synchronized void delete(Object entity) {
        table(entity.getClass()).delete(name(entity.getClass()), "json = ?", new String[]{GSON.toJson(entity)});
    }

    private SQLiteDatabase table(Class<?> clazz) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name(clazz) + " (_key TEXT PRIMARY KEY, json TEXT NOT NULL)");
        return db;
    }

    private static String name(Class<?> clazz) {
        return clazz.getName().replace('.', '_').replace('$', '_');
    }
}
