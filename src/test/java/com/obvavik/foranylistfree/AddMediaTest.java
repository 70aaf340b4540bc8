/*
 * Robolectric tests for notes and persons made from media: camera photos and videos, voice
 * recordings and picked audio files. The helpers play the other side: capture writes the file that
 * the app's EXTRA_OUTPUT uri names and answers RESULT_OK, pickAudio answers a music pick with a
 * uri from a media provider registered under MediaStore.AUTHORITY, and attachment opens the
 * attachment dialog by long-pressing the plus button. Each test then checks the list rows, their
 * files on disk and the database, and also covers cancelled captures, a phone without a camera,
 * duplicate and missing audio files, and permissions granted late.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AddMediaTest extends AppTest
{
    @Test
    public void aPhotoAndAVideoFromTheCameraBecomeNotesWithTheirFiles() throws IOException
    {
        guideDone();
        camera();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = launch();

        click(main, R.id.bUpdate3);
        // The add button shows a dialog first; its positive button leads to the photo capture,
        // which is checked with request code 8.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        capture(main, 8);
        Item photo = listItem(main, 0);
        assertTrue(photo.getName().startsWith("FAL-"));
        assertTrue(photo.getPicture());
        assertTrue(photo.getPath().endsWith(photo.getName() + ".jpg"));
        assertTrue(new File(photo.getPath()).length() > 0);

        attachment(main, R.id.bVideo);
        capture(main, 64);
        Item video = listItem(main, 1);
        assertTrue(video.getVideo());
        assertTrue(video.getPath().endsWith(".mp4"));
        assertTrue(new File(video.getPath()).length() > 0);
        DataBase db = db();
        assertEquals(2, db.getItemsAI(0).size());
        assertTrue(db.getSingleItem(photo.getRecordnr(), false).getPicture());
        // The video reads back from the database with its document flag set.
        assertTrue(db.getSingleItem(video.getRecordnr(), false).getDocument());
        db.close();
    }

    @Test
    public void aPhotoTakenInPersonsBecomesAPerson() throws IOException
    {
        guideDone();
        camera();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity persons = persons();
        // In persons the camera is reached by a long press on the add button, followed by the same
        // confirmation dialog.
        persons.findViewById(R.id.bUpdate3).performLongClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        capture(persons, 8);
        Item person = listItem(persons, 0);
        assertTrue(person.getGroup());
        assertTrue(person.getPicture());
        assertTrue(new File(person.getPath()).exists());
        assertEquals("[" + person.getName() + "]", names(-2).toString());
    }

    @Test
    public void aCancelledCaptureOrAPhoneWithoutCameraAddsNothing()
    {
        guideDone();
        camera();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = launch();
        attachment(main, R.id.bPhoto);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8, capture.requestCode);
        // A cancelled capture returns no data; the app shows the jma_0310 toast, and the later
        // assertion confirms that no note was added.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(string(R.string.jma_0310), toast());

        // Without the camera feature the add button only shows a toast, so the list stays empty.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        click(main, R.id.bUpdate3);
        assertEquals(string(R.string.jma_0250), toast());
        assertEquals(0, names(0).size());
    }

    @Test
    public void aVoiceRecordingBecomesAnAudioNote()
    {
        guideDone();
        Activity main = launch();
        attachment(main, R.id.bVoice);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Recording asks for two permissions at once with request code 4, hence the two grant
        // results.
        assertEquals(4, request.requestCode);
        grant(request.requestedPermissions);
        main.onRequestPermissionsResult(4, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Activity recorder = build(shadowOf(main).peekNextStartedActivityForResult().intent);
        assertTrue(recorder instanceof VoiceRecording);
        // Saving before anything has been recorded keeps the recorder open.
        click(recorder, R.id.bloOpslaan);
        assertFalse(recorder.isFinishing());
        // Two taps on the record button start and stop a recording; saving then finishes the
        // recorder, and result hands its answer back to main.
        click(recorder, R.id.VR_fab_record);
        click(recorder, R.id.VR_fab_record);
        click(recorder, R.id.bloOpslaan);
        result(main, recorder);
        Item voice = listItem(main, 0);
        assertTrue(voice.getName().startsWith("FAL-"));
        assertTrue(voice.getAudio());
        assertEquals(voice.getName() + ".aac", new File(voice.getPath()).getName());

        attachment(main, R.id.bVoice);
        recorder = build(shadowOf(main).peekNextStartedActivityForResult().intent);
        click(recorder, R.id.VR_fab_record);
        // This time recording is started and bloAn is clicked instead of saving, so the cancel
        // toast shows and the note count stays at one.
        click(recorder, R.id.bloAn);
        result(main, recorder);
        assertEquals(string(R.string.jma_0310), toast());
        assertEquals(1, names(0).size());
    }

    @Test
    public void aPickedAudioFileBecomesANoteNamedAfterIt() throws IOException
    {
        guideDone();
        MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File song = new File(music, "My_song.mp3");
        // The song file exists on disk, while Gone.mp3 is registered with the provider but never
        // written.
        new FileOutputStream(song).close();
        Uri songUri = media.voegAudioToe(song);
        Uri gone = media.voegAudioToe(new File(music, "Gone.mp3"));
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = launch();

        // Three picks: the song, the same song again, and the missing file, which gives the
        // algemeen_0100 toast.
        pickAudio(main, songUri);
        pickAudio(main, songUri);
        pickAudio(main, gone);
        assertEquals(string(R.string.algemeen_0100), toast());
        assertEquals("My song", listItem(main, 0).getName());
        assertTrue(listItem(main, 0).getAudio());
        assertEquals(song.getAbsolutePath(), listItem(main, 0).getPath());
        // Picking a file already in the list adds a second note whose name gets a suffix of 8
        // digits, an underscore and 6 digits in parentheses; the underscore of the file name
        // became a space in both names.
        assertTrue(listItem(main, 1).getName().matches("My song \\(\\d{8}_\\d{6}\\)"));
        assertEquals(2, names(0).size());

        // With activity checking on, nothing resolves the music pick, so the jie_0090 toast shows.
        shadowOf(app()).checkActivities(true);
        attachment(main, R.id.bMusic);
        assertEquals(string(R.string.jie_0090), toast());
    }

    @Test
    public void aVideoAskedForBeforeStorageIsGrantedIsFilmed() throws IOException
    {
        guideDone();
        camera();
        Activity main = launch();
        attachment(main, R.id.bVideo);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Storage is not granted at the start, so the video button asks for it first; after the
        // grant, the capture with request code 64 starts without another tap.
        grant(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        capture(main, 64);
        assertTrue(listItem(main, 0).getVideo());
    }

    /**
     * The camera app's part: it writes the file that the app's uri names (in the app's image or
     * video folder) and answers RESULT_OK.
     */
    private void capture(Activity main, int requestCode) throws IOException
    {
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Request code 8 is the photo capture, whose file goes in the image folder; any other code
        // writes to the video folder. The file name is the uri's last path segment, so the app
        // finds the file where it expects it.
        File folder = requestCode == 8 ? Support.getImagePath(prefs()) : Support.getVideoPath(prefs());
        try (OutputStream out = new FileOutputStream(new File(folder, output.getLastPathSegment()))) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The audio picker's part: it answers the pick with the chosen file. */
    private void pickAudio(Activity main, Uri audio)
    {
        // Each call opens the dialog anew, so every pick is a fresh round trip with request code
        // 32.
        attachment(main, R.id.bMusic);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(32, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(audio));
        idle();
    }

    /** Long press on the plus button, then a button of the attachment dialog. */
    private void attachment(Activity main, int button)
    {
        main.findViewById(R.id.fab_add).performLongClick();
        idle();
        // The button is looked up in the latest dialog, so the attachment dialog must be the one
        // just opened.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }
}
