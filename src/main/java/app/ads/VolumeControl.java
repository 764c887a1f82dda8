/*
 * Single switch that turns playback sound on or off.
 */
package app.ads;

public interface VolumeControl {
    void setVolumeEnabled(boolean enabled);
}
