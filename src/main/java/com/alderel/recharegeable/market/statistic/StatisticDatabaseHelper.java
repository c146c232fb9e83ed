/*
 * Creates the SQLite schema for statistics on first open. It builds app_start, one row per start
 * with an autoincrement start_id and an upload_result column, and app_event, whose rows carry the
 * start_id and track_id they belong to. The caller supplies the file name and version.
 */
package com.alderel.recharegeable.market.statistic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticDatabaseHelper extends SQLiteOpenHelper
{
    // 需要启动计数的统计表名称
    final String CREATE_APP_START_TABLE_SQL = "create table app_start(start_id integer primary key autoincrement ,random_value,user_id,run_time,upload_result)";
    // 程序运行期间用户事件数据表，不需要启动计数的存这个表
    final String CREATE_APP_EVENT_TABLE_SQL = "create table app_event(event_id integer primary key autoincrement,start_id,track_id,event_type_id,event_identifier,event_value)";

    public StatisticDatabaseHelper(Context context, String dbName, int dbVersion)
    {
        // A null CursorFactory makes SQLite use its default cursors.
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // 创建app_start表
        db.execSQL(CREATE_APP_START_TABLE_SQL);
        //创建app_event表
        db.execSQL(CREATE_APP_EVENT_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
