/*
 * Checks moving between lists. Covered are the tab bar (two tabs in portrait, four in landscape),
 * the bottom bar, group rows with Back and the title's back controls, one-hand mode and the side
 * drawer. Also checked are the blocks while locked or while MainActivity.uitleg is false. Each
 * action starts a fresh MainActivity, fetched with next, whose static fields show the list on
 * screen. Parent 0 is the root, -2 the persons and -3 the locations.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NavigationTest extends AppTest
{
    @Test
    public void tabsSwitchListsAndTheCurrentTabGoesToItsRoot()
    {
        guideDone();
        int shop = noteOrGroup("Shop", 0, false, true);
        noteOrGroup("Milk", shop, false, false);
        noteOrGroup("Bread", 0, true, false);
        Activity main = launch();
        // In portrait only tabs 0 and 1 show.
        assertEquals(View.GONE, tab(2).getVisibility());
        assertEquals(View.GONE, tab(3).getVisibility());

        NotificationManager notifications = notifications();
        // A posted notification must be gone once the today tab opens.
        notifications.notify(5, new Notification.Builder(app(), "FAL_01").setSmallIcon(R.drawable.oval).build());
        tab(0).performClick();
        idle();
        main = next(main);
        assertTrue(MainActivity.today);
        assertEquals("[Bread]", shown().toString());
        assertEquals(0, shadowOf(notifications).size());

        tab(1).performClick();
        idle();
        main = next(main);
        assertFalse(MainActivity.today);
        groupIcon(main, 0);
        main = next(main);
        assertEquals(shop, MainActivity.parent);

        // A touch-up on the current tab 1 while inside Shop returns to the root of all notes.
        touchUp(tab(1));
        main = next(main);
        assertEquals(0, MainActivity.parent);
        assertFalse(MainActivity.today);
        assertEquals("[Shop, Bread]", shown().toString());
    }

    @Test
    public void fourTabsInLandscapeOpenLocationsAndPersons()
    {
        // Landscape adds the locations (2) and persons (3) tabs.
        RuntimeEnvironment.setQualifiers("+land");
        guideDone();
        Activity main = launch();
        assertEquals(View.VISIBLE, tab(3).getVisibility());

        tab(2).performClick();
        idle();
        main = next(main);
        assertEquals(-3, MainActivity.parent);
        assertTrue(MainActivity.locaties && MainActivity.perloc);
        assertTrue(title(main).startsWith(string(R.string.algemeen_0025)));

        tab(3).performClick();
        idle();
        main = next(main);
        assertEquals(-2, MainActivity.parent);
        assertFalse(MainActivity.locaties);
        assertTrue(MainActivity.perloc);
    }

    @Test
    public void tabsAreBlockedWhileLockedOrDuringTheGuide()
    {
        guideDone();
        Activity main = launch();
        // While locked, a tab tap starts nothing.
        MainActivity.locked = true;
        tab(0).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        MainActivity.locked = false;

        // With MainActivity.uitleg false, a tab tap is refused with the jma_0088 toast.
        MainActivity.uitleg = false;
        tab(1).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(string(R.string.jma_0088), toast());
    }

    @Test
    public void bottomBarReachesEachScreen()
    {
        guideDone();
        prefs().edit().putInt("startInSetting", 1).commit();
        Activity main = launch();

        click(main, R.id.nb_ll_locaties);
        main = next(main);
        assertEquals(-3, MainActivity.parent);
        assertTrue(MainActivity.locaties);
        click(main, R.id.nb_ll_personen);
        main = next(main);
        assertEquals(-2, MainActivity.parent);
        assertTrue(title(main).startsWith(string(R.string.algemeen_0030)));
        click(main, R.id.nb_ll_beginscherm);
        main = next(main);
        assertEquals(0, MainActivity.parent);
        assertTrue(MainActivity.today);

        // Scheduled opens on top of MainActivity, which is not finished. From there search and
        // persons are reached; search from MainActivity starts Zoeken.
        click(main, R.id.nb_ll_ingepland);
        Activity scheduled = next(main);
        assertTrue(scheduled instanceof Scheduled);
        assertFalse(main.isFinishing());
        click(scheduled, R.id.nb_ll_zoeken);
        Activity search = next(scheduled);
        assertTrue(search instanceof Zoeken);
        click(search, R.id.nb_ll_personen);
        main = next(search);
        assertEquals(-2, MainActivity.parent);
        click(main, R.id.nb_ll_zoeken);
        assertEquals(Zoeken.class.getName(), started(main).getComponent().getClassName());

        // A long press shows a hint toast instead of navigating.
        main.findViewById(R.id.nb_ll_ingepland).performLongClick();
        idle();
        assertEquals(string(R.string.jie_0090), toast());
    }

    @Test
    public void aGroupOpensAndBackReturnsToItsRow()
    {
        guideDone();
        noteOrGroup("Bread", 0, false, false);
        int shop = noteOrGroup("Shop", 0, false, true);
        int fruit = noteOrGroup("Fruit", shop, false, true);
        noteOrGroup("Apples", fruit, false, false);
        DataBase db = db();
        // 1 + 5 * 64 gives Shop colour index 5, read back as lijstKleur.
        db.updateGroup(shop, 1 + 5 * 64);
        db.close();

        Activity main = launch();
        // The root title shows 2 root rows out of 4 items in all: Bread, Shop, Fruit and Apples.
        assertEquals(string(R.string.algemeen_0020) + " (2 " + string(R.string.jma_0085) + " 4)", title(main));
        groupIcon(main, 1);
        main = next(main);
        assertEquals(shop, MainActivity.parent);
        assertEquals(5, MainActivity.lijstKleur);
        assertEquals("Shop (1)", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.MA_backArrow).getVisibility());

        groupIcon(main, 0);
        main = next(main);
        assertEquals("[Apples]", shown().toString());

        // Back from Fruit returns to Shop with Fruit (row 0) selected. Tapping the folder name
        // then climbs to the root with Shop (row 1) selected.
        main.onBackPressed();
        idle();
        main = next(main);
        assertEquals(shop, MainActivity.parent);
        assertEquals(0, MainActivity.mItemSelected);

        click(main, R.id.MA_Mapnaam);
        main = next(main);
        assertEquals(0, MainActivity.parent);
        assertEquals(1, MainActivity.mItemSelected);
        assertTrue(DynamicListView.mItemList2.get(1).getSelected());

        groupIcon(main, 1);
        main = next(main);
        click(main, R.id.MA_backArrow);
        main = next(main);
        assertEquals(0, MainActivity.parent);
    }

    @Test
    public void backFromAGroupInAPersonsListReturnsToThePerson()
    {
        guideDone();
        int perPerson = noteOrGroup("Notes per person", 0, false, true);
        // Trip lives under the group stored as groepitemsperloc and is linked to Ann, so it shows
        // inside Ann's list.
        prefs().edit().putInt("groepitemsperloc", perPerson).commit();
        int ann = noteOrGroup("Ann", -2, false, true);
        int trip = noteOrGroup("Trip", perPerson, false, true);
        noteOrGroup("Tickets", trip, false, false);
        DataBase db = db();
        db.createEntryPrilo(trip, ann, false, 0);
        db.close();

        Activity main = launch();
        click(main, R.id.nb_ll_personen);
        main = next(main);
        groupIcon(main, 0);
        main = next(main);
        assertEquals(ann, MainActivity.parent);
        assertEquals("[Trip]", shown().toString());
        groupIcon(main, 0);
        main = next(main);
        assertEquals(trip, MainActivity.parent);

        // Back from Trip returns to Ann rather than to Trip's own parent, then to the persons
        // list.
        main.onBackPressed();
        idle();
        main = next(main);
        assertEquals(ann, MainActivity.parent);
        main.onBackPressed();
        idle();
        main = next(main);
        assertEquals(-2, MainActivity.parent);
    }

    @Test
    public void oneHandModeSwapsRowAndIconAndALockedListOpensOnlyShoppingGroups()
    {
        guideDone();
        // In one-hand mode the icon opens the editor and the row opens the group, the reverse of
        // the other tests.
        prefs().edit().putBoolean("oneHandSetting", true).commit();
        int shop = noteOrGroup("Shop", 0, false, true);
        int fruit = noteOrGroup("Fruit", shop, false, true);
        noteOrGroup("Tools", shop, false, true);
        DataBase db = db();
        db.updateGroup(shop, 1 | 16);
        db.updateGroup(fruit, 1 | 16);
        db.close();

        Activity main = launch();
        groupIcon(main, 0);
        assertEquals(ChangeItem.class.getName(), started(main).getComponent().getClassName());
        rowTap(main, 0);
        main = next(main);
        assertEquals(shop, MainActivity.parent);

        // Once locked, tapping Tools (no shopping bit) does nothing, while Fruit (1 | 16) opens.
        click(main, R.id.fab_lock);
        main = next(main);
        assertTrue(MainActivity.locked);
        rowTap(main, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        rowTap(main, 0);
        main = next(main);
        assertEquals(fruit, MainActivity.parent);
    }

    @Test
    public void drawerRowsOpenTheirScreens()
    {
        guideDone();
        Activity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ListView rows = main.findViewById(R.id.slider_list);

        navigationIcon(main).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(rows));

        // Drawer rows paired with the screens they start; row 7 also passes copy = true. Each row
        // gets a fresh launch, so started reads only that row's intent.
        int[] positions = {0, 2, 3, 6, 7, 9, 10};
        Class<?>[] screens = {AboutActivity.class, KiesThema.class, SettingsActivity.class, Archief.class,
                SelectGroup.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < positions.length; i++) {
            main = launch();
            rows = main.findViewById(R.id.slider_list);
            rows.performItemClick(null, positions[i], positions[i]);
            idle();
            Intent screen = started(main);
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            if (positions[i] == 7) {
                assertTrue(screen.getBooleanExtra("copy", false));
            }
        }

        main = launch();
        ((ListView) main.findViewById(R.id.slider_list)).performItemClick(null, 4, 4);
        idle();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        // Pops one pending started intent before the next launch.
        shadowOf(main).getNextStartedActivity();
        DataBase db = db();
        db.updateGroup(noteOrGroup("Shop", 0, false, true), 1 | 16);
        db.close();
        main = launch();
        groupIcon(main, 0);
        main = next(main);
        // In a locked list the navigation icon leaves the drawer closed.
        click(main, R.id.fab_lock);
        main = next(main);
        drawer = main.findViewById(R.id.drawer_layout);
        navigationIcon(main).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.slider_list)));
    }

    private void touchUp(View view)
    {
        // Sends a lone ACTION_UP at (1, 1) with no down event, then lets pending work run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private void rowTap(Activity main, int position)
    {
        ListView list = main.findViewById(R.id.listview);
        // Clicks with the row view, its position and the adapter's id for it, as a real list tap
        // passes them.
        list.performItemClick(row(main, position), position, list.getItemIdAtPosition(position));
        idle();
    }
}
