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
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The nightly maintenance at 00:01 (job P2) and the phone's restart (job P3). */
public class MaintenanceTest extends AppTest
{
    private static final int LATE = (23 * 60 + 59) * 1000 + 500;

    private final int today = ChangeItem.aantalDagenTotNuLocal();

    @Test
    public void theNightlyRunPurgesTheArchiveMovesTodayOnAndReportsTheDay() throws Exception
    {
        guideDone();
        int vitamins = note("Vitamins", 1, today - 1, LATE, 1, true);
        int gym = note("Gym", 2, today - 1, 0, 1, false);
        note("Call mum", 3, today, 0, 0, false);
        note("Pay rent", 4, today, 0, 0, false);
        note("Dentist", 5, today, LATE - 1000, 0, false);
        int old = archived("Old letter", 0, today - 100);
        int receipt = archived("Receipt", 0, today - 10);
        DataBase db = db();
        int groceries = (int) db.createEntry("Groceries", 6, 0, Color.BLACK, 0, false, true, 0, 0);
        db.updateGroup(groceries, 1 | 16);
        int course = note("Course", 7, today, 0, 20, false);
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
        assertEquals(today, item(vitamins).getDays());
        assertFalse(item(vitamins).getStrike());
        assertNotNull(reminder(vitamins));
        assertEquals(today - 1, item(gym).getDays());

        Notification summary = shadowOf(notifications()).getNotification(0);
        assertEquals("FAL_01", summary.getChannelId());
        assertEquals("3 " + string(R.string.jnp_0010), summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Arrays.asList("Call mum", "Pay rent", "Course"), lines(summary));

        Activity main = start(shadowOf(app()).getNextStartedActivity());
        assertTrue(MainActivity.today);
        assertTrue(shown().indexOf("Dentist") < shown().indexOf("Vitamins"));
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
        int bread = note("Bread", 1, today, 0, 0, true);
        int shop = note("Shop", 2, today, 0, 0, true);
        DataBase db = db();
        db.updateGroup(shop, 1);
        int milk = (int) db.createEntry("Milk", 1, 0, Color.BLACK, shop, false, false, 0, 0);
        db.updateStrike(milk, true);
        db.close();
        int gym = note("Gym", 3, today - 1, LATE, 1, false);
        int old = archived("Old letter", 0, today - 100);
        prefs().edit().putInt("OnceOption", 2).putInt("RecurrentOption", 3).commit();
        tab(launch(), 1);
        PackageInfo paid = new PackageInfo();
        paid.packageName = "com.obvavik.obvavik";
        shadowOf(app().getPackageManager()).installPackage(paid);

        maintenance();
        assertFalse(item(bread).getToday());
        assertFalse(item(bread).getStrike());
        assertFalse(item(milk).getStrike());
        assertEquals(today, item(gym).getDays());
        assertTrue(exists(old));
        assertFalse(MainActivity.today);
        assertTrue(MainActivity.refreshNeeded);
        assertNull(shadowOf(app()).getNextStartedActivity());

        note("Tea", 4, today, 0, 0, true);
        db = db();
        db.updateToday(shop, true, 0, 0);
        db.updateDays(shop, today);
        db.updateStrike(shop, true);
        db.close();
        prefs().edit().putInt("OnceOption", 3).commit();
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
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int dentist = note("Dentist", 1, today, LATE, 0, false);
        int party = note("Party", 2, today + 3, (20 * 60) * 1000 + 500, 0, false);
        note("Call mum", 3, today, 0, 0, false);
        prefs().edit().putInt("LaatsteOnderhoudsDag", today - 1).putBoolean("falVandaagGebruikt", true)
                .putBoolean("falDezeWeekGebruikt", true).commit();
        StartActivity.remindersAreSet = false;

        boot();
        ShadowAlarmManager.ScheduledAlarm daily = alarm(NotificationPublisher.class, 0);
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DATE, 1);
        night.set(Calendar.HOUR_OF_DAY, 0);
        night.set(Calendar.MINUTE, 1);
        assertEquals(night.getTimeInMillis() / 60000, daily.getTriggerAtMs() / 60000);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertNotNull(reminder(dentist));
        assertNotNull(reminder(party));
        assertEquals(today, prefs().getInt("LaatsteOnderhoudsDag", 0));
        assertEquals("Call mum", shadowOf(notifications()).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(BackupRestore.noAutoBackup);
        File[] backups = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik").listFiles();
        assertTrue(backups == null || backups.length == 0);

        notifications().cancelAll();
        boot();
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** Taps a tab of the main screen (0 Today, 1 All notes). */
    private void tab(Activity main, int index)
    {
        MainActivity.thost.getTabWidget().getChildAt(index).performClick();
        idle();
        next(main);
    }

    /** A note of the root; in Today when day > 0 (time minutes*1000+500, repeat as the editor stores it). */
    private int note(String name, int order, int day, int time, int repeat, boolean struck)
    {
        DataBase db = db();
        int nr = (int) db.createEntry(name, order, order, Color.BLACK, 0, day > 0, false, time, repeat);
        db.updateDays(nr, day);
        db.updateStrike(nr, struck);
        db.close();
        return nr;
    }

    /** A note deleted on that day, as the archive holds it. */
    private int archived(String name, int parent, int day)
    {
        DataBase db = db();
        int nr = (int) db.createEntry(name, 1, 0, Color.BLACK, parent, false, false, 0, 0);
        db.deleteEntry(db.getSingleItem(nr, false));
        db.updateDays(nr, day);
        db.close();
        return nr;
    }

    /** The daily alarm that the app's start registered goes off; waits for the work it starts. */
    private void maintenance() throws InterruptedException
    {
        ShadowAlarmManager.ScheduledAlarm daily = alarm(NotificationPublisher.class, 0);
        assertNotNull("no daily alarm", daily);
        waitFor(() -> shadowOf(alarms()).fireAlarm(daily));
    }

    /** The phone has started again. */
    private void boot() throws InterruptedException
    {
        waitFor(() -> app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    /** Runs the action, then waits until the threads that it starts, and theirs, have ended. */
    private void waitFor(Runnable action) throws InterruptedException
    {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        boolean more = true;
        while (more) {
            idle();
            more = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(20000);
                    before.add(thread);
                    more = true;
                }
            }
        }
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver, int nr)
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && receiver.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("recordnummer", 0) == nr) {
                return alarm;
            }
        }
        return null;
    }

    private ShadowAlarmManager.ScheduledAlarm reminder(int nr)
    {
        return alarm(AlarmPublisher.class, nr);
    }

    private Item item(int nr)
    {
        DataBase db = db();
        try {
            return db.getSingleItem(nr, false);
        } finally {
            db.close();
        }
    }

    private boolean exists(int nr)
    {
        DataBase db = db();
        try {
            return db.checkRecord(nr);
        } finally {
            db.close();
        }
    }

    private int dates(int nr)
    {
        DataBase db = db();
        try {
            return db.getPriloDates(nr).size();
        } finally {
            db.close();
        }
    }

    private List<String> lines(Notification notification)
    {
        List<String> lines = new ArrayList<>();
        for (CharSequence line : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            lines.add(line.toString());
        }
        return lines;
    }

    private List<String> shown()
    {
        List<String> names = new ArrayList<>();
        for (Item item : DynamicListView.mItemList2) {
            names.add(item.getName());
        }
        return names;
    }

    private AlarmManager alarms()
    {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notifications()
    {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
