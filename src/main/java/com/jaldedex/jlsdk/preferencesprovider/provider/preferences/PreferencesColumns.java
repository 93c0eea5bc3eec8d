/*
 * Names the table, columns, content URI and default sort order of the preferences data, and checks
 * whether a query projection touches any of its data columns.
 */
package com.jaldedex.jlsdk.preferencesprovider.provider.preferences;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldedex.jlsdk.preferencesprovider.provider.PreferencesProvider;

public class PreferencesColumns implements BaseColumns {
    /**
     * Built by appending "/preferences" to the provider's base URI, so it changes whenever that
     * base changes.
     */
    public static final Uri CONTENT_URI = Uri.parse(PreferencesProvider.CONTENT_URI_BASE + "/preferences");

    //@formatter:off
    public static final String TABLE_NAME = "preferences";
    public static final String _ID = "_id";
    public static final String MODULE = "module";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    //@formatter:on

    /**
     * Default "ORDER BY" clause.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." +_ID;

    public static final String[] ALL_COLUMNS = new String[] { _ID, MODULE, KEY, VALUE };

    /**
     * A null projection counts as all columns and returns true. Otherwise any entry equal to
     * module, key or value, or containing one prefixed with a dot such as "preferences.key",
     * returns true at once. A projection of only "_id" returns false.
     */
    public static boolean hasColumns(String[] projection) {
        if (projection == null) return true;
        for (String c : projection) {
            if (c.equals(MODULE) || c.contains("." + MODULE)) return true;
            if (c.equals(KEY) || c.contains("." + KEY)) return true;
            if (c.equals(VALUE) || c.contains("." + VALUE)) return true;
        }
        return false;
    }

}
