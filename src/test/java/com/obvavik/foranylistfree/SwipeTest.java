/*
 * Tests swipes on list rows in MainActivity, mostly with the 0.75 right and -0.75 left fractions
 * passed to the AppTest swipe helper. A right swipe archives a note or group by marking it
 * deleted, so undo can bring it back with its date and reminder. In the view opened by
 * startInSetting 1, a right swipe moves a repeating note to its next date instead. A left swipe
 * inside a group moves an item up one level. Refusals are checked by their toast and by the item
 * staying unchanged.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SwipeTest extends AppTest
{
    @Test
    public void swipeRightArchivesANoteWithItsReminderAndUndoRestoresBoth()
    {
        guideDone();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        int dentist = note("Dentist", 0, 1, true, 600500, 0);
        note("Bread", 0, 2, false, 0, 0);
        DataBase db = db();
        // The reminder is set from a date one day ahead, so archiving must remove it and undo must
        // bring back both the date and the reminder.
        db.updateDays(dentist, vandaag + 1);
        Support.setReminder(app(), db.getSingleItem(dentist, false), vandaag);
        db.close();
        Activity main = launchWithRemindersSet();
        assertTrue(hasReminder(dentist));

        swipe(main, "Dentist", 0.75f);
        assertEquals("[Bread]", names(0).toString());
        assertTrue(item(dentist).getDeleted());
        assertFalse(hasReminder(dentist));

        undo(main);
        assertEquals("[Dentist, Bread]", names(0).toString());
        assertEquals(vandaag + 1, item(dentist).getDays());
        // After undo, DynamicListView.mItemList2 must hold two entries, matching the two notes
        // shown at the root.
        assertEquals(2, DynamicListView.mItemList2.size());
        assertTrue(hasReminder(dentist));
    }

    @Test
    public void deletingAGroupAsksFirstAndTheLocationGroupAndARepeatAreGuarded()
    {
        guideDone();
        int trip = group("Trip", 0, 1, 1);
        int tent = note("Tent", trip, 1, false, 0, 0);
        note("Map", trip, 2, false, 0, 0);
        int places = group("Places", 0, 2, 1);
        int gym = note("Gym", 0, 3, true, 0, 4);
        // Storing Places under groepitemsperloc makes it the group that the right swipe refuses to
        // delete, with the jci_0080 toast.
        prefs().edit().putInt("groepitemsperloc", places).commit();
        Activity main = launchWithRemindersSet();

        swipe(main, "Places", 0.75f);
        assertEquals(string(R.string.jci_0080), toast());
        assertFalse(item(places).getDeleted());

        // Gym, created with 4 as its last argument, gets the jma_0230 question instead of being
        // archived, and the negative button leaves it in place.
        swipe(main, "Gym", 0.75f);
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.jma_0230), shadowOf(vraag).getMessage().toString());
        vraag.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(item(gym).getDeleted());

        swipe(main, "Trip", 0.75f);
        vraag = ShadowAlertDialog.getLatestAlertDialog();
        // The 2 in the message matches Trip's two notes, and confirming archives the group
        // together with its notes, so only Places and Gym remain at the root.
        assertEquals(string(R.string.jma_0120) + " 2 " + string(R.string.jma_0121), shadowOf(vraag).getMessage().toString());
        vraag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(item(trip).getDeleted());
        assertTrue(item(tent).getDeleted());
        assertEquals("[Places, Gym]", names(0).toString());
    }

    @Test
    public void swipeRightInTodayMovesARepeatToItsNextDate()
    {
        guideDone();
        prefs().edit().putInt("startInSetting", 1).commit();
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        int plants = note("Water plants", 0, 1, true, 600500, 4);
        int rent = note("Pay rent", 0, 2, true, 0, 20);
        int morning = note("Morning", 0, 3, true, 0, 1);
        int tea = note("Tea", morning, 1, false, 0, 0);
        DataBase db = db();
        // Morning is updated with updateGroup(morning, 1) and holds Tea. Water plants and Tea are
        // struck beforehand so the move can be seen to clear the strike.
        db.updateGroup(morning, 1);
        db.updateDays(plants, vandaag);
        db.updateDays(rent, vandaag);
        db.updateDays(morning, vandaag);
        db.updateStrike(plants, true);
        db.updateStrike(tea, true);
        db.close();
        Activity main = launchWithRemindersSet();

        // Worked dates: Water plants goes from today to today + 7, is unstruck and gets a
        // reminder, and the moved popup text starts with xkd_0017. It then leaves the shown list.
        swipe(main, "Water plants", 0.75f);
        assertEquals(vandaag + 7, item(plants).getDays());
        assertFalse(item(plants).getStrike());
        assertTrue(hasReminder(plants));
        TextView verzet = MainActivity.movedPopup.getContentView().findViewById(R.id.moved_text);
        assertTrue(verzet.getText().toString().startsWith(string(R.string.xkd_0017)));
        assertEquals("[Pay rent, Morning]", shown().toString());

        // Morning moves one day and its struck child Tea is unstruck. Undo puts back both the date
        // and Tea's strike, so undo covers the child as well.
        swipe(main, "Morning", 0.75f);
        assertEquals(vandaag + 1, item(morning).getDays());
        assertFalse(item(tea).getStrike());
        undo(main);
        assertEquals(vandaag, item(morning).getDays());
        assertTrue(item(tea).getStrike());
        assertEquals("[Pay rent, Morning]", shown().toString());

        // Unlike the other two repeats, Pay rent is refused: the xkd_0118 toast appears and its
        // date stays at today.
        swipe(main, "Pay rent", 0.75f);
        assertEquals(string(R.string.xkd_0118), toast());
        assertEquals(vandaag, item(rent).getDays());
    }

    @Test
    public void swipeLeftInAGroupMovesTheItemUpAndUndoPutsItBack()
    {
        guideDone();
        int shop = group("Groceries", 0, 1, 1);
        int fruit = group("Fruit", shop, 1, 1);
        note("Apple", fruit, 1, false, 0, 0);
        note("Pear", fruit, 2, false, 0, 0);
        int eggs = note("Eggs", shop, 2, false, 0, 0);
        note("Tea", shop, 3, false, 0, 0);
        Activity main = openGroup(launchWithRemindersSet(), "Groceries");

        // A left swipe moves Eggs from Groceries up to the root, parent 0. There it is listed
        // after Groceries, and it leaves the group's shown rows.
        swipe(main, "Eggs", -0.75f);
        assertEquals(0, item(eggs).getParent());
        assertEquals("[Groceries, Eggs]", names(0).toString());
        assertEquals("[Fruit, Tea]", shown().toString());

        // Undo restores both the parent and the position between Fruit and Tea, and the Fruit
        // row's getal text still shows 2 for its two notes.
        undo(main);
        assertEquals(shop, item(eggs).getParent());
        assertEquals("[Fruit, Eggs, Tea]", shown().toString());
        assertEquals("2", ((TextView) row(main, "Fruit").findViewById(R.id.getal)).getText().toString());

        // A swipe of only -0.3 also moves the item up, so the action does not need the 0.75
        // distance.
        swipe(main, "Eggs", -0.3f);
        assertEquals(0, item(eggs).getParent());
    }

    @Test
    public void moveUpIsRefusedForADuplicateNameAndAtTheRoot()
    {
        guideDone();
        int shop = group("Groceries", 0, 1, 1);
        note("Milk", 0, 2, false, 0, 0);
        int milk = note("Milk", shop, 1, false, 0, 0);
        Activity main = openGroup(launchWithRemindersSet(), "Groceries");

        // The Milk inside Groceries cannot move up because the root already holds a Milk. The
        // jma_0157 toast shows, the row slides back to translation 0, mItemList2 keeps one entry,
        // and no undo button appears.
        swipe(main, "Milk", -0.75f);
        assertEquals(string(R.string.jma_0157), toast());
        assertEquals(shop, item(milk).getParent());
        assertEquals(1, DynamicListView.mItemList2.size());
        assertEquals(0f, row(main, "Milk").findViewById(R.id.swiping_layout).getTranslationX(), 0);
        assertNull(undoButton(main));

        // With swipeleftoptie at 2 and a fresh launch, a left swipe on Groceries at the root is
        // refused with jci_0045, and the item stays at parent 0.
        prefs().edit().putInt("swipeleftoptie", 2).commit();
        main = launchWithRemindersSet();
        swipe(main, "Groceries", -0.75f);
        assertEquals(string(R.string.jci_0045), toast());
        assertEquals(0, item(shop).getParent());
        assertEquals("[Groceries, Milk]", names(0).toString());
    }
}
