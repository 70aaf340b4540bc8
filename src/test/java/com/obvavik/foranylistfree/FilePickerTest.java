/*
 * Drives the file picker screen KiesBestand, opened from a new note's editor, against files
 * created under external storage. Rows are read back as plain text from the list adapter, and each
 * search is followed by a wait until the progress bar stops showing. The first test browses down,
 * climbs back up, searches and picks a file that ends up on the saved note. The second covers
 * empty and case-differing searches and the ways of leaving without a file, and the third checks
 * where a search returns to after the screen is recreated.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

public class FilePickerTest extends AppTest
{
    /**
     * Set by editor(); the tests that work through the editor use it to pass the editor's result
     * back to the main screen before reading the database.
     */
    private Activity main;

    @Test
    public void browseGoUpSearchAndPickAFileForTheNote() throws IOException
    {
        File report = file(Environment.getExternalStorageDirectory(), "Documents/Work/report.pdf");
        file(Environment.getExternalStorageDirectory(), "Documents/notes.txt");
        file(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        Activity editor = editor("Milk");
        Activity kies = kies(editor);
        // Before anything is opened, the path line shows jkb_0010 and the first row is the
        // jkb_0015 entry; tapping that entry lists Documents and Music.
        assertEquals(string(R.string.jkb_0010), text(kies, R.id.tvKBPath));
        assertEquals(string(R.string.jkb_0015), rijen(kies).get(0));

        tik(kies, string(R.string.jkb_0015));
        assertTrue(rijen(kies).contains("Documents"));
        assertTrue(rijen(kies).contains("Music"));
        tik(kies, "Documents");
        // toString gives the exact row order, so this also checks that Work comes before
        // notes.txt.
        assertEquals("[Work, notes.txt]", rijen(kies).toString());
        // The path line joins the root label and the folder names with "/", so after Documents it
        // reads the jkb_0015 text plus "/Documents".
        assertEquals(string(R.string.jkb_0015) + "/Documents", text(kies, R.id.tvKBPath));
        tik(kies, "Work");
        assertEquals("[report.pdf]", rijen(kies).toString());
        // Each header tap climbs one level: from Work to Documents, then to the root listing, then
        // to the starting view with the jkb_0010 path, where the back arrow is gone.
        click(kies, R.id.KB_header);
        assertEquals("[Work, notes.txt]", rijen(kies).toString());
        click(kies, R.id.KB_header);
        click(kies, R.id.KB_header);
        assertEquals(string(R.string.jkb_0010), text(kies, R.id.tvKBPath));
        assertEquals(View.GONE, kies.findViewById(R.id.KB_backArrow).getVisibility());

        // Opening search hides the header, so the browse path and its up action cannot be reached
        // while a search is open.
        click(kies, R.id.KB_fab_search);
        assertEquals(View.GONE, kies.findViewById(R.id.KB_header).getVisibility());
        // Searching from the starting view for "rep" finds report.pdf two folders down, so the
        // search reaches into subfolders.
        type(kies, R.id.etKBZoekterm, "rep");
        zoek(kies);
        assertEquals("[report.pdf]", rijen(kies).toString());
        ((ListView) kies.findViewById(R.id.KB_Listview)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(kies).getResultCode());
        // The absolute path comes back in the "gekozenfile" extra; the checks at the end show the
        // editor stores it on the note and sets the document flag.
        assertEquals(report.getPath(), shadowOf(kies).getResultIntent().getStringExtra("gekozenfile"));
        result(editor, kies);
        click(editor, R.id.bCIOk);
        result(main, editor);
        DataBase db = db();
        // The note is read back as the first item getItems2 returns for these arguments; it is the
        // only note this test adds.
        Item milk = db.getItems2(0, false, false, false, false, false).get(0);
        db.close();
        assertEquals(report.getPath(), milk.getPath());
        assertTrue(milk.getDocument());
    }

    @Test
    public void anEmptySearchFindsNothingAndBackOrCancelLeaveWithoutAFile() throws IOException
    {
        file(Environment.getExternalStorageDirectory(), "Documents/notes.txt");
        Activity editor = editor("Milk");
        Activity kies = kies(editor);
        click(kies, R.id.KB_fab_search);
        // An empty search term lists no rows and leaves jkb_0005 as the field's hint.
        type(kies, R.id.etKBZoekterm, "");
        zoek(kies);
        assertEquals(0, rijen(kies).size());
        assertEquals(string(R.string.jkb_0005), ((EditText) kies.findViewById(R.id.etKBZoekterm)).getHint().toString());
        // Matching ignores case: "NOTES" finds notes.txt.
        type(kies, R.id.etKBZoekterm, "NOTES");
        zoek(kies);
        assertEquals("[notes.txt]", rijen(kies).toString());
        // Back works in two stages: the first press clears the results but keeps the search line,
        // and the second closes the search line and shows the root entry again.
        click(kies, R.id.bKBTerug);
        assertEquals(0, rijen(kies).size());
        assertEquals(View.VISIBLE, kies.findViewById(R.id.KBZoekRegel).getVisibility());
        click(kies, R.id.bKBTerug);
        assertEquals(View.GONE, kies.findViewById(R.id.KBZoekRegel).getVisibility());
        assertEquals(string(R.string.jkb_0015), rijen(kies).get(0));

        // Both system back and bKBAn finish the picker with RESULT_CANCELED, and the note is then
        // saved with neither a document nor a picture.
        kies.onBackPressed();
        assertTrue(kies.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kies).getResultCode());

        // A second picker opens from the same editor after the first was cancelled.
        kies = kies(editor);
        tik(kies, string(R.string.jkb_0015));
        click(kies, R.id.bKBAn);
        assertTrue(kies.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kies).getResultCode());
        result(editor, kies);
        click(editor, R.id.bCIOk);
        result(main, editor);
        DataBase db = db();
        Item milk = db.getItems2(0, false, false, false, false, false).get(0);
        db.close();
        assertEquals("Milk", milk.getName());
        assertTrue(!milk.getDocument() && !milk.getPicture());
    }

    @Test
    public void leavingASearchAfterARecreationShowsTheFolderItWasIn() throws IOException
    {
        // The same layout as the first test, but the picker is started on its own, without an
        // editor.
        file(Environment.getExternalStorageDirectory(), "Documents/Work/report.pdf");
        file(Environment.getExternalStorageDirectory(), "Documents/notes.txt");
        guideDone();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        sdCard();
        ActivityController<KiesBestand> scherm = Robolectric.buildActivity(KiesBestand.class, new Intent(app(), KiesBestand.class)).setup();
        tik(scherm.get(), string(R.string.jkb_0015));
        tik(scherm.get(), "Documents");
        click(scherm.get(), R.id.KB_fab_search);
        // Recreating with search open and then closing search must show the Documents listing
        // rather than the root, so the current folder outlives the recreation.
        scherm.recreate();
        click(scherm.get(), R.id.KB_fab_search);
        assertEquals("[Work, notes.txt]", rijen(scherm.get()).toString());
    }

    /** Taps the search button and waits for the search to end. */
    private void zoek(Activity kies)
    {
        // Rows are only read once the progress bar has left VISIBLE, so the checks never see a
        // list from a search still running.
        click(kies, R.id.bKBZoek);
        waitUntil("search did not end", () -> kies.findViewById(R.id.KProgressBar).getVisibility() != View.VISIBLE);
    }

    private ArrayList<String> rijen(Activity kies)
    {
        // Names of all rows in adapter order; each is passed through Html.fromHtml in legacy mode
        // so tags or entities in a DirEntry name become plain text before comparison.
        ListView lijst = kies.findViewById(R.id.KB_Listview);
        ArrayList<String> namen = new ArrayList<>();
        for (int i = 0; i < lijst.getAdapter().getCount(); i++) {
            namen.add(Html.fromHtml(((DirEntry) lijst.getAdapter().getItem(i)).getName(), Html.FROM_HTML_MODE_LEGACY).toString());
        }
        return namen;
    }

    private void tik(Activity kies, String naam)
    {
        // Looks the row up by its shown name and fails with "no row" plus that name when it is
        // absent, so a missing entry fails at the tap rather than later as a wrong list.
        int i = rijen(kies).indexOf(naam);
        assertTrue("no row " + naam, i >= 0);
        ((ListView) kies.findViewById(R.id.KB_Listview)).performItemClick(null, i, 0);
        idle();
    }

    /** The editor of a new note, opened by a tap on its row. */
    private Activity editor(String naam)
    {
        // Guide, read permission and storage are set up before launch() creates the main screen,
        // which then gets the note whose editor is returned.
        guideDone();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        sdCard();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        main = launch();
        add(main, naam);
        return editor(main, naam);
    }

    /** The editor's document button. */
    private Activity kies(Activity editor)
    {
        // Fails at once if the document button starts anything other than KiesBestand.
        click(editor, R.id.bCIBestand);
        Activity kies = next(editor);
        assertTrue(kies instanceof KiesBestand);
        return kies;
    }
}
