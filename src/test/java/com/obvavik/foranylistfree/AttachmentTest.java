/*
 * Robolectric tests of tapping the attachment thumbnail of a note in the main list. The first test
 * checks where each file type leads: a picture opens PictureViewer, a PDF reaches an outside
 * viewer only once one is installed, and an audio file opens PlayerDialog. The second test stores
 * paths to files that are not there and checks whether the search started by zoek relinks the path
 * or leaves it.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class AttachmentTest extends AppTest
{
    @Test
    public void theThumbnailOpensThePictureTheAudioOrAnotherApp() throws Exception
    {
        guideDone();
        File cat = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Pictures/cat.png");
        File song = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Music/song.mp3");
        File manual = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Documents/manual.pdf");
        attachment("Cat", cat, -1, 1);
        attachment("Song", song, -2, 2);
        attachment("Manual", manual, -2, 3);
        playingService();
        Activity main = launchWithRemindersSet();

        thumbnail(main, "Cat").performClick();
        Intent viewer = started(main);
        assertEquals(PictureViewer.class.getName(), viewer.getComponent().getClassName());
        // A single picture opens at index 0, and the static pictures list holds only its path.
        assertEquals(0, viewer.getIntExtra("positionDefaultPicture", -1));
        assertEquals(Arrays.asList(cat.getPath()), PictureViewer.pictures);

        thumbnail(main, "Manual").performClick();
        idle();
        // With no PDF reader present, the tap shows jie_0090 and starts nothing.
        assertEquals(string(R.string.jie_0090), toast());
        pdfReader();
        thumbnail(main, "Manual").performClick();
        Intent extern = started(main);
        assertEquals(Intent.ACTION_VIEW, extern.getAction());
        assertEquals("application/pdf", extern.getType());
        // The file goes out as a content URI from the app's own file provider.
        assertEquals("com.obvavik.foranylistfree.fileprovider", extern.getData().getAuthority());

        thumbnail(main, "Song").performClick();
        idle();
        Fragment dialoog = main.getFragmentManager().findFragmentByTag("PlayerDialog");
        assertTrue(dialoog instanceof PlayerDialog);
        // The player gets its paths through fragment arguments, here only the song.
        assertEquals(Arrays.asList(song.getPath()), dialoog.getArguments().getStringArrayList("paths"));
    }

    @Test
    public void aMovedFileIsFoundAndItsPathRelinked() throws IOException
    {
        guideDone();
        File oud = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "Old");
        File verplaatst = file(Constants.EXTERNAL_STORAGE_DIRECTORY, "Moved/dog.png");
        File download = file(Constants.DOWNLOAD_DIRECTORY, "scan (1).pdf");
        int dog = attachment("Dog", new File(oud, "dog.png"), -1, 1);
        int scan = attachment("Scan", new File(oud, "scan.pdf"), -2, 2);
        int ghost = attachment("Ghost", new File(oud, "ghost.png"), -1, 3);
        int readme = attachment("Readme", new File(oud, "readme"), -2, 4);
        Activity main = launchWithRemindersSet();

        zoek(main, "Dog");
        // dog.png exists only under Moved, and the found path is stored both in the item and in
        // the in-memory list.
        assertEquals(verplaatst.getPath(), item(dog).getPath());
        assertEquals(verplaatst.getPath(), DynamicListView.mItemList2.get(0).getPath());

        zoek(main, "Readme");
        assertTrue(download.exists());
        // The Readme search leaves the downloaded file and Readme's path as they were.
        assertEquals(new File(oud, "readme").getPath(), item(readme).getPath());

        zoek(main, "Scan");
        File hernoemd = new File(download.getParentFile(), "scan.pdf");
        assertTrue(hernoemd.exists());
        // After the Scan search a scan.pdf exists beside the download, and Scan's path points to
        // it.
        assertEquals(hernoemd.getPath(), item(scan).getPath());

        zoek(main, "Ghost");
        // No ghost.png exists anywhere, so its path stays unchanged.
        assertEquals(new File(oud, "ghost.png").getPath(), item(ghost).getPath());
    }

    /** Taps the search icon of a row whose file is missing, and waits for the search to end. */
    private void zoek(Activity main, String name)
    {
        thumbnail(main, name).performClick();
        assertEquals(View.VISIBLE, row(main, name).findViewById(R.id.ma_ProgressBar1).getVisibility());
        // Polls the static task's status; idle afterwards runs its result on the main looper.
        waitUntil("search did not end", () -> MainActivity.mFindFileReplacePath.getStatus() == AsyncTask.Status.FINISHED);
        idle();
    }
}
