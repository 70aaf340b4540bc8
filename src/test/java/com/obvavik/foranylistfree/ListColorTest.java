/*
 * Exercises ListColor, opened from a group's menu. The screen sets a list's colour and kind
 * (shopping, ranking, checklist, totals with currency, decimals and checked items) and stores them
 * as bit flags in the group value. Tests seed groups with chosen values, tick boxes and pick a
 * colour, which restarts the screen. After confirming, they compare the stored values bit by bit
 * and the static MainActivity fields that the reopened list reads.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

public class ListColorTest extends AppTest
{
    /**
     * Creates a group under parent with value as its flag word. Its order is set to its own record
     * number, so groups list in creation order.
     */
    private int group(String name, int parent, int value)
    {
        DataBase db = db();
        try {
            int nr = (int) db.createEntry(name, 1, 0, Color.BLACK, parent, false, true, 0, 0);
            db.updateGroup(nr, value);
            db.updateVolgorde(nr, nr);
            return nr;
        } finally {
            db.close();
        }
    }

    private static CheckBox box(Activity screen, int id)
    {
        return screen.findViewById(id);
    }

    @Test
    public void aShoppingRankingListWithTotalsAndAColourForItsSubFolders()
    {
        guideDone();
        int trip = group("Trip", 0, 1);
        int day = group("Day one", trip, 1);

        Activity main = openGroup(launch(), 0);
        menu(main, R.id.action_list_color);
        Activity screen = next(main);
        assertTrue(screen instanceof ListColor);
        // The currency box stays hidden until Totals is ticked.
        assertEquals(View.GONE, screen.findViewById(R.id.cbValutateken).getVisibility());
        // Picking a colour restarts the screen, so the new instance is fetched before more boxes
        // are ticked.
        click(screen, R.id.bloGeel);
        screen = next(screen);
        // Ticking Shopping ticks the checklist box by itself; ticking Ranking clears it again.
        click(screen, R.id.cbShopping);
        assertTrue(box(screen, R.id.cbCheck).isChecked());
        click(screen, R.id.cbRanking);
        assertFalse(box(screen, R.id.cbCheck).isChecked());
        click(screen, R.id.cbTotals);
        // Totals reveals currency and decimals, both ticked by default; decimals is then cleared.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cbValutateken).getVisibility());
        assertTrue(box(screen, R.id.cbValutateken).isChecked());
        assertTrue(box(screen, R.id.cbDecimalen).isChecked());
        click(screen, R.id.cbDecimalen);
        click(screen, R.id.cbIncludeChecked);
        click(screen, R.id.bloOk);

        // Bit 1 is in every value seeded here. 2 * 64 is colour index 2 (yellow, read back as
        // lijstKleur 2), 8 is ranking, 16 shopping, 1024 totals, 2048 currency and 8192 include
        // checked. Decimals (4096) is absent because its box was cleared.
        assertEquals(1 | 8 | 16 | 2 * 64 | 1024 | 2048 | 8192, groupValue(trip));
        // The subfolder gets only the colour; its own flags stay.
        assertEquals(1 | 2 * 64, groupValue(day));
        next(screen);
        assertEquals(2, MainActivity.lijstKleur);
        assertTrue(MainActivity.shopList);
        assertTrue(MainActivity.rankingList);
        assertTrue(MainActivity.rekenlijst);
        assertTrue(MainActivity.showValuta);
        assertFalse(MainActivity.showDecimalen);
    }

    @Test
    public void theDefaultColourKeepsTheBoxesTickedSoFar()
    {
        guideDone();
        group("Trip", 0, 1);
        Activity main = openGroup(launch(), 0);
        menu(main, R.id.action_list_color);
        Activity screen = next(main);
        click(screen, R.id.cbShopping);
        // The standard colour also restarts the screen, but keeps the boxes ticked so far.
        click(screen, R.id.bloStandaard);
        screen = next(screen);
        assertTrue(box(screen, R.id.cbShopping).isChecked());
    }

    @Test
    public void aCurrencyChangeReachesEveryLinkedCalculationList()
    {
        guideDone();
        // A totals list with currency (2048) and decimals (4096).
        int totals = 1 | 1024 | 2048 | 4096;
        int house = group("House", 0, totals);
        int kitchen = group("Kitchen", house, totals);
        int pantry = group("Pantry", kitchen, totals | 4 * 64);
        int garage = group("Garage", 0, totals);

        // Opens the first root group (House), then its first child, so Kitchen is the list being
        // edited.
        Activity main = openGroup(openGroup(launch(), 0), 0);
        assertEquals("Kitchen", MainActivity.parentName);
        menu(main, R.id.action_list_color);
        Activity screen = next(main);
        assertTrue(box(screen, R.id.cbTotals).isChecked());
        // Clears include folders, stored as themaIncludeFolders = false.
        click(screen, R.id.cbloBGCIncludeFolders);
        click(screen, R.id.cbValutateken);
        click(screen, R.id.bloLichtblauw);
        screen = next(screen);
        assertFalse(box(screen, R.id.cbValutateken).isChecked());
        click(screen, R.id.bloOk);

        // Clearing currency removes 2048 from Kitchen and from the linked totals lists above it
        // (House) and below it (Pantry), but not from the unrelated Garage. The light-blue colour
        // (index 4) goes to Kitchen, while House stays without a colour.
        assertEquals(1 | 1024 | 4096, groupValue(house));
        assertEquals(1 | 4 * 64 | 1024 | 4096, groupValue(kitchen));
        assertEquals(1 | 4 * 64 | 1024 | 4096, groupValue(pantry));
        assertEquals(totals, groupValue(garage));
        assertFalse(prefs().getBoolean("themaIncludeFolders", true));
        next(screen);
        assertEquals(4, MainActivity.lijstKleur);
        assertFalse(MainActivity.showValuta);
    }

    @Test
    public void aPersonsListOffersOnlyTheChecklistBox()
    {
        guideDone();
        // Parent -2 places Ann among the persons.
        int ann = group("Ann", -2, 1);

        Activity main = openGroup(persons(), 0);
        assertTrue(MainActivity.parentIsPerloc);
        menu(main, R.id.action_list_color);
        Activity screen = next(main);
        assertEquals(View.GONE, screen.findViewById(R.id.cbShopping).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cbCheck).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cbCheckpl).getVisibility());
        click(screen, R.id.cbCheckpl);
        click(screen, R.id.bloOk);

        // In a persons list the checklist box stores bit 4.
        assertEquals(1 | 4, groupValue(ann));
        next(screen);
        assertEquals(ann, MainActivity.parent);
    }
}
