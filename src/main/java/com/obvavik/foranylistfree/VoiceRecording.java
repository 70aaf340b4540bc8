/*
 * Runs a single voice-recording screen. The round button starts and stops a RecordingService that
 * writes to an .aac file in the voice folder, and a chronometer shows the elapsed time. Once
 * recording stops, a play frame lets the user hear the take. Save returns the file name and
 * absolute path to the caller with RESULT_OK, while cancel, back and the toolbar delete the file
 * and return RESULT_CANCELED. The fields startRecording and isRecording are always opposite and
 * flip together on each press; they, the file path and the chronometer base are carried across
 * recreation through the instance state bundle.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VoiceRecording extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String KEY_INITIEEL = "initieel";
    private static final String KEY_FILENAME = "fileName";
    private static final String KEY_CHRONOTIME = "chroneTime";
    private static final String KEY_ISRECORDING = "isRecording";
    private static final String KEY_FILEPATH = "filePath";
    /**
     * True only on the very first creation. onCreate clears it and it is then saved as false, so a
     * recreated activity takes the restore branch.
     */
    private boolean initieel = true;

    /**
     * Argument for the next onRecord call: true means the next press starts a new recording, and
     * false means one is running and the press stops it.
     */
    boolean startRecording = true;
    boolean isRecording = false;
    SharedPreferences voorkeuren;

    long timeWhenPaused = 0;
    /**
     * Static flag, set true when the service is started and false when the button stops it, so
     * other classes can read it without an instance.
     */
    public static boolean opnameLoopt;

    Chronometer chronometer;
    TextView kopregel, recordingPrompt;
    Toolbar toolbar;
    Button annuleer, opslaan;

    String fileName = "";
    File filePath = null;

    ProgressBar eenMoment;
    RelativeLayout mainBody;
    FrameLayout playFrame;
    /**
     * Chronometer base restored from the bundle; it is an elapsedRealtime timestamp, not a
     * duration.
     */
    Long chronoTime = 0L;

    ImageButton fabRecordButton;
    ImageView playButton;


    @Override
    public void onClick(View v) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore after recreation, for example on rotation. startRecording is derived from
        // isRecording so the two stay opposite, and a missing path string leaves filePath null,
        // meaning nothing has been recorded yet.
        if (savedInstanceState != null) {
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
            fileName = savedInstanceState.getString(KEY_FILENAME);
            isRecording = savedInstanceState.getBoolean(KEY_ISRECORDING);
            chronoTime = savedInstanceState.getLong(KEY_CHRONOTIME);
            startRecording = !isRecording;

            if (savedInstanceState.getString("filePath") != null)
                filePath = new File(savedInstanceState.getString(KEY_FILEPATH));
            else
                filePath = null;
        }

        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_voice_recording);
        initToolBar();

        // Background, play-button tint and toolbar colours come from Constants arrays indexed by
        // the current theme number, so the theme must be applied before these lookups.
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        annuleer = findViewById(R.id.bloAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        opslaan = findViewById(R.id.bloOpslaan);
        opslaan.setTextSize(MainActivity.textSizeCorrectie + 16);
        kopregel = findViewById(R.id.tvloTitle);
        kopregel.setTextSize(MainActivity.textSizeCorrectie + 18);
        eenMoment = findViewById(R.id.pbloEenMoment);

        kopregel.setText(MainActivity.parentName);

        recordingPrompt = findViewById(R.id.VR_Recording_Status);
        recordingPrompt.setTextSize(MainActivity.textSizeCorrectie + 14);
        chronometer = findViewById(R.id.VR_chronometer);
        fabRecordButton = findViewById(R.id.VR_fab_record);
        playButton = findViewById(R.id.VR_play);

        playButton.setColorFilter(Color.parseColor(Constants.playButtonColor[themeUtils.sTheme]));
        playFrame = findViewById(R.id.VR_play_frame);

        // A fab colour code of 2 selects the theme's alternate fab drawable; any other code uses
        // the plain oval.
        int fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);
        if (fabColorCode == 2)
            fabRecordButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
        else
            fabRecordButton.setBackgroundResource(R.drawable.oval);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            annuleer.setStateListAnimator(null);
            opslaan.setStateListAnimator(null);
            annuleer.setTypeface(null, Typeface.NORMAL);
            opslaan.setTypeface(null, Typeface.NORMAL);
        }

        // First creation only clears the flag and leaves the idle layout, while recreation
        // rebuilds the screen from restored state. While recording, the saved base is set again so
        // the timer keeps counting from the original start; a base taken 30 seconds before
        // rotation still shows 00:30 afterwards. When stopped with a file, the play frame replaces
        // the timer.
        if (initieel)
            initieel = false;
        else {
            if (isRecording) {
                chronometer.setBase(chronoTime);
                chronometer.start();
                fabRecordButton.setImageResource(R.drawable.ic_menu_stop_white);
                recordingPrompt.setText(getString(R.string.xvr_0010));
                chronometer.setVisibility(View.VISIBLE);
                playFrame.setVisibility(View.GONE);
            }
            else {
                if (filePath != null) {
                    recordingPrompt.setText(getString(R.string.xvr_0015));
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    chronometer.setVisibility(View.GONE);
                    playFrame.setVisibility(View.VISIBLE);
                }
            }
        }

        // onRecord receives the current value before both flags flip, so the press that starts a
        // recording leaves startRecording false and isRecording true.
        fabRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fabRecordButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onRecord(startRecording);
                startRecording = !startRecording;
                isRecording = !isRecording;
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the current file through the shared player dialog as a one-item audio
                // playlist, starting at index 0.
                ArrayList<Item> playlist = new ArrayList<>();
                Item aPlayListObject = new Item();
                aPlayListObject.setName(fileName);
                aPlayListObject.setPath(filePath.getAbsolutePath());
                aPlayListObject.setAudio(true);
                playlist.add(aPlayListObject);
                Support.showPlayerDialog(VoiceRecording.this, playlist, 0, false, true);
            }
        });

        opslaan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no file recorded there is no result to return, so the press is ignored and
                // the screen stays open.
                if (filePath == null) return;

                opslaan.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                if (!startRecording) // a recording is still running
                    stopOpname();

                // The launching intent is reused as the result carrier, with the name (without
                // extension) and the absolute path as extras.
                Intent intent = getIntent();
                intent.putExtra("fileName", fileName);
                intent.putExtra("filePath", filePath.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        annuleer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if (!startRecording) // a recording is still running
                    stopOpname();

                if (filePath != null)
                    filePath.delete(); /* discard the recording */

                // Cancel returns no extras; the current file has already been removed above.
                Intent intent = getIntent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Stops only the timer and the recording service, leaving flags and layout untouched, because
     * it is called just before the activity finishes.
     */
    private void stopOpname() {
        Intent intentService = new Intent(VoiceRecording.this, RecordingService.class);
        chronometer.stop();
        stopService(intentService);
    }

    /**
     * Starts or stops a recording depending on start. Starting deletes the previous file, so only
     * the latest take from this screen stays on disk. It then resets the chronometer base to now,
     * builds a name of "FAL-" plus a yyyyMMdd_HHmmss timestamp, and passes the .aac path to the
     * service as the filePath extra. Stopping resets the base, stops the service and swaps the
     * timer for the play frame.
     */
    private void onRecord(boolean start) {
        Intent intentService = new Intent(VoiceRecording.this, RecordingService.class);

        if (start) {
            if (filePath != null)
                filePath.delete();  // drop a previous recording

            fabRecordButton.setImageResource(R.drawable.ic_menu_stop_white);
            recordingPrompt.setText(getString(R.string.xvr_0010));
            chronometer.setVisibility(View.VISIBLE);
            playFrame.setVisibility(View.GONE);

            // start Chronometer
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();

            // filename
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File storageDir = Support.getVoicePath(voorkeuren);
            fileName = "FAL-" + timeStamp;
            filePath = new File(storageDir, fileName + ".aac");
            opnameLoopt = true;
            intentService.putExtra("filePath", filePath.getAbsolutePath());

            startService(intentService);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {
            opnameLoopt = false;
            fabRecordButton.setImageResource(R.drawable.ic_menu_mic_white);
            chronometer.stop();

            // Resetting the base to now keeps the finished take's time out of a later start or
            // state save.
            chronometer.setBase(SystemClock.elapsedRealtime());
            timeWhenPaused = 0;

            recordingPrompt.setText(getString(R.string.xvr_0015));
            stopService(intentService);

            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            chronometer.setVisibility(View.GONE);
            playFrame.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets up the toolbar, with a right-to-left back arrow when MainActivity.rtl is set. A tap
     * anywhere on the bar or on its navigation icon goes through onBackPressed, which cancels the
     * recording.
     */
    public void initToolBar() { // voice recording
        toolbar = findViewById(R.id.LOToolbar);
        toolbar.setTitle(getString(R.string.title_activity_voice_recording));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }

    /**
     * Saves the chronometer base rather than the elapsed time, so restoring only needs setBase. A
     * null path is stored explicitly and read back as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INITIEEL, initieel);
        outState.putString(KEY_FILENAME, fileName);
        outState.putBoolean(KEY_ISRECORDING, isRecording);
        outState.putLong(KEY_CHRONOTIME, chronometer.getBase());
        if (filePath != null)
            outState.putString(KEY_FILEPATH, filePath.getAbsolutePath());
        else
            outState.putString(KEY_FILEPATH, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item behaves like back and therefore cancels.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a long toast when the user leaves the screen while RecordingService is still running;
     * this method does not stop the service.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (Support.isMyServiceRunning(this, RecordingService.class))
            Toast.makeText(getApplicationContext(), getString(R.string.jrs_0015), Toast.LENGTH_LONG).show();
    }

    /**
     * Back goes through the cancel button, so leaving this way stops any running recording and
     * deletes the file. finish is then called again after the click handler has already called it.
     */
    @Override
    public void onBackPressed() {
        annuleer.performClick();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
