/*
 * Turns SwProperty objects into rows and back through the content resolver, so every write
 * notifies the cursors that watch the property uri. Lookups go through getProperty, which reads at
 * most one row and always closes its cursor.
 */
package com.obsarix.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Reads and writes saved properties through SwContentProvider.
 */
public class SwDbModel {

	/**
	 * The cursor must sit on a row that has all four columns. The id is read as text although the
	 * column is an integer.
	 */
	public static SwProperty cursorToProperty(Cursor cursor) {
		SwProperty property = new SwProperty();
		property.setId(cursor.getString(cursor.getColumnIndex("_id")));
		property.setPaymentNumber(cursor.getString(cursor.getColumnIndex("payment_number")));
		property.setPropertyName(cursor.getString(cursor.getColumnIndex("property_name")));
		property.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
		return property;
	}

	/**
	 * Returns null when no property has this id.
	 */
	public static SwProperty getPropertyById(Context context, String id) {
		return getProperty(context, "_id = ?", id);
	}

	/**
	 * Returns null when no saved property has this payment number.
	 */
	public static SwProperty getPropertyByPaymentNumber(Context context, String paymentNumber) {
		return getProperty(context, "payment_number = ?", paymentNumber);
	}

	private static SwProperty getProperty(Context context, String selection, String value) {
		// A null projection asks for every column, which cursorToProperty needs.
		Cursor cursor = context.getContentResolver().query(SwContentProvider.PROPERTY_TABLE_CONTENT_URI, null,
				selection, new String[] { value }, null);
		try {
			// When several rows match, such as a payment number saved twice, only the first row
			// the query returns is used.
			return cursor.moveToFirst() ? cursorToProperty(cursor) : null;
		} finally {
			// Closed in finally so the cursor is released even when reading the row throws.
			cursor.close();
		}
	}

	public static void insertProperty(Context context, SwProperty property) {
		// The new row gets its _id from the table, since toValues leaves it out; the property's
		// own id is not set here.
		context.getContentResolver().insert(SwContentProvider.PROPERTY_TABLE_CONTENT_URI, toValues(property));
	}

	public static void updateProperty(Context context, SwProperty property) {
		// Matches by _id, so property.getId() must hold the id of a saved row; with no match
		// nothing changes.
		context.getContentResolver().update(SwContentProvider.PROPERTY_TABLE_CONTENT_URI, toValues(property),
				"_id = ?", new String[] { property.getId() });
	}

	public static void deleteProperty(Context context, String id) {
		context.getContentResolver().delete(SwContentProvider.PROPERTY_TABLE_CONTENT_URI, "_id = ?",
				new String[] { id });
	}

	/**
	 * The same three columns serve insert and update, and _id is never written.
	 */
	private static ContentValues toValues(SwProperty property) {
		ContentValues values = new ContentValues();
		values.put("payment_number", property.getPaymentNumber());
		values.put("property_name", property.getPropertyName());
		values.put("display_name", property.getDisplayName());
		return values;
	}
}
