package com.telbetra.android.kittylock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache of the store feed: table "themes", written by ThemePageLoader and read by
 * ThemeDBLoader.
 */
public class FeedThemesDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "FeedThemes.db";
	private static final int DATABASE_VERSION = 1;

	public FeedThemesDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE themes (id INTEGER PRIMARY KEY, name TEXT, image BLOB, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS themes");
		onCreate(db);
	}
}
