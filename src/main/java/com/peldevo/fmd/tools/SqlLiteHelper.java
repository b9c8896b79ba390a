/*
 * Opens the SQLite database "fdn.db" at version 2, which holds one message table. Writes go
 * through the execSQL overloads, which open and cache a writable handle on first use and print any
 * error instead of throwing it. Reads go through query, which caches a readable handle and returns
 * a raw cursor. closeDb closes whichever of the two handles has been opened.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlLiteHelper extends SQLiteOpenHelper {
	
	

	private static final String DATABASE_NAME = "fdn.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on existing
	 * installs.
	 */
	private static final int DATABASE_VERSION =2;
	private SQLiteDatabase dbWrite;
	private SQLiteDatabase dbRead;

	
	/***描述：
	 * 描述：构造函数
	 */
	public SqlLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * This constructor lets the caller choose the file name, cursor factory and version instead of
	 * the constants above.
	 */
	public SqlLiteHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/***描述：
	 * 描述：创建SQLIte数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LKLog.i("onCreate");
		// Fresh installs already get the isread column here, so the upgrade step only matters for
		// databases created at version 1.
		db
				.execSQL("create table if not exists message(_id integer primary key,extra varchar,content text,time varchar,isread varchar)");

	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LKLog.i("oldVersion is "+oldVersion+" newVersion is "+newVersion);
		// The switch keys on the stored version: a version-1 database has isread added, and any
		// other old version is left as it is.
		switch (oldVersion){
			case 1:
				// 增加消息列表未读功能
				db.execSQL("ALTER TABLE message ADD isread varchar '0'");				
				
				
		}

	}
	public void execSQL(String sql, Object args[]) {
		if (dbWrite == null) {
			dbWrite = getWritableDatabase();
		}
		// Errors are printed and not rethrown, so callers cannot tell whether the statement ran.
		try {
			dbWrite.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void execSQL(String sql) {

		if (dbWrite == null) {
			dbWrite = getWritableDatabase();
		}
		try {
			dbWrite.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeDb() {
		if (dbWrite != null) {
			dbWrite.close();

		}
		if (dbRead != null) {
			dbRead.close();
		}

	}

	/**
	 * Values in selectionArgs bind to the ? placeholders in sql in order, and the returned cursor
	 * stays open until the caller closes it.
	 */
	public Cursor query(String sql, String selectionArgs[]) {
		LKLog.i("query");
		if (dbRead == null) {
			dbRead = getReadableDatabase();
		}
		Cursor cursor = dbRead.rawQuery(sql, selectionArgs);
		return cursor;
	}

}
