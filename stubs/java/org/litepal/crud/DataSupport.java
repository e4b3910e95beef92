/*
 * Stand-in for LitePal's DataSupport (org.litepal.crud), which no registry serves: a model class extends it to be
 * saved; the static calls query and delete rows of a model's table (see org.litepal.LitePal).
 */
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {

    private long id;

    /** Inserts this object as a new row, or updates its row once it has one. */
    public synchronized boolean save() {
        if (id > 0) {
            return LitePal.database(getClass()).update(LitePal.table(getClass()), LitePal.values(this), "id = ?",
                    new String[] {String.valueOf(id)}) > 0;
        }
        id = LitePal.database(getClass()).insert(LitePal.table(getClass()), null, LitePal.values(this));
        return id > 0;
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its arguments. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static int deleteAll(Class<?> type, String... conditions) {
        return LitePal.database(type).delete(LitePal.table(type), ClusterQuery.clause(conditions), ClusterQuery.args(conditions));
    }

    public static class ClusterQuery {
        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        static String clause(String[] conditions) {
            return conditions.length > 0 ? conditions[0] : null;
        }

        static String[] args(String[] conditions) {
            if (conditions.length < 2) {
                return null;
            }
            String[] args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
            return args;
        }

        public int count(Class<?> type) {
            String sql = "SELECT COUNT(*) FROM " + LitePal.table(type) + (conditions.length > 0 ? " WHERE " + conditions[0] : "");
            try (Cursor c = LitePal.database(type).rawQuery(sql, args(conditions))) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }

        public <T> List<T> find(Class<T> type) {
            List<T> list = new ArrayList<>();
            // Rows always come back ordered by id here, whereas LitePal adds no ORDER BY unless
            // order() is called.
            try (Cursor c = LitePal.database(type).query(LitePal.table(type), null, clause(conditions), args(conditions),
                    null, null, "id")) {
                Constructor<T> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                while (c.moveToNext()) {
                    T item = ctor.newInstance();
                    for (Field f : LitePal.fields(type)) {
                        int i = c.getColumnIndex(f.getName());
                        if (i >= 0 && !c.isNull(i)) {
                            f.set(item, read(c, i, f.getType()));
                        }
                    }
                    if (item instanceof DataSupport) {
                        ((DataSupport) item).id = c.getLong(c.getColumnIndex("id"));
                    }
                    list.add(item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        private static Object read(Cursor c, int i, Class<?> t) {
            // Only numeric, boolean and String fields are converted; any other field type receives
            // the column's text, which only a String field can hold, whereas LitePal also maps
            // types such as Date.
            if (t == int.class || t == Integer.class) return c.getInt(i);
            if (t == long.class || t == Long.class) return c.getLong(i);
            if (t == double.class || t == Double.class) return c.getDouble(i);
            if (t == float.class || t == Float.class) return c.getFloat(i);
            if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
            return c.getString(i);
        }
    }
}
