/*
 * Tests adding a task from the Scheduled overview. gepland() launches the main activity afresh and
 * opens the Scheduled screen, nieuw() taps its add button and types into the dialog that opens,
 * and taak() reads the saved item back from the database by name. The first test saves a task with
 * a folder, alarm and repeat on a day five days ahead, then checks the stored fields, the reminder
 * time, and that the chosen folder carries over into the next dialog. The second test checks that
 * each refused input shows its own toast and leaves the two existing entries as the only ones.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A new task on a future day, from the Scheduled overview. */
public class NewTaskTest extends AppTest
{
    /**
     * Every day in these tests is an offset from this single reading of the date, so the day that
     * is tapped and the day number that is expected agree.
     */
    private final LocalDate vandaag = LocalDate.now();
    private Activity main;

    /**
     * Each call launches a new main activity and overwrites main, so the last part of the first
     * test starts again from a fresh launch.
     */
    private Activity gepland()
    {
        main = launch();
        click(main, R.id.nb_ll_ingepland);
        // The Scheduled screen is taken to be the activity that the tap on the main screen starts.
        return next(main);
    }

    /**
     * This must be called only after a day has been tapped: without a day, the add button shows a
     * toast instead of a dialog, getLatestDialog() is null, and findViewById would throw.
     */
    private Dialog nieuw(Activity scheduled, String tekst)
    {
        click(scheduled, R.id.sch_fab_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTaskText)).setText(tekst);
        return dialog;
    }

    /**
     * Returns the first item from getItems2 whose name matches naam exactly, or null if none does;
     * the finally block closes the database even when the loop returns early.
     */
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

    @Test
    public void aTaskWithFolderAlarmAndRepeatIsPlannedOnTheChosenDay()
    {
        guideDone();
        DataBase db = db();
        // The record number of the new folder is what both the task's parent and the remembered
        // preference must equal later on.
        int werk = (int) db.createEntry("Work", 0, 0, Color.BLACK, 0, false, true, 0, 0);
        db.close();
        // Five days ahead, so the tapped day is in the future.
        LocalDate dag = vandaag.plusDays(5);
        Activity scheduled = gepland();
        tapDay(scheduled.findViewById(R.id.sch_calendar), dag);
        Dialog dialog = nieuw(scheduled, "Haircut");
        click(dialog, R.id.bntdSelectFolder);
        // The folder picker is the activity that the dialog's button starts from the Scheduled
        // screen; result() hands its answer back, after which the button shows the folder's name.
        Activity kies = next(scheduled);
        pickFolder("Work");
        result(scheduled, kies);
        assertEquals("Work", ((Button) dialog.findViewById(R.id.bntdSelectFolder)).getText().toString());
        assertEquals(werk, prefs().getInt("doelmaprecnr", 0));
        // The alarm and repeat boxes are ticked before saving, so the reminder and repeat values
        // below come from this one save.
        click(dialog, R.id.cbntdAlarmAt);
        click(dialog, R.id.cbntd_terugkerend);
        click(dialog, R.id.bdt_opslaan);

        Item haircut = taak("Haircut");
        assertEquals(werk, haircut.getParent());
        assertTrue(haircut.getToday());
        // The item's days field must hold the same number that dayNumber gives for the tapped day.
        assertEquals(dayNumber(dag), haircut.getDays());
        assertEquals(4, haircut.getRepeat());
        assertEquals(540500, haircut.getTime());
        // The reminder is expected at 09:00 on the chosen day in the system time zone, given in
        // epoch milliseconds.
        assertEquals(dag.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), reminderTime(haircut.getRecordnr()));

        // the folder is remembered for the next task
        scheduled = gepland();
        tapDay(scheduled.findViewById(R.id.sch_calendar), dag);
        dialog = nieuw(scheduled, "Haircut");
        assertEquals("Work", ((Button) dialog.findViewById(R.id.bntdSelectFolder)).getText().toString());
    }

    @Test
    public void noDayAPastDayAnEmptyTextAndADuplicateAreRefused()
    {
        guideDone();
        DataBase db = db();
        // Two entries exist before the screen opens, and the later saves reuse their names;
        // updateDays puts Dentist three days ahead.
        int tandarts = (int) db.createEntry("Dentist", 0, 0, Color.BLACK, 0, true, false, 0, 0);
        db.updateDays(tandarts, dayNumber(vandaag.plusDays(3)));
        db.createEntry("Milk", 1, 0, Color.BLACK, 0, false, false, 0, 0);
        db.close();
        Activity scheduled = gepland();
        // With no day tapped yet, the add button only shows a toast.
        click(scheduled, R.id.sch_fab_add);
        assertEquals(string(R.string.jsch_0055), toast());
        // Today is refused as well, and the null latest dialog shows that neither tap opened a
        // dialog.
        tapDay(scheduled.findViewById(R.id.sch_calendar), vandaag);
        click(scheduled, R.id.sch_fab_add);
        assertEquals(string(R.string.jkd_0005), toast());
        assertNull(ShadowDialog.getLatestDialog());

        tapDay(scheduled.findViewById(R.id.sch_calendar), vandaag.plusDays(6));
        // A text made only of spaces and a carriage return is refused as empty.
        Dialog dialog = nieuw(scheduled, " \r ");
        click(dialog, R.id.bdt_opslaan);
        assertEquals(string(R.string.jma_0150), toast());
        ((EditText) dialog.findViewById(R.id.etTaskText)).setText("Dentist");
        click(dialog, R.id.bdt_opslaan);
        assertEquals(string(R.string.jma_0075), toast());
        ((EditText) dialog.findViewById(R.id.etTaskText)).setText("Milk");
        click(dialog, R.id.bdt_opslaan);
        assertEquals(string(R.string.jma_0065), toast());
        // The dialog stays open after every refusal, so the text can be corrected in place.
        assertTrue(dialog.isShowing());
        // None of the refused saves added an entry.
        assertEquals("[Dentist, Milk]", names(0).toString());
    }
}
