/*
 * Plays a list of audio files through a bound PlayingService in a dialog, showing title, artist,
 * cover, length and a seek bar that a Handler refreshes about once a second. onCreateView reads
 * the parallel name/path lists and start index from the arguments, restores position and pause
 * state after recreation, binds the service and, for a fresh dialog, starts playback by clicking
 * its own play button. The service reports the end of each track through playingHasEnded, which
 * picks the next index from the next/previous flags, repeat-one and shuffle, then reloads metadata
 * and clicks play again. Shuffle state lives in static lists on PlayingService that both sides
 * read and reset.
 */
package com.obvavik.foranylistfree;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PlayerDialog extends DialogFragment implements ServiceCallbacks {
    /**
     * Parallel lists from the arguments; pointer indexes both, so they must have the same size.
     */
    private ArrayList<String>names, paths;
    /**
     * Both are in milliseconds: length comes from the AudioFile, currentPosition is the last known
     * playback point and is saved across recreation.
     */
    int length, currentPosition;
    Handler handler;
    String path, name, artist, title;
    /**
     * Stays null until the first startPlaying, which starts the service with this intent; later
     * starts go through the bound service instead.
     */
    Intent startPlayer = null;
    /**
     * isPlaying flips after every play-button click; pauze decides between resume and a fresh
     * start; gedraaid is true when the dialog was rebuilt from saved state.
     */
    boolean isPlaying, pauze, gedraaid;
    SeekBar seekBar;
    ImageView ivCover, fabPlayPause, vorige, volgende, shuffle, replay;
    private HeadsetListener dHeadsetListener;
    TextView titleTxtView, artistTxtView, fileLengthTxtView;
    TextView fileCurrentProgress;
    SharedPreferences voorkeuren;
    boolean replayOne;
    boolean doShuffle;
    private PlayingService mService;
    Bitmap cover;
    View playView;
    /**
     * widget makes onDismiss finish the host activity; voice is passed to Support.getAudioFile and
     * the service and hides the cover; isVoiceRecorder hides all navigation controls.
     */
    private boolean widget, voice, isVoiceRecorder;
    private int pointer;

    private static final String KEY_CURRENT_POSITION = "current_position";
    private static final String KEY_PLAYING_STATUS = "playing_status";
    private static final String KEY_PAUZE_STATUS = "pauze_status";
    private static final String KEY_CURRENT_POINTER = "current_pointer";

    int oudePositie;
    boolean oudePlayingStatus;
    boolean oudePauze;
    int oudePointer;

    private boolean mIsBound = false;
    AudioFile audioFile;

    boolean initieel = true;

    int oranje = Color.parseColor("#f15e30");
    /**
     * Set by the previous/next buttons before the service is stopped, and consumed (reset) by
     * playingHasEnded to choose the direction.
     */
    boolean next = false;
    boolean previous = false;
    /**
     * Static so that gotoForground can reach it; it holds the button from the most recently
     * created dialog view.
     */
    static ImageView foreground;

    /**
     * True between onStart and onStop of a dialog.
     */
    public static boolean active;

    /**
     * BIND_AUTO_CREATE creates the service if needed, but mService is only filled in later by
     * Scon, so until then every mService call here is skipped.
     */
    void doBindService(){
        Intent i = new Intent(getActivity(), PlayingService.class);
        getActivity().bindService(i, Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Callbacks are cleared before unbinding so the service stops calling into this dialog;
     * mIsBound makes the second call (onCancel followed by onDestroy) do nothing.
     */
    void doUnbindService() {
        if (mIsBound) {
            if (mService != null) {
                mService.setCallbacks(null);    // unregister
            }

            getActivity().unbindService(Scon);
            mIsBound = false;
        }
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // requestFeature has to run before any content is set on the window, which is why it comes
        // first.
        window.requestFeature(STYLE_NO_TITLE);

        // A non-null bundle means the dialog was recreated, for example after rotation, and the
        // saved position, pause state and index replace the defaults.
        if (savedInstanceState != null) {
            oudePositie = savedInstanceState.getInt(KEY_CURRENT_POSITION);
            oudePlayingStatus = savedInstanceState.getBoolean(KEY_PLAYING_STATUS);
            oudePauze = savedInstanceState.getBoolean(KEY_PAUZE_STATUS);
            oudePointer = savedInstanceState.getInt(KEY_CURRENT_POINTER);
            gedraaid = true;
        } else {
            gedraaid = false;
            // A newly opened dialog starts a fresh shuffle cycle for its own list: a list handed to
            // the service before leaves a pool and history whose indices may lie beyond this one.
            PlayingService.random = new ArrayList<>();
            PlayingService.history = new ArrayList<>();
            PlayingService.historyPointer = -1;
        }

        // Registered on every view creation and unregistered in onDestroy.
        dHeadsetListener = new HeadsetListener();// Register broadcast receiver for HEADSET_PLUG and BECOMING_NOISY intents
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        getActivity().registerReceiver(dHeadsetListener, filter);
        voorkeuren = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        replayOne = voorkeuren.getBoolean("replayOne", false);
        doShuffle = voorkeuren.getBoolean("doShuffle", false);
        MainActivity.is24 = DateFormat.is24HourFormat(getActivity());
        MainActivity.textSizeCorrectie = voorkeuren.getInt("TextSizeCorrectie", 0); //korigeerd met het verschil van standaard opvatting en die van de gebruiker

        Bundle bundle = getArguments();
        names = bundle.getStringArrayList("names");
        paths = bundle.getStringArrayList("paths");
        pointer = bundle.getInt("pointer", 0);

        voice = bundle.getBoolean("voice", false);
        widget = bundle.getBoolean("widget", false);
        isVoiceRecorder = bundle.getBoolean("isVoiceRecorder", false);

        // After recreation the saved index wins over the argument, because playback may have
        // advanced to a later track since the dialog was opened.
        if (gedraaid) {
            pointer = oudePointer;
        }

        // Throws if pointer is outside the lists, so callers must pass a valid start index.
        path = paths.get(pointer);
        name = names.get(pointer);
        isPlaying = false;
        pauze = false;
        // Binding is asynchronous, so the first play below still runs with mService null and
        // starts the service through an intent.
        doBindService();

        playView = inflater.inflate(R.layout.playback, null);

        titleTxtView = playView.findViewById(R.id.title_text_view);
        // Base size plus the user correction; with a correction of 2 the title becomes 19 and the
        // time labels 15.
        titleTxtView.setTextSize(MainActivity.textSizeCorrectie + 17);

        artistTxtView = playView.findViewById(R.id.artist_text_view);
        artistTxtView.setTextSize(MainActivity.textSizeCorrectie + 14);

        fileLengthTxtView = playView.findViewById(R.id.file_length_text_view);
        fileLengthTxtView.setTextSize(MainActivity.textSizeCorrectie + 13);

        fileCurrentProgress = playView.findViewById(R.id.current_progress_text_view);
        fileCurrentProgress.setTextSize(MainActivity.textSizeCorrectie + 13);

        ivCover = playView.findViewById(R.id.cover_imageview);

        seekBar = playView.findViewById(R.id.seekbar);
        fabPlayPause = playView.findViewById(R.id.fab_play);
        vorige = playView.findViewById(R.id.fab_previous);
        volgende = playView.findViewById(R.id.fab_next);
        shuffle = playView.findViewById(R.id.fab_shuffle);
        replay = playView.findViewById(R.id.fab_repeat);
        foreground = playView.findViewById(R.id.service_to_foreground);

        if (MainActivity.rtl) {
            titleTxtView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            artistTxtView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            titleTxtView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            artistTxtView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // In voice-recorder mode only play/pause and the seek bar remain usable.
        if (isVoiceRecorder) {
            vorige.setVisibility(View.INVISIBLE);
            volgende.setVisibility(View.INVISIBLE);
            shuffle.setVisibility(View.INVISIBLE);
            replay.setVisibility(View.INVISIBLE);
            foreground.setVisibility(View.INVISIBLE);
        } else {
            if (replayOne) {
                replay.setImageResource(R.drawable.player_repeat_one);
            } else {
                replay.setImageResource(R.drawable.player_repeat_all);
            }

            if (doShuffle) {
                shuffle.setImageResource(R.drawable.player_shuffle);
            } else {
                shuffle.setImageResource(R.drawable.player_no_shuffle);
            }
            vorige.setVisibility(View.VISIBLE);
            volgende.setVisibility(View.VISIBLE);
            shuffle.setVisibility(View.VISIBLE);
            replay.setVisibility(View.VISIBLE);
        }

        // Created on the UI thread, so mRunnable runs there and may touch the views directly.
        handler = new Handler();
        setSeekbarValues();
        setTitleArtistCoverLength();

        // Hands the list, index, modes and current AudioFile to the service so it can continue
        // playing alone, then closes the dialog; without a connection the dialog just closes.
        foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.setPaths(paths, names, pointer, replayOne, doShuffle, voice, audioFile);
                }
                dismiss();
            }
        });

        // Turning shuffle on clears the pool and history so a new cycle starts from the current
        // track; commit writes the preference synchronously.
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doShuffle) {
                    shuffle.setImageResource(R.drawable.player_no_shuffle);
                } else {
                    shuffle.setImageResource(R.drawable.player_shuffle);
                    PlayingService.random = new ArrayList<>();
                    PlayingService.history = new ArrayList<>();
                    PlayingService.historyPointer = -1;
                }

                doShuffle = !doShuffle;
                SharedPreferences.Editor editor = voorkeuren.edit();
                editor.putBoolean("doShuffle", doShuffle);
                editor.commit();
            }
        });

        // Repeat-one only matters when a track ends by itself, because the next/previous branches
        // in playingHasEnded ignore it.
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replayOne) {
                    replay.setImageResource(R.drawable.player_repeat_all);
                } else {
                    replay.setImageResource(R.drawable.player_repeat_one);
                }

                replayOne = !replayOne;
                SharedPreferences.Editor editor = voorkeuren.edit();
                editor.putBoolean("replayOne", replayOne);
                editor.commit();
            }
        });

        // The index is not changed here: the flag is set and the service stopped, and the
        // service's end callback into playingHasEnded moves the pointer; without a connection the
        // flag stays set until the next track end.
        vorige.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous = true;
                if (mService != null) {
                    mService.stopPlaying();
                }
            }
        });

        volgende.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next = true;
                if (mService != null) {
                    mService.stopPlaying();
                }
            }
        });

        // onPlay reads isPlaying before it is flipped: not playing means start or resume, playing
        // means pause.
        fabPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
                isPlaying = !isPlaying;
            }
        });

        // Restores the saved state; the pause icon is shown only when playback was not paused and
        // had moved past position 0.
        if(gedraaid){
            seekBar.setMax(length);
            updateSeekbar();
            currentPosition = oudePositie;
            pauze = oudePauze;
            isPlaying = oudePlayingStatus;

            if (!pauze && currentPosition != 0) {
                fabPlayPause.setImageResource(R.drawable.player_pause);
            } else {
                fabPlayPause.setImageResource(R.drawable.player_play);
            }
        }else{
            // A fresh dialog starts playing at once through the same click path, which leaves
            // isPlaying true.
            fabPlayPause.performClick();
        }

        return playView;
    }

    /**
     * Loads the metadata of path into the fields and views; an empty title falls back to the
     * trimmed file name and is written back into the AudioFile that is later handed to the
     * service.
     */
    private void setTitleArtistCoverLength() {

        audioFile = Support.getAudioFile(getActivity(), path, voice);
        cover = audioFile.getCover();
        length = audioFile.getLenght();
        title = audioFile.getTitle();
        artist = audioFile.getArtist();

        if (!voice && audioFile.coverIncluded) {
            ivCover.setImageBitmap(cover);
            ivCover.setVisibility(View.VISIBLE);
        } else {
            ivCover.setVisibility(View.GONE);
        }

        if (title == null || "".equals(title.trim())) {
            title = name.trim();
            audioFile.setTitle(title);
        }
        if (artist == null || "".equals(artist.trim())) {
            artistTxtView.setVisibility(View.GONE);
        } else {
            artistTxtView.setVisibility(View.VISIBLE);
        }

        titleTxtView.setText(title);
        artistTxtView.setText(artist);

        // 3600000 ms is one hour: longer tracks use hh:mm:ss, shorter ones mm:ss, and the progress
        // label is reset to zero in the same format.
        if(length >= 3600000) {
            long hms = TimeUnit.MILLISECONDS.toHours(length);
            // hms is reused in steps, hours, then minutes within the hour, then seconds within the
            // minute; 3723000 ms gives 1, then 62 - 60 = 2, then 3723 - 120 - 3600 = 3, shown as
            // 01:02:03.
            hms = TimeUnit.MILLISECONDS.toMinutes(length) - TimeUnit.HOURS.toMinutes(hms);
            hms = TimeUnit.MILLISECONDS.toSeconds(length) - TimeUnit.MINUTES.toSeconds(hms) - TimeUnit.HOURS.toSeconds(TimeUnit.MILLISECONDS.toHours(length));
            fileLengthTxtView.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(length), TimeUnit.MILLISECONDS.toMinutes(length) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(length)), hms));
            fileCurrentProgress.setText(String.format("%02d:%02d:%02d", 0,0,0));

        }else{
            // Minutes then leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
            // shown as 02:05.
            long hms = TimeUnit.MILLISECONDS.toMinutes(length);
            hms = TimeUnit.MILLISECONDS.toSeconds(length) - TimeUnit.MINUTES.toSeconds(hms);
            fileLengthTxtView.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(length), hms));
            fileCurrentProgress.setText(String.format("%02d:%02d", 0,0));
        }
    }

    /**
     * Three cases from the two flags: not playing and not paused starts from the beginning, not
     * playing but paused resumes, playing pauses.
     */
    private void onPlay() {
        if(!isPlaying){
            if (!pauze) {
                try {
                    startPlaying();
                } catch (IOException e) {
                    e.printStackTrace();
                    fabPlayPause.setImageResource(R.drawable.player_play);
                    Toast.makeText(getActivity(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                }
            } else {
                resumePlaying();
            }
        } else {
            pausePlaying();
        }
    }

    /**
     * Resets the seek bar to the start of the current track before starting, then begins the
     * once-a-second refresh.
     */
    private void startPlaying() throws IOException {
        fabPlayPause.setImageResource(R.drawable.player_pause);
        seekBar.setMax(length);
        seekBar.setProgress(0);
        currentPosition = 0;

        if(startPlayer == null) {
            startPlayer = new Intent();
            startPlayer.setClass(getActivity(), PlayingService.class);
            startPlayer.putExtra("filePath", path);
            getActivity().startService(startPlayer);
        } else if(mService != null) {
            mService.startPlaying(path);
        }

        updateSeekbar();
    }

    /**
     * Resumes from currentPosition, which is the point read at pause time or the last seek-bar
     * position.
     */
    private void resumePlaying() {
        pauze = false;
        if(mService!= null)mService.resumeMusic(currentPosition);
        fabPlayPause.setImageResource(R.drawable.player_pause);

        updateSeekbar();
    }

    /**
     * The refresh is removed first so the seek bar freezes, and the position is read back from the
     * service after pausing for the next resume.
     */
    private void pausePlaying() {
        pauze = true;
        fabPlayPause.setImageResource(R.drawable.player_play);

        handler.removeCallbacks(mRunnable);
        if(mService!= null){
            mService.pauseMusic();
            currentPosition = mService.getProgress();
        }
    }

    /**
     * Posts one tick; mRunnable reposts itself, so each post starts a chain that runs until the
     * player is gone or the callbacks are removed.
     */
    private void updateSeekbar() {
        handler.postDelayed(mRunnable, 1000);
    }

    private void setSeekbarValues() {
        fabPlayPause.setColorFilter(oranje);
        vorige.setColorFilter(oranje);
        volgende.setColorFilter(oranje);
        shuffle.setColorFilter(oranje);
        replay.setColorFilter(oranje);
        // LightingColorFilter multiplies the colours by the first value and adds the second,
        // tinting both the progress track and the thumb.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // de seekbar kleuren
            final int unbeplayed = Color.parseColor("#45101e");
            LightingColorFilter test = new LightingColorFilter(unbeplayed, oranje);
            seekBar.getProgressDrawable().setColorFilter(test);
            seekBar.getThumb().setColorFilter(test);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentPosition = progress;
                if (fromUser){
                    if(mService != null) {
                        // With a live player the seek happens at once and the label is updated
                        // immediately instead of waiting for the next tick; without a player the
                        // service prepares playback from that point.
                        if (!mService.playerIsNull()) {
                            mService.seekTo(progress);

                            handler.removeCallbacks(mRunnable);
                            int playerProgress = mService.getProgress();
                            long hms = playerProgress;
                            // Same hours/minutes/seconds split as in setTitleArtistCoverLength,
                            // applied to the position the player reports after the seek.
                            if(length >= 3600000) {
                                hms = TimeUnit.MILLISECONDS.toHours(hms);
                                hms = TimeUnit.MILLISECONDS.toMinutes(playerProgress) - TimeUnit.HOURS.toMinutes(hms);
                                hms = TimeUnit.MILLISECONDS.toSeconds(playerProgress) - TimeUnit.MINUTES.toSeconds(hms) - TimeUnit.HOURS.toSeconds(TimeUnit.MILLISECONDS.toHours(playerProgress));
                                fileCurrentProgress.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(playerProgress), TimeUnit.MILLISECONDS.toMinutes(playerProgress) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(playerProgress)), hms));
                            }else{
                                hms = TimeUnit.MILLISECONDS.toMinutes(hms);
                                hms = TimeUnit.MILLISECONDS.toSeconds(playerProgress) - TimeUnit.MINUTES.toSeconds(hms);
                                fileCurrentProgress.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(playerProgress), hms));
                            }
                            updateSeekbar();
                        } else {
                            try {
                                prepareMediaPlayerFromPoint(progress);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            updateSeekbar();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Back press or a touch outside cancels the dialog, which runs onCancel.
        setCancelable(true);
    }

    /**
     * Asks the service to prepare from the given millisecond position and resets the bar's range
     * to the current track's length.
     */
    private void prepareMediaPlayerFromPoint(int progress) throws IOException {
        if(mService != null) {
            mService.preparePlaying(progress);
        }
        seekBar.setMax(length);
    }

    /**
     * Stores the playback state that onCreateView reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_POSITION, currentPosition);
        outState.putBoolean(KEY_PAUZE_STATUS, pauze);
        outState.putBoolean(KEY_PLAYING_STATUS, isPlaying);
        outState.putInt(KEY_CURRENT_POINTER, pointer);
    }

    /**
     * Refreshes the seek bar and time label from the service, then schedules itself again; when
     * there is no service or no player it stops rescheduling and the chain ends until
     * updateSeekbar is called again.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            if (mService != null) {
                if (!mService.playerIsNull()) {
                    int mCurrentPosition = mService.getProgress();
                    seekBar.setProgress(mCurrentPosition);
                    if (length >= 3600000) {
                        long hms = TimeUnit.MILLISECONDS.toHours(mCurrentPosition);
                        hms = TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition) - TimeUnit.HOURS.toMinutes(hms);
                        hms = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) - TimeUnit.MINUTES.toSeconds(hms) - TimeUnit.HOURS.toSeconds(TimeUnit.MILLISECONDS.toHours(mCurrentPosition));
                        fileCurrentProgress.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(mCurrentPosition), TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mCurrentPosition)), hms));
                    } else {
                        long hms = TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition);
                        hms = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) - TimeUnit.MINUTES.toSeconds(hms);
                        fileCurrentProgress.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition), hms));
                    }

                    updateSeekbar();
                }
            }
        }
    };

    /**
     * Called by the service through ServiceCallbacks when a track stops; it resets the controls to
     * the stopped state before choosing the next index.
     */
    @Override
    public void playingHasEnded(){
        handler.removeCallbacks(mRunnable);
        isPlaying = false;
        pauze = false;
        currentPosition = 0;
        seekBar.setProgress(0);
        fabPlayPause.setImageResource(R.drawable.player_play);

        if(next){
            next = false;
            // Shuffle is ignored for a single file. After stepping back, next walks forward
            // through the history again; only at its end is a new random index drawn.
            if(doShuffle && paths.size() > 1) {
                if(PlayingService.historyPointer < PlayingService.history.size() - 1){
                    PlayingService.historyPointer += 1;
                    if(PlayingService.historyPointer >= 0 && PlayingService.historyPointer < PlayingService.history.size()) {
                        pointer = PlayingService.history.get(PlayingService.historyPointer);
                    }
                }else{
                    pointer = getRandomPointer();
                }
            } else if(pointer == paths.size() - 1){//de laatste volledig afgespeelde wordt de eerste.
                pointer = 0;
            } else {
                pointer = pointer + 1;
            }
        } else if(previous){
            previous = false;
            // Shuffle steps back through the history; when it is already at the first entry the
            // pointer drops to -1, is set back to 0 and the method returns without loading a
            // track, so playback stays stopped. Example: history [3, 7] with historyPointer 1 goes
            // to 0 and plays index 3.
            if(doShuffle && paths.size() > 1) {
                if(PlayingService.historyPointer > -1){
                    PlayingService.historyPointer = PlayingService.historyPointer - 1;
                }

                if(PlayingService.historyPointer == -1){
                    PlayingService.historyPointer = 0;
                    return;
                }

                if(PlayingService.historyPointer >= 0 && PlayingService.historyPointer < PlayingService.history.size()) {
                    pointer = PlayingService.history.get(PlayingService.historyPointer);
                }
            } else {
                // Without shuffle the previous item is taken, wrapping from the first to the last.
                if(pointer > 0){
                    pointer--;
                } else{
                    pointer = paths.size() - 1;
                }
            }
        }else {
            // A track that ended by itself; repeat-one leaves pointer unchanged so the same track
            // plays again.
            if (!replayOne) {
                if(doShuffle && paths.size() > 1) {
                    pointer = getRandomPointer();
                } else if (pointer == paths.size() - 1) {//de laatste volledig afgespeelde wordt de eerste.
                    pointer = 0;
                } else {
                    pointer = pointer + 1;
                }
            }
        }

        // Loads the chosen track, prepares it from 0 and clicks play; isPlaying and pauze were
        // reset above, so the click takes the fresh-start path.
        path = paths.get(pointer);
        name = names.get(pointer);
        setTitleArtistCoverLength();

        try {
            prepareMediaPlayerFromPoint(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        fabPlayPause.performClick();
    }

    /**
     * Draws a not-yet-played index from the static pool and records it in the history. An empty
     * pool is refilled with 0..n-1 and the current track is added to the history and removed from
     * the pool; remove(int) works by position, which equals the value in a fresh pool. Example: 4
     * paths, pointer 2: pool becomes [0, 1, 3] and history [2]; a draw of position 1 returns 1,
     * leaving history [2, 1], pool [0, 3] and historyPointer 1.
     */
    private int getRandomPointer(){
        int pointer = 0;
        if(PlayingService.random == null || PlayingService.random.size() == 0) {
            PlayingService.random = new ArrayList<>();
            for(int i = 0; i < paths.size(); i++) {
                PlayingService.random.add(i);
            }
            PlayingService.history.add(this.pointer);
            PlayingService.historyPointer++;
            if(this.pointer >= 0 && this.pointer < PlayingService.random.size()) {
                PlayingService.random.remove(this.pointer);
            }
        }

        // nextInt needs a positive bound, which the refill above provides whenever paths is not
        // empty.
        int dummy = new Random().nextInt(PlayingService.random.size());
        if(dummy >= 0 && dummy < PlayingService.random.size()) {
            pointer = PlayingService.random.get(dummy);
        }

        PlayingService.history.add(pointer);
        PlayingService.historyPointer++;
        if(dummy >= 0 && dummy < PlayingService.random.size()) {
            PlayingService.random.remove(dummy);
        }

        return pointer;
    }

    /**
     * Cancelling pauses the service, unbinds and clears the shuffle cycle so the next dialog
     * starts fresh.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        handler.removeCallbacks(mRunnable);

        if(mService!= null){
            mService.pauseMusic();
        }
        doUnbindService();
        PlayingService.history = new ArrayList<>();
        PlayingService.random = new ArrayList<>();
        PlayingService.historyPointer = -1;
    }

    /**
     * Removing before posting keeps a single refresh chain when the dialog comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacks(mRunnable);
        updateSeekbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * When the dialog was opened for a widget its host activity is closed together with it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(widget){
            getActivity().finish();
        }
    }

    /**
     * Unregisters the receiver registered in onCreateView; unbinding again is a no-op if onCancel
     * already did it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(dHeadsetListener);
        handler.removeCallbacks(mRunnable);
        doUnbindService();
    }

    /**
     * Hands playback to the service and closes the most recently created dialog through its
     * foreground button.
     */
    public static void gotoForground(){
        foreground.performClick();
    }

    /**
     * Registers this dialog as the service's callback target on connect, which is how
     * playingHasEnded gets called.
     */
    private ServiceConnection Scon =new ServiceConnection(){
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((PlayingService.ServiceBinder) service).getService();

            mService.setCallbacks(PlayerDialog.this); // register
        }

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Clicks play only while playing, which pauses; a paused or stopped player is left alone.
     */
    private void musicOnHold() {
        if(isPlaying) {
            fabPlayPause.performClick();
        }
    }

    /**
     * Clicks play only while not playing, which resumes or starts.
     */
    private void continuePlaying() {
        if(!isPlaying) {
            fabPlayPause.performClick();
        }
    }

    /**
     * Pauses on a headset unplug or an audio-becoming-noisy broadcast and resumes when a headset
     * is plugged in.
     */
    private class HeadsetListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG is sticky, so registering delivers the last plug state at once;
            // skipping that broadcast keeps the dialog from pausing or resuming just because it
            // opened.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // The "state" extra is 0 for unplugged and 1 for plugged; a missing extra gives -1,
            // which matches neither case.
            boolean headPhoneDisconnected = Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", -1) == 0;
            boolean headPhoneConnected = Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", -1) == 1;
            boolean headPhoneStatusChanged = AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction());

            if (headPhoneDisconnected || headPhoneStatusChanged) {
                musicOnHold();
            } else if (headPhoneConnected) {
                continuePlaying();
            }
        }
    }
}
