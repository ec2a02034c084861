/*
 * Opens or creates a version-1 SQLite file holding a one-column table of product ids and keeps a
 * writable handle to it for the object's lifetime. Inserts skip ids already present, so repeated
 * purchase reports leave one row, and the query returns every stored id.
 */
package com.velsavio.nativeJNI;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items the store reported purchased, one row each, keyed by product id in _id.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String PURCHASED_ITEMS_TABLE = "purchased";

	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		// getWritableDatabase runs onCreate the first time the file is made; while the version
		// stays 1 the empty onUpgrade is never called.
		mDb = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (_id TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public void insertPurchasedItem(String productId) {
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		// CONFLICT_IGNORE makes a duplicate product id a no-op instead of an error.
		mDb.insertWithOnConflict(PURCHASED_ITEMS_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_ITEMS_TABLE, new String[] { "_id" }, null, null, null, null, null);
	}
}
