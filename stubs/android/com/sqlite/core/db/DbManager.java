// Stand-in for the small sqlite ORM the app uses (com.sqlite, not served): one database file on Android's
// SQLite; getDao gives a DAO for an entity class in its own table per key (entity name + "_" + key).
package com.sqlite.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sqlite.core.dao.BaseDao;

import java.util.HashMap;
import java.util.Map;

public class DbManager {
    private static DbManager instance;
    private final Context appContext;
    private final SQLiteDatabase database;
    private final Map<String, BaseDao> daos = new HashMap<String, BaseDao>();

    private DbManager(Context context) {
        appContext = context.getApplicationContext();
        database = appContext.openOrCreateDatabase("sqlite_orm.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized DbManager getInstance(Context context) {
        // A new Application (each test run gets one) gets its own database.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new DbManager(context);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <D extends BaseDao<T>, T> D getDao(Class<D> daoClass, Class<T> entityClass, String tableKey) {
        String table = entityClass.getSimpleName() + "_" + tableKey;
        BaseDao dao = daos.get(table);
        if (dao == null) {
            try {
                dao = daoClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(daoClass.getName(), e);
            }
            dao.init(database, entityClass, table);
            daos.put(table, dao);
        }
        return (D) dao;
    }
}
