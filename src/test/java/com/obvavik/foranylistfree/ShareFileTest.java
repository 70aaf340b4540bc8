/*
 * Robolectric tests for receiving a file that another app shares through ACTION_SEND with an
 * EXTRA_STREAM Uri. The sharing screen copies the file into the image folder that
 * Support.getImagePath reports, offers its base name as the note name, and saves a note pointing
 * at the copy. It either opens MainActivity on the folder or finishes and returns. Tests compare
 * the folder's file list before and after a share to find the copy, so kopieen must be read before
 * each share.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ShareFileTest extends AppTest
{
    /** Another app shares a file: the phone picks the activity by the app's manifest filters. */
    private Activity share(String type, File bestand)
    {
        // The intent carries only a type and a file Uri; resolved lets the manifest filters choose
        // the receiving activity rather than naming it.
        return build(resolved(new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(bestand))));
    }

    private File[] kopieen()
    {
        // File.listFiles gives null when the folder does not exist, so an empty array keeps the
        // callers' counts and list differences working before the first copy.
        File[] files = Support.getImagePath(prefs()).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void sharedPictureBecomesTheTopNoteOfTheFolder() throws IOException
    {
        guideDone();
        launch();
        DataBase db = db();
        int trip = (int) db.createEntry("Trip", 1, 0, 0xff000000, 0, false, true, 0, 0);
        db.createEntry("Hotel", 1, 0, 0xff000000, trip, false, false, 0, 0);
        db.close();
        // The preset folder and today flag are the defaults the sharing screen starts from; the
        // saved note is expected under trip and marked for today.
        prefs().edit().putInt("sharemaprecnr", trip).putBoolean("sharetoday", true).commit();
        File foto = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Download/beach.png");
        // Snapshot taken before sharing, so that removeAll below leaves exactly the copy this
        // share made.
        List<File> oud = Arrays.asList(kopieen());

        Activity at = share("image/png", foto);
        // The screen asks for read access with request code 2 before reading the file; the test
        // grants it and delivers the result itself.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(at).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, shadowOf(at).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        at.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // The offered name is the file name without its extension: beach.png gives "beach".
        assertEquals("beach", ((EditText) at.findViewById(R.id.etATLijstAttachment)).getText().toString());
        List<File> nieuw = new ArrayList<>(Arrays.asList(kopieen()));
        nieuw.removeAll(oud);
        assertEquals(1, nieuw.size());
        File kopie = nieuw.get(0);
        // The copy is renamed to FAL-, eight digits, underscore, six digits and .jpg, even though
        // the source is a png.
        assertTrue(kopie.getName().matches("FAL-\\d{8}_\\d{6}\\.jpg"));

        // The typed name has surrounding spaces, which the saved note does not keep ("Beach day").
        type(at, R.id.etATLijstAttachment, " Beach day ");
        click(at, R.id.ATOpslaanNaar);
        Activity main = next(at);
        assertTrue(main instanceof MainActivity);
        assertEquals(trip, MainActivity.parent);
        db = db();
        Item note = db.getItems2(trip, false, false, false, false, false).get(0);
        db.close();
        assertEquals("Beach day", note.getName());
        assertTrue(note.getPicture());
        assertTrue(note.getToday());
        assertEquals(kopie.getPath(), note.getPath());
        // Saving refers to the copy and leaves the shared original in place.
        assertTrue(foto.exists());
    }

    @Test
    public void nameChecks_missingFile_andCancelRemovesTheCopy() throws IOException
    {
        guideDone();
        launch();
        // With the permission granted up front, the screen reads the file without asking.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        File liedje = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Music/song.mp3");

        Activity at = share("audio/mpeg", liedje);
        // A blank name is refused with jsg_0015, the field goes back to "song", and a second press
        // of save then stores the note at root.
        type(at, R.id.etATLijstAttachment, "  ");
        click(at, R.id.ATOpslaanTerug);
        assertEquals(string(R.string.jsg_0015), toast());
        assertEquals("song", ((EditText) at.findViewById(R.id.etATLijstAttachment)).getText().toString());
        click(at, R.id.ATOpslaanTerug);
        assertTrue(at.isFinishing());
        assertEquals("[song]", names(0).toString());

        // Sharing the same file again clashes with the existing "song", so the message names it
        // and the screen stays open.
        at = share("audio/mpeg", liedje);
        click(at, R.id.ATOpslaanTerug);
        assertTrue(toast().startsWith(string(R.string.jie_0020) + " \"song\""));
        assertFalse(at.isFinishing());

        // A Uri to a file that does not exist ends the share at once with xata_0045.
        at = share("video/mp4", new File(liedje.getParentFile(), "gone.mp4"));
        assertEquals(string(R.string.xata_0045), toast());
        assertTrue(at.isFinishing());

        // Opening a share already makes the copy, which is why the count rises by one; cancel
        // deletes it again and stores nothing.
        int voor = kopieen().length;
        at = share("image/png", file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Download/map.png"));
        assertEquals(voor + 1, kopieen().length);
        click(at, R.id.ATAnnuleer);
        assertEquals(voor, kopieen().length);
        assertTrue(at.isFinishing());
        assertEquals("[song]", names(0).toString());
    }
}
