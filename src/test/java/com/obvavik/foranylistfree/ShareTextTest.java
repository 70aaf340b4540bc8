/*
 * Robolectric tests for receiving shared plain text. The sharing screen splits EXTRA_TEXT into one
 * row per line, lets rows be removed by tapping or merged into one entry, and saves them as notes
 * in a chosen folder. Saving with ATOpslaanNaar opens MainActivity on that folder; ATOpslaanTerug
 * finishes and flags the main list for a refresh. Each test creates its folders in the database
 * before sharing.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;

public class ShareTextTest extends AppTest
{
    /** Another app shares text: the phone picks the activity by the app's manifest filters. */
    private Activity share(String tekst)
    {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // A null text leaves EXTRA_TEXT out, which is the nothing-shared case.
        if (tekst != null) intent.putExtra(Intent.EXTRA_TEXT, tekst);
        return start(resolved(intent));
    }

    private ListView regels(Activity at)
    {
        ListView list = at.findViewById(R.id.ATListView);
        // Giving the list a size makes it create its child views, so getChildAt in tik returns a
        // real row.
        layOut(list, 1000, 2000);
        return list;
    }

    private void tik(ListView list, int positie)
    {
        list.performItemClick(list.getChildAt(positie), positie, positie);
        // The main looper runs for a second so that work posted by the row click has finished
        // before counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int map(String naam)
    {
        DataBase db = db();
        // Each folder already holds "Milk", so a shared Milk is not added to it again.
        int rec = (int) db.createEntry(naam, 1, 0, 0xff000000, 0, false, true, 0, 0);
        db.createEntry("Milk", 1, 0, 0xff000000, rec, false, false, 0, 0);
        db.close();
        return rec;
    }

    @Test
    public void sharedLinesGoIntoTheChosenFolder()
    {
        guideDone();
        launch();
        int shop = map("Shop");
        // Lines split on \n, \r\n and \r; the blank line goes, "  Eggs " is trimmed and the second
        // Bread is dropped, leaving Milk, Bread, Eggs, Tea (4). Tapping row 3 removes Tea.
        Activity at = share("Milk\n\nBread\r\n  Eggs \nBread\rTea");
        ListView list = regels(at);
        assertEquals(4, list.getCount());
        tik(list, 3);
        assertEquals(3, list.getCount());

        click(at, R.id.ATKiesMap);
        Activity sg = next(at);
        assertTrue(sg instanceof SelectGroup);
        SelectGroup.listView.performItemClick(null, 1, 1);
        result(at, sg);
        click(at, R.id.ATToday);
        click(at, R.id.ATOpslaanNaar);

        // Only 2 notes are counted because Milk already exists in Shop; the folder ends with
        // Bread, Eggs and the old Milk.
        assertEquals("2 " + string(R.string.jata_0035) + " \"Shop\" " + string(R.string.jata_0037), toast());
        Activity main = next(at);
        assertTrue(main instanceof MainActivity);
        assertEquals(shop, MainActivity.parent);
        assertEquals("[Bread, Eggs, Milk]", names(shop).toString());
        // The chosen folder is remembered as the default for the next share.
        assertEquals(shop, prefs().getInt("sharemaprecnr", 0));
    }

    @Test
    public void markersStrikeAndTodayIsNotDoubled()
    {
        guideDone();
        launch();
        int shop = map("Shop");
        DataBase db = db();
        int tea = (int) db.createEntry("Tea", 2, 0, 0xff000000, shop, true, false, 0, 0);
        db.createEntry("Milk", 1, 0, 0xff000000, 0, false, false, 0, 0);
        db.close();
        // "[x]" and "[ X ]" mark a line struck and are stripped from the name; "[]" marks nothing.
        Activity at = share("[x] Milk\n[] Eggs\n[ X ] Jam\nTea");
        click(at, R.id.ATOpslaanTerug);

        // The message counts 3 new notes; Milk already exists at root and is struck in place
        // rather than added twice.
        assertEquals("3 " + string(R.string.jata_0030) + " \"" + string(R.string.algemeen_0020) + "\" " + string(R.string.jata_0037), toast());
        assertTrue(at.isFinishing());
        assertTrue(MainActivity.refreshNeeded);
        db = db();
        StringBuilder rij = new StringBuilder();
        for (Item item : db.getItems2(0, false, false, false, false, false)) {
            // The Shop folder itself lies at root too and is left out of the row.
            if (item.getRecordnr() == shop) continue;
            rij.append(item.getName()).append(item.getStrike() ? " x" : "").append(item.getToday() ? " t" : "").append(", ");
        }
        db.close();
        // Eggs and Jam are new and marked for today; Tea gets no today mark because an earlier Tea
        // with that mark is already in Shop.
        assertEquals("Milk x, Eggs t, Jam x t, Tea, ", rij.toString());
    }

    @Test
    public void mergeToggles_andNothingSharedCloses()
    {
        guideDone();
        launch();
        Activity at = share("Bread\nButter");
        // Merging joins every line into one row with the line breaks kept; tapping that row does
        // not remove it, and a second press splits it back into two rows.
        click(at, R.id.ATSamenvoegen);
        ListView list = regels(at);
        assertEquals(1, list.getCount());
        tik(list, 0);
        assertEquals("Bread\nButter", list.getItemAtPosition(0));
        click(at, R.id.ATSamenvoegen);
        assertEquals(2, regels(at).getCount());
        click(at, R.id.ATSamenvoegen);
        click(at, R.id.ATOpslaanNaar);
        // Saved while merged, the two lines become one note whose name contains the line break.
        assertEquals("[Bread\nButter]", names(0).toString());
        assertTrue(next(at) instanceof MainActivity);
        assertEquals(0, MainActivity.parent);

        Activity leeg = share(null);
        // With no text at all the screen shows jata_0015 and finishes.
        assertEquals(string(R.string.jata_0015), toast());
        assertTrue(leeg.isFinishing());
    }
}
