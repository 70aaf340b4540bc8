/*
 * Robolectric tests of the delete-selection screen opened from the main menu's delete item. The
 * ticks helper reads which rows the screen preselects. Each test then presses OK and compares the
 * names left in the database with what the main list shows. The cases are struck notes in a plain
 * list, a group list where nothing is struck, repeating dated notes in the today view, and the
 * persons list, where deletion is refused.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;

public class SelectToDeleteTest extends AppTest
{
    /**
     * Builds one character per row, x for a selected Model and - otherwise; with rows Bread, Milk,
     * Tea, Shop and only Milk struck it gives -x--.
     */
    private static String ticks(Activity screen)
    {
        ListView list = screen.findViewById(R.id.Std_Listview);
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) ticks.append(((Model) list.getAdapter().getItem(i)).isSelected() ? 'x' : '-');
        return ticks.toString();
    }

    @Test
    public void struckNotesAreDeletedAndFoldersKept()
    {
        guideDone();
        note("Bread", 0, 1);
        int milk = note("Milk", 0, 2);
        note("Tea", 0, 3);
        group("Shop", 0, 4, 1);
        DataBase db = db();
        db.updateStrike(milk, true);
        db.close();

        Activity main = launch();
        menu(main, R.id.action_delete);
        Activity select = next(main);
        assertTrue(select instanceof SelectToDelete);
        assertEquals("-x--", ticks(select));
        menu(select, R.id.action_stdalles);
        // Select all leaves the Shop folder in row 3 unticked, so only notes are offered for
        // deletion.
        assertEquals("xxx-", ticks(select));
        menu(select, R.id.action_stdniets);
        assertEquals("----", ticks(select));
        tick(select, R.id.Std_Listview, 1);
        tick(select, R.id.Std_Listview, 2);
        // Ticking the folder row is refused with the jsd_0005 toast, so only rows 1 and 2 stay
        // ticked and OK deletes Milk and Tea, leaving Bread and Shop.
        tick(select, R.id.Std_Listview, 3);
        assertEquals(string(R.string.jsd_0005), toast());
        click(select, R.id.bStdOk);

        assertEquals("[Bread, Shop]", names(0).toString());
        main = next(select);
        assertEquals("[Bread, Shop]", shown().toString());
    }

    @Test
    public void aShoppingListWithNothingStruckStartsWithAllNotesSelected()
    {
        guideDone();
        int shop = group("Shop", 0, 1, 1);
        DataBase db = db();
        db.updateGroup(shop, 1 | 4 | 16);
        db.close();
        note("Eggs", shop, 1);
        note("Rice", shop, 2);
        group("Deli", shop, 3, 1);

        Activity main = openGroup(launch(), 0);
        menu(main, R.id.action_delete);
        Activity select = next(main);
        // Pressing OK without changing anything deletes the preselected Eggs and Rice and keeps
        // the Deli subgroup.
        click(select, R.id.bStdOk);

        assertEquals("[Deli]", names(shop).toString());
        next(select);
        assertEquals("[Deli]", shown().toString());
    }

    @Test
    public void repeatingNotesInTodayMoveToTheirNextDate()
    {
        guideDone();
        // startInSetting 1 makes the app open in the today view, where both dated notes are shown.
        prefs().edit().putInt("startInSetting", 1).commit();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        DataBase db = db();
        int gym = (int) db.createEntry("Gym", 1, 1, Color.BLACK, 0, true, false, 0, 1);
        int call = (int) db.createEntry("Call", 2, 2, Color.BLACK, 0, true, false, 0, 0);
        db.updateDays(gym, vandaag);
        db.updateDays(call, vandaag);
        db.updateStrike(gym, true);
        db.updateStrike(call, true);
        db.close();

        Activity main = launch();
        assertEquals("[Gym, Call]", shown().toString());
        menu(main, R.id.action_delete);
        Activity select = next(main);
        click(select, R.id.bStdOk);
        assertEquals(string(R.string.jsd_0010), toast());

        db = db();
        // Gym, created with repeat value 1, is moved to the next day and unstruck; Call, with 0,
        // is deleted, so the today list ends empty and only Gym remains at the root.
        assertEquals(vandaag + 1, db.getSingleItem(gym, false).getDays());
        assertFalse(db.getStrike(gym));
        db.close();
        next(select);
        assertEquals("[]", shown().toString());
        assertEquals("[Gym]", names(0).toString());
    }

    @Test
    public void thePersonsListRefusesDeletion()
    {
        guideDone();
        Activity main = persons();
        assertEquals(-2, MainActivity.parent);
        Menu options = options(main);
        // The delete item is hidden here; invoking it anyway shows the jma_0205 toast and starts
        // no screen.
        assertFalse(options.findItem(R.id.action_delete).isVisible());
        menu(main, R.id.action_delete);
        assertTrue(toast().startsWith(string(R.string.jma_0205)));
        assertEquals(null, next(main));
    }
}
