/*
 * Runs a two-tab screen. Backup writes the database's backup text to a .csv file in an "ObvaVik"
 * folder and can then email that file or wipe all data. Restore takes a .csv file from that
 * folder, or from the launching intent's data URI, and previews or restores it.
 * checkFouteBackupFile runs first: it loads the lines into importItems, parses iVersion and
 * validates the header. PerformToonInhoudR fills the static importItems1 and scheidingsteken, and
 * RestoreDatabase wipes the database and passes the static importItems1 to importItems4 to
 * DataBase.restoreItems. A fingerprint check returns as a local broadcast that resumes the preview
 * or the email.
 */
package com.obvavik.foranylistfree;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is the click listener for the seven buttons and the item listener for the spinner.
 * Tab changes go to an anonymous listener set in onCreate, so onTabChanged here stays empty.
 */
public class BackupRestore extends AppCompatActivity implements
        android.view.View.OnClickListener, TabHost.OnTabChangeListener,
        AdapterView.OnItemSelectedListener {

    Toolbar toolbar;
    TextView tvFileNameB;
    EditText saveFileB;
    Button bConfirmB;
    Button bToonFileB;
    Button bEmailB;
    TextView tvFileB;
    Button bWissenB;
    Button bKlaarB;
    TextView tvPathR;
    Spinner spinnerR;
    View lijnSpinnerBoven;
    View lijnSpinnerOnder;
    Button bToonInhoudR;
    Button bRestoreR;
    TextView tvEmptyR;
    private CustomListView listView;
    TextView tvLegendaR;
    ArrayList<String> importItems;
    TextView tvGeduldB;

    private ProgressBar rSpinner;
    private ProgressBar pSpinner;
    private ProgressBar pSpinner2;
    private ArrayList<Integer> kleurVolgorde = new ArrayList<>();
    private Boolean resetWaarden;
    private Boolean tekstueleCheckboxen;
    private Boolean themaIncludeFolders;
    private Boolean vinkjesIncludeFolders;
    private Boolean resetMapTekstKleur;
    /**
     * Spinner labels, built in maakSpinner with the same index as buffer, so a spinner position
     * finds the matching DirEntry.
     */
    private String[] txtFiles;
    /**
     * Backup files found by maakSpinner, sorted before the labels are made; onItemSelected reads
     * fileName and filePathName from the entry at the spinner's selected position.
     */
    ArrayList<DirEntry> buffer;
    private BackupFileArrayAdapter bAdapter;
    private Boolean autoBackup;
    public static boolean noAutoBackup;
    /**
     * Static, so it outlives this activity instance; when it is set, backup() and onBackPressed
     * delete the file it names and reset it to null.
     */
    private static File removeThisBackupFile;


    /**
     * Preview rows built by PerformToonInhoudR, in reverse order of the file's item lines, and
     * shown through BackupFileArrayAdapter.
     */
    private ArrayList<Item> lijst;
    /**
     * Holds the backup target on the Backup tab and the selected file on the Restore tab;
     * openFile, readLines, PerformToon and emailBackupFile all read it.
     */
    File filePathName = null;
    File filePathNameShadow = null;
    /**
     * Set by checkState from the external storage state; a backup needs both flags true.
     */
    boolean canR = false;
    boolean canW = false;
    /**
     * True only on the very first onCreate. It is saved in the bundle so a rotation keeps the
     * user's tab and file name instead of choosing them again.
     */
    private boolean initieel = true;
    /**
     * 0 is the Backup tab and 1 the Restore tab; the value indexes the tab widget's children when
     * the active tab is highlighted.
     */
    private int currentTab = 1;
    /**
     * Becomes true after PerformBackup succeeds. On recreation it brings back the email, wipe and
     * done buttons, and any edit of the file name clears it.
     */
    private boolean opgeslagen = false;
    /**
     * Data URI of the launching intent; when it is set, the screen restores from this file instead
     * of from the folder list.
     */
    private Uri url = null;
    private String restoreFilename = "";
    /**
     * True when the activity was started with a file URI. It opens the Restore tab, hides the
     * spinner, makes checkFouteBackupFile read through openFileAtCsv and makes onBackPressed just
     * finish.
     */
    private Boolean atCsv = false;
    /**
     * True when a backup of version 24 or later marks secured folders; showContent then asks for a
     * fingerprint before previewing.
     */
    boolean bevatBeveiligdeMappen;
    /**
     * Set by PerformToonInhoudR: from version 24 on, item names are Base64 encoded and must be
     * decoded for the preview.
     */
    boolean encoded = false;
    /**
     * Becomes true on any broadcast from the fingerprint flow and survives rotation, so later
     * checks in this screen no longer ask for the fingerprint.
     */
    boolean identiteitVastgesteld = false;

    /**
     * The "Preferences" file holding the theme, the SD card settings and the per-location grouping
     * value that is reset before a restore or a wipe.
     */
    SharedPreferences voorkeuren;

    //**** savedInstanceState keys
    private static final String KEY_CURRENT_TAB = "current-tab";
    private static final String KEY_INITIEEL = "initieel";
    private static final String KEY_OPGESLAGEN = "opgeslagen";
    private static final String KEY_FILENAME = "filename";
    private static final String KEY_SUBJECT = "subject";
    private static final String KEY_IDENTITEIT = "identiteit";

    public static String scheidingsteken; // field separator in the backup lines
    /**
     * PerformToonInhoudR fills it with the header-stripped item lines. RestoreDatabase passes it,
     * with importItems2 to importItems4, to restoreItems and then resets all four to empty lists;
     * being static, they outlive the tasks.
     */
    public static ArrayList<String> importItems1;
    public static ArrayList<String> importItems2;
    public static ArrayList<String> importItems3;
    public static ArrayList<String> importItems4;
    /**
     * Parsed from the file's first line by checkFouteBackupFile; it decides how many header lines
     * are skipped and which columns exist.
     */
    public static int iVersion; //backup file version

    /**
     * Highest backup version this screen accepts, set to 31 in onCreate; checkFouteBackupFile
     * rejects a file stating 32 or more.
     */
    private int huidigeBackupVersie;
    /**
     * Chosen in onCreate. It is the ObvaVik folder on the configured SD card path when both SD
     * card preferences are true, otherwise the folder under Constants.EXTERNAL_STORAGE_DIRECTORY.
     */
    private File path = null; // path to save

    private String subject = "";
    private String fileName = "";

    public BackupRestore() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values saved by onSaveInstanceState override the defaults. filePathName is not in the
        // bundle; when a saved backup is shown, it is rebuilt below from fileName.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB);
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
            opgeslagen = savedInstanceState.getBoolean(KEY_OPGESLAGEN);
            fileName = savedInstanceState.getString(KEY_FILENAME);
            subject = savedInstanceState.getString(KEY_SUBJECT);
            opgeslagen = savedInstanceState.getBoolean(KEY_OPGESLAGEN);
            identiteitVastgesteld = savedInstanceState.getBoolean(KEY_IDENTITEIT);
        }
        // The theme index (default 3) is read from the "Preferences" file and applied before
        // setContentView, so the inflated views use it. The same index selects colours from the
        // Constants arrays below.
        voorkeuren = getSharedPreferences("Preferences", 0);
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_backup_restore);


        initToolBar();
        View view = getWindow().getDecorView();
        view.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));



        huidigeBackupVersie = 31;
        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float dd = dm.density;
        Double d2 = (double) dd;
        // Tab height is 48 density-independent pixels converted to physical pixels, e.g. density
        // 2.0 gives 96. hoogte truncates the density, so 2.625 gives 2 and dikte 4.
        MainActivity.tabHoogte = (int) (48 * d2);
        MainActivity.hoogte = (int) dd;
        MainActivity.dikte = 2 * MainActivity.hoogte;
        MainActivity.tab_aan = Constants.TABON[themeUtils.sTheme];
        MainActivity.tab_uit = Constants.TABOFF[themeUtils.sTheme];
        MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
        MainActivity.achtergrond = Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
        MainActivity.tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
        MainActivity.pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
        MainActivity.groupColor = Color.parseColor(Constants.group[themeUtils.sTheme]);


        // A data URI means the activity was opened on a file. Its path becomes the label; for
        // content URIs the provider's display name replaces it, since a content path is not a file
        // name.
        Intent intent = getIntent();
        url = intent.getData();
        if (url != null) {
            restoreFilename = url.getPath();

            if ("content".equals(url.getScheme())) {
                ContentResolver contentResolver = getContentResolver();
                restoreFilename = getEmailFileName(contentResolver, url);
            }
            atCsv = true;
        }


        final TabHost th = (TabHost) findViewById(R.id.thBckRes);
        th.setup(); // call this before you add any tabs.
        TabHost.TabSpec ts;
        ts = th.newTabSpec("tag1");
        ts.setContent(R.id.tBackup);
        ts.setIndicator(getString(R.string.jbr_0001));
        th.addTab(ts);
        TabHost.TabSpec ts1;
        ts1 = th.newTabSpec("tag2");
        ts1.setContent(R.id.tRestore);
        ts1.setIndicator(getString(R.string.jbr_0002));
        th.addTab(ts1);
        // Both tab indicators get the shared tab height and a title styled from MainActivity's
        // theme values; index 0 is Backup and 1 is Restore.
        th.getTabWidget().setDividerDrawable(null);
        th.getTabWidget().getChildAt(0).getLayoutParams().height = MainActivity.tabHoogte;
        th.getTabWidget().getChildAt(1).getLayoutParams().height = MainActivity.tabHoogte;
        TextView tv0 = (TextView) th.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tv0.setTextColor(MainActivity.tabTextColor);
        tv0.setTextSize(MainActivity.textSizeCorrectie + 15);
        tv0.setTypeface(null, Typeface.NORMAL);
        tv0.setAllCaps(false);
        TextView tv1 = (TextView) th.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tv1.setTextColor(MainActivity.tabTextColor);
        tv1.setTextSize(MainActivity.textSizeCorrectie + 15);
        tv1.setTypeface(null, Typeface.NORMAL);
        tv1.setAllCaps(false);

        pSpinner = (ProgressBar) findViewById(R.id.brProgressBar1);
        pSpinner2 = (ProgressBar) findViewById(R.id.brProgressBar2);
        rSpinner = (ProgressBar) findViewById(R.id.rProgressBar1);
        tvFileNameB = (TextView) findViewById(R.id.tvFileNameB);
        tvFileNameB.setTextSize(MainActivity.textSizeCorrectie + 12);
        bConfirmB = (Button) findViewById(R.id.bEnterFileNameB);
        bConfirmB.setTextSize(MainActivity.textSizeCorrectie + 16);
        bConfirmB.setOnClickListener(this);
        bToonFileB = (Button) findViewById(R.id.bToonFileB);
        bToonFileB.setTextSize(MainActivity.textSizeCorrectie + 16);
        bToonFileB.setOnClickListener(this);
        bEmailB = (Button) findViewById(R.id.bEmailFileB);
        bEmailB.setTextSize(MainActivity.textSizeCorrectie + 16);
        bEmailB.setOnClickListener(this);
        tvFileB = (TextView) findViewById(R.id.tvFileB);
        tvFileB.setTextSize(MainActivity.textSizeCorrectie + 13);
        bWissenB = (Button) findViewById(R.id.bWissenB);
        bWissenB.setTextSize(MainActivity.textSizeCorrectie + 16);
        bWissenB.setOnClickListener(this);
        bKlaarB = (Button) findViewById(R.id.bKlaarB);
        bKlaarB.setTextSize(MainActivity.textSizeCorrectie + 16);
        bKlaarB.setOnClickListener(this);
        tvPathR = (TextView) findViewById(R.id.tvPathR);
        tvPathR.setTextSize(MainActivity.textSizeCorrectie + 13);
        spinnerR = (Spinner) findViewById(R.id.sFilesR);
        lijnSpinnerBoven = findViewById(R.id.line_spinner_boven);
        lijnSpinnerOnder = findViewById(R.id.line_spinner_onder);
        saveFileB = (EditText) findViewById(R.id.etFileNameB);
        saveFileB.setTextSize(MainActivity.textSizeCorrectie + 18);
        // Right-to-left layouts align the path label, the name label and the name field to the
        // right.
        if (MainActivity.rtl) {
            tvPathR.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            tvFileNameB.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            saveFileB.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            tvPathR.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvFileNameB.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            saveFileB.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        bToonInhoudR = (Button) findViewById(R.id.bToonInhoudR);
        bToonInhoudR.setTextSize(MainActivity.textSizeCorrectie + 14);
        bToonInhoudR.setOnClickListener(this);
        bRestoreR = (Button) findViewById(R.id.bRestoreR);
        bRestoreR.setTextSize(MainActivity.textSizeCorrectie + 14);
        bRestoreR.setOnClickListener(this);
        tvGeduldB = (TextView) findViewById(R.id.tvGeduldB);
        tvEmptyR = (TextView) findViewById(R.id.rEmpty_view);
        tvEmptyR.setTextSize(MainActivity.textSizeCorrectie + 20);
        listView = (CustomListView) findViewById(R.id.Backup_File_Listview);
        tvLegendaR = (TextView) findViewById(R.id.tvLegendaR);
        tvLegendaR.setTextSize(MainActivity.textSizeCorrectie + 11);


        // setStateListAnimator exists from API 21; passing null removes the press elevation
        // animation. The typeface is reset to normal on the same API levels.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            bConfirmB.setStateListAnimator(null);
            bToonFileB.setStateListAnimator(null);
            bEmailB.setStateListAnimator(null);
            bWissenB.setStateListAnimator(null);
            bKlaarB.setStateListAnimator(null);
            bToonInhoudR.setStateListAnimator(null);
            bRestoreR.setStateListAnimator(null);
            bConfirmB.setTypeface(null, Typeface.NORMAL);
            bToonFileB.setTypeface(null, Typeface.NORMAL);
            bEmailB.setTypeface(null, Typeface.NORMAL);
            bWissenB.setTypeface(null, Typeface.NORMAL);
            bKlaarB.setTypeface(null, Typeface.NORMAL);
            bToonInhoudR.setTypeface(null, Typeface.NORMAL);
            bRestoreR.setTypeface(null, Typeface.NORMAL);
        }

        // Both preferences must be true to use the SD card; a null or empty stored card path falls
        // back to the default folder.
        if (voorkeuren.getBoolean("sdKaartAaanwezig", false) && voorkeuren.getBoolean("sdKaartGebruiken", false)) {
            String sdCardPath = voorkeuren.getString("sdCardPath", "");
            if (sdCardPath == null || "".equals(sdCardPath)) {
                path = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
            } else {
                File extDir = new File(sdCardPath);
                path = new File(extDir, "ObvaVik");
            }
        } else {
            path = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
        }
        // A failed mkdirs only shows a toast. The screen still opens, and the backup click calls
        // mkdir once more.
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0005), Toast.LENGTH_LONG).show();
            }
        }

        // On first start, a file URI opens the Restore tab and otherwise the Backup tab opens. The
        // default name is the jbr_0010 text, a space, getDatum's yyyy-MM-dd date and ".csv".
        if (initieel) {
            if (atCsv) {
                currentTab = 1;
            } else {
                currentTab = 0;
            }
            th.setCurrentTab(currentTab);
            th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
            th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);
            th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan);
            subject = getString(R.string.jbr_0010) + " " + getDatum();
            fileName = subject + ".csv";
            saveFileB.setText(fileName);
            initieel = false;

        } else {
            // When the activity is recreated, the saved tab is shown again. If a backup had been
            // saved, its follow-up buttons return and filePathName is rebuilt from the saved name,
            // so the email still finds the file.
            th.setCurrentTab(currentTab);
            th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
            th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);
            th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan);
            if (currentTab == 0) {
                if (opgeslagen) {
                    bToonFileB.setVisibility(View.GONE);
                    bEmailB.setVisibility(View.VISIBLE);
                    bWissenB.setVisibility(View.VISIBLE);
                    bKlaarB.setVisibility(View.VISIBLE);
                    filePathName = new File(path, fileName);
                }
            }
        }

        // Switching to Backup discards the previous result and proposes a fresh dated name.
        // Switching to Restore rescans the folder, so files written in the meantime appear.
        th.setOnTabChangedListener( new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String currentTabTag) {
                th.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                currentTab = th.getCurrentTab();
                th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
                th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);
                th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan);
                if (currentTab == 0) {
                    bToonFileB.setVisibility(View.GONE);
                    bEmailB.setVisibility(View.INVISIBLE);
                    tvFileB.setVisibility(View.INVISIBLE);
                    bWissenB.setVisibility(View.INVISIBLE);
                    bKlaarB.setVisibility(View.INVISIBLE);
                    opgeslagen = false;
                    subject = getString(R.string.jbr_0010) + " " + getDatum();
                    fileName = subject + ".csv";
                    saveFileB.setText(fileName);
                } else {
                    maakSpinner();
                }
            }
        });
        // With a file URI, the spinner and its separator lines are hidden and the file name is
        // shown instead; otherwise the folder is scanned.
        if (atCsv) {
            tvPathR.setText(getString(R.string.jbr_0115) + ": " + restoreFilename);
            spinnerR.setVisibility(View.GONE);
            lijnSpinnerBoven.setVisibility(View.GONE);
            lijnSpinnerOnder.setVisibility(View.GONE);
        } else {
            tvPathR.setText(getString(R.string.jbr_0015) + " " + getString(R.string.title_activity_mainactivity) + ":");
            maakSpinner();
        }

        // Touching the name field hides the result buttons, because a new name means the shown
        // backup no longer applies. Returning false lets the EditText still take focus and place
        // the cursor.
        saveFileB.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        bToonFileB.setVisibility(View.GONE);
                        bEmailB.setVisibility(View.INVISIBLE);
                        tvFileB.setVisibility(View.INVISIBLE);
                        bWissenB.setVisibility(View.INVISIBLE);
                        bKlaarB.setVisibility(View.INVISIBLE);
                        opgeslagen = false;
                        break;
                }
                return false;
            }

        });

    }
    /**
     * A tap on the toolbar and a tap on its navigation icon both go through onBackPressed, so the
     * removeThisBackupFile cleanup and the return to MainActivity happen either way.
     */
    public void initToolBar(){
        toolbar = findViewById(R.id.BRToolbar);
        toolbar.setTitle(getString(R.string.title_activity_bckres));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        }else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (android.os.Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }
    /**
     * Lists the .csv files directly under Constants.EXTERNAL_STORAGE_DIRECTORY/ObvaVik into
     * buffer, then fills the spinner with their labels.
     */
    private void maakSpinner() {
        File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
        FilenameFilter csvFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lowercaseName = name.toLowerCase();
                return lowercaseName.endsWith(".csv");
            }
        };
        File[] files = folder.listFiles(csvFilter);
        buffer = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; buffer then stays empty
        // and the empty view is shown.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    String filename = files[i].getName();
                    DirEntry dE = new DirEntry();
                    dE.setName(filename);
                    dE.setPath(folder.toString());
                    dE.setStoreLoc(1);
                    buffer.add(dE);
                }
            }
        }
        voorkeuren.getBoolean("sdKaartAaanwezig", false);
        // With no files, both restore buttons are hidden, so their handlers are not reached with
        // an empty buffer.
        if (buffer.size() == 0) {
            bRestoreR.setVisibility(View.INVISIBLE);
            bToonInhoudR.setVisibility(View.INVISIBLE);
            tvEmptyR.setVisibility(View.VISIBLE);
        } else {
            bRestoreR.setVisibility(View.VISIBLE);
            bToonInhoudR.setVisibility(View.VISIBLE);
            tvEmptyR.setVisibility(View.GONE);
        }
        // Sorting happens before the labels are built, so txtFiles and buffer share indices.
        Collections.sort(buffer, new SorteerDirEntryOpNaam());

        txtFiles = new String[buffer.size()];
        for (int i = 0; i < buffer.size(); i++) {
            // Every entry found here has storeLoc 1, so its label is the plain file name.
            if (buffer.get(i).getStoreLoc() == 1) {
                txtFiles[i] = buffer.get(i).getName();
            } else {
                txtFiles[i] = buffer.get(i).getName() + " (" + getString(R.string.xset_0350) + ")";
            }
        }
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, txtFiles);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerR.setAdapter(spinnerArrayAdapter);
        // Once the adapter is set and the list is not empty, the Spinner reports its initial
        // selection through onItemSelected, which sets fileName and filePathName for the first
        // file.
        spinnerR.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Backup click: validates the name, checks the storage state, then writes the file,
            // asking first when the file already exists.
            case R.id.bEnterFileNameB:
                bToonFileB.setVisibility(View.GONE);
                bEmailB.setVisibility(View.INVISIBLE);
                tvFileB.setVisibility(View.INVISIBLE);
                bWissenB.setVisibility(View.INVISIBLE);
                bKlaarB.setVisibility(View.INVISIBLE);
                opgeslagen = false;
                String newFileName = saveFileB.getText().toString();

                // An empty database gives nothing to back up, so the toast ends the click.
                DataBase db = new DataBase(BackupRestore.this);
                db.open();
                int aantal = db.getCount();
                db.close();
                if (aantal == 0) {
                    Toast.makeText(BackupRestore.this, getString(R.string.jbr_0120), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newFileName.equals(fileName)) { // the user changed fileName
                    fileName = newFileName;
                }
                // An empty name ends the click silently.
                if (fileName.equals("")) {
                    return;
                }
                // A name without a dot gets ".csv" appended, e.g. "lists" becomes "lists.csv". A
                // name with a dot must end in .csv in any letter case, so "lists.txt" and "v1.2"
                // are refused.
                if (!fileName.contains(".")) {

                    fileName += ".csv";
                } else {
                    if (!fileName.toLowerCase().endsWith(".csv")) {
                        Toast.makeText(BackupRestore.this, getString(R.string.jbr_0045), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The Windows-style check then refuses reserved device names and characters such
                // as ? or :.
                if (!isValidName(fileName)) {
                    Toast.makeText(BackupRestore.this, getString(R.string.jbr_0050), Toast.LENGTH_SHORT).show();
                    return;
                }

                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(saveFileB.getWindowToken(), 0);

                saveFileB.setText(fileName);
                // filePathName is set here and kept after the backup for the email and show-file
                // buttons.
                filePathName = new File(path, fileName);
                filePathNameShadow = new File(new File(Constants.EXTERNAL_STORAGE_DIRECTORY,"ObvaVik"), fileName);
                checkState();
                // Both flags must be true; a read-only or unmounted state ends the click with a
                // toast.
                if (!canW || !canR) {
                    Toast.makeText(BackupRestore.this, getString(R.string.jbr_0055), Toast.LENGTH_LONG).show();
                    return;
                }
                path.mkdir();
                // An existing file is overwritten only after the user confirms; cancelling leaves
                // it untouched.
                if (!filePathName.exists()) {
                    backup();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(fileName); // The dialog title
                    // The dialog message
                    builder.setMessage(getString(R.string.jbr_0060));
                    // The action to do
                    builder.setPositiveButton(getString(R.string.algemeen_0005),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    backup();
                                }
                            });
                    // Cancel the dialog
                    builder.setNegativeButton(getString(R.string.algemeen_0010),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    // Now create the dialog
                    AlertDialog dialog = builder.create();

                    // Now show the dialog
                    dialog.show();
                }
                break;
            case R.id.bToonFileB:
                new PerformToon().execute(new File[] {filePathName});
                break;
            // When fingerprints are on, not yet confirmed, and secured folders exist, the email
            // waits for the fingerprint flow; the broadcast receiver later calls emailBackupFile.
            case R.id.bEmailFileB:
                if (MainActivity.vingerafdrukScanner && !identiteitVastgesteld) {
                    DataBase dbf = new DataBase(this);
                    dbf.open();
                    ArrayList<Integer> lijstMappen = dbf.getSecuredFolders(false, false, true);
                    dbf.close();
                    if (lijstMappen.size() > 0) {
                        int titelId = 0;
                        int tekstId = 0;
                        int rc = 5;
                        Support.fingerPrintRequired(this, titelId, tekstId, rc);
                        break;
                    }
                }
                emailBackupFile();
                break;
            // Wipes all data after confirmation. Reminders are removed first, then the database
            // and the in-memory lists; the per-location grouping preference is reset, and
            // MainActivity opens at the top list (parent 0) before this activity finishes.
            case R.id.bWissenB:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(getString(R.string.jbr_0075)); // The dialog title
                // The dialog message
                builder2.setMessage(getString(R.string.jbr_0080));

                // The action to do
                builder2.setPositiveButton(getString(R.string.algemeen_0005),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Support.removeAllReminders(BackupRestore.this);
                                wisDatabase();
                                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0085), Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor editor = voorkeuren.edit();
                                editor.putInt("groepitemsperloc", 0);
                                editor.commit();
                                int parent = 0;
                                boolean today = false;
                                boolean locaties = false;
                                boolean perLoc = false;
                                Intent intent = new Intent(BackupRestore.this, MainActivity.class);
                                intent.putExtra("sleutel1", parent);
                                intent.putExtra("sleutel2", today);
                                intent.putExtra("sleutel3", locaties);
                                intent.putExtra("sleutel4",perLoc);
                                // These statics are set before startActivity so that MainActivity
                                // sees them when it starts.
                                MainActivity.metIntentGestart = true;
                                MainActivity.clearPositie();
                                MainActivity.lijstKleur = 0;
                                startActivity(intent);
                                finish();

                            }
                        });
                // Cancel the dialog
                builder2.setNegativeButton(getString(R.string.algemeen_0010),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                // Now create the dialog
                AlertDialog dialog2 = builder2.create();

                // Now show the dialog
                dialog2.show();
                break;
            case R.id.bKlaarB:
                onBackPressed();
                break;
            case R.id.bToonInhoudR:
                showContent();
                break;
            // Restore goes straight ahead on an empty database; otherwise the user must first
            // confirm replacing the current data.
            case R.id.bRestoreR:

                DataBase db2 = new DataBase(BackupRestore.this);
                db2.open();
                int aantalRecords = db2.getCount();
                db2.close();
                if (aantalRecords == 0) {
                    restoreUitvoeren();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.jbr_0020)); // The dialog title
                    // The dialog message
                    builder.setMessage(getString(R.string.jbr_0025));

                    // The action to do
                    builder.setPositiveButton(getString(R.string.algemeen_0005),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    restoreUitvoeren();
                                }
                            });
                    // Cancel the dialog
                    builder.setNegativeButton(getString(R.string.algemeen_0010),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    // Now create the dialog
                    AlertDialog dialog = builder.create();

                    // Now show the dialog
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }


    private void emailBackupFile() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", filePathName);
        } else {
            uri = Uri.fromFile(filePathName);
        }
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.jbr_0065)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(BackupRestore.this, getString(R.string.jbr_0070), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies src to dst in one channel transfer. The nested finally blocks close the output before
     * the input, and they still close the input when opening the output fails.
     */
    private void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * The order matters. The file is read and checked first, preferences are restored from
     * importItems next, and only when that succeeds does RestoreDatabase clear and refill the
     * database, so a bad file leaves the data as it was.
     */
    private void restoreUitvoeren() {
        if (checkFouteBackupFile()) {
            return;
        }

        // The per-location grouping setting is reset to 0 before the restored preferences are
        // applied.
        SharedPreferences.Editor editor = voorkeuren.edit();
        editor.putInt("groepitemsperloc", 0);
        editor.commit();
        try {
            Support.restoreVoorkeuren(this, iVersion, importItems);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(BackupRestore.this, getString(R.string.jbr_0035), Toast.LENGTH_LONG).show();
            return;
        }
        new RestoreDatabase().execute(new File[] {});
    }

    /**
     * The selected view's text is recoloured for the theme; parent.getChildAt(0) can be null
     * before layout, and the resulting NullPointerException is caught. The preview is hidden
     * because it belonged to the previous file.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TextView tv = (TextView)parent.getChildAt(0);
            tv.setTextColor(MainActivity.defaultTextColor);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        fileName = buffer.get(spinnerR.getSelectedItemPosition()).getName();
        filePathName = new File(new File(buffer.get(spinnerR.getSelectedItemPosition()).getPath()), fileName);
        listView.setVisibility(View.GONE);
        tvLegendaR.setVisibility(View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Reads the file twice: readLines first counts the lines, then exactly that many readLine
     * calls fill the list in file order. FileReader uses the platform's default charset.
     */
    public ArrayList<String> openFile() throws IOException {
        String text;
        FileReader fr;
        fr = new FileReader(filePathName);
        BufferedReader br = new BufferedReader(fr);
        int textLength = readLines();
        ArrayList<String> prilo = new ArrayList<String>();
        for (int i = 0; i < textLength; i++) {
            text = br.readLine();
            prilo.add(text);
        }
        br.close();
        return prilo;
    }

    /**
     * For a content URI the stream comes from the ContentResolver; otherwise the URI path is
     * opened as a file. A missing file shows jbr_0030 and calls onBackPressed, which finishes the
     * activity because atCsv is set. A read error clears the list, which checkFouteBackupFile then
     * reports as an empty file.
     */
    public ArrayList<String> openFileAtCsv() {
        int ix = 0;
        BufferedReader br = null;
        String text;
        InputStream inputStream = null;
        FileReader fileReader = null;
        String path = url.getPath();
        if ("content".equals(url.getScheme())) {
            try {
                inputStream = getContentResolver().openInputStream(url);
                br = new BufferedReader(new InputStreamReader(inputStream));
            } catch (FileNotFoundException e) {
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0030), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                onBackPressed();
            }
        } else {
            try {
                fileReader = new FileReader(path);
                br = new BufferedReader(fileReader);
            } catch (FileNotFoundException e) {
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0030), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                onBackPressed();
            }
        }
        if (br == null) {
            Toast.makeText(BackupRestore.this, getString(R.string.jbr_0030), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        ArrayList<String> prilo = new ArrayList<String>();
        try {
            text = br.readLine();
            while (text != null) {
                prilo.add(ix, text);
                ix++;
                text = br.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
            prilo.clear();
            onBackPressed();
        }
        try {
            if (br != null) {
                br.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return prilo;
    }

    /**
     * Asks the provider for the DISPLAY_NAME column. A null cursor, no row or a missing column all
     * give "", and the finally block closes the cursor on every return.
     */
    private String getEmailFileName(ContentResolver cr, Uri uri) {
        String[] projection = {OpenableColumns.DISPLAY_NAME};
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            if (!cursor.moveToFirst()) {
                return "";
            }
            int filenameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (filenameIndex >= 0) {
                return cursor.getString(filenameIndex);
            } else {
                return "";
            }
        } finally {
            cursor.close();
        }
    }

    // counts the lines of the backup file
    int readLines() throws IOException {
        FileReader fr;
        fr = new FileReader(filePathName);
        BufferedReader br = new BufferedReader(fr);
        // Each readLine call consumes one line whatever its length, so this count matches the
        // readLine loop in openFile.
        int numLines = 0;
        while (br.readLine() != null) {
            numLines++;
        }
        br.close();
        return numLines;
    }

    /**
     * Formats the current date as yyyy-MM-dd in the default time zone; the zero padding keeps
     * default backup names in date order when they are sorted as text.
     */
    private String getDatum() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * The TabHost is given the anonymous listener in onCreate, not this activity, so tab switching
     * never comes through here.
     */
    @Override
    public void onTabChanged(String tabId) {

    }



    // functie bewaren activiteiten-ingangen bij draaien telefoon
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only these six values are kept. The loaded file lines and the preview list are not, so
        // after a rotation they are read again on the next preview or restore.
        savedInstanceState.putBoolean(KEY_INITIEEL, initieel);
        savedInstanceState.putInt(KEY_CURRENT_TAB, currentTab);
        savedInstanceState.putBoolean(KEY_OPGESLAGEN, opgeslagen);
        savedInstanceState.putString(KEY_FILENAME, fileName);
        savedInstanceState.putString(KEY_SUBJECT, subject);
        savedInstanceState.putBoolean(KEY_IDENTITEIT, identiteitVastgesteld);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.backup_restore, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens WisFiles for .csv files with request code 1; onActivityResult then recreates
            // this activity, so the file list reflects any deletions.
            case R.id.action_brwisfiles:
                Intent intent = new Intent(this, WisFiles.class);
                intent.putExtra("extensie", ".csv");
                this.startActivityForResult(intent, 1);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        // The receiver is registered only while the activity is in front and onPause removes it,
        // so a broadcast sent while the activity is paused is not delivered here.
        super.onResume();
        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("BackupRestore"));
    }

    @Override
    protected void onPause()
    {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Handles the fingerprint result on the "BackupRestore" action. Any broadcast marks the
     * identity as confirmed. returnCode 1 starts the preview only if importItems was already
     * loaded, and 2 sends the email; other codes only set the flag.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int status = intent.getIntExtra("returnCode", 0);
            identiteitVastgesteld = true;
            switch (status) {
                case 1:
                    if (importItems == null) {
                        return;
                    }
                    new PerformToonInhoudR().execute();
                    break;
                case 2:
                    emailBackupFile();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any result, whatever the request or result code, recreates the activity; the saved state
        // keeps the tab while onCreate rescans the files.
        super.onActivityResult(requestCode, resultCode, data);
        // recreating this activity after the user comes back from WisFiles
        recreate();
    }

    /**
     * Deletes any pending removeThisBackupFile first. When the activity was opened on a file,
     * finish returns to the caller; otherwise MainActivity starts again with the list position and
     * colour held in MainActivity's static fields.
     */
    @Override
    public void onBackPressed() {
        if (removeThisBackupFile != null) {
            try {
                // The reference is cleared after the delete attempt; only an exception, such as a
                // SecurityException, leaves it set.
                removeThisBackupFile.delete();
                removeThisBackupFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (atCsv) {
            finish();
        } else {
            MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("sleutel1", MainActivity.parent);
            intent.putExtra("sleutel2", MainActivity.today);
            intent.putExtra("sleutel3", MainActivity.locaties);
            intent.putExtra("sleutel4", MainActivity.perloc);
            MainActivity.metIntentGestart = true;
            startActivity(intent);
            finish();
        }

    }

    /**
     * Check if backup name is valid
     *
     * Check is done based on the Windows rules set in the matcher
     *
     * @param str The filename
     * @return    True for valid filenames
     *            False for non valid filenames
     */
    public static boolean isValidName(String str) {
        Matcher matcher;
        boolean isMatch;
        // Pattern.COMMENTS makes the regex ignore whitespace and the # notes, so the pattern can
        // be read as written. Examples: "backup.csv" matches, and "con.csv" fails the lookahead
        // because matching ignores case. "a?b.csv" holds a forbidden character. "backup.csv " ends
        // in a space and an empty string has no last character, so both fail.
        Pattern pattern = Pattern.compile(
                "# Match a valid Windows filename (unspecified file system).          \n" +
                        "^                                # Anchor to start of string.        \n" +
                        "(?!                              # Assert filename is not: CON, PRN, \n" +
                        "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n" +
                        "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n" +
                        "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n" +
                        "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n" +
                        "  (?:\\.[^.]*)?                  # followed by optional extension    \n" +
                        "  $                              # and end of string                 \n" +
                        ")                                # End negative lookahead assertion. \n" +
                        "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n" +
                        "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n" +
                        "$                                # Anchor to end of string.            ",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.COMMENTS);
        matcher = pattern.matcher(str);
        isMatch = matcher.matches();
        return isMatch;
    }

    /**
     * Checks the backup file and shows its content,
     * asking for a fingerprint first when the file contains secured folders
     */
    private void showContent() {
        if (checkFouteBackupFile()) {
            return;
        }
        // bevatBeveiligdeMappen comes from checkFouteBackupFile just above. When a fingerprint is
        // needed, the preview starts later from the broadcast receiver instead of here.
        if (MainActivity.vingerafdrukScanner && bevatBeveiligdeMappen && !identiteitVastgesteld) {
            int titelId = 0;
            int tekstId = 0;
            int rc = 3;
            Support.fingerPrintRequired(this, titelId, tekstId, rc);
            return;
        }
        new PerformToonInhoudR().execute();
    }

    /**
     * Reads the items of the backup file into lijst and shows them
     */
    private class PerformToonInhoudR extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            // The old preview is hidden and the progress spinner stays visible until
            // onPostExecute.
            listView.setVisibility(View.GONE);
            tvLegendaR.setVisibility(View.GONE);
            rSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int skipped = 0;

            // Starts as a new list, so a failed parse leaves an empty preview rather than old
            // rows.
            importItems1 = new ArrayList<>();
            int huidigeRegel = 0;

            // Version 1 has only two header lines, the separator and a path. importItems1 becomes
            // the same list as importItems, so these removals shorten importItems too.
            if (iVersion == 1) {
                importItems1 = importItems;

                try {
                scheidingsteken = importItems1.get(huidigeRegel);
                importItems1.remove(huidigeRegel);
                String pad = importItems1.get(huidigeRegel);
                importItems1.remove(huidigeRegel);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    importItems1 = new ArrayList<>();
                }
            }

            // From version 2 on, only the lines before the "Prilo-tabel-Prilo" marker are copied;
            // the marker and everything after it are not part of the preview.
            if (iVersion > 1) {
                int i = 0;
                while (i < importItems.size() && !importItems.get(i).equals("Prilo-tabel-Prilo")) {
                    importItems1.add(importItems.get(i));
                    i++;
                }
            }
            // The header length grows with the version: the first line is the separator, and each
            // version threshold below adds lines to drop. Version 2 drops 16 lines in all (3, then
            // 12, then the final one); version 31 drops 69. A file that is too short throws
            // IndexOutOfBoundsException and leaves an empty list.
            if (iVersion > 1) {
                try {
                // skip the header lines, their number depends on the backup version
                scheidingsteken = importItems1.get(huidigeRegel);
                importItems1.remove(huidigeRegel);
                importItems1.remove(huidigeRegel);
                importItems1.remove(huidigeRegel);
                for (int t = 0; t < 12; t++) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 2) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 4) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 5) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 6) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 7) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 8) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 10) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 11) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 12) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 14) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 15) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 17) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 18) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 19) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 21) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 22) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }
                // 39 lines are gone at this point, so index 0 here is the line
                // checkFouteBackupFile reads at index 39, the secured-folders flag.
                if (iVersion > 23) {
                    encoded = true;
                    bevatBeveiligdeMappen = Boolean.parseBoolean(importItems1.get(huidigeRegel));
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                } else {
                    encoded = false;
                    bevatBeveiligdeMappen = false;
                }
                if (iVersion > 25) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 27) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 28) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 29) {
                    importItems1.remove(huidigeRegel);
                }
                if (iVersion > 30) {
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                    importItems1.remove(huidigeRegel);
                }

                importItems1.remove(huidigeRegel);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    importItems1 = new ArrayList<>();
                }
            }
            lijst = new ArrayList<>();
            // Walking from the last line to the first gives lijst in reverse file order.
            for (int i = importItems1.size() - 1; i > -1; i--) {
                String text = importItems1.get(i);
                // split takes a regular expression, so the separator read from the header is used
                // as a pattern, not as plain text.
                String[] parts = text.split(scheidingsteken); // database fields separated by scheidingsteken
                Item item = new Item();

                boolean foutInRegel = false;
                try {
                    // A short line or a non-numeric field throws, and the line is skipped. Field 5
                    // sets at most one of group, picture or document, and 0 sets none.
                    int kleurZetten = Integer.parseInt(parts[5]); // >= 1: group, -1: picture, -2: document
                    if (kleurZetten != 0) {
                        if (kleurZetten >= 1) {
                            item.setGroup(true);
                        } else if (kleurZetten == -1) {
                            item.setPicture(true);
                        } else if (kleurZetten == -2) {
                            item.setDocument(true);
                        }
                    }
                    String naam;
                    // Encoded names are Base64 without padding or line breaks, read as UTF-8. Text
                    // that is not valid Base64 is shown with a "DECODING ERROR! " prefix instead
                    // of failing the line.
                    if (encoded) {
                        try {
                            byte[] data = Base64.decode(parts[1], Base64.NO_PADDING | Base64.NO_WRAP);
                            naam = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            naam = parts[1];
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            naam = "DECODING ERROR! " + parts[1];
                        }
                    } else {
                        naam = parts[1];
                    }
                    // When field 4 is below 1, a name holding the \036 character marks a picture.
                    // For pictures and documents only the part before the first \036 is shown, and
                    // every \037 becomes a space.
                    if (Integer.parseInt(parts[4]) < 1) {
                        if (naam.contains("\036")) {
                            item.setPicture(true);
                        }
                    }
                    naam = naam.replace("\037", " ");
                    if (item.getPicture() || item.getDocument()) {
                        int pos = naam.indexOf("\036");
                        if (pos != -1) {
                            naam = naam.substring(0, pos);
                            item.setName(naam);
                        } else {
                            item.setName(naam);
                        }
                    } else {
                        item.setName(naam);
                    }
                    int kleur = Integer.parseInt(parts[6]);
                    item.setColor(kleur);
                    // Files before version 4 have no attributes field. From version 4, field 8
                    // above 0 marks the item deleted, below 0 struck through, and 0 neither; e.g.
                    // -1 gives a struck item that is not deleted.
                    if (iVersion < 4) {
                        item.setDeleted(false);
                        item.setStrike(false);
                    } else {
                        int otherAttributes = Integer.parseInt(parts[8]);
                        if (otherAttributes > 0) {
                            item.setDeleted(true);
                        } else {
                            item.setDeleted(false);
                            if (otherAttributes < 0) {
                                item.setStrike(true);
                            } else {
                                item.setStrike(false);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    skipped++;
                    foutInRegel = true;
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    skipped++;
                    foutInRegel = true;
                }
                if (!foutInRegel) {
                    lijst.add(item);
                }
            }
            return skipped;
        }

        @Override
        protected void onPostExecute(Integer skipped) {
            showContentToonLijst();
            rSpinner.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            tvLegendaR.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows lijst in the list view
     */
    private void showContentToonLijst() {
        // A new adapter on lijst replaces any earlier preview; the dividers use the background
        // colour at a height of hoogte pixels, so rows appear separated by a gap.
        bAdapter = new BackupFileArrayAdapter(this, R.layout.text_view, lijst);
        listView.setAdapter(bAdapter);
        listView.setDivider(new ColorDrawable(MainActivity.achtergrond));
        listView.setDividerHeight(MainActivity.hoogte);
        listView.setVisibility(View.VISIBLE);
        tvLegendaR.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the backup file into importItems and checks its version and header
     * @return true if the backup file is not usable
     */
    private boolean checkFouteBackupFile() {
        boolean fout = false;
        try {
            // A file URI is read through openFileAtCsv and a folder file through openFile; an
            // IOException from openFile shows jbr_0030.
            if (atCsv) {
                importItems = openFileAtCsv();
            } else {
                importItems = openFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(BackupRestore.this, getString(R.string.jbr_0030), Toast.LENGTH_LONG).show();
            return true;
        }

        // An empty file, or a URI read that failed and cleared the list, stops here.
        if (importItems.size() == 0) {
            Toast.makeText(BackupRestore.this, getString(R.string.jbr_0036), Toast.LENGTH_LONG).show();
            return true;
        }

        // The version line is removed, so every later index in importItems counts from the line
        // after it.
        int huidigeRegel = 0;
        String versienummer = importItems.get(huidigeRegel);
        importItems.remove(huidigeRegel);

        try {
            // A first line of "31" parses to 31; text such as "abc" gives the jbr_0035 toast.
            iVersion = Integer.parseInt(versienummer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(BackupRestore.this, getString(R.string.jbr_0035), Toast.LENGTH_LONG).show();
            return true;
        }
        // Files in a newer format, above huidigeBackupVersie, are refused.
        if (iVersion > huidigeBackupVersie) {
            Toast.makeText(BackupRestore.this, getString(R.string.jbr_0040), Toast.LENGTH_LONG).show();
            return true;
        }
        // From version 24 the header must reach index 39, and that line must be exactly "true" or
        // "false"; it also sets bevatBeveiligdeMappen. The index depends on the header layout that
        // PerformToonInhoudR skips, so the two must change together.
        if (iVersion > 23) {
            if (importItems.size() < 40) {
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0035), Toast.LENGTH_LONG).show();
                return true;
            }
            String check = importItems.get(39); // pas opletten bij wijzigingen
            if (!check.equals("true") && !check.equals("false")) {
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0035), Toast.LENGTH_LONG).show();
                return true;
            } else {
                bevatBeveiligdeMappen = Boolean.parseBoolean(check);
            }
        }
        // fout is never changed, so reaching here means the file passed every check.
        return fout;
    }

    /**
     * PerformToon
     * toont de inhoud van het bestand in tvFileB
     *
     */
    private class PerformToon extends AsyncTask<File, Integer, String> {
        protected void onPreExecute() {

            tvFileB.setVisibility(View.GONE);

            tvGeduldB.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(File... params) {
            String result = "";
            try {
                result = readFile(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            tvGeduldB.setVisibility(View.GONE);
            tvFileB.setText(result);
            tvFileB.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reads the whole file with a single read into a char buffer sized by the file's length in
     * bytes. An IOException is printed, and ret is returned: "" unless the read had already
     * finished.
     */
    private String readFile(File file) throws IOException {
        String ret = "";
        try {
            FileReader reader;
            reader = new FileReader(file);
            try {
                char[] chars = new char[(int) file.length()];
                reader.read(chars);
                ret = new String(chars);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * RestoreDatabase
     * Clears the database and restores the backup data into it
     */
    private class RestoreDatabase extends AsyncTask<File, Integer, Integer> {

        /**
         * The restore buttons are hidden while the task runs, so a second restore cannot be
         * started from them.
         */
        protected void onPreExecute() {
            listView.setVisibility(View.GONE);
            tvLegendaR.setVisibility(View.GONE);
            bToonInhoudR.setVisibility(View.INVISIBLE);
            bRestoreR.setVisibility(View.INVISIBLE);
            rSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(File... params) {
            // Reminders are removed and the database wiped before restoreItems writes the backup
            // rows, and reproduceReminders runs only after those rows exist. restoreItems returns
            // the number of lines it skipped.
            Support.removeAllReminders(BackupRestore.this);
            wisDatabase();

            int skip = 0;


            DataBase db2 = new DataBase(BackupRestore.this);
            db2.open();
            skip = db2.restoreItems(importItems1, importItems2, importItems3, importItems4,
                    scheidingsteken, iVersion);
            db2.close();
            Support.reproduceReminders(BackupRestore.this);

            return skip;
        }

        @Override
        protected void onPostExecute(Integer skip) {
            rSpinner.setVisibility(View.GONE);
            // 0 skipped lines gives the success text and 1 its own text; larger counts are shown
            // with the number, e.g. "3 " followed by jbr_0110.
            if (skip == 0) {
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0100), Toast.LENGTH_LONG).show();
            }
            if (skip == 1) {
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0105), Toast.LENGTH_LONG).show();
            }
            if (skip > 1) {
                Toast.makeText(BackupRestore.this, skip + " " + getString(R.string.jbr_0110), Toast.LENGTH_LONG).show();
            }
            // reset the global temporary variables of the restore process
            importItems1 = new ArrayList<>();
            importItems2 = new ArrayList<>();
            importItems3 = new ArrayList<>();
            importItems4 = new ArrayList<>();

            // Home-screen widgets of TodayWidgetProvider are redrawn and their list data marked
            // changed, because their items were replaced.
            Context context = getApplicationContext();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager != null) {
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TodayWidgetProvider.class));
                if (appWidgetIds.length > 0) {
                    TodayWidgetProvider TodayWidgetProvider = new TodayWidgetProvider();
                    TodayWidgetProvider.onUpdate(BackupRestore.this, appWidgetManager, appWidgetIds);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
                }
            }

            // MainActivity restarts on the top list with CLEAR_TOP, so activities above an
            // existing MainActivity are closed; its position and colour statics are reset first.
            int parent = 0;
            boolean today = false;
            boolean locaties = false;
            boolean perLoc = false;
            Intent intent2 = new Intent(BackupRestore.this, MainActivity.class);
            intent2.putExtra("sleutel1", parent);
            intent2.putExtra("sleutel2", today);
            intent2.putExtra("sleutel3", locaties);
            intent2.putExtra("sleutel4", perLoc);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            MainActivity.parentIsPerloc = false;
            MainActivity.metIntentGestart = true;
            MainActivity.clearPositie();
            MainActivity.lijstKleur = 0;
            startActivity(intent2);
            finish();
        }
    }

    /**
     * Deletes every database row and clears the in-memory copies held by StableArrayAdapter,
     * DynamicListView and MainActivity; changed tells MainActivity its data is stale. The wipe
     * dialog calls it on the UI thread and RestoreDatabase calls it in the background.
     */
    private void wisDatabase() {
        DataBase delDB = new DataBase(BackupRestore.this);
        delDB.open();
        delDB.removeAll();
        delDB.close();
        StableArrayAdapter.mIdMap.clear(); // leeg de HashMap in StableArrayAdapter
        DynamicListView.mItemList2 = new ArrayList<>();
        MainActivity.mainItems.clear();
        MainActivity.changed = true;
    }

    /**
     * PerformBackup
     *
     * Writes the backup data of the database to the backup file
     *
     */
    private class PerformBackup extends AsyncTask<File, Integer, Boolean> {
        private String aItems;

        protected void onPreExecute() {
            pSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(File... params) {
            DataBase dataBase = new DataBase(getApplicationContext());
            dataBase.open();
            // "~~" is passed to getBackupData as the field separator; the whole text is built in
            // memory and then written in one call.
            aItems = dataBase.getBackupData("~~");
            dataBase.close();
            try {
                // FileWriter replaces any existing file of that name. Either exception returns
                // false, so onPostExecute shows jbr_0095.
                FileWriter fw = new FileWriter(params[0]);
                try {
                    fw.write(aItems);
                } finally {
                    fw.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e2) {
                e2.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // On success opgeslagen is set and the email, wipe and done buttons appear, while the
            // show-file button stays hidden.
            pSpinner.setVisibility(View.GONE);
            if (result) {
                opgeslagen = true;
                bToonFileB.setVisibility(View.GONE);
                bEmailB.setVisibility(View.VISIBLE);
                bWissenB.setVisibility(View.VISIBLE);
                bKlaarB.setVisibility(View.VISIBLE);
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0102), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(BackupRestore.this, getString(R.string.jbr_0095), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * backup
     *
     * If present, remove removeThisBackupFile
     * Call the backup procedure PerformBackup
     */
    private void backup() {
        if (removeThisBackupFile != null) {
            try {
                removeThisBackupFile.delete();
                removeThisBackupFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // filePathName must already point to the target file; the backup click sets it before
        // calling here.
        new PerformBackup().execute(new File[] {filePathName});
    }

    /**
     * Environment.getExternalStorageState reports the state of the primary shared storage; the
     * result is stored in canW and canR for the backup click.
     */
    private void checkState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            canW = true;
            canR = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            canW = false;
            canR = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            canW = false;
            canR = false;
        }
    }

    public static void importFile(String[] fileArray) throws IOException {

    }
}
