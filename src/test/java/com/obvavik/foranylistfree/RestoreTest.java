/*
 * Drives the restore tab of the backup screen under Robolectric. Each test writes a backup through
 * the backup tab or plants files straight into the app folder. It then picks a file in
 * R.id.sFilesR and either previews it with R.id.bToonInhoudR or restores it through R.id.bRestoreR
 * and a confirm dialog. Finally it checks the toast, the stored notes and the preferences.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RestoreTest extends AppTest
{
    /**
     * This is the folder the app writes backups to, so tests can plant, append to or delete files
     * without going through the screen.
     */
    private final File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");

    /**
     * Mounted storage and the write permission must be in place before any file is written.
     * Emptying the folder keeps files from earlier tests out of the spinner.
     */
    @Before
    public void phone()
    {
        storageMounted();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        emptyAppFolder();
    }

    @Test
    public void aBackupIsPreviewedAndRestoredWithItsPreferencesButNotTheLimitFlag()
    {
        guideDone();
        note("Milk", false);
        note("Bread", true);
        // Both preferences are set before the backup is written, so the file captures
        // swipeleftoptie 1 and extra true.
        prefs().edit().putInt("swipeleftoptie", 1).putBoolean("extra", true).commit();
        Activity backup = drawerRow(launch(), 4);
        type(backup, R.id.etFileNameB, "mine.csv");
        click(backup, R.id.bEnterFileNameB);

        // These changes come after the backup: an extra note and opposite preference values, which
        // the restore is then checked against.
        note("Tea", false);
        prefs().edit().putInt("swipeleftoptie", 2).putBoolean("extra", false).commit();
        restoreTab(backup);
        choose(backup, R.id.sFilesR, "mine.csv");
        click(backup, R.id.bToonInhoudR);
        ListView preview = backup.findViewById(R.id.Backup_File_Listview);
        ArrayList<String> shown = new ArrayList<>();
        // The preview lists deleted items as well, so they are marked here to tell them apart.
        // Sorting removes any dependence on the order in the file.
        for (int i = 0; i < preview.getAdapter().getCount(); i++) {
            Item item = (Item) preview.getAdapter().getItem(i);
            shown.add(item.getName() + (item.getDeleted() ? " (deleted)" : ""));
        }
        Collections.sort(shown);
        assertEquals("[Bread (deleted), Milk]", shown.toString());

        click(backup, R.id.bRestoreR);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.jbr_0025), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.jbr_0100), toast());
        // Tea, added after the backup, is gone. Bread comes back archived, so it is not among the
        // shown names.
        assertEquals("[Milk]", names(0).toString());
        // swipeleftoptie comes back from the file as 1, while extra stays false rather than taking
        // the true held in the file.
        assertEquals(1, prefs().getInt("swipeleftoptie", 0));
        assertFalse(prefs().getBoolean("extra", true));
        // After a restore the screen hands over to MainActivity, which does not open in the today
        // view.
        Activity main = follow(backup);
        assertTrue(main instanceof MainActivity);
        assertFalse(MainActivity.today);
    }

    @Test
    public void aDamagedContactLineIsSkippedAndTheRestRestored() throws IOException
    {
        guideDone();
        note("Milk", false);
        Activity backup = drawerRow(launch(), 4);
        type(backup, R.id.etFileNameB, "mine.csv");
        click(backup, R.id.bEnterFileNameB);
        // One extra line is appended after the app has written the file.
        Files.write(new File(folder, "mine.csv").toPath(), "99\r\n".getBytes(), StandardOpenOption.APPEND);

        note("Tea", false);
        restoreTab(backup);
        choose(backup, R.id.sFilesR, "mine.csv");
        click(backup, R.id.bRestoreR);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The restore still goes through, but it reports jbr_0105 instead of jbr_0100, and the
        // backup's notes replace the list, so Tea is removed.
        assertEquals(string(R.string.jbr_0105), toast());
        assertEquals("[Milk]", names(0).toString());
    }

    @Test
    public void unreadableEmptyBadAndNewerFilesAreRefused() throws IOException
    {
        guideDone();
        note("Milk", false);
        // Files are planted before launch so the spinner lists them. They differ in their first
        // line or in how far they run.
        write("a-gone.csv", "31\r\n");
        write("b-empty.csv", "");
        write("c-text.csv", "Milk\r\nBread\r\n");
        write("d-short.csv", "31\r\n~~\r\n3\r\n");
        write("e-newer.csv", "32\r\n~~\r\n");
        write("f-short.csv", "20\r\n~~\r\n3\r\n");
        Activity backup = drawerRow(launch(), 4);
        restoreTab(backup);

        choose(backup, R.id.sFilesR, "a-gone.csv");
        // The file is deleted after it is chosen, so the spinner still offers a file that can no
        // longer be read.
        new File(folder, "a-gone.csv").delete();
        click(backup, R.id.bToonInhoudR);
        assertEquals(string(R.string.jbr_0030), toast());
        choose(backup, R.id.sFilesR, "b-empty.csv");
        click(backup, R.id.bToonInhoudR);
        assertEquals(string(R.string.jbr_0036), toast());
        choose(backup, R.id.sFilesR, "c-text.csv");
        click(backup, R.id.bToonInhoudR);
        assertEquals(string(R.string.jbr_0035), toast());
        choose(backup, R.id.sFilesR, "d-short.csv");
        click(backup, R.id.bToonInhoudR);
        assertEquals(string(R.string.jbr_0035), toast());
        choose(backup, R.id.sFilesR, "f-short.csv");
        click(backup, R.id.bToonInhoudR);
        // This file brings no toast, only an empty preview.
        assertEquals(0, ((ListView) backup.findViewById(R.id.Backup_File_Listview)).getAdapter().getCount());
        choose(backup, R.id.sFilesR, "e-newer.csv");
        // This file is refused only at restore time, after confirming. The list is left as it was
        // and no further activity is started.
        click(backup, R.id.bRestoreR);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.jbr_0040), toast());
        assertEquals("[Milk]", names(0).toString());
        assertTrue(next(backup) == null);
    }

    /**
     * Adds a top-level note and, when deleted is true, archives it so the backup holds it as
     * deleted.
     */
    private void note(String name, boolean deleted)
    {
        int rec = noteOrGroup(name, 0, false, false);
        if (deleted) {
            archived(rec);
        }
    }

    private void write(String name, String text) throws IOException
    {
        write(new File(folder, name), text);
    }

    /**
     * Tab 1 is the restore tab. idle() lets it settle before a file is chosen.
     */
    private void restoreTab(Activity backup)
    {
        ((TabHost) backup.findViewById(R.id.thBckRes)).setCurrentTab(1);
        idle();
    }
}
