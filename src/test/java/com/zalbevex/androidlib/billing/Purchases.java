package com.zalbevex.androidlib.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Test code alone records purchases: the billing stand-in sells nothing.
 */
public final class Purchases {

	/** Records productId as owned in the stand-in's purchase database. */
	public static void record(Context context, String productId) {
		// the stand-in's own helper lays out the database
		PurchaseDatabase purchases = new PurchaseDatabase(context);
		purchases.queryAllPurchasedItems().close();
		purchases.close();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				context.getDatabasePath(PurchaseDatabase.DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues row = new ContentValues();
		row.put("_id", productId);
		db.insert(PurchaseDatabase.PURCHASED_ITEMS_TABLE_NAME, null, row);
		db.close();
	}
}
