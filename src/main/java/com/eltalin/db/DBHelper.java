/*
 * Creates and versions the SQLite database download.db, which holds three tables: thread_info,
 * file_info and app_info. The thread_info and file_info rows are matched by the DAOs on the vid,
 * zu and ji columns. The DAO singletons all get one shared helper through getInstance and open
 * connections from it. SQLiteOpenHelper calls onCreate to build the tables on first open, and
 * onUpgrade when VERSION is higher than the stored version.
 */
package com.eltalin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    // 版本号
    private static final int VERSION = 1;
    // 数据库名称
    private static final String DB_NAME = "download.db";

    /**
     * Built lazily on the first getInstance call and then kept for the life of the process.
     */
    private static DBHelper helper = null;

    // 建表语句
    private static final String SQL_CREATE =
            "create table thread_info(_id integer primary key autoincrement,vid integer,zu integer,ji integer,url text,start long,end long,finish long)";
    /**
     * The schema puts no unique constraint on vid, zu and ji, so several rows can share the same
     * triple.
     */
    private static final String SQL_CREATE_FILE =
            "create table file_info(_id integer primary key autoincrement,vid integer,zu integer,ji integer,srcurl text,imgurl text,name text,type text,ts integer,over integer,loading integer,length long,finish long,tsurl text,tsfinish long,tslength long)";
    private static final String SQL_CREATE_LEGAL = "create table app_info(_id integer primary key autoincrement,code integer,endtime long,gettime text)";

    // 删除表语句
    private static final String SQL_DROP = "drop table if exists thread_info";
    private static final String SQL_DROP_FILE = "drop table if exists file_info";
    private static final String SQL_DROP_LEGAL = "drop table if exists app_info";

    // 构造函数
    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    // 获取DBHelper实例对象
    public static DBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new DBHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
        db.execSQL(SQL_CREATE_FILE);
        db.execSQL(SQL_CREATE_LEGAL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates all three tables whatever oldVersion is, so every stored row is lost
        // on a version change.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
        db.execSQL(SQL_DROP_FILE);
        db.execSQL(SQL_CREATE_FILE);
        db.execSQL(SQL_DROP_LEGAL);
        db.execSQL(SQL_CREATE_LEGAL);
    }
}
