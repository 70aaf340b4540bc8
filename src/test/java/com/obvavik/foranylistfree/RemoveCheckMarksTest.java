/*
 * Tests the RemoveCheckMarks screen, reached from the main menu, which clears check marks and,
 * when ticked, text colours and values. reset() holds the screen's AsyncTask on a paused executor
 * so the busy state can be checked, then runs the task and moves on to the next screen. The
 * outcome is read from the database and from the loaded list in DynamicListView.mItemList2.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RemoveCheckMarksTest extends AppTest
{
    private int note(String name, int order, int parent, boolean group, boolean struck)
    {
        DataBase db = db();
        try {
            // Every note is created red, so a reset colour shows as a change to black; the finally
            // block closes the database even if a write fails.
            int nr = (int) db.createEntry(name, order, 0, Color.RED, parent, false, group, 0, 0);
            db.updateStrike(nr, struck);
            return nr;
        } finally {
            db.close();
        }
    }

    /** Presses bloReset and lets the background task run, as the phone does, then its result. */
    private Activity reset(Activity screen)
    {
        PausedExecutorService background = new PausedExecutorService();
        // With the executor paused, the task's background work waits, so the progress bar can be
        // seen while the main body is hidden. runAll() then runs that work, and idle() delivers
        // its result on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(background);
        click(screen, R.id.bloReset);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pbloEenMoment).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlloMainBody).getVisibility());
        background.runAll();
        idle();
        return next(screen);
    }

    private static ArrayList<String> struck()
    {
        ArrayList<String> names = new ArrayList<>();
        // Collects the names of the struck items in the loaded list, in list order.
        for (Item item : DynamicListView.mItemList2) if (item.getStrike()) names.add(item.getName());
        return names;
    }

    @Test
    public void checkMarksColoursAndValuesGoInSubFoldersToo()
    {
        guideDone();
        // Jobs holds struck Paint and the subgroup Garden, which holds struck Mow; Other at the
        // root is struck as well.
        int jobs = note("Jobs", 1, 0, true, false);
        int other = note("Other", 2, 0, false, true);
        int paint = note("Paint", 1, jobs, false, true);
        int sub = note("Garden", 2, jobs, true, false);
        int mow = note("Mow", 1, sub, false, true);
        DataBase db = db();
        db.updateTotal(paint, 12.5);
        db.updateNumbers(paint, 2, 6.25);
        db.close();

        // Inside Jobs only Paint shows as struck, because Mow sits one level deeper.
        Activity main = openGroup(launch(), 0);
        assertEquals("[Paint]", struck().toString());
        menu(main, R.id.action_reset);
        Activity screen = next(main);
        assertTrue(screen instanceof RemoveCheckMarks);
        // Inside a group the sub-folder box starts ticked, and the text colour and values boxes
        // are ticked as well.
        assertTrue(((CheckBox) screen.findViewById(R.id.cbloIncludeFolders)).isChecked());
        click(screen, R.id.cbloResetTextColor);
        click(screen, R.id.cbloResetWaarden);
        reset(screen);

        db = db();
        // Paint and Mow, the latter in the sub-folder, are both unstruck and black, Paint's total
        // is 0 and its numbers are gone. Other, outside Jobs, keeps its mark and red colour, and
        // both choices are saved in the preferences.
        for (int nr : new int[] {paint, mow}) {
            assertFalse(db.getStrike(nr));
            assertEquals(Color.BLACK, db.getColor(nr));
        }
        assertEquals(0.0, db.getSingleItem(paint, false).getTotal(), 0.0);
        assertNull(db.getNumbers(paint));
        assertTrue(db.getStrike(other));
        assertEquals(Color.RED, db.getColor(other));
        db.close();
        assertEquals("[]", struck().toString());
        assertTrue(prefs().getBoolean("resetMapTekstKleur", false));
        assertTrue(prefs().getBoolean("resetWaarden", false));
    }

    @Test
    public void atTheRootOnlyTheShownNotesAreUncheckedAndChoicesAreRemembered()
    {
        guideDone();
        int shop = note("Shop", 1, 0, true, false);
        int milk = note("Milk", 2, 0, false, true);
        int eggs = note("Eggs", 1, shop, false, true);

        Activity main = launch();
        menu(main, R.id.action_reset);
        Activity screen = next(main);
        CheckBox folders = screen.findViewById(R.id.cbloIncludeFolders);
        // At the root the sub-folder box is off and cannot be changed, so only Milk, shown there,
        // is reset, while Eggs inside Shop keeps its mark and colour.
        assertFalse(folders.isChecked());
        assertFalse(folders.isEnabled());
        click(screen, R.id.cbloResetTextColor);
        main = reset(screen);

        DataBase db = db();
        assertFalse(db.getStrike(milk));
        assertEquals(Color.BLACK, db.getColor(milk));
        assertTrue(db.getStrike(eggs));
        assertEquals(Color.RED, db.getColor(eggs));
        db.close();

        // Opening the screen again shows the text colour choice kept and values still unticked.
        menu(main, R.id.action_reset);
        screen = next(main);
        assertTrue(((CheckBox) screen.findViewById(R.id.cbloResetTextColor)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.cbloResetWaarden)).isChecked());
    }
}
