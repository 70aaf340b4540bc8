/*
 * Robolectric tests of the screen that picks which notes belong to today. The local note helper
 * creates a root note with a given today flag and repeat value, and closes the database even if
 * creation throws. Each test changes the ticks and presses OK. It then checks the today flags in
 * the database, switches the main screen to tab 0 and reads the list shown there.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TabHost;

import org.junit.Test;

public class SelectTodayTest extends AppTest
{
    private int note(String name, int order, boolean today, int repeat)
    {
        DataBase db = db();
        try {
            // The order value is passed twice, and the sixth and last arguments carry the today
            // flag and the repeat value.
            return (int) db.createEntry(name, order, order, Color.BLACK, 0, today, false, 0, repeat);
        } finally {
            db.close();
        }
    }

    @Test
    public void tickedNotesGoToTodayAndUntickedOnesLeave()
    {
        guideDone();
        int walk = note("Walk", 1, true, 0);
        int read = note("Read", 2, false, 0);
        int cook = note("Cook", 3, false, 0);
        DataBase db = db();
        db.updateDays(walk, ChangeItem.aantalDagenTotNuLocal());
        db.close();

        Activity main = launch();
        menu(main, R.id.action_select_today);
        Activity select = next(main);
        assertTrue(select instanceof SelectToday);
        menu(select, R.id.action_seltalles);
        menu(select, R.id.action_seltherstel);
        // After select all, restore returns to the opening ticks (only Walk), so these two toggles
        // untick Walk and tick Read; the result proves restore did not clear everything.
        tick(select, R.id.Sel_Listview, 0);
        tick(select, R.id.Sel_Listview, 1);
        click(select, R.id.bSelOk);

        db = db();
        assertFalse(db.getToday(walk));
        // Leaving today also resets Walk's days from today's number to 0.
        assertEquals(0, db.getSingleItem(walk, false).getDays());
        assertTrue(db.getToday(read));
        assertFalse(db.getToday(cook));
        db.close();
        main = next(select);
        ((TabHost) main.findViewById(R.id.thMain)).setCurrentTab(0);
        idle();
        next(main);
        assertEquals("[Read]", shown().toString());
    }

    @Test
    public void selectingNoneKeepsYearlyNotesWithAYear()
    {
        guideDone();
        int walk = note("Walk", 1, true, 0);
        int birthday = note("Birthday", 2, true, 21);
        DataBase db = db();
        // The birthday note gets a contact record with a full date; with nothing ticked it stays
        // in today while Walk leaves.
        db.createContactInfo(0, 3, "1980-06-01", "", birthday);
        db.close();

        Activity main = launch();
        menu(main, R.id.action_select_today);
        Activity select = next(main);
        menu(select, R.id.action_seltniets);
        click(select, R.id.bSelOk);

        db = db();
        assertFalse(db.getToday(walk));
        assertTrue(db.getToday(birthday));
        db.close();
        main = next(select);
        ((TabHost) main.findViewById(R.id.thMain)).setCurrentTab(0);
        idle();
        next(main);
        assertEquals("[Birthday]", shown().toString());
    }
}
