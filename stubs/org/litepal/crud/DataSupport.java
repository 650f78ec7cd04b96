// Stand-in for LitePal's DataSupport: the base of the app's database rows, over
// android.database.sqlite. Each row class is a table named by the lower-case simple class name,
// with an "id" INTEGER primary key and one column per field (lower-case field name) of the types
// the rows use (int, long, float, String). The table is made from the class's fields when the class
// is first used. Values always go to SQLite as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataSupport {
    private static final String TAG = "DataSupport";
    private static final String DB_NAME = "litepal.db";

    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;
    private static final Set<String> sTables = new HashSet<>();

    // ----------------------------------------------------------------- instance

    /** Inserts this object as a new row. */
    public synchronized boolean save() {
        try {
            return tableFor(getClass()).insert(tableName(getClass()), null, values()) != -1;
        } catch (SQLException e) {
            Log.e(TAG, "save " + getClass().getSimpleName(), e);
            return false;
        }
    }

    /**
     * Updates every row matching the conditions (a where clause, then its arguments) with this
     * object's values; saves it as a new row when none matches.
     */
    public synchronized boolean saveOrUpdate(String... conditions) {
        try {
            if (tableFor(getClass()).update(tableName(getClass()), values(), conditions[0],
                    args(conditions)) > 0) {
                return true;
            }
        } catch (SQLException e) {
            Log.e(TAG, "saveOrUpdate " + getClass().getSimpleName(), e);
            return false;
        }
        return save();
    }

    // ----------------------------------------------------------------- static queries

    /** Starts a query: conditions[0] is the where clause, the rest are its arguments. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    /** Starts a query ordered by the given column(s), e.g. "date desc". */
    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /** The row saved last (highest id), or null when the table is empty. */
    public static synchronized <T> T findLast(Class<T> modelClass) {
        List<T> rows = query(modelClass, null, "id DESC", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Runs the given SQL (sql[0], arguments after it) and returns its cursor. A table that was
     * never made has no rows yet, so querying one gives an empty cursor.
     */
    public static synchronized Cursor findBySQL(String... sql) {
        try {
            return db().rawQuery(sql[0], args(sql));
        } catch (SQLiteException e) {
            if (String.valueOf(e.getMessage()).contains("no such table")) {
                return new MatrixCursor(new String[0]);
            }
            throw e;
        }
    }

    /** Deletes all rows of the class's table; returns the count. */
    public static synchronized int deleteAll(Class<?> modelClass) {
        return tableFor(modelClass).delete(tableName(modelClass), null, null);
    }

    // ----------------------------------------------------------------- internals

    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy,
                                          String limit) {
        SQLiteDatabase db = tableFor(modelClass);
        String selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        Cursor cursor = db.query(tableName(modelClass), null, selection,
                selection == null ? null : args(conditions), null, null, orderBy, limit);
        List<T> rows = new ArrayList<>();
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Map<String, Field> fields = columns(modelClass);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Map.Entry<String, Field> column : fields.entrySet()) {
                    int index = cursor.getColumnIndex(column.getKey());
                    if (index >= 0) {
                        read(cursor, index, column.getValue(), row);
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot load " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ENGLISH);
    }

    /** The database of the running application, opened anew when the application changes. */
    private static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sHelperContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are made per row class on first use
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sHelperContext = context;
            sTables.clear();
        }
        return sHelper.getWritableDatabase();
    }

    /** The database, with the class's table made if needed. */
    private static synchronized SQLiteDatabase tableFor(Class<?> modelClass) {
        SQLiteDatabase db = db();
        String table = tableName(modelClass);
        if (sTables.contains(table)) {
            return db;
        }
        Map<String, Field> fields = columns(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                .append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : fields.entrySet()) {
            sql.append(", \"").append(column.getKey()).append("\" ")
                    .append(sqlType(column.getValue().getType()));
        }
        db.execSQL(sql.append(')').toString());
        sTables.add(table);
        return db;
    }

    /** Column name -> field, for the class and its superclasses up to DataSupport. */
    private static Map<String, Field> columns(Class<?> modelClass) {
        Map<String, Field> columns = new LinkedHashMap<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class;
             c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                String name = field.getName().toLowerCase(Locale.ENGLISH);
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null || name.equals("id")
                        || columns.containsKey(name)) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(name, field);
            }
        }
        return columns;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class) {
            return "INTEGER";
        }
        if (type == float.class) {
            return "REAL";
        }
        return type == String.class ? "TEXT" : null;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns(getClass()).entrySet()) {
                String key = column.getKey();
                Object value = column.getValue().get(this);
                if (value instanceof Float) {
                    values.put(key, (Float) value);
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else {
                    values.put(key, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static void read(Cursor cursor, int index, Field field, Object row)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            field.set(row, cursor.getInt(index));
        } else if (type == long.class) {
            field.set(row, cursor.getLong(index));
        } else if (type == float.class) {
            field.set(row, cursor.getFloat(index));
        } else {
            field.set(row, cursor.getString(index));
        }
    }
}
