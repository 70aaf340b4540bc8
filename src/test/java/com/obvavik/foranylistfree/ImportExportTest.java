/*
 * Round-trips a folder through the import/export screen. Notes are seeded in the database,
 * exported as plain text and as a .list file under the app's external folder, then read back into
 * a second folder, and the names and strikes are compared. A second test feeds malformed .list
 * headers and unusable export names, and checks that each is refused by toast with nothing
 * imported or written. The helpers copy the phone's back stack. The main list is paused under the
 * import/export screen, and if it finished itself meanwhile, the activity it started takes its
 * place.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ImportExportTest extends AppTest
{
    @Test
    public void anExportReadBackIntoAnotherListGivesTheSameNotes() throws IOException
    {
        guideDone();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // group and note return record numbers; Stove's is kept so its strike can be set straight
        // in the database before the app starts.
        int camping = group("Camping", 0, 1, 1);
        note("Tent", camping, 1);
        int stove = note("Stove", camping, 2);
        note("Map", camping, 3);
        int trip = group("Trip", 0, 2, 1);
        DataBase db = db();
        db.updateStrike(stove, true);
        db.close();

        Activity main = openGroup(launch(), "Camping");
        Activity ie = importExport(main);
        assertEquals("Camping", ((TextView) ie.findViewById(R.id.etIEFileName)).getText().toString());
        click(ie, R.id.bIEExport);
        // Only Stove, struck in the database, gets [x], and every line ends in CRLF; the file name
        // field was filled from the folder's name.
        assertEquals("[] Tent\r\n[x] Stove\r\n[] Map\r\n", read("Camping.txt"));
        click(ie, R.id.rbIEList);
        click(ie, R.id.bIEExport);
        // Switching to the list format writes Camping.list, whose first line is the DIELB header
        // that the import side checks.
        assertEquals("DIELB", read("Camping.list").split("\r\n")[0]);
        ie.onBackPressed();
        idle();
        // Leaving the screen and then the Camping folder; the back press on the list starts a
        // fresh main list, which next picks up.
        main = back(main);
        main.onBackPressed();
        idle();
        main = openGroup(next(main), "Trip");

        ie = importExport(main);
        choose(ie, R.id.sIEFiles, "Camping.txt");
        click(ie, R.id.bIEImport);
        assertTrue(ie.isFinishing());
        // The text import reports the count, 3, before the message and closes the screen; the list
        // comes back showing Trip.
        assertEquals("3 " + string(R.string.xie_0040), toast());
        main = back(main);
        assertEquals(trip, MainActivity.parent);
        // strikes reads the shown list, so [false, true, false] proves the [x] line came back as a
        // struck Stove.
        assertEquals("[Tent, Stove, Map]", names(trip).toString());
        assertEquals("[false, true, false]", strikes().toString());

        ie = importExport(main);
        click(ie, R.id.rbIEList);
        choose(ie, R.id.sIEFiles, "Camping.list");
        click(ie, R.id.bIEImport);
        assertTrue(ie.isFinishing());
        assertEquals(string(R.string.jie_0125), toast());
        main = back(main);
        // The .list import adds Camping as a folder placed first inside Trip, not as loose notes.
        assertEquals("[Camping, Tent, Stove, Map]", names(trip).toString());
        db = db();
        // kopie is the copied folder's record; its second entry is Stove, which must still be
        // struck.
        int kopie = db.getRecordnummers(trip, false).get(0);
        boolean gestreept = db.getSingleItem(db.getRecordnummers(kopie, false).get(1), false).getStrike();
        db.close();
        assertEquals("[Tent, Stove, Map]", names(kopie).toString());
        assertTrue(gestreept);
        // The source folder is still at the root after both imports.
        assertTrue(names(0).contains("Camping"));
    }

    @Test
    public void badFilesAndBadNamesAreRefused() throws IOException
    {
        guideDone();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        note("Tent", 0, 1);
        Activity main = launch();
        Activity ie = importExport(main);
        File map = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_FOLDER);
        // Bad.list has a word where the third header line should hold a number; Later.list holds 4
        // there, which draws a different refusal.
        write(new File(map, "Bad.list"), "DIELB\ntrue\nthree\n\n\n\n1\n\n\n\nxyz\n");
        write(new File(map, "Later.list"), "DIELB\ntrue\n4\n\nTGF0ZXI\n\n1\n\n\n\nxyz\n");
        click(ie, R.id.rbIEList);

        choose(ie, R.id.sIEFiles, "Bad.list");
        click(ie, R.id.bIEImport);
        assertEquals(string(R.string.jie_0110), toast());
        choose(ie, R.id.sIEFiles, "Later.list");
        click(ie, R.id.bIEImport);
        assertEquals(string(R.string.jie_0115), toast());
        // Neither refusal closes the screen or adds a note; the root still holds only Tent.
        assertFalse(ie.isFinishing());
        assertEquals("[Tent]", names(0).toString());

        // An empty name, one with a colon and NUL are each refused with the same toast.
        for (String naam : new String[] {"", "a:b", "NUL"}) {
            type(ie, R.id.etIEFileName, naam);
            // Clears earlier toasts so each round checks only its own message.
            ShadowToast.reset();
            click(ie, R.id.bIEExport);
            assertEquals(string(R.string.jbr_0050), toast());
        }
        // The refused export of NUL must not have left a file behind.
        assertFalse(new File(map, "NUL.list").exists());
    }

    /** Menu import/export; the main list stays below it, paused, as on the phone. */
    private Activity importExport(Activity main)
    {
        menu(main, R.id.action_import_export);
        Activity ie = next(main);
        assertTrue(ie instanceof ImportExport);
        toBackground(main);
        return ie;
    }

    /** The phone's part when the screen on top ends: the main list comes back and restarts itself if it must. */
    private Activity back(Activity main)
    {
        toFront(main);
        if (!main.isFinishing()) {
            return main;
        }
        // The finishing list is paused as the phone would before showing its successor; next then
        // yields the activity it started, which must exist.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Activity next = next(main);
        assertNotNull(next);
        return next;
    }

    private static String read(String file) throws IOException
    {
        File map = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_FOLDER);
        // Reads the whole file as UTF-8 with line endings kept, so CRLF can be compared exactly.
        return new String(Files.readAllBytes(new File(map, file).toPath()), StandardCharsets.UTF_8);
    }

    private static ArrayList<Boolean> strikes()
    {
        ArrayList<Boolean> strepen = new ArrayList<>();
        // mItemList2 holds what the main screen shows, so this reflects the folder in view rather
        // than the database.
        for (Item item : DynamicListView.mItemList2) {
            strepen.add(item.getStrike());
        }
        return strepen;
    }
}
