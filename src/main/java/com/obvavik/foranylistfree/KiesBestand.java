/*
 * Lets the user pick one file from device storage and returns its path to the calling activity.
 * The user either browses from a list of storage volumes down through directories, or types a name
 * and searches all storage in a background task. Picking a file sets RESULT_OK with the path under
 * "gekozenfile". Every other exit keeps the RESULT_CANCELED preset in onCreate. The field level
 * tracks how deep the user is below the volume list, and medium is the index of the volume they
 * entered, which is used to shorten the path label. searchMode chooses which pair of static lists
 * feeds the shared ListView: fileList/xThumbnail when browsing, fileList2/xThumbnail2 for search
 * results. The theme is switched to index 1 while open, and the previous value is restored from
 * onthoudThema on each exit.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Declares View.OnClickListener, but its onClick is empty; each button gets its own anonymous
 * listener in onCreate instead.
 */
public class KiesBestand extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    /**
     * Directory currently listed. It is null while the volume list is shown; getStartList sets
     * that state, and the item click handler relies on it.
     */
    private File currentPath;

    LinearLayout zoekregel, header;
    private ListView listView;
    EditText zoekveld;
    ImageButton zoekKnop, terugKnop, searchButtonFAB;
    Button annuleer;

    /**
     * Parallel lists: index i holds a volume's absolute root path and its display name. Index 0 is
     * always primary external storage. They are used both to rebuild the volume list and to swap
     * the path prefix for a name in the path label.
     */
    ArrayList<String> naamOrigineel, naamSimpel;

    private ProgressBar progressBar;
    private DirectoryArrayAdapter adapter;

    ImageView terug;
    TextView pad;

    /**
     * Index into naamOrigineel of the volume entered from the volume list. It is recorded only
     * when a row is tapped at level 0.
     */
    int medium;
    /**
     * Depth below the volume list: 0 is the volume list and 1 is a volume root. Each descent adds
     * one and each back step removes one.
     */
    int level;
    /**
     * Snapshot of level and currentPath taken before a row click, so a failed refresh can roll
     * back to them.
     */
    int oldLevel;
    private File oldPath;

    SharedPreferences voorkeuren;

    ArrayList<String> sdCards;

    /**
     * Bundle keys written in onSaveInstanceState and read back at the start of onCreate.
     */
    private static final String KEY_SEARCH_FLAG = "searchflag";
    private static final String KEY_CURRENT_DIRECTORY = "currentdirectory";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_MEDIUM = "medium";
    private static final String KEY_TERUG_ZICHTBAAR = "terugzichtbaar";

    /**
     * When null, fileFilter accepts every readable, non-hidden file whose name contains a dot.
     * Otherwise the lowercased name must end with this value.
     */
    private String extension = null;

    /**
     * Listing of primary storage taken at the start of each search. searchFiles compares directory
     * listings against it.
     */
    private File[] listFileExternalDir;
    private ZoekFiles zoekfiles;
    private String currentDirectory;
    private ArrayList<File> zoekResultaat;

    /**
     * fileList holds browse rows and fileList2 holds search results. xThumbnail and xThumbnail2
     * carry the matching per-row Item at the same index. They are static so they survive activity
     * recreation; onCreate rebuilds them only when there is no saved state.
     */
    private static ArrayList<DirEntry> fileList, fileList2;
    private static ArrayList<com.obvavik.foranylistfree.Item> xThumbnail, xThumbnail2;
    /**
     * Last submitted search term, shared across recreation. The empty string means no search and
     * brings back the hint text.
     */
    private static String zoekterm = "";
    /**
     * Theme index in effect before this activity forced index 1. Cancel and file pick write it
     * back.
     */
    private static int onthoudThema = 3;
    boolean searchMode = false;
    int terugZichtbaarheid = View.GONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreation path. A missing directory key means the volume list was showing, so
        // currentPath becomes null. The other values come back exactly as onSaveInstanceState
        // stored them.
        if (savedInstanceState != null) {
            currentDirectory = savedInstanceState.getString(KEY_CURRENT_DIRECTORY);
            if (currentDirectory != null) {
                currentPath = new File(currentDirectory);
            } else {
                currentPath = null;
            }
            searchMode = savedInstanceState.getBoolean(KEY_SEARCH_FLAG);
            terugZichtbaarheid = savedInstanceState.getInt(KEY_TERUG_ZICHTBAAR);
            level = savedInstanceState.getInt(KEY_LEVEL);
            medium = savedInstanceState.getInt(KEY_MEDIUM);
        }
        else
        {
            currentPath = Environment.getExternalStorageDirectory();
            searchMode = false;
            fileList = new ArrayList<>();
            fileList2 = new ArrayList<>();
            xThumbnail = new ArrayList<>();
            xThumbnail2 = new ArrayList<>();
            onthoudThema = themeUtils.sTheme;
            terugZichtbaarheid = View.GONE;
            level = 0;
            medium = 0;
        }

        // Theme index 1 is set before setContentView so the layout, toolbar and window colors
        // below all use it.
        themeUtils.sTheme = 1;
        themeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_kies_bestand);

        initToolBar();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Display density truncated to an int; for example, 2.75 becomes 2. It is used as the list
        // divider height.
        MainActivity.hoogte = (int) getResources().getDisplayMetrics().density;

        // The cancel result is preset here, so closing via the cancel button, the toolbar or back
        // at level 0 reports RESULT_CANCELED with "key16". Only a file pick replaces it.
        Intent theIntent = getIntent();
        theIntent.putExtra("key16", getString(R.string.jci_0005));
        setResult(Activity.RESULT_CANCELED, theIntent);

        // Must run before any list is built or the path label is set, because getStartList and
        // refresh both index naamOrigineel and naamSimpel.
        getOpslagMediaInfo();

        header = findViewById(R.id.KB_header);
        terug = findViewById(R.id.KB_backArrow);
        terug.setVisibility(terugZichtbaarheid);
        pad = findViewById(R.id.tvKBPath);
        pad.setTextSize(MainActivity.textSizeCorrectie + 18);
        if (MainActivity.rtl) {
            pad.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            terug.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_white_normal_size_white_rtl));
        } else {
            pad.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        zoekregel = findViewById(R.id.KBZoekRegel);
        annuleer = findViewById(R.id.bKBAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        searchButtonFAB = findViewById(R.id.KB_fab_search);
        listView = findViewById(R.id.KB_Listview);
        terugKnop = findViewById(R.id.bKBTerug);
        if (MainActivity.rtl) {
            terugKnop.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back_rtl));
        } else {
            terugKnop.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back));
        }
        zoekKnop = findViewById(R.id.bKBZoek);
        zoekveld = findViewById(R.id.etKBZoekterm);
        if (MainActivity.rtl) {
            zoekveld.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            zoekveld.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        zoekveld.setTextSize(MainActivity.textSizeCorrectie + 18);
        progressBar = findViewById(R.id.KProgressBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            annuleer.setStateListAnimator(null);
            annuleer.setTypeface(null, Typeface.NORMAL);
        }

        listView.setDividerHeight(MainActivity.hoogte);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Rows come from fileList2 in search mode and from fileList otherwise. Search results are
        // always files, so a tap there returns immediately. In browse mode a directory is entered
        // and anything else is returned.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, final View view, final int position, final long arg3) {

                oldLevel = level;
                oldPath = currentPath;
                File f = null;

                if (searchMode) {
                    // Search rows carry a full path, so no parent directory is needed.
                    f = new File(fileList2.get(position).getPath());
                } else {
                    String selectedFileName = fileList.get(position).getName();
                    // Browse rows for directories hold only a name, so the File is rebuilt under
                    // currentPath. At the volume list currentPath is null and each row's stored
                    // volume path is used instead.
                    if (currentPath != null) {
                        f = new File(currentPath, selectedFileName);
                    } else {
                        f = new File(fileList.get(position).getPath());
                    }
                    if (f.isDirectory()) {
                        listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        // At the volume list the tapped position equals the index into
                        // naamOrigineel, because getStartList builds fileList in that order.
                        if (level == 0) {
                            medium = position;
                        }
                        level++;

                        try {
                            refresh(f);
                        } catch (Exception e) {
                            e.printStackTrace();
                            level = oldLevel;
                            refresh(oldPath);
                            Toast.makeText(KiesBestand.this, getString(R.string.jkb_0025), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        terug.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                // A file was chosen. Restore the caller's theme, return its path with RESULT_OK
                // and clear the static lists so the next launch starts empty. The clearing still
                // runs after finish(), because finish() does not stop this method.
                themeUtils.sTheme = onthoudThema;
                Intent theIntent = getIntent();
                theIntent.putExtra("gekozenfile", f.toString());
                setResult(Activity.RESULT_OK, theIntent);
                finish();
                fileList = new ArrayList<>();
                fileList2 = new ArrayList<>();
                xThumbnail = new ArrayList<>();
                xThumbnail2 = new ArrayList<>();
            }
        });

        // Rebuild the screen for the restored mode. In search mode with level above 0, refresh
        // fills fileList first so switching back to browsing shows the right directory.
        if (searchMode) {
            if (level > 0) {
                refresh(currentPath);
            }
            searchButtonFAB.setImageResource(R.drawable.ic_menu_hierarchisch_white);
            header.setVisibility(View.GONE);
            zoekregel.setVisibility(View.VISIBLE);
            adapter = new DirectoryArrayAdapter(this, R.layout.text_view, fileList2, xThumbnail2);
            listView.setAdapter(adapter);
            if (zoekterm.equals("")) {
                zoekveld.setHint(R.string.jkb_0005);
            } else {
                zoekveld.setText(zoekterm);
            }
        } else {
            searchButtonFAB.setImageResource(R.drawable.ic_menu_search_white);
            zoekregel.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
            if (level == 0) {
                getStartList();
            } else {
                refresh(currentPath);
            }
        }

        // Toggles between browsing and search. A running search is cancelled first so its results
        // do not land in the list after the switch.
        searchButtonFAB.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtonFAB.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if (null != zoekfiles && zoekfiles.getStatus() == AsyncTask.Status.RUNNING) {
                    cancelZoekJob();
                }

                if (searchMode) {
                    searchMode = false;
                    searchButtonFAB.setImageResource(R.drawable.ic_menu_search_white);
                    zoekregel.setVisibility(View.GONE);
                    header.setVisibility(View.VISIBLE);
                    // At the volume list currentPath is null, so the label keeps the text
                    // getStartList gave it.
                    if (currentPath != null) {
                        pad.setText(currentPath.getPath().replace(naamOrigineel.get(medium), naamSimpel.get(medium)));
                    }
                    adapter = new DirectoryArrayAdapter(KiesBestand.this, R.layout.text_view, fileList, xThumbnail);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    searchMode = true;
                    searchButtonFAB.setImageResource(R.drawable.ic_menu_hierarchisch_white);
                    header.setVisibility(View.GONE);
                    zoekregel.setVisibility(View.VISIBLE);
                    adapter = new DirectoryArrayAdapter(KiesBestand.this, R.layout.text_view, fileList2, xThumbnail2);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    if (zoekterm.equals("")) {
                        zoekveld.setHint(R.string.jkb_0005);
                    } else {
                        zoekveld.setText(zoekterm);
                    }
                }
            }
        });

        // Tapping the path header behaves exactly like the back key.
        header.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                header.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });

        // Cancel. Finishes with the preset RESULT_CANCELED, restores the theme and clears the
        // static lists.
        annuleer.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                themeUtils.sTheme = onthoudThema;
                finish();
                fileList = new ArrayList<>();
                fileList2 = new ArrayList<>();
                xThumbnail = new ArrayList<>();
                xThumbnail2 = new ArrayList<>();
            }
        });

        // An empty term clears the results and shows the hint again. Otherwise the keyboard is
        // hidden and a new ZoekFiles is started; a new instance is needed because an AsyncTask can
        // be executed only once.
        zoekKnop.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoekKnop.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                zoekterm = zoekveld.getText().toString();
                if (zoekterm.equals("")) {
                    fileList2 = new ArrayList<>();
                    adapter = new DirectoryArrayAdapter(KiesBestand.this, R.layout.text_view, fileList2, xThumbnail2);
                    listView.setAdapter(adapter);
                    zoekveld.setHint(R.string.jkb_0005);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(zoekveld.getWindowToken(), 0);
                    zoekfiles = new ZoekFiles();
                    zoekfiles.execute();
                }
            }
        });

        // With no term, leaves search mode through the FAB handler. With a term, clears the term
        // and results but stays in search mode.
        terugKnop.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                terugKnop.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if (null != zoekfiles && zoekfiles.getStatus() == AsyncTask.Status.RUNNING) {
                    cancelZoekJob();
                }

                if (zoekterm.equals("")) {
                    searchButtonFAB.performClick();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(zoekveld.getWindowToken(), 0);
                } else {
                    zoekveld.setText("");
                    zoekveld.setHint(R.string.jkb_0005);
                    zoekterm = "";
                    fileList2 = new ArrayList<>();
                    adapter = new DirectoryArrayAdapter(KiesBestand.this, R.layout.text_view, fileList2, xThumbnail2);
                    listView.setAdapter(adapter);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(zoekveld.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Builds the volume list. Below API 19 it scans /storage for readable directories, excluding
     * primary storage and a few fixed paths. On API 19 and later it asks getSdCardPaths. Entry 0
     * always uses Environment.getExternalStorageDirectory(), whatever sdCards[0] holds. Further
     * volumes are labeled jkb_0020, with a number added when there is more than one: three volumes
     * give labels ending in 1 and 2, while two volumes give the bare label.
     */
    private void getOpslagMediaInfo() {
        if (Build.VERSION.SDK_INT < 19) {
            sdCards = new ArrayList<>();
            sdCards.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            File sdCardRoot = new File("/storage/");
            File[] sdCardFiles = sdCardRoot.listFiles();
            // listFiles returns null when /storage cannot be read, so an empty array stands in for
            // the loop.
            for (File file : sdCardFiles != null ? sdCardFiles : new File[0]) {
                if (file.isDirectory() && file.canRead() && !file.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) && !file.getAbsolutePath().equalsIgnoreCase("/storage/sdcard0") && !file.getAbsolutePath().equalsIgnoreCase("/storage/emulated") && !file.getAbsolutePath().equalsIgnoreCase("")) {
                    sdCards.add(file.getAbsolutePath());
                }
            }
        } else {
            sdCards = getSdCardPaths(true);
        }

        naamOrigineel = new ArrayList<>();
        naamSimpel = new ArrayList<>();

        fileList = new ArrayList<>();

        // No volume found. finish() is called, but the method continues and builds empty thumbnail
        // rows.
        if (sdCards != null && sdCards.size() > 0) {
            DirEntry dirEntry = new DirEntry();
            dirEntry.setName(getString(R.string.jkb_0015));
            dirEntry.setPath(Environment.getExternalStorageDirectory().getAbsolutePath());
            dirEntry.setDir(true);
            fileList.add(dirEntry);
            naamOrigineel.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            naamSimpel.add(getString(R.string.jkb_0015));
            for (int i = 1; i < sdCards.size(); i++) {
                dirEntry = new DirEntry();
                String s = "";
                if (sdCards.size() == 2) {
                    s = getString(R.string.jkb_0020);
                } else {
                    s = getString(R.string.jkb_0020) + i;
                }
                dirEntry.setName(s);
                dirEntry.setPath(sdCards.get(i));
                dirEntry.setDir(true);
                fileList.add(dirEntry);
                naamOrigineel.add(sdCards.get(i));
                naamSimpel.add(s);
            }
        } else {
            themeUtils.sTheme = onthoudThema;
            finish();
        }

        xThumbnail = new ArrayList<>();

        // Thumbnail rows for the volume entries. Each is marked as a document, with video or audio
        // flags taken from the path.
        for (int i = 0; i < fileList.size(); i++) {
            com.obvavik.foranylistfree.Item rij = new com.obvavik.foranylistfree.Item();
            rij.setName(fileList.get(i).getName());
            rij.setPath(fileList.get(i).getPath());
            if (Support.isVideoFile(rij.getPath())) {
                rij.setVideo(true);
            } else {
                rij.setAudio(Support.isAudioFile(rij.getPath()));
            }
            rij.setDocument(true);
            xThumbnail.add(rij);
        }
    }

    /**
     * Shows the volume list again from naamOrigineel and naamSimpel. Setting currentPath to null
     * and level to 0 is what the click handler and onBackPressed treat as the root state.
     */
    private void getStartList() {

        fileList = new ArrayList<>();

        for (int i = 0; i < naamOrigineel.size(); i++) {
            DirEntry dirEntry = new DirEntry();
            dirEntry.setName(naamSimpel.get(i));
            dirEntry.setPath(naamOrigineel.get(i));
            dirEntry.setDir(true);
            fileList.add(dirEntry);
        }

        xThumbnail = new ArrayList<>();

        for (int i = 0; i < fileList.size(); i++) {
            com.obvavik.foranylistfree.Item rij = new com.obvavik.foranylistfree.Item();
            rij.setName(fileList.get(i).getName());
            rij.setPath(fileList.get(i).getPath());
            if (Support.isVideoFile(rij.getPath())) {
                rij.setVideo(true);
            } else {
                rij.setAudio(Support.isAudioFile(rij.getPath()));
            }
            rij.setDocument(true);
            xThumbnail.add(rij);
        }

        currentPath = null;
        level = 0;

        pad.setText(getString(R.string.jkb_0010));

        adapter = new DirectoryArrayAdapter(KiesBestand.this, R.layout.text_view, fileList, xThumbnail);
        listView.setAdapter(adapter);
    }

    /**
     * Colors come from Constants arrays indexed by themeUtils.sTheme, which onCreate has already
     * set to 1. Tapping the toolbar or its navigation icon both go through the cancel button.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.KBToolbar);
        toolbar.setTitle(getString(R.string.title_activity_kies_bestand));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(KiesBestand.this, R.color.black));
        }
        toolbar.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           annuleer.performClick();
                                       }
                                   }
        );
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annuleer.performClick();
            }
        });
    }

    /**
     * A cancelled AsyncTask does not reach onPostExecute, so this method hides the progress bar
     * and shows the list itself, with the earlier fileList2 contents.
     */
    protected void cancelZoekJob() {
        zoekfiles.cancel(true);
        progressBar.setVisibility(View.GONE);
        adapter = new DirectoryArrayAdapter(KiesBestand.this, R.layout.text_view, fileList2, xThumbnail2);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * currentPath is assigned before the existence check, so for a missing path the label, lists
     * and adapter keep their old content. Directories and files are listed separately and merged.
     * Directory rows store only a name; file rows also store their path.
     */
    private void refresh(File path) {
        this.currentPath = path;
        if (path.exists()) {
            FileFilter directoryFilter = new FileFilter() {

                public boolean accept(File file) {
                    return file.isDirectory() && file.canRead() && !file.isHidden();
                }
            };
            FileFilter fileFilter = new FileFilter() {

                public boolean accept(File file) {
                    // A file is shown only if it is readable, not hidden and has a dot somewhere
                    // in its name; for example, "README" is left out and "notes.txt" is kept.
                    if (file.isDirectory() || !file.canRead() || file.isHidden() || !file.getName().contains(".")) {
                        return false;
                    }
                    if (extension == null)
                        return true;
                    else
                        return file.getName().toLowerCase().endsWith(extension);
                }
            };

            File[] dirs = path.listFiles(directoryFilter);
            File[] files = path.listFiles(fileFilter);

            fileList = new ArrayList<>();

            if (null != dirs) {
                for (int i = 0; i < dirs.length; i++) {
                    DirEntry rij = new DirEntry();
                    rij.setName(dirs[i].getName());
                    rij.setDir(true);
                    fileList.add(rij);
                }
            }

            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    DirEntry rij = new DirEntry();
                    rij.setName(files[i].getName());
                    rij.setPath(files[i].getPath());
                    rij.setDir(false);
                    fileList.add(rij);
                }
            }

            // Sorting happens before the thumbnail loop so each xThumbnail index matches its
            // fileList row.
            Collections.sort(fileList, new SorteerDirEntryOpNaam());

            xThumbnail = new ArrayList<>();

            for (int i = 0; i < fileList.size(); i++) {
                com.obvavik.foranylistfree.Item rij = new com.obvavik.foranylistfree.Item();
                rij.setName(fileList.get(i).getName());
                rij.setPath(fileList.get(i).getPath());
                // Images get the picture flag. Everything else is a document, with a video or
                // audio flag.
                if (Support.isImage(new File(fileList.get(i).getPath()))) {
                    rij.setPicture(true);
                } else {
                    rij.setDocument(true);
                    if (Support.isVideoFile(rij.getPath())) {
                        rij.setVideo(true);
                    } else {
                        rij.setAudio(Support.isAudioFile(rij.getPath()));
                    }
                }
                xThumbnail.add(rij);
            }

            // Swaps the volume root for its display name. For example, with naamOrigineel[medium]
            // "/storage/emulated/0" and path "/storage/emulated/0/Download", the label becomes
            // naamSimpel[medium] followed by "/Download".
            if (this.currentPath != null) {
                pad.setText(this.currentPath.getPath().replace(naamOrigineel.get(medium), naamSimpel.get(medium)));
            }

            adapter = new DirectoryArrayAdapter(KiesBestand.this, R.layout.text_view, fileList, xThumbnail);
            listView.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kies_bestand, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar home button uses the same steps as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * In search mode, back returns to browsing. At level 0 it cancels. At level 1 it rebuilds the
     * volume list and hides the back arrow. Deeper, it lowers level and lists the parent
     * directory, keeping level and the path depth in step.
     */
    public void onBackPressed() {

        if (searchMode) {
            searchButtonFAB.performClick();
        } else {
            if (level == 0) {
                annuleer.performClick();
            } else if (level == 1) {
                getStartList();
                terug.setVisibility(View.GONE);
            } else {
                level--;
                if (this.currentPath != null) {
                    refresh(this.currentPath.getParentFile());
                }
            }
        }
    }

    /**
     * currentPath is omitted when null, so onCreate reads it back as null and rebuilds the volume
     * list. The back arrow's current visibility is saved rather than terugZichtbaarheid.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.currentPath != null) {
            outState.putString(KEY_CURRENT_DIRECTORY, this.currentPath.getPath());
        }
        outState.putBoolean(KEY_SEARCH_FLAG, searchMode);
        outState.putInt(KEY_TERUG_ZICHTBAAR, terug.getVisibility());
        outState.putInt(KEY_LEVEL, level);
        outState.putInt(KEY_MEDIUM, medium);
    }

    /**
     * Depth-first walk of the whole tree. Directories are only descended into; file names are
     * matched case-insensitively as substrings, so "song" matches "MySong.mp3". Matches are
     * appended to zoekResultaat on the background thread.
     */
    public void searchFilesExternal(File path, String filename) {

        File[] listFile = path.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    searchFilesExternal(listFile[i], filename);
                } else {
                    if (listFile[i].getName().toLowerCase().contains(filename.toLowerCase())) {
                        zoekResultaat.add(listFile[i]);
                    }
                }
            }
        }
    }

    /**
     * Same walk as searchFilesExternal, but empty or unreadable directories are skipped. The
     * comparison below is made at every level of the recursion, and listFileExternalDir must
     * already be set, which doInBackground does first.
     */
    public void searchFiles(File path, String filename) {

        File[] listFile = path.listFiles();
        if (listFile != null && listFile.length > 0) {
            // Skip a directory that looks like the primary storage, which was already searched
            if (listFile.length != listFileExternalDir.length || !listFile[0].getName().equals(listFileExternalDir[0].getName())) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isDirectory()) {
                        searchFiles(listFile[i], filename);
                    } else {
                        if (listFile[i].getName().toLowerCase().contains(filename.toLowerCase())) {
                            zoekResultaat.add(listFile[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the term in bold tags in search result names in three casings only: lowercase, first
     * letter capitalized, and uppercase. For example, "song" marks "song", "Song" and "SONG", but
     * "sOng" stays plain. It runs after sorting, so the tags do not affect the order.
     */
    protected void makeItemsBold() {
        if (zoekterm.length() > 0) {
            String t1 = zoekterm.toLowerCase();
            String t2 = zoekterm.toLowerCase();
            t2 = t2.substring(0, 1).toUpperCase() + t2.substring(1);
            String t3 = zoekterm.toUpperCase();
            String b1 = "<b>" + t1 + "</b>";
            String b2 = "<b>" + t2 + "</b>";
            String b3 = "<b>" + t3 + "</b>";

            for (int i = 0; i < fileList2.size(); i++) {
                fileList2.get(i).setName(fileList2.get(i).getName().replace(t1, b1));
                fileList2.get(i).setName(fileList2.get(i).getName().replace(t2, b2));
                fileList2.get(i).setName(fileList2.get(i).getName().replace(t3, b3));
            }
        }
    }

    /**
     * Uses the app-specific external files directories, which give one entry per volume with the
     * primary volume at index 0. It returns null when there is no entry, or when the only entry is
     * missing or not mounted. Each mounted entry is converted to its volume root.
     */
    private ArrayList<String> getSdCardPaths(final boolean includePrimaryExternalStorage) {
        final File[] externalCacheDirs = ContextCompat.getExternalFilesDirs(this, "");
        if (externalCacheDirs == null || externalCacheDirs.length == 0)
            return null;

        if (externalCacheDirs.length == 1) {
            if (externalCacheDirs[0] == null)
                return null;

            final String storageState = EnvironmentCompat.getStorageState(externalCacheDirs[0]);
            if (!Environment.MEDIA_MOUNTED.equals(storageState))
                return null;

            if (!includePrimaryExternalStorage && Environment.isExternalStorageEmulated())
                return null;
        }

        final ArrayList<String> result = new ArrayList<>();
        // The primary entry is kept when requested or when it is the only one. Later entries are
        // added only if mounted; null entries are skipped.
        if (includePrimaryExternalStorage || externalCacheDirs.length == 1)
            result.add(getRootOfInnerSdCardFolder(externalCacheDirs[0]));

        for (int i = 1; i < externalCacheDirs.length; ++i) {
            final File file = externalCacheDirs[i];
            if (file == null)
                continue;
            final String storageState = EnvironmentCompat.getStorageState(file);
            if (Environment.MEDIA_MOUNTED.equals(storageState))
                result.add(getRootOfInnerSdCardFolder(externalCacheDirs[i]));
        }

        if (result.isEmpty())
            return null;
        return result;
    }

    /**
     * Climbs parent directories while they report the same total space as the start, which means
     * they are on the same filesystem. It stops below the first parent that differs. For example,
     * an app directory deep inside a card climbs up to the card's mount point, because the
     * directory above it belongs to another filesystem.
     */
    private String getRootOfInnerSdCardFolder(File file) {
        if (file == null)
            return null;
        final long totalSpace = file.getTotalSpace();
        while (true) {
            final File parentFile = file.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace)
                return file.getAbsolutePath();
            file = parentFile;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // When the user leaves through the home action while PlayerDialog.active is set,
        // PlayerDialog.gotoForground runs before the default handling.
        if (PlayerDialog.active) {
            PlayerDialog.gotoForground();
        }
        super.onUserLeaveHint();
    }

    /**
     * Runs a name search for zoekterm. It hides the list during the search, then swaps its results
     * into fileList2 and xThumbnail2 when done. gevonden and gevondenThumbnail are built off the
     * main thread and reach the shared lists only in onPostExecute.
     */
    private class ZoekFiles extends AsyncTask<Integer, Integer, Integer> {

        private ArrayList<DirEntry> gevonden;
        private ArrayList<com.obvavik.foranylistfree.Item> gevondenThumbnail;

        protected void onPreExecute() {

            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the main thread and writes zoekResultaat, gevonden and gevondenThumbnail, which
         * onPostExecute then hands to fileList2, xThumbnail2 and a new adapter on the main thread.
         */
        protected Integer doInBackground(Integer... params) {

            // Three roots are searched in order. The primary storage tree comes first, then
            // everything under /storage, where searchFiles skips a directory listed like primary
            // storage. Above Android Q, a fixed subfolder of the card path saved in preferences is
            // searched as well.
            File sdCardRoot2 = new File("/storage");
            zoekResultaat = new ArrayList<>();
            listFileExternalDir = Constants.EXTERNAL_STORAGE_DIRECTORY.listFiles();

            searchFilesExternal(Constants.EXTERNAL_STORAGE_DIRECTORY, zoekterm);
            searchFiles(sdCardRoot2, zoekterm);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                String sdCardPath = voorkeuren.getString("sdCardPath", "");
                if (sdCardPath != null && !"".equals(sdCardPath)) {
                    File sdCard = new File(sdCardPath);
                    File mp3Dir = new File(sdCard, "ObvaVik");
                    searchFiles(mp3Dir, zoekterm);
                }
            }

            gevonden = new ArrayList<>();

            // Keeps only readable, non-hidden files with a dot in the name, the same rule refresh
            // applies, except that no extension filter is used here.
            for (int i = 0; i < zoekResultaat.size(); i++) {
                File f = zoekResultaat.get(i);
                if (!f.isDirectory() && f.canRead() && !f.isHidden() && f.getName().contains(".")) {
                    DirEntry rij = new DirEntry();
                    rij.setName(zoekResultaat.get(i).getName());
                    rij.setPath(zoekResultaat.get(i).getPath());
                    rij.setDir(false);
                    gevonden.add(rij);
                }
            }
            // Sorted before the thumbnail rows are built so both lists share indices.
            Collections.sort(gevonden, new SorteerDirEntryOpNaam());

            gevondenThumbnail = new ArrayList<>();

            for (int i = 0; i < gevonden.size(); i++) {
                com.obvavik.foranylistfree.Item rij = new com.obvavik.foranylistfree.Item();
                rij.setName(gevonden.get(i).getName());
                rij.setPath(gevonden.get(i).getPath());
                if (Support.isImage(new File(gevonden.get(i).getPath()))) {
                    rij.setPicture(true);
                } else {
                    rij.setDocument(true);
                    if (Support.isVideoFile(rij.getPath())) {
                        rij.setVideo(true);
                    } else {
                        rij.setAudio(Support.isAudioFile(rij.getPath()));
                    }
                }
                gevondenThumbnail.add(rij);
            }

            return 0;
        }

        protected void onPostExecute(Integer result) {
            progressBar.setVisibility(View.GONE);
            // The result lists replace the shared static ones before bolding, so makeItemsBold
            // works on them. Names are then copied into xThumbnail2 so both parallel lists carry
            // the same bold markup.
            fileList2 = gevonden;
            xThumbnail2 = gevondenThumbnail;
            makeItemsBold();
            for (int i = 0; i < fileList2.size(); i++) {
                xThumbnail2.get(i).setName(fileList2.get(i).getName());
            }
            adapter = new DirectoryArrayAdapter(KiesBestand.this, R.layout.text_view, fileList2, xThumbnail2);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
