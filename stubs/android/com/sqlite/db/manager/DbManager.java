// Stand-in for the small sqlite ORM the app uses (com.sqlite, not served): the library's second name for its
// DbManager; it hands out the same DAOs, on the same database, as com.sqlite.core.db.DbManager.
package com.sqlite.db.manager;

import android.content.Context;

import com.sqlite.core.dao.BaseDao;

public class DbManager {
    private final com.sqlite.core.db.DbManager manager;

    private DbManager(com.sqlite.core.db.DbManager manager) {
        this.manager = manager;
    }

    public static DbManager getInstance(Context context) {
        return new DbManager(com.sqlite.core.db.DbManager.getInstance(context));
    }

    public <D extends BaseDao<T>, T> D getDao(Class<D> daoClass, Class<T> entityClass, String tableKey) {
        return manager.getDao(daoClass, entityClass, tableKey);
    }
}
