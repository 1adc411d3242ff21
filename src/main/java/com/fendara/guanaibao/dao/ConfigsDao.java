/*
 * Stores per-user app settings in the "Configs" table; statu selects notification sound and
 * vibration, and MyApplication reads it through getConfigs. The single instance opens the shared
 * database and creates the table if it is missing. Rows are found by the signed-in username from
 * AppHelper, not by a value the caller passes. insertAllConfigs upserts: saveConfigs updates the
 * user's row if one exists, otherwise insertConfigs adds one. Errors are printed and swallowed.
 */
package com.fendara.guanaibao.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendara.guanaibao.bean.Configs;
import com.fendara.guanaibao.database.DbManager;
import com.fendara.guanaibao.util.AppHelper;

import java.util.List;

public class ConfigsDao {
    private DbManager db;
    private Context context;
    /**
     * Built with the first caller's context; AppHelper later reads the username through that
     * context.
     */
    private static ConfigsDao instance=null;

    private ConfigsDao(Context context){
        db = DbManager.getInstance(context);
        db.openDatabase();
        //插入表字段
        db.execSql(String.format("CREATE table IF NOT EXISTS '%s' (id INTEGER PRIMARY KEY AUTOINCREMENT,user text,tipType INTEGER,statu INTEGER,remarks text);","Configs"));
        this.context=context;
    }

    public static ConfigsDao getInstance(Context context){
        if(instance == null){
            instance=new ConfigsDao(context);
        }
        return instance;
    }

    /**
     * Returns the first row for the signed-in user, or null when there is none or the query
     * throws; MyApplication then falls back to sound only.
     */
    public Configs getConfigs(){
        Configs configs=null;

        try {
            String []args={AppHelper.getUsername(context)};
            Cursor cursor = db.query("Configs",new String[]{"user"},args,null,null,null);
            while(cursor.moveToNext()){
                configs=new Configs();
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int tipType=cursor.getInt(cursor.getColumnIndex("tipType"));
                int statu=cursor.getInt(cursor.getColumnIndex("statu"));
                String user=cursor.getString(cursor.getColumnIndex("user"));
                String remarks=cursor.getString(cursor.getColumnIndex("remarks"));
                configs.id=id;
                configs.tipType=tipType;
                configs.statu=statu;
                configs.user=user;
                configs.remarks=remarks;

                break;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return configs;
    }

    public void insertConfigs(Configs configs){
        ContentValues values = new ContentValues();

        values.put("user", configs.user);
        values.put("tipType", configs.tipType);
        values.put("statu", configs.statu);
        values.put("remarks", configs.remarks);

        try {
            db.insert("Configs", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because saveConfigs always matches the signed-in user, every element updates the same row.
     * For example, with no row yet, the first element is inserted; if its user is the signed-in
     * one, the second element then overwrites that row. A null list throws.
     */
    public void insertAllConfigs(List<Configs> listConfigs){
        for(Configs configs: listConfigs){
            if(!saveConfigs(configs)){
                insertConfigs(configs);
            }
        }
    }

    /**
     * Swallowing exceptions here means saveConfigs returns true even when the update fails.
     */
    private void execUpdate(String table, String[] where_name,String[] where_value,ContentValues map){
        try {
            db.update(table, where_name,where_value,map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the signed-in username, not configs.user, and rewrites user from configs.
     * Returns true after one update, false when no row matched or the query failed.
     */
    public boolean saveConfigs(Configs configs){
        String []where_name={"user"};
        String []where_value={AppHelper.getUsername(context)};
        try {
            Cursor cursor=db.query("Configs", where_name, where_value, null, null, null);
            while(cursor.moveToNext()){
                ContentValues values = new ContentValues();

                values.put("user", configs.user);
                values.put("tipType", configs.tipType);
                values.put("statu", configs.statu);
                values.put("remarks", configs.remarks);

                cursor.close();
                execUpdate("Configs", where_name, where_value, values);
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
