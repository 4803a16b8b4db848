/*
 * Stands in for another app's content provider in Robolectric tests. query passes the URI to the
 * static rows function and returns its cursor, ignoring projection, selection and order. openFile
 * opens the static file read-only whatever URI or mode is asked for. Each static must be set
 * before the matching call, or that call fails; the insert, getType, delete and update methods
 * change nothing and return null or 0.
 */
package com.albelio.filepicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.Function;

/**
 * Another app's content provider, as the tests set it up: the rows it answers and the file it opens.
 */
public class FakeProvider extends ContentProvider {
    /**
     * Static, so a value set by one test stays for the next test unless it is set again.
     */
    public static Function<Uri, Cursor> rows;
    public static File file;

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded, so the resolver can route calls to it.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return rows.apply(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
