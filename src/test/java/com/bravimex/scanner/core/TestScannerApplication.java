package com.bravimex.scanner.core;

import android.provider.Settings;

/**
 * Robolectric starts this in place of ScannerApplication (the "Test" prefix): a real device has
 * an ANDROID_ID, which the SDK sends as its device id; Robolectric's settings have none.
 */
public class TestScannerApplication extends ScannerApplication {

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-id");
		super.onCreate();
	}
}
