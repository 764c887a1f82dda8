/*
 * Sets up the process when it starts. It builds the promotion and analytics helpers from string
 * resources and the installed version name, configures the global image loader, and then starts
 * the ad SDK. Both helpers are created once in onCreate and handed out through getters, so every
 * caller shares the same two instances. MultiDex is installed in attachBaseContext, which the
 * platform calls before onCreate.
 */
package com.bravimex.scanner.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ScannerApplication extends MultiDexApplication {
	/**
	 * Set in onCreate, so the getter returns null if it is called before that runs.
	 */
	private ApeAppsPromotion apeAppsPromotion;
	private AnalyticsHelper analyticsHelper;
	
	@Override
	public void onCreate() {
		// Stays "0" if the package lookup throws anything, so the helpers always receive a version
		// string.
		String appVersionName="0";
		try{
			PackageInfo packageInfo=getPackageManager().getPackageInfo(getPackageName(),0);
			appVersionName=packageInfo.versionName;
		}catch(Exception e){}
		String appName=getString(R.string.app_name);
		String apeMarketId=getString(R.string.ape_market_id);
		String packName=getPackageName();
		String currentPlatform=getString(R.string.current_platform);
		String analyticsId=getString(R.string.analytics_id);
		String appNameLocalized=getString(R.string.app_name_localized);
		apeAppsPromotion=new com.bravimex.apps.library.ApeAppsPromotion(this,appName,apeMarketId,appVersionName,packName,currentPlatform,appNameLocalized);
		// Analytics takes its version from the promotion object, so apeAppsPromotion has to be built first.
		analyticsHelper=new AnalyticsHelper(this, analyticsId, appName, apeAppsPromotion.getAppVersion());

		// Default options for every load: cache in memory and on disk, and decode as RGB_565,
		// which uses two bytes per pixel instead of four. IN_SAMPLE_INT shrinks large images by a
		// whole-number sample factor.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.build();

		// Configures the process-wide ImageLoader singleton, so display calls anywhere in the app
		// use these defaults.
		ImageLoader.getInstance().init(config);

		super.onCreate();
		// Runs last, after super.onCreate, with the SDK app id read from resources.
		com.valvozo.android.Sdk.init(this, getString(R.string.sdk_app_id));
	}

	@Override
	public void onLowMemory() {
		// Only asks the runtime to collect garbage before passing the low-memory signal on; the VM
		// may ignore the request.
		Runtime.getRuntime().gc();
		super.onLowMemory();
	}

	public ApeAppsPromotion getApeAppsPromotion() {
		return apeAppsPromotion;
	}

	public AnalyticsHelper getAnalyticsHelper() {
		return analyticsHelper;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext because it needs the base context, and before
		// onCreate so that classes in secondary dex files resolve when onCreate runs.
		MultiDex.install(this);
	}

}
