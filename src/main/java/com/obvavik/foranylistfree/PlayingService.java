/*
 * Plays audio files in a bound foreground Android service and moves through a playlist of paths. A
 * client binds through ServiceBinder, hands over the playlist with setPaths and drives playback
 * with the public methods. Notification buttons arrive as intent actions in onStartCommand and end
 * up in startNewSong or forgroundPlayPause. When a track completes, stopPlaying releases the
 * player and then picks the next track, stops the service or tells the ServiceCallbacks. Shuffle
 * order is kept in the static random, history and historyPointer, so every instance in the process
 * shares it.
 */
package com.obvavik.foranylistfree;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;


public class PlayingService extends Service implements MediaPlayer.OnErrorListener {

    /**
     * Indexes into paths not yet drawn in the current shuffle round; getRandomPointer refills it
     * when it is empty and removes each pick.
     */
    public static ArrayList<Integer> random = new ArrayList<>();
    private final IBinder mBinder = new ServiceBinder();

    private ServiceCallbacks serviceCallbacks;
    private HeadsetListener mHeadsetListener;

    ArrayList<String> paths;
    ArrayList<String> names;
    MediaPlayer mPlayer;
    String path;
    String name;
    boolean doShuffle;
    boolean replayOne;
    String filePath;

    String title;
    String artist;
    Bitmap cover;
    Notification notification;
    boolean voice;
    AudioFile audioFile;

    /**
     * Position in milliseconds saved when the notification pauses playback, used to seek back on
     * resume.
     */
    int currentPosition = 0;
    /**
     * next and previous are set just before startNewSong and cleared by it; with both false it
     * chooses the track that follows a completion.
     */
    boolean next = false;
    boolean previous = false;
    boolean inForeground = false;

    /**
     * Track indexes in shuffle order; historyPointer is the entry now playing, -1 before anything
     * is recorded.
     */
    public static ArrayList<Integer> history = new ArrayList<>();
    public static int historyPointer = -1;
    /**
     * Index into paths and names of the current track.
     */
    int pointer;


    /**
     * Must run before any notification action reaches startNewSong, which reads paths and names.
     * Registers a new HeadsetListener on each call and puts the service in the foreground with
     * notification id 101. Later updates use the same id, so they replace this notification. The
     * last notification flag is the inverse of whether a player is playing now. The audioFile
     * argument is read only for title, artist and cover.
     */
    public void setPaths(ArrayList<String> paths, ArrayList<String> names, int pointer, boolean replayOne, boolean doShuffle, boolean voice, AudioFile audioFile) {
        this.paths = paths;
        this.names = names;
        this.pointer = pointer;
        this.replayOne = replayOne;
        this.doShuffle = doShuffle;
        this.voice = voice;

        title = audioFile.getTitle();
        artist = audioFile.getArtist();
        cover = audioFile.getCover();

        mHeadsetListener = new HeadsetListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadsetListener, intentFilter);

        boolean playing = false;
        if (mPlayer != null) {
            playing = mPlayer.isPlaying();
        }
        startForeground(101, Support.getNotificationForPlayer(this, title, artist, cover, !playing));

        Toast.makeText(getApplicationContext(), getString(R.string.jps_0005), Toast.LENGTH_LONG).show();

        inForeground = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setCallbacks(ServiceCallbacks callbacks) {
        serviceCallbacks = callbacks;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    //start Service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service; only a toast is shown
        // then.
        if (intent != null) {
            //start playing file
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // An intent carrying filePath plays that single file and leaves foreground mode,
                // so a later completion goes through the non-foreground branches of stopPlaying.
                filePath = extras.getString("filePath", null);
                if (filePath != null) {
                    try {
                        stopForeground(true);
                        inForeground = false;
                        startPlaying(filePath);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                //actions of the foreground notification
                String action = intent.getAction();
                // Intents without extras are notification button actions; STARTFOREGROUND_ACTION
                // and unknown actions do nothing.
                if (!action.equals(Constants.STARTFOREGROUND_ACTION)) {
                    if (action.equals(Constants.PREV_ACTION)) {
                        previous = true;
                        startNewSong();
                    } else if (action.equals(Constants.PLAY_ACTION)) {
                        forgroundPlayPause();
                    } else if (action.equals(Constants.NEXT_ACTION)) {
                        next = true;
                        startNewSong();
                    } else if (action.equals(Constants.STOPFOREGROUND_ACTION)) {
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // a null intent.
        return START_STICKY;
    }


    /**
     * Any previous player is stopped and released first, so only one MediaPlayer exists at a time.
     * prepare() is synchronous and throws IOException for an unreadable path, leaving the new
     * unprepared instance in mPlayer. The completion listener chains the next step through
     * stopPlaying.
     */
    public void startPlaying(String path) throws IOException {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(path);
        mPlayer.prepare();                                          //may throw an IOException
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mPlayer.start();
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
    }


    /**
     * Rebuilds the player on filePath from the last start intent and seeks to position in
     * milliseconds without starting; resumeMusic starts it.
     */
    public void preparePlaying(int position) throws IOException {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(filePath);
        mPlayer.prepare();                                          //may throw an IOException
        mPlayer.seekTo(position);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
    }


    public void pauseMusic() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }


    /**
     * Seeks to prepTime in milliseconds before starting, and does nothing if there is no player or
     * it is already playing.
     */
    public void resumeMusic(int prepTime) {
        if (mPlayer != null && mPlayer.isPlaying() == false) {
            mPlayer.seekTo(prepTime);
            mPlayer.start();
        }
    }

    /**
     * Returns 0 when there is no player, as getDuration does.
     */
    public int getProgress() {
        int result = 0;
        if (mPlayer != null) {
            result = mPlayer.getCurrentPosition();
        }
        return result;
    }


    public int getDuration() {
        int result = 0;
        if (mPlayer != null) {
            result = mPlayer.getDuration();
        }
        return result;
    }


    public void seekTo(int position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    public boolean playerIsNull() {
        boolean result = false;
        if (mPlayer == null) {
            result = true;
        }
        return result;
    }


    /**
     * Releases the player, then chooses what comes next. The condition groups as (screen on and
     * PlayerDialog.active false) or inForeground. In the foreground it plays the next track.
     * Otherwise, with the screen on and PlayerDialog.active false, it stops the service. In the
     * remaining cases it only calls playingHasEnded on the registered callbacks, if any.
     */
    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }


        if (isScreenOn() && !PlayerDialog.active || inForeground) {
            //foreground notification is active
            if (inForeground) {
                startNewSong();

            } else {
                stopSelf();
            }

        } else {
            if (serviceCallbacks != null) {
                serviceCallbacks.playingHasEnded();
            }
        }
    }


    /**
     * Moves pointer according to next, previous, doShuffle and replayOne, then plays that track
     * under the foreground notification. Example without shuffle on 3 paths: next from 2 wraps to
     * 0, and previous from 0 wraps to 2. After a completion with replayOne set, pointer is
     * unchanged and the same track starts again.
     */
    private void startNewSong() {

        if (next) {
            next = false;
            // Shuffle needs at least two paths; with one path the sequential branch keeps pointer
            // at 0.
            if (doShuffle && paths.size() > 1) {

                // If the user went back earlier, next walks forward through history before drawing
                // new random tracks. Example: history [1,2,0] with historyPointer 0 gives
                // historyPointer 1 and pointer 2.
                if (historyPointer < (history.size() - 1)) {
                    historyPointer++;
                    if (historyPointer >= 0 && historyPointer < history.size()) {
                        pointer = history.get(historyPointer);
                    }

                } else {
                    pointer = getRandomPointer();
                }

            } else {
                if (pointer == (paths.size() - 1)) {
                    pointer = 0;
                } else {
                    pointer++;
                }
            }

        } else if (previous) {
            previous = false;
            previous = false;
            if (doShuffle && paths.size() > 1) {
                // Stepping back below the first history entry resets historyPointer to 0 and
                // returns without changing or restarting the track. Example: historyPointer 2 on
                // history [1,2,0] moves to 1 and plays track 2.
                if (historyPointer > -1) {
                    historyPointer--;
                }

                if (historyPointer == -1) {
                    historyPointer = 0;
                    return;

                } else if (historyPointer >= 0 && historyPointer < history.size()) {
                    pointer = history.get(historyPointer);
                }

            } else {
                if (pointer > 0) {
                    pointer--;
                } else {
                    pointer = (paths.size() - 1);
                }
            }

        } else if (!replayOne) {
            // A completion in shuffle mode always draws a new random track, even when
            // historyPointer is behind the end of history.
            if (doShuffle && paths.size() > 1) {
                pointer = getRandomPointer();

            } else {
                if (pointer == (paths.size() - 1)) {
                    pointer = 0;
                } else {
                    pointer++;
                }
            }
        }


        path = paths.get(pointer);
        name = names.get(pointer);
        audioFile = Support.getAudioFile(this, path, voice);
        title = audioFile.getTitle();
        // Falls back to the trimmed file name when the file has no usable title.
        if (title == null || "".equals(title.trim())) {
            title = name.trim();
        }

        artist = audioFile.getArtist();
        cover = audioFile.getCover();

        // The notification is updated before playback starts. If startPlaying fails, the
        // half-built player is released and the notification is redrawn with the flag that pausing
        // also uses.
        startForeground(101, Support.getNotificationForPlayer(this, title, artist, cover, false));
        try {
            startPlaying(path);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            updateNotification(Support.getNotificationForPlayer(this, title, artist, cover, true));
            Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Draws track indexes from random without repeats until every index has been used once,
     * appending each pick to history. When random is empty it is refilled with 0 to size-1, and
     * the current pointer is recorded in history and removed, so the new round cannot begin with
     * the track just heard. Example with 3 paths, pointer 1 and empty lists: random becomes [0,2]
     * and history [1]. A draw of index 1 then yields 2, giving history [1,2], historyPointer 1 and
     * random [0].
     */
    private int getRandomPointer() {
        int random_pointer;
        if (random == null || random.size() == 0) {
            random = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                random.add(i);
            }
            history.add(pointer);
            historyPointer++;

            if (pointer >= 0 && pointer < random.size()) {
                random.remove(pointer);
            }
        }

        Random rand = new Random();
        random_pointer = rand.nextInt(random.size());
        int pointerValue = 0;
        if (random_pointer >= 0 && random_pointer < random.size()) {
            pointerValue = random.get(random_pointer);
        }
        history.add(pointerValue);
        historyPointer++;

        if (random_pointer >= 0 && random_pointer < random.size()) {
            random.remove(random_pointer);
        }
        return pointerValue;
    }


    /**
     * Toggles playback from the notification button. It saves the position on pause, seeks back to
     * it on play, and then swaps the notification to match. It does nothing when no player exists.
     */
    private void forgroundPlayPause() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                currentPosition = getProgress();
                notification = Support.getNotificationForPlayer(this, title, artist, cover, true);

            } else {
                mPlayer.seekTo(currentPosition);
                mPlayer.start();
                notification = Support.getNotificationForPlayer(this, title, artist, cover, false);
            }
            updateNotification(notification);
        }
    }


    /**
     * Calling startForeground again with id 101 replaces the visible notification.
     */
    private void updateNotification(Notification notification) {
        startForeground(101, notification);
    }

    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // isInteractive exists from API 20; older devices use isScreenOn.
        boolean screenOn = (Build.VERSION.SDK_INT >= 20) ? powerManager.isInteractive() : powerManager.isScreenOn();

        return screenOn;
    }

    /**
     * Stops the whole service when headphones are unplugged or audio is about to become noisy.
     */
    private class HeadsetListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG is sticky, so registering delivers the current state at once;
            // skipping that first delivery keeps registration itself from tearing the service
            // down.
            if (isInitialStickyBroadcast()) return;

            int headsetUnplugged = 0;
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A state extra of 0 means unplugged; a missing extra yields -1 and is ignored.
                headsetUnplugged = (intent.getIntExtra("state", -1) == 0) ? 1 : 0;
                intent.getIntExtra("state", -1);
            }
            boolean headphonesRemoved = AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction());

            if (headsetUnplugged != 0 || headphonesRemoved) {
                removeService();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only after setPaths, so it is unregistered only when set.
        if (mHeadsetListener != null) {
            unregisterReceiver(mHeadsetListener);
            mHeadsetListener = null;
        }
        if (mPlayer != null) {
            // mPlayer is cleared in finally even when stop or reset throws, so later calls see no
            // player.
            try {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
            } finally {
                mPlayer = null;
            }
        }
    }


    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
            } finally {
                mPlayer = null;
            }
        }
        return false;
    }

    /**
     * Expects the receiver to be registered; clearing it keeps onDestroy from unregistering it a
     * second time.
     */
    public void removeService() {
        unregisterReceiver(mHeadsetListener);
        mHeadsetListener = null;
        stopForeground(true);
        stopSelf();
    }

    /**
     * Gives bound clients the service instance itself, so they call its public methods directly.
     */
    public class ServiceBinder extends Binder {
        public PlayingService getService() {
            return PlayingService.this;
        }
    }

}
