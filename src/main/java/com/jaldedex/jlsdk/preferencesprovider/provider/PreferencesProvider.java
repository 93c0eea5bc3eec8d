/*
 * Serves one SQLite table through a ContentResolver, and every read and write goes to the database
 * opened by PreferencesSQLiteOpenHelper. The matcher first sorts a URI into either the whole table
 * or one row. For a row URI, where and whereArgs add an _id condition, so query, update and delete
 * touch at most that row. Query cursors watch the URI they were asked for, and writes that change
 * something notify that URI, so observers can reload.
 */
package com.jaldedex.jlsdk.preferencesprovider.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldedex.jlsdk.preferencesprovider.provider.preferences.PreferencesColumns;

/**
 * The preferences table (PreferencesColumns) through content://com.jaldedex.jlsdk.preferencesprovider/preferences
 * (all rows) and .../preferences/{_id} (one row). Changes are notified on the URI used.
 */
public class PreferencesProvider extends ContentProvider {
	public static final String AUTHORITY = "com.jaldedex.jlsdk.preferencesprovider";
	public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;

	private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";
	private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";

	private static final int URI_TYPE_PREFERENCES = 0;
	private static final int URI_TYPE_PREFERENCES_ID = 1;

	/**
	 * /preferences maps to 0, and /preferences followed by digits maps to 1. Any other path gives
	 * NO_MATCH.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, PreferencesColumns.TABLE_NAME, URI_TYPE_PREFERENCES);
		URI_MATCHER.addURI(AUTHORITY, PreferencesColumns.TABLE_NAME + "/#", URI_TYPE_PREFERENCES_ID);
	}

	private PreferencesSQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// This only builds the helper. SQLiteOpenHelper opens or creates the file on the first
		// getReadableDatabase or getWritableDatabase call.
		mHelper = new PreferencesSQLiteOpenHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// An unknown URI gives null here, not the IllegalArgumentException that the other methods
		// throw through match.
		switch (URI_MATCHER.match(uri)) {
		case URI_TYPE_PREFERENCES:
			return TYPE_CURSOR_DIR + PreferencesColumns.TABLE_NAME;
		case URI_TYPE_PREFERENCES_ID:
			return TYPE_CURSOR_ITEM + PreferencesColumns.TABLE_NAME;
		default:
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (sortOrder == null) {
			sortOrder = PreferencesColumns.DEFAULT_ORDER;
		}
		// where and whereArgs each call match, so an unknown URI throws before the database is
		// touched.
		Cursor cursor = mHelper.getReadableDatabase().query(PreferencesColumns.TABLE_NAME, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Setting the notification URI means a later notifyChange on this URI tells the cursor's
		// observers to reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		match(uri);
		// match only checks that the URI is known. An id in an item URI is ignored, and the row
		// gets a new autoincrement id. insertOrThrow throws on failure, for example when values
		// lack the NOT NULL key column.
		long rowId = mHelper.getWritableDatabase().insertOrThrow(PreferencesColumns.TABLE_NAME, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(PreferencesColumns.CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int res = mHelper.getWritableDatabase().update(PreferencesColumns.TABLE_NAME, values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		// Observers are told only when a row actually changed. An update or delete that affects 0
		// rows stays silent.
		if (res != 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return res;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int res = mHelper.getWritableDatabase().delete(PreferencesColumns.TABLE_NAME,
				where(uri, selection), whereArgs(uri, selectionArgs));
		if (res != 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return res;
	}

	private static int match(Uri uri) {
		int type = URI_MATCHER.match(uri);
		if (type == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	/**
	 * The WHERE clause: for .../preferences/{_id} the row's id (as a parameter, see whereArgs) and the
	 * given selection.
	 */
	private static String where(Uri uri, String selection) {
		if (match(uri) == URI_TYPE_PREFERENCES) {
			return selection;
		}
		// Example: for .../preferences/7 with selection key=? and args [lang], the clause becomes
		// preferences._id=? AND (key=?) with args [7, lang]. The id is bound as an argument and
		// never pasted into the SQL.
		String where = PreferencesColumns.TABLE_NAME + "." + PreferencesColumns._ID + "=?";
		if (!TextUtils.isEmpty(selection)) {
			where += " AND (" + selection + ")";
		}
		return where;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (match(uri) == URI_TYPE_PREFERENCES) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		// The id goes in slot 0 because its ? comes first in the clause that where builds. When
		// selectionArgs is null, n is 0 and the result is just [id].
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		for (int i = 0; i < n; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}
}
