/*
 * Drives the voice recorder, opened from the list's attachment dialog, through recording, playback
 * and saving. Robolectric starts no services by itself, so opname() and gestopt() act for the
 * phone. opname() builds RecordingService from the next start request and keeps its controller in
 * the opname field. gestopt() later destroys that same controller, so each gestopt() call must
 * follow an opname() call. recorder() grants the microphone permission and builds the
 * VoiceRecording activity that the main screen asked for.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

public class RecorderTest extends AppTest
{
    /**
     * Controller of the service that the latest opname() built, kept for gestopt() to destroy;
     * each new recording replaces it.
     */
    private ServiceController<RecordingService> opname;

    @Test
    public void aRecordingIsMadeByTheServicePlayedBackAndSaved() throws IOException
    {
        guideDone();
        Activity main = launch();
        Activity recorder = recorder(main);
        // Before any recording the play controls stay hidden.
        assertEquals(View.GONE, recorder.findViewById(R.id.VR_play_frame).getVisibility());

        click(recorder, R.id.VR_fab_record);
        // The file lies in the voice folder taken from the preferences, and its name is eight
        // digits, an underscore and six digits, with an .aac ending.
        File file = opname();
        assertEquals(Support.getVoicePath(prefs()), file.getParentFile());
        assertTrue(file.getName().matches("FAL-\\d{8}_\\d{6}\\.aac"));
        // The recorder held by the service must be recording into that same file from the
        // microphone as MPEG-4 with AAC. The service must also be in the foreground with
        // notification 95 on channel FAL_04.
        ShadowMediaRecorder mic = shadowOf(opname.get().mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertEquals(file.getPath(), mic.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, mic.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, mic.getAudioEncoder());
        assertEquals(95, shadowOf(opname.get()).getLastForegroundNotificationId());
        assertEquals("FAL_04", shadowOf(opname.get()).getLastForegroundNotification().getChannelId());
        assertEquals(string(R.string.xvr_0010), text(recorder, R.id.VR_Recording_Status));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.VR_chronometer).getVisibility());

        click(recorder, R.id.VR_fab_record);
        // Stopping releases the recorder and shows the play controls.
        gestopt();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertEquals(string(R.string.xvr_0015), text(recorder, R.id.VR_Recording_Status));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.VR_play_frame).getVisibility());

        ArrayList<MediaPlayer> spelers = new ArrayList<>();
        // The listener catches the MediaPlayer that the playing service creates, and the media
        // info gives the recorded file a duration of 5000 ms for the shadow player.
        ShadowMediaPlayer.setCreateListener((speler, shadow) -> spelers.add(speler));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PlayingService speler = playingService();
        click(recorder, R.id.VR_play);
        View dialog = ((DialogFragment) recorder.getFragmentManager().findFragmentByTag("PlayerDialog")).getView();
        // A single recording shows no track-list controls, only the seek bar.
        for (int id : new int[]{R.id.fab_previous, R.id.fab_next, R.id.fab_shuffle, R.id.fab_repeat, R.id.service_to_foreground}) {
            assertEquals(View.INVISIBLE, dialog.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.seekbar).getVisibility());
        Intent start;
        // Start requests without extras are skipped until the one that carries the play command.
        // That request is handed to the service by hand, because Robolectric does not run it.
        while ((start = shadowOf(app()).getNextStartedService()) != null && start.getExtras() == null) { }
        assertNotNull(start);
        speler.onStartCommand(start, 0, 1);
        // Firing the prepared listener lets the player start, after which it must be playing the
        // recorded file.
        shadowOf(spelers.get(0)).invokePreparedListener();
        assertTrue(spelers.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(spelers.get(0)).getDataSource());

        click(recorder, R.id.bloOpslaan);
        // The result names the file without its .aac ending, and the main list's first item then
        // points at the recording and is marked as audio.
        assertEquals(file.getName(), shadowOf(recorder).getResultIntent().getStringExtra("fileName") + ".aac");
        result(main, recorder);
        Item voice = (Item) ((ListView) main.findViewById(R.id.listview)).getAdapter().getItem(0);
        assertEquals(file.getPath(), voice.getPath());
        assertTrue(voice.getAudio());
    }

    @Test
    public void recordingAgainDropsTheFirstFileAndLeavingOrBackWhileRecordingIsHandled() throws IOException
    {
        guideDone();
        Activity main = launch();
        Activity recorder = recorder(main);
        click(recorder, R.id.VR_fab_record);
        File eerste = opname();
        // The first recording is stopped, and after a second's pause a new one starts; the first
        // file must then be gone and the second present.
        click(recorder, R.id.VR_fab_record);
        gestopt();
        sleep(1000);
        click(recorder, R.id.VR_fab_record);
        File tweede = opname();
        assertFalse(eerste.exists());
        assertTrue(tweede.exists());

        // Leaving the screen while recording shows a warning toast.
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(recorder);
        assertEquals(string(R.string.jrs_0015), toast());

        // Back while recording stops the service, deletes the unsaved file and closes the screen
        // as cancelled, so the main list stays empty.
        recorder.onBackPressed();
        gestopt();
        assertFalse(tweede.exists());
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        result(main, recorder);
        assertEquals(0, names(0).size());
    }

    /**
     * The phone's part when the recorder starts RecordingService: the service runs the start, the
     * microphone writes the file, and the service shows among the running ones.
     */
    private File opname() throws IOException
    {
        Intent start = shadowOf(app()).getNextStartedService();
        assertNotNull("no recording started", start);
        assertEquals(RecordingService.class.getName(), start.getComponent().getClassName());
        // Calling create() and then startCommand() runs the service for this intent; the path that
        // the recorder writes to comes from the intent's filePath extra.
        opname = Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        File file = new File(start.getStringExtra("filePath"));
        // The shadow recorder writes nothing, so three bytes are written here to make the file
        // exist for the later exists() checks.
        try (FileOutputStream uit = new FileOutputStream(file)) {
            uit.write(new byte[]{1, 2, 3});
        }
        running(RecordingService.class);
        return file;
    }

    /** The phone's part when the recorder stops RecordingService. */
    private void gestopt()
    {
        Intent stop = shadowOf(app()).getNextStoppedService();
        assertNotNull("recording not stopped", stop);
        assertEquals(RecordingService.class.getName(), stop.getComponent().getClassName());
        // Destroying the controller that opname() kept ends the service.
        opname.destroy();
        running();
    }

    /** The attachment dialog's voice button, with the microphone permission granted. */
    private Activity recorder(Activity main)
    {
        // A long click on the add button opens the attachment dialog, and its voice button asks
        // for permissions.
        main.findViewById(R.id.fab_add).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bVoice).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        grant(request.requestedPermissions);
        // The request result reports both permissions as granted, after which main starts the
        // recorder for a result.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The started intent is only peeked, so it stays queued, and build() makes the activity
        // from it.
        Activity recorder = build(shadowOf(main).peekNextStartedActivityForResult().intent);
        assertTrue(recorder instanceof VoiceRecording);
        return recorder;
    }
}
