/*
 * Persists thread_info rows through the shared DBHelper. Each row holds a url plus start, end and
 * finish positions for the item identified by vid, zu and ji. Insert, delete and update are
 * synchronized on the singleton, and delete and update match on the full triple. getThread and
 * isExists read the same rows back unsynchronized. updateThread writes one finish value to every
 * row of the triple, so an item stored as several rows ends up with the same finish on each.
 */
package com.eltalin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eltalin.bean.ThreadInfo;
import com.eltalin.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class ThreadDAOImpl implements ThreadDAO {

    private static ThreadDAOImpl instance = null;
    private DBHelper mDBHelper = null;
    private static final String TAG = "ThreadDAOImpl";

    private ThreadDAOImpl(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ThreadDAOImpl getInstance() {
        if (instance == null) {
            instance = new ThreadDAOImpl(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * 插入线程信息
     */
    @Override
    synchronized public void insertThread(ThreadInfo threadInfo) {
        Log.i(TAG, "insertThread");

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        // _id is left out so that the autoincrement key fills it.
        db.execSQL(
                "insert into thread_info(vid,zu,ji,url,start,end,finish) values(?,?,?,?,?,?,?)",
                new Object[]{threadInfo.getVid(), threadInfo.getZu(), threadInfo.getJi(), threadInfo.getUrl(),
                        threadInfo.getStart(), threadInfo.getEnd(), threadInfo.getFinish()});
    }

    /**
     * 删除线程信息
     */
    @Override
    synchronized public void deleteThread(int vid, int zu, int ji) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Deletes every thread row of the triple, including rows from repeated inserts.
        db.execSQL(
                "delete from thread_info where vid=? and zu=? and ji=?",
                new Object[]{vid, zu, ji});
    }

    /**
     * 更新文件下载进度
     */
    @Override
    synchronized public void updateThread(int vid, int zu, int ji, long finished) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // If no row matches the triple, the update changes nothing and reports no error, so
        // insertThread must run before progress is saved.
        db.execSQL(
                "update thread_info set finish=? where vid=? and zu=? and ji=?",
                new Object[]{finished, vid, zu, ji});
    }

    /**
     * 获取文件（集数）下载进度
     */
    @Override
    public List<ThreadInfo> getThread(int vid, int zu, int ji) {
        Log.i(TAG, "getThread");

        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // The ints are bound as strings, for example vid 12 becomes "12", and SQLite compares them
        // numerically against the integer columns.
        Cursor cursor = db.rawQuery(
                "select * from thread_info where vid=? and zu=? and ji=?",
                new String[]{vid + "", zu + "", ji + ""});
        // Returns an empty list when the triple has no rows. The _id column is not copied into the
        // ThreadInfo objects.
        while (cursor.moveToNext()) {
            ThreadInfo thread = new ThreadInfo();
            thread.setVid(cursor.getInt(cursor.getColumnIndex("vid")));
            thread.setZu(cursor.getInt(cursor.getColumnIndex("zu")));
            thread.setJi(cursor.getInt(cursor.getColumnIndex("ji")));
            thread.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            thread.setStart(cursor.getLong(cursor.getColumnIndex("start")));
            thread.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
            thread.setFinish(cursor.getLong(cursor.getColumnIndex("finish")));
            list.add(thread);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取判断是否存在该文件（集数）下载信息
     */
    @Override
    public boolean isExists(int vid, int zu, int ji) {
        boolean isExist = false;
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from thread_info where vid=? and zu=? and ji=?",
                new String[]{vid + "", zu + "", ji + ""});
        //下面这个判断，必须拿出来，放到close之前
        isExist = cursor.moveToNext();
        cursor.close();
        // Logs the result of each check together with the triple's lookup outcome.
        Log.i(TAG, "isExists: "+isExist);
        return isExist;
    }
}
