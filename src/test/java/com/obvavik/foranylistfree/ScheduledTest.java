/*
 * Tests the Scheduled screen, which lists planned tasks under day headers and narrows them by a
 * period bar or a calendar. gepland() plants three planned tasks and one unplanned note, launches
 * MainActivity and opens Scheduled from its navigation item. verwacht() computes the rows that
 * should show and taken() reads the rows that do; each filter step compares the two. Taps and long
 * presses on a row hand off to the editor or to the list, and a long press on the navigation item
 * hands off to a calendar app.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;

import org.junit.Test;

/** The Scheduled overview and the calendar behind a long press on its navigation item. */
public class ScheduledTest extends AppTest
{
    /**
     * Both fields are fixed when the test instance is built, so every expected day number is
     * relative to the same day as the planted data.
     */
    private final LocalDate vandaag = LocalDate.now();
    private final int nu = dayNumber(vandaag);
    /**
     * Kept so the last test can long-press the navigation item on the main screen.
     */
    private Activity main;

    /**
     * Creates a top-level entry, passing the count of existing top-level names, and sets its day
     * number with updateDays. It returns the record number, and herhaling is passed straight to
     * createEntry.
     */
    private int taak(String naam, int dag, int herhaling)
    {
        DataBase db = db();
        int nr = (int) db.createEntry(naam, names(0).size(), 0, Color.BLACK, 0, true, false, herhaling, 0);
        db.updateDays(nr, dag);
        db.close();
        return nr;
    }

    /** Bins every week from today, Gym every week from the day after tomorrow, Dentist once in three days, Milk not planned. */
    private Activity gepland()
    {
        guideDone();
        taak("Bins", nu, 4);
        taak("Gym", nu + 2, 4);
        taak("Dentist", nu + 3, 0);
        DataBase db = db();
        db.createEntry("Milk", 9, 0, Color.BLACK, 0, false, false, 0, 0);
        db.close();
        main = launch();
        click(main, R.id.nb_ll_ingepland);
        Activity scheduled = next(main);
        assertTrue(scheduled instanceof Scheduled);
        return scheduled;
    }

    /** The tasks that the three should give from tomorrow to a year ahead, in the form "day name". */
    private ArrayList<String> verwacht(int van, int tot)
    {
        // Walks the 366 days after today and keeps those within van and tot, both included. With
        // today as day n, Gym falls on n+2, n+9, n+16 and so on, Dentist only on n+3, and Bins on
        // n+7, n+14; today's own Bins is never listed. Within one day rows are added as Gym,
        // Dentist, Bins, and the screen must use the same order for the lists to be equal.
        ArrayList<String> regels = new ArrayList<>();
        for (int dag = nu + 1; dag < nu + 367; dag++) {
            if (dag < van || dag > tot) {
                continue;
            }
            // At dag = nu+1 the left side is -1, and -1 % 7 is -1 in Java, so there is no match
            // before Gym's first day.
            if ((dag - nu - 2) % 7 == 0) {
                regels.add(dag + " Gym");
            }
            if (dag == nu + 3) {
                regels.add(dag + " Dentist");
            }
            if ((dag - nu) % 7 == 0) {
                regels.add(dag + " Bins");
            }
        }
        return regels;
    }

    /** The rows shown, day headers left out. */
    private static ArrayList<String> taken(Activity scheduled)
    {
        // Each row becomes "day name" from the item's day number, so it compares directly with the
        // strings from verwacht().
        ListView lijst = scheduled.findViewById(R.id.Sch_Listview);
        ArrayList<String> regels = new ArrayList<>();
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            Item item = (Item) lijst.getAdapter().getItem(i);
            if (!item.getDeleted()) {
                regels.add(item.getDays() + " " + item.getName());
            }
        }
        return regels;
    }

    /**
     * Returns the adapter position of the first non-header row with that name, or -1 if none is
     * shown.
     */
    private static int rij(Activity scheduled, String naam)
    {
        ListView lijst = scheduled.findViewById(R.id.Sch_Listview);
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            Item item = (Item) lijst.getAdapter().getItem(i);
            if (!item.getDeleted() && naam.equals(item.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clicks the bar entry with that name and idles so the list refilters. A name not in the bar
     * fails the test rather than leaving the old filter in place.
     */
    private static void periode(Activity scheduled, String naam)
    {
        ListView balk = scheduled.findViewById(R.id.Sch_Listview_periodebalk);
        for (int i = 0; i < balk.getAdapter().getCount(); i++) {
            if (naam.equals(((Periode) balk.getAdapter().getItem(i)).getNaam())) {
                balk.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no period " + naam);
    }

    @Test
    public void futureTasksWithTheirRepeatsThePeriodBarAndTheCalendar()
    {
        Activity scheduled = gepland();
        assertEquals(verwacht(0, Integer.MAX_VALUE), taken(scheduled));

        // TemporalAdjusters.next looks strictly after today, so on a Sunday the expected week
        // starts on the following Sunday and runs for seven days.
        LocalDate zondag = vandaag.with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
        periode(scheduled, string(R.string.jsch_0015));
        assertEquals(verwacht(dayNumber(zondag), dayNumber(zondag) + 6), taken(scheduled));
        // This period shows every task again.
        periode(scheduled, string(R.string.jsch_0007));
        assertEquals(verwacht(0, Integer.MAX_VALUE), taken(scheduled));

        View kalender = scheduled.findViewById(R.id.sch_calendar);
        // Tapping a calendar day narrows the list to that day; three days ahead, only Dentist is
        // due.
        tapDay(kalender, vandaag.plusDays(3));
        assertEquals(verwacht(nu + 3, nu + 3), taken(scheduled));

        // Tapping the date display drops the day filter.
        kalender.findViewById(R.id.calendar_date_display).performClick();
        idle();
        assertEquals(verwacht(0, Integer.MAX_VALUE), taken(scheduled));

        kalender.findViewById(R.id.calendar_next_button).performClick();
        idle();
        AdapterView<?> raster = kalender.findViewById(R.id.calendar_grid);
        // The month of a middle grid cell is taken as the month now shown, and the list is
        // expected to run from its first day to its last.
        LocalDate maand = date(raster.getItemAtPosition(20)).withDayOfMonth(1);
        assertEquals(verwacht(dayNumber(maand), dayNumber(maand.plusMonths(1)) - 1), taken(scheduled));

        // The menu item toggles the calendar and stores its visibility under ToonKalender.
        menu(scheduled, R.id.action_kalender);
        assertEquals(View.GONE, kalender.getVisibility());
        assertFalse(prefs().getBoolean("ToonKalender", true));
        menu(scheduled, R.id.action_kalender);
        assertEquals(View.VISIBLE, kalender.getVisibility());

        // Back starts MainActivity at root 0 and finishes Scheduled.
        scheduled.onBackPressed();
        Intent terug = started(scheduled);
        assertEquals(MainActivity.class.getName(), terug.getComponent().getClassName());
        assertEquals(0, terug.getIntExtra("sleutel1", -1));
        assertTrue(scheduled.isFinishing());
    }

    @Test
    public void aTapOpensTheEditorAtTheTask()
    {
        Activity scheduled = gepland();
        ListView lijst = scheduled.findViewById(R.id.Sch_Listview);
        // A tap opens an intermediate MainActivity with justEdit set. That activity opens
        // ChangeItem, with key1 as the task's index into DynamicListView.mItemList2.
        lijst.performItemClick(null, rij(scheduled, "Dentist"), 0);
        idle();
        Activity bewerk = next(scheduled);
        assertTrue(MainActivity.justEdit);
        Activity editor = next(bewerk);
        assertTrue(editor instanceof ChangeItem);
        int positie = editor.getIntent().getIntExtra("key1", -1);
        assertEquals("Dentist", DynamicListView.mItemList2.get(positie).getName());
        click(editor, R.id.bCIOk);
        // Returning the editor's result finishes the intermediate activity and clears justEdit.
        result(bewerk, editor);
        assertTrue(bewerk.isFinishing());
        assertFalse(MainActivity.justEdit);
    }

    @Test
    public void aLongPressOpensTheListAtTheTask()
    {
        Activity scheduled = gepland();
        ListView lijst = scheduled.findViewById(R.id.Sch_Listview);
        lijst.getOnItemLongClickListener().onItemLongClick(lijst, null, rij(scheduled, "Dentist"), 0);
        idle();
        assertTrue(scheduled.isFinishing());
        Intent lijstIntent = started(scheduled);
        assertEquals(0, lijstIntent.getIntExtra("sleutel1", -1));
        // MainActivity.positie at the current level must point at Dentist among the top-level
        // names.
        assertEquals("Dentist", names(0).get(MainActivity.positie.get(MainActivity.niveau)));
    }

    @Test
    public void aLongPressOnScheduledOpensTheCalendarAppIfThereIsOne() throws Exception
    {
        Activity scheduled = gepland();
        scheduled.findViewById(R.id.nb_ll_ingepland).performLongClick();
        idle();
        // With no app able to show the calendar, only the jie_0090 toast appears.
        assertEquals(string(R.string.jie_0090), toast());

        // Registers an activity that answers ACTION_VIEW on content URIs of
        // CalendarContract.AUTHORITY, giving the long press a target.
        ComponentName agenda = new ComponentName("org.example.calendar", "org.example.calendar.Month");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataAuthority(CalendarContract.AUTHORITY, null);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(agenda);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(agenda, filter);
        // The time is taken before the press, so the last path segment after "time" must be at
        // least this value.
        long voor = System.currentTimeMillis();
        main.findViewById(R.id.nb_ll_ingepland).performLongClick();
        idle();
        Intent kalender = started(main);
        assertEquals(Intent.ACTION_VIEW, kalender.getAction());
        Uri tijd = kalender.getData();
        assertEquals(CalendarContract.AUTHORITY, tijd.getAuthority());
        assertEquals("time", tijd.getPathSegments().get(0));
        assertTrue(Long.parseLong(tijd.getLastPathSegment()) >= voor);
    }
}
