/*
 * Plays a cached short video inside a root view, with a thumbnail image covering it until playback
 * starts. load sets the thumbnail and checks that the video is in the local cache and playable.
 * prepareVideo attaches player listeners and sets the URI; play starts the video and hides the
 * thumbnail 250 ms later. A playback error retries while the static retry count allows, and
 * otherwise falls back to the thumbnail. release clears the view references.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.ui.views.TextureVideoView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class VideoPreview implements VolumeControl {
    /**
     * Static, so a single retry is shared by all instances; onPlaybackError counts it down and
     * nothing here resets it.
     */
    private static int remainingRetries = 1;
    protected Handler handler;
    protected View rootView;
    ThreadDispatcher executor;
    ResourceHelper resources;
    ImageLoader imageLoader;
    ShortVideoCache videoCache;
    private ImageView thumbnail;
    private TextureVideoView videoView;
    /**
     * True only when the cached file exists and MediaUtils judges it playable; prepareVideo and
     * play both check it.
     */
    private boolean loaded = false;
    /**
     * Null when the URL has no cached file.
     */
    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    /**
     * Applied to the player once it is prepared and on each setVolumeEnabled call.
     */
    private boolean volumeOn = true;
    /**
     * The check inside lets subclasses skip hiding, for example when the view is not focused.
     */
    private Runnable hideThumbnailTask = new Runnable() {
        @Override
        public void run() {
            if (hasThumbnailView()) {
                hideThumbnail();
            }
        }
    };

    public VideoPreview(View rootView) {
        this.rootView = rootView;
        SdkGraph.Holder.get().injectVideoPreview(this);
        thumbnail = (ImageView) rootView.findViewById(R.id.ctv_ivVideoThumbnail);
        videoView = (TextureVideoView) rootView.findViewById(R.id.ctv_tvvVideoPreview);
        handler = new Handler();
    }

    protected boolean hasThumbnailView() {
        return thumbnail != null;
    }

    private void hideThumbnail() {
        ViewUtils.setVisibilitySafe(thumbnail, View.GONE);
    }

    public void load(Context context, String videoUrl, String imageUrl,
                     String imageFallbackUrl) {
        // The thumbnail is scaled to the width in the root view's layout params.
        loadThumbnail(imageUrl, imageFallbackUrl, rootView.getLayoutParams().width);

        if (FormatUtils.isNullOrEmpty(videoUrl)) {
            return;
        }

        // Only a cached local file is used; a URL with no cached file gives null.
        videoUri = resolveLocalUri(videoUrl);
        loaded = MediaUtils.isPlayable(context, videoUri);

        // With no image URL, a frame taken from the video becomes the thumbnail.
        if (loaded && FormatUtils.isNullOrEmpty(imageUrl)) {
            extractThumbnail(context, videoUri);
        }
    }

    private void loadThumbnail(String imageUrl, String imageFallbackUrl, int width) {

        // Prefers imageUrl, falls back to imageFallbackUrl, and leaves the thumbnail untouched
        // when both are empty.
        if (!FormatUtils.isNullOrEmpty(imageUrl)) {
            imageLoader.displayImageScaled(imageUrl, thumbnail, null, width);

        } else if (!FormatUtils.isNullOrEmpty(imageFallbackUrl)) {
            imageLoader.displayImageScaled(imageFallbackUrl, thumbnail, null, width);
        }
    }

    @Nullable
    private Uri resolveLocalUri(String uri) {
        File cached = videoCache.getFile(uri);

        if (cached != null && cached.exists()) {
            return Uri.fromFile(cached);
        }

        return null;
    }

    private void extractThumbnail(final Context context, final Uri uri) {
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                // File URIs go through the context-based data source; other schemes go through the
                // string form with empty headers.
                if (uri.getScheme().equals("file")) {
                    retriever.setDataSource(context, uri);
                } else {
                    retriever.setDataSource(uri.toString(), new HashMap<String, String>());
                }

                // The frame is read on the NETWORK thread and set on the view from MAIN.
                final Bitmap image = retriever.getFrameAtTime();
                try {
                    retriever.release();
                } catch (IOException e) {
                    SdkLog.logException(e);
                }
                executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.setBitmapSafe(thumbnail, image);
                    }
                });
            }
        });
    }

    public void prepareVideo() {
        if (videoView != null && isLoaded()) {
            attachListeners();
            videoView.setVideoURI(videoUri);
        }
    }

    private void attachListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Looping and volume are applied again on every prepare, since a retry brings a
                // new player.
                videoView.setLooping(true);
                applyVolume();
                mp.seekTo(0);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackError();
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // The player's volume scale runs from 0 to 1.
            float volume = this.volumeOn ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void onPlaybackError() {
        // Retries once by releasing the player and preparing the video again;
        // after that the thumbnail is shown instead of the video.

        if (remainingRetries-- > 0) {
            if (hasView()) {
                retryPlay();
            }
        } else {
            loaded = false;
            // Cancels any pending hide so the restored thumbnail stays up.
            handler.removeCallbacks(hideThumbnailTask);
            ViewUtils.setVisibilitySafe(thumbnail, View.VISIBLE);

            if (videoView != null) {
                videoView.release(true);
                // A released player takes no volume change.
                mediaPlayer = null;
            }
        }
    }

    protected boolean hasView() {
        return rootView != null;
    }

    private void retryPlay() {
        if (videoView != null) {
            videoView.release(true);
            mediaPlayer = null;
            prepareVideo();
            videoView.start();
        }
    }

    public void prepareAndPlay() {
        prepareVideo();
        play();
    }

    public void play() {
        if (videoView != null && !isPlaying() && isLoaded()) {
            videoView.start();
            // The thumbnail is hidden 250 ms after start, if hasThumbnailView still holds then.
            handler.postDelayed(hideThumbnailTask, 250);
        }
    }

    public void pause() {
        if (videoView != null && isPlaying()) {
            videoView.pause();
        }
    }

    public void stop() {
        // Cancels the pending hide, shows the thumbnail and releases the player; prepareVideo has
        // to run again before the next play.
        handler.removeCallbacks(hideThumbnailTask);
        showThumbnail();

        if (videoView != null) {
            videoView.pause();

            videoView.release(true);
            mediaPlayer = null;
        }
    }

    private void showThumbnail() {
        ViewUtils.setVisibilitySafe(thumbnail, View.VISIBLE);
    }

    protected boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    protected boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setVolumeEnabled(boolean volumeOn) {
        this.volumeOn = volumeOn;
        applyVolume();
    }

    protected boolean hasVisibleThumbnail() {
        return thumbnail != null && thumbnail.getVisibility() == View.VISIBLE;
    }

    public void release() {
        ImageDisplay.cancelLoad(thumbnail);
        // Blacks out the thumbnail and shows it, so no stale image stays on screen.
        ViewUtils.setImageSafe(thumbnail, resources.getDrawableCompat(android.R.color.black));
        ViewUtils.setVisibilitySafe(thumbnail, View.VISIBLE);

        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.release(true);
            mediaPlayer = null;
        }

        // Drops the view references held by this preview.
        rootView = null;
        thumbnail = null;
        videoView = null;
    }
}
