/*
 * Stand-in for the licensing library's LicenseChecker, which asks the store's licence server
 * whether this app is licensed. That server can't be reached here, and the stand-in always
 * refuses: every check answers dontAllow.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** The reason given with every refusal: the server holds no licence for this user. */
	private static final int NOT_LICENSED = 0;

	private final Context mContext;
	private final ServerManagedPolicy mPolicy;
	private final String mPublicKey;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
		mContext = context;
		mPolicy = policy;
		mPublicKey = encodedPublicKey;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
