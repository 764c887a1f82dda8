/*
 * Wraps a MediaPlayer that renders into a Surface built from this view's SurfaceTexture. A player
 * is created only when both a uri and a surface are present, so setVideoURI and surface
 * availability may come in either order, and losing the surface frees both the player and the
 * surface. prepared gates the calls into the player, and playWhenPrepared records a requested
 * start so that onPrepared can begin playback. The caller's listeners are forwarded from the
 * player's own prepared and error callbacks.
 */
package com.valvozo.android.ui.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import app.ads.SdkLog;

/**
 * Plays a video on a TextureView, much like VideoView: the player opens once both the uri and
 * the surface exist, and start() before preparation plays as soon as it is prepared.
 */
public class TextureVideoView extends TextureView {

    private Uri uri;
    private Surface surface;
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release or player error; start, pause and
     * isPlaying touch the player only while it holds.
     */
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean looping;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                openVideo();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Clears the requested start too, so a surface that comes back later prepares the
                // video but does not play it until start() is called again.
                release(true);
                surface.release();
                surface = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setLooping(boolean looping) {
        // Kept for a player created later; onPrepared applies it to each new player.
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * Frees the player. With clearTargetState a start() asked for earlier is forgotten too.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            playWhenPrepared = false;
        }
    }

    private void openVideo() {
        if (uri == null || surface == null) {
            return;
        }
        // The previous player is dropped without clearing playWhenPrepared, so a start() asked for
        // the old uri carries over to the new one.
        release(false);
        player = new MediaPlayer();
        // Both listeners are set before prepareAsync so neither the prepared nor the error
        // callback can be missed.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.setLooping(looping);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (playWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                // The result is the caller's listener's answer, or false when none is set.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setSurface(surface);
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            SdkLog.logException(e);
            if (onErrorListener != null) {
                onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }
}
