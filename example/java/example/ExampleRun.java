/*
 * Drives the example end to end under JUnit. main runs this class and turns the result into the
 * exit code. A static setup starts the stub server and points the SDK at it before any activity
 * exists. The test then builds the example activity, handles up to two screens it starts, checks
 * for the up-next fragment, destroys the activity and prints the recorded requests. Both waiting
 * helpers idle the main looper every 20 ms so posted callbacks run while work on other threads
 * goes on.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import adserver.StubAdServer;

/**
 * Runs the app and the example under Robolectric (the Android host here) against the stub ad
 * server with the sample responses, and prints each screen that opens and the requests the
 * server received. Start: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static StubAdServer server;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 on success and 1 if any test failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app starts, so the SDK's first requests already go to the stub server.
        server = StubAdServer.start(new File("stubs/ad-server/sample"));
        System.setProperty("com.valvozo.android.serverUrl", server.getBaseUrl());
        System.out.println("stub ad server: " + server.getBaseUrl());
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This prints the superclass of the application class, not the class itself.
        System.out.println("app started: " + app.getClass().getSuperclass().getName());
        ActivityController<ExampleActivity> example = Robolectric.buildActivity(ExampleActivity.class).setup();
        System.out.println("screen opened: " + ExampleActivity.class.getSimpleName());

        // The ad, then the recommendation center: each is shown and then closed with Back.
        for (int i = 0; i < 2; i++) {
            // A null result after the 15 s wait ends the loop early, so fewer than two screens is
            // not reported as a failure.
            Intent started = awaitStartedActivity(app);
            if (started == null) {
                break;
            }
            // The class comes from the intent's component name. asSubclass throws if it is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, started).setup();
            System.out.println("screen opened: " + type.getSimpleName() + " " + started.getExtras());
            // The screen gets 2 s of looper time before Back is pressed.
            run(2000);
            screen.get().onBackPressed();
            // If Back did not finish the screen, it is finished explicitly before destroy.
            if (!screen.get().isFinishing()) {
                screen.get().finish();
            }
            screen.pause().stop().destroy();
            System.out.println("screen closed: " + type.getSimpleName());
        }
        // This gives the recommendation-center close callback time to put the up-next fragment in
        // its container before the check.
        run(2000);
        if (example.get().getSupportFragmentManager().findFragmentById(ExampleActivity.UP_NEXT_CONTAINER_ID) != null) {
            System.out.println("screen opened: up next card in " + ExampleActivity.class.getSimpleName());
        }
        example.pause().stop().destroy();
        // Work posted while the activity is destroyed gets 1 s before the request list is printed.
        run(1000);

        System.out.println("requests the stub ad server received:");
        for (StubAdServer.Recorded request : server.requests()) {
            // An absent query, and an absent or empty body, are left out of the printed line.
            System.out.println("  " + request.method() + " " + request.path()
                    + (request.query() == null ? "" : "?" + request.query())
                    + (request.body() == null || request.body().isEmpty() ? "" : " " + request.body()));
        }
        server.stop();
    }

    private static Intent awaitStartedActivity(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper; without it, posted callbacks and
            // activity starts would never happen.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Each started intent is consumed by this call, and one without a component is
            // skipped.
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
