/*
 * Plays one ad's VAST video in the fragment's VideoView and reports its VAST tracking events.
 * startPlayback parses every VAST tag into a TrackingEventSender, attaches the view listeners and
 * takes a rendition from the last tag. That rendition is checked on the NETWORK thread, and the
 * view's URI is set on MAIN. Once the player is prepared, the progress ticker, skip timer,
 * impression pixels and start event begin; quartile, complete and close events follow from the
 * ticker, completion and closeAd. firedEvents lets each event go out at most once across all
 * trackers.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.valvozo.android.AdActionController;
import com.valvozo.android.SdkGraph.Holder;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.ItemType;
import com.valvozo.android.model.MediaRendition;
import com.valvozo.android.ui.views.ActionButtonView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Plays a VAST video in the view and reports its tracking events.
 * TrackingEventSenders for VAST tags are stored in the trackers list.
 */
public class VastVideoPlayer {
  /**
   * Injected fields. startPlayback uses executor and videoCache, and the complete-event callback
   * uses sdk.
   */
  ThreadDispatcher executor;
  LongVideoCache videoCache;
  AdActionController sdk;
  private final AdsResponse.Ad adItem;
  private boolean started = false;
  private final boolean engagementMode;
  private Activity activity;
  private VideoPlayerFragment playerFragment;
  private VideoView videoView;
  private ActionButtonView actionButton;
  private MediaRendition selectedMedia;
  private View loadingView;
  private CountdownTimer skipTimer;
  private VideoPlayerFragment.PlaybackListener playbackListener;
  /**
   * Created by attachPlayerListeners with every event set to false. trackEvent flips an entry to
   * true once it has sent that event.
   */
  private Map<TrackingEvent, Boolean> firedEvents;
  private ProgressTicker progressTimer;
  private MediaMetadataRetriever metadataRetriever;
  /**
   * Set only by the download fallback in onError. While it is non-null, a further error finishes
   * the activity instead of downloading again.
   */
  private File tempVideoFile;
  /**
   * One tracker per VAST tag, in tag order. Every event is sent through all of them.
   */
  private List<TrackingEventSender> trackers;

  /** Prepares a video player for a specific VAST video. */
  public VastVideoPlayer(Activity activity, VideoPlayerFragment playerFragment) {
    this.playerFragment = playerFragment;
    this.activity = activity;
    this.videoView = playerFragment.getVideoView();
    this.actionButton = playerFragment.getActionButton();
    this.loadingView = playerFragment.getFlickerMask();
    this.playbackListener = playerFragment.getPlaybackListener();
    adItem = playerFragment.getPlacementData().getAd();
    // Only in engagement mode does the metadata retriever get a data source, and getCurrentFrame
    // depends on that source.
    engagementMode = playerFragment.getPlacementData().getItemType().equals(ItemType.ENGAGEMENT);
    metadataRetriever = new MediaMetadataRetriever();
    trackers = new ArrayList<>();
    Holder.get().injectVastVideoPlayer(this);
  }

  /** Starts loading the video. */
  public void startPlayback() {
    parseVastTags(adItem.getVastResponses());
  }

  /**
   * Parses each VAST tag and creates a tracker for it. A tag that fails to parse gets a tracker
   * built from null.
   */
  private void parseVastTags(List<String> vastTags) {
    for (String vast : vastTags) {
      VastAd vastAd;
      try {
        vastAd = VastParser.parseFirstAd(vast);
      } catch (ParserConfigurationException | SAXException | IOException e) {
        vastAd = null;
      }

      trackers.add(new TrackingEventSender(vastAd));
    }

    // The listeners are attached before the URI is set, so the prepared, error and completion
    // callbacks are in place when the view starts loading.
    attachPlayerListeners();
    selectMediaFile();
  }

  /** Takes the preferred rendition of the last VAST tag. */
  private void selectMediaFile() {
    // Only the last tag's tracker supplies the rendition. Earlier tags are used for tracking
    // alone.
    selectedMedia = trackers.get(trackers.size() - 1).selectRendition();
    prepareVideoSource();
  }

  private void prepareVideoSource() {
    executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      @Override public void run() {
        File temp = videoCache.getFile(selectedMedia.getUrl());
        Uri uri = MediaUtils.toUri(selectedMedia.getUrl(), temp);

        // Playability is checked off the main thread; only the view update is posted to MAIN.
        if (MediaUtils.isPlayable(activity, uri)) {
          if (engagementMode) {
            // A cached file that exists is read locally. Otherwise the retriever reads the remote
            // URL with no extra headers.
            if (temp != null && temp.exists()) {
              metadataRetriever.setDataSource(activity, Uri.fromFile(temp));
            } else {
              metadataRetriever.setDataSource(selectedMedia.getUrl(), new HashMap<String, String>());
            }
          }
          showVideo(uri);
        } else {
          // An unplayable source ends playback without setting the view's URI. The views change
          // on MAIN.
          executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override public void run() {
              playerFragment.finishPlayback();
            }
          });
        }
      }

      private void showVideo(final Uri uri) {
        executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
          @Override public void run() {
            videoView.setVideoURI(uri);
          }
        });
      }
    });
  }

  private void attachPlayerListeners() {
    firedEvents = new ConcurrentHashMap<>();
    for (TrackingEvent event : TrackingEvent.values()) {
      firedEvents.put(event, false);
    }

    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override public void onCompletion(MediaPlayer mediaPlayer) {
        playerFragment.markFinished();
        trackEvent(TrackingEvent.complete);
      }
    });

    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override public boolean onError(MediaPlayer mediaPlayer, int type, int extra) {
        // With a downloaded copy already in use, an error is final: the copy is deleted and the
        // activity finished. An unknown error while streaming triggers one download attempt, and
        // any other error finishes the activity. Returning true marks the error handled, so the
        // completion listener is not called.
        if (tempVideoFile != null) {
          tempVideoFile.delete();
        } else if (type == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
          SdkLog.warn("Problems with streaming video. Trying to download and then play the video.");
          return downloadVideo();
        }

        SdkLog.error("Error while showing VAST ad");
        activity.finish();
        return true;
      }

      private boolean downloadVideo() {
        // The download runs on NETWORK; the view is set, or playback finished, on MAIN.
        final File cacheDir = activity.getCacheDir();
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
          @Override public void run() {
            Runnable next;
            try {
              // The download goes into the cache directory under a fixed name, so every attempt
              // writes to the same file name.
              tempVideoFile = FileUtils.downloadFile(cacheDir, selectedMedia.getUrl(),
                  "ExampleTempVideoFile");
              final Uri uri = Uri.fromFile(tempVideoFile);
              next = new Runnable() {
                @Override public void run() {
                  videoView.setVideoURI(uri);
                }
              };
            } catch (Exception e) {
              SdkLog.error("Downloading video failed. Cannot play video ad. Go to engagement");
              next = new Runnable() {
                @Override public void run() {
                  playerFragment.finishPlayback();
                }
              };
            }
            // Exactly one follow-up runs on MAIN: either the view gets the downloaded file's URI,
            // or playback is finished.
            executor.dispatch(ThreadDispatcher.ThreadType.MAIN, next);
          }
        });

        return true;
      }
    });

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mediaPlayer) {
        // The ticker is created before beginPlayback because beginPlayback starts it.
        startProgressTimer();
        OverlayHost.dismissOverlay(activity);
        videoView.start();
        beginPlayback();
        attachClickListener();

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
          @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // The loading mask stays until the first video frame renders. Other info events are
            // not consumed.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
              loadingView.setVisibility(View.GONE);
              return true;
            }
            return false;
          }
        });
      }
    });
  }

  private void startProgressTimer() {
    progressTimer = new ProgressTicker(videoView, 50) {
      @Override public void onTick(long timeLeft) {
        // Integer percent of elapsed time. For example, 15000 of 60000 ms gives 25 and fires
        // firstQuartile. A jump straight to 45000 gives 75 and fires all three events not yet
        // sent, each only once through trackEvent.
        int percentComplete = videoView.getCurrentPosition() * 100 / videoView.getDuration();
        if (percentComplete >= 25) {
          trackEvent(TrackingEvent.firstQuartile);
        }

        if (percentComplete >= 50) {
          trackEvent(TrackingEvent.midpoint);
        }

        if (percentComplete >= 75) {
          trackEvent(TrackingEvent.thirdQuartile);
        }

        playerFragment.setProgress((int) timeLeft);
      }

      @Override public void onFinished() {
        playerFragment.finishPlayback();
        SdkLog.debug("Video timer GONG");
      }
    };
  }

  private void beginPlayback() {
    // The skip timer is optional. It starts with playback only if setSkipTimer was called before
    // prepare.
    if (skipTimer != null) {
      skipTimer.start();
    }
    for (TrackingEventSender tracker : trackers) {
      tracker.sendAllPixels();
    }

    trackEvent(TrackingEvent.start);
    progressTimer.start();
    showActionButton();
    playerFragment.setTotalMillis(videoView.getDuration());
    started = true;
    playerFragment.applyPendingBlur();
  }

  private void attachClickListener() {
    videoView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Taps are forwarded only when a playback listener is set, either from the fragment or
        // through setPlaybackListener.
        if (playbackListener != null) {
          playbackListener.onPlaybackReset();
        }
      }
    });
  }

  /** Shows the action button if it has buttons. */
  public void showActionButton() {
    // Visibility changes only when the button has buttons; an empty one is left as it was.
    if (actionButton.hasButtons()) {
      actionButton.setVisibility(View.VISIBLE);
    }
  }

  /** Hides the action button if it has buttons. */
  public void hideActionButton() {
    if (actionButton.hasButtons()) {
      actionButton.setVisibility(View.GONE);
    }
  }

  public void setPlaybackListener(VideoPlayerFragment.PlaybackListener playbackListener) {
    this.playbackListener = playbackListener;
  }

  /** Sends a tracking event, once per event. */
  public void trackEvent(final TrackingEvent vastEvent) {
    Boolean handled = firedEvents.get(vastEvent);
    // Events missing from the map, or already sent, are ignored.
    if (handled == null || handled) {
      return;
    }

    SdkLog.debug("Vast Event: " + vastEvent);

    for (TrackingEventSender tracker : trackers) {
      tracker.sendEvent(vastEvent, createTrackingCallback(vastEvent));
    }

    // The event is marked sent right after dispatch, without waiting for responses, so a failed
    // request is not repeated.
    firedEvents.put(vastEvent, true);
  }

  private ApiCallback createTrackingCallback(final TrackingEvent vastEvent) {
    return new ApiCallback() {
      @Override public void onResponse(HttpResponse response) {
        super.onResponse(response);
        // The impression is registered once per successful complete response. Two trackers with
        // one complete URL each therefore register it twice.
        if (vastEvent.equals(TrackingEvent.complete)) {
          sdk.registerAdImpression(adItem);
        }
      }
    };
  }

  /** Stops tracking the video */
  public void closeAd() {
    try {
      // A NullPointerException from these steps, for example when called before prepare created
      // the ticker, is caught and ends the method silently.
      trackEvent(TrackingEvent.close);
      progressTimer.stop();
      hideActionButton();
    } catch (NullPointerException e) {
    }
  }

  public void release() {
    if (tempVideoFile != null) {
      tempVideoFile.delete();
    }

    // Before prepare there is no progress timer.
    if (progressTimer != null) {
      progressTimer.stop();
    }
    try {
      // The retriever is released even when it never got a data source. An IOException is only
      // logged.
      metadataRetriever.release();
    } catch (IOException e) {
      SdkLog.logException(e);
    }
    activity = null;
  }

  /** Gets a new screenshot of the player's current time offset. */
  public Bitmap getCurrentFrame() {
    // getCurrentPosition is in milliseconds and getFrameAtTime takes microseconds, hence the
    // factor of 1000; for example, 2500 ms asks for 2,500,000 µs. The closest frame is returned,
    // and only an engagement-mode retriever has a source.
    return metadataRetriever.getFrameAtTime(videoView.getCurrentPosition() * 1000,
      MediaMetadataRetriever.OPTION_CLOSEST);
  }

  /** Before prepare there is no progress timer, and onPrepared starts one later. */
  public void pauseProgress() {
    if (progressTimer != null) {
      progressTimer.pause();
    }
  }

  public void resumeProgress() {
    if (progressTimer != null) {
      progressTimer.resume();
    }
  }

  public void setSkipTimer(CountdownTimer skipTimer) {
    this.skipTimer = skipTimer;
  }

  public boolean isVideoStarted() {
    return started;
  }
}
