/*
 * Checks the MoveNotes screen: notes ticked in its list move into a group chosen in SelectGroup. A
 * note whose name already exists in the target stays where it is. Moving with nothing ticked, or
 * moving a folder into its own subfolder, is refused with a toast and moves nothing.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;

public class MoveNotesTest extends AppTest
{
    @Test
    public void tickedNotesMoveIntoTheChosenGroupExceptADuplicate()
    {
        guideDone();
        note("Pen", 0, 1);
        note("Ink", 0, 2);
        note("Paper", 0, 3);
        int desk = group("Desk", 0, 4, 1);
        note("Ink", desk, 1);

        Activity main = launch();
        menu(main, R.id.action_move);
        Activity move = next(main);
        assertTrue(move instanceof MoveNotes);
        // Rows 0 to 2 are Pen, Ink and Paper, in creation order.
        tick(move, R.id.Sel_Listview, 0);
        tick(move, R.id.Sel_Listview, 1);
        tick(move, R.id.Sel_Listview, 2);
        click(move, R.id.bSelOk);
        Activity kies = next(move);
        assertTrue(kies instanceof SelectGroup);
        pickFolder("Desk");
        result(move, kies);

        assertEquals(string(R.string.jma_0155), toast());
        // The root Ink stays because Desk already holds an Ink. Desk ends with its own Ink plus
        // Pen and Paper.
        assertEquals("[Ink, Desk]", names(0).toString());
        assertEquals(3, names(desk).size());
        assertTrue(names(desk).containsAll(Arrays.asList("Ink", "Pen", "Paper")));
        next(move);
        assertEquals(0, MainActivity.parent);
        // Back on the main screen, the root shows its two remaining rows.
        assertEquals(2, DynamicListView.mItemList2.size());
    }

    @Test
    public void nothingTickedOrAFolderIntoItselfIsRefused()
    {
        guideDone();
        note("Pen", 0, 1);
        int desk = group("Desk", 0, 2, 1);
        group("Drawer", desk, 1, 1);

        Activity main = launch();
        menu(main, R.id.action_move);
        Activity move = next(main);
        click(move, R.id.bSelOk);
        assertEquals(string(R.string.jmn_0010), toast());
        assertNull(next(move));

        // Ticks Pen and Desk, then picks Drawer, which lies inside Desk. The whole move is
        // refused, so Pen also stays at the root.
        tick(move, R.id.Sel_Listview, 0);
        tick(move, R.id.Sel_Listview, 1);
        click(move, R.id.bSelOk);
        Activity kies = next(move);
        pickFolder("Drawer");
        result(move, kies);
        assertEquals(string(R.string.jdl_0010), toast());
        assertNull(next(move));
        assertEquals("[Pen, Desk]", names(0).toString());
        assertEquals("[Drawer]", names(desk).toString());
    }
}
