package app.ads;

/**
 * Runs each runnable on a thread of its own; it carries the NETWORK dispatches.
 */
public class ThreadLauncher {

    public void runOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}
