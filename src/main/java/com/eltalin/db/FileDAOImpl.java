/*
 * Reads and writes file_info rows through the shared DBHelper. Delete, update and the existence
 * check match rows on the vid, zu and ji triple. getFile and isNoFinished filter on the over
 * column, and updateStopLoad sets loading to 0 on every row. Callers reach the class through a
 * lazily built singleton that takes its context from MyApplication. insertFile and deleteFile are
 * synchronized on that instance, and the other methods are not.
 */
package com.eltalin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eltalin.bean.FileInfo;
import com.eltalin.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method works on the shared database and leaves it open: other threads may be using it.
 */
public class FileDAOImpl implements FileDAO {

    private static FileDAOImpl instance = null;
    private DBHelper mDBHelper = null;
    private static final String TAG = "FileDAOImpl";

    private FileDAOImpl(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized FileDAOImpl getInstance() {
        if (instance == null) {
            instance = new FileDAOImpl(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * 插入文件
     */
    @Override
    synchronized public int insertFile(FileInfo fileInfo) {
        Log.i(TAG, "insertFile");

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        // Passing null for _id lets the autoincrement primary key assign the next id.
        db.execSQL(
                "insert into file_info(_id,vid,zu,ji,srcurl,imgurl,name,type,ts,over,loading,length,finish,tsurl,tsfinish,tslength) values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{fileInfo.getVid(), fileInfo.getZu(), fileInfo.getJi(),
                             fileInfo.getSrcurl(), fileInfo.getImgurl(), fileInfo.getName(), fileInfo.getType(), fileInfo.getTs(),
                             fileInfo.getOver(), fileInfo.getLoading(), fileInfo.getLength(), fileInfo.getFinish(),
                             fileInfo.getTsurl(), fileInfo.getTsfinish(), fileInfo.getTslength()});
        // last_insert_rowid() belongs to the connection, so this query has to run on the same db.
        // The table name does not affect the value.
        String sql = "select last_insert_rowid() from file_info";
        Cursor cursor = db.rawQuery(sql, null);
        // Stays 0 if the query returns no row.
        int insid = 0;
        if (cursor.moveToFirst()) {
            // The rowid is read with getInt, so the result is limited to the int range.
            insid = cursor.getInt(0);
        }
        cursor.close();
        return insid;
    }

    /**
     * 删除文件
     */
    @Override
    synchronized public void deleteFile(FileInfo fileInfo) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Removes every file_info row with this triple. Rows in thread_info are left as they are.
        db.execSQL("delete from file_info where vid=? and zu=? and ji=?",
                   new Object[]{fileInfo.getVid(), fileInfo.getZu(), fileInfo.getJi()});
    }

    /**
     * 获取文件
     */
    @Override
    public List<FileInfo> getFile(int over) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // The int is bound as text, for example over 1 becomes "1". SQLite converts it back to a
        // number for the integer column before comparing.
        Cursor cursor = db.rawQuery("select * from file_info where over=?", new String[]{over + ""});
        while (cursor.moveToNext()) {
            FileInfo fileInfo = new FileInfo();
            // Columns are looked up by name, so the order of columns in the table does not matter
            // here.
            fileInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            fileInfo.setVid(cursor.getInt(cursor.getColumnIndex("vid")));
            fileInfo.setZu(cursor.getInt(cursor.getColumnIndex("zu")));
            fileInfo.setJi(cursor.getInt(cursor.getColumnIndex("ji")));
            fileInfo.setSrcurl(cursor.getString(cursor.getColumnIndex("srcurl")));
            fileInfo.setImgurl(cursor.getString(cursor.getColumnIndex("imgurl")));
            fileInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            fileInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            fileInfo.setTs(cursor.getInt(cursor.getColumnIndex("ts")));
            fileInfo.setOver(cursor.getInt(cursor.getColumnIndex("over")));
        	fileInfo.setLoading(cursor.getInt(cursor.getColumnIndex("loading")));
            fileInfo.setLength(cursor.getLong(cursor.getColumnIndex("length")));
            fileInfo.setFinish(cursor.getLong(cursor.getColumnIndex("finish")));
            fileInfo.setTsurl(cursor.getString(cursor.getColumnIndex("tsurl")));
            fileInfo.setTsfinish(cursor.getLong(cursor.getColumnIndex("tsfinish")));
            fileInfo.setTslength(cursor.getLong(cursor.getColumnIndex("tslength")));

            list.add(fileInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * 更新文件
     */
    @Override
    public void updateFile(FileInfo fileInfo) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Only the progress and state columns are rewritten; srcurl, imgurl, name and type keep
        // their inserted values. Every row with the triple is changed, and if none exists nothing
        // happens.
        db.execSQL(
                "update file_info set ts=?,over=?,loading=?,finish=?,length=?,tsurl=?,tsfinish=?,tslength=? where vid=? and zu=? and ji=?",
                new Object[]{fileInfo.getTs(), fileInfo.getOver(), fileInfo.getLoading(),
                             fileInfo.getFinish(), fileInfo.getLength(), fileInfo.getTsurl(),
                             fileInfo.getTsfinish(), fileInfo.getTslength(),
                             fileInfo.getVid(), fileInfo.getZu(), fileInfo.getJi()});
    }

    @Override
    public boolean isExists(FileInfo fileInfo) {
        boolean isExist = false;
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from file_info where vid=? and zu=? and ji=?",
                new String[]{fileInfo.getVid() + "", fileInfo.getZu() + "", fileInfo.getJi() + ""});
        //下面这个判断，必须拿出来，放到close之前
        isExist = cursor.moveToNext();
        cursor.close();
        return isExist;
    }

    @Override
    public boolean isNoFinished() {
        boolean isExist = false;
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        // The result is true as soon as any row has over equal to 0.
        Cursor cursor = database.rawQuery(
                "select * from file_info where over=?",
                new String[]{"0"});
        //下面这个判断，必须拿出来，放到close之前
        isExist = cursor.moveToNext();
        cursor.close();
        return isExist;
    }

    @Override
    public void updateStopLoad() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The statement has no where clause, so every row is affected.
        db.execSQL(
                "update file_info set loading=?",
                new String[]{"0"});
    }

}
