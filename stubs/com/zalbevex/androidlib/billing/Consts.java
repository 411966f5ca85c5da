/*
 * Stand-in for the in-app billing client's Consts: the purchase states and response codes that
 * PurchaseHandler compares against.
 */
package com.zalbevex.androidlib.billing;

public class Consts {
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ERROR
	}
}
