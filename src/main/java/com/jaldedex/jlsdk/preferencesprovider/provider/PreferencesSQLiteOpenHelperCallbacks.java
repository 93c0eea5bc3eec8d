/*
 * Hooks the preferences provider's SQLite helper can call on open, before and after create, and on
 * upgrade. Each one only logs its event when DEBUG is true. DEBUG starts false and no method here
 * changes it, so by default every hook does nothing.
 */
package com.jaldedex.jlsdk.preferencesprovider.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Implement database callback methods here.
 * <p/>
 * onOpen(), onPreCreate(), onPostCreate() and onUpgrade() methods can be overriden.
 */
public class PreferencesSQLiteOpenHelperCallbacks {
	private static final String TAG = PreferencesSQLiteOpenHelperCallbacks.class.getSimpleName();
	private static boolean DEBUG = false;

	public void onOpen(Context context, SQLiteDatabase db) {
		if (DEBUG) Log.d(TAG, "onOpen");
	}

	public void onPreCreate(Context context, SQLiteDatabase db) {
		if (DEBUG) Log.d(TAG, "onPreCreate");
	}

	public void onPostCreate(Context context, SQLiteDatabase db) {
		if (DEBUG) Log.d(TAG, "onPostCreate");
	}

	/**
	 * Changes no schema and only logs the two version numbers.
	 */
	public void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DEBUG) Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
	}
}
