package com.valvozo.android.api.controller;

/**
 * Receives the id of the video the host player plays, for player tracking.
 */
public interface ColorTvVideoTrackingController {

    void setVideoIdForPlayerTracking(String videoId);
}
