/*
 * Opens .list, .csv and other files the way another app would: a VIEW intent is resolved against
 * the manifest, and the test checks which screen takes the file and what it does. Test files go to
 * Download/ with CRLF lines. Each .list note line is built by noot as delimiter-joined fields,
 * encoded as unpadded single-line Base64. One test exports a real folder and imports it back under
 * a new name, and one checks header refusals and the folder limit. One sends a backup file to the
 * restore tab and refuses a file that is neither.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ImportListTest extends AppTest
{
    @Before
    public void inline()
    {
        // Both storage permissions are granted before every test so reads and writes under
        // external storage are allowed.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Another app (a file manager) opens a file: the phone picks the activity by the app's manifest filters. */
    private Activity open(File bestand, String type)
    {
        // resolved picks the target as the phone would, so each call also checks the manifest's
        // filters for the given MIME type.
        return start(resolved(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(bestand), type)));
    }

    private static String b64(String tekst)
    {
        // NO_PADDING drops trailing = signs and NO_WRAP keeps the encoded note on one line, one
        // note per line.
        return Base64.encodeToString(tekst.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** A .list file as activities.md 3.4 lays it down: 10 header lines, then one Base64 line per note. */
    private File listFile(String naam, String... regels) throws IOException
    {
        File file = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "Download/" + naam);
        // mkdirs creates Download/ on first use; FileWriter overwrites, so the reused camp.list
        // holds only the latest lines.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            for (String regel : regels) out.write(regel + "\r\n");
        }
        return file;
    }

    private static String noot(int rec, int ouder, String naam, int map)
    {
        String d = Constants.LST_DELIMITER;
        // Record number, parent and name, then fixed values with map repeated in two places, all
        // joined by the app's delimiter before encoding.
        return b64(rec + d + ouder + d + naam + d + 0xff000000 + d + 0 + d + map + d + map + d + 0 + d + 0);
    }

    @Test
    public void exportedListIsImportedAsANewFolder() throws IOException
    {
        guideDone();
        DataBase db = db();
        // The fifth argument is the parent: Cake and Games hang under Party and Quiz under Games,
        // and Cake gets its own colour and a strike.
        int party = (int) db.createEntry("Party", 1, 0, 0xff000000, 0, false, true, 0, 0);
        int cake = (int) db.createEntry("Cake", 1, 0, 0xffff0000, party, false, false, 0, 0);
        db.updateStrike(cake, true);
        int games = (int) db.createEntry("Games", 2, 0, 0xff000000, party, false, true, 0, 0);
        db.createEntry("Quiz", 1, 0, 0xff000000, games, false, false, 0, 0);
        db.close();
        Activity main = openGroup(launch(), shown().indexOf("Party"));
        menu(main, R.id.action_import_export);
        Activity ie = next(main);
        assertTrue(ie instanceof ImportExport);
        click(ie, R.id.rbIEList);
        click(ie, R.id.bIEExport);
        File lijst = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_FOLDER + "/Party.list");
        assertTrue(lijst.exists());

        // A .list sent as generic binary still reaches AcceptText, which shows the folder name and
        // counts three notes, Quiz inside Games included.
        Activity at = open(lijst, "application/octet-stream");
        assertTrue(at instanceof AcceptText);
        assertEquals("Party", text(at, R.id.etATLijstMap));
        assertEquals("3", text(at, R.id.ATgetal));
        click(at, R.id.ATfolderIcon);
        assertEquals(3, ((ListView) at.findViewById(R.id.cvATFalFile)).getCount());

        // Saving under the existing name Party is refused with a toast that names it.
        click(at, R.id.ATOpslaanTerug);
        assertTrue(toast().startsWith(string(R.string.jie_0020) + " \"Party\""));
        // A blank name is refused, and the field is reset to the file's folder name.
        type(at, R.id.etATLijstMap, " ");
        click(at, R.id.ATOpslaanTerug);
        assertEquals(string(R.string.jsg_0015), toast());
        assertEquals("Party", text(at, R.id.etATLijstMap));
        type(at, R.id.etATLijstMap, "Party 2");
        click(at, R.id.ATOpslaanTerug);
        assertEquals(string(R.string.jie_0125), toast());
        assertTrue(at.isFinishing());

        db = db();
        ArrayList<Item> root = db.getItems2(0, false, false, false, false, false);
        // The copy is the first root entry, a group with its today flag set.
        Item kopie = root.get(0);
        assertEquals("Party 2", kopie.getName());
        assertTrue(kopie.getGroup() && kopie.getToday());
        ArrayList<Item> inhoud = db.getItems2(kopie.getRecordnr(), false, false, false, false, false);
        assertEquals("Cake", inhoud.get(0).getName());
        assertTrue(inhoud.get(0).getStrike());
        assertEquals(0xffff0000, inhoud.get(0).getColor());
        // Cake keeps its strike and colour, and Games still holds Quiz, so nesting survives the
        // round trip.
        assertEquals("[Quiz]", db.getItems(inhoud.get(1).getRecordnr()).toString());
        db.close();
    }

    @Test
    public void headerChecks_andTheFolderLimit() throws IOException
    {
        guideDone();
        launch();
        // Only three header lines: refused as a bad file, and the screen closes.
        Activity at = open(listFile("short.list", "DIELB", "false", "3"), "application/octet-stream");
        assertEquals(string(R.string.jie_0110), toast());
        assertTrue(at.isFinishing());
        // Ten header lines, among them DIELB, true, 4 and the Base64 folder name Camp, then two
        // notes.
        String[] kop = {"DIELB", "true", "4", "", b64("Camp"), "", "2", "", "", "", noot(5, 1, "Tent", 1), noot(6, 1, "Pegs", 0)};
        at = open(listFile("new.list", kop), "application/octet-stream");
        // With 4 in the third line the file draws jie_0115, the same refusal as Later.list in
        // ImportExportTest.
        assertEquals(string(R.string.jie_0115), toast());
        assertTrue(at.isFinishing());
        // A foreign first line, even with 3 in the third, is refused as a bad file.
        kop[0] = "LIST";
        kop[2] = "3";
        at = open(listFile("other.list", kop), "application/octet-stream");
        assertEquals(string(R.string.jie_0110), toast());

        DataBase db = db();
        // Nine more root folders make saving Camp back fail with jsg_0025, and no Camp folder
        // appears.
        for (int i = 1; i <= 9; i++) db.createEntry("Folder " + i, i, 0, 0xff000000, 0, false, true, 0, 0);
        db.close();
        kop[0] = "DIELB";
        at = open(listFile("camp.list", kop), "application/octet-stream");
        click(at, R.id.ATOpslaanTerug);
        assertEquals(string(R.string.jsg_0025), toast());
        assertEquals(-1, names(0).indexOf("Camp"));

        // With the second header line false, a note line without delimiters appended and the other
        // save button, the import goes through. jbr_0105 shows and the root list opens; Camp holds
        // only Tent and Pegs, and Tent is not a group.
        kop[1] = "false";
        kop = Arrays.copyOf(kop, kop.length + 1);
        kop[kop.length - 1] = b64("7 unreadable");
        at = open(listFile("camp.list", kop), "application/octet-stream");
        click(at, R.id.ATOpslaanNaar);
        assertEquals(string(R.string.jbr_0105), toast());
        assertTrue(next(at) instanceof MainActivity);
        assertEquals(0, MainActivity.parent);
        db = db();
        int camp = db.getItems2(0, false, false, false, false, false).get(0).getRecordnr();
        assertEquals("Camp", db.getName(camp));
        assertEquals(Arrays.asList("Tent", "Pegs"), db.getItems(camp));
        assertEquals(-1, db.getAllGroupNames().indexOf("Tent"));
        db.close();
    }

    @Test
    public void openedBackupGoesToTheRestoreTab() throws IOException
    {
        guideDone();
        storageMounted();
        Activity main = launch();
        add(main, "Milk");
        ListView menu = main.findViewById(R.id.slider_list);
        // Row 4 of the slider menu opens the backup screen; the typed name is written as a CSV in
        // the app folder.
        menu.performItemClick(null, 4, 4);
        idle();
        Activity br = next(main);
        type(br, R.id.etFileNameB, "mine.csv");
        click(br, R.id.bEnterFileNameB);
        File csv = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, Constants.OBVAVIK_FOLDER + "/mine.csv");
        assertTrue(csv.exists());
        DataBase db = db();
        // Bread is added after the backup, so the restore must remove it.
        db.createEntry("Bread", 5, 0, 0xff000000, 0, false, false, 0, 0);
        db.close();

        br = open(csv, "text/csv");
        assertTrue(br instanceof BackupRestore);
        // Opening the CSV lands on the restore tab, index 1, with the file picker hidden and the
        // file's path shown.
        assertEquals(1, ((TabHost) br.findViewById(R.id.thBckRes)).getCurrentTab());
        assertEquals(View.GONE, br.findViewById(R.id.sFilesR).getVisibility());
        assertTrue(text(br, R.id.tvPathR).endsWith("mine.csv"));
        click(br, R.id.bRestoreR);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(next(br) instanceof MainActivity);
        // After the confirmation the list reopens holding only Milk, the backup's content.
        assertEquals("[Milk]", names(0).toString());

        // The same backup under a .txt name and text/plain also reaches BackupRestore; backing out
        // finishes it without starting anything.
        File kopie = listFile("copy.txt", readAll(csv));
        br = open(kopie, "text/plain");
        assertTrue(br instanceof BackupRestore);
        br.onBackPressed();
        assertTrue(br.isFinishing());
        assertEquals(null, shadowOf(br).getNextStartedActivity());
        // An HTML page sent as binary reaches AcceptText, which refuses it with jata_0045 and
        // closes.
        Activity at = open(listFile("page.html", "<html>", "~~"), "application/octet-stream");
        assertEquals(string(R.string.jata_0045), toast());
        assertTrue(at.isFinishing());
    }

    private static String[] readAll(File file) throws IOException
    {
        // Splits on an optional CR before LF so the lines can be rewritten by listFile with CRLF
        // endings.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r?\n");
    }
}
