/*
 * Robolectric tests for SortList and its colour order screen. notes fills the root with seven
 * notes that differ in order, case, colour, strike, total, date, kind and attached path. Each
 * option is checked against a fixed expected order. Every sort starts from the stored order, so
 * ties always come from the same starting list. OK stores the last order and cancel keeps the old
 * one. The colour screen's order is stored in preferences keyed by colour name and decides the
 * colour sort.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;

public class SortListTest extends AppTest
{
    /**
     * The stored order, following the order numbers given to createEntry: pear 1, Box 2, Clip 3,
     * apple 4, Photo 5, Memo 6, Song 7.
     */
    private static final String ORIGINAL = "[pear, Box, Clip, apple, Photo, Memo, Song]";

    /** Seven notes of every kind, made in another order than they are listed in. */
    private void notes()
    {
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        DataBase db = db();
        int apple = (int) db.createEntry("apple", 4, 0, 0xFFEE1C24, 0, false, false, 0, 0);
        int pear = (int) db.createEntry("pear", 1, 0, Color.BLACK, 0, false, false, 0, 0);
        int song = (int) db.createEntry("Song\u001e/x/song.mp3", 7, 0, Color.BLACK, 0, false, false, 0, 0);
        int box = (int) db.createEntry("Box", 2, 0, Color.BLACK, 0, false, true, 0, 0);
        int photo = (int) db.createEntry("Photo\u001e/x/photo.jpg", 5, 0, Color.BLACK, 0, false, false, 0, 0);
        int clip = (int) db.createEntry("Clip\u001e/x/clip.mp4", 3, 0, Color.BLACK, 0, false, false, 0, 0);
        int memo = (int) db.createEntry("Memo\u001e/x/memo.pdf", 6, 0, 0xFF0099CC, 0, false, false, 0, 0);
        db.updateGroup(song, -2);
        db.updateGroup(clip, -2);
        db.updateGroup(memo, -2);
        db.updateGroup(photo, -1);
        db.updateStrike(pear, true);
        db.updateStrike(song, true);
        db.updateTotal(apple, 9.0);
        db.updateTotal(pear, 3.0);
        // Dates are set relative to today, so the date sorts give the same result on any day.
        db.updateDays(apple, vandaag + 5);
        db.updateDays(song, vandaag + 2);
        db.close();
    }

    private static String order(Activity screen, int listId)
    {
        ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Item) adapter.getItem(i)).getName());
        return names.toString();
    }

    /** Taps the row of SortList's option bar that carries the given label. */
    private void sortBy(Activity sort, int label)
    {
        ListView bar = sort.findViewById(R.id.sort_Listview_sorteerbalk);
        for (int i = 0; i < bar.getCount(); i++) {
            if (bar.getAdapter().getItem(i).equals(string(label))) {
                bar.performItemClick(bar.getAdapter().getView(i, null, bar), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + string(label));
    }

    private String sorted(Activity sort, int label)
    {
        // Resetting to jsl_0000 first makes each sort start from the stored order, so ties never
        // depend on the sort tested before.
        sortBy(sort, R.string.jsl_0000);
        sortBy(sort, label);
        return order(sort, R.id.Sl_Listview);
    }

    @Test
    public void everySortOptionOrdersTheListAndSaveKeepsTheLastOne()
    {
        guideDone();
        notes();
        Activity main = launch();
        menu(main, R.id.action_sort);
        Activity sort = next(main);
        assertTrue(sort instanceof SortList);
        assertEquals(ORIGINAL, order(sort, R.id.Sl_Listview));

        assertEquals("[Song, Memo, Photo, apple, Clip, Box, pear]", sorted(sort, R.string.jsl_0010));
        assertEquals("[Memo, apple, pear, Box, Clip, Photo, Song]", sorted(sort, R.string.jsl_0030));
        assertEquals("[Memo, Clip, Photo, Box, Song, pear, apple]", sorted(sort, R.string.jsl_0040));
        assertEquals("[Song, apple, pear, Box, Clip, Photo, Memo]", sorted(sort, R.string.jsl_0050));
        assertEquals("[pear, Song, Box, Clip, apple, Photo, Memo]", sorted(sort, R.string.jsl_0060));
        assertEquals("[Box, Clip, apple, Photo, Memo, pear, Song]", sorted(sort, R.string.jsl_0070));
        assertEquals("[apple, pear, Box, Clip, Photo, Memo, Song]", sorted(sort, R.string.jsl_0080));
        assertEquals("[Box, pear, Clip, apple, Photo, Memo, Song]", sorted(sort, R.string.jsl_0090));
        assertEquals("[Clip, Photo, Memo, Song, pear, Box, apple]", sorted(sort, R.string.jsl_0100));
        assertEquals("[Memo, pear, Box, Clip, apple, Photo, Song]", sorted(sort, R.string.jsl_0110));
        assertEquals("[Photo, pear, Box, Clip, apple, Memo, Song]", sorted(sort, R.string.jsl_0120));
        assertEquals("[Clip, pear, Box, apple, Photo, Memo, Song]", sorted(sort, R.string.jsl_0130));
        assertEquals("[Song, pear, Box, Clip, apple, Photo, Memo]", sorted(sort, R.string.jsl_0140));
        sortBy(sort, R.string.jsl_0000);
        assertEquals(ORIGINAL, order(sort, R.id.Sl_Listview));
        String az = "[apple, Box, Clip, Memo, pear, Photo, Song]";
        // The A to Z sort ignores case: apple comes before Box, and pear before Photo.
        assertEquals(az, sorted(sort, R.string.jsl_0020));
        click(sort, R.id.bSlOk);

        main = next(sort);
        assertEquals(az, shown().toString());
        assertEquals(az, names(0).toString().replaceAll("\u001e[^,\\]]*", ""));
    }

    @Test
    public void cancelKeepsTheStoredOrder()
    {
        guideDone();
        notes();
        Activity main = launch();
        menu(main, R.id.action_sort);
        Activity sort = next(main);
        sortBy(sort, R.string.jsl_0010);
        click(sort, R.id.bSlAn);

        next(sort);
        // Cancel leaves the database order untouched, so the main list keeps the stored order.
        assertEquals(ORIGINAL, shown().toString());
    }

    /**
     * The colour names in the colour order screen's default order, as its rows are named.
     */
    private static final String COLOURS = "[blauw, rood, oranje, groen, bruin, donkerblauw, lichtgroen, magenta, cyaan, geel, normaal, grijs]";

    /** Long-presses a row and drags it with the finger to the place of another row. */
    private static void drag(Activity screen, int from, int to)
    {
        ListView list = screen.findViewById(R.id.Slco_Listview);
        // Child views exist only for visible rows, so the position is made relative to the first
        // visible one.
        View row = list.getChildAt(from - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the tap and long-press timeouts starts the drag before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        float step = row.getHeight() / 4f * Integer.signum(to - from);
        // The finger moves a quarter row per step, in the sign of to - from, for four steps a row
        // plus two; from 1 to 0 that is six steps, one and a half rows up.
        for (int i = 0; i < Math.abs(to - from) * 4 + 2; i++) {
            y += step;
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            idle();
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Opens the colour order screen from SortList's menu; SortList goes to the background. */
    private Activity colourOrder(Activity sort)
    {
        menu(sort, R.id.action_slkleurvolgorde);
        // SortList goes to the background so that the colour screen becomes the current activity.
        toBackground(sort);
        Activity colours = next(sort);
        assertTrue(colours instanceof SortListColorOrder);
        return colours;
    }

    @Test
    public void theColourOrderDecidesTheColourSort()
    {
        guideDone();
        notes();
        Activity main = launch();
        menu(main, R.id.action_sort);
        Activity sort = next(main);
        Activity colours = colourOrder(sort);
        assertEquals(COLOURS, order(colours, R.id.Slco_Listview));
        drag(colours, 1, 0);
        assertEquals(COLOURS.replace("blauw, rood", "rood, blauw"), order(colours, R.id.Slco_Listview));
        click(colours, R.id.bSlcoOk);
        assertTrue(colours.isFinishing());
        assertEquals(0, prefs().getInt("rood", -1));
        // OK stores each colour's new position under its name: rood 0, blauw 1.
        assertEquals(1, prefs().getInt("blauw", -1));
        toFront(sort);
        // With those two colours swapped, the colour sort puts apple ahead of Memo.
        assertEquals("[apple, Memo, pear, Box, Clip, Photo, Song]", sorted(sort, R.string.jsl_0030));

        colours = colourOrder(sort);
        menu(colours, R.id.action_slcostandaard);
        // The standard menu item resets the order to the default.
        assertEquals(COLOURS, order(colours, R.id.Slco_Listview));
        click(colours, R.id.bSlcoOk);
        toFront(sort);
        assertEquals(1, prefs().getInt("rood", -1));
        String colour = "[Memo, apple, pear, Box, Clip, Photo, Song]";
        assertEquals(colour, sorted(sort, R.string.jsl_0030));
        click(sort, R.id.bSlOk);
        next(sort);
        // Saving after the colour sort keeps that order in the main list.
        assertEquals(colour, shown().toString());
    }
}
