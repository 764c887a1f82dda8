package app.ads;

/**
 * AdSession.dismiss calls applyColors on the injected presenter.
 */
public interface AdPresenter {

  void present(final String placementId, boolean backgroundEnabled);

  void applyColors();
}
