/*
 * Sends the tracking and impression requests of one parsed VAST ad, and picks the media rendition
 * to play. The constructor captures the ad's event URL map and then has Holder inject sdkClient,
 * executor and httpClient, which sendEvent and sendAllPixels use.
 */
package app.ads;

import android.support.annotation.NonNull;

import com.valvozo.android.AdActionController;
import com.valvozo.android.SdkGraph.Holder;
import com.valvozo.android.model.MediaRendition;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class TrackingEventSender {
  AdActionController sdkClient;
  ThreadDispatcher executor;
  HttpRequester httpClient;
  private VastAd vastAd;
  private Map<TrackingEvent, List<String>> eventUrls;

  public TrackingEventSender(VastAd vastAd) {
    this.vastAd = vastAd;
    eventUrls = vastAd.getTrackingEvents();
    Holder.get().injectTrackingEventSender(this);
  }

  /**
   * Requests every url of the event on the network thread and passes each response to the callback.
   */
  public void sendEvent(final TrackingEvent event, final ApiCallback callback) {
    // All URLs of an event are requested one after another on the NETWORK thread. A failed request
    // is logged and the rest are still sent. The callback runs once per successful response, and
    // never when the event has no URLs.
    executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      @Override public void run() {
        List<String> trackerList = eventUrls.get(event);
        if (trackerList != null) {
          for (String url : trackerList) {
            sendUrl(url);
          }
        } else {
          SdkLog.warn("No url for tracking event: " + event.name());
        }
      }

      private void sendUrl(String url) {
        try {
          HttpResponse response = httpClient.sendRequest(url, null, HttpRequester.HttpMethod.GET);
          callback.onResponse(response);
        } catch (IOException e) {
          SdkLog.error("Error while sending tracking event: " + event.name());
          SdkLog.logException(e);
        }
      }
    });
  }

  /** Requests every impression url. */
  public void sendAllPixels() {
    for (String impressionUrl : vastAd.getImpressions()) {
      sdkClient.requestWithMethod(impressionUrl, HttpRequester.HttpMethod.GET);
    }
  }

  public MediaRendition selectRendition() {
    List<MediaRendition> mediaFiles = vastAd.getMediaFiles();
    if (mediaFiles.isEmpty()) {
      return null;
    }

    // Folds the list pairwise, comparing each new candidate against the current best. A single
    // rendition is returned as is.
    MediaRendition bestMatch = mediaFiles.get(0);
    for (int i = 1; i < mediaFiles.size(); i++) {
      bestMatch = preferRendition(mediaFiles.get(i), bestMatch);
    }

    return bestMatch;
  }

  private MediaRendition preferRendition(MediaRendition c1, MediaRendition c2) {
    int sizeC1 = c1.getHeight() * c1.getWidth();
    int sizeC2 = c2.getHeight() * c2.getWidth();

    // A rendition of exactly 1920x1080 pixels wins outright; for example, it beats 3840x2160
    // although that is larger. Otherwise the larger area wins, so 1280x720 beats 640x360. Equal
    // areas go to pickHigherBitrate.
    int desiredSize = 1920 * 1080;

    if (sizeC1 == desiredSize && sizeC2 == desiredSize) {
      return pickHigherBitrate(c1, c2);
    }

    if (sizeC1 == desiredSize) {
      return c1;
    }

    if (sizeC2 == desiredSize) {
      return c2;
    }

    // otherwise prefer the bigger resolution
    if (sizeC1 == sizeC2) {
      return pickHigherBitrate(c1, c2);
    } else if (sizeC1 <= sizeC2) {
      return c2;
    } else {
      return c1;
    }
  }

  @NonNull private MediaRendition pickHigherBitrate(MediaRendition c1, MediaRendition c2) {
    // On equal bitrate c2, the current best, is kept, so the earliest rendition in the list wins
    // full ties.
    if (c1.getBitrate() <= c2.getBitrate()) {
      return c2;
    } else {
      return c1;
    }
  }
}
