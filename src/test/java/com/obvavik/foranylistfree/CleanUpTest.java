/*
 * Tests the screens that list files for deletion. WisOverbodigeFiles, opened from settings, lists
 * media in the app's image, voice and video folders that no note uses. WisFiles, opened from
 * backup and import/export, lists files of one extension. Each test empties the app folder,
 * creates files and notes through helpers, reads the rows and their selection from the adapter's
 * Model items, ticks rows, presses OK or cancel, and checks which files remain. scan waits for the
 * background listing to finish before any rows are read.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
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
        emptyAppFolder();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // used.png is attached to a note, so of the three files only old.png and memo.aac count as
        // unused.
        File used = file(Support.getImagePath(prefs()), "used.png");
        File old = file(Support.getImagePath(prefs()), "old.png");
        File memo = file(Support.getVoicePath(prefs()), "memo.aac");
        note("Cat", used, false);
        Activity settings = drawerRow(launch(), 3);
        Button opschonen = settings.findViewById(R.id.bManualySaveMemory);
        // The settings button shows the unused count once its scan ends; the test waits for that
        // label and then expects 2.
        waitUntil("no scan", () -> opschonen.getVisibility() == View.VISIBLE && opschonen.getText().toString().contains(string(R.string.jset_0010)));
        assertTrue(opschonen.getText().toString().contains("(2 " + string(R.string.jset_0010)));

        opschonen.performClick();
        Activity wis = scan(next(settings));
        assertEquals("[memo.aac, old.png]", rijen(wis).toString());
        menu(wis, R.id.action_stdalles);
        assertEquals("[true, true]", gekozen(wis).toString());
        menu(wis, R.id.action_stdniets);
        assertEquals("[false, false]", gekozen(wis).toString());
        // A tap on a row's label toggles only that row, here row 1, old.png.
        label(wis, 1).performClick();
        assertEquals("[false, true]", gekozen(wis).toString());
        click(wis, R.id.bWfOk);
        assertTrue(wis.isFinishing());
        assertFalse(old.exists());
        assertTrue(memo.exists());
        assertTrue(used.exists());
        // Deleting a picture also issues a MediaStore images delete, with the file's path as the
        // selection argument.
        ShadowContentResolver.DeleteStatement galerij = shadowOf(app().getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galerij.getUri());
        assertEquals(Arrays.asList(old.getPath()), Arrays.asList(galerij.getSelectionArgs()));
    }

    @Test
    public void filesOfArchivedNotesOrWithAQuoteStayAndCancelDeletesNothing() throws IOException
    {
        guideDone();
        emptyAppFolder();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File archived = file(Support.getImagePath(prefs()), "archived.png");
        File quote = file(Support.getImagePath(prefs()), "it's.png");
        File clip = file(Support.getVideoPath(prefs()), "clip.mp4");
        // Kept off the list: the file of an archived note, a name containing a quote, and
        // .nomedia, so clip.mp4 is the only row.
        file(Support.getImagePath(prefs()), ".nomedia");
        note("Old", archived, true);
        Activity settings = drawerRow(launch(), 3);
        settings.findViewById(R.id.bManualySaveMemory).performClick();
        Activity wis = scan(next(settings));
        assertEquals("[clip.mp4]", rijen(wis).toString());
        menu(wis, R.id.action_stdalles);
        // bWfAn closes the screen without deleting, even though the clip was selected.
        click(wis, R.id.bWfAn);
        assertTrue(wis.isFinishing());
        assertTrue(clip.exists() && archived.exists() && quote.exists());
    }

    @Test
    public void backupFilesOfTheChosenExtensionAreDeletedFromBackupRestore() throws IOException
    {
        guideDone();
        emptyAppFolder();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File obvavik = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
        File a = file(obvavik, "a.csv");
        File b = file(obvavik, "B.CSV");
        File lijst = file(obvavik, "shop.txt");
        Activity backup = drawerRow(launch(), 4);
        menu(backup, R.id.action_brwisfiles);
        Activity wis = next(backup);
        assertTrue(wis instanceof WisFiles);
        // Both extension cases are listed and shop.txt is not; tapping row 0 after select-all
        // deselects a.csv, so only B.CSV is deleted.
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
        emptyAppFolder();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = launch();
        Activity backup = drawerRow(main, 4);
        menu(backup, R.id.action_brwisfiles);
        // The empty text depends on where the screen was opened: xbr_0045 from backup, xie_0070
        // from import/export by default, and xie_0072 once rbIEList is chosen.
        assertEquals(string(R.string.xbr_0045), leegTekst(next(backup)));

        menu(main, R.id.action_import_export);
        Activity ie = next(main);
        menu(ie, R.id.action_iewisfiles);
        assertEquals(string(R.string.xie_0070), leegTekst(next(ie)));
        click(ie, R.id.rbIEList);
        menu(ie, R.id.action_iewisfiles);
        assertEquals(string(R.string.xie_0072), leegTekst(next(ie)));
    }

    /**
     * Asserts the screen is WisFiles with no rows and a visible empty view, then returns the empty
     * view's text.
     */
    private String leegTekst(Activity wis)
    {
        assertTrue(wis instanceof WisFiles);
        assertEquals(0, rijen(wis).size());
        assertEquals(View.VISIBLE, wis.findViewById(R.id.Wf_Empty_view).getVisibility());
        return ((TextView) wis.findViewById(R.id.Wf_Empty_view)).getText().toString();
    }

    /** Waits until the screen has listed the unused files. */
    private Activity scan(Activity wis)
    {
        assertTrue(wis instanceof WisOverbodigeFiles);
        // The progress bar being no longer visible marks the end of the scan.
        waitUntil("no scan", () -> wis.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return wis;
    }

    private ArrayList<String> rijen(Activity wis)
    {
        ListView lijst = wis.findViewById(R.id.Wf_Listview);
        ArrayList<String> namen = new ArrayList<>();
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            // Each adapter item is a Model; its name and isSelected back the row and selection
            // checks.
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

    /** A picture note as the app stores it; archived when deleted is true. */
    private void note(String name, File file, boolean deleted)
    {
        // When deleted is true, the note is also archived, and the second test shows its file then
        // still counts as used.
        int rec = attachment(name, file, -1, 1);
        if (deleted) {
            archived(rec);
        }
    }
}
