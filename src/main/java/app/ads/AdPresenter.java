package app.ads;

/**
 * AdSession.dismiss calls pollCurrencyRewards on the injected presenter.
 */
public interface AdPresenter {

  void notifyAdClosed(final String placementId, boolean adWatched);

  void pollCurrencyRewards();
}
