/*
 * Keeps a separate database file, "cnr.db", at version 10 that holds only the hotwords and
 * hotwords1 tables. Any upgrade drops both tables and rebuilds them through onCreate, so their
 * rows are lost.
 */
package com.privilin.cnrvideo.dba;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper {
	private static final String DBNAME = "cnr.db"; 
	private static final int VERSION = 10;

	public DBhelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, DBNAME, null, VERSION);
	}

	//数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) { 
		db.execSQL("CREATE TABLE IF NOT EXISTS hotwords (id integer primary key autoincrement, hotword varchar(30))");
  	db.execSQL("CREATE TABLE IF NOT EXISTS hotwords1 (id integer primary key autoincrement, hotword varchar(30))");
  }

	//数据库版本升高时会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first is needed because onCreate uses IF NOT EXISTS and would otherwise keep
		// the old tables.
		db.execSQL("DROP TABLE IF EXISTS hotwords");
		db.execSQL("DROP TABLE IF EXISTS hotwords1");
		onCreate(db);
	}
}
