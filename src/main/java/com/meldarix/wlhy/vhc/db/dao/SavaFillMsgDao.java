package com.meldarix.wlhy.vhc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * 表单草稿：按 组(group) / 控件(key) 保存填写的值，下次进入页面时回显。
 * One helper per application, so the worker threads that save drafts share one connection.
 */
public class SavaFillMsgDao {

    private static final String DB_NAME = "fill_msg.db";
    private static final String TABLE = "fill_msg";

    private static DbHelper helper;

    private final DbHelper db;

    public SavaFillMsgDao(Context context) {
        db = helper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static synchronized DbHelper helper(Context app) {
        if (helper == null || helper.app != app) {
            helper = new DbHelper(app);
        }
        return helper;
    }

    /** 保存（同组同 key 覆盖）；null 存为 "" */
    public void save(String group, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("grp", group);
        cv.put("widget", key);
        cv.put("value", value == null ? "" : value);
        db.getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 组内全部值，key -> value；没有时为空表 */
    public HashMap<String, String> getWidgetValue(String group) {
        HashMap<String, String> map = new HashMap<String, String>();
        Cursor c = db.getReadableDatabase().query(TABLE, new String[]{"widget", "value"},
                "grp = ?", new String[]{group}, null, null, null);
        try {
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** 删除组内一项 */
    public void delWidget(String group, String key) {
        db.getWritableDatabase().delete(TABLE, "grp = ? AND widget = ?", new String[]{group, key});
    }

    /**
     * 删除一组，连同以 group + "_" 开头的子组（"regist" 清掉 regist_carcard、regist_submit 等全部注册草稿）
     */
    public void delWidgets(String group) {
        String sub = group.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "\\_%";
        db.getWritableDatabase().delete(TABLE, "grp = ? OR grp LIKE ? ESCAPE '\\'", new String[]{group, sub});
    }

    private static class DbHelper extends SQLiteOpenHelper {
        final Context app;

        DbHelper(Context app) {
            super(app, DB_NAME, null, 1);
            this.app = app;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (grp TEXT NOT NULL, widget TEXT NOT NULL, value TEXT,"
                    + " PRIMARY KEY (grp, widget))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
