package com.jaldedex.jlsdk.preferencesprovider.provider.base;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Base of the table cursors: reads a column by its name, giving {@code null} for an SQL NULL.
 */
public abstract class AbstractCursor extends CursorWrapper {

    public AbstractCursor(Cursor cursor) {
        super(cursor);
    }

    public String getStringOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getString(index);
    }

    public Long getLongOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getLong(index);
    }
}
