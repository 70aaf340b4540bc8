package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;

import org.junit.Test;

public class SelectToDeleteTest extends AppTest
{
    private int note(String name, int order, int parent, boolean group)
    {
        DataBase db = db();
        try {
            return (int) db.createEntry(name, order, 0, Color.BLACK, parent, false, group, 0, 0);
        } finally {
            db.close();
        }
    }

    private static ArrayList<String> shown()
    {
        ArrayList<String> names = new ArrayList<>();
        for (Item item : DynamicListView.mItemList2) names.add(item.getName());
        return names;
    }

    /** Taps a row's text in the selection list, as a user ticks or unticks it. */
    private static void tap(Activity screen, int position)
    {
        ListView list = screen.findViewById(R.id.Std_Listview);
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.label).performClick();
        idle();
    }

    private static String ticks(Activity screen)
    {
        ListView list = screen.findViewById(R.id.Std_Listview);
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) ticks.append(((Model) list.getAdapter().getItem(i)).isSelected() ? 'x' : '-');
        return ticks.toString();
    }

    /** Taps the folder symbol of a row in the main list, which opens the group. */
    private Activity openGroup(Activity main, int position)
    {
        View row = MainActivity.listView.getAdapter().getView(position, null, MainActivity.listView);
        row.findViewById(R.id.groep).performClick();
        idle();
        return next(main);
    }

    @Test
    public void struckNotesAreDeletedAndFoldersKept()
    {
        guideDone();
        note("Bread", 1, 0, false);
        int milk = note("Milk", 2, 0, false);
        note("Tea", 3, 0, false);
        note("Shop", 4, 0, true);
        DataBase db = db();
        db.updateStrike(milk, true);
        db.close();

        Activity main = launch();
        menu(main, R.id.action_delete);
        Activity select = next(main);
        assertTrue(select instanceof SelectToDelete);
        assertEquals("-x--", ticks(select));
        menu(select, R.id.action_stdalles);
        assertEquals("xxx-", ticks(select));
        menu(select, R.id.action_stdniets);
        assertEquals("----", ticks(select));
        tap(select, 1);
        tap(select, 2);
        tap(select, 3);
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
        int shop = note("Shop", 1, 0, true);
        DataBase db = db();
        db.updateGroup(shop, 1 | 4 | 16);
        db.close();
        note("Eggs", 1, shop, false);
        note("Rice", 2, shop, false);
        note("Deli", 3, shop, true);

        Activity main = openGroup(launch(), 0);
        menu(main, R.id.action_delete);
        Activity select = next(main);
        click(select, R.id.bStdOk);

        assertEquals("[Deli]", names(shop).toString());
        next(select);
        assertEquals("[Deli]", shown().toString());
    }

    @Test
    public void repeatingNotesInTodayMoveToTheirNextDate()
    {
        guideDone();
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
        Activity main = launch();
        click(main, R.id.nb_ll_personen);
        main = next(main);
        assertEquals(-2, MainActivity.parent);
        Menu options = new MenuBuilder(main);
        main.onCreateOptionsMenu(options);
        main.onPrepareOptionsMenu(options);
        assertFalse(options.findItem(R.id.action_delete).isVisible());
        menu(main, R.id.action_delete);
        assertTrue(toast().startsWith(string(R.string.jma_0205)));
        assertEquals(null, next(main));
    }
}
