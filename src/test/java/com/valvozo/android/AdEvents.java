package com.valvozo.android;

import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.listener.ColorTvAdListener;
import com.valvozo.android.api.listener.ColorTvOnCurrencyEarnedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the ad listener's callbacks as text, e.g. "loaded:video", "error:x:NO_ADS:message". */
public class AdEvents implements ColorTvAdListener, ColorTvOnCurrencyEarnedListener {

  public final List<String> events = new CopyOnWriteArrayList<>();

  /** Registers a new recorder with the app's ad controller, as an app does. */
  public static AdEvents register() {
    AdEvents events = new AdEvents();
    Sdk.getRecommendations().getAdController().registerListener(events);
    return events;
  }

  /** Waits (running the main looper) until an event starting with the prefix arrives; returns it. */
  public String await(String prefix) {
    SdkTestSupport.waitFor(prefix, 15000, () -> find(prefix) != null);
    return find(prefix);
  }

  public String find(String prefix) {
    for (String event : events) {
      if (event.startsWith(prefix)) {
        return event;
      }
    }
    return null;
  }

  @Override
  public void onLoaded(String placementId) {
    events.add("loaded:" + placementId);
  }

  @Override
  public void onError(String placementId, ColorTvError error) {
    events.add("error:" + placementId + ":" + error.getErrorCode() + ":" + error.getErrorMessage());
  }

  @Override
  public void onExpired(String placementId) {
    events.add("expired:" + placementId);
  }

  @Override
  public void onClosed(String placementId, boolean watched) {
    events.add("closed:" + placementId + ":" + watched);
  }

  @Override
  public void onCurrencyEarned(String placementId, int amount, String type) {
    events.add("currency:" + placementId + ":" + amount + ":" + type);
  }
}
