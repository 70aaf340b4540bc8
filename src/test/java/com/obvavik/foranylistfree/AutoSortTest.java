/*
 * Drives the AutoSort screen through the UI and checks that each sort option is stored in the
 * group's value and applied to the shown list. Rows are written straight to the database with
 * note, a group is opened, and then the menu, the option and the save button are clicked in that
 * order. autoSort wraps this sequence and returns the activity shown afterwards, so several sorts
 * can be chained. The last test checks in which lists the action is offered.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;

public class AutoSortTest extends AppTest
{
    /**
     * Inserts a row directly into the database and returns its record number. A nonzero groupValue
     * makes the row a group and then overwrites its group value; zero makes a plain note. The
     * database is closed in finally, so a failing insert does not leave it open.
     */
    private int note(String name, int order, int colour, int parent, int groupValue)
    {
        DataBase db = db();
        try {
            int nr = (int) db.createEntry(name, order, 0, colour, parent, false, groupValue != 0, 0, 0);
            if (groupValue != 0) db.updateGroup(nr, groupValue);
            return nr;
        } finally {
            db.close();
        }
    }

    /** Opens AutoSort from the list, picks an option and saves it; returns the list shown again. */
    private Activity autoSort(Activity main, int option)
    {
        menu(main, R.id.action_auto_sort);
        Activity screen = next(main);
        assertTrue(screen instanceof AutoSort);
        click(screen, option);
        click(screen, R.id.basOpslaan);
        // The activity started after saving replaces the old one, so callers must carry on with
        // the returned reference.
        return next(screen);
    }

    private static boolean offered(Activity main, int id)
    {
        return options(main).findItem(id).isVisible();
    }

    @Test
    public void aToZIsStoredInTheGroupAndKeptWhenANoteIsAdded()
    {
        guideDone();
        // 1 | 4 * 64 equals 257; saving A-to-Z is expected to add only the 32768 bit, giving 33025
        // at the assertion below.
        int tasks = note("Tasks", 1, Color.BLACK, 0, 1 | 4 * 64);
        note("pear", 1, Color.BLACK, tasks, 0);
        note("apple", 2, Color.BLACK, tasks, 0);
        note("Kiwi", 3, Color.BLACK, tasks, 0);

        Activity main = openGroup(launch(), 0);
        // Before any sort, the notes appear in their stored order 1, 2, 3.
        assertEquals("[pear, apple, Kiwi]", shown().toString());
        menu(main, R.id.action_auto_sort);
        Activity screen = next(main);
        assertTrue(((RadioButton) screen.findViewById(R.id.rbaso0)).isChecked());
        click(screen, R.id.rbaso1);
        click(screen, R.id.basOpslaan);
        assertEquals(1 | 4 * 64 | 32768, groupValue(tasks));

        main = next(screen);
        // Case is ignored, so Kiwi falls between apple and pear, and Banana is added at its sorted
        // place rather than at the end.
        assertEquals("[apple, Kiwi, pear]", shown().toString());
        add(main, "Banana");
        assertEquals("[apple, Banana, Kiwi, pear]", shown().toString());
    }

    @Test
    public void checkedDownColourAndDueDateSortTheGroupOnOpening()
    {
        guideDone();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        int tasks = note("Tasks", 1, Color.BLACK, 0, 1 | 4);
        note("pear", 1, Color.BLACK, tasks, 0);
        int apple = note("apple", 2, 0xFFEE1C24, tasks, 0);
        int kiwi = note("Kiwi", 3, 0xFF0099CC, tasks, 0);
        DataBase db = db();
        db.updateStrike(apple, true);
        db.updateDays(apple, vandaag + 1);
        db.updateDays(kiwi, vandaag + 3);
        db.close();

        Activity main = openGroup(launch(), 0);
        main = autoSort(main, R.id.rbaso3);
        assertEquals("[pear, Kiwi, apple]", shown().toString());
        // Clicking the checkbox of the first shown row strikes pear, which then moves below Kiwi
        // but stays above the already struck apple.
        View row = MainActivity.listView.getAdapter().getView(0, null, MainActivity.listView);
        row.findViewById(R.id.cbCBox).performClick();
        idle();
        assertEquals("[Kiwi, pear, apple]", shown().toString());
        main = autoSort(main, R.id.rbaso2);
        assertEquals("[Kiwi, apple, pear]", shown().toString());
        main = autoSort(main, R.id.rbaso4);
        assertEquals("[apple, Kiwi, pear]", shown().toString());
        // 1 | 4 | 4 * 32768 is 131077: the fourth option stores 4 in units of 32768, while the low
        // bits 1 and 4 are kept.
        assertEquals(1 | 4 | 4 * 32768, groupValue(tasks));

        menu(main, R.id.action_auto_sort);
        assertTrue(((RadioButton) next(main).findViewById(R.id.rbaso4)).isChecked());
    }

    @Test
    public void onlyGroupsThatAreNoShoppingListOfferIt()
    {
        guideDone();
        // With the 16 bit in its group value, the group hides AutoSort both in the root list and
        // inside the group, but list colour is still offered.
        note("Shop", 1, Color.BLACK, 0, 1 | 16);
        Activity main = launch();
        assertFalse(offered(main, R.id.action_auto_sort));
        main = openGroup(main, 0);
        assertFalse(offered(main, R.id.action_auto_sort));
        assertTrue(offered(main, R.id.action_list_color));
    }
}
