/*
 * Wraps one SQLite database. getInstance returns a shared manager, and openDatabase must run first
 * so that execSql, insert, query and update have a handle to use. On first creation, the nested
 * helper runs an asset SQL script one statement at a time. On upgrade, it rebuilds every user
 * table with a fixed eleven-column schema and copies the rows back. The Context is kept in a
 * static field because the static nested helper reads it.
 */
package com.fendara.guanaibao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrolix.ffb.desnutilslib.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 数据库管理器
 */
public class DbManager {
    private static DbManager instance = null;
    private static Context appContext = null;
    private SQLiteDatabase database = null;
    private DbOpenHelper dbHelper = null;

    /**
     * Creates the manager on the first call only; later calls return the same object and ignore
     * their context argument.
     */
    public static DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    private DbManager(Context context) {
        appContext = context;
    }

    /**
     * Must run before execSql, insert, query or update, because database stays null until this
     * point and those calls would throw NullPointerException.
     */
    public void openDatabase() {
        dbHelper = new DbOpenHelper(appContext);
        database = dbHelper.getWritableDatabase();
    }

    public void execSql(String sql) {
        database.execSQL(sql);
    }

    /**
     * 保存数据
     *
     * @param tableName 表名称
     * @param oid oid
     * @param values 数据
     */
    public long insert(String tableName, String oid, ContentValues values) {
        try {
            // Wraps the table name in single quotes and passes oid as the null-column hack.
            // Returns the new row id, or -1 when the insert fails without throwing; any exception
            // is rethrown unchanged.
            return database.insert("'" + tableName + "'", oid, values);
        } catch (Exception e) {
            throw e;
        }
    }

    private Cursor cursor;

    /**
     * 查询
     *
     * @param tableName 表名称
     * @param keys      key
     * @param values    value
     * @param columns   列
     * @param orderBy   排序
     * @param limit     限制
     */
    public Cursor query(String tableName, String[] keys, String[] values, String[] columns, String orderBy, String limit) {
        try {
            // Joins the keys into "key = ?" terms with " and ", so keys {"a","b"} give "a = ? and
            // b = ?". values are bound to the placeholders in order and need one entry per key.
            // With no keys, the selection is empty and the query is unfiltered.
            StringBuffer queryStr = new StringBuffer();
            for (int i = 0; i < keys.length; i++) {
                queryStr.append(keys[i]).append(" = ?");
                if (i != keys.length - 1) {
                    queryStr.append(" and ");
                }
            }
            // The first argument requests DISTINCT rows, and the caller must close the returned
            // cursor.
            cursor = database.query
                    (true, "'" + tableName + "'", columns, queryStr.toString(), values, null, null, orderBy, limit);
            return cursor;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 更新
     *
     * @param tableName 表名称
     * @param keys      key
     * @param values    value
     * @param newValues 新的value
     */
    public boolean update(String tableName, String[] keys, String[] values, ContentValues newValues) {
        try {
            // Builds the "key = ?" terms from keys and values in order, and returns true only when
            // at least one row changed.
            StringBuffer queryStr = new StringBuffer();
            for (int i = 0; i < keys.length; i++) {
                queryStr.append(keys[i]).append(" = ?");
                if (i != keys.length - 1) {
                    queryStr.append("and ");
                }
            }
            return database.update(tableName, newValues, queryStr.toString(), values) > 0;
        } catch (Exception e) {
            throw e;
        }
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {
        /**
         * The upgrade steps use the fixed name _temp_info, so each table is renamed, copied back
         * with select * and dropped before the next table starts.
         */
        private String renameTableSql = "alter table '%s' rename to _temp_info";
        private String copyDataSql = "insert into '%s' select * from _temp_info";
        private String dropTempSql = "drop table _temp_info";

        DbOpenHelper(Context context) {
            super(context, "fit_fone.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            executeSqlFile(db, "fitfone.SQL");
        }

        /**
         * 执行sql文件
         *
         * @param db      数据库
         * @param asset   assets路径
         */
        private void executeSqlFile(SQLiteDatabase db, String asset) {
            InputStream input_stream;
            BufferedReader buffer_reader = null;
            StringBuffer buffer;
            try {
                input_stream = appContext.getAssets().open(asset);
                buffer_reader = new BufferedReader(new InputStreamReader(input_stream));
                System.out.println("路径:/" + asset);
                String line = "";
                String sql = "";
                buffer = new StringBuffer();
                // Appends lines with no separator until a trimmed line ends with ';', then removes
                // every ';' and runs the statement. For example, "CREATE TABLE t (" followed by "a
                // TEXT);" runs "CREATE TABLE t (a TEXT)", so a break inside a statement needs a
                // space to keep words apart. Text after the last ';' never runs.
                while ((line = buffer_reader.readLine()) != null) {
                    sql += line;
                    if (line.trim().endsWith(";")) {
                        buffer.append(sql.replace(";", ""));// 执行语句中不能使用  ;
                        db.execSQL(buffer.toString());
                        sql = "";
                        buffer = new StringBuffer();
                    }
                }
            } catch (IOException e) {
                LogUtil.error("db-error", e.toString());
            } finally {
                try {
                    if (buffer_reader != null) {
                        buffer_reader.close();
                    }
                } catch (IOException e) {
                    LogUtil.error("db-error", e.toString());
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Cursor cursor;
            LogUtil.info("System.out", "System.out");
            cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            LogUtil.info("System.out", "System.out");
            while (cursor.moveToNext()) {// 遍历出表名
                String name = cursor.getString(0);
                LogUtil.debug("System.out", name);
                // Skips the two tables that Android and SQLite keep for bookkeeping.
                if (name.contains("android_metadata") || name.contains("sqlite_sequence")) {
                    continue;
                }
                // Steps through every version from oldVersion to newVersion, but only step 1 has
                // work, so a table is rebuilt only when that range includes 1.
                for (int i = oldVersion; i <= newVersion; i++) {
                    switch (i) {
                        case 1:
                            db.execSQL(String.format(renameTableSql, name));// 重命名表
                            db.execSQL
                                    (String.format("CREATE table IF NOT EXISTS '%s' (_id INTEGER PRIMARY KEY AUTOINCREMENT,sourceName text,targetName TEXT, sourceMacid TEXT," +
                                            " targetMacid TEXT,dataType TEXT,fileData TEXT,isMsgType boolean,isRead boolean not null default 1,isRecently boolean not null default 1,sourceImageUrl TEXT);", name));// 创建新表
                            // The copy inserts rows by position, so the old table must have the
                            // same eleven columns in the same order as the new one.
                            db.execSQL(String.format(copyDataSql, name));// 复制数据
                            db.execSQL(String.format(dropTempSql));// 删除临时表
                            break;
                    }
                }
            }
            cursor.close();
        }
    }
}
