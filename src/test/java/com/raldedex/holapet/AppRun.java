/*
 * Runs the splash and login screens under Robolectric with native graphics and drives the map
 * animation, printing what each one shows instead of asserting it. The splash run starts AppServer
 * and waits through SplashActivityTest.await until an image arrives or an error is logged. It then
 * saves a PNG of the screen and moves the clock three seconds ahead. The login run taps the Kakao
 * button through LoginActivityTest.answerLogin, with an answer picked by a system property. The
 * map run starts a series of animations on one DraggingAnimateThread and waits for each with
 * DraggingAnimateThreadTest.awaitEnd before starting the next.
 */
package com.raldedex.holapet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.kakao.auth.Session;
import com.raldedex.holapet.ui.login.LoginActivity;
import com.raldedex.holapet.ui.login.LoginActivityTest;
import com.skt.Tmap.DraggingAnimateThread;
import com.skt.Tmap.DraggingAnimateThreadTest;
import com.skt.Tmap.TMapView;
import com.skt.Tmap.TileMap;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** Starts the app's screens under Robolectric, as the README says, and shows what they do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    /**
     * Draws the decor view into an ARGB bitmap of the view's size and writes it as PNG under
     * target/. The activity must be set up first, since a zero width or height makes createBitmap
     * throw. The target folder must already exist, or FileOutputStream throws.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/" + name)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/" + name);
    }

    @Test
    public void splash() throws Exception {
        // Sends every log line to stdout, so the splash's HOLAPET messages appear in the run's
        // output.
        ShadowLog.stream = System.out;
        // With no arguments, the server listens on localhost:18080 and reads the default settings
        // file and image folder. It has to be up before the activity asks for its splash settings.
        HttpServer server = AppServer.start();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ImageView image = activity.findViewById(R.id.splashImage);
            // Ends the wait on either outcome, an image set on the view or an ERROR logged under
            // HOLAPET, so a failed download stops the wait early instead of running into await's
            // ten-second limit.
            SplashActivityTest.await(() -> image.getDrawable() != null
                    || ShadowLog.getLogsForTag("HOLAPET").stream().anyMatch(log -> log.type == android.util.Log.ERROR));
            Drawable shown = image.getDrawable();
            System.out.println("logo: " + (activity.findViewById(R.id.splashLogoImage).getVisibility() == View.VISIBLE ? "visible" : "gone"));
            System.out.println("splash image: " + (shown == null ? "none" : shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight()));
            screenshot(activity, "splash.png");
            // Moves the main looper's clock three seconds ahead and runs the delayed tasks that
            // fall due, so isFinishing then tells whether the splash closed itself in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("after 3 s the splash screen is " + (activity.isFinishing() ? "closed" : "still open"));
        } finally {
            // Runs even when await times out, so the port is released for the next run.
            server.stop(0);
        }
    }

    /** -Dlogin=ok (the default), notsignedup or cancel: how the Kakao login answers. */
    @Test
    public void login() throws Exception {
        ShadowLog.stream = System.out;
        // Only cancel gives RESULT_CANCELED. Any other value gives RESULT_OK, and only notsignedup
        // sets the signed-up extra to false.
        String answer = System.getProperty("login", "ok");
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("tapping the Kakao login button; the login answers: " + answer);
        LoginActivityTest.answerLogin(activity, answer.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(Session.EXTRA_HAS_SIGNED_UP, !answer.equals("notsignedup")));
        System.out.println("login screen: " + (activity.isFinishing() ? "closed" : "still open"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        screenshot(activity, "login.png");
    }

    @Test
    public void map() throws Exception {
        // The map sits at zoom 12 with row order 1, while DraggingAnimateThreadTest builds its map
        // with -1.
        DraggingAnimateThread animation = new DraggingAnimateThread(new TMapView(12, new TileMap(1)));
        animation.setDraggingCallback(new DraggingAnimateThread.DraggingCallback() {
            // getRotateData answers the angle that rotate() last reported, which is 0 before the
            // first call.
            float rotation;

            public void drag(float curX, float curY, float newX, float newY, boolean notifyListener) {
                System.out.printf("drag (%.1f, %.1f) -> (%.1f, %.1f)%n", curX, curY, newX, newY);
            }

            public void zoom(float zoomLevel, boolean notifyListener) {
                System.out.printf("zoom %.2f%n", zoomLevel);
            }

            public void setTMapPoint(double lat, double lon, boolean notifyListener) {
                System.out.println("setTMapPoint " + lat + ", " + lon);
            }

            public void zoomStart(int currentZoom, int finishZoom) {
                System.out.println("zoomStart " + currentZoom + " -> " + finishZoom);
            }

            public void zoomEnd(float zoomLevel) {
                System.out.println("zoomEnd " + zoomLevel);
            }

            public void rotate(float rotate) {
                System.out.printf("rotate %.2f%n", rotation = rotate);
            }

            public float getRotateData() {
                return rotation;
            }
        });
        System.out.println("== fling left and down");
        // The last four arguments go from (200, 200) to (150, 260): x falls by 50 and y rises by
        // 60, the direction the printout calls left and down.
        animation.draggingStart(1.5f, 1f, 200f, 200f, 150f, 260f);
        // awaitEnd sleeps 100 ms before its first check, so the animation has time to report
        // itself running.
        DraggingAnimateThreadTest.awaitEnd(animation);
        System.out.println("== zoom 10 -> 16");
        // For this call, DraggingAnimateThreadTest expects 20 zoom steps, the first at 10.3 and
        // the last exactly at 16.
        animation.startDraggingZooming(10f, 16);
        DraggingAnimateThreadTest.awaitEnd(animation);
        System.out.println("== move from Seoul City Hall to Gangnam station, zoom 12 -> 14, map turned 45 degrees");
        // The first pair is the start point and the second is the target, as the getTarget*Data
        // calls print afterwards. 12 and 14 are the zoom levels at the start and the end.
        animation.startDraggingMoving(37.5663, 126.9779, 37.4979, 127.0276, 12, 14, 256, 45f, true);
        DraggingAnimateThreadTest.awaitEnd(animation);
        System.out.println("target: " + animation.getTargetLatitudeData() + ", " + animation.getTargetLongitudeData()
                + " at zoom " + animation.getTargetZoomLevel());
        System.out.println("== rotate to 300 degrees");
        animation.rotateStart(300f);
        DraggingAnimateThreadTest.awaitEnd(animation);
        System.out.println("== move back, and a zoom 12 -> 13 asked while it runs");
        animation.startDraggingMoving(37.4979, 127.0276, 37.5663, 126.9779, 12, 12, 256, 0f, true);
        // This zoom is asked while the move is still running, so it is held and replayed after the
        // move, as zoomAskedDuringMoveIsDeferredThenReplayedToItsEnd expects. That is why awaitEnd
        // is called twice.
        animation.startDraggingZooming(12f, 13);
        DraggingAnimateThreadTest.awaitEnd(animation);
        DraggingAnimateThreadTest.awaitEnd(animation);
    }
}
