/*
 * Robolectric tests of dragging rows in the main list. Each test writes its items straight into
 * the database and launches the main screen. It then drags a row by a pixel distance measured from
 * the rows on screen, and checks the shown order, the moved item's parent, and the toast for a
 * refused move.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class DragTest extends AppTest
{
    @Test
    public void dragDownOneRowReordersTheList()
    {
        guideDone();
        note("Anna", 0, 1, false);
        note("Bert", 0, 2, false);
        note("Carl", 0, 3, false);
        Activity main = launchWithRemindersSet();

        // Dragging 1.25 row heights down carries Anna past Bert's row, which swaps the two.
        drag(main, "Anna", row(main, "Anna").getHeight() * 1.25f);
        assertEquals("[Bert, Anna, Carl]", shown().toString());
        // The selection follows the moved row to position 1, and the changed flag is set.
        assertEquals(1, MainActivity.mItemSelected);
        assertEquals(true, MainActivity.changed);
    }

    @Test
    public void theLastRowMovesUpAlsoWhenTwoRowsShareAName()
    {
        guideDone();
        note("Anna", 0, 1, false);
        note("Anna", 0, 2, false);
        note("Bert", 0, 3, false);
        note("Carl", 0, 4, false);
        Activity main = launchWithRemindersSet();

        // Dragging 1.25 row heights up swaps Carl with Bert only. The two Anna rows above stay in
        // place.
        drag(main, "Carl", -row(main, "Carl").getHeight() * 1.25f);
        assertEquals("[Anna, Anna, Carl, Bert]", shown().toString());
    }

    @Test
    public void dropOnTheMiddleOfAGroupMovesTheItemInAndUndoTakesItOut()
    {
        guideDone();
        int box = group("Box", 0, 1, 1, false);
        note("Glue", box, 1, false);
        int tape = note("Tape", 0, 2, false);
        Activity main = launchWithRemindersSet();
        View boxRow = row(main, "Box");

        // The distance is half of Box's height plus the gap between Box's bottom and Tape's top.
        // That drops Tape on the middle of Box, which moves it into Box.
        drag(main, "Tape", -(boxRow.getHeight() / 2f + (row(main, "Tape").getTop() - boxRow.getBottom())));
        assertEquals(box, item(tape).getParent());
        assertEquals("[Box]", shown().toString());
        // The count shown on Box's row goes from 1 to 2.
        assertEquals("2", ((TextView) row(main, "Box").findViewById(R.id.getal)).getText().toString());

        // Undo puts Tape back at the root and the count back to 1.
        undo(main);
        assertEquals(0, item(tape).getParent());
        assertEquals("[Box, Tape]", shown().toString());
        assertEquals("1", ((TextView) row(main, "Box").findViewById(R.id.getal)).getText().toString());
    }

    @Test
    public void aDuplicateNameOrAGroupIntoItsOwnSubtreeIsRefused()
    {
        guideDone();
        int box = group("Box", 0, 1, 1, false);
        note("Tape", box, 1, false);
        int tape = note("Tape", 0, 2, false);
        Activity main = launchWithRemindersSet();
        View boxRow = row(main, "Box");
        drag(main, "Tape", -(boxRow.getHeight() / 2f + (row(main, "Tape").getTop() - boxRow.getBottom())));
        // Box already holds an item named Tape, so the drop is refused with a toast and nothing
        // moves.
        assertEquals(string(R.string.jma_0155), toast());
        assertEquals(0, item(tape).getParent());
        assertEquals("[Box, Tape]", shown().toString());

        // The preference and the today order make the next launch show Kitchen, a child of Home,
        // above Home.
        prefs().edit().putInt("startInSetting", 1).commit();
        int home = group("Home", 0, 3, 1, true);
        int kitchen = group("Kitchen", home, 1, 1, true);
        DataBase db = db();
        db.updateVolgordeToday(kitchen, 1);
        db.updateVolgordeToday(home, 2);
        db.close();
        main = launchWithRemindersSet();
        View kitchenRow = row(main, "Kitchen");
        // Dropping Home on the middle of its own child Kitchen is refused with a different toast.
        drag(main, "Home", -(kitchenRow.getHeight() / 2f + (row(main, "Home").getTop() - kitchenRow.getBottom())));
        assertEquals(string(R.string.jdl_0010), toast());
        assertEquals(0, item(home).getParent());
        assertEquals("[Kitchen, Home]", shown().toString());
    }
}
