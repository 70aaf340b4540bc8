package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

public class AttachmentTest extends AppTest
{
    private final ArrayList<Activity> geopend = new ArrayList<>();

    /** The phone's part when a screen is left: it is paused, so its receiver no longer listens. */
    @After
    public void verlaat()
    {
        for (Activity activity : geopend) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        geopend.clear();
    }

    @Test
    public void theThumbnailOpensThePictureTheAudioOrAnotherApp() throws Exception
    {
        guideDone();
        File cat = bestand(Constants.EXTERNAL_STORAGE_DIRECTORY, "Pictures/cat.png");
        File song = bestand(Constants.EXTERNAL_STORAGE_DIRECTORY, "Music/song.mp3");
        File manual = bestand(Constants.EXTERNAL_STORAGE_DIRECTORY, "Documents/manual.pdf");
        attachment("Cat", cat, -1, 1);
        attachment("Song", song, -2, 2);
        attachment("Manual", manual, -2, 3);
        PlayingService speler = Robolectric.buildService(PlayingService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlayingService.class), speler.onBind(null));
        Activity main = start();

        thumbnail(main, "Cat").performClick();
        Intent viewer = started(main);
        assertEquals(PictureViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("positionDefaultPicture", -1));
        assertEquals(Arrays.asList(cat.getPath()), PictureViewer.pictures);

        thumbnail(main, "Manual").performClick();
        idle();
        assertEquals(string(R.string.jie_0090), toast());
        ShadowPackageManager apps = shadowOf(app().getPackageManager());
        ComponentName lezer = new ComponentName("org.example.reader", "org.example.reader.View");
        apps.addActivityIfNotPresent(lezer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        apps.addIntentFilterForActivity(lezer, pdf);
        thumbnail(main, "Manual").performClick();
        Intent extern = started(main);
        assertEquals(Intent.ACTION_VIEW, extern.getAction());
        assertEquals("application/pdf", extern.getType());
        assertEquals("com.obvavik.foranylistfree.fileprovider", extern.getData().getAuthority());

        thumbnail(main, "Song").performClick();
        idle();
        Fragment dialoog = main.getFragmentManager().findFragmentByTag("PlayerDialog");
        assertTrue(dialoog instanceof PlayerDialog);
        assertEquals(Arrays.asList(song.getPath()), dialoog.getArguments().getStringArrayList("paths"));
    }

    @Test
    public void aMovedFileIsFoundAndItsPathRelinked() throws IOException
    {
        guideDone();
        File oud = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "Old");
        File verplaatst = bestand(Constants.EXTERNAL_STORAGE_DIRECTORY, "Moved/dog.png");
        File download = bestand(Constants.DOWNLOAD_DIRECTORY, "scan (1).pdf");
        int dog = attachment("Dog", new File(oud, "dog.png"), -1, 1);
        int scan = attachment("Scan", new File(oud, "scan.pdf"), -2, 2);
        int ghost = attachment("Ghost", new File(oud, "ghost.png"), -1, 3);
        Activity main = start();

        zoek(main, "Dog");
        assertEquals(verplaatst.getPath(), item(dog).getPath());
        assertEquals(verplaatst.getPath(), DynamicListView.mItemList2.get(0).getPath());

        zoek(main, "Scan");
        File hernoemd = new File(download.getParentFile(), "scan.pdf");
        assertTrue(hernoemd.exists());
        assertEquals(hernoemd.getPath(), item(scan).getPath());

        zoek(main, "Ghost");
        assertEquals(new File(oud, "ghost.png").getPath(), item(ghost).getPath());
    }

    /** Taps the search icon of a row whose file is missing, and waits for the search to end. */
    private void zoek(Activity main, String name)
    {
        thumbnail(main, name).performClick();
        assertEquals(View.VISIBLE, row(main, name).findViewById(R.id.ma_ProgressBar1).getVisibility());
        long tot = System.nanoTime() + 10_000_000_000L;
        while (MainActivity.mFindFileReplacePath.getStatus() != AsyncTask.Status.FINISHED) {
            assertTrue("search did not end", System.nanoTime() < tot);
            idle();
            sleep();
        }
        idle();
    }

    /** The row's thumbnail, once the picture loader has shown it. */
    private View thumbnail(Activity main, String name)
    {
        long tot = System.nanoTime() + 10_000_000_000L;
        View duim = row(main, name).findViewById(R.id.ma_picture);
        while (duim.getVisibility() != View.VISIBLE) {
            assertTrue("no thumbnail for " + name, System.nanoTime() < tot);
            idle();
            sleep();
            duim = row(main, name).findViewById(R.id.ma_picture);
        }
        return duim;
    }

    private static void sleep()
    {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A small file on the phone's storage; a picture when it ends in .png. */
    private File bestand(File map, String pad) throws IOException
    {
        File file = new File(map, pad);
        file.getParentFile().mkdirs();
        try (FileOutputStream uit = new FileOutputStream(file)) {
            if (pad.endsWith(".png")) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, uit);
            } else {
                uit.write(1);
            }
        }
        return file;
    }

    /** A note with an attachment as the app stores it: name, record separator, path; group -1 picture, -2 document. */
    private int attachment(String name, File file, int soort, int order)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name + "\u001e" + file.getPath(), order, order, Color.BLACK, 0, false, false, 0, 0);
        db.updateGroup(rec, soort);
        db.close();
        return rec;
    }

    /** The launcher's start, once the reminders that StartActivity sets in its own thread are in. */
    private Activity start()
    {
        verlaat();
        Activity main = launch();
        geopend.add(main);
        while (!StartActivity.remindersAreSet) {
            Thread.yield();
        }
        return main;
    }

    private Item item(int rec)
    {
        DataBase db = db();
        Item item = db.getSingleItem(rec, false);
        db.close();
        return item;
    }

    private View row(Activity main, String name)
    {
        DynamicListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
