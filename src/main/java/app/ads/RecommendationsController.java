/*
 * Loads content recommendations per placement and shows them either as a recommendation center
 * activity or as an Up Next fragment. Each load records the placement's click params and whether
 * only Up Next is wanted, and isLoaded, fetch and the asset loading read those maps by placement
 * id. RecommendationItem preloads a fetched model's images, counting each asynchronous job in
 * pendingCount so that tryFinish can complete the load. While the Up Next fragment is resumed, a
 * recommendation center request is only marked pending, and onPlaybackEnded shows it later. Every
 * listener callback is posted to the MAIN thread.
 */
package app.ads;

import android.content.Context;

import com.valvozo.android.AdActionController;
import com.valvozo.android.R;
import com.valvozo.android.SessionManager;
import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.listener.ColorTvContentRecommendationListener;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.api.ui.fragment.ColorTvUpNextFragment;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.ui.ContentRecommendationActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Loads and shows content recommendations and the Up Next fragment
 *
 */

public class RecommendationsController extends AdLoadController<ColorTvContentRecommendationListener> implements ColorTvRecommendationsController, RecommendationEventHandler {
  private RecommendationConfig adConfig;
  private RecentRecommendationsStore recentRecommendations;
  private AdActionController actionController;
  /**
   * Click params per placement id. A later load for the same placement overwrites them, and
   * isLoaded requires the stored recommendations to match them.
   */
  private Map<String, String> loadParams = new HashMap<>();
  /**
   * True when the placement was loaded through loadOnlyUpNext. isUpNextOnly unboxes this value.
   */
  private Map<String, Boolean> upNextOnly = new HashMap<>();
  private ColorTvUpNextFragment upNextFragment;
  /**
   * Set when showRecommendationCenter defers the center. Cleared when the center closes, when a
   * video is chosen, or when onPlaybackEnded shows the center.
   */
  private boolean recommendationCenterPending;

  @Override
  public ColorTvContentRecommendationConfig getConfig() {
    return getRecommendationConfig();
  }

  public RecommendationsController(
    Context context,
    ThreadDispatcher dispatcher,
    ConfigStore settings,
    SessionManager sessionManager,
    ImageLoader assetLoader,
    AdPrefetcher prefetcher,
    RecentRecommendationsStore recentRecommendations,
    AdActionController actionController,
    DeviceInfo deviceInfo,
    RecommendationConfig adConfig,
    ResourceHelper resources
  ) {
    super(context, dispatcher, settings, sessionManager, assetLoader, prefetcher, recentRecommendations, deviceInfo, resources);
    this.recentRecommendations = recentRecommendations;
    this.actionController = actionController;
    this.adConfig = adConfig;
  }

  @Override
  public void load(String placementId) {
    this.load(placementId, "");
  }

  @Override
  public void load(String placementId, String clickParams) {
    // Both entries are written before super.load because isLoaded, fetch and RecommendationItem
    // look them up by placement id.
    this.loadParams.put(placementId, clickParams);
    this.upNextOnly.put(placementId, Boolean.FALSE);
    super.load(placementId);
  }

  @Override
  public void loadOnlyUpNext(String placementId) {
    // Same as load with empty click params, except that the placement is marked Up-Next-only. That
    // limits prefetching and image loading to the first item.
    this.loadOnlyUpNext(placementId, "");
  }

  @Override
  public void loadOnlyUpNext(String placementId, String clickParams) {
    this.loadParams.put(placementId, clickParams);
    this.upNextOnly.put(placementId, Boolean.TRUE);
    super.load(placementId);
  }

  @Override
  protected boolean isLoaded(String placementId) {
    // isLoaded returns false when the stored recommendations were fetched with different click
    // params, even for the same placement.
    return recentRecommendations.matches(placementId, loadParams.get(placementId));
  }

  @Override
  protected void fetch(String placementId) {
    // The request carries the click params recorded by the most recent load for this placement.
    sessionManager.fetchRecommendations(placementId, loadParams.get(placementId), new ResponseCallback(placementId) {
      @Override protected void validateModel(BaseResponse model) {
        if (model instanceof RecommendationsResponse) {
          RecommendationsResponse response = (RecommendationsResponse) model;
          // An empty or absent item list is reported as NO_ADS. A model of any other type is
          // reported as INTERNAL_SERVER_ERROR.
          if (response.getItems() == null || response.getItems().size() == 0) {
            fail(key, ColorTvError.ErrorCode.NO_ADS, "No content avaliable");
          }
        } else {
          fail(key, ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Ad loaded instead of Recommendations");
        }
      }
    });
  }

  /**
   * Preloads a recommendation model's images. Each asynchronous job increments pendingCount before
   * it is dispatched, and readyListener calls tryFinish when the prefetcher reports that all
   * assets are loaded.
   */
  protected class RecommendationItem extends PendingLoad<RecommendationsResponse> {
    private final AdPrefetcher.PrefetchCallback readyListener = new AdPrefetcher.PrefetchCallback() {
      @Override public void onAllLoaded() {
        tryFinish();
      }
    };

    public RecommendationItem(RecommendationsResponse model) {
      super(model);
    }

    /**
     * Thumbnail and overlay loading always begin. The logo loads only when the device enables
     * logos and the format is NORMAL, and the featured unit loads only when one is present.
     */
    @Override protected void doLoad() {
      loadThumbnail();
      loadOverlayImage();

      if (deviceInfo.isLogoEnabled() && model.getFormat() == RecommendationsResponse.Format.NORMAL) {
        loadLogo();
      }

      if (model.getFeaturedItem() != null) {
        loadFeaturedUnit(model.getFeaturedItem());
      }
    }

    private void loadFeaturedUnit(final BaseResponse.ContentItem featured) {
      // Counted on the calling thread before dispatch, so the count already includes this job
      // while it runs.
      pendingCount.incrementAndGet();
      dispatcher.dispatch(ThreadDispatcher.ThreadType.NEW, new Runnable() {
        @Override public void run() {
          String featuredUrl;
          // A featured Video contributes its thumbnail URL. Any other featured item is cast to
          // AdsResponse.Ad and contributes its background URL.
          if (featured instanceof RecommendationsResponse.Video) {
            featuredUrl = ((RecommendationsResponse.Video) featured).getThumbnailUrl();
          } else {
            featuredUrl = ((AdsResponse.Ad) featured).getBackgroundUrl();
          }

          assetLoader.loadImages(key, Collections.singletonList(featuredUrl),
            assetCallback, context.getResources().getDimensionPixelSize(R.dimen.color_tv_featured_unit_width));
        }
      });
    }

    private void loadThumbnail() {
      loadAsset("thumbnailUrl", model, resourceHelper.getThumbnailWidth());
    }

    private void loadLogo() {
      int desiredWidth = context.getResources().getDimensionPixelSize(R.dimen.color_tv_app_logo_width);
      loadAsset("logoUrl", model, desiredWidth);
    }

    private void loadOverlayImage() {
      // With no items there is nothing to prefetch, and pendingCount is left unchanged.
      if (model.getItems() == null || model.getItems().isEmpty()) {
        return;
      }

      pendingCount.incrementAndGet();
      if (!isUpNextOnly(key)) {
        prefetchAllItems();
      } else {
        prefetchFirstItem();
      }
    }

    private void prefetchAllItems() {
      dispatcher.dispatch(ThreadDispatcher.ThreadType.NEW, new Runnable() {
        @Override public void run() {
          prefetcher.prefetchAll(model, readyListener);
        }
      });
    }

    private void prefetchFirstItem() {
      dispatcher.dispatch(ThreadDispatcher.ThreadType.NEW, new Runnable() {
        @Override public void run() {
          prefetcher.prefetchOne(key, model.getItems().get(0), readyListener);
        }
      });
    }

    @Override protected void loadAsset(final String imageKey, final BaseResponse response, final int targetWidth) {
      // For Up-Next-only placements the image is taken from the first item via loadFirstItemAsset.
      // Otherwise the base loadAsset is used.
      if (RecommendationsController.this.isUpNextOnly(key)) {
        loadFirstItemAsset(imageKey, response, targetWidth);
      } else {
        super.loadAsset(imageKey, response, targetWidth);
      }
    }

    private void loadFirstItemAsset(final String imageKey, final BaseResponse response, final int targetWidth) {
      // An empty or absent item list loads nothing and leaves pendingCount unchanged.
      if (response.getItems() != null && response.getItems().size() > 0) {
        pendingCount.incrementAndGet();
        dispatcher.dispatch(ThreadDispatcher.ThreadType.NEW, new Runnable() {
          @Override public void run() {
            assetLoader.loadItemImage(key, response.getItems().get(0), imageKey, assetCallback, targetWidth);
          }
        });
      }
    }
  }

  @Override protected PendingLoad bindModel(BaseResponse model) {
    return new RecommendationItem((RecommendationsResponse) model);
  }

  @Override protected void display(BaseResponse model) {
    // The activity is started with only the placement id, from the controller's context.
    ContentRecommendationActivity.start(model.getPlacement(), context);
  }

  @Override public void onRecommendationCenterClosed(final String placementId) {
    // Closing the center clears any pending request. The listener then gets the specific callback
    // followed by the generic onClosed, both on MAIN.
    this.recommendationCenterPending = false;
    if (listener != null) {
      dispatcher.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
        @Override public void run() {
          listener.onRecommendationCenterClosed(placementId);
          listener.onClosed(placementId);
        }
      });
    }
  }

  /**
   * Unlike closing the center, this leaves recommendationCenterPending as it is, so a deferred
   * center can still be shown by onPlaybackEnded.
   */
  @Override public void onUpNextClosed(final String placementId) {
    if (listener != null) {
      dispatcher.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
        @Override public void run() {
          listener.onUpNextClosed(placementId);
          listener.onClosed(placementId);
        }
      });
    }
  }

  @Override public void onVideoChosen(final RecommendationsResponse.Video video) {
    this.recommendationCenterPending = false;
    // The click is handled on the calling thread before the listener is notified. A null listener
    // only skips the notification.
    actionController.handleClick(video);

    if (listener != null) {
      dispatcher.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
        @Override public void run() {
          listener.onContentChosen(video.getPartnerVideoId(), video.getUrl(), video.getClickParams());
        }
      });
    }
  }

  /** Shows the recommendation center, or defers it while the Up Next fragment is resumed. */
  @Override
  public void showRecommendationCenter(String placementId) {
    // The fragment is cast to UpNextControl, so any fragment stored here has to implement it.
    // While it is resumed the request is only recorded, and onPlaybackEnded shows the center
    // later.
    if (upNextFragment != null && ((UpNextControl) upNextFragment).isFragmentResumed()) {
      recommendationCenterPending = true;
    } else {
      cancelUpNextAutoStart();
      super.show(placementId);
    }
  }

  @Override public ColorTvUpNextFragment getUpNextFragment(String placementId) {
    // Any earlier fragment's auto-start is cancelled before it is replaced. If nothing is stored
    // for the placement, the failure is reported, null is returned and the old fragment reference
    // stays.
    cancelUpNextAutoStart();
    RecommendationsResponse model = recentRecommendations.get(placementId);
    if (model != null) {
      upNextFragment = SimpleUpNextFragment.newInstance(model);
    } else {
      failNotLoaded(placementId);
      return null;
    }

    return upNextFragment;
  }

  private void cancelUpNextAutoStart() {
    if (upNextFragment != null) {
      upNextFragment.cancelAutoStart();
    }
  }

  private boolean isUpNextOnly(String placementId) {
    return upNextOnly.get(placementId);
  }

  public RecommendationConfig getRecommendationConfig() {
    return adConfig;
  }

  @Override public void onPlaybackEnded(String placementId) {
    // Shows a deferred center only if one is pending, a fragment exists, that fragment allows
    // auto-start, and the placement is not Up-Next-only; otherwise nothing changes. For example, a
    // pending request whose fragment returns false from canAutoStart stays pending.
    if (!recommendationCenterPending
        || upNextFragment == null
        || !((UpNextControl) upNextFragment).canAutoStart()
        || isUpNextOnly(placementId)) {
      return;
    }

    recommendationCenterPending = false;
    upNextFragment.cancelAutoStart();
    // The fragment is dropped before showRecommendationCenter, so that call skips the resumed
    // check and goes straight to show.
    upNextFragment = null;
    showRecommendationCenter(placementId);
  }

  @Override public void releaseUpNextFragment() {
    // Once the reference is cleared, later showRecommendationCenter calls are no longer deferred.
    if (upNextFragment != null) {
      upNextFragment.cancelAutoStart();
      upNextFragment = null;
    }
  }
}
