/*
 * Stand-in for the in-app billing client's BillingService, which talks to the store's billing
 * service. No store can be reached here, so it answers as a store without billing would: billing
 * is not supported and every request is refused.
 */
package com.zalbevex.androidlib.billing;

import android.content.Context;

public class BillingService {

	/** A purchase request, as handed back to PurchaseObserver.onRequestPurchaseResponse. */
	public class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	/** A restore request, as handed back to PurchaseObserver.onRestoreTransactionsResponse. */
	public class RestoreTransactions {
	}

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	/** @return false: the store reports billing as not supported. */
	public boolean checkBillingSupported(String itemType) {
		return false;
	}

	/** @return false: the request is refused and nothing is bought. */
	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		return false;
	}

	/** @return false: there is no store to restore from. */
	public boolean restoreTransactions() {
		return false;
	}

	public void unbind() {
		mContext = null;
	}
}
