/*
 * Robolectric tests of copying a folder through the drawer's copy entry and SelectGroup. trip()
 * writes the folders straight into the database before launch. The tests then tap a folder, set
 * the name and checkboxes of the copy dialog, press copy, and read the result back from the
 * database. The first test copies with sub-folders while dropping colour and strike, and checks
 * the next suggested name. The second covers the refused names and the folder limit.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CopyFolderTest extends AppTest
{
    /**
     * Opaque ARGB colours: black, red and blue.
     */
    private static final int ZWART = 0xff000000, ROOD = 0xffff0000, BLAUW = 0xff0000ff;
    /**
     * Record numbers of the source Trip folder and its Tent item, kept so the originals can be
     * checked after the copy.
     */
    private int trip, tent;

    /** A folder Trip (red) with Tent (blue, struck, 3 x 4) and a sub-folder Food holding Rice. */
    private void trip(int extraMappen)
    {
        DataBase db = db();
        // Trip sits at the root with parent 0 and is flagged as a group. Tent and Food take Trip
        // as parent.
        trip = (int) db.createEntry("Trip", 1, 0, ROOD, 0, false, true, 0, 0);
        tent = (int) db.createEntry("Tent", 1, 0, BLAUW, trip, false, false, 0, 0);
        // Tent is struck and gets the numbers 3 and 4, so a copy can be checked for its strike and
        // for a product of 12.
        db.updateStrike(tent, true);
        db.updateNumbers(tent, 3, 4);
        int food = (int) db.createEntry("Food", 2, 0, ZWART, trip, false, true, 0, 0);
        db.createEntry("Rice", 1, 0, ZWART, food, false, false, 0, 0);
        // Extra root folders help reach the folder limit. With 7 extra folders the root holds 8
        // folders.
        for (int i = 1; i <= extraMappen; i++) db.createEntry("Folder " + i, 1 + i, 0, ZWART, 0, false, true, 0, 0);
        db.close();
    }

    /** Drawer row 7 (copy folder) opens SelectGroup. */
    private Activity kopieerScherm()
    {
        Activity main = launch();
        ListView menu = main.findViewById(R.id.slider_list);
        // Drawer position 7 is the copy-folder entry.
        menu.performItemClick(null, 7, 7);
        idle();
        Activity sg = next(main);
        assertTrue(sg instanceof SelectGroup);
        return sg;
    }

    private Dialog tik(String naam)
    {
        pickFolder(naam);
        return ShadowDialog.getLatestDialog();
    }

    private void zet(Dialog dialog, int id, boolean aan)
    {
        ((CheckBox) dialog.findViewById(id)).setChecked(aan);
    }

    private String naam(Dialog dialog)
    {
        return ((EditText) dialog.findViewById(R.id.etsgNewName)).getText().toString();
    }

    @Test
    public void folderIsCopiedWithItsSubFolders()
    {
        guideDone();
        trip(0);
        kopieerScherm();
        // A tap on list row 0 opens no copy dialog, as the assertion below checks.
        SelectGroup.listView.performItemClick(null, 0, 0);
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        Dialog dialog = tik("Trip");
        // The suggested name is the folder name, a dash and a suffix string.
        String kopieNaam = "Trip - " + string(R.string.jsg_0010);
        assertEquals(kopieNaam, naam(dialog));
        // Sub-folders are ticked, and so are colour and checks. The assertions below show that
        // ticking colour and checks makes the copy drop them.
        zet(dialog, R.id.cbsgSubmappen, true);
        zet(dialog, R.id.cbsgTekstkleur, true);
        zet(dialog, R.id.cbsgVinkjes, true);
        dialog.findViewById(R.id.bsgCopy).performClick();
        idle();

        // The new copy becomes the checked row of the list.
        assertEquals(folderPosition(kopieNaam), SelectGroup.listView.getCheckedItemPosition());
        assertTrue(prefs().getBoolean("KopieerMapSubmappen", false) && prefs().getBoolean("KopieerMapVinkjes", false));
        DataBase db = db();
        assertEquals("[Trip, " + kopieNaam + "]", db.getItems(0).toString());
        // The copy is the second record at the root, after Trip.
        int kopie = db.getRecordnummers(0, false).get(1);
        ArrayList<Item> inhoud = db.getItems2(kopie, false, false, false, false, false);
        assertEquals("Tent", inhoud.get(0).getName());
        assertFalse(inhoud.get(0).getStrike());
        assertEquals(ZWART, inhoud.get(0).getColor());
        // Quantity times price, 3 x 4 = 12, shows that the numbers came across.
        assertEquals(12.0, db.getNumbers(inhoud.get(0).getRecordnr()).getHoeveelheid() * db.getNumbers(inhoud.get(0).getRecordnr()).getPrijs(), 0.001);
        assertTrue(inhoud.get(1).getGroup());
        assertEquals("[Rice]", db.getItems(inhoud.get(1).getRecordnr()).toString());
        // The original Tent keeps its strike.
        assertTrue(db.getSingleItem(tent, false).getStrike());
        db.close();

        dialog = tik("Trip");
        // A second copy gets " 2" added to the suggestion. The sub-folders box comes back ticked,
        // restored from the saved preference.
        assertEquals(kopieNaam + " 2", naam(dialog));
        assertTrue(((CheckBox) dialog.findViewById(R.id.cbsgSubmappen)).isChecked());
    }

    @Test
    public void nameChecks_andTheFolderLimit()
    {
        guideDone();
        trip(7);
        kopieerScherm();
        Dialog dialog = tik("Trip");
        String voorstel = naam(dialog);
        ((EditText) dialog.findViewById(R.id.etsgNewName)).setText("  ");
        dialog.findViewById(R.id.bsgCopy).performClick();
        assertEquals(string(R.string.jsg_0015), toast());
        assertEquals(voorstel, naam(dialog));
        ((EditText) dialog.findViewById(R.id.etsgNewName)).setText("folder 3");
        dialog.findViewById(R.id.bsgCopy).performClick();
        assertEquals(string(R.string.jsg_0020), toast());
        assertEquals(voorstel, naam(dialog));

        // With sub-folders, the copy adds two folders (Trip and Food) instead of one. That passes
        // the limit, so the copy is refused and the dialog stays open with 8 root folders left.
        zet(dialog, R.id.cbsgSubmappen, true);
        dialog.findViewById(R.id.bsgCopy).performClick();
        idle();
        assertEquals(string(R.string.jsg_0025), toast());
        assertTrue(dialog.isShowing());
        assertEquals(8, names(0).size());

        // Without sub-folders the copy goes through. Food arrives as a plain, empty item, and Tent
        // keeps its strike and blue colour because colour and checks are unticked.
        zet(dialog, R.id.cbsgSubmappen, false);
        dialog.findViewById(R.id.bsgCopy).performClick();
        idle();
        DataBase db = db();
        int kopie = db.getRecordnummers(0, false).get(1);
        assertEquals(voorstel, db.getName(kopie));
        ArrayList<Item> inhoud = db.getItems2(kopie, false, false, false, false, false);
        assertFalse(inhoud.get(1).getGroup());
        assertEquals("[]", db.getItems(inhoud.get(1).getRecordnr()).toString());
        assertTrue(inhoud.get(0).getStrike());
        assertEquals(BLAUW, inhoud.get(0).getColor());
        db.close();
    }
}
