package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Color;
import android.widget.Spinner;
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
    private final Instrumentation telefoon = InstrumentationRegistry.getInstrumentation();

    @Test
    public void anExportReadBackIntoAnotherListGivesTheSameNotes() throws IOException
    {
        guideDone();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camping = note("Camping", 1, 0, true);
        note("Tent", 1, camping, false);
        int stove = note("Stove", 2, camping, false);
        note("Map", 3, camping, false);
        int trip = note("Trip", 2, 0, true);
        DataBase db = db();
        db.updateStrike(stove, true);
        db.close();

        Activity main = open(launch(), "Camping");
        Activity ie = importExport(main);
        assertEquals("Camping", ((TextView) ie.findViewById(R.id.etIEFileName)).getText().toString());
        click(ie, R.id.bIEExport);
        assertEquals("[] Tent\r\n[x] Stove\r\n[] Map\r\n", read("Camping.txt"));
        click(ie, R.id.rbIEList);
        click(ie, R.id.bIEExport);
        assertEquals("DIELB", read("Camping.list").split("\r\n")[0]);
        ie.onBackPressed();
        idle();
        main = back(main);
        main.onBackPressed();
        idle();
        main = open(next(main), "Trip");

        ie = importExport(main);
        pick(ie, "Camping.txt");
        click(ie, R.id.bIEImport);
        assertTrue(ie.isFinishing());
        assertEquals("3 " + string(R.string.xie_0040), toast());
        main = back(main);
        assertEquals(trip, MainActivity.parent);
        assertEquals("[Tent, Stove, Map]", names(trip).toString());
        assertEquals("[false, true, false]", strikes().toString());

        ie = importExport(main);
        click(ie, R.id.rbIEList);
        pick(ie, "Camping.list");
        click(ie, R.id.bIEImport);
        assertTrue(ie.isFinishing());
        main = back(main);
        assertEquals("[Camping, Tent, Stove, Map]", names(trip).toString());
        db = db();
        int kopie = db.getRecordnummers(trip, false).get(0);
        boolean gestreept = db.getSingleItem(db.getRecordnummers(kopie, false).get(1), false).getStrike();
        db.close();
        assertEquals("[Tent, Stove, Map]", names(kopie).toString());
        assertTrue(gestreept);
        assertTrue(names(0).contains("Camping"));
    }

    @Test
    public void badFilesAndBadNamesAreRefused() throws IOException
    {
        guideDone();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        note("Tent", 1, 0, false);
        Activity main = launch();
        Activity ie = importExport(main);
        File map = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_FOLDER);
        write(new File(map, "Bad.list"), "DIELB\ntrue\nthree\n\n\n\n1\n\n\n\nxyz\n");
        write(new File(map, "Later.list"), "DIELB\ntrue\n4\n\nTGF0ZXI\n\n1\n\n\n\nxyz\n");
        click(ie, R.id.rbIEList);

        pick(ie, "Bad.list");
        click(ie, R.id.bIEImport);
        assertEquals(string(R.string.jie_0110), toast());
        pick(ie, "Later.list");
        click(ie, R.id.bIEImport);
        assertEquals(string(R.string.jie_0115), toast());
        assertFalse(ie.isFinishing());
        assertEquals("[Tent]", names(0).toString());

        for (String naam : new String[] {"", "a:b", "NUL"}) {
            type(ie, R.id.etIEFileName, naam);
            ShadowToast.reset();
            click(ie, R.id.bIEExport);
            assertEquals(string(R.string.jbr_0050), toast());
        }
        assertFalse(new File(map, "NUL.list").exists());
    }

    /** Menu import/export; the main list stays below it, paused, as on the phone. */
    private Activity importExport(Activity main)
    {
        menu(main, R.id.action_import_export);
        Activity ie = next(main);
        assertTrue(ie instanceof ImportExport);
        telefoon.callActivityOnPause(main);
        telefoon.callActivityOnStop(main);
        return ie;
    }

    /** The phone's part when the screen on top ends: the main list comes back and restarts itself if it must. */
    private Activity back(Activity main)
    {
        telefoon.callActivityOnRestart(main);
        telefoon.callActivityOnStart(main);
        telefoon.callActivityOnResume(main);
        idle();
        if (!main.isFinishing()) {
            return main;
        }
        telefoon.callActivityOnPause(main);
        Activity next = next(main);
        assertNotNull(next);
        return next;
    }

    private static void pick(Activity ie, String file)
    {
        Spinner spinner = ie.findViewById(R.id.sIEFiles);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (file.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no file " + file);
    }

    private static String read(String file) throws IOException
    {
        File map = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_FOLDER);
        return new String(Files.readAllBytes(new File(map, file).toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static ArrayList<Boolean> strikes()
    {
        ArrayList<Boolean> strepen = new ArrayList<>();
        for (Item item : DynamicListView.mItemList2) {
            strepen.add(item.getStrike());
        }
        return strepen;
    }

    /** Opens a group by its folder icon, as a user does. */
    private Activity open(Activity main, String name)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().startsWith(name)) {
                list.getChildAt(i).findViewById(R.id.groep).performClick();
                idle();
                Activity next = next(main);
                assertNotNull(next);
                return next;
            }
        }
        throw new AssertionError("no row " + name);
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
