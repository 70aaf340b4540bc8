/*
 * Tests the full-screen picture viewer that opens from an attachment thumbnail. Each swipe ends
 * with the viewer starting a new PictureViewer, so fling() returns that one, built by view(),
 * which waits until the progress bar is no longer visible. The counter shows position/total and
 * wraps around at both ends; a quick double tap shows the bitmap at its own width of 8 pixels; a
 * file that is missing is left out of the total. picture(String) writes small 8 by 6 images into
 * the Pictures folder for the attachments.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PictureViewerTest extends AppTest
{
    @Test
    public void theViewerCountsSwipesAroundAndZoomsOnADoubleTap() throws IOException
    {
        guideDone();
        // PNG and JPEG files are mixed, so both formats are shown in the viewer.
        File a = picture("a.png");
        File b = picture("b.jpg");
        File c = picture("c.png");
        attachment("Alpha", a, -1, 1);
        attachment("Beta", b, -1, 2);
        attachment("Gamma", c, -1, 3);
        Activity main = launchWithRemindersSet();

        // Beta is second of three by its order value, so the viewer opens at 2/3.
        thumbnail(main, "Beta").performClick();
        ActivityController<?> viewer = view(started(main));
        assertEquals("2/3", counter(viewer));
        // Before any zoom, the bitmap is as wide as the image view, so the 8-pixel picture has
        // been scaled to fit the view.
        assertEquals(beeld(viewer).getWidth(), picture(viewer).getWidth());

        // A negative speed moves forward, 2/3 to 3/3 and then wrapping to 1/3; a positive speed
        // moves back from 1/3 and wraps to 3/3.
        viewer = fling(viewer, -3000);
        assertEquals("3/3", counter(viewer));
        viewer = fling(viewer, -3000);
        assertEquals("1/3", counter(viewer));
        viewer = fling(viewer, 3000);
        assertEquals("3/3", counter(viewer));

        // A tap on the counter hides it within a second, and the viewer that the next swipe starts
        // keeps it hidden.
        viewer.get().findViewById(R.id.pv_picture_number).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, viewer.get().findViewById(R.id.pv_picture_number).getVisibility());
        viewer = fling(viewer, 3000);
        assertEquals("2/3", counter(viewer));
        assertEquals(View.INVISIBLE, viewer.get().findViewById(R.id.pv_picture_number).getVisibility());

        // Two taps 200 ms apart count as a double tap: the bitmap returns to its own 8-pixel
        // width, and the counter stays at 2/3.
        beeld(viewer).performClick();
        sleep(200);
        beeld(viewer).performClick();
        idle();
        wacht(viewer);
        assertEquals("2/3", counter(viewer));
        assertEquals(8, picture(viewer).getWidth());

        // Back finishes the viewer and empties the static pictures list that its instances share.
        viewer.get().onBackPressed();
        assertTrue(viewer.get().isFinishing());
        assertTrue(PictureViewer.pictures.isEmpty());
    }

    @Test
    public void aMissingFileIsLeftOutAndASlowTapOrAnUpwardFlingChangesNothing() throws IOException
    {
        guideDone();
        File a = picture("a.png");
        File b = picture("b.png");
        File c = picture("c.png");
        attachment("Alpha", a, -1, 1);
        attachment("Beta", b, -1, 2);
        attachment("Gamma", c, -1, 3);
        Activity main = launchWithRemindersSet();
        // Gamma's thumbnail view is taken before Beta's file is deleted, so the list on screen
        // still shows three items.
        View duim = thumbnail(main, "Gamma");
        thumbnail(main, "Alpha");
        assertTrue(b.delete());

        duim.performClick();
        // With Beta's file gone, Gamma opens as 2/2 instead of 3/3.
        ActivityController<?> viewer = view(started(main));
        assertEquals("2/2", counter(viewer));

        // Taps 600 ms apart are too slow for a double tap, so the picture stays fitted to the
        // view.
        beeld(viewer).performClick();
        sleep(600);
        beeld(viewer).performClick();
        idle();
        assertEquals(beeld(viewer).getWidth(), picture(viewer).getWidth());

        View beeld = beeld(viewer);
        // This drag moves 200 px down but only 20 px sideways, so it must not start another
        // viewer.
        long t = SystemClock.uptimeMillis();
        beeld.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        beeld.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 290, 200, 0));
        beeld.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 280, 300, 0));
        idle();
        assertNull(shadowOf(viewer.get()).getNextStartedActivity());
    }

    /** The viewer as the phone builds it, kept with its controller so that a recreate can be followed; once its picture is in. */
    private ActivityController<?> view(Intent intent)
    {
        // setup() takes the activity through create, start and resume, as a launch on the phone
        // does.
        ActivityController<PictureViewer> viewer = Robolectric.buildActivity(PictureViewer.class, intent).setup();
        idle();
        wacht(viewer);
        return viewer;
    }

    private void wacht(ActivityController<?> viewer)
    {
        // The progress bar stays visible while the picture loads, so a test that reads the bitmap
        // before this returns could find no drawable.
        waitUntil("picture not loaded", () -> viewer.get().findViewById(R.id.pv_ProgressBar).getVisibility() != View.VISIBLE);
    }

    private ImageView beeld(ActivityController<?> viewer)
    {
        return viewer.get().findViewById(R.id.pv_IMAGEID);
    }

    private Bitmap picture(ActivityController<?> viewer)
    {
        // This assumes the viewer sets a BitmapDrawable; any other drawable would fail the cast.
        return ((BitmapDrawable) beeld(viewer).getDrawable()).getBitmap();
    }

    /** A sideways swipe over the picture (a negative speed swipes to the left); returns the viewer that it starts. */
    private ActivityController<?> fling(ActivityController<?> viewer, float snelheid)
    {
        View beeld = beeld(viewer);
        long t = SystemClock.uptimeMillis();
        // With a speed of -3000, x moves 30 px to the left every 10 ms and ends at 300 - 150 = 150
        // after 50 ms, which is 3000 px per second.
        float x = 300, y = 400;
        beeld.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            beeld.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + snelheid * i / 100, y, 0));
        }
        beeld.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + snelheid * 5 / 100, y, 0));
        idle();
        // The swipe has to start a new viewer; if none was started, the assertion fails with "no
        // swipe".
        Intent volgende = shadowOf(viewer.get()).getNextStartedActivity();
        assertNotNull("no swipe", volgende);
        return view(volgende);
    }

    private String counter(ActivityController<?> viewer)
    {
        return ((TextView) viewer.get().findViewById(R.id.pv_picture_number)).getText().toString();
    }

    /**
     * Creates the Pictures folder if needed and writes an 8 by 6 ARGB bitmap, as PNG for names
     * ending in .png and as JPEG at quality 90 otherwise.
     */
    private File picture(String naam) throws IOException
    {
        File file = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "Pictures/" + naam);
        file.getParentFile().mkdirs();
        try (FileOutputStream uit = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(
                    naam.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, uit);
        }
        return file;
    }
}
