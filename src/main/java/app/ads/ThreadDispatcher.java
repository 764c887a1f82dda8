/*
 * Routes a Runnable by ThreadType to one of three places: a Handler on the main looper,
 * ThreadLauncher's runOnNewThread, or a fixed pool sized to the processor count.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadDispatcher {

    public static ThreadDispatcher create(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        ThreadLauncher networkExecutor = new ThreadLauncher();
        return new ThreadDispatcher(handler, networkExecutor);
    }

    /**
     * Read once when the class initializes, so every dispatcher's pool gets that many threads.
     * With 4 processors, at most 4 NEW tasks run at a time and the rest queue.
     */
    private static int poolSize = Runtime.getRuntime().availableProcessors();

    public enum ThreadType {
        MAIN,
        NETWORK,
        NEW,
    }

    private final ExecutorService workerPool;
    private Handler mainHandler;
    private ThreadLauncher networkExecutor;

    private ThreadDispatcher(Handler mainHandler, ThreadLauncher networkExecutor) {
        this.mainHandler = mainHandler;
        this.networkExecutor = networkExecutor;
        workerPool = Executors.newFixedThreadPool(poolSize);
    }

    public void dispatch(ThreadType threadType, Runnable runnable) {
        switch (threadType) {
            case MAIN:
                // post returns at once; the runnable runs later on the main thread.
                mainHandler.post(runnable);
                break;
            case NETWORK:
                networkExecutor.runOnNewThread(runnable);
                break;
            case NEW:
                workerPool.execute(runnable);
                break;
            default:
                // A null threadType never gets here, since switching on a null enum throws
                // NullPointerException.
                throw new IllegalArgumentException("Unknown thread argument");
        }
    }


}
