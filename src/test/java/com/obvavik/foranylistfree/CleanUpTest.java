package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

public class CleanUpTest extends AppTest
{
    @Test
    public void unusedMediaAreListedFromSettingsAndTheChosenOnesDeleted() throws IOException
    {
        guideDone();
        leeg();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File used = bestand(Support.getImagePath(prefs()), "used.png");
        File old = bestand(Support.getImagePath(prefs()), "old.png");
        File memo = bestand(Support.getVoicePath(prefs()), "memo.aac");
        note("Cat", used, false);
        Activity settings = drawerRow(launch(), 3);
        Button opschonen = settings.findViewById(R.id.bManualySaveMemory);
        long tot = System.nanoTime() + 10_000_000_000L;
        while (opschonen.getVisibility() != View.VISIBLE || !opschonen.getText().toString().contains(string(R.string.jset_0010))) {
            assertTrue("no scan", System.nanoTime() < tot);
            Thread.yield();
            idle();
        }
        assertTrue(opschonen.getText().toString().contains("(2 " + string(R.string.jset_0010)));

        opschonen.performClick();
        Activity wis = scan(next(settings));
        assertEquals("[memo.aac, old.png]", rijen(wis).toString());
        menu(wis, R.id.action_stdalles);
        assertEquals("[true, true]", gekozen(wis).toString());
        menu(wis, R.id.action_stdniets);
        assertEquals("[false, false]", gekozen(wis).toString());
        label(wis, 1).performClick();
        assertEquals("[false, true]", gekozen(wis).toString());
        click(wis, R.id.bWfOk);
        assertTrue(wis.isFinishing());
        assertFalse(old.exists());
        assertTrue(memo.exists());
        assertTrue(used.exists());
        ShadowContentResolver.DeleteStatement galerij = shadowOf(app().getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galerij.getUri());
        assertEquals(Arrays.asList(old.getPath()), Arrays.asList(galerij.getSelectionArgs()));
    }

    @Test
    public void filesOfArchivedNotesOrWithAQuoteStayAndCancelDeletesNothing() throws IOException
    {
        guideDone();
        leeg();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File archived = bestand(Support.getImagePath(prefs()), "archived.png");
        File quote = bestand(Support.getImagePath(prefs()), "it's.png");
        File clip = bestand(Support.getVideoPath(prefs()), "clip.mp4");
        bestand(Support.getImagePath(prefs()), ".nomedia");
        note("Old", archived, true);
        Activity settings = drawerRow(launch(), 3);
        settings.findViewById(R.id.bManualySaveMemory).performClick();
        Activity wis = scan(next(settings));
        assertEquals("[clip.mp4]", rijen(wis).toString());
        menu(wis, R.id.action_stdalles);
        click(wis, R.id.bWfAn);
        assertTrue(wis.isFinishing());
        assertTrue(clip.exists() && archived.exists() && quote.exists());
    }

    @Test
    public void backupFilesOfTheChosenExtensionAreDeletedFromBackupRestore() throws IOException
    {
        guideDone();
        leeg();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File obvavik = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
        File a = bestand(obvavik, "a.csv");
        File b = bestand(obvavik, "B.CSV");
        File lijst = bestand(obvavik, "shop.txt");
        Activity backup = drawerRow(launch(), 4);
        menu(backup, R.id.action_brwisfiles);
        Activity wis = next(backup);
        assertTrue(wis instanceof WisFiles);
        assertEquals("[a.csv, B.CSV]", rijen(wis).toString());
        assertEquals(View.GONE, wis.findViewById(R.id.Wf_Empty_view).getVisibility());
        menu(wis, R.id.action_stdalles);
        label(wis, 0).performClick();
        click(wis, R.id.bWfOk);
        assertTrue(wis.isFinishing());
        assertTrue(a.exists());
        assertFalse(b.exists());
        assertTrue(lijst.exists());
        result(backup, wis);
    }

    @Test
    public void anEmptyListSaysWhichKindOfFileIsMissing()
    {
        guideDone();
        leeg();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = launch();
        Activity backup = drawerRow(main, 4);
        menu(backup, R.id.action_brwisfiles);
        assertEquals(string(R.string.xbr_0045), leegTekst(next(backup)));

        menu(main, R.id.action_import_export);
        Activity ie = next(main);
        menu(ie, R.id.action_iewisfiles);
        assertEquals(string(R.string.xie_0070), leegTekst(next(ie)));
        click(ie, R.id.rbIEList);
        menu(ie, R.id.action_iewisfiles);
        assertEquals(string(R.string.xie_0072), leegTekst(next(ie)));
    }

    private String leegTekst(Activity wis)
    {
        assertTrue(wis instanceof WisFiles);
        assertEquals(0, rijen(wis).size());
        assertEquals(View.VISIBLE, wis.findViewById(R.id.Wf_Empty_view).getVisibility());
        return ((TextView) wis.findViewById(R.id.Wf_Empty_view)).getText().toString();
    }

    /** The phone's storage is kept between the tests of a class: the app's folder starts empty. */
    private static void leeg()
    {
        verwijder(new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik"));
    }

    private static void verwijder(File file)
    {
        File[] inhoud = file.listFiles();
        if (inhoud != null) {
            for (File f : inhoud) {
                verwijder(f);
            }
        }
        file.delete();
    }

    /** Waits until the screen has listed the unused files. */
    private Activity scan(Activity wis)
    {
        assertTrue(wis instanceof WisOverbodigeFiles);
        long tot = System.nanoTime() + 10_000_000_000L;
        while (wis.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
            assertTrue("no scan", System.nanoTime() < tot);
            Thread.yield();
            idle();
        }
        return wis;
    }

    private ArrayList<String> rijen(Activity wis)
    {
        ListView lijst = wis.findViewById(R.id.Wf_Listview);
        ArrayList<String> namen = new ArrayList<>();
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            namen.add(((Model) lijst.getAdapter().getItem(i)).getName());
        }
        return namen;
    }

    private ArrayList<Boolean> gekozen(Activity wis)
    {
        ListView lijst = wis.findViewById(R.id.Wf_Listview);
        ArrayList<Boolean> keuze = new ArrayList<>();
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            keuze.add(((Model) lijst.getAdapter().getItem(i)).isSelected());
        }
        return keuze;
    }

    /** The name in a row of the list; a tap on it ticks the row. */
    private View label(Activity wis, int row)
    {
        ListView lijst = wis.findViewById(R.id.Wf_Listview);
        return lijst.getAdapter().getView(row, null, lijst).findViewById(R.id.label);
    }

    private File bestand(File map, String naam) throws IOException
    {
        map.mkdirs();
        File file = new File(map, naam);
        try (FileOutputStream uit = new FileOutputStream(file)) {
            if (naam.endsWith(".png")) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, uit);
            } else {
                uit.write(1);
            }
        }
        return file;
    }

    /** A picture note as the app stores it; archived when deleted is true. */
    private void note(String name, File file, boolean deleted)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name + "\u001e" + file.getPath(), 1, 1, Color.BLACK, 0, false, false, 0, 0);
        db.updateGroup(rec, -1);
        if (deleted) {
            db.deleteEntry(db.getSingleItem(rec, false));
        }
        db.close();
    }

    /** Taps a row of the drawer menu and follows the screens that it opens. */
    private Activity drawerRow(Activity main, int row)
    {
        ListView list = main.findViewById(R.id.slider_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        Activity activity = main;
        Activity next;
        while ((next = next(activity)) != null) {
            activity = next;
        }
        return activity;
    }
}
