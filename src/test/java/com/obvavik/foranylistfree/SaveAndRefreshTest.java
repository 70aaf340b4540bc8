/*
 * Checks when MainActivity writes its shown list back to the database and when it rebuilds itself.
 * Leaving the app saves the list in sorted order and tells the widget. A filtered persons view
 * does not overwrite the full list. Text shared through AcceptText into the shown group triggers a
 * rebuild on return, while an unchanged list starts nothing. leave() and comeBack() drive
 * lifecycle steps by hand through the controller behind each activity, and the shadow named in
 * @Config catches widget notifications.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = SaveAndRefreshTest.ToldWidgetManager.class)
public class SaveAndRefreshTest extends AppTest
{
    /** Robolectric's widget manager, noting each time the app tells the widget that its data changed. */
    @Implements(AppWidgetManager.class)
    public static class ToldWidgetManager extends ShadowAppWidgetManager
    {
        /**
         * The list is static so tests can read it without the shadow instance. It is synchronized
         * because the first test polls it from the test thread while waiting for a notification.
         * widget() clears it before use.
         */
        static final List<Integer> told = Collections.synchronizedList(new ArrayList<Integer>());

        /**
         * Only the view id is recorded; the widget ids passed in are ignored.
         */
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId)
        {
            told.add(viewId);
        }
    }

    @Test
    public void anAddedNoteKeepsItsPlaceAfterLeavingAndTheWidgetIsTold() throws Exception
    {
        guideDone();
        widget();
        noteOrGroup("Xylophone", 0, false, false);
        noteOrGroup("Yarn", 0, false, false);

        Activity main = launch();
        type(main, R.id.etItem3, "Apples");
        click(main, R.id.bUpdate3);
        // While the list is open, a new note is appended at the end. Only after leaving is the
        // stored order alphabetical.
        assertEquals("[Xylophone, Yarn, Apples]", names(0).toString());
        leave(main);
        assertEquals("[Apples, Xylophone, Yarn]", names(0).toString());
        assertTrue(ToldWidgetManager.told.contains(R.id.listViewWidget));

        main = launch();
        assertEquals("[Apples, Xylophone, Yarn]", shown().toString());
        type(main, R.id.etItem3, "Bananas");
        click(main, R.id.bUpdate3);
        // Cleared here so the wait below sees only a notification caused by leaving through the
        // navigation item.
        ToldWidgetManager.told.clear();
        click(main, R.id.nb_ll_locaties);
        assertTrue(main.isFinishing());
        controller(main).pause().stop().destroy();
        next(main);
        // Polls up to 40 times at 50 ms, about two seconds, because the notification is not
        // counted on to arrive at once.
        for (int i = 0; i < 40 && ToldWidgetManager.told.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("[Bananas, Apples, Xylophone, Yarn]", names(0).toString());
        assertTrue(ToldWidgetManager.told.contains(R.id.listViewWidget));
    }

    @Test
    public void aFilteredPersonsListIsNotSavedOverTheFullOne()
    {
        guideDone();
        noteOrGroup("Ann", -2, false, true);
        noteOrGroup("Bob", -2, false, true);
        Activity main = persons();
        type(main, R.id.etItem3, "Cy");
        click(main, R.id.bUpdate3);
        // Adding a person marks the list as changed, so leaving will save it.
        assertTrue(MainActivity.changed);

        EditText search = main.findViewById(R.id.MA_etZoekPerLoc);
        search.requestFocus();
        // The box gets focus first, as it would when typing. The term "b" filters the shown rows
        // down to Bob.
        search.setText("b");
        idle();
        assertEquals(1, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
        leave(main);
        // The saved list still holds all three persons, so the single filtered row did not replace
        // it.
        assertEquals("[Ann, Bob, Cy]", names(-2).toString());
    }

    @Test
    public void aNoteSharedIntoTheShownListAppearsOnReturn() throws Exception
    {
        guideDone();
        int shop = noteOrGroup("Shop", 0, false, true);
        noteOrGroup("Milk", shop, false, false);
        // Points sharing at the Shop group with sharetoday off, so AcceptText stores Bread under
        // Shop.
        prefs().edit().putInt("sharemaprecnr", shop).putBoolean("sharetoday", false).commit();

        Activity main = launch();
        // Shop is opened through its group icon so that it is the list on show when the app is
        // left.
        groupIcon(main, 0);
        main = next(main);
        leave(main);

        Activity share = build(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Bread")
                .setClass(app(), AcceptText.class));
        click(share, R.id.ATOpslaanTerug);
        // Polls up to 100 times at 50 ms, idling each time, so that work posted to the main looper
        // can run before AcceptText finishes.
        for (int i = 0; i < 100 && !share.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(MainActivity.refreshNeeded);

        // Coming back with refreshNeeded set clears the flag and starts a new MainActivity at the
        // same parent, which now reads Bread from the database.
        comeBack(main);
        assertFalse(MainActivity.refreshNeeded);
        main = next(main);
        assertEquals(shop, MainActivity.parent);
        assertEquals("[Bread, Milk]", shown().toString());
    }

    @Test
    public void todayIsRebuiltAtItsRootAndAnUnchangedListIsLeftAlone()
    {
        guideDone();
        prefs().edit().putInt("startInSetting", 1).commit();
        noteOrGroup("Bread", 0, false, false);
        Activity main = launch();
        leave(main);
        comeBack(main);
        // When nothing has changed, no replacement activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        leave(main);
        // Forced on to act as a change made elsewhere while the app was away.
        MainActivity.refreshNeeded = true;
        comeBack(main);
        // The rebuild targets root 0 with sleutel2 true and finishes the old activity. Building
        // the new one turns MainActivity.today on.
        Intent rebuilt = started(main);
        assertEquals(0, rebuilt.getIntExtra("sleutel1", -1));
        assertTrue(rebuilt.getBooleanExtra("sleutel2", false));
        assertTrue(main.isFinishing());
        build(rebuilt);
        assertTrue(MainActivity.today);
    }

    /**
     * Binds widget id 1 to TodayWidgetProvider so the app has a widget to notify, then drops any
     * notifications from setup.
     */
    private void widget()
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        ((ShadowAppWidgetManager) shadowOf(manager)).bindAppWidgetId(1, new ComponentName(app(), TodayWidgetProvider.class));
        ToldWidgetManager.told.clear();
    }

    /** The phone's part when the user goes to the home screen. */
    private void leave(Activity activity)
    {
        controller(activity).pause().stop();
        idle();
    }

    /** The phone's part when the user comes back to the app. */
    private void comeBack(Activity activity)
    {
        controller(activity).restart().resume();
        idle();
    }

    /**
     * Reads the shadow's field named "controller", so lifecycle calls continue from the state
     * launch() left the activity in.
     */
    private ActivityController<?> controller(Activity activity)
    {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }
}
