/*
 * Installs one process-wide uncaught-exception handler that saves each crash's stack trace, asks
 * the session manager to send stored reports, and then passes the crash on to the handler that was
 * in place before. The installed and previous handlers live in static fields, so only the first
 * instance installs anything and sends pending reports at startup.
 */
package app.ads;

import android.support.annotation.NonNull;

import com.valvozo.android.SessionManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter {

    private CrashStorage crashStorage;

    private SessionManager sessionManager;

    private ThreadDispatcher executor;

    private static Thread.UncaughtExceptionHandler installedHandler = null;

    private static Thread.UncaughtExceptionHandler previousHandler = null;

    public CrashReporter(CrashStorage crashStorage, SessionManager sessionManager, ThreadDispatcher executor) {
        this.crashStorage = crashStorage;
        this.sessionManager = sessionManager;
        this.executor = executor;
        if (installedHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The handler is an inner object of this first instance, so crashes are always stored
            // through this instance's crashStorage and sessionManager, not those of later
            // instances.
            installedHandler = createHandler();
            Thread.setDefaultUncaughtExceptionHandler(installedHandler);
            sessionManager.sendCrashReports();
        }
    }

    @NonNull
    private Thread.UncaughtExceptionHandler createHandler() {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable throwable) {
                // The crash is saved before the previous handler ends the process. Sending runs
                // on the network thread, and the next start sends what is still stored.
                reportCrash(throwable);

                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        };
    }

    private void reportCrash(Throwable throwable) {
        String stackTrace = stackTraceToString(throwable);
        SdkLog.error(stackTrace);
        crashStorage.saveCrash(stackTrace);
        sessionManager.sendCrashReports();
    }

    private String stackTraceToString(Throwable throwable) {
        // printStackTrace writes the full trace, including causes, into the in-memory writer.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }
}
