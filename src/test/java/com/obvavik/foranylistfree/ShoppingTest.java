/*
 * Robolectric tests for shopping lists, which are folders whose group value has bit 16 set.
 * Starting a new round archives the list's plain notes and opens ArchiefShop. ArchiefShop shows
 * the archived items with a quantity and can restore one, all, or delete one for good. It can also
 * search the other open shopping lists and copy items from them. Helpers build folders and notes
 * straight in the database; rows reads what ArchiefShop would draw and archiveRow finds the
 * laid-out row to click.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ShoppingTest extends AppTest
{
    @Test
    public void aNewRoundArchivesTheBoughtItemsAndOpensThePreviousOnes()
    {
        guideDone();
        int shop = group("Groceries", 0, 1, 1);
        note("Milk", shop, 1, 0);
        int eggs = note("Eggs", shop, 2, 0);
        note("Vitamins", shop, 3, 1);
        group("Deli", shop, 4, 1);
        DataBase db = db();
        db.updateStrike(eggs, true);
        db.close();
        Activity main = openGroup(launch(), "Groceries");
        // The new-round button stays hidden until the folder has the shopping type.
        assertEquals(View.GONE, main.findViewById(R.id.MA_NewShoppingList).getVisibility());

        menu(main, R.id.action_list_color);
        Activity kleur = next(main);
        click(kleur, R.id.cbShopping);
        click(kleur, R.id.bloOk);
        main = next(kleur);
        // Ticking the shopping box in the colour screen sets bit 16 of the folder's value; the
        // menu must be rebuilt and the looper run before the button shows.
        assertEquals(16, groupValue(shop) & 16);
        main.invalidateOptionsMenu();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.MA_NewShoppingList).getVisibility());

        click(main, R.id.MA_NewShoppingList);
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jma_0260), shadowOf(vraag).getTitle().toString());
        vraag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, Milk and the struck Eggs are archived, while the repeating Vitamins
        // note (herhaling 1) and the Deli subfolder stay in the list.
        assertEquals("[Vitamins, Deli]", names(shop).toString());
        Activity archief = next(main);
        assertTrue(archief instanceof ArchiefShop);
        assertEquals("[Milk (1x), Eggs (1x)]", rows(archief).toString());
    }

    @Test
    public void anEmptyListGoesToItsArchiveOnlyWhenThereIsOne()
    {
        guideDone();
        int shop = group("Pharmacy", 0, 1, 1);
        shopping(shop);
        Activity main = openGroup(launch(), "Pharmacy");
        click(main, R.id.MA_NewShoppingList);
        // With nothing to archive and no archive yet, the button only shows jma_0270 and opens no
        // screen.
        assertEquals(string(R.string.jma_0270), toast());
        assertNull(next(main));

        archived(note("Plasters", shop, 1, 0));
        click(main, R.id.MA_NewShoppingList);
        Activity archief = next(main);
        assertTrue(archief instanceof ArchiefShop);
        assertEquals("[Plasters (1x)]", rows(archief).toString());
    }

    @Test
    public void previouslyBoughtItemsComeBackWithAQuantityOrGoForGood()
    {
        guideDone();
        int shop = group("Groceries", 0, 1, 1);
        shopping(shop);
        note("Eggs", shop, 1, 0);
        int milk = archived(note("Milk", shop, 2, 0));
        int oudeEggs = archived(note("Eggs", shop, 3, 0));
        int butter = archived(note("Butter", shop, 4, 0));
        Activity main = openGroup(launch(), "Groceries");
        click(main, R.id.fab_archive);
        Activity archief = next(main);
        assertEquals("[Milk (1x), Eggs (1x), Butter (1x)]", rows(archief).toString());

        // Each click can redraw the list, so the row is looked up again before every click.
        archiveRow(archief, "Milk").findViewById(R.id.bArchiefPlus).performClick();
        archiveRow(archief, "Milk").findViewById(R.id.bArchiefPlus).performClick();
        archiveRow(archief, "Milk").findViewById(R.id.cgLabel).performClick();
        // Two presses of plus and a tap on the label leave Milk at 2x.
        assertEquals("[Milk (2x), Eggs (1x), Butter (1x)]", rows(archief).toString());
        archiveRow(archief, "Milk").findViewById(R.id.cgRevert).performClick();
        idle();
        Item terug = item(milk);
        assertFalse(terug.getDeleted());
        // Restoring brings the archived record itself back, carrying the chosen quantity.
        assertEquals(2, terug.getQuantity(), 0);

        archiveRow(archief, "Eggs").findViewById(R.id.cgRevert).performClick();
        idle();
        // Eggs is already in the open list, so restoring the old one is refused with jma_0072 and
        // it stays deleted.
        assertTrue(toast().startsWith(string(R.string.jma_0072)));
        assertTrue(item(oudeEggs).getDeleted());

        archiveRow(archief, "Butter").findViewById(R.id.cgDelete).performClick();
        // Delete removes the record entirely, not just from the archive view, once a second has
        // passed on the looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[Eggs (1x)]", rows(archief).toString());
        DataBase db = db();
        assertFalse(db.checkRecord(butter));
        db.close();

        click(archief, R.id.bScDone);
        next(archief);
        assertEquals(shop, MainActivity.parent);
        // Back in the list, the open Eggs and the restored Milk are shown.
        assertEquals("[Eggs, Milk]", shown().toString());
    }

    @Test
    public void searchReachesOtherOpenListsAndRestoreAllSkipsNamesInTheList()
    {
        guideDone();
        int shop = group("Groceries", 0, 1, 1);
        shopping(shop);
        note("Tea", shop, 1, 0);
        archived(note("Tea", shop, 2, 0));
        archived(note("Jam", shop, 3, 0));
        archived(note("Honey", shop, 4, 0));
        archived(note("Oats", shop, 5, 1));
        archived(note("Oats", shop, 6, 0));
        int bakery = group("Bakery", 0, 2, 1);
        shopping(bakery);
        note("Honey cake", bakery, 1, 0);
        int safe = group("Safe", 0, 3, 1);
        shopping(safe);
        DataBase db = db();
        db.updateGroup(safe, db.getGroupValue(safe) | 2);
        db.close();
        note("Honey bars", safe, 1, 0);
        Activity main = openGroup(launch(), "Groceries");
        click(main, R.id.fab_archive);
        Activity archief = next(main);

        type(archief, R.id.etZoekterm, "HON");
        // The search field filters this archive without regard to case: "HON" keeps only Honey.
        assertEquals("[Honey (1x)]", rows(archief).toString());
        click(archief, R.id.bZoek);
        // bZoek searches the other shopping lists: Bakery appears as a header row with Honey cake;
        // Safe, with bit 2 in its value, is left out.
        assertEquals("[Bakery, Honey cake (1x)]", rows(archief).toString());
        archiveRow(archief, "Honey cake").findViewById(R.id.cgRevert).performClick();
        idle();
        assertTrue(toast().startsWith(string(R.string.jsc_0094)));
        assertTrue(names(shop).contains("Honey cake"));
        // Restoring from another list copies the item here and leaves it in Bakery as well.
        assertTrue(names(bakery).contains("Honey cake"));
        // Afterwards the screen is back on this list's own archive.
        assertEquals("[Tea (1x), Jam (1x), Honey (1x), Oats (1x), Oats (1x)]", rows(archief).toString());

        menu(archief, R.id.action_a_restore_all);
        next(archief);
        assertEquals("[Honey cake, Tea, Jam, Honey, Oats]", shown().toString());
        // Restore all skips Tea, already in the list, and restores only one of the two Oats; the
        // archived Tea and the other Oats stay deleted, giving 2.
        assertEquals(2, deleted(shop));
    }

    private int deleted(int parent)
    {
        DataBase db = db();
        int aantal = db.getAantalDeletedRecords(parent);
        db.close();
        return aantal;
    }

    /** The texts of the rows that ArchiefShop shows. */
    private static ArrayList<String> rows(Activity archief)
    {
        // Views come from the adapter with no recycled view, so every row is read, not only those
        // on screen.
        ListView list = archief.findViewById(R.id.Sc_Listview);
        ArrayList<String> teksten = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View rij = list.getAdapter().getView(i, null, list);
            teksten.add(((TextView) rij.findViewById(R.id.cgLabel)).getText().toString());
        }
        return teksten;
    }

    private static View archiveRow(Activity archief, String name)
    {
        // Only rows laid out as children can take clicks, hence layOut before searching; a missing
        // name fails the test.
        ListView list = archief.findViewById(R.id.Sc_Listview);
        layOut(list, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.cgLabel);
            if (label.getText().toString().startsWith(name + " (")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private int note(String name, int parent, int order, int herhaling)
    {
        DataBase db = db();
        // The order is passed twice, and a herhaling above 0 both sets the repeating flag and is
        // stored as the count.
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, parent, herhaling > 0, false, 0, herhaling);
        db.close();
        return rec;
    }

    /** The shopping type as ListColor stores it, with its check boxes. */
    private void shopping(int group)
    {
        Support.groepWaardeOpslaan(app(), group, true, false, true, false, false, false, true, true);
    }
}
