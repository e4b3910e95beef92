/*
 * Stand-in for LitePal (org.litepal), which no registry serves: the calls the app makes, over the platform's SQLite.
 * One database "litepal.db"; each model class gets a table named after it, with a column per instance field,
 * created on first use.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    public static void initialize(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        created.clear();
    }

    /** The database, with the table of type created if it is not there yet. */
    public static synchronized SQLiteDatabase database(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(type)) {
                sql.append(", ").append(f.getName());
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    public static String table(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    /** The stored fields of type: instance fields, its own and its superclasses' below DataSupport. */
    public static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class && !c.getName().startsWith("org.litepal"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && !f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    public static ContentValues values(Object o) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(o.getClass())) {
                Object value = f.get(o);
                if (value == null) {
                    v.putNull(f.getName());
                } else if (value instanceof Boolean) {
                    v.put(f.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    v.put(f.getName(), value.toString());
                } else {
                    v.put(f.getName(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }
}
