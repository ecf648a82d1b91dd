/*
 * serve registers this provider under whatever authority a test names and creates a fresh cursor
 * with the given columns, which the test fills with addRow. Every query returns that shared cursor
 * rewound, whatever the URI, projection, selection or order; writes change nothing and report
 * nothing affected.
 */
package com.evsatix.callblocker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Stands in for the platform's call log or contacts provider: every query answers rows. */
public class FakeProvider extends ContentProvider {

    /**
     * Static so the test and the provider instance Robolectric creates share one cursor; each
     * serve replaces it.
     */
    static MatrixCursor rows;

    static MatrixCursor serve(String authority, String... columns) {
        Robolectric.setupContentProvider(FakeProvider.class, authority);
        return rows = new MatrixCursor(columns);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Rewinds so a caller iterating with moveToNext starts from the first row even after an
        // earlier reader.
        rows.moveToPosition(-1);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
