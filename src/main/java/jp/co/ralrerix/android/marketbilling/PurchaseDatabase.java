/*
 * Wraps one SQLite table of item ID and quantity through SQLiteOpenHelper. The constructor opens
 * it writable, creating the file and table on first use. updatePurchasedItem overwrites an item's
 * row, and queryAllPurchasedItems returns every row. A caller must finish with a returned cursor
 * before calling close, which closes the helper and with it the database.
 */
package jp.co.ralrerix.android.marketbilling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 購入済みアイテムのデータベース (商品ID "_id" と数量 "quantity")
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
	private static final String PURCHASED_PRODUCT_ID_COL = "_id";
	private static final String PURCHASED_QUANTITY_COL = "quantity";

	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDb;

	public PurchaseDatabase(Context aContext) {
		mDatabaseHelper = new DatabaseHelper(aContext);
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * 全ての購入済みアイテム
	 */
	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_ITEMS_TABLE_NAME, null, null, null, null, null, null);
	}

	/**
	 * 課金状態の変更後の数量を記録する。
	 * @param aProductId 商品ID
	 * @param aQuantity 数量
	 */
	public void updatePurchasedItem(String aProductId, int aQuantity) {
		ContentValues values = new ContentValues();
		values.put(PURCHASED_PRODUCT_ID_COL, aProductId);
		values.put(PURCHASED_QUANTITY_COL, aQuantity);
		// The ID column is the primary key, so replace deletes any existing row for that ID before
		// inserting and each item has at most one row; for example, writing 1 and then 0 leaves
		// quantity 0.
		mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context aContext) {
			super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase aDb) {
			aDb.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + " ("
					+ PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
					+ PURCHASED_QUANTITY_COL + " INTEGER DEFAULT 0)");
		}

		/**
		 * With only version 1 there is nothing to migrate; raising DATABASE_VERSION without code
		 * here leaves old tables as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
			// バージョン1のみ
		}
	}
}
