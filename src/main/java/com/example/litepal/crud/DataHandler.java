// Stands in for the SDK's vendored copy of the LitePal database library (com.example.litepal), with only the
// members the SDK calls, written over Android's SQLite.
package com.example.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.example.litepal.AppGlobals;

/**
 * The SQLite side of the models: one database file, one table per model class with an "id"
 * column and one column per field. Every value goes to SQLite as a parameter.
 */
public final class DataHandler {

    private static final String TAG = "LitePal";
    private static final String DB_NAME = "lk_litepal.db";
    private static final String ID = "id";

    /**
     * database() creates this on first use, with the application found through AppGlobals.
     */
    private static SQLiteOpenHelper sHelper;
    /**
     * Lowercase names of the tables already created in this process, so the create statement runs
     * at most once per table per process; table() guards it with the class lock.
     */
    private static final Set<String> sTables = new HashSet<>();

    private DataHandler() {
    }

    private static synchronized SQLiteDatabase database() {
        if (sHelper == null) {
            // The helper is version 1 with empty onCreate and onUpgrade, so it never creates or
            // changes tables itself; table() runs create table if not exists instead.
            sHelper = new SQLiteOpenHelper(AppGlobals.getApplication(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The model's fields that are columns: declared below LitePalSupport, not static or transient,
     * of a stored type, and not named id.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        // Walks up the superclasses so that inherited fields become columns too, stopping at
        // LitePalSupport or Object so that their own fields are left out.
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields of any other type are skipped without notice, so they are neither stored
                // nor read back.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || ID.equalsIgnoreCase(field.getName()) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Maps a Java field type to its SQLite column type, with null for a type that is not stored;
     * byte, char and all other objects give null.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "text";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        return null;
    }

    /**
     * The table of the class, created the first time it is used.
     */
    private static synchronized String table(Class<?> modelClass) {
        // The table name is the class's simple name in lowercase, so two model classes with the
        // same simple name share one table.
        String table = modelClass.getSimpleName().toLowerCase(Locale.US);
        if (!sTables.contains(table)) {
            // For example, a class Score with a String name and an int points gives: create table
            // if not exists score (id integer primary key autoincrement, name text, points
            // integer).
            StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                    .append(" (").append(ID).append(" integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            database().execSQL(sql.append(')').toString());
            sTables.add(table);
        }
        return table;
    }

    /**
     * Booleans are stored as 1 or 0, float and double as double, other numbers as long and
     * everything else as text; a null field is stored as SQL NULL.
     */
    private static ContentValues values(LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    if (value instanceof Float || value instanceof Double) {
                        values.put(name, ((Number) value).doubleValue());
                    } else {
                        values.put(name, ((Number) value).longValue());
                    }
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Returns everything after conditions[0]: for {"name = ?", "x"} the arguments are {"x"}.
     * Callers must pass at least the where clause.
     */
    private static String[] args(String[] conditions) {
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Updates the row with the model's id when it has one and that row exists; otherwise it
     * inserts a new row and stores the new id in baseObjId. SQL errors are logged and reported as
     * false.
     */
    static boolean save(LitePalSupport model) {
        try {
            String table = table(model.getClass());
            ContentValues values = values(model);
            SQLiteDatabase db = database();
            // When the id no longer matches a row, update returns 0, so the model is inserted as a
            // new row with a fresh id.
            if (model.baseObjId > 0
                    && db.update(table, values, ID + " = ?", new String[]{String.valueOf(model.baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, values);
            // insert returns -1 on failure instead of throwing, and baseObjId is then left
            // unchanged.
            if (id == -1) {
                return false;
            }
            model.baseObjId = id;
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    /**
     * Updates every row that matches the where clause with all of the model's columns and gives
     * the model the smallest matching id; when nothing matches, the model is saved as a new row.
     */
    static boolean saveOrUpdate(LitePalSupport model, String[] conditions) {
        try {
            String table = table(model.getClass());
            SQLiteDatabase db = database();
            long firstId = -1;
            try (Cursor cursor = db.query(table, new String[]{ID}, conditions[0], args(conditions), null, null, ID)) {
                if (cursor.moveToFirst()) {
                    firstId = cursor.getLong(0);
                }
            }
            if (firstId == -1) {
                // Resetting the id first makes save insert a row instead of updating the row the
                // model came from.
                model.baseObjId = 0;
                return save(model);
            }
            // Null fields are written as NULL as well, so this overwrites every column of each
            // matching row.
            db.update(table, values(model), conditions[0], args(conditions));
            model.baseObjId = firstId;
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "saveOrUpdate failed", e);
            return false;
        }
    }

    /**
     * The rows that match the conditions (all rows without any), oldest first, as models.
     */
    public static <T> List<T> find(Class<T> modelClass, String[] conditions) {
        // Calling table() first creates the table, so a model class that was never saved gives an
        // empty list instead of an SQL error.
        String table = table(modelClass);
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] whereArgs = where == null ? null : args(conditions);
        List<Field> fields = columns(modelClass);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = database().query(table, null, where, whereArgs, null, null, ID)) {
            while (cursor.moveToNext()) {
                // Each row needs the class's no-argument constructor; a missing or inaccessible
                // one ends the query with an IllegalStateException.
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A missing column or an SQL NULL leaves the field at the value the
                    // constructor gave it.
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                // The row id is copied into baseObjId, so a later save updates this row instead of
                // inserting a new one.
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a public no-argument constructor", e);
        }
        return list;
    }

    /**
     * Reads the column as the field's type; only double and Double reach the last line, because
     * columns() keeps no other types.
     */
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any non-zero integer reads back as true.
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
