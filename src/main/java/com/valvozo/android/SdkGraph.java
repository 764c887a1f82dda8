/*
 * Contract of the injection graph: inject methods fill the fields of SDK objects, and getters hand
 * out a few shared services. SdkComponentImpl implements it. Holder keeps one graph per process in
 * a static field. Sdk.create calls getOrCreate, and later code reads the graph with get.
 */
package com.valvozo.android;

import android.content.Context;

import com.valvozo.android.ui.AdScreen;
import com.valvozo.android.ui.ContentRecommendationActivity;
import com.valvozo.android.ui.DiscoveryCenterScreen;
import com.valvozo.android.ui.views.CountdownTimerLayout;
import com.valvozo.android.ui.views.FeaturedUnitLayout;

import app.ads.AdSession;
import app.ads.AnimationHelper;
import app.ads.BaseAdFragment;
import app.ads.ContactFormController;
import app.ads.CrashReporter;
import app.ads.DeviceInfo;
import app.ads.EngagementFragment;
import app.ads.GridRecommendationAdapter;
import app.ads.InterstitialFragment;
import app.ads.OverlayTileViewHolder;
import app.ads.TvRecommendationAdapter;
import app.ads.RecommendationConfig;
import app.ads.RecommendationFragment;
import app.ads.ResourceHelper;
import app.ads.ScreenshotPagerAdapter;
import app.ads.SimpleUpNextFragment;
import app.ads.SubscriptionFormFragment;
import app.ads.TileViewHolder;
import app.ads.TrackingEventSender;
import app.ads.UpNextFragment;
import app.ads.VastVideoPlayer;
import app.ads.VideoPlayerFragment;
import app.ads.VideoPreview;
import app.ads.AdItemViewHolder;

/**
 * Dependency injection component.
 */
public interface SdkGraph {

  /**
   * Called by Sdk.create right after the Sdk object is constructed and before any of its fields
   * are used.
   */
  void injectSdk(Sdk sdk);

  void injectRecommendationActivity(ContentRecommendationActivity recommendationActivity);

  void injectAdScreen(AdScreen adScreen);

  void injectDiscoveryCenterScreen(DiscoveryCenterScreen discoveryCenterScreen);

  void injectCountdownTimer(CountdownTimerLayout injectable);

  void injectFeaturedUnit(FeaturedUnitLayout layout);

  void injectGridRecommendationAdapter(GridRecommendationAdapter adapter);

  void injectScreenshotPagerAdapter(ScreenshotPagerAdapter injectable);

  void injectTvRecommendationAdapter(TvRecommendationAdapter recommendationAdapter);

  void injectAdItemViewHolder(AdItemViewHolder injectable);

  void injectTileViewHolder(TileViewHolder tileViewHolder);

  void injectOverlayTileViewHolder(OverlayTileViewHolder holder);

  void injectVideoPreview(VideoPreview preview);

  void injectEngagementFragment(EngagementFragment engagementFragment);

  void injectRecommendationFragment(RecommendationFragment fragment);

  void injectInterstitialFragment(InterstitialFragment interstitialFragment);

  void injectBaseAdFragment(BaseAdFragment fragment);

  void injectSubscriptionFormFragment(SubscriptionFormFragment fragment);

  void injectUpNextFragment(UpNextFragment fragment);

  void injectSimpleUpNextFragment(SimpleUpNextFragment simpleUpNextFragment);

  void injectVideoPlayerFragment(VideoPlayerFragment videoPlayerFragment);

  void injectContactFormController(ContactFormController contactFormController);

  void injectAdSession(AdSession adSession);

  void injectTrackingEventSender(TrackingEventSender trackingEventSender);

  void injectVastVideoPlayer(VastVideoPlayer injectable);

  AdActionController getAdActionController();

  /**
   * Sdk.init calls this only to have the reporter produced. It ignores the result.
   */
  CrashReporter getCrashReporter();

  ResourceHelper getResourceHelper();

  AnimationHelper getAnimationHelper();

  RecommendationConfig getRecommendationConfig();

  DeviceInfo getDeviceInfo();

  class Holder {
    /**
     * Set by the first getOrCreate and never cleared.
     */
    private static SdkGraph instance;

    /**
     * Only the first call's context counts. Later calls return the existing graph and ignore their
     * argument.
     */
    public static SdkGraph getOrCreate(Context context) {
      if (instance == null) {
        instance = SdkComponentImpl.builder()
            .sdkModule(new SdkModule(context))
            .build();
      }
      return instance;
    }

    /**
     * Returns null until getOrCreate has run. Sdk.create therefore calls getOrCreate before using
     * this.
     */
    public static SdkGraph get() {
      return instance;
    }
  }
}
