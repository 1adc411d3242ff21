// Stand-in for the small sqlite ORM the app uses (com.sqlite, not served): a DAO for one entity class in one
// table. Each non-static, non-transient field is a column named after it with its first letter in upper
// case (String as TEXT, long/int/boolean as INTEGER). An example entity selects the rows whose columns equal
// its non-null String fields.
package com.sqlite.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class BaseDao<T> {
    private SQLiteDatabase database;
    private Class<T> entityClass;
    private String table;
    private final List<Field> fields = new ArrayList<Field>();

    public void init(SQLiteDatabase database, Class<T> entityClass, String table) {
        this.database = database;
        this.entityClass = entityClass;
        this.table = "\"" + table.replace("\"", "") + "\"";
        StringBuilder columns = new StringBuilder();
        for (Field field : entityClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
            columns.append(columns.length() == 0 ? "" : ",").append(column(field))
                    .append(field.getType() == String.class ? " TEXT" : " INTEGER");
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS " + this.table + " (" + columns + ")");
    }

    private static String column(Field field) {
        return Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
    }

    private ContentValues values(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(entity);
                if (value instanceof Boolean) {
                    values.put(column(field), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(column(field), ((Number) value).longValue());
                } else {
                    values.put(column(field), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds "A = ? AND B = ?" from the example's non-null String fields; args receives their values. */
    private String where(T example, List<String> args) {
        StringBuilder where = new StringBuilder();
        try {
            for (Field field : fields) {
                Object value = field.get(example);
                if (field.getType() == String.class && value != null) {
                    where.append(where.length() == 0 ? "" : " AND ").append(column(field)).append(" = ?");
                    args.add((String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return where.length() == 0 ? null : where.toString();
    }

    public long insert(T entity) {
        return database.insert(table, null, values(entity));
    }

    /** The rows equal to oldEntity's non-null String fields get all of newEntity's values. */
    public int update(T newEntity, T oldEntity) {
        List<String> args = new ArrayList<String>();
        String where = where(oldEntity, args);
        return database.update(table, values(newEntity), where, args.toArray(new String[args.size()]));
    }

    public List<T> query(T example, String[] columns, String groupBy, String having, String orderBy, String limit) {
        List<String> args = new ArrayList<String>();
        String where = where(example, args);
        List<T> result = new ArrayList<T>();
        Cursor cursor = database.query(table, columns, where, args.toArray(new String[args.size()]), groupBy, having,
                orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T entity = entityClass.newInstance();
                for (Field field : fields) {
                    int i = cursor.getColumnIndex(column(field));
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(entity, cursor.getString(i));
                    } else if (type == boolean.class) {
                        field.setBoolean(entity, cursor.getLong(i) != 0);
                    } else if (type == int.class) {
                        field.setInt(entity, cursor.getInt(i));
                    } else {
                        field.setLong(entity, cursor.getLong(i));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
