package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MoveNotesTest extends AppTest
{
    /** SelectGroup reads its folders in an AsyncTask: run it at once. */
    @Before
    public void inline()
    {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @Test
    public void tickedNotesMoveIntoTheChosenGroupExceptADuplicate()
    {
        guideDone();
        note("Pen", 1, 0, false);
        note("Ink", 2, 0, false);
        note("Paper", 3, 0, false);
        int desk = note("Desk", 4, 0, true);
        note("Ink", 1, desk, false);

        Activity main = launch();
        menu(main, R.id.action_move);
        Activity move = next(main);
        assertTrue(move instanceof MoveNotes);
        tick(move, 0);
        tick(move, 1);
        tick(move, 2);
        click(move, R.id.bSelOk);
        Activity kies = next(move);
        assertTrue(kies instanceof SelectGroup);
        choose("Desk");
        result(move, kies);

        assertEquals(string(R.string.jma_0155), toast());
        assertEquals("[Ink, Desk]", names(0).toString());
        assertEquals(3, names(desk).size());
        assertTrue(names(desk).containsAll(Arrays.asList("Ink", "Pen", "Paper")));
        next(move);
        assertEquals(0, MainActivity.parent);
        assertEquals(2, DynamicListView.mItemList2.size());
    }

    @Test
    public void nothingTickedOrAFolderIntoItselfIsRefused()
    {
        guideDone();
        note("Pen", 1, 0, false);
        int desk = note("Desk", 2, 0, true);
        note("Drawer", 1, desk, true);

        Activity main = launch();
        menu(main, R.id.action_move);
        Activity move = next(main);
        click(move, R.id.bSelOk);
        assertEquals(string(R.string.jmn_0010), toast());
        assertNull(next(move));

        tick(move, 0);
        tick(move, 1);
        click(move, R.id.bSelOk);
        Activity kies = next(move);
        choose("Drawer");
        result(move, kies);
        assertEquals(string(R.string.jdl_0010), toast());
        assertNull(next(move));
        assertEquals("[Pen, Desk]", names(0).toString());
        assertEquals("[Drawer]", names(desk).toString());
    }

    /** Taps a row's text in the selection list, as a user ticks it. */
    private static void tick(Activity move, int position)
    {
        ListView list = move.findViewById(R.id.Sel_Listview);
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.label).performClick();
        idle();
    }

    /** Taps the folder of that name in SelectGroup. */
    private static void choose(String name)
    {
        int rij = 0;
        while (!name.equals(SelectGroup.groupInfo.get(rij).getName())) {
            rij++;
        }
        SelectGroup.listView.performItemClick(null, rij, 0);
        idle();
    }

    private int note(String name, int order, int parent, boolean group)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name, order, 0, Color.BLACK, parent, false, group, 0, 0);
        if (group) {
            db.updateGroup(rec, 1);
        }
        db.close();
        return rec;
    }
}
