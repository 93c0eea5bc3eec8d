/*
 * Creates and opens preferences.db at version 1. Its only table is preferences, with an
 * autoincrement _id, an optional module, a required key and an optional value. Creation runs
 * CREATE TABLE IF NOT EXISTS, so running it again on an existing table does nothing.
 */
package com.jaldedex.jlsdk.preferencesprovider.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldedex.jlsdk.preferencesprovider.provider.preferences.PreferencesColumns;

/**
 * The database behind PreferencesProvider; each step calls PreferencesSQLiteOpenHelperCallbacks.
 */
public class PreferencesSQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_FILE_NAME = "preferences.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open. The whole migration is
	 * left to the callbacks.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String SQL_CREATE_TABLE_PREFERENCES = "CREATE TABLE IF NOT EXISTS "
			+ PreferencesColumns.TABLE_NAME + " ( "
			+ PreferencesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PreferencesColumns.MODULE + " TEXT, "
			+ PreferencesColumns.KEY + " TEXT NOT NULL, "
			+ PreferencesColumns.VALUE + " TEXT "
			+ " );";

	private final Context mContext;
	private final PreferencesSQLiteOpenHelperCallbacks mOpenHelperCallbacks;

	public PreferencesSQLiteOpenHelper(Context context) {
		super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
		mContext = context;
		mOpenHelperCallbacks = new PreferencesSQLiteOpenHelperCallbacks();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The callbacks run before and after the CREATE, so onPostCreate already sees the table
		// and can add rows to it.
		mOpenHelperCallbacks.onPreCreate(mContext, db);
		db.execSQL(SQL_CREATE_TABLE_PREFERENCES);
		mOpenHelperCallbacks.onPostCreate(mContext, db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// super.onOpen runs first, so the framework's open handling is finished before the
		// callbacks see the database.
		super.onOpen(db);
		mOpenHelperCallbacks.onOpen(mContext, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mOpenHelperCallbacks.onUpgrade(mContext, db, oldVersion, newVersion);
	}
}
