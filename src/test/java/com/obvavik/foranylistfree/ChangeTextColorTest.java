/*
 * Checks the text colour screen: rows tapped after a colour is picked in the colour bar take that
 * colour, and OK writes the colours to the database before the list reopens with them. Notes are
 * created straight in the database with a colour, and colour reads one back by record number. The
 * tests cover a tap before any pick, a second tap that restores a row, and the select-all, restore
 * and sort links.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;

public class ChangeTextColorTest extends AppTest
{
    private static final int BLAUW = 0xFF0099CC;
    private static final int ROOD = 0xFFEE1C24;

    /**
     * Creates a plain note at the root (parent 0) with the given order and colour, and returns its
     * record number.
     */
    private int colouredNote(String name, int order, int colour)
    {
        DataBase db = db();
        try {
            return (int) db.createEntry(name, order, 0, colour, 0, false, false, 0, 0);
        } finally {
            db.close();
        }
    }

    private int colour(int nr)
    {
        DataBase db = db();
        try {
            return db.getColor(nr);
        } finally {
            db.close();
        }
    }

    /** Taps the swatch of a colour in the colour bar. */
    private static void pick(Activity screen, int colour)
    {
        // Finds the swatch whose TekstKleur colour matches and clicks its button; fails with an
        // AssertionError if the bar has no such colour.
        ListView bar = screen.findViewById(R.id.ctc_Listview_kleurenbalk);
        for (int i = 0; i < bar.getCount(); i++) {
            if (((TekstKleur) bar.getAdapter().getItem(i)).getColor() == colour) {
                bar.getAdapter().getView(i, null, bar).findViewById(R.id.bBarColorButton).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no colour " + colour);
    }

    private static void tapRow(Activity screen, int position)
    {
        ListView list = screen.findViewById(R.id.ctc_Listview);
        // Row views come from the adapter, so the click reaches the list's item click handling.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static ArrayList<String> shownWithColours()
    {
        ArrayList<String> names = new ArrayList<>();
        // Name plus colour in hex, for example ff0099cc for BLAUW, so a single string checks both
        // order and colour.
        for (Item item : DynamicListView.mItemList2) names.add(item.getName() + ":" + Integer.toHexString(item.getColor()));
        return names;
    }

    @Test
    public void tappedRowsTakeThePickedColourAndASecondTapUndoesIt()
    {
        guideDone();
        int pear = colouredNote("pear", 1, Color.BLACK);
        int apple = colouredNote("apple", 2, Color.BLACK);
        int kiwi = colouredNote("Kiwi", 3, ROOD);

        Activity main = launch();
        menu(main, R.id.action_change_text_color);
        Activity screen = next(main);
        assertTrue(screen instanceof ChangeTextColor);
        // With no colour picked yet, the tap only shows jtc_0005 and changes nothing.
        tapRow(screen, 0);
        assertEquals(string(R.string.jtc_0005), toast());
        pick(screen, BLAUW);
        tapRow(screen, 0);
        tapRow(screen, 1);
        // Row 1 is tapped twice and ends at its old black while row 0 keeps BLAUW; Kiwi is never
        // tapped and keeps ROOD.
        tapRow(screen, 1);
        click(screen, R.id.bctcOk);

        assertEquals(BLAUW, colour(pear));
        assertEquals(Color.BLACK, colour(apple));
        assertEquals(ROOD, colour(kiwi));
        next(screen);
        assertEquals("[pear:ff0099cc, apple:ff000000, Kiwi:ffee1c24]", shownWithColours().toString());
    }

    @Test
    public void allRowsRestoreAndSortByColour()
    {
        guideDone();
        int pear = colouredNote("pear", 1, Color.BLACK);
        int apple = colouredNote("apple", 2, Color.BLACK);
        int kiwi = colouredNote("Kiwi", 3, ROOD);

        Activity main = launch();
        menu(main, R.id.action_change_text_color);
        Activity screen = next(main);
        // Select-all before any pick is refused with the same toast; after the pick it colours all
        // three rows.
        click(screen, R.id.ctc_tvSelecteer);
        assertEquals(string(R.string.jtc_0005), toast());
        pick(screen, BLAUW);
        click(screen, R.id.ctc_tvSelecteer);
        ListView list = screen.findViewById(R.id.ctc_Listview);
        for (int i = 0; i < 3; i++) assertEquals(BLAUW, ((Item) list.getAdapter().getItem(i)).getColor());
        // ctc_tvHerstel puts every row back to its stored colour, so only apple, tapped
        // afterwards, ends up BLAUW.
        click(screen, R.id.ctc_tvHerstel);
        pick(screen, BLAUW);
        tapRow(screen, 1);
        // Sorting by colour gives blue, red, black here, and that order is saved in the database
        // as well as shown.
        click(screen, R.id.ctc_tvSorteer);
        click(screen, R.id.bctcOk);

        assertEquals(Color.BLACK, colour(pear));
        assertEquals(BLAUW, colour(apple));
        assertEquals(ROOD, colour(kiwi));
        assertEquals("[apple, Kiwi, pear]", names(0).toString());
        next(screen);
        assertEquals("[apple:ff0099cc, Kiwi:ffee1c24, pear:ff000000]", shownWithColours().toString());
    }
}
