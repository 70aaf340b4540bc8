/*
 * Checks the locked mode of a list. Locking from the menu or the shopping button hides the input
 * line, the bars and the buttons, keeps the screen on, fixes portrait and keeps the drawer closed.
 * Taps no longer open the editor, and the lock button unlocks again. In a shopping list, locking
 * hides struck items, a tap strikes an item, and the total sums the amounts of struck items. Each
 * lock change restarts MainActivity, so tests follow the new instance with followInPlace or
 * recreated.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

public class LockTest extends AppTest
{
    @Test
    public void theMenuLocksAListUntilTheLockButtonIsTapped()
    {
        guideDone();
        int tools = group("Tools", 0, 1, 1);
        int hammer = note("Hammer", tools, 1);
        note("Saw", tools, 2);
        Activity main = openGroup(launchWithRemindersSet(), "Tools");

        // Locking restarts MainActivity in place, so main is replaced by the new instance.
        menu(main, R.id.action_lock);
        main = followInPlace(main);
        assertTrue(MainActivity.locked);
        assertEquals(View.GONE, main.findViewById(R.id.llMAinvoerregel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vMALockLine).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab_buttons).getVisibility());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(main.findViewById(R.id.slider_list)));
        Menu options = options(main);
        assertFalse(options.findItem(R.id.action_lock).isVisible());
        assertFalse(options.findItem(R.id.action_delete).isVisible());

        // Delete is hidden but triggered anyway. While locked, tapping Hammer neither opens a
        // screen nor strikes it, and Back does not leave the list.
        menu(main, R.id.action_delete);
        tap(main, "Hammer");
        main.onBackPressed();
        idle();
        assertNull(next(main));
        assertFalse(item(hammer).getStrike());

        // Unlocking restores the bars, and a tap opens ChangeItem again.
        click(main, R.id.bMALock);
        main = followInPlace(main);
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
        // Market is a shopping list with totals (1024); Deli inside it has no totals bit.
        int market = group("Market", 0, 1, 1 | 4 | 16 | 1024);
        int bread = note("Bread", market, 1);
        int cheese = note("Cheese", market, 2);
        note("Wine", market, 3);
        int deli = group("Deli", market, 4, 1 | 4 | 16);
        note("Olives", deli, 1);
        DataBase db = db();
        // Bread starts struck with amount 2; Cheese has 4.5 and is not struck.
        db.updateStrike(bread, true);
        db.updateTotal(bread, 2);
        db.updateTotal(cheese, 4.5);
        db.close();
        Activity main = openGroup(launchWithRemindersSet(), "Market");
        assertEquals("[Bread, Cheese, Wine, Deli]", shown().toString());

        click(main, R.id.fab_lock);
        main = followInPlace(main);
        assertTrue(MainActivity.locked);
        // Locking hides the already struck Bread.
        assertEquals("[Cheese, Wine, Deli]", shown().toString());
        TextView totaal = main.findViewById(R.id.MA_ShoppingListTotal);
        String label = string(R.string.jtd_0020) + ": ";
        // The total counts struck items only: Bread's 2, formatted with Support.getFormat(false,
        // false).
        assertEquals(label + Support.getFormat(false, false).format(2), totaal.getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab_lock).getVisibility());

        // A tap while locked strikes Cheese, and the total becomes 2 + 4.5 = 6.5. Cheese stays in
        // view until the list is rebuilt.
        tap(main, "Cheese");
        assertTrue(item(cheese).getStrike());
        assertEquals(label + Support.getFormat(false, false).format(6.5), totaal.getText().toString());
        assertEquals("[Cheese, Wine, Deli]", shown().toString());
        // fab_add recreates the activity, and the rebuilt list drops the now struck Cheese.
        click(main, R.id.fab_add);
        main = recreated(main);
        assertEquals("[Wine, Deli]", shown().toString());

        // A child group opened while locked stays locked. Back returns to Market, and Back at
        // Market's level opens nothing.
        main = openGroup(main, "Deli");
        assertEquals(deli, MainActivity.parent);
        assertTrue(MainActivity.locked);
        main.onBackPressed();
        idle();
        main = followInPlace(main);
        assertEquals(market, MainActivity.parent);
        main.onBackPressed();
        idle();
        assertNull(next(main));

        click(main, R.id.bMALock);
        main = followInPlace(main);
        assertFalse(MainActivity.locked);
        assertEquals("[Bread, Cheese, Wine, Deli]", shown().toString());
    }

    /** The screen that took the place of the given one when it was recreated. */
    private Activity recreated(Activity main)
    {
        // The list view's context may be wrapped; unwrapping ContextWrapper layers reaches the
        // activity that now hosts the list.
        Context context = MainActivity.listView.getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The old instance leaves openScreens and the new one is kept open in its place.
        openScreens.remove(main);
        return keepOpen((Activity) context);
    }
}
