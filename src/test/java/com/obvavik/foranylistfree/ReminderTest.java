/*
 * Calls Support.setReminder and Support.removeReminder directly on notes written to the database,
 * then checks the alarms held for AlarmPublisher. A note for tomorrow with a time gets one alarm;
 * a note with no time, or one from yesterday, gets none. Setting the same note again still leaves
 * one alarm, and striking or removing the note takes it away.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends AppTest
{
    /** A today note of the database at the given day and time (minutes*1000+500; below 500 no alarm). */
    private Item todayItem(String name, int day, int time)
    {
        DataBase db = db();
        // A note for 9:30 passes (9*60+30)*1000+500 = 570500 as its time, while 0 is below 500 and
        // sets no alarm.
        int nr = (int) db.createEntry(name, 10000, 0, Color.BLACK, 0, true, false, time, 0);
        db.updateDays(nr, day);
        Item item = db.getSingleItem(nr, false);
        db.close();
        return item;
    }

    @Test
    public void aReminderIsSetForTheItemsDayAndTimeAndRemoved()
    {
        guideDone();
        launch();
        int today = ChangeItem.aantalDagenTotNuLocal();
        Item dentist = todayItem("Dentist", today + 1, (9 * 60 + 30) * 1000 + 500);
        Item noAlarm = todayItem("Milk", today + 1, 0);
        // Dentist is tomorrow at 9:30, Milk is tomorrow without a time and Call is yesterday at
        // 9:30. Only Dentist's alarm may exist, due tomorrow at 9:30:00.000, and its intent
        // carries Dentist's record number as recordnummer.
        Item past = todayItem("Call", today - 1, (9 * 60 + 30) * 1000 + 500);

        Support.setReminder(app(), dentist, today);
        Support.setReminder(app(), noAlarm, today);
        Support.setReminder(app(), past, today);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(AlarmPublisher.class);
        assertEquals(1, alarms.size());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), alarms.get(0).getTriggerAtMs());
        assertEquals(dentist.getRecordnr(), shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("recordnummer", 0));

        // set again (an edit) keeps one alarm; struck, it goes
        Support.setReminder(app(), dentist, today);
        assertEquals(1, alarms(AlarmPublisher.class).size());
        dentist.setStrike(true);
        Support.setReminder(app(), dentist, today);
        assertEquals(0, alarms(AlarmPublisher.class).size());

        dentist.setStrike(false);
        Support.setReminder(app(), dentist, today);
        Support.removeReminder(app(), dentist.getRecordnr());
        assertEquals(0, alarms(AlarmPublisher.class).size());
    }
}
