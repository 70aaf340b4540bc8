package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class DragTest extends AppTest
{
    private final ArrayList<Activity> geopend = new ArrayList<>();

    /** The phone's part when a screen is left: it is paused, so its receiver no longer listens. */
    @After
    public void verlaat()
    {
        for (Activity activity : geopend) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        geopend.clear();
    }

    @Test
    public void dragDownOneRowReordersTheList()
    {
        guideDone();
        note("Anna", 0, 1, false);
        note("Bert", 0, 2, false);
        note("Carl", 0, 3, false);
        Activity main = start();

        drag(main, "Anna", row(main, "Anna").getHeight() * 1.25f);
        assertEquals("[Bert, Anna, Carl]", shown().toString());
        assertEquals(1, MainActivity.mItemSelected);
        assertEquals(true, MainActivity.changed);
    }

    @Test
    public void dropOnTheMiddleOfAGroupMovesTheItemInAndUndoTakesItOut()
    {
        guideDone();
        int box = group("Box", 0, 1, false);
        note("Glue", box, 1, false);
        int tape = note("Tape", 0, 2, false);
        Activity main = start();
        View boxRow = row(main, "Box");

        drag(main, "Tape", -(boxRow.getHeight() / 2f + (row(main, "Tape").getTop() - boxRow.getBottom())));
        assertEquals(box, item(tape).getParent());
        assertEquals("[Box]", shown().toString());
        assertEquals("2", ((TextView) row(main, "Box").findViewById(R.id.getal)).getText().toString());

        undo(main);
        assertEquals(0, item(tape).getParent());
        assertEquals("[Box, Tape]", shown().toString());
        assertEquals("1", ((TextView) row(main, "Box").findViewById(R.id.getal)).getText().toString());
    }

    @Test
    public void aDuplicateNameOrAGroupIntoItsOwnSubtreeIsRefused()
    {
        guideDone();
        int box = group("Box", 0, 1, false);
        note("Tape", box, 1, false);
        int tape = note("Tape", 0, 2, false);
        Activity main = start();
        View boxRow = row(main, "Box");
        drag(main, "Tape", -(boxRow.getHeight() / 2f + (row(main, "Tape").getTop() - boxRow.getBottom())));
        assertEquals(string(R.string.jma_0155), toast());
        assertEquals(0, item(tape).getParent());
        assertEquals("[Box, Tape]", shown().toString());

        prefs().edit().putInt("startInSetting", 1).commit();
        int home = group("Home", 0, 3, true);
        int kitchen = group("Kitchen", home, 1, true);
        DataBase db = db();
        db.updateVolgordeToday(kitchen, 1);
        db.updateVolgordeToday(home, 2);
        db.close();
        main = start();
        View kitchenRow = row(main, "Kitchen");
        drag(main, "Home", -(kitchenRow.getHeight() / 2f + (row(main, "Home").getTop() - kitchenRow.getBottom())));
        assertEquals(string(R.string.jdl_0010), toast());
        assertEquals(0, item(home).getParent());
        assertEquals("[Kitchen, Home]", shown().toString());
    }

    /** The launcher's start, once the reminders that StartActivity sets in its own thread are in. */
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

    private int note(String name, int parent, int order, boolean today)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, parent, today, false, 0, 0);
        db.close();
        return rec;
    }

    private int group(String name, int parent, int order, boolean today)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, parent, today, true, 0, 0);
        db.close();
        return rec;
    }

    private Item item(int rec)
    {
        DataBase db = db();
        Item item = db.getSingleItem(rec, false);
        db.close();
        return item;
    }

    /** The names of the rows that the list shows. */
    private ArrayList<String> shown()
    {
        ArrayList<String> namen = new ArrayList<>();
        for (Item item : DynamicListView.mItemList2) {
            namen.add(item.getName());
        }
        return namen;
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

    /** A long press on the row's text, then the finger drawn down (negative: up) by dy pixels and lifted. */
    private void drag(Activity main, String name, float dy)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        int[] lijst = new int[2];
        int[] tekst = new int[2];
        list.getLocationOnScreen(lijst);
        View label = row(main, name).findViewById(R.id.label);
        label.getLocationOnScreen(tekst);
        float x = tekst[0] + label.getWidth() / 2f;
        float y = tekst[1] + label.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, lijst, down, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 5; i++) {
            touch(list, lijst, down, MotionEvent.ACTION_MOVE, x, y + dy * i / 5);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        touch(list, lijst, down, MotionEvent.ACTION_UP, x, y + dy);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Screen coordinates, handed to the list in its own coordinates as its parent would. */
    private void touch(DynamicListView list, int[] lijst, long down, int action, float x, float y)
    {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.offsetLocation(-lijst[0], -lijst[1]);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the undo button of the popup that the list shows after an action. */
    private void undo(Activity main)
    {
        ShadowWindowManagerImpl wm = Shadow.extract(main.getWindowManager());
        for (View root : wm.getViews()) {
            View knop = root.findViewById(R.id.undo);
            if (knop != null && knop.isShown()) {
                knop.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no undo popup");
    }
}
