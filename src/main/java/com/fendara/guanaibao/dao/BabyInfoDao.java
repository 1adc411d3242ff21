/*
 * Reads and writes the "baby" table, which holds one row of device and child details for each
 * baby, in the database shared through DbManager. The single instance opens the database and
 * creates the table if it is missing. getBabyInfo finds a row by Macid, saveBabyInfo overwrites
 * rows by Id, and insertAllBabyInfo upserts a list by trying an update first and inserting only
 * when nothing matched. Database errors are printed and swallowed, so callers see null or false
 * instead of an exception.
 */
package com.fendara.guanaibao.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.database.DbManager;

import java.util.List;

public class BabyInfoDao{
    private DbManager db;
    /**
     * Created on the first getInstance call; the context passed on later calls is ignored.
     */
    private static BabyInfoDao instance=null;
    private Context context;

    private BabyInfoDao(Context context){
        db = DbManager.getInstance(context);
        db.openDatabase();
        // Height and Weight are declared TEXT but read with getInt and getDouble, which rely on
        // SQLite converting the stored text.
        db.execSql(String
                .format("CREATE table IF NOT EXISTS '%s' (_id INTEGER PRIMARY KEY AUTOINCREMENT,Id text,BabyName text,BabyPic text,Birthday TEXT, Gender TEXT, Macid TEXT,Height TEXT,Weight TEXT,SIM TEXT,SMS TEXT,Phone TEXT,IsAppSend TEXT);",
                        "baby"));
        this.context=context;
    }

    public static BabyInfoDao getInstance(Context context){
        if(instance == null){
            instance=new BabyInfoDao(context);
        }
        return instance;
    }

    /**
     * Exceptions are swallowed, so saveBabyInfo still returns true when the update itself fails.
     */
    private void execUpdate(String table, String[] where_name,String[] where_value,ContentValues map){
        try {
            db.update(table, where_name,where_value,map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose Macid equals macid, or null when none matches or the query
     * throws.
     */
    public BabyInfo getBabyInfo(String macid){
        BabyInfo babyInfo=null;

        try {
            String []args={macid};
            Cursor cursor = db.query("baby",new String[]{"Macid"},args,null,null,null);
            while(cursor.moveToNext()){
                babyInfo=new BabyInfo();
                String name=cursor.getString(cursor.getColumnIndex("BabyName"));
                String id=cursor.getString(cursor.getColumnIndex("Id"));
                String url=cursor.getString(cursor.getColumnIndex("BabyPic"));
                String birthday=cursor.getString(cursor.getColumnIndex("Birthday"));
                String sex=cursor.getString(cursor.getColumnIndex("Gender"));
                String Macid=cursor.getString(cursor.getColumnIndex("Macid"));
                int Height=cursor.getInt(cursor.getColumnIndex("Height"));
                double Weight=cursor.getDouble(cursor.getColumnIndex("Weight"));
                String Sim=cursor.getString(cursor.getColumnIndex("SIM"));
                String Sms=cursor.getString(cursor.getColumnIndex("SMS"));
                String Phone=cursor.getString(cursor.getColumnIndex("Phone"));

                babyInfo.BabyName=name;
                babyInfo.Id=id;
                babyInfo.BabyPic=url;
                babyInfo.Birthday=birthday;
                babyInfo.Gender =sex;
                babyInfo.Macid=Macid;
                babyInfo.Height=Height;
                babyInfo.Weight=Weight;
                babyInfo.SIM=Sim;
                babyInfo.SMS=Sms;
                babyInfo.Phone=Phone;
                // Stops after the first row, so duplicate Macid rows after it are not read.
                break;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return babyInfo;
    }

    public void insertBabyInfo(BabyInfo record){
        ContentValues values = new ContentValues();
        values.put("BabyName", record.BabyName);
        values.put("Id", record.Id);
        values.put("BabyPic",record.BabyPic);
        values.put("Birthday", record.Birthday);
        values.put("Gender", record.Gender);
        values.put("Macid", record.Macid);
        values.put("Height", record.Height);
        values.put("Weight", record.Weight);
        values.put("SIM", record.SIM);
        values.put("SMS", record.SMS);
        values.put("Phone", record.Phone);

        try {
            db.insert("baby", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each baby, saveBabyInfo is tried by Id and insertBabyInfo runs only when it returns
     * false. For example, with one existing Id and one new Id in the list, one row is updated and
     * one is inserted. A null list throws here.
     */
    public void insertAllBabyInfo(List<BabyInfo> listBabys){
        for(BabyInfo babyInfo: listBabys){
            if(!saveBabyInfo(babyInfo)){
                insertBabyInfo(babyInfo);
            }
        }
    }

    /**
     * Returns true as soon as a row with this Id exists; the update then uses the same Id
     * condition. The cursor is closed before the update runs.
     */
    public boolean saveBabyInfo(BabyInfo babyInfo){
        String []where_name={"Id"};
        String []where_value={babyInfo.Id};
        try {
            Cursor cursor=db.query("baby", where_name, where_value, null, null, null);
            while(cursor.moveToNext()){
				ContentValues values = new ContentValues();
				values.put("BabyName", babyInfo.BabyName);
				values.put("Id", babyInfo.Id);
                values.put("BabyPic",babyInfo.BabyPic);
				values.put("Birthday", babyInfo.Birthday);
				values.put("Gender", babyInfo.Gender);
                values.put("Macid", babyInfo.Macid);
                values.put("Height", babyInfo.Height);
                values.put("Weight", babyInfo.Weight);
                values.put("SIM", babyInfo.SIM);
                values.put("SMS", babyInfo.SMS);
                values.put("Phone", babyInfo.Phone);

                cursor.close();
                execUpdate("baby", where_name, where_value, values);
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
