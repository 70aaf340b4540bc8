package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class StrikeTest extends AppTest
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
    public void theCheckboxStrikesAnItemResetsItsReminderAndSortsItDown()
    {
        guideDone();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        int chores = group("Chores", 0, 1, 1 | 4 | 3 * 32768);
        int dentist = note("Dentist", chores, 1, true, 600500, 0);
        note("Dishes", chores, 2, false, 0, 0);
        DataBase db = db();
        db.updateDays(dentist, vandaag + 1);
        Support.setReminder(app(), db.getSingleItem(dentist, false), vandaag);
        db.close();
        Activity main = open(start(), "Chores");
        assertEquals("[Dentist, Dishes]", shown().toString());

        row(main, "Dentist").findViewById(R.id.cbCBox).performClick();
        idle();
        assertTrue(item(dentist).getStrike());
        assertFalse(reminder(dentist));
        assertEquals("[Dishes, Dentist]", shown().toString());

        row(main, "Dentist").findViewById(R.id.cbCBox).performClick();
        idle();
        assertFalse(item(dentist).getStrike());
        assertTrue(reminder(dentist));
    }

    @Test
    public void swipeLeftStrikesInTodayAndARepeatGetsItsHintOnce()
    {
        guideDone();
        prefs().edit().putInt("startInSetting", 1).commit();
        int vitamins = note("Vitamins", 0, 1, true, 0, 1);
        DataBase db = db();
        db.updateDays(vitamins, ChangeItem.aantalDagenTotNuLocal());
        db.close();
        Activity main = start();

        swipe(main, "Vitamins", -0.75f);
        assertTrue(item(vitamins).getStrike());
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jma_0245), shadowOf(hint).getMessage().toString());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        swipe(main, "Vitamins", -0.75f);
        assertFalse(item(vitamins).getStrike());
        swipe(main, "Vitamins", -0.75f);
        assertTrue(item(vitamins).getStrike());
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs().getBoolean("repeatTodayMeldingOK", false));
    }

    @Test
    public void aTapInALockedShoppingListStrikesAndCountsTheTotal()
    {
        guideDone();
        int market = group("Market", 0, 1, 1 | 16 | 1024);
        int cheese = note("Cheese", market, 1, false, 0, 0);
        int wine = note("Wine", market, 2, false, 0, 0);
        DataBase db = db();
        db.updateTotal(cheese, 4.5);
        db.updateTotal(wine, 10);
        db.close();
        Activity main = open(start(), "Market");
        click(main, R.id.fab_lock);
        main = follow(main);
        assertTrue(MainActivity.locked);
        TextView totaal = main.findViewById(R.id.MA_ShoppingListTotal);
        String label = string(R.string.jtd_0020) + ": ";

        tap(main, "Cheese");
        assertTrue(item(cheese).getStrike());
        assertEquals(label + Support.getFormat(false, false).format(4.5), totaal.getText().toString());
        tap(main, "Wine");
        assertEquals(label + Support.getFormat(false, false).format(14.5), totaal.getText().toString());

        tap(main, "Cheese");
        assertFalse(item(cheese).getStrike());
        assertEquals(label + Support.getFormat(false, false).format(10), totaal.getText().toString());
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

    private Item item(int rec)
    {
        DataBase db = db();
        Item item = db.getSingleItem(rec, false);
        db.close();
        return item;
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
            if (label.getText().toString().startsWith(name)) {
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
}
