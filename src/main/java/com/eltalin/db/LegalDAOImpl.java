/*
 * Stores an AppInfo record (code, endtime and gettime) in app_info through the shared DBHelper.
 * isExists reports whether any row is present, and insertAPP adds a row. updateAPP overwrites
 * every row, and getAppInfo reads only the first row. Checking isExists to choose between
 * insertAPP and updateAPP therefore keeps the table at one row.
 */
package com.eltalin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eltalin.bean.AppInfo;
import com.eltalin.utils.MyApplication;

import java.util.List;

public class LegalDAOImpl implements LegalDAO {

    private static LegalDAOImpl instance = null;
    private DBHelper mDBHelper = null;
    private static final String TAG = "LegalDAOImpl";

    private LegalDAOImpl(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * Synchronized lazy creation; the context comes from MyApplication rather than from the
     * caller.
     */
    public static synchronized LegalDAOImpl getInstance() {
        if (instance == null) {
            instance = new LegalDAOImpl(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * 插入应用信息
     */
    @Override
    synchronized public void insertAPP(AppInfo appInfo) {
        Log.i(TAG, "insertFile");

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        db.execSQL(
                "insert into app_info(_id,code,endtime,gettime) values(null,?,?,?)",
                new Object[]{appInfo.getCode(), (appInfo.getEndtime()), (appInfo.getGettime())});
    }

    @Override
    public AppInfo getAppInfo() {
        // If the table is empty, the returned object keeps its default field values; the method
        // never returns null.
        AppInfo appInfo = new AppInfo();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from app_info", null);
        // Only the first row is read, even if the table holds more.
        if (cursor.moveToFirst()) {
            appInfo.setCode(cursor.getInt(cursor.getColumnIndex("code")));
            appInfo.setEndtime(cursor.getLong(cursor.getColumnIndex("endtime")));
            appInfo.setGettime(cursor.getString(cursor.getColumnIndex("gettime")));
        }
        cursor.close();
        return appInfo;
    }

    @Override
    public List<AppInfo> getAppInfo2() {
        return null;
    }

    /**
     * 更新应用信息
     */
    @Override
    public void updateAPP(AppInfo appInfo) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Has no where clause, so it overwrites every row; on an empty table it changes nothing,
        // so a row has to be inserted first.
        db.execSQL(
                "update app_info set code=?,endtime=?,gettime=?",
                new Object[]{appInfo.getCode(), appInfo.getEndtime(), appInfo.getGettime()});
    }

    @Override
    public boolean isExists() {
        boolean isExist = false;
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from app_info",
                null);
        //下面这个判断，必须拿出来，放到close之前
        isExist = cursor.moveToNext();
        cursor.close();
        return isExist;
    }

}
