/*
 * Exercises the backup screen end to end under Robolectric. It covers reaching the screen from
 * drawer row 4, the storage permission request, writing the CSV into the ObvaVik folder, the
 * refusal toasts, the overwrite and wipe confirmations, sending through the file provider, and
 * deleting old backups. The @Before step mounts storage and empties the app folder, so each test
 * starts with no files. Tests seed notes with noteOrGroup, then check toasts, files on disk, the
 * database and the shown list.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BackupTest extends AppTest
{
    /**
     * Backups are expected to land here; every file name and count assertion reads this folder.
     */
    private final File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");

    @Before
    public void phone()
    {
        storageMounted();
        emptyAppFolder();
    }

    @Test
    public void aBackupIsWrittenToTheNamedCsvFileAfterStoragePermission() throws IOException
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        noteOrGroup("Bread", 0, false, false);
        Activity main = launch();
        ListView drawer = main.findViewById(R.id.slider_list);
        // Drawer row 4 leads to backup; without the permission the click first starts a permission
        // request instead of the screen.
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(main).getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 1 after granting, and this
        // is what sends the activity on to BackupRestore.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Activity backup = follow(main);
        assertTrue(backup instanceof BackupRestore);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The default name is the jbr_0010 string, a space, today's date in yyyy-MM-dd form, and
        // .csv.
        String name = string(R.string.jbr_0010) + " " + today + ".csv";
        assertEquals(name, text(backup, R.id.etFileNameB));

        click(backup, R.id.bEnterFileNameB);
        assertEquals(string(R.string.jbr_0102), toast());
        String content = new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
        // Only the leading characters and one marker string are checked, not the whole file
        // layout.
        assertTrue(content.startsWith("31\r\n~~\r\n"));
        assertTrue(content.contains("Prilo-tabel-Prilo"));
        // The mail and wipe buttons become visible only after a successful write; the wipe test
        // sees the wipe button INVISIBLE beforehand.
        assertEquals(View.VISIBLE, backup.findViewById(R.id.bEmailFileB).getVisibility());
        assertEquals(View.VISIBLE, backup.findViewById(R.id.bWissenB).getVisibility());

        type(backup, R.id.etFileNameB, "lists");
        click(backup, R.id.bEnterFileNameB);
        assertTrue(new File(folder, "lists.csv").isFile());
        // After saving under a typed name, the field shows that name with .csv added.
        assertEquals("lists.csv", text(backup, R.id.etFileNameB));

        click(backup, R.id.bKlaarB);
        assertTrue(follow(backup) instanceof MainActivity);
    }

    @Test
    public void aBackupIsRefusedForAnEmptyDatabaseOrABadNameAndOverwritesOnlyWhenConfirmed() throws IOException
    {
        guideDone();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity backup = drawerRow(launch(), 4);
        // No notes exist yet, so the empty database is refused with jbr_0120.
        click(backup, R.id.bEnterFileNameB);
        assertEquals(string(R.string.jbr_0120), toast());

        noteOrGroup("Milk", 0, false, false);
        type(backup, R.id.etFileNameB, "lists.txt");
        click(backup, R.id.bEnterFileNameB);
        // Refusals checked in turn: a wrong extension, a forbidden character, an empty name, then
        // unmounted storage.
        assertEquals(string(R.string.jbr_0045), toast());
        type(backup, R.id.etFileNameB, "a?b.csv");
        click(backup, R.id.bEnterFileNameB);
        assertEquals(string(R.string.jbr_0050), toast());
        int toasts = ShadowToast.shownToastCount();
        type(backup, R.id.etFileNameB, "");
        click(backup, R.id.bEnterFileNameB);
        // An unchanged toast count shows that the empty name is ignored without any message.
        assertEquals(toasts, ShadowToast.shownToastCount());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        type(backup, R.id.etFileNameB, "lists.csv");
        click(backup, R.id.bEnterFileNameB);
        assertEquals(string(R.string.jbr_0055), toast());
        // None of the refused attempts put a file in the folder.
        assertEquals(0, folder.list().length);

        storageMounted();
        File old = new File(folder, "lists.csv");
        // A three-byte file lets its length show whether the backup replaced it.
        write(old, "old");
        click(backup, R.id.bEnterFileNameB);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.jbr_0060), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining the overwrite question keeps the old three bytes.
        assertEquals(3, old.length());
        click(backup, R.id.bEnterFileNameB);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming replaces the file with a real backup, checked only as longer than 100 bytes.
        assertTrue(old.length() > 100);
    }

    @Test
    public void aBackupIsSentThroughTheFileProvider()
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity backup = drawerRow(launch(), 4);
        type(backup, R.id.etFileNameB, "mail.csv");
        click(backup, R.id.bEnterFileNameB);
        click(backup, R.id.bEmailFileB);

        // The mail button starts a chooser wrapping ACTION_SEND, whose stream is a content URI
        // under the app's fileprovider authority rather than a plain file path.
        Intent chooser = started(backup);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app().getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/ObvaVik/mail.csv"));
    }

    @Test
    public void wipingAfterABackupEmptiesTheDatabase()
    {
        guideDone();
        noteOrGroup("Milk", 0, false, false);
        noteOrGroup("Bread", 0, false, false);
        // A nonzero groepitemsperloc makes it visible that wiping resets the preference to 0.
        prefs().edit().putInt("groepitemsperloc", 7).commit();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity backup = drawerRow(launch(), 4);
        assertEquals(View.INVISIBLE, backup.findViewById(R.id.bWissenB).getVisibility());
        click(backup, R.id.bEnterFileNameB);

        click(backup, R.id.bWissenB);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.jbr_0080), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.jbr_0085), toast());
        // After the wipe, the root list in the database is empty, the preference is 0, and the
        // MainActivity that follows shows no rows in mItemList2.
        assertEquals(0, names(0).size());
        assertEquals(0, prefs().getInt("groepitemsperloc", -1));
        Activity main = follow(backup);
        assertTrue(main instanceof MainActivity);
        assertEquals(0, DynamicListView.mItemList2.size());
    }

    @Test
    public void oldBackupFilesAreDeletedWhenSelected() throws IOException
    {
        guideDone();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder.mkdirs();
        write(new File(folder, "one.csv"), "1");
        // Both extension cases are offered, while notes.txt must not be; the extensie extra of
        // .csv narrows the list to two rows.
        write(new File(folder, "two.CSV"), "2");
        write(new File(folder, "notes.txt"), "3");
        Activity backup = drawerRow(launch(), 4);

        menu(backup, R.id.action_brwisfiles);
        Activity wis = next(backup);
        assertEquals(".csv", wis.getIntent().getStringExtra("extensie"));
        ListView list = wis.findViewById(R.id.Wf_Listview);
        assertEquals(2, list.getAdapter().getCount());
        // action_stdalles selects every row, then OK deletes them and finishes the screen.
        menu(wis, R.id.action_stdalles);
        click(wis, R.id.bWfOk);
        assertTrue(wis.isFinishing());
        assertEquals("[notes.txt]", java.util.Arrays.toString(folder.list()));

        menu(backup, R.id.action_brwisfiles);
        wis = next(backup);
        // With no .csv files left, the empty view shows the xbr_0045 text.
        assertEquals(View.VISIBLE, wis.findViewById(R.id.Wf_Empty_view).getVisibility());
        assertEquals(string(R.string.xbr_0045), text(wis, R.id.Wf_Empty_view));
    }
}
