/*
 * Stand-in for the app maker's cross-promotion library, which no package registry serves.
 * It only keeps the settings the app hands it; it shows no promotion.
 */
package com.bravimex.apps.library;

import android.content.Context;

public class ApeAppsPromotion {
	private final Context context;
	private final String appName;
	private final String apeMarketId;
	private final String appVersion;
	private final String packName;
	private final String currentPlatform;
	private final String appNameLocalized;

	public ApeAppsPromotion(Context context, String appName, String apeMarketId, String appVersion,
			String packName, String currentPlatform, String appNameLocalized) {
		this.context = context;
		this.appName = appName;
		this.apeMarketId = apeMarketId;
		this.appVersion = appVersion;
		this.packName = packName;
		this.currentPlatform = currentPlatform;
		this.appNameLocalized = appNameLocalized;
	}

	public String getAppVersion() {
		return appVersion;
	}
}
