/*
 * Covers an item's reminder from planning to the tap on its notification. Notes are added in All
 * notes and planned for today through the editor and KiesDatum, with a time set in the time
 * dialog. The alarm that the phone holds is then read back by the note's record number. fire()
 * runs an alarm, and the test checks the channel, title and text of the notification it posts.
 * start() sets the main field and each test calls it first; plan() and the tests then work on that
 * same screen.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.provider.Settings;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** An item's reminder: the alarm, AlarmPublisher's notification and its tap. */
public class ReminderJobTest extends AppTest
{
    private Activity main;

    @Test
    public void theReminderPostsANotificationThatOpensTodayAtTheItem() throws Exception
    {
        start("Bread", "Dentist");
        // Bread is planned without a time and gets no alarm; Dentist at 23:59 gets one due at
        // 23:59:00.000 today.
        plan("Bread", -1, 0);
        plan("Dentist", 23, 59);
        assertNull(reminder("Bread"));
        ShadowAlarmManager.ScheduledAlarm alarm = reminder("Dentist");
        Calendar late = Calendar.getInstance();
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        late.set(Calendar.SECOND, 0);
        late.set(Calendar.MILLISECOND, 0);
        assertEquals(late.getTimeInMillis(), alarm.getTriggerAtMs());

        fire(alarm);
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("FAL_02", notification.getChannelId());
        assertEquals(string(R.string.jnp_0003), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dentist", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the notification's intent opens MainActivity in today mode with the Dentist row
        // selected, both in the selection index and on the item itself.
        notification.contentIntent.send();
        idle();
        Activity today = start(shadowOf(app()).getNextStartedActivity());
        assertTrue(today instanceof MainActivity);
        assertTrue(MainActivity.today);
        int row = shown().indexOf("Dentist");
        assertEquals(row, MainActivity.mItemSelected);
        assertTrue(DynamicListView.mItemList2.get(row).getSelected());
    }

    @Test
    public void eachItemKeepsItsOwnNotificationOrSharesOneAndSavingBatteryMakesTheAlarmInexact() throws Exception
    {
        start("Dentist", "Call Ann", "Bins");
        plan("Dentist", 23, 59);
        plan("Call Ann", 23, 58);
        // By default the alarm is exact and may fire while the phone is idle.
        assertTrue(reminder("Dentist").isAllowWhileIdle());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, reminder("Dentist").getWindowLengthMs());

        // With verwijderMeldingen off, each reminder posts under its item's record number, so both
        // notifications stay.
        prefs().edit().putBoolean("verwijderMeldingen", false).commit();
        fire(reminder("Dentist"));
        fire(reminder("Call Ann"));
        assertEquals(2, shadowOf(notifications()).size());
        assertEquals("Call Ann", text(shadowOf(notifications()).getNotification(recordnr("Call Ann"))));
        assertEquals("Dentist", text(shadowOf(notifications()).getNotification(recordnr("Dentist"))));

        // With verwijderMeldingen on, the reminders share id 0, so the later one replaces the
        // earlier and only Call Ann is left. New times are planned and the earlier notifications
        // cleared first, so only these two firings count.
        prefs().edit().putBoolean("verwijderMeldingen", true).commit();
        plan("Dentist", 23, 57);
        plan("Call Ann", 23, 56);
        notifications().cancelAll();
        fire(reminder("Dentist"));
        fire(reminder("Call Ann"));
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Call Ann", text(shadowOf(notifications()).getNotification(0)));

        Activity editor = editor(main, "Bins");
        click(editor, R.id.bCIDatum);
        Activity kies = next(editor);
        click(kies, R.id.cbKdAlarmAt);
        // A long press on the alarm time button turns on saveBattery; the Bins alarm that is set
        // afterwards is inexact and not allowed while idle.
        kies.findViewById(R.id.bKdAlarmTime).performLongClick();
        assertTrue(prefs().getBoolean("saveBattery", false));
        clock(kies, 23, 55);
        click(kies, R.id.bkdOk);
        result(editor, kies);
        click(editor, R.id.bCIOk);
        result(main, editor);
        assertFalse(reminder("Bins").isAllowWhileIdle());
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, reminder("Bins").getWindowLengthMs());

        // Planning Dentist at 00:00 leaves it with no alarm.
        plan("Dentist", 0, 0);
        assertNull(reminder("Dentist"));
    }

    /** The launcher's start, and notes added in All notes. */
    private void start(String... names)
    {
        guideDone();
        // The 24-hour setting is written before launch(), so the app finds it from its start.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
        main = launch();
        for (String name : names) {
            add(main, name);
        }
    }

    /** Plans the note for today in its editor, at that time (hour -1: no time), and saves it. */
    private void plan(String name, int hour, int minute)
    {
        Activity editor = editor(main, name);
        click(editor, R.id.bCIDatum);
        Activity kies = next(editor);
        assertTrue(kies instanceof KiesDatum);
        // A negative hour skips the time dialog, so the date is saved with no time.
        if (hour >= 0) {
            clock(kies, hour, minute);
        }
        click(kies, R.id.bkdOk);
        result(editor, kies);
        click(editor, R.id.bCIOk);
        result(main, editor);
    }

    private void clock(Activity kies, int hour, int minute)
    {
        click(kies, R.id.bKdAlarmTime);
        // The time dialog is the latest one shown; its done button applies the picked time, and
        // idle() lets the screen update before OK is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timeClock);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.bat_klaar).performClick();
        idle();
    }

    private int recordnr(String name)
    {
        // The row's index in shown() is used in mItemList2, so both must list the notes in the
        // same order.
        return DynamicListView.mItemList2.get(shown().indexOf(name)).getRecordnr();
    }

    /** The alarm that the phone holds for the note's reminder, or null. */
    private ShadowAlarmManager.ScheduledAlarm reminder(String name)
    {
        return reminder(recordnr(name));
    }

    private String text(Notification notification)
    {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
