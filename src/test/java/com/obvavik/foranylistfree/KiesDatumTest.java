/*
 * Drives KiesDatum and checks the result intent it hands back: key93 carries the chosen day
 * number, key94 the repeat code and keytimeinmmin the alarm. Most tests open the picker from a
 * Milk note's editor through melk and kies(). Others build it straight from an intent whose extras
 * give the day, repeat and alarm. The repeat dialog is worked through herhaling, draai and
 * voegToe. The calendar export is checked through the intent it starts once a calendar app is made
 * resolvable.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The date, repeat and alarm picker, reached from a note's editor. */
public class KiesDatumTest extends AppTest
{
    /**
     * Set by melk and reused: each kies() opens a new picker from this same editor.
     */
    private Activity editor;
    /**
     * Taken when each test instance is made; days are counted from it so the tests hold on any run
     * date.
     */
    private final LocalDate vandaag = LocalDate.now();
    /** The 25th of next month: every repeat option is offered on it (not after the 28th, within the month's last week). */
    private final LocalDate dag25 = vandaag.plusMonths(1).withDayOfMonth(25);

    private void melk()
    {
        guideDone();
        Activity main = launch();
        add(main, "Milk");
        // Tapping the first row, the only note, opens its editor.
        MainActivity.listView.performItemClick(null, 0, 0);
        idle();
        editor = next(main);
    }

    private Activity kies()
    {
        click(editor, R.id.bCIDatum);
        Activity kies = next(editor);
        assertTrue(kies instanceof KiesDatum);
        return kies;
    }

    private Dialog herhaling(Activity kies)
    {
        click(kies, R.id.bKdHerhaling);
        return ShadowDialog.getLatestDialog();
    }

    private Intent ok(Activity kies)
    {
        click(kies, R.id.bkdOk);
        // OK sets the result, which is read from the shadow instead of being delivered to the
        // editor.
        return shadowOf(kies).getResultIntent();
    }

    /** The picker for a note on a given day, with a repeat option and an alarm, as an editor starts it. */
    private Activity kies(LocalDate dag, int herhaling, int alarm)
    {
        guideDone();
        Intent intent = new Intent(app(), KiesDatum.class);
        // key92 takes the starting day number, key77 the repeat option and key512 the alarm, from
        // this helper's parameters.
        intent.putExtra("key92", dayNumber(dag));
        intent.putExtra("key77", herhaling);
        intent.putExtra("key512", alarm);
        intent.putExtra("itemnummer", 1);
        intent.putExtra("itemnaam", "Milk");
        return build(intent);
    }

    /** Turns a wheel of the repeat dialog as a finger does. */
    private static void draai(Dialog dialog, int id, int waarde)
    {
        NumberPicker wiel = dialog.findViewById(id);
        int oud = wiel.getValue();
        // setValue from code does not notify the listener, so the change is handed to it directly
        // with the old and new values.
        wiel.setValue(waarde);
        shadowOf(wiel).getOnValueChangeListener().onValueChange(wiel, oud, waarde);
    }

    @Test
    public void everyRepeatKindReturnsItsCode()
    {
        melk();
        // LinkedHashMap keeps the listed order; the codes differ from the id suffixes, for
        // instance rb_kd8 gives 15 and rb_kd10 gives 8.
        Map<Integer, Integer> codes = new LinkedHashMap<>();
        codes.put(R.id.rb_kd1, 1);
        codes.put(R.id.rb_kd4, 4);
        codes.put(R.id.rb_kd7, 7);
        codes.put(R.id.rb_kd8, 15);
        codes.put(R.id.rb_kd9, 16);
        codes.put(R.id.rb_kd10, 8);
        codes.put(R.id.rb_kd11, 9);
        codes.put(R.id.rb_kd15, 13);
        codes.put(R.id.rb_kd16, 14);
        codes.put(R.id.rb_kd17, 17);
        for (Map.Entry<Integer, Integer> optie : codes.entrySet()) {
            Activity kies = kies();
            // Each round opens a fresh picker on dag25, so every option is visible; choosing one
            // closes the dialog at once.
            tapDay(kies.findViewById(R.id.kd_calendar), dag25);
            Dialog dialog = herhaling(kies);
            assertEquals(View.VISIBLE, dialog.findViewById(optie.getKey()).getVisibility());
            click(dialog, optie.getKey());
            assertFalse(dialog.isShowing());
            Intent terug = ok(kies);
            // Both the tapped day and the code come back; the 0 and -1 defaults show up a missing
            // extra.
            assertEquals(dayNumber(dag25), terug.getIntExtra("key93", 0));
            assertEquals((int) optie.getValue(), terug.getIntExtra("key94", -1));
        }

        // every 3 weeks
        Activity kies = kies();
        Dialog dialog = herhaling(kies);
        click(dialog, R.id.bkdMore);
        draai(dialog, R.id.np_kd_periode, 1);
        draai(dialog, R.id.np_kd_aantal, 3);
        click(dialog, R.id.rb_kd18);
        // Period wheel at 1 and count at 3, then the custom option, yield 201.
        assertEquals(201, ok(kies).getIntExtra("key94", -1));

        // chosen weekdays: none ticked keeps the dialog open, then Monday and Wednesday (Sunday-first week)
        kies = kies();
        dialog = herhaling(kies);
        click(dialog, R.id.rb_kd19);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.cb2e);
        click(dialog, R.id.cb4e);
        click(dialog, R.id.rb_kd19);
        assertFalse(dialog.isShowing());
        // With Monday and Wednesday ticked the code is 300 plus 64 plus 16, which is 380.
        assertEquals(300 + 64 + 16, ok(kies).getIntExtra("key94", -1));

        // the box alone means weekly; unticked, no repeat
        kies = kies();
        click(kies, R.id.cbKdTerugkerend);
        // The checkbox alone returns 4, the same as rb_kd4; a second tap clears it back to 0.
        assertEquals(4, ok(kies).getIntExtra("key94", -1));
        kies = kies();
        click(kies, R.id.cbKdTerugkerend);
        click(kies, R.id.cbKdTerugkerend);
        assertEquals(0, ok(kies).getIntExtra("key94", -1));
    }

    @Test
    public void irregularDatesRefuseADuplicateAndAPastDayBecomesToday()
    {
        melk();
        Activity kies = kies();
        tapDay(kies.findViewById(R.id.kd_calendar), vandaag.minusMonths(1));
        // A day a month back is clamped: OK returns today's day number.
        assertEquals(dayNumber(vandaag), ok(kies).getIntExtra("key93", 0));

        kies = kies();
        tapDay(kies.findViewById(R.id.kd_calendar), dag25);
        Dialog dialog = herhaling(kies);
        click(dialog, R.id.bkdMore);
        // Adding the default day twice gives the duplicate toast; after the past day is added the
        // list still holds two dates.
        voegToe(dialog, null);
        voegToe(dialog, null);
        assertEquals(string(R.string.xkd_0117), toast());
        voegToe(dialog, vandaag.minusMonths(1));
        assertEquals(2, ((ListView) dialog.findViewById(R.id.kd_dates_Listview)).getAdapter().getCount());
        click(dialog, R.id.rb_kd20);
        Intent terug = ok(kies);
        assertEquals(20, terug.getIntExtra("key94", -1));
        // With irregular dates, code 20, the returned day is today, the earliest of the stored
        // dates.
        assertEquals(dayNumber(vandaag), terug.getIntExtra("key93", 0));

        int melk = DynamicListView.mItemList2.get(0).getRecordnr();
        StringBuilder dagen = new StringBuilder();
        // Milk's dates that have not passed come back in order: today, then dag25, so the past day
        // was stored as today.
        for (Dates d : Support.nietVerlopenPriloDates(app(), melk)) {
            dagen.append(d.getDays()).append(' ');
        }
        assertEquals(dayNumber(vandaag) + " " + dayNumber(dag25) + " ", dagen.toString());
    }

    /** The add-date calendar of the irregular list, on its default day (null) or a tapped one, then done. */
    private void voegToe(Dialog herhaling, LocalDate dag)
    {
        click(herhaling, R.id.tv_kd_Add);
        Dialog kalender = ShadowDialog.getLatestDialog();
        if (dag != null) {
            // With no day given, the calendar's preset day is added.
            tapDay(kalender.findViewById(R.id.cvkal_kalender), dag);
        }
        click(kalender, R.id.bkal_klaar);
    }

    @Test
    public void anAddedIrregularDateKeepsTheAlarm()
    {
        // 540500 has the shape of the alarm value checked in the alarm test, minutes of the day
        // times 1000 plus 500, here 540 minutes.
        Activity kies = kies(vandaag.plusDays(3), 0, 540500);
        Dialog dialog = herhaling(kies);
        click(dialog, R.id.bkdMore);
        voegToe(dialog, null);
        click(dialog, R.id.rb_kd20);
        // Choosing irregular dates must keep the alarm passed in.
        assertEquals(540500, ok(kies).getIntExtra("keytimeinmmin", 0));
    }

    @Test
    public void onTheTwentyNinthOfFebruaryAYearsPeriodHoldsBackOnlyTheEveryNYearsOption()
    {
        // On a leap day, turning the period wheel to 3 and dismissing must not stop the plain
        // option rb_kd1 from being chosen afterwards and returned as 1.
        Activity kies = kies(LocalDate.of(2028, 2, 29), 0, 0);
        Dialog dialog = herhaling(kies);
        click(dialog, R.id.bkdMore);
        draai(dialog, R.id.np_kd_periode, 3);
        dialog.dismiss();
        dialog = herhaling(kies);
        click(dialog, R.id.rb_kd1);
        assertFalse(dialog.isShowing());
        assertEquals(1, ok(kies).getIntExtra("key94", -1));
    }

    @Test
    public void theAlarmTimeIsSetAndALongPressTogglesExactAlarms()
    {
        melk();
        Activity kies = kies();
        click(kies, R.id.cbKdAlarmAt);
        click(kies, R.id.bKdAlarmTime);
        Dialog klok = ShadowDialog.getLatestDialog();
        TimePicker wijzers = klok.findViewById(R.id.timeClock);
        // The clock opens at hour 9 by default.
        assertEquals(9, (int) wijzers.getHour());
        wijzers.setHour(7);
        wijzers.setMinute(30);
        click(klok, R.id.bat_klaar);
        // 7:30 is 450 minutes, so the value is 450 times 1000 plus 500, which is 450500.
        assertEquals((7 * 60 + 30) * 1000 + 500, ok(kies).getIntExtra("keytimeinmmin", 0));

        kies = kies();
        // With the alarm box unticked, a long press leaves the saveBattery preference unset.
        kies.findViewById(R.id.bKdAlarmTime).performLongClick();
        assertFalse(prefs().contains("saveBattery"));
        click(kies, R.id.cbKdAlarmAt);
        kies.findViewById(R.id.bKdAlarmTime).performLongClick();
        // idle runs posted work so the toast and the preference are in place before they are read.
        idle();
        assertEquals(string(R.string.jkd_0110), toast());
        assertTrue(prefs().getBoolean("saveBattery", false));
        // The static flag in MainActivity follows the preference, and the next long press turns
        // both back.
        assertTrue(MainActivity.saveBattery);
        kies.findViewById(R.id.bKdAlarmTime).performLongClick();
        idle();
        assertEquals(string(R.string.jkd_0100), toast());
        assertFalse(prefs().getBoolean("saveBattery", true));
    }

    @Test
    public void theCalendarExportCarriesTheRepeatRuleAndAsksFirstForIrregularDates()
    {
        melk();
        Activity kies = kies();
        // No app handles calendar inserts yet, so a toast, jie_0090, appears and no activity is
        // started.
        click(kies, R.id.bKdAgendaTime);
        assertEquals(string(R.string.jie_0090), toast());
        assertNull(shadowOf(kies).getNextStartedActivity());

        Intent invoegen = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        ResolveInfo agenda = new ResolveInfo();
        agenda.activityInfo = new ActivityInfo();
        agenda.activityInfo.packageName = "org.example.calendar";
        agenda.activityInfo.name = "org.example.calendar.Edit";
        // Registering a handler for ACTION_INSERT on the events URI makes the export resolvable.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(invoegen, agenda);
        tapDay(kies.findViewById(R.id.kd_calendar), dag25);
        click(kies, R.id.cbKdTerugkerend);
        click(kies, R.id.bKdAgendaTime);
        Intent afspraak = started(kies);
        assertEquals(Intent.ACTION_INSERT, afspraak.getAction());
        assertEquals("Milk", afspraak.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(afspraak.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
        // A weekly repeat on dag25 becomes an all-day event whose RRULE starts weeks on Sunday and
        // names dag25's weekday by its first two letters, such as TH for a Thursday.
        assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=" + dag25.getDayOfWeek().toString().substring(0, 2),
                afspraak.getStringExtra(CalendarContract.Events.RRULE));

        Dialog dialog = herhaling(kies);
        click(dialog, R.id.bkdMore);
        voegToe(dialog, null);
        click(dialog, R.id.rb_kd20);
        click(kies, R.id.bKdAgendaTime);
        // Irregular dates first raise a question, jkd_0085; nothing starts until it is confirmed,
        // and the event then carries no RRULE.
        assertNull(shadowOf(kies).getNextStartedActivity());
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jkd_0085), shadowOf(vraag).getMessage().toString());
        vraag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        afspraak = started(kies);
        assertNull(afspraak.getStringExtra(CalendarContract.Events.RRULE));

        // A Saturday at least a week ahead, with repeat 3 and an alarm, must give an event that
        // ends after it begins.
        kies = kies(vandaag.plusDays(7).with(TemporalAdjusters.next(DayOfWeek.SATURDAY)), 3, 540500);
        click(kies, R.id.bKdAgendaTime);
        afspraak = started(kies);
        assertTrue(afspraak.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                > afspraak.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
