/*
 * Tests the map animation thread with a Recorder callback that stores every call in thread-safe
 * collections, on a TMapView at zoom 12 whose TileMap has row order -1. Each test starts one or
 * more animations and waits with awaitEnd until isDraggingAnimating turns false. It then checks
 * the recorded frames: the fling's direction and slowdown, the zoom steps, a move's pan offset,
 * the order of the callbacks, the rotation's direction and how overlapping requests are handled.
 */
package com.skt.Tmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class DraggingAnimateThreadTest {

    /** Records each call; the map rotation is what rotate() last set. */
    static class Recorder implements DraggingAnimateThread.DraggingCallback {
        /**
         * The animation's thread writes these and the test thread reads them, hence the
         * synchronized lists, the concurrent set and the volatile rotation.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<float[]> drags = Collections.synchronizedList(new ArrayList<>());
        final List<Float> zooms = Collections.synchronizedList(new ArrayList<>());
        final List<Float> rotations = Collections.synchronizedList(new ArrayList<>());
        /**
         * Collects each thread that calls drag, so a test can tell whether more than one animation
         * drew frames.
         */
        final Set<Thread> dragThreads = ConcurrentHashMap.newKeySet();
        volatile float rotation;

        public void drag(float curX, float curY, float newX, float newY, boolean notifyListener) {
            dragThreads.add(Thread.currentThread());
            drags.add(new float[] {curX, curY, newX, newY});
        }

        public void zoom(float zoomLevel, boolean notifyListener) {
            zooms.add(zoomLevel);
        }

        public void setTMapPoint(double lat, double lon, boolean notifyListener) {
            // Records how many drags and zooms came before the point was set. The move test uses
            // this to check that the point is set after every pan frame and before any zoom frame.
            events.add("setTMapPoint " + lat + " " + lon + " after " + drags.size() + " drags, " + zooms.size() + " zooms");
        }

        public void zoomStart(int currentZoom, int finishZoom) {
            events.add("zoomStart " + currentZoom + " " + finishZoom);
        }

        public void zoomEnd(float zoomLevel) {
            events.add("zoomEnd " + zoomLevel);
        }

        public void rotate(float rotate) {
            rotations.add(rotate);
            rotation = rotate;
        }

        public float getRotateData() {
            return rotation;
        }
    }

    private final Recorder recorder = new Recorder();
    private final DraggingAnimateThread animation = new DraggingAnimateThread(new TMapView(12, new TileMap(-1)));
    {
        animation.setDraggingCallback(recorder);
    }

    /** Waits, at most 10 s, for the running animation to end. */
    public static void awaitEnd(DraggingAnimateThread animation) throws InterruptedException {
        // Sleeps before the first check, so a just-started animation has time to report itself
        // running. Even when nothing runs, one call still takes 100 ms.
        long end = System.currentTimeMillis() + 10_000;
        do {
            Thread.sleep(100);
            assertTrue("still animating", System.currentTimeMillis() < end);
        } while (animation.isDraggingAnimating());
    }

    @Test
    public void flingDeceleratesTheFlingsWayAndStops() throws Exception {
        animation.draggingStart(2f, 1f, 100f, 100f, 90f, 120f);
        awaitEnd(animation);
        int frames = recorder.drags.size();
        assertTrue(frames > 5);
        float[] first = recorder.drags.get(0), last = recorder.drags.get(frames - 1);
        // From (100, 100) towards (90, 120), the first frame's new x must be below its current x
        // and its new y above its current y.
        assertTrue(first[2] < first[0] && first[3] > first[1]);
        // The x steps are negative, so a last step larger than the first means a shorter step to
        // the left: the fling has slowed down.
        assertTrue(last[2] - last[0] > first[2] - first[0]);
        Thread.sleep(100);
        // No new frame 100 ms later, so the fling has really stopped.
        assertEquals(frames, recorder.drags.size());
    }

    @Test
    public void zoomStepsToTheEndLevel() throws Exception {
        animation.startDraggingZooming(10f, 16);
        awaitEnd(animation);
        // Zooming from 10 to 16 must take exactly 20 steps, the first at 10.3 and the last exactly
        // at 16. Only zoomStart and zoomEnd appear among the events.
        assertEquals(20, recorder.zooms.size());
        assertEquals(10.3f, recorder.zooms.get(0), 1e-4);
        assertEquals(16f, recorder.zooms.get(19), 0f);
        assertEquals(List.of("zoomStart 10 16", "zoomEnd 16.0"), recorder.events);

        recorder.zooms.clear();
        animation.startDraggingZooming(14f, 12);
        awaitEnd(animation);
        // When zooming out from 14 to 12, the first step is expected at 13.8 and the last exactly
        // at 12.
        assertEquals(13.8f, recorder.zooms.get(0), 1e-4);
        assertEquals(12f, recorder.zooms.get(recorder.zooms.size() - 1), 0f);
    }

    @Test
    public void movePansByTheTileOffsetThenSetsTargetThenZooms() throws Exception {
        MapUtils tiles = new MapUtils();
        // The expected pan is the tile-number difference at the start zoom 10, times the tile size
        // of 256. For the longitude, (127.0 - 127.1) / 360 * 1024 * 256 gives dx of about -72.8.
        // For the latitude, dy comes out near -91.9.
        double dx = (tiles.getTileNumberX(10, 127.0, 37.5) - tiles.getTileNumberX(10, 127.1, 37.6)) * 256;
        double dy = -(tiles.getTileNumberY(10, 127.0, 37.5) - tiles.getTileNumberY(10, 127.1, 37.6)) * 256;

        animation.startDraggingMoving(37.5, 127.0, 37.6, 127.1, 10, 12, 256, 90f, true);
        awaitEnd(animation);
        float[] last = recorder.drags.get(recorder.drags.size() - 1);
        // With 90 degrees, the last frame's new point is (dx, dy) turned a quarter: new x is -dy
        // (about 91.9) and new y is dx (about -72.8).
        assertEquals(-dy, last[2], 1e-3);
        assertEquals(dx, last[3], 1e-3);
        // The target point is set after every drag and before any zoom frame, and zoomEnd comes
        // last.
        assertEquals(List.of("zoomStart 10 12", "setTMapPoint 37.6 127.1 after " + recorder.drags.size() + " drags, 0 zooms",
                "zoomEnd 12.0"), recorder.events);
        assertEquals(12f, recorder.zooms.get(recorder.zooms.size() - 1), 0f);
        assertEquals(12, animation.getTargetZoomLevel());
        assertEquals(37.6, animation.getTargetLatitudeData(), 0);
        assertEquals(127.1, animation.getTargetLongitudeData(), 0);
    }

    @Test
    public void secondMoveStopsTheFirstBeforeItRuns() throws Exception {
        animation.startDraggingMoving(37.5, 127.0, 37.6, 127.1, 12, 12, 256, 0f, true);
        Thread.sleep(100);
        // The second move is asked about 100 ms into the first. dragThreads is cleared after the
        // call, so only frames drawn afterwards count, and a single thread means the first move
        // drew no more.
        animation.startDraggingMoving(37.6, 127.1, 37.5, 127.0, 12, 12, 256, 0f, true);
        recorder.dragThreads.clear();
        awaitEnd(animation);
        assertEquals(1, recorder.dragThreads.size());
        // The second-to-last event is the second move's target, which is followed only by zoomEnd.
        assertTrue(recorder.events.get(recorder.events.size() - 2).startsWith("setTMapPoint 37.5 127.0"));
    }

    @Test
    public void rotationTakesTheShorterWayAndEndsAtTarget() throws Exception {
        // From 10, the target 340 is 30 degrees away going down through 0 and 330 degrees away
        // going up. So the first step must fall below 10.
        recorder.rotation = 10f;
        animation.rotateStart(340f);
        awaitEnd(animation);
        assertTrue(recorder.rotations.get(0) < 10f);
        assertEquals(340f, recorder.rotation, 0f);
        assertTrue(recorder.rotations.size() > 5);
    }

    @Test
    public void stopSyncEndsARunningAnimation() throws Exception {
        animation.draggingStart(50f, 50f, 0f, 0f, 10f, 10f);
        Thread.sleep(100);
        assertTrue(animation.isDraggingAnimating());
        // The animation must already be over when this call returns, and no frame may come after
        // it.
        animation.stopDraggingAnimatingSync();
        assertFalse(animation.isDraggingAnimating());
        int frames = recorder.drags.size();
        Thread.sleep(100);
        assertEquals(frames, recorder.drags.size());
    }

    @Test
    public void zoomAskedDuringMoveIsDeferredThenReplayedToItsEnd() throws Exception {
        animation.startDraggingMoving(37.5, 127.0, 37.6, 127.1, 12, 12, 256, 0f, true);
        animation.startDraggingZooming(10f, 15);
        // Right after both calls, only the move's zoomStart has been recorded, so the zoom has not
        // begun.
        assertEquals(List.of("zoomStart 12 12"), recorder.events);
        long end = System.currentTimeMillis() + 10_000;
        while (!recorder.events.contains("zoomEnd 15.0") && System.currentTimeMillis() < end) Thread.sleep(50);
        // The replayed zoom comes fourth and fifth among the events, with its own start of 10 and
        // end of 15.
        assertEquals("zoomStart 10 15", recorder.events.get(3));
        assertEquals("zoomEnd 15.0", recorder.events.get(4));
        // the replayed zoom passes the move's level 12 and goes on to 15
        assertEquals(15f, recorder.zooms.get(recorder.zooms.size() - 1), 0f);
    }
}
