/*
 * Robolectric tests of the archive screen, which lists notes marked deleted. Each test builds
 * notes and folders and stamps chosen notes as deleted some days back by writing straight to the
 * Tasks database through archive. It then opens the archive through drawer row 6 and the bScDag
 * button, and checks what the list shows or what a restore, delete or empty action leaves. The
 * helpers find rows by the Item name the adapter holds, so after a search the caller must pass the
 * marked-up name.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

public class ArchiveTest extends AppTest
{
    @Test
    public void theArchiveShowsDeletedNotesPerPeriodPerFolderAndBySearch()
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        noteOrGroup("Bread", 0, false, false);
        int shop = noteOrGroup("Shop", 0, false, true);
        noteOrGroup("Soap", shop, false, false);
        // Milk and Soap get today's day and Bread the day before; Soap sits in the Shop folder,
        // which stays live.
        archive("Milk", 0);
        archive("Soap", 0);
        archive("Bread", 1);
        noteOrGroup("Eggs", 0, false, false);
        noteOrGroup("Jam", 0, false, false);
        archive("Eggs", 7);
        // Passing today's day of month goes back past the first of the month: on the 15th, 15 days
        // back is the last day of the previous month.
        archive("Jam", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        Activity archief = drawerRow(launch(), 6);
        archief = follow(archief, R.id.bScDag);
        // At first only the two notes stamped today show, Soap included though it is in a folder;
        // this unsorted check also fixes their order.
        assertEquals("[Milk, Soap]", rows(archief).toString());

        // Each period index is checked with one note that must show and one that must not: 5 has
        // yesterday's Bread but not Milk, 4 has Milk but not Eggs from 7 days back, 3 has Eggs but
        // not Milk, 2 has Milk but not Jam, 1 has Jam but not Milk.
        period(archief, 5);
        assertTrue(rows(archief).contains("Bread") && !rows(archief).contains("Milk"));
        period(archief, 4);
        assertTrue(rows(archief).contains("Milk") && !rows(archief).contains("Eggs"));
        period(archief, 3);
        assertTrue(rows(archief).contains("Eggs") && !rows(archief).contains("Milk"));
        period(archief, 2);
        assertTrue(rows(archief).contains("Milk") && !rows(archief).contains("Jam"));
        period(archief, 1);
        assertTrue(rows(archief).contains("Jam") && !rows(archief).contains("Milk"));
        period(archief, 0);
        // Index 0 lists all five; sorting removes any dependence on order across days.
        assertEquals("[Bread, Eggs, Jam, Milk, Soap]", sorted(rows(archief)));

        View zoek = archief.findViewById(R.id.etArchiefZoekterm);
        zoek.requestFocus();
        // The search ignores case: typing EA matches Bread, and the letters as stored are wrapped
        // in bold tags in the Item name.
        type(archief, R.id.etArchiefZoekterm, "EA");
        assertEquals("[Br<b>ea</b>d]", rows(archief).toString());

        ListView list = archief.findViewById(R.id.Sc_Listview);
        // The row is looked up by its marked-up name because position compares the Item name
        // exactly.
        list.performItemClick(row(list, "Br<b>ea</b>d"), 1, 1);
        idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Bread", ((TextView) details.findViewById(R.id.tvid_item)).getText().toString());
        // The details show the plain name, and for a note outside any folder the group shows the
        // algemeen_0020 text.
        assertEquals(string(R.string.algemeen_0020), ((TextView) details.findViewById(R.id.tvid_groep)).getText().toString());

        archief = follow(archief, R.id.bScGroep);
        // In the folder view Soap is not listed; it is counted on the Shop row instead, so
        // getAantal is 1.
        assertEquals("[Bread, Eggs, Jam, Milk]", sorted(rows(archief)));
        list = archief.findViewById(R.id.Sc_Listview);
        assertEquals(1, ((Item) list.getAdapter().getItem(position(list, "Shop"))).getAantal());
        row(list, "Shop").findViewById(R.id.cgGroep).performClick();
        archief = follow(archief);
        // Opening the folder shows only its archived note, and tvscGroep holds the folder name.
        assertEquals("[Soap]", rows(archief).toString());
        assertEquals("Shop", ((TextView) archief.findViewById(R.id.tvscGroep)).getText().toString());
        archief.onBackPressed();
        archief = follow(archief);
        assertEquals("[Bread, Eggs, Jam, Milk]", sorted(rows(archief)));

        click(archief, R.id.bScDone);
        assertTrue(follow(archief) instanceof MainActivity);
    }

    @Test
    public void aRestoredNoteComesBackUnlessItsFolderIsGoneOrItsNameIsTaken()
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        noteOrGroup("Tea", 0, false, false);
        int shop = noteOrGroup("Shop", 0, false, true);
        noteOrGroup("Soap", shop, false, false);
        archive("Milk", 0);
        archive("Tea", 0);
        archive("Soap", 0);
        archive("Shop", 0);
        // A new live Milk is made after the old one was archived; archive only touches Gewist = 0
        // rows, so it keeps the name taken.
        noteOrGroup("Milk", 0, false, false);
        Activity archief = follow(drawerRow(launch(), 6), R.id.bScDag);

        revert(archief, "Milk");
        // Restoring the archived Milk is refused with jma_0065, as a live note has that name.
        assertEquals(string(R.string.jma_0065), toast());
        revert(archief, "Soap");
        // Soap cannot return while its folder is archived too; the message quotes the folder name
        // between two texts.
        assertEquals(string(R.string.jsc_0070) + " \"Shop\" " + string(R.string.jsc_0080), toast());
        ListView list = archief.findViewById(R.id.Sc_Listview);
        row(list, "Shop").findViewById(R.id.cgDelete).performClick();
        // Advancing the main looper one second lets any delayed work posted by the delete run
        // before the next restore.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        revert(archief, "Soap");
        // With Shop deleted for good, Soap gets jsc_0100 instead.
        assertEquals(string(R.string.jsc_0100), toast());
        revert(archief, "Tea");
        // Tea has no folder, so it returns to the group named by algemeen_0020 and leaves the
        // archive.
        assertEquals(string(R.string.jsc_0090) + " \"" + string(R.string.algemeen_0020) + "\" ", toast());
        assertEquals("[Milk, Soap]", sorted(rows(archief)));

        archief.findViewById(R.id.etArchiefZoekterm).requestFocus();
        type(archief, R.id.etArchiefZoekterm, "ilk");
        // Restoring from search results needs the highlighted name and is refused the same way.
        revert(archief, "M<b>ilk</b>");
        assertEquals(string(R.string.jma_0065), toast());
        // names(0) ends with one Milk and the restored Tea, so the refused restore added no second
        // Milk.
        assertEquals("[Milk, Tea]", sorted(names(0)));
    }

    @Test
    public void deletingForGoodAndEmptyingTheArchiveSpareOnlyShoppingLists()
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        noteOrGroup("Tea", 0, false, false);
        noteOrGroup("Jam", 0, false, false);
        int shop = noteOrGroup("Groceries", 0, false, true);
        DataBase db = db();
        // Sets bit 16 in the Groceries group value; the asserts below show its notes are neither
        // listed nor emptied.
        db.updateGroup(shop, db.getGroupValue(shop) | 16);
        db.close();
        noteOrGroup("Soap", shop, false, false);
        archive("Milk", 0);
        archive("Tea", 0);
        archive("Jam", 3);
        archive("Soap", 0);
        Activity archief = follow(drawerRow(launch(), 6), R.id.bScDag);

        ListView list = archief.findViewById(R.id.Sc_Listview);
        row(list, "Milk").findViewById(R.id.cgDelete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Milk is gone; Jam, three days back, is outside this day view, and Soap is kept off the
        // list by its folder.
        assertEquals("[Tea]", rows(archief).toString());
        // Tea, Jam and Soap still count as archived: 3.
        assertEquals(3, archived());

        menu(archief, R.id.action_archief_leegmaken);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation counts 2 notes, Tea and Jam, not all 3 archived rows.
        assertEquals(string(R.string.xset_0570) + " 2 " + string(R.string.xset_0580), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.xset_0590) + " 2", toast());
        // After emptying, only Soap is still marked deleted.
        assertEquals(1, archived());
        assertTrue(follow(archief) instanceof Archief);
    }

    @Test
    public void securedNotesStayHiddenUntilTheFingerprintIsConfirmed()
    {
        guideDone();
        ShadowFingerprintManager sensor = fingerprintSensor();
        noteOrGroup("Milk", 0, false, false);
        int diary = noteOrGroup("Diary", 0, false, true);
        DataBase db = db();
        // Bit 2 on the Diary group value keeps Secret off the list until the fingerprint step.
        db.updateGroup(diary, db.getGroupValue(diary) | 2);
        db.close();
        noteOrGroup("Secret", diary, false, false);
        archive("Milk", 0);
        archive("Secret", 0);
        Activity archief = follow(drawerRow(launch(), 6), R.id.bScDag);
        assertEquals("[Milk]", rows(archief).toString());
        assertTrue(((androidx.appcompat.widget.Toolbar) archief.findViewById(R.id.ARToolbar)).getMenu().findItem(R.id.action_fingerprint).isVisible());

        menu(archief, R.id.action_fingerprint);
        sensor.authenticationSucceeds();
        idle();
        // The rows are read from the activity the shadow's private controller field holds, reached
        // by reflection, not from the old reference.
        ActivityController<?> rebuilt = ReflectionHelpers.getField(shadowOf(archief), "controller");
        assertEquals("[Milk, Secret]", sorted(rows(rebuilt.get())));
    }

    /** Marks a note deleted on a day some days back, as deleting it then would have. */
    private void archive(String name, int daysAgo)
    {
        SQLiteDatabase sql = app().openOrCreateDatabase("Tasks", 0, null);
        ContentValues values = new ContentValues();
        values.put("Gewist", 1);
        // Dagen is the local day count plus one minus daysAgo: with a count of 20000, daysAgo 0
        // stores 20001 and daysAgo 7 stores 19994.
        values.put("Dagen", ChangeItem.aantalDagenTotNuLocal() + 1 - daysAgo);
        // Only live rows of that exact name change, so every live note with the name is marked and
        // rows already archived keep their day.
        sql.update("taskTable", values, "Task = ? AND Gewist = 0", new String[] {name});
        sql.close();
    }

    private int archived()
    {
        SQLiteDatabase sql = app().openOrCreateDatabase("Tasks", 0, null);
        try {
            // Counts every archived row, including ones the screen hides; finally closes the
            // database even if the query throws.
            return (int) android.database.DatabaseUtils.queryNumEntries(sql, "taskTable", "Gewist = 1");
        } finally {
            sql.close();
        }
    }

    private Activity follow(Activity activity, int button)
    {
        click(activity, button);
        return follow(activity);
    }

    private void period(Activity archief, int position)
    {
        ListView bar = archief.findViewById(R.id.archief_Listview_periodebalk);
        // The tapped view is built fresh from the adapter with no recycled view, and the position
        // doubles as the row id; idle lets the list refill.
        bar.performItemClick(bar.getAdapter().getView(position, null, bar), position, position);
        idle();
    }

    private void revert(Activity archief, String name)
    {
        ListView list = archief.findViewById(R.id.Sc_Listview);
        row(list, name).findViewById(R.id.cgRevert).performClick();
        idle();
    }

    /** The row of the list on screen that shows the given name. */
    private View row(ListView list, String name)
    {
        int position = position(list, name);
        // Scrolling to the row first makes it laid out, since getChildAt only covers views on
        // screen.
        list.setSelection(position);
        idle();
        // Child indexes start at the first visible row: position 12 with first visible 9 gives
        // child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private int position(ListView list, String name)
    {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the first exact match, markup included; a missing name fails the test with
            // AssertionError.
            if (((Item) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The archived notes shown, without the day headers and folders. */
    private ArrayList<String> rows(Activity archief)
    {
        ListView list = archief.findViewById(R.id.Sc_Listview);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item item = (Item) list.getAdapter().getItem(i);
            // Only Items flagged deleted count, in adapter order, which the unsorted assertions
            // rely on.
            if (item.getDeleted()) {
                rows.add(item.getName());
            }
        }
        return rows;
    }

    private static String sorted(ArrayList<String> names)
    {
        // Sorts the caller's list in place before printing it.
        java.util.Collections.sort(names);
        return names.toString();
    }
}
