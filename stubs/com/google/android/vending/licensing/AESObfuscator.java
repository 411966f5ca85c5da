/*
 * Stand-in for the licensing library's AESObfuscator, which keys the policy's stored answers to
 * this app and device. The stand-in policy stores nothing, so it only keeps its key parts.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
	private final byte[] mSalt;
	private final String mApplicationId;
	private final String mDeviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		mSalt = salt;
		mApplicationId = applicationId;
		mDeviceId = deviceId;
	}
}
