package app.ads;

/**
 * State queries implemented by up next fragments.
 */
public interface UpNextControl {

    /**
     * Checks if this fragment can be auto started.
     *
     * @return <code>true</code> if no auto start is scheduled or at most one second of the video
     * remains, <code>false</code> otherwise
     */
    boolean canAutoStart();

    /**
     * @return <code>true</code> if the fragment showing the up next content is resumed,
     * <code>false</code> otherwise
     */
    boolean isFragmentResumed();
}
