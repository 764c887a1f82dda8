/*
 * Stand-in for the app maker's analytics library, an outside service that no package registry
 * serves. It keeps the tracker settings and sends nothing.
 */
package com.bravimex.apps.library;

import android.content.Context;

public class AnalyticsHelper {
	private final Context context;
	private final String analyticsId;
	private final String appName;
	private final String appVersion;

	public AnalyticsHelper(Context context, String analyticsId, String appName, String appVersion) {
		this.context = context;
		this.analyticsId = analyticsId;
		this.appName = appName;
		this.appVersion = appVersion;
	}
}
