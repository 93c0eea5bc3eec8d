/*
 * Runs one row of the preferences content provider through insert, query, update by row URI and
 * delete by selection, all through the application's ContentResolver. Rows are read with
 * PreferencesCursor. The test also uses reflection to turn on the static DEBUG flag of the
 * open-helper callbacks, then reads the log to see which callbacks ran and in what order. The
 * finally block turns the flag off again because it outlives the test.
 */
package com.jaldedex.jlsdk.preferencesprovider.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.jaldedex.jlsdk.preferencesprovider.provider.preferences.PreferencesColumns;
import com.jaldedex.jlsdk.preferencesprovider.provider.preferences.PreferencesCursor;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesProviderTest {

	@Test
	public void rowsGoInComeBackChangeAndGo() throws Exception {
		// The callbacks only log when DEBUG is on: turned on here to see the helper call them.
		Field debug = PreferencesSQLiteOpenHelperCallbacks.class.getDeclaredField("DEBUG");
		debug.setAccessible(true);
		debug.set(null, true);
		try {
			// Registers the provider with Robolectric, so the resolver below routes CONTENT_URI to
			// it.
			Robolectric.setupContentProvider(PreferencesProvider.class);
			ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
			ContentValues values = new ContentValues();
			values.put(PreferencesColumns.MODULE, "game");
			values.put(PreferencesColumns.KEY, "volume");
			values.put(PreferencesColumns.VALUE, "7");
			// The returned URI ends in the new row's id, which the query below compares through
			// ContentUris.parseId.
			Uri row = resolver.insert(PreferencesColumns.CONTENT_URI, values);

			PreferencesCursor all = new PreferencesCursor(resolver.query(PreferencesColumns.CONTENT_URI, null, null, null, null));
			assertTrue(all.moveToFirst());
			assertEquals(ContentUris.parseId(row), all.getId());
			assertEquals("game", all.getModule());
			assertEquals("volume", all.getKey());
			assertEquals("7", all.getValue());
			all.close();

			ContentValues change = new ContentValues();
			change.put(PreferencesColumns.VALUE, "3");
			// The update goes through the row URI rather than a selection, so exactly one row is
			// reported as changed.
			assertEquals(1, resolver.update(row, change, null, null));
			PreferencesCursor one = new PreferencesCursor(resolver.query(row, null, null, null, null));
			assertTrue(one.moveToFirst());
			assertEquals("3", one.getValue());
			one.close();

			// Deletes by a selection on the key column; the single "volume" row is the one match.
			assertEquals(1, resolver.delete(PreferencesColumns.CONTENT_URI, PreferencesColumns.KEY + "=?", new String[] {"volume"}));
			Cursor left = resolver.query(PreferencesColumns.CONTENT_URI, null, null, null, null);
			assertEquals(0, left.getCount());
			left.close();

			String tag = PreferencesSQLiteOpenHelperCallbacks.class.getSimpleName();
			String calls = "";
			// Joins the logged messages with ';' so that the order of the calls is checked as one
			// string.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) calls += item.msg + ";";
			// The database was created and then opened: onPreCreate, onPostCreate, onOpen, with no
			// other callback logged.
			assertEquals("onPreCreate;onPostCreate;onOpen;", calls);
		} finally {
			debug.set(null, false);
		}
	}
}
