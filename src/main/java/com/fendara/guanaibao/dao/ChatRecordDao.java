/*
 * Writes chat records to a table named after the signed-in username, so each account has its own
 * chat history. getInstance builds a new instance whenever the stored username differs from the
 * current one, and that constructor creates the new account's table if it is missing. insertRecord
 * maps a ChatRecords bean onto the table columns and swallows insert errors.
 */
package com.fendara.guanaibao.dao;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.fendara.guanaibao.bean.ChatRecords;
import com.fendara.guanaibao.database.DbManager;
import com.fendara.guanaibao.util.AppHelper;

public class ChatRecordDao{
	
	private DbManager db;
	private static ChatRecordDao instance=null;
	private Context context;
	/**
	 * Username captured at construction; getInstance compares it with the current username to
	 * decide whether to rebuild.
	 */
	private String username;

	private ChatRecordDao(Context context){
		db = DbManager.getInstance(context);
		db.openDatabase();
		username=AppHelper.getUsername(context);
		// 创建表格
		db.execSql(String
				.format("CREATE table IF NOT EXISTS '%s' (_id INTEGER PRIMARY KEY AUTOINCREMENT,babyName text,sourceName text,targetName TEXT, sourceMacid TEXT, targetMacid TEXT,dataType TEXT,fileData TEXT,isMsgType boolean,isRead boolean not null default 1,isRecently boolean not null default 1,sourceImageUrl TEXT,time text ,content text);",
						username));

		this.context=context;
	}
	
	public static ChatRecordDao getInstance(Context context){
		// Another account signed in since: a new instance creates that account's table.
		if(instance == null || !TextUtils.equals(instance.username, AppHelper.getUsername(context))){
			instance=new ChatRecordDao(context);
		}
		return instance;
	}
	
	public void insertRecord(ChatRecords record){
		ContentValues values=new ContentValues();
		values.put("babyName", record.babyName);
		values.put("sourceName", record.sourceName);
		values.put("targetName", record.targetName);
		values.put("sourceMacid", record.sourceMacid);
		values.put("targetMacid", record.targetMacid);
		values.put("dataType", record.dataType);
		// The boolean is stored as 1 or 0 explicitly.
		values.put("isMsgType", record.isMsgType==true?1:0);
		values.put("isRead", record.isRead);
		values.put("isRecently", record.isRecently);
		values.put("sourceImageUrl", record.sourceImageUrl);
		values.put("time", record.time);
		values.put("content", record.content);

		try
		{
			// The table name is read again here instead of taken from the username field, so it
			// follows the username current at insert time.
			db.insert(AppHelper.getUsername(context),null, values);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
