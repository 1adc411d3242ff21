/*
 * Reads and writes the signed-in user's profile in the "userprofile" table of the shared database;
 * unlike the other DAOs, it opens the database but does not create its table. getUserprofile loads
 * the row whose username matches the one stored through AppHelper. saveUserprofile first records
 * the given username as the signed-in one, then looks that user up and updates the row if found or
 * inserts it if not. Errors are printed and swallowed.
 */
package com.fendara.guanaibao.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.database.DbManager;
import com.fendara.guanaibao.util.AppHelper;

public class UserprofileDao {
    private DbManager db;
    private static UserprofileDao instance=null;
    /**
     * Kept from the first getInstance call and used for every AppHelper username lookup.
     */
    private Context context;

    private UserprofileDao(Context context){
        db = DbManager.getInstance(context);
        db.openDatabase();
        this.context=context;
    }

    public static UserprofileDao getInstance(Context context){
        if(instance == null){
            instance=new UserprofileDao(context);
        }
        return instance;
    }

    private void execUpdate(String table, String[] where_name,String[] where_value,ContentValues map){
        try {
            db.update(table, where_name,where_value,map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row for the signed-in username, or null when no row matches or the query
     * throws.
     */
    public Userprofile getUserprofile(){
        String []where_name={"username"};
        String []where_value={AppHelper.getUsername(context)};
        String []select_items={"*"};
        Userprofile userprofile=null;
        try {
            Cursor cursor=db.query("userprofile", where_name, where_value, select_items, null, null);
            while(cursor.moveToNext()){
                userprofile=new Userprofile();
                int id=cursor.getInt(cursor.getColumnIndex("ID"));
                String username=cursor.getString(cursor.getColumnIndex("username"));
                String pwd=cursor.getString(cursor.getColumnIndex("pwd"));
                String loginid=cursor.getString(cursor.getColumnIndex("loginid"));

                // sex and age are read here, but saveUserprofile never writes them, so they keep
                // whatever values the row already held.
                int sex=cursor.getInt(cursor.getColumnIndex("sex"));
                int age=cursor.getInt(cursor.getColumnIndex("age"));
                String mds=cursor.getString(cursor.getColumnIndex("mds"));

                String time=cursor.getString(cursor.getColumnIndex("time"));

                String nickname=cursor.getString(cursor.getColumnIndex("nickname"));
                String userpic=cursor.getString(cursor.getColumnIndex("userpic"));
                String birthday=cursor.getString(cursor.getColumnIndex("birthday"));
                String accountid=cursor.getString(cursor.getColumnIndex("accountid"));

                userprofile.ID=id;
                userprofile.username=username;
                userprofile.pwd=pwd;
                userprofile.loginid=loginid;

                userprofile.sex=sex;
                userprofile.age=age;
                userprofile.mds=mds;

                userprofile.time=time;

                userprofile.nickname=nickname;
                userprofile.userpic=userpic;
                userprofile.birthday=birthday;
                userprofile.accountid=accountid;

                break;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userprofile;
    }

    public void saveUserprofile(Userprofile user){
        ContentValues values = new ContentValues();
        // Saving the username first makes the getUserprofile call below look up this user, not the
        // previously signed-in one.
        AppHelper.saveUsername(context,user.username);
        values.put("username", user.username);
        values.put("nickname", user.nickname);
        values.put("userpic", user.userpic);
        values.put("birthday", user.birthday);

        values.put("pwd", user.pwd);
        values.put("loginid", user.loginid);
        values.put("accountid", user.accountid);
        values.put("mds", user.mds);

        // Stored as epoch milliseconds; getUserprofile reads it with getString, which returns the
        // number as decimal text.
        values.put("time", System.currentTimeMillis());

        try {
            Userprofile userprofile=getUserprofile();
            if(userprofile!=null){
                // The update matches the username of the row just found, which equals
                // user.username because of the saveUsername call above.
                execUpdate("userprofile", new String[]{"username"}, new String[]{userprofile.username}, values);}
            else{
                db.insert("userprofile", null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
