/*
 * Contract for a countdown that is given a duration, then started or cancelled.
 */
package app.ads;

public interface AutoPlayTimer {
    void setDurationMillis(int duration);

    void start();

    void cancel();
}
