package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PictureViewerTest extends AppTest
{
    private final ArrayList<Activity> geopend = new ArrayList<>();

    @After
    public void verlaat()
    {
        for (Activity activity : geopend) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        geopend.clear();
    }

    @Test
    public void theViewerCountsSwipesAroundAndZoomsOnADoubleTap() throws IOException
    {
        guideDone();
        File a = picture("a.png");
        File b = picture("b.jpg");
        File c = picture("c.png");
        attachment("Alpha", a, 1);
        attachment("Beta", b, 2);
        attachment("Gamma", c, 3);
        Activity main = start();

        thumbnail(main, "Beta").performClick();
        ActivityController<?> viewer = view(started(main));
        assertEquals("2/3", counter(viewer));
        assertEquals(beeld(viewer).getWidth(), picture(viewer).getWidth());

        viewer = fling(viewer, -3000);
        assertEquals("3/3", counter(viewer));
        viewer = fling(viewer, -3000);
        assertEquals("1/3", counter(viewer));
        viewer = fling(viewer, 3000);
        assertEquals("3/3", counter(viewer));

        viewer.get().findViewById(R.id.pv_picture_number).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, viewer.get().findViewById(R.id.pv_picture_number).getVisibility());
        viewer = fling(viewer, 3000);
        assertEquals("2/3", counter(viewer));
        assertEquals(View.INVISIBLE, viewer.get().findViewById(R.id.pv_picture_number).getVisibility());

        beeld(viewer).performClick();
        sleep(200);
        beeld(viewer).performClick();
        idle();
        wacht(viewer);
        assertEquals("2/3", counter(viewer));
        assertEquals(8, picture(viewer).getWidth());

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
        attachment("Alpha", a, 1);
        attachment("Beta", b, 2);
        attachment("Gamma", c, 3);
        Activity main = start();
        View duim = thumbnail(main, "Gamma");
        thumbnail(main, "Alpha");
        assertTrue(b.delete());

        duim.performClick();
        ActivityController<?> viewer = view(started(main));
        assertEquals("2/2", counter(viewer));

        beeld(viewer).performClick();
        sleep(600);
        beeld(viewer).performClick();
        idle();
        assertEquals(beeld(viewer).getWidth(), picture(viewer).getWidth());

        View beeld = beeld(viewer);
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
        ActivityController<PictureViewer> viewer = Robolectric.buildActivity(PictureViewer.class, intent).setup();
        idle();
        wacht(viewer);
        return viewer;
    }

    private void wacht(ActivityController<?> viewer)
    {
        long tot = System.nanoTime() + 10_000_000_000L;
        while (viewer.get().findViewById(R.id.pv_ProgressBar).getVisibility() == View.VISIBLE) {
            assertTrue("picture not loaded", System.nanoTime() < tot);
            sleep(10);
            idle();
        }
    }

    private ImageView beeld(ActivityController<?> viewer)
    {
        return viewer.get().findViewById(R.id.pv_IMAGEID);
    }

    private Bitmap picture(ActivityController<?> viewer)
    {
        return ((BitmapDrawable) beeld(viewer).getDrawable()).getBitmap();
    }

    /** A sideways swipe over the picture (a negative speed swipes to the left); returns the viewer that it starts. */
    private ActivityController<?> fling(ActivityController<?> viewer, float snelheid)
    {
        View beeld = beeld(viewer);
        long t = SystemClock.uptimeMillis();
        float x = 300, y = 400;
        beeld.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            beeld.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + snelheid * i / 100, y, 0));
        }
        beeld.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + snelheid * 5 / 100, y, 0));
        idle();
        Intent volgende = shadowOf(viewer.get()).getNextStartedActivity();
        assertNotNull("no swipe", volgende);
        return view(volgende);
    }

    private String counter(ActivityController<?> viewer)
    {
        return ((TextView) viewer.get().findViewById(R.id.pv_picture_number)).getText().toString();
    }

    private View thumbnail(Activity main, String name)
    {
        long tot = System.nanoTime() + 10_000_000_000L;
        View duim = row(main, name).findViewById(R.id.ma_picture);
        while (duim.getVisibility() != View.VISIBLE) {
            assertTrue("no thumbnail for " + name, System.nanoTime() < tot);
            idle();
            sleep(10);
            duim = row(main, name).findViewById(R.id.ma_picture);
        }
        return duim;
    }

    private static void sleep(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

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

    private int attachment(String name, File file, int order)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name + "\u001e" + file.getPath(), order, order, Color.BLACK, 0, false, false, 0, 0);
        db.updateGroup(rec, -1);
        db.close();
        return rec;
    }

    private Activity start()
    {
        verlaat();
        Activity main = launch();
        geopend.add(main);
        while (!StartActivity.remindersAreSet) {
            Thread.yield();
        }
        return main;
    }

    private View row(Activity main, String name)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
