/*
 * Stand-in for the licensing library's ServerManagedPolicy, which would cache the licence
 * server's answers. The stand-in server never grants a licence, so there is nothing to cache.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	private final Context mContext;
	private final AESObfuscator mObfuscator;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
		mContext = context;
		mObfuscator = obfuscator;
	}
}
