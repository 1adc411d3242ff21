package com.example.Command.db.dao;

import com.example.Command.entity.MultimediaRecord;
import com.sqlite.core.dao.BaseDao;

/**
 * Intercom records of one baby and watch; DbManager.getDao gives one table per key (baby Id + Macid).
 */
public class MultimediaRecordDao extends BaseDao<MultimediaRecord> {
}
