package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class SwipeTest extends AppTest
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
    public void swipeRightArchivesANoteWithItsReminderAndUndoRestoresBoth()
    {
        guideDone();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        int dentist = note("Dentist", 0, 1, true, 600500, 0);
        note("Bread", 0, 2, false, 0, 0);
        DataBase db = db();
        db.updateDays(dentist, vandaag + 1);
        Support.setReminder(app(), db.getSingleItem(dentist, false), vandaag);
        db.close();
        Activity main = start();
        assertTrue(reminder(dentist));

        swipe(main, "Dentist", 0.75f);
        assertEquals("[Bread]", names(0).toString());
        assertTrue(item(dentist).getDeleted());
        assertFalse(reminder(dentist));

        undo(main);
        assertEquals("[Dentist, Bread]", names(0).toString());
        assertEquals(vandaag + 1, item(dentist).getDays());
        assertEquals(2, DynamicListView.mItemList2.size());
        assertTrue(reminder(dentist));
    }

    @Test
    public void deletingAGroupAsksFirstAndTheLocationGroupAndARepeatAreGuarded()
    {
        guideDone();
        int trip = group("Trip", 0, 1, 1);
        int tent = note("Tent", trip, 1, false, 0, 0);
        note("Map", trip, 2, false, 0, 0);
        int places = group("Places", 0, 2, 1);
        int gym = note("Gym", 0, 3, true, 0, 4);
        prefs().edit().putInt("groepitemsperloc", places).commit();
        Activity main = start();

        swipe(main, "Places", 0.75f);
        assertEquals(string(R.string.jci_0080), toast());
        assertFalse(item(places).getDeleted());

        swipe(main, "Gym", 0.75f);
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jma_0230), shadowOf(vraag).getMessage().toString());
        vraag.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(item(gym).getDeleted());

        swipe(main, "Trip", 0.75f);
        vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jma_0120) + " 2 " + string(R.string.jma_0121), shadowOf(vraag).getMessage().toString());
        vraag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(item(trip).getDeleted());
        assertTrue(item(tent).getDeleted());
        assertEquals("[Places, Gym]", names(0).toString());
    }

    @Test
    public void swipeRightInTodayMovesARepeatToItsNextDate()
    {
        guideDone();
        prefs().edit().putInt("startInSetting", 1).commit();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        int plants = note("Water plants", 0, 1, true, 600500, 4);
        int rent = note("Pay rent", 0, 2, true, 0, 20);
        int morning = note("Morning", 0, 3, true, 0, 1);
        int tea = note("Tea", morning, 1, false, 0, 0);
        DataBase db = db();
        db.updateGroup(morning, 1);
        db.updateDays(plants, vandaag);
        db.updateDays(rent, vandaag);
        db.updateDays(morning, vandaag);
        db.updateStrike(plants, true);
        db.updateStrike(tea, true);
        db.close();
        Activity main = start();

        swipe(main, "Water plants", 0.75f);
        assertEquals(vandaag + 7, item(plants).getDays());
        assertFalse(item(plants).getStrike());
        assertTrue(reminder(plants));
        TextView verzet = MainActivity.movedPopup.getContentView().findViewById(R.id.moved_text);
        assertTrue(verzet.getText().toString().startsWith(string(R.string.xkd_0017)));
        assertEquals("[Pay rent, Morning]", shown().toString());

        swipe(main, "Morning", 0.75f);
        assertEquals(vandaag + 1, item(morning).getDays());
        assertFalse(item(tea).getStrike());
        undo(main);
        assertEquals(vandaag, item(morning).getDays());
        assertTrue(item(tea).getStrike());
        assertEquals("[Pay rent, Morning]", shown().toString());

        swipe(main, "Pay rent", 0.75f);
        assertEquals(string(R.string.xkd_0118), toast());
        assertEquals(vandaag, item(rent).getDays());
    }

    @Test
    public void swipeLeftInAGroupMovesTheItemUpAndUndoPutsItBack()
    {
        guideDone();
        int shop = group("Groceries", 0, 1, 1);
        int fruit = group("Fruit", shop, 1, 1);
        note("Apple", fruit, 1, false, 0, 0);
        note("Pear", fruit, 2, false, 0, 0);
        int eggs = note("Eggs", shop, 2, false, 0, 0);
        note("Tea", shop, 3, false, 0, 0);
        Activity main = open(start(), "Groceries");

        swipe(main, "Eggs", -0.75f);
        assertEquals(0, item(eggs).getParent());
        assertEquals("[Groceries, Eggs]", names(0).toString());
        assertEquals("[Fruit, Tea]", shown().toString());

        undo(main);
        assertEquals(shop, item(eggs).getParent());
        assertEquals("[Fruit, Eggs, Tea]", shown().toString());
        assertEquals("2", ((TextView) row(main, "Fruit").findViewById(R.id.getal)).getText().toString());
    }

    @Test
    public void moveUpIsRefusedForADuplicateNameAndAtTheRoot()
    {
        guideDone();
        int shop = group("Groceries", 0, 1, 1);
        note("Milk", 0, 2, false, 0, 0);
        int milk = note("Milk", shop, 1, false, 0, 0);
        Activity main = open(start(), "Groceries");

        swipe(main, "Milk", -0.75f);
        assertEquals(string(R.string.jma_0157), toast());
        assertEquals(shop, item(milk).getParent());
        assertEquals(1, DynamicListView.mItemList2.size());
        assertEquals(0f, row(main, "Milk").findViewById(R.id.swiping_layout).getTranslationX(), 0);
        assertNull(undoKnop(main));

        prefs().edit().putInt("swipeleftoptie", 2).commit();
        main = start();
        swipe(main, "Groceries", -0.75f);
        assertEquals(string(R.string.jci_0045), toast());
        assertEquals(0, item(shop).getParent());
        assertEquals("[Groceries, Milk]", names(0).toString());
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

    /** Opens a group by its folder icon, as a user does. */
    private Activity open(Activity main, String name)
    {
        row(main, name).findViewById(R.id.groep).performClick();
        idle();
        Activity next = next(main);
        assertNotNull(next);
        verlaat();
        geopend.add(next);
        return next;
    }

    private int note(String name, int parent, int order, boolean today, int tijd, int herhaling)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, order, Color.BLACK, parent, today, false, tijd, herhaling);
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

    /** The names of the rows that the list shows. */
    private ArrayList<String> shown()
    {
        ArrayList<String> namen = new ArrayList<>();
        for (Item item : DynamicListView.mItemList2) {
            namen.add(item.getName());
        }
        return namen;
    }

    private Item item(int rec)
    {
        DataBase db = db();
        Item item = db.getSingleItem(rec, false);
        db.close();
        return item;
    }

    /** Whether an alarm is scheduled for the note, found as Support finds it. */
    private boolean reminder(int rec)
    {
        PendingIntent operation = PendingIntent.getBroadcast(app(), rec, new Intent(app(), AlarmPublisher.class), PendingIntent.FLAG_NO_CREATE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (operation != null && operation.equals(alarm.operation)) {
                return true;
            }
        }
        return false;
    }

    private View row(Activity main, String name)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A finger laid on the row's text and drawn sideways by a part of the list's width (negative: to the left). */
    private void swipe(Activity main, String name, float deel)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        int[] lijst = new int[2];
        int[] tekst = new int[2];
        list.getLocationOnScreen(lijst);
        View label = row(main, name).findViewById(R.id.label);
        label.getLocationOnScreen(tekst);
        float x = tekst[0] + label.getWidth() / 2f;
        float y = tekst[1] + label.getHeight() / 2f;
        float dx = list.getWidth() * deel;
        long down = SystemClock.uptimeMillis();
        touch(list, lijst, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(list, lijst, down, MotionEvent.ACTION_MOVE, x + dx * i / 5, y);
        }
        touch(list, lijst, down, MotionEvent.ACTION_UP, x + dx, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Screen coordinates, handed to the list in its own coordinates as its parent would. */
    private void touch(DynamicListView list, int[] lijst, long down, int action, float x, float y)
    {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.offsetLocation(-lijst[0], -lijst[1]);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The undo button of the popup that the list shows after an action, or null. */
    private View undoKnop(Activity main)
    {
        ShadowWindowManagerImpl wm = Shadow.extract(main.getWindowManager());
        for (View root : wm.getViews()) {
            View knop = root.findViewById(R.id.undo);
            if (knop != null && knop.isShown()) {
                return knop;
            }
        }
        return null;
    }

    private void undo(Activity main)
    {
        View knop = undoKnop(main);
        assertNotNull("no undo popup", knop);
        knop.performClick();
        idle();
    }
}
