/*
 * Keeps one SQLite table of property rows behind the platform's ContentProvider calls, which
 * SwDbModel wraps. The uri is never parsed: every call works on the property table with the
 * caller's selection, and the same uri is used to notify watchers. The helper opens the database
 * lazily on the first read or write, not in onCreate.
 */
package com.obsarix.mobile.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The saved properties, one SQLite table. Its cursors watch PROPERTY_TABLE_CONTENT_URI and every
 * change notifies it, so a list over them follows each add, edit and delete.
 */
public class SwContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.obsarix.mobile.provider";
	public static final Uri PROPERTY_TABLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/property");

	private static final String TABLE_PROPERTY = "property";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// The database sw.db is at version 1; the helper's onCreate makes the table only when the
		// file is first created.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "sw.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_PROPERTY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " payment_number TEXT, property_name TEXT, display_name TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// true tells the platform the provider loaded; no database work has happened yet.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A null projection returns all four columns, and the rows are not limited by the uri.
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_PROPERTY, projection, selection, selectionArgs,
				null, null, sortOrder);
		// The cursor watches the caller's uri, so an insert, update or delete that notifies the
		// same uri reaches it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new _id, or -1 when SQLite refuses the row, becomes the last segment of the returned
		// uri.
		long id = mOpenHelper.getWritableDatabase().insert(TABLE_PROPERTY, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE_PROPERTY, values, selection, selectionArgs);
		// Notifies even when count is 0, so watchers may reload when nothing changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row, as SQLite delete does.
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_PROPERTY, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any uri.
		return null;
	}
}
