/*
 * Runs Core.init with the provider's context when the process starts. Every data method then
 * answers null or 0, so a client that queries this provider gets nothing and changes nothing.
 */
package com.lanmezo.universal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Starts Core when the app process starts (providers are created before Application.onCreate).
 * It serves no data.
 */
public class UniversalInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Core.init(getContext());
        // True reports that the provider loaded; Core.init itself returns early when it is called
        // again with the same application.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
