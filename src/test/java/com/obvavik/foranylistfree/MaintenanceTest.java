/*
 * Drives the nightly maintenance and the reaction to ACTION_BOOT_COMPLETED, and checks their
 * effects on the database, preferences, notifications, alarms and the open list. A run removes
 * long-archived items outside shopping groups and drops past extra dates. It moves a struck, timed
 * item from yesterday to today, records the day in LaatsteOnderhoudsDag and posts a summary that
 * opens the today list. OnceOption and RecurrentOption change what happens to struck and dated
 * items. After a boot, the daily alarm and reminders are set again and a run missed the day before
 * is made.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The nightly maintenance at 00:01 and the phone's restart. */
public class MaintenanceTest extends AppTest
{
    /**
     * A 23:59 time, built as minutes of the day times 1000 plus 500, the same form as Party's
     * 20:00 below.
     */
    private static final int LATE = (23 * 60 + 59) * 1000 + 500;

    /**
     * Taken when the test instance is created, so every date in a test counts from the same day.
     */
    private final int today = ChangeItem.aantalDagenTotNuLocal();

    @Test
    public void theNightlyRunPurgesTheArchiveMovesTodayOnAndReportsTheDay() throws Exception
    {
        guideDone();
        int vitamins = dated("Vitamins", 1, today - 1, LATE, 1, true);
        int gym = dated("Gym", 2, today - 1, 0, 1, false);
        dated("Call mum", 3, today, 0, 0, false);
        dated("Pay rent", 4, today, 0, 0, false);
        dated("Dentist", 5, today, LATE - 1000, 0, false);
        // Archived 100 days ago at the root; Receipt is archived only 10 days ago and Soap 100
        // days ago inside the shopping group Groceries.
        int old = archived("Old letter", 0, today - 100);
        int receipt = archived("Receipt", 0, today - 10);
        DataBase db = db();
        int groceries = (int) db.createEntry("Groceries", 6, 0, Color.BLACK, 0, false, true, 0, 0);
        db.updateGroup(groceries, 1 | 16);
        int course = dated("Course", 7, today, 0, 20, false);
        // Course gets one past and one future extra date; the run keeps only the future one.
        db.createEntryPriloDate(course, today - 1, 0);
        db.createEntryPriloDate(course, today + 7, 0);
        db.close();
        int soap = archived("Soap", groceries, today - 100);
        tab(launch(), 0);
        assertTrue(MainActivity.today);

        maintenance();
        assertEquals(today, prefs().getInt("LaatsteOnderhoudsDag", 0));
        assertFalse(exists(old));
        assertTrue(exists(receipt));
        assertTrue(exists(soap));
        assertEquals(1, dates(course));
        // Vitamins (yesterday, 23:59, struck) moves to today, is unstruck and gets a reminder. Gym
        // (yesterday, no time, not struck) stays on yesterday.
        assertEquals(today, item(vitamins).getDays());
        assertFalse(item(vitamins).getStrike());
        assertNotNull(reminder(vitamins));
        assertEquals(today - 1, item(gym).getDays());

        Notification summary = shadowOf(notifications()).getNotification(0);
        assertEquals("FAL_01", summary.getChannelId());
        // The title counts the three untimed items dated today. Dentist has a time, so it is left
        // out of the lines.
        assertEquals("3 " + string(R.string.jnp_0010), summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Arrays.asList("Call mum", "Pay rent", "Course"), lines(summary));

        // With the today tab open the run starts MainActivity. In that list, Dentist (23:58) sorts
        // before Vitamins (23:59).
        Activity main = start(shadowOf(app()).getNextStartedActivity());
        assertTrue(MainActivity.today);
        assertTrue(shown().indexOf("Dentist") < shown().indexOf("Vitamins"));
        // Tapping the summary also opens the today list.
        summary.contentIntent.send();
        idle();
        main = start(shadowOf(app()).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        assertTrue(MainActivity.today);
    }

    @Test
    public void theSettingsDecideWhatHappensToStruckAndRepeatingItems() throws Exception
    {
        guideDone();
        int bread = dated("Bread", 1, today, 0, 0, true);
        int shop = dated("Shop", 2, today, 0, 0, true);
        DataBase db = db();
        db.updateGroup(shop, 1);
        int milk = (int) db.createEntry("Milk", 1, 0, Color.BLACK, shop, false, false, 0, 0);
        db.updateStrike(milk, true);
        db.close();
        int gym = dated("Gym", 3, today - 1, LATE, 1, false);
        int old = archived("Old letter", 0, today - 100);
        // The run below is made with these options, the all-notes tab open and the paid app
        // installed.
        prefs().edit().putInt("OnceOption", 2).putInt("RecurrentOption", 3).commit();
        tab(launch(), 1);
        installPaidApp();

        maintenance();
        // Bread leaves today unstruck, Milk in the struck today group Shop is unstruck, Gym moves
        // to today and the old letter stays.
        assertFalse(item(bread).getToday());
        assertFalse(item(bread).getStrike());
        assertFalse(item(milk).getStrike());
        assertEquals(today, item(gym).getDays());
        assertTrue(exists(old));
        assertFalse(MainActivity.today);
        assertTrue(MainActivity.refreshNeeded);
        // Away from the today tab, the run starts no screen and only sets
        // MainActivity.refreshNeeded.
        assertNull(shadowOf(app()).getNextStartedActivity());

        dated("Tea", 4, today, 0, 0, true);
        db = db();
        db.updateToday(shop, true, 0, 0);
        db.updateDays(shop, today);
        db.updateStrike(shop, true);
        db.close();
        // With OnceOption 3 the struck today note Tea is removed from the root. The struck today
        // group Shop stays struck and is the only name in a summary titled jnp_0005.
        prefs().edit().putInt("OnceOption", 3).commit();
        // Cleared so the notification read below comes from this run.
        notifications().cancelAll();
        maintenance();
        assertFalse(names(0).contains("Tea"));
        assertTrue(item(shop).getStrike());
        Notification summary = shadowOf(notifications()).getNotification(0);
        assertEquals(string(R.string.jnp_0005), summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shop", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void afterARestartTheAlarmsComeBackAndAMissedRunIsMade() throws Exception
    {
        guideDone();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int dentist = dated("Dentist", 1, today, LATE, 0, false);
        // (20 * 60) * 1000 + 500 is 20:00, three days ahead.
        int party = dated("Party", 2, today + 3, (20 * 60) * 1000 + 500, 0, false);
        dated("Call mum", 3, today, 0, 0, false);
        // The last run is recorded as yesterday, so the boot has a missed run to make.
        prefs().edit().putInt("LaatsteOnderhoudsDag", today - 1).putBoolean("falVandaagGebruikt", true)
                .putBoolean("falDezeWeekGebruikt", true).commit();
        // Cleared so the boot sets reminders anew.
        StartActivity.remindersAreSet = false;

        boot();
        ShadowAlarmManager.ScheduledAlarm daily = alarm(NotificationPublisher.class, 0);
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DATE, 1);
        night.set(Calendar.HOUR_OF_DAY, 0);
        night.set(Calendar.MINUTE, 1);
        // Compared to the minute: the repeating alarm is due at 00:01 tomorrow.
        assertEquals(night.getTimeInMillis() / 60000, daily.getTriggerAtMs() / 60000);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertNotNull(reminder(dentist));
        assertNotNull(reminder(party));
        // The missed run was made: today is recorded and Call mum, the untimed item for today, is
        // reported.
        assertEquals(today, prefs().getInt("LaatsteOnderhoudsDag", 0));
        assertEquals("Call mum", shadowOf(notifications()).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(BackupRestore.noAutoBackup);
        // No backup file appears in the ObvaVik folder after the boot, even with storage
        // permission granted.
        File[] backups = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik").listFiles();
        assertTrue(backups == null || backups.length == 0);

        notifications().cancelAll();
        // A second boot on the same day, with today already recorded, posts nothing.
        boot();
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** The phone has started again. */
    private void boot() throws InterruptedException
    {
        // The broadcast is sent inside waitFor so that its background work is awaited before the
        // asserts.
        waitFor(() -> app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    private int dates(int nr)
    {
        DataBase db = db();
        try {
            // Counts the extra dates stored for the item.
            return db.getPriloDates(nr).size();
        } finally {
            db.close();
        }
    }

    private List<String> lines(Notification notification)
    {
        List<String> lines = new ArrayList<>();
        // Copies the summary's EXTRA_TEXT_LINES into strings so they compare with a plain list.
        for (CharSequence line : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            lines.add(line.toString());
        }
        return lines;
    }
}
