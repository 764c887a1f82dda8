package app.ads;

/**
 * VAST tracking events, named as in the "event" attribute of a Tracking element.
 */
public enum TrackingEvent {
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    close
}
