/*
 * A generic SQLite table that stores each object as Gson JSON in one row and creates the table, if
 * it is absent, when constructed. Rows are upserted by id. Reads run a filtered query and decode
 * each json column back to the element type in rowid order. Subclasses build typed operations on
 * put, get, query and delete, which stay package-private.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地表：每行一个对象（JSON），按 id 唯一，另有 userId、tag 两列可查询
 */
public class JsonTable<T> {
    private static final Gson gson = new Gson();
    private final SQLiteDatabase db;
    private final String table;
    private final Class<T> type;

    JsonTable(SQLiteDatabase db, String table, Class<T> type) {
        this.db = db;
        this.table = table;
        this.type = type;
        // The table name is joined straight into the SQL, so it has to be a fixed identifier;
        // every caller shown passes a literal.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id TEXT PRIMARY KEY, userId TEXT, tag TEXT, json TEXT)");
    }

    void put(String id, String userId, String tag, T bean) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("userId", userId);
        values.put("tag", tag);
        values.put("json", gson.toJson(bean));
        // CONFLICT_REPLACE deletes the old row with the same id and inserts a new one, so a
        // re-saved row gets a new rowid and moves to the end of query order.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    T get(String id) {
        List<T> list = query("id = ?", id);
        // Returns null when no row has that id.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A null where returns every row; args bind to the ? placeholders in order.
     */
    List<T> query(String where, String... args) {
        List<T> list = new ArrayList<>();
        // The cursor is closed by try-with-resources even if decoding throws.
        try (Cursor cursor = db.query(table, new String[]{"json"}, where, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), type));
            }
        }
        return list;
    }

    int delete(String where, String... args) {
        // Returns the number of rows removed.
        return db.delete(table, where, args);
    }

    public void clear() {
        db.delete(table, null, null);
    }
}
