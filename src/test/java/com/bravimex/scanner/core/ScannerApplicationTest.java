/*
 * Checks that starting the scanner application under Robolectric sets up the promotion helper with
 * the app version, creates an analytics helper and initialises the shared image loader.
 */
package com.bravimex.scanner.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerApplicationTest {

	@Test
	public void startBuildsPromotionAnalyticsAndImageLoader() {
		// Robolectric creates and starts the application before the test runs, so its start-up
		// work has already happened.
		ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();

		assertEquals("2.0.7", app.getApeAppsPromotion().getAppVersion());
		assertTrue(app.getAnalyticsHelper() != null);
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
