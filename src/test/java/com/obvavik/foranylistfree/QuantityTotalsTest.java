/*
 * Checks the plus and minus buttons of a note row and the totals that a group row shows. Each test
 * first writes groups and notes to the database, then opens the app and clicks rows. It then reads
 * back both the text on screen and the stored values. The private helpers find a row by its name
 * and click a view in it, and they call idle() so that the work the click queues runs before
 * anything is read. Each database read opens its own DataBase and closes it again.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class QuantityTotalsTest extends AppTest
{
    @Test
    public void plusAndMinusChangeTheQuantityButNeverBelowOne()
    {
        guideDone();
        int market = group("Market", 0, 1, 1 | 16);
        int apples = note("Apples", market, 1);
        Activity main = openGroup(launchWithRemindersSet(), "Market");

        // From the starting quantity of 1, two presses give 3, which the label shows as "(3x)".
        knop(main, "Apples", R.id.bPlus);
        knop(main, "Apples", R.id.bPlus);
        assertEquals("Apples (3x)", label(main, "Apples"));
        assertEquals(3, quantity(apples));

        // Three presses from 3 go to 2, then 1, then stay at 1, so the third press must not take
        // the quantity below one.
        knop(main, "Apples", R.id.bMin);
        knop(main, "Apples", R.id.bMin);
        knop(main, "Apples", R.id.bMin);
        assertEquals("Apples (1x)", label(main, "Apples"));
        assertEquals(1, quantity(apples));
    }

    @Test
    public void inACalculationListTheTotalIsQuantityTimesPrice()
    {
        guideDone();
        int deli = group("Deli", 0, 1, 1 | 16 | 1024);
        int ham = note("Ham", deli, 1);
        DataBase db = db();
        // The note starts at quantity 1 and price 2.5, with the stored total set to the same 2.5,
        // so the totals that follow are products of these numbers.
        db.updateNumbers(ham, 1, 2.5);
        db.updateTotal(ham, 2.5);
        db.close();
        Activity main = openGroup(launchWithRemindersSet(), "Deli");

        knop(main, "Ham", R.id.bPlus);
        knop(main, "Ham", R.id.bPlus);
        // Two presses give quantity 3 and total 3 × 2.5 = 7.5, checked in the database and in the
        // row's formatted total.
        assertEquals(3, quantity(ham));
        db = db();
        assertEquals(3, db.getNumbers(ham).getHoeveelheid(), 0);
        assertEquals(7.5, db.getSingleItem(ham, false).getTotal(), 0);
        db.close();
        assertEquals(Support.getFormat(false, false).format(7.5), totaal(main, "Ham"));

        // One press back gives 2 × 2.5 = 5.0.
        knop(main, "Ham", R.id.bMin);
        assertEquals(5.0, item(ham).getTotal(), 0);
    }

    @Test
    public void theTotalsDialogChoosesWhatAGroupCountsButNotInALockedShoppingList()
    {
        guideDone();
        int shops = group("Shops", 0, 1, 1 | 16 | 1024);
        int deli = group("Deli", shops, 1, 1 | 1024);
        int ham = note("Ham", deli, 1);
        int brie = note("Brie", deli, 2);
        DataBase db = db();
        // Ham (2.5) is struck and Brie (4) is not; with no choice made, Deli's row in Shops counts
        // both, 6.5.
        db.updateTotal(ham, 2.5);
        db.updateTotal(brie, 4);
        db.updateStrike(ham, true);
        db.close();
        Activity main = openGroup(launchWithRemindersSet(), "Shops");
        assertEquals(Support.getFormat(false, false).format(6.5), totaal(main, "Deli"));

        // Choosing checked items adds 16384 to Deli's stored value and leaves only struck Ham's
        // 2.5 in the total.
        kies(main, "Deli", R.id.fldt_checked);
        assertEquals(1 | 1024 | 16384, groupValue(deli));
        assertEquals(Support.getFormat(false, false).format(2.5), totaal(main, "Deli"));

        // Choosing none adds 8192 as well, and the total drops to 0.
        kies(main, "Deli", R.id.fldt_none);
        assertEquals(1 | 1024 | 8192 | 16384, groupValue(deli));
        assertEquals(Support.getFormat(false, false).format(0), totaal(main, "Deli"));

        // Once the list is locked, a click on the group's total must open no "Show totals" dialog.
        click(main, R.id.fab_lock);
        main = followInPlace(main);
        row(main, "Deli").findViewById(R.id.ma_Totaalbedrag).performClick();
        idle();
        assertNull(main.getFragmentManager().findFragmentByTag("Show totals"));
    }

    /** Opens the totals dialog from the group's total, picks an option and saves. */
    private void kies(Activity main, String name, int optie)
    {
        row(main, name).findViewById(R.id.ma_Totaalbedrag).performClick();
        idle();
        DialogFragment dialoog = (DialogFragment) main.getFragmentManager().findFragmentByTag("Show totals");
        assertNotNull(dialoog);
        // The options sit in the dialog's own window, so they are looked up from its decor view;
        // the option is clicked before the save button, and idle() then lets the save run before
        // the caller reads the group value.
        View venster = dialoog.getDialog().getWindow().getDecorView();
        venster.findViewById(optie).performClick();
        venster.findViewById(R.id.bdt_opslaan).performClick();
        idle();
    }

    private void knop(Activity main, String name, int knop)
    {
        row(main, name).findViewById(knop).performClick();
        idle();
    }

    private String label(Activity main, String name)
    {
        return ((TextView) row(main, name).findViewById(R.id.label)).getText().toString();
    }

    private String totaal(Activity main, String name)
    {
        return ((TextView) row(main, name).findViewById(R.id.ma_Totaalbedrag)).getText().toString();
    }

    /**
     * Reads the stored quantity through a DataBase of its own, which is closed before the value is
     * returned.
     */
    private int quantity(int rec)
    {
        DataBase db = db();
        int aantal = db.getQuantity(rec);
        db.close();
        return aantal;
    }
}
