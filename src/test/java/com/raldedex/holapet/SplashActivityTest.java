/*
 * Checks the splash screen against AppServer, which is started once for the class and stopped
 * after it. A test may set the app's versionName, which selects the server entry the splash asks
 * for, and then builds the activity. It then pumps the main looper with await until the download's
 * result appears in the views or the HOLAPET log. Closing is checked by moving the looper clock
 * three seconds ahead.
 */
package com.raldedex.holapet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
    /**
     * Shared by all the tests. Routes added by errorPageOrEmptyAnswerIsLoggedAndSplashStillCloses
     * stay registered until stopServer runs.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until done holds; the download and the image load run on other threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before every sleep, so one that already holds returns at once
        // without idling the looper. After ten seconds the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // idle() runs only the tasks the main looper has due now. Results posted from the
            // worker threads wait there, so the views only change when this line runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Writes straight into Robolectric's package record, so getPackageInfo, as
     * Utils.getAppVersionName calls it, answers this value. Each test sets it before building the
     * activity.
     */
    private static void setVersionName(String versionName) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.raldedex.holapet").versionName = versionName;
    }

    /**
     * Matches a substring of any HOLAPET message, so both a request path and an exception's text
     * can be looked for.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("HOLAPET").stream().anyMatch(log -> log.msg.contains(message));
    }

    @Test
    public void showsLogoAndServedImageThenClosesAfterThreeSeconds() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.splashImage);
        await(() -> image.getDrawable() != null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLogoImage).getVisibility());
        // The drawable must be a BitmapDrawable whose top-left pixel equals this ARGB value. Any
        // other drawable type fails here with a ClassCastException.
        assertEquals(0xFF1E5AB4, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        assertFalse(activity.isFinishing());
        // Right after the image, the activity is not finishing yet; it is finishing only once
        // three seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withLogoNHidesLogo() throws Exception {
        // Only the wait checks this case: it times out if the logo stays visible for the 0.9
        // entry.
        setVersionName("0.9");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View logo = activity.findViewById(R.id.splashLogoImage);
        await(() -> logo.getVisibility() == View.GONE);
    }

    @Test
    public void unknownVersionKeepsLayoutAndStillCloses() throws Exception {
        // With no settings entry for 9.9, AppServer answers 404. The test waits until the request
        // path is logged, then expects the logo kept, no image shown and the screen still closing.
        setVersionName("9.9");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> logged("/appsplash/holapet/A/9.9"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLogoImage).getVisibility());
        assertNull(((ImageView) activity.findViewById(R.id.splashImage)).getDrawable());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorPageOrEmptyAnswerIsLoggedAndSplashStillCloses() throws Exception {
        // Adds two routes to the shared server: a 200 answer with an HTML page, and a 200 answer
        // with an empty body, which send marks as having no body at all. Each case is expected to
        // log its own message: Gson's parse error for the page, and the empty-settings message for
        // the empty body.
        server.createContext("/appsplash/holapet/A/8.0", exchange -> AppServer.send(exchange, 200, "<html>Server error</html>".getBytes(), "text/html"));
        server.createContext("/appsplash/holapet/A/8.1", exchange -> AppServer.send(exchange, 200, new byte[0], "application/json"));
        for (String[] versionAndError : new String[][] {{"8.0", "Expected BEGIN_OBJECT"}, {"8.1", "empty splash settings"}}) {
            setVersionName(versionAndError[0]);
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            await(() -> logged(versionAndError[1]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLogoImage).getVisibility());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void secondStartShowsImageFromDiskCache() throws Exception {
        ImageView first = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.splashImage);
        await(() -> first.getDrawable() != null);
        // Clearing the log means the "has cached image" message can only come from the second
        // start.
        ShadowLog.clear();

        ImageView second = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.splashImage);
        await(() -> second.getDrawable() != null);
        assertTrue(logged("has cached image"));
    }
}
