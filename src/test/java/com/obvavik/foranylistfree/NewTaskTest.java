package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A new task on a future day, from the Scheduled overview (job I3). */
public class NewTaskTest extends AppTest
{
    private final LocalDate vandaag = LocalDate.now();
    private Activity main;

    private static int dagnummer(LocalDate datum)
    {
        return (int) ChronoUnit.DAYS.between(LocalDate.of(2015, 1, 1), datum);
    }

    private Activity gepland()
    {
        main = launch();
        click(main, R.id.nb_ll_ingepland);
        return next(main);
    }

    /** Taps that day in the overview's calendar, paging to its month first. */
    private static void tik(Activity scheduled, LocalDate dag)
    {
        View kalender = scheduled.findViewById(R.id.sch_calendar);
        for (int keer = 0; keer < 3; keer++) {
            AdapterView<?> raster = kalender.findViewById(R.id.calendar_grid);
            LocalDate midden = datum(raster.getItemAtPosition(20));
            if (midden.getMonth() == dag.getMonth()) {
                for (int i = 0; i < raster.getCount(); i++) {
                    if (datum(raster.getItemAtPosition(i)).equals(dag)) {
                        raster.performItemClick(null, i, 0);
                        idle();
                        return;
                    }
                }
            }
            kalender.findViewById(midden.isBefore(dag) ? R.id.calendar_next_button : R.id.calendar_prev_button).performClick();
            idle();
        }
        throw new AssertionError("no " + dag);
    }

    private static LocalDate datum(Object cel)
    {
        return ((Date) cel).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private Dialog nieuw(Activity scheduled, String tekst)
    {
        click(scheduled, R.id.sch_fab_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTaskText)).setText(tekst);
        return dialog;
    }

    private static void click(Dialog dialog, int id)
    {
        dialog.findViewById(id).performClick();
        idle();
    }

    private Item taak(String naam)
    {
        DataBase db = db();
        try {
            for (Item item : db.getItems2(0, true, false, false, true, false)) {
                if (naam.equals(item.getName())) {
                    return item;
                }
            }
            return null;
        } finally {
            db.close();
        }
    }

    private long herinnering(int recordnr)
    {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && AlarmPublisher.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("recordnummer", 0) == recordnr) {
                return alarm.triggerAtTime;
            }
        }
        return -1;
    }

    @Before
    public void folderListLoadsAtOnce()
    {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @Test
    public void aTaskWithFolderAlarmAndRepeatIsPlannedOnTheChosenDay()
    {
        guideDone();
        DataBase db = db();
        int werk = (int) db.createEntry("Work", 0, 0, Color.BLACK, 0, false, true, 0, 0);
        db.close();
        LocalDate dag = vandaag.plusDays(5);
        Activity scheduled = gepland();
        tik(scheduled, dag);
        Dialog dialog = nieuw(scheduled, "Haircut");
        click(dialog, R.id.bntdSelectFolder);
        Activity kies = next(scheduled);
        int i = 0;
        while (!"Work".equals(SelectGroup.groupInfo.get(i).getName())) {
            i++;
        }
        SelectGroup.listView.performItemClick(null, i, 0);
        result(scheduled, kies);
        assertEquals("Work", ((Button) dialog.findViewById(R.id.bntdSelectFolder)).getText().toString());
        assertEquals(werk, prefs().getInt("doelmaprecnr", 0));
        click(dialog, R.id.cbntdAlarmAt);
        click(dialog, R.id.cbntd_terugkerend);
        click(dialog, R.id.bdt_opslaan);

        Item haircut = taak("Haircut");
        assertEquals(werk, haircut.getParent());
        assertTrue(haircut.getToday());
        assertEquals(dagnummer(dag), haircut.getDays());
        assertEquals(4, haircut.getRepeat());
        assertEquals(540500, haircut.getTime());
        assertEquals(dag.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), herinnering(haircut.getRecordnr()));

        // the folder is remembered for the next task
        scheduled = gepland();
        tik(scheduled, dag);
        dialog = nieuw(scheduled, "Haircut");
        assertEquals("Work", ((Button) dialog.findViewById(R.id.bntdSelectFolder)).getText().toString());
    }

    @Test
    public void noDayAPastDayAnEmptyTextAndADuplicateAreRefused()
    {
        guideDone();
        DataBase db = db();
        int tandarts = (int) db.createEntry("Dentist", 0, 0, Color.BLACK, 0, true, false, 0, 0);
        db.updateDays(tandarts, dagnummer(vandaag.plusDays(3)));
        db.createEntry("Milk", 1, 0, Color.BLACK, 0, false, false, 0, 0);
        db.close();
        Activity scheduled = gepland();
        click(scheduled, R.id.sch_fab_add);
        assertEquals(string(R.string.jsch_0055), toast());
        tik(scheduled, vandaag);
        click(scheduled, R.id.sch_fab_add);
        assertEquals(string(R.string.jkd_0005), toast());
        assertNull(ShadowDialog.getLatestDialog());

        tik(scheduled, vandaag.plusDays(6));
        Dialog dialog = nieuw(scheduled, " \r ");
        click(dialog, R.id.bdt_opslaan);
        assertEquals(string(R.string.jma_0150), toast());
        ((EditText) dialog.findViewById(R.id.etTaskText)).setText("Dentist");
        click(dialog, R.id.bdt_opslaan);
        assertEquals(string(R.string.jma_0075), toast());
        ((EditText) dialog.findViewById(R.id.etTaskText)).setText("Milk");
        click(dialog, R.id.bdt_opslaan);
        assertEquals(string(R.string.jma_0065), toast());
        assertTrue(dialog.isShowing());
        assertEquals("[Dentist, Milk]", names(0).toString());
    }
}
