/*
 * Stand-in for the in-app billing client's PurchaseObserver: the callbacks through which the
 * store's answers reach the app.
 */
package com.zalbevex.androidlib.billing;

import android.content.Context;
import android.os.Handler;

public abstract class PurchaseObserver {
	private final Context mContext;
	private final Handler mHandler;

	public PurchaseObserver(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
