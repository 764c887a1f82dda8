package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.valvozo.android.AdActionController;
import com.valvozo.android.SdkGraph.Holder;
import com.valvozo.android.model.ActionButton;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.ItemType;

/**
 * Holds the state of a shown ad.
 */
public class AdSession {
  /**
   * adManager and presenter are filled by AdSessionInjector.
   */
  AdActionController adManager;
  AdPresenter presenter;
  private boolean shown = false;
  private boolean timerDisabled;
  private AdsResponse adItem;
  private AdsResponse.Ad adContent;
  private CountdownTimer autoStartTimer;
  private boolean hasVideoUrl;
  private boolean skipRequested;

  /** Prepares the object to display the Content Response */
  public void startAd(final AdsResponse adItem) {
    // Injection runs before anything reads adManager or presenter.
    Holder.get().injectAdSession(this);
    this.adItem = adItem;
    adContent = adItem.getAd();
    // A null or empty markup URL means no video.
    hasVideoUrl = !TextUtils.isEmpty(this.adItem.getAd().getMarkupUrl());
    // A timer exists only for a positive skip delay on a video or engagement ad. Without one,
    // canClose returns true.
    if (adItem.getSecondsToSkip() > 0 && (isVideoAvailable() || isEngagement())) {
      // The timer is created here but not started, and until it starts isDone reports true.
      autoStartTimer = new CountdownTimer();
      autoStartTimer.setDurationSeconds(adItem.getSecondsToSkip());
    }
  }

  /** Shows the ad with an activity and given listener. */
  public void showAd(Activity activity, AdActionController.RedirectCallback callback) {
    adManager.openAdWithCallback(activity, adContent, callback);
    shown = true;
  }

  public void dismiss() {
    presenter.pollCurrencyRewards();
  }

  /**
   * @return the model for ad
   */
  public AdsResponse getAdItem() {
    return adItem;
  }

  public AdsResponse.Ad getAdContent() {
    return adContent;
  }

  public boolean isVideoAvailable() {
    return hasVideoUrl;
  }

  /** Convenience type check. */
  public boolean isEngagement() {
    return ItemType.ENGAGEMENT.equals(adItem.getItemType());
  }

  /** Convenience type check. */
  public boolean isInterstitial() {
    return ItemType.INTERSTITIAL.equals(adItem.getItemType());
  }

  public boolean hasAppStoreAction() {
    return adContent.getActionButton() != null && adContent.getActionButton().isAppStore();
  }

  /** @return true if the action button handles email, sms or phone calls */
  public boolean hasContactAction() {
    ActionButton button = adContent.getActionButton();
    return button != null && (button.isEmail() || button.isCall() || button.isSms());
  }

  /** Marks the ad as skipped; an interstitial also drops its timer. */
  public void markSkipped() {
    skipRequested = true;

    // Only an interstitial drops its timer. Other ad types keep it for getAutoStartTimer callers.
    if (isInterstitial()) {
      autoStartTimer = null;
    }
  }

  /**
   * Whether the ad can be closed: the timer is disabled, missing or done, or a skip was requested.
   */
  public boolean canClose() {
    // Any one of these conditions is enough to allow closing.
    return timerDisabled
      || autoStartTimer == null
      || autoStartTimer.isDone() || skipRequested;
  }

  public boolean isShown() {
    return shown;
  }

  public CountdownTimer getAutoStartTimer() {
    return autoStartTimer;
  }

  public void setTimerDisabled(boolean timerDisabled) {
    this.timerDisabled = timerDisabled;
  }
}
