/*
 * Stand-in for the in-app billing client's ResponseHandler, which passes the store's answers to
 * the registered observer.
 */
package com.zalbevex.androidlib.billing;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}
}
