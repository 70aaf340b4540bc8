/*
 * Tests audio playback for the app's audio notes. Tapping a thumbnail opens the PlayerDialog
 * fragment, which binds to and starts PlayingService; the service can move to the foreground with
 * a notification whose actions control it. The test plays the phone's part: start() makes one
 * service instance and records every MediaPlayer that is created, opdracht() hands that service
 * each start intent that carries extras or an action, and speelt() fires the prepared listener on
 * the newest player. song() and inFolder() make the files and their tags and lengths known to
 * Robolectric's media shadows before the app launches.
 */
package com.obvavik.foranylistfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTest
{
    /**
     * The create listener set in start() appends each new player, so the last entry is always the
     * current one.
     */
    private final ArrayList<MediaPlayer> spelers = new ArrayList<>();
    /**
     * The one service instance, made in start(), that opdracht() and actie() work with.
     */
    private PlayingService service;

    @Test
    public void theDialogPlaysSeeksAndStepsThroughTheListsAudio() throws IOException
    {
        guideDone();
        // Worked lengths: 3725000 ms is 1 h 2 min 5 s, shown as "01:02:05"; 60000 ms is shown as
        // "01:00".
        song("One", "one.mp3", "First song", "Band", 125000, 1);
        song("Two", "two.mp3", "Second song", "", 3725000, 2);
        song("Three", "three.mp3", null, null, 60000, 3);
        Activity main = start();

        thumbnail(main, "Two").performClick();
        // Two has an empty artist, so the artist view is GONE; Three has no tags, so its title
        // falls back to the note's name.
        View dialog = dialog(main);
        assertEquals("Second song", text(dialog, R.id.title_text_view));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text_view).getVisibility());
        assertEquals("01:02:05", text(dialog, R.id.file_length_text_view));
        speelt("two.mp3");

        // Playback has already started, so the first tap pauses and the second resumes.
        click(dialog, R.id.fab_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(speler()).getState());
        click(dialog, R.id.fab_play);
        assertTrue(speler().isPlaying());

        SeekBar seek = dialog.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would call it; after one
        // second of looper time the position has advanced from 61000 to 62000, shown as 00:01:02.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 61000, true);
        idle();
        assertEquals(61000, speler().getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01:02", text(dialog, R.id.current_progress_text_view));
        assertEquals(62000, seek.getProgress());

        // Next from Three wraps around to One, and previous from One wraps back to Three.
        click(dialog, R.id.fab_next);
        speelt("three.mp3");
        assertEquals("Three", text(dialog, R.id.title_text_view));
        assertEquals("01:00", text(dialog, R.id.file_length_text_view));
        click(dialog, R.id.fab_next);
        speelt("one.mp3");
        assertEquals("First song", text(dialog, R.id.title_text_view));
        assertEquals("Band", text(dialog, R.id.artist_text_view));
        click(dialog, R.id.fab_previous);
        speelt("three.mp3");

        // Moving to the foreground shows a toast, removes the dialog fragment and posts
        // notification 101 titled with the current track, while the track keeps playing.
        click(dialog, R.id.service_to_foreground);
        assertEquals(string(R.string.jps_0005), toast());
        assertNull(main.getFragmentManager().findFragmentByTag("PlayerDialog"));
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        Notification melding = shadowOf(service).getLastForegroundNotification();
        assertEquals("Three", melding.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(speler().isPlaying());

        actie(2);
        speelt("one.mp3");
        assertEquals("First song", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        actie(0);
        speelt("three.mp3");
        actie(1);
        assertFalse(speler().isPlaying());
        // While paused, the play/pause action shows the play icon.
        assertEquals(R.drawable.player_play, shadowOf(service).getLastForegroundNotification().actions[1].getIcon().getResId());
        actie(1);
        assertTrue(speler().isPlaying());
        actie(3);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void repeatOneReplaysTheTrackAndShuffleDrawsEachOtherTrackOnce() throws IOException
    {
        guideDone();
        song("One", "one.mp3", null, null, 1000, 1);
        song("Two", "two.mp3", null, null, 1000, 2);
        song("Three", "three.mp3", null, null, 1000, 3);
        Activity main = start();
        thumbnail(main, "Two").performClick();
        View dialog = dialog(main);
        speelt("two.mp3");

        // When Two ends, playback moves to Three, the next track in order.
        einde();
        speelt("three.mp3");
        // With replayOne set, the end of a track replays that same file.
        click(dialog, R.id.fab_repeat);
        assertTrue(prefs().getBoolean("replayOne", false));
        einde();
        speelt("three.mp3");
        // A second tap on repeat clears replayOne, and shuffle sets doShuffle.
        click(dialog, R.id.fab_repeat);
        click(dialog, R.id.fab_shuffle);
        assertFalse(prefs().getBoolean("replayOne", true));
        assertTrue(prefs().getBoolean("doShuffle", false));

        einde();
        String eerste = speelt();
        einde();
        String tweede = speelt();
        // The two shuffled tracks plus three.mp3 cover all three files, so neither draw repeated a
        // file that had already played.
        assertEquals(new HashSet<>(Arrays.asList("one.mp3", "two.mp3", "three.mp3")), new HashSet<>(Arrays.asList("three.mp3", eerste, tweede)));
        // Previous and next walk back and forth through the tracks the shuffle drew, not through
        // new draws.
        click(dialog, R.id.fab_previous);
        speelt(eerste);
        click(dialog, R.id.fab_next);
        speelt(tweede);
    }

    @Test
    public void aShorterListOpenedAfterALongerOneWentToTheServiceShufflesOnlyItsOwnTracks() throws IOException
    {
        guideDone();
        // Shuffle is on before the first dialog opens.
        prefs().edit().putBoolean("doShuffle", true).commit();
        song("One", "one.mp3", null, null, 1000, 1);
        song("Two", "two.mp3", null, null, 1000, 2);
        song("Three", "three.mp3", null, null, 1000, 3);
        // Five top-level notes reuse the three files; the folder holds only three.mp3 and one.mp3.
        song("Four", "one.mp3", null, null, 1000, 4);
        song("Five", "two.mp3", null, null, 1000, 5);
        int album = group("Album", 0, 0, 0);
        inFolder("Six", "three.mp3", album);
        inFolder("Seven", "one.mp3", album);
        Activity main = start();
        thumbnail(main, "One").performClick();
        View dialog = dialog(main);
        speelt("one.mp3");
        einde();
        speelt();
        click(dialog, R.id.service_to_foreground);

        main = openGroup(main, "Album");
        thumbnail(main, "Six").performClick();
        dialog = dialog(main);
        // From here on, each step can land only on the folder's other file, so two.mp3, which is
        // only in the first list, never plays.
        speelt("three.mp3");
        einde();
        speelt("one.mp3");
        einde();
        speelt("three.mp3");
        click(dialog, R.id.service_to_foreground);
        actie(2);
        speelt("one.mp3");
    }

    @Test
    public void anUnreadableFileIsReportedAndUnpluggingTheHeadsetPauses() throws IOException
    {
        guideDone();
        song("One", "one.mp3", null, null, 1000, 1);
        song("Two", "two.mp3", null, null, 1000, 2);
        // Preparing two.mp3 throws, so opening Two shows the general error toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(muziek("two.mp3").getPath()), new IOException("damaged"));
        Activity main = start();

        thumbnail(main, "Two").performClick();
        View dialog = dialog(main);
        assertEquals(string(R.string.algemeen_0100), toast());
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("PlayerDialog")).getDialog().cancel();
        idle();

        thumbnail(main, "One").performClick();
        dialog = dialog(main);
        speelt("one.mp3");
        // Unplugging the headset (state 0) pauses playback.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(speler()).getState());
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("PlayerDialog")).getDialog().cancel();
        idle();
        // Plugging the headset back in after the dialog was cancelled does not resume playback.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertFalse(speler().isPlaying());

        thumbnail(main, "One").performClick();
        dialog = dialog(main);
        speelt("one.mp3");
        click(dialog, R.id.service_to_foreground);
        // While the service is in the foreground, audio becoming noisy stops it entirely, not just
        // the track.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anUnreadableNextTrackInTheNotificationIsReported() throws IOException
    {
        click(nextTrackUnreadable(), R.id.service_to_foreground);
        actie(2);
        assertEquals(string(R.string.algemeen_0100), toast());
        // The failed next track leaves the notification with the play icon, that is, not playing.
        assertEquals(R.drawable.player_play, shadowOf(service).getLastForegroundNotification().actions[1].getIcon().getResId());
    }

    @Test
    public void anUnreadableNextTrackInTheDialogIsReported() throws IOException
    {
        click(nextTrackUnreadable(), R.id.fab_next);
        assertEquals(string(R.string.algemeen_0100), toast());
    }

    /** "One" plays in the player dialog; "Two", next in the list, can't be read. */
    private View nextTrackUnreadable() throws IOException
    {
        guideDone();
        song("One", "one.mp3", null, null, 1000, 1);
        song("Two", "two.mp3", null, null, 1000, 2);
        Activity main = start();
        thumbnail(main, "One").performClick();
        View dialog = dialog(main);
        speelt("one.mp3");
        // The exception is registered only after One has been prepared, so only the later prepare
        // of two.mp3 fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(muziek("two.mp3").getPath()), new IOException("damaged"));
        return dialog;
    }

    /** The phone's part: the track plays to its end. */
    private void einde()
    {
        shadowOf(speler()).invokeCompletionListener();
        idle();
    }

    /** A tap on an action of the service's notification: 0 previous, 1 play/pause, 2 next, 3 stop. */
    private void actie(int i)
    {
        try {
            // Sends the action's PendingIntent, turns a cancelled intent into a test failure, and
            // then delivers the resulting start to the service through opdracht().
            shadowOf(service).getLastForegroundNotification().actions[i].actionIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        opdracht();
    }

    /** The file that plays now, once the phone has prepared it. */
    private String speelt()
    {
        MediaPlayer speler = speler();
        // Nothing prepares a player in the test on its own, so speelt() must run after each track
        // change before playback is checked.
        shadowOf(speler).invokePreparedListener();
        idle();
        assertTrue(speler.isPlaying());
        // Returns the file, not the note, so notes that share one file return the same name.
        for (String naam : Arrays.asList("one.mp3", "two.mp3", "three.mp3")) {
            if (DataSource.toDataSource(muziek(naam).getPath()).equals(shadowOf(speler).getDataSource())) {
                return naam;
            }
        }
        throw new AssertionError("plays another file");
    }

    private void speelt(String naam)
    {
        assertEquals(naam, speelt());
    }

    private MediaPlayer speler()
    {
        // Fails clearly if the app has not created any player yet.
        assertFalse("no player", spelers.isEmpty());
        return spelers.get(spelers.size() - 1);
    }

    private View dialog(Activity main)
    {
        // The fragment is looked up by its tag only after idle(); opdracht() then passes the
        // dialog's start command to the service.
        idle();
        Fragment dialoog = main.getFragmentManager().findFragmentByTag("PlayerDialog");
        assertTrue(dialoog instanceof PlayerDialog);
        opdracht();
        return dialoog.getView();
    }

    /** The phone's part: it hands each start of PlayingService to the service (Robolectric lists binds as starts too). */
    private void opdracht()
    {
        Intent opdracht;
        // Drains every queued start; intents without extras and without an action are skipped as
        // binds, and each one delivered uses flags 0 and start id 1.
        while ((opdracht = shadowOf(app()).getNextStartedService()) != null) {
            if (PlayingService.class.getName().equals(opdracht.getComponent().getClassName())
                    && (opdracht.getExtras() != null || opdracht.getAction() != null)) {
                service.onStartCommand(opdracht, 0, 1);
            }
        }
        idle();
    }

    private static String text(View dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** An audio note whose file the phone's media parts know: its tags and its length. */
    private void song(String name, String bestand, String titel, String artiest, int lengte, int order) throws IOException
    {
        File file = muziek(bestand);
        file.getParentFile().mkdirs();
        // Creates an empty file; its tags and length come only from the shadows below.
        new FileOutputStream(file).close();
        if (titel != null) ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, titel);
        if (artiest != null) ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artiest);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengte));
        // MediaInfo gives the shadow player this duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(lengte, 0));
        attachment(name, file, -2, order);
    }

    /** An audio note in a folder, of a file that song() has made known to the phone. */
    private void inFolder(String name, String bestand, int folder)
    {
        DataBase db = db();
        int rec = (int) db.createEntry(name + "\u001e" + muziek(bestand).getPath(), 1, 1, Color.BLACK, folder, false, false, 0, 0);
        db.updateGroup(rec, -2);
        db.close();
    }

    private static File muziek(String bestand)
    {
        return new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "Music/" + bestand);
    }

    /** The phone's part: the service that the dialog binds to and starts, and each media player it makes. */
    private Activity start()
    {
        service = playingService();
        // Unbinding then does not call onServiceDisconnected, and every MediaPlayer that is
        // created from here on is recorded in spelers.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowMediaPlayer.setCreateListener((speler, shadow) -> spelers.add(speler));
        return launchWithRemindersSet();
    }
}
