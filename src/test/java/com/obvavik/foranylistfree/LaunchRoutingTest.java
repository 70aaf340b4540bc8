/*
 * Checks where a start of the app leads. A plain launch opens MainActivity on the configured tab
 * and sets up notification channels, the 00:01 daily alarm, reminders and device preferences. A
 * second launch while running only finishes. Intent extras from widgets, notifications, shortcuts
 * and transfer apps each open their own list or screen. Each test marks the guide as done, seeds
 * notes or groups, starts the screen, then reads static MainActivity fields, preferences, toasts
 * and scheduled alarms. StartActivity.remindersAreSet is static, so a test that needs reminders
 * scheduled clears it first.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class LaunchRoutingTest extends AppTest
{
    @Test
    public void launcherOpensTheStartScreenAndSetsUpTheDevice() throws Exception
    {
        // Cleared so this launch schedules reminders again; a test run earlier may have left the
        // static flag set.
        StartActivity.remindersAreSet = false;
        guideDone();
        // With startInSetting 1 the start screen is the today list (tab 0, MainActivity.today).
        // Without it, as in the next test, the title starts with algemeen_0020 instead.
        prefs().edit().putInt("startInSetting", 1).commit();
        int tomorrowNote = noteOrGroup("Dentist", 0, true, false);
        DataBase db = db();
        // 720000 is 720 * 1000, that is 720 minutes past midnight or 12:00, the hour the reminder
        // alarm is checked for below. Dating the note one day after
        // ChangeItem.aantalDagenTotNuLocal() puts the reminder tomorrow.
        db.updateToday(tomorrowNote, true, 720000, 0);
        db.updateDays(tomorrowNote, ChangeItem.aantalDagenTotNuLocal() + 1);
        db.close();
        // A running RecordingService with VoiceRecording.opnameLoopt set stands for a recording
        // left on. The launch must stop the service, clear the flag and show the jsa_0045 toast.
        running(RecordingService.class);
        VoiceRecording.opnameLoopt = true;

        Activity main = launch();

        assertEquals(RecordingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(VoiceRecording.opnameLoopt);
        assertEquals(string(R.string.jsa_0045), toast());
        assertTrue(main instanceof MainActivity);
        assertTrue(MainActivity.today);
        assertEquals(0, MainActivity.thost.getCurrentTab());
        assertTrue(title(main).startsWith(string(R.string.algemeen_0015)));

        List<String> channels = new ArrayList<>();
        for (NotificationChannel channel : notifications().getNotificationChannels()) {
            channels.add(channel.getId());
        }
        // containsAll accepts the four ids in any order the manager lists them.
        assertTrue(channels.containsAll(java.util.Arrays.asList("FAL_01", "FAL_02", "FAL_03", "FAL_04")));

        // The NotificationPublisher alarm repeats every day at 00:01 local time. It must lie in
        // the future, so it is tomorrow's 00:01 whenever the test runs.
        ScheduledAlarm daily = alarmFor(NotificationPublisher.class);
        Calendar daySwitch = Calendar.getInstance();
        daySwitch.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertEquals(0, daySwitch.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, daySwitch.get(Calendar.MINUTE));
        assertTrue(daily.getTriggerAtMs() > System.currentTimeMillis());

        // Reminders are set in the background, so they are awaited before the AlarmPublisher alarm
        // is read. The alarm's saved intent names the note by recordnummer.
        awaitReminders();
        ScheduledAlarm reminder = alarmFor(AlarmPublisher.class);
        assertEquals(tomorrowNote, shadowOf(reminder.operation).getSavedIntent().getIntExtra("recordnummer", 0));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.getTriggerAtMs());
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));

        // Device facts written at launch. The defaults in the reads (-1, true) differ from the
        // expected values, so an unwritten key fails the assert.
        assertTrue(prefs().contains("isTablet"));
        assertEquals(0, prefs().getInt("goodwill", -1));
        assertFalse(prefs().getBoolean("vingerafdrukScanner", true));
        assertTrue(prefs().contains("sdCardPath"));
        assertTrue(prefs().contains("hasNavigationBar"));
    }

    @Test
    public void aSecondLauncherStartOnlyFinishesAndRemindersAreNotSetAgain() throws Exception
    {
        // The first launch sets reminders. The note added after it must get no alarm, because
        // later starts do not schedule again.
        guideDone();
        Activity main = launch();
        assertTrue(title(main).startsWith(string(R.string.algemeen_0020)));
        awaitReminders();

        int later = noteOrGroup("Later", 0, true, false);
        DataBase db = db();
        db.updateToday(later, true, 720000, 0);
        db.updateDays(later, ChangeItem.aantalDagenTotNuLocal() + 1);
        db.close();

        // Starting again while the app runs finishes at once, starts nothing and sets
        // MainActivity.herStart.
        Activity again = secondLaunch();

        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(MainActivity.herStart);

        // A further launch still leaves the later note without an AlarmPublisher alarm.
        Activity next = launch();
        assertTrue(next instanceof MainActivity);
        assertNull(alarmFor(AlarmPublisher.class));
    }

    @Test
    public void widgetAndNotificationExtrasOpenTheirList()
    {
        guideDone();
        noteOrGroup("Bread", 0, true, false);
        int alarmed = noteOrGroup("Call Ann", 0, true, false);
        noteOrGroup("Tea", 0, true, false);

        // heute with a recordnummer opens the today root with that note selected. Of the three
        // today notes seeded in order, Call Ann is row 1.
        Intent heute = new Intent(app(), StartActivity.class).putExtra("heute", true).putExtra("recordnummer", alarmed);
        Activity main = start(heute);
        assertTrue(MainActivity.today);
        assertEquals(0, MainActivity.parent);
        assertEquals(1, MainActivity.mItemSelected);
        assertTrue(DynamicListView.mItemList2.get(1).getSelected());

        // alleNotizen opens the root of all notes rather than today.
        main = start(new Intent(app(), StartActivity.class).putExtra("alleNotizen", true));
        assertFalse(MainActivity.today);
        assertEquals(0, MainActivity.parent);
        assertTrue(title(main).startsWith(string(R.string.algemeen_0020)));
    }

    @Test
    public void widgetRowsOpenTheNoteOrTheGroup()
    {
        guideDone();
        noteOrGroup("Bread", 0, true, false);
        noteOrGroup("Tea", 0, true, false);
        int shop = noteOrGroup("Shop", 0, true, true);
        noteOrGroup("Milk", shop, false, false);

        // A widget row with tekst and positie 1 opens ChangeItem for the second root row (Tea),
        // passing key1 = 1. Backing out of that editor starts a HOME-category intent and clears
        // MainActivity.widget.
        Activity start = build(new Intent(app(), StartActivity.class).putExtra("tekst", true).putExtra("positie", 1));
        Activity main = next(start);
        Intent edit = started(main);
        assertEquals(ChangeItem.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("key1", -1));
        assertEquals("Tea", DynamicListView.mItemList2.get(1).getName());
        Activity change = build(edit);
        change.onBackPressed();
        result(main, change);
        assertTrue(started(main).hasCategory(Intent.CATEGORY_HOME));
        assertFalse(MainActivity.widget);

        // groep with recnr opens that group itself, so only its child Milk shows and the title
        // starts with its name.
        main = start(new Intent(app(), StartActivity.class).putExtra("groep", true).putExtra("recnr", shop).putExtra("positie", 2));
        assertEquals(shop, MainActivity.parent);
        assertEquals("[Milk]", shown().toString());
        assertTrue(title(main).startsWith("Shop"));
    }

    @Test
    public void shortcutsOpenTheirListUnlessItIsSecuredOrGone()
    {
        guideDone();
        int work = noteOrGroup("Work", 0, false, true);
        noteOrGroup("Report", work, false, false);

        // ShortCutType 1 opens the persons list: parent -2 with perloc set.
        start(new Intent(app(), StartActivity.class).putExtra("CheckShortCut", true).putExtra("ShortCutType", 1));
        assertEquals(-2, MainActivity.parent);
        assertTrue(MainActivity.perloc);

        // ShortCutType 3 opens the group named by ShortCutRecordnummer.
        start(new Intent(app(), StartActivity.class).putExtra("CheckShortCut", true).putExtra("ShortCutType", 3)
                .putExtra("ShortCutRecordnummer", work));
        assertEquals(work, MainActivity.parent);
        assertEquals("[Report]", shown().toString());

        // With a fingerprint sensor present and the group deleted, ShortCutType 2 for it shows
        // jsa_0005 and falls back to parent -3.
        fingerprintSensor();
        DataBase db = db();
        db.deleteEntry(db.getSingleItem(work, false));
        db.close();
        start(new Intent(app(), StartActivity.class).putExtra("CheckShortCut", true).putExtra("ShortCutType", 2)
                .putExtra("ShortCutRecordnummer", work));
        assertEquals(string(R.string.jsa_0005), toast());
        assertEquals(-3, MainActivity.parent);
    }

    @Test
    public void transferExtrasGoToTheTransferScreens()
    {
        guideDone();
        // FALPAID hands the start to TransferDataActivity and finishes, even with heute set as
        // well.
        Activity start = build(new Intent(app(), StartActivity.class).putExtra("FALPAID", true).putExtra("heute", true));
        assertEquals(TransferDataActivity.class.getName(), started(start).getComponent().getClassName());
        assertTrue(start.isFinishing());

        Uri data = Uri.parse("content://com.obvavik.obvavik.fileprovider/transfer_backup.csv");
        // FALFREE passes the intent's data Uri unchanged to ReceiveDataActivity.
        start = build(new Intent(app(), StartActivity.class).putExtra("FALFREE", true).setData(data));
        Intent receive = started(start);
        assertEquals(ReceiveDataActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals(data, receive.getData());
    }

    /**
     * Returns the first alarm scheduled for the receiver, or null when there is none, so a test
     * can assert that an alarm is absent.
     */
    private ScheduledAlarm alarmFor(Class<?> receiver)
    {
        List<ScheduledAlarm> alarms = alarms(receiver);
        return alarms.isEmpty() ? null : alarms.get(0);
    }
}
