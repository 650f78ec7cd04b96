// Stand-in for LitePal's DataSupport: the base of the app's database rows, over
// android.database.sqlite. Each row class is a table named by the lower-case simple class name,
// with an "id" INTEGER primary key and one column per field (lower-case field name) of a plain
// type (int, long, short, byte, boolean, float, double, char, String, Date, byte[]). The table is
// made from the class's fields when the class is first used, and columns added later to the class
// are added to the table. Values always go to SQLite as parameters.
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
import java.util.Date;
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

    /** Row id of this object once saved or loaded, 0 before. */
    private long baseObjId;

    // ----------------------------------------------------------------- instance

    /** Inserts this object as a new row, or updates its row if it was saved or loaded before. */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = tableFor(getClass());
            String table = tableName(getClass());
            ContentValues values = values();
            if (baseObjId > 0
                    && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, values);
            if (id == -1) {
                return false;
            }
            assignId(id);
            return true;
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
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        try {
            SQLiteDatabase db = tableFor(getClass());
            String table = tableName(getClass());
            String[] args = args(conditions);
            long firstId = -1;
            Cursor cursor = db.query(table, new String[]{"id"}, conditions[0], args, null, null, "id");
            try {
                if (cursor.moveToFirst()) {
                    firstId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
            if (firstId == -1) {
                return save();
            }
            db.update(table, values(), conditions[0], args);
            assignId(firstId);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "saveOrUpdate " + getClass().getSimpleName(), e);
            return false;
        }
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
        if (sql == null || sql.length == 0) {
            return null;
        }
        try {
            return db().rawQuery(sql[0], args(sql));
        } catch (SQLiteException e) {
            if (String.valueOf(e.getMessage()).contains("no such table")) {
                return new MatrixCursor(new String[0]);
            }
            throw e;
        }
    }

    /** Deletes the rows matching the conditions (all rows when none given); returns the count. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = tableFor(modelClass);
        if (conditions == null || conditions.length == 0) {
            return db.delete(tableName(modelClass), null, null);
        }
        return db.delete(tableName(modelClass), conditions[0], args(conditions));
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
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Map.Entry<String, Field> column : fields.entrySet()) {
                    int index = cursor.getColumnIndex(column.getKey());
                    if (index >= 0) {
                        read(cursor, index, column.getValue(), row);
                    }
                }
                if (row instanceof DataSupport && idIndex >= 0) {
                    ((DataSupport) row).assignId(cursor.getLong(idIndex));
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

    /** The database, with the class's table made (or given its missing columns) if needed. */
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

        Set<String> existing = new HashSet<>();
        Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = info.getColumnIndex("name");
            while (info.moveToNext()) {
                existing.add(info.getString(nameIndex).toLowerCase(Locale.ENGLISH));
            }
        } finally {
            info.close();
        }
        for (Map.Entry<String, Field> column : fields.entrySet()) {
            if (!existing.contains(column.getKey())) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column.getKey() + "\" "
                        + sqlType(column.getValue().getType()));
            }
        }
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
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns(getClass()).entrySet()) {
                String key = column.getKey();
                Object value = column.getValue().get(this);
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(key, ((Date) value).getTime());
                } else if (value instanceof Character) {
                    values.put(key, value.toString());
                } else if (value instanceof byte[]) {
                    values.put(key, (byte[]) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else {
                    values.put(key, value.toString());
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
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(row, null);
            }
        } else if (type == int.class || type == Integer.class) {
            field.set(row, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(row, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(row, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(row, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(row, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(row, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(row, cursor.getDouble(index));
        } else if (type == Date.class) {
            field.set(row, new Date(cursor.getLong(index)));
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            if (!s.isEmpty()) {
                field.set(row, s.charAt(0));
            }
        } else if (type == byte[].class) {
            field.set(row, cursor.getBlob(index));
        } else {
            field.set(row, cursor.getString(index));
        }
    }

    /** Keeps the row id, and copies it to the row class's own int/long "id" field if it has one. */
    private void assignId(long id) {
        baseObjId = id;
        for (Class<?> c = getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == int.class || field.getType() == Integer.class) {
                    field.set(this, (int) id);
                } else if (field.getType() == long.class || field.getType() == Long.class) {
                    field.set(this, id);
                }
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
