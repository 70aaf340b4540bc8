/*
 * Drives the input row of list screens through the AppTest helpers. Each test seeds preferences or
 * the database, launches the app, types names with add, then checks the adapter's rows and the
 * stored rows. Covered: where a new note lands, a group that keeps its list in order, Today's
 * mark, refusal of duplicate names, persons and locations kept as groups, and the limit that
 * brings up the buy dialog.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddNoteTest extends AppTest
{
    @Test
    public void notesGoBelowTheSelectedRowOrToTheTopOrBottom()
    {
        guideDone();
        Activity main = launch();
        add(main, "Milk");
        add(main, "Bread");
        // After one tap on the border, Eggs goes to the top and Cheese right under it. Two later
        // taps send Jam to the end, giving Eggs, Cheese, Milk, Bread, Jam.
        click(main, R.id.border);
        add(main, "Eggs");
        add(main, "Cheese");
        click(main, R.id.border);
        click(main, R.id.border);
        add(main, "Jam");
        assertEquals("[Eggs, Cheese, Milk, Bread, Jam]", listNames(main).toString());
        assertEquals(5, names(0).size());
    }

    @Test
    public void inAGroupSortedAToZANewNoteTakesItsPlaceInTheOrder()
    {
        guideDone();
        DataBase db = db();
        int fruit = (int) db.createEntry("Fruit", 10000, 0, Color.BLACK, 0, false, true, 0, 0);
        // The group's value is stored before the app starts, so its screen reads it on opening.
        // Pears, Apples and Bananas, typed in that order, come out as Apples, Bananas, Pears.
        db.updateGroup(fruit, 1 + 32768);
        db.close();
        Activity main = launch();
        groupIcon(main, 0);
        Activity group = next(main);
        add(group, "Pears");
        add(group, "Apples");
        add(group, "Bananas");
        assertEquals("[Apples, Bananas, Pears]", listNames(group).toString());
        assertEquals(3, names(fruit).size());
    }

    @Test
    public void aNoteInTodayGetsTheTodayMarkAndANameOfTheMainListIsRefused()
    {
        guideDone();
        Activity main = launch();
        add(main, "Milk");
        ((TabHost) main.findViewById(R.id.thMain)).getTabWidget().getChildTabViewAt(0).performClick();
        idle();
        // Tab 0 is Today, and its screen is built from the activity the tab started.
        Activity today = next(main);
        assertTrue(MainActivity.today);
        add(today, "Call mum");
        // Milk already exists in the main list, so this add is refused with a toast. The database
        // still holds both notes in the root list, with the new one marked for Today.
        add(today, "Milk");
        assertEquals(string(R.string.jma_0065), toast());
        assertEquals("[Call mum]", listNames(today).toString());
        DataBase db = db();
        assertTrue(db.getToday(listItem(today, 0).getRecordnr()));
        assertEquals("[Milk, Call mum]", db.getItemsAI(0).toString());
        db.close();
    }

    @Test
    public void personsAndLocationsAreGroupsAndANoteOnAPersonIsLinkedToIt()
    {
        guideDone();
        Activity main = launch();
        click(main, R.id.nb_ll_locaties);
        Activity locations = next(main);
        add(locations, "Office");
        click(locations, R.id.nb_ll_personen);
        Activity persons = next(locations);
        add(persons, "Anna");
        // A second Anna is refused with a toast, leaving one row, which is stored as a group.
        add(persons, "Anna");
        assertEquals(string(R.string.jma_0045), toast());
        assertEquals("[Anna]", listNames(persons).toString());
        assertTrue(listItem(persons, 0).getGroup());
        assertEquals("[Office]", names(-3).toString());
        int anna = listItem(persons, 0).getRecordnr();

        groupIcon(persons, 0);
        Activity annaList = next(persons);
        add(annaList, "Call her");
        assertEquals("[Call her]", listNames(annaList).toString());
        // The note is stored under the group recorded in groepitemsperloc rather than the root,
        // and it is linked to Anna's record.
        int groep = prefs().getInt("groepitemsperloc", 0);
        assertTrue(groep > 0);
        assertEquals("[Call her]", names(groep).toString());
        assertFalse(names(0).contains("Call her"));
        DataBase db = db();
        assertEquals("[Call her]", db.getItemsFromPrilo(anna).toString());
        db.close();
    }

    @Test
    public void theFolderLimitShowsTheBuyMessageAndStaysInForce()
    {
        guideDone();
        DataBase db = db();
        // Ten folders and nine persons are stored first, so the tenth person is still taken
        // without a dialog.
        for (int i = 1; i <= 10; i++) {
            db.createEntry("Folder " + i, 10000, 0, Color.BLACK, 0, false, true, 0, 0);
        }
        for (int i = 1; i <= 9; i++) {
            db.createEntry("Person " + i, 10000, 0, Color.BLACK, -2, false, true, 0, 0);
        }
        db.close();
        Activity persons = persons();
        add(persons, "Person 10");
        assertEquals(10, names(-2).size());
        assertNull(ShadowDialog.getLatestDialog());

        // The eleventh person brings up the dialog, and it shows again after a dismissal. The
        // person count stays at ten.
        add(persons, "Person 11");
        Dialog buy = ShadowDialog.getLatestDialog();
        assertNotNull(buy.findViewById(R.id.tvlb_tekst));
        buy.dismiss();
        add(persons, "Person 11");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, names(-2).size());

        // A plain note in the main list is still accepted while the limit holds.
        click(persons, R.id.nb_ll_beginscherm);
        Activity notes = next(persons);
        add(notes, "Milk");
        assertTrue(names(0).contains("Milk"));
    }
}
