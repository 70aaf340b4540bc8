package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

public class LockTest extends AppTest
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
    public void theMenuLocksAListUntilTheLockButtonIsTapped()
    {
        guideDone();
        int tools = group("Tools", 0, 1, 1);
        int hammer = note("Hammer", tools, 1);
        note("Saw", tools, 2);
        Activity main = open(start(), "Tools");

        menu(main, R.id.action_lock);
        main = follow(main);
        assertTrue(MainActivity.locked);
        assertEquals(View.GONE, main.findViewById(R.id.llMAinvoerregel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vMALockLine).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab_buttons).getVisibility());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(main.findViewById(R.id.slider_list)));
        Menu options = new MenuBuilder(main);
        main.onCreateOptionsMenu(options);
        main.onPrepareOptionsMenu(options);
        assertFalse(options.findItem(R.id.action_lock).isVisible());
        assertFalse(options.findItem(R.id.action_delete).isVisible());

        menu(main, R.id.action_delete);
        tap(main, "Hammer");
        main.onBackPressed();
        idle();
        assertNull(next(main));
        assertFalse(item(hammer).getStrike());

        click(main, R.id.bMALock);
        main = follow(main);
        assertFalse(MainActivity.locked);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vMALockLine).getVisibility());
        tap(main, "Hammer");
        assertTrue(next(main) instanceof ChangeItem);
    }

    @Test
    public void theShoppingButtonLocksWithStruckItemsHiddenAndTapsStrike()
    {
        guideDone();
        int market = group("Market", 0, 1, 1 | 4 | 16 | 1024);
        int bread = note("Bread", market, 1);
        int cheese = note("Cheese", market, 2);
        note("Wine", market, 3);
        int deli = group("Deli", market, 4, 1 | 4 | 16);
        note("Olives", deli, 1);
        DataBase db = db();
        db.updateStrike(bread, true);
        db.updateTotal(bread, 2);
        db.updateTotal(cheese, 4.5);
        db.close();
        Activity main = open(start(), "Market");
        assertEquals("[Bread, Cheese, Wine, Deli]", shown().toString());

        click(main, R.id.fab_lock);
        main = follow(main);
        assertTrue(MainActivity.locked);
        assertEquals("[Cheese, Wine, Deli]", shown().toString());
        TextView totaal = main.findViewById(R.id.MA_ShoppingListTotal);
        String label = string(R.string.jtd_0020) + ": ";
        assertEquals(label + Support.getFormat(false, false).format(2), totaal.getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab_lock).getVisibility());

        tap(main, "Cheese");
        assertTrue(item(cheese).getStrike());
        assertEquals(label + Support.getFormat(false, false).format(6.5), totaal.getText().toString());
        assertEquals("[Cheese, Wine, Deli]", shown().toString());
        click(main, R.id.fab_add);
        main = recreated(main);
        assertEquals("[Wine, Deli]", shown().toString());

        main = open(main, "Deli");
        assertEquals(deli, MainActivity.parent);
        assertTrue(MainActivity.locked);
        main.onBackPressed();
        idle();
        main = follow(main);
        assertEquals(market, MainActivity.parent);
        main.onBackPressed();
        idle();
        assertNull(next(main));

        click(main, R.id.bMALock);
        main = follow(main);
        assertFalse(MainActivity.locked);
        assertEquals("[Bread, Cheese, Wine, Deli]", shown().toString());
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

    /** Follows the screen that the given one started in its place. */
    private Activity follow(Activity main)
    {
        Activity next = next(main);
        assertNotNull(next);
        verlaat();
        geopend.add(next);
        return next;
    }

    /** The screen that took the place of the given one when it was recreated. */
    private Activity recreated(Activity main)
    {
        Context context = MainActivity.listView.getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        geopend.remove(main);
        geopend.add((Activity) context);
        return (Activity) context;
    }

    /** Opens a group by its folder icon, as a user does. */
    private Activity open(Activity main, String name)
    {
        row(main, name).findViewById(R.id.groep).performClick();
        idle();
        return follow(main);
    }

    private void tap(Activity main, String name)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        View row = row(main, name);
        int positie = list.getPositionForView(row);
        list.performItemClick(row, positie, list.getItemIdAtPosition(positie));
        idle();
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

    private int note(String name, int parent, int order)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, parent, false, false, 0, 0);
        db.close();
        return rec;
    }

    private int group(String name, int parent, int order, int value)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, parent, false, true, 0, 0);
        db.updateGroup(rec, value);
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

    private static ArrayList<String> shown()
    {
        ArrayList<String> namen = new ArrayList<>();
        for (Item item : DynamicListView.mItemList2) {
            namen.add(item.getName());
        }
        return namen;
    }
}
