/*
 * Lets the user pick a folder from the folder records in the database, shown either as an indented
 * tree or as a name-sorted list with a letter index. Depending on the launch extras, it returns
 * the chosen folder to the caller, makes the main screen open at it, or copies it. GetGroupRecords
 * loads originalGroupInfo, then LijstHierarchisch or LijstAlfabetisch derives the visible
 * groupInfo from it, and toonLijst binds the adapters and click handlers; a mode switch, expand,
 * collapse or fingerprint result reruns one of the list tasks, and a copy recreates the activity.
 * The running flag is set by each task before it starts and is cleared after the list tasks and
 * the copy task finish; while it is set, taps, the sort button and back are ignored. Bit 32 of a
 * folder's group value makes the tree hide that folder's contents, and the static lists and
 * listView are emptied whenever the screen is left through onBackPressed or a plain selection.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

// Selectiescherm mappen
public class SelectGroup extends AppCompatActivity implements View.OnClickListener {

    /**
     * Row in groupInfo to check when the list is shown, or -1 for none. It is public and static,
     * so it keeps its value across recreate().
     */
    public static int defaultPositie;
    private static final String KEY_POS_LISTVIEW = "pos_listview";
    private static final String KEY_POS_ALFABET = "pos-alfabet";
    private static final String KEY_IDENTITEIT = "identiteit";
    /**
     * True once identity was confirmed by fingerprint. While false and the scanner is enabled,
     * secured folders stay collapsed in the tree and hidden in the alphabetic list. It is saved in
     * the instance state and set back to false on a fresh launch.
     */
    public static boolean identiteitVastgesteld = false;
    private int positie;
    /**
     * Record number passed to getGroupInfo2 to leave it out of the list; only used when launched
     * from neither the menu nor a share.
     */
    private int excludeRecNr = 0;
    /**
     * Record number put in the result before any choice is made, so closing the screen without a
     * choice returns -1.
     */
    private int groepNummer = -1;
    /**
     * Set by collapse-all. When true, LijstHierarchisch does not force the current folder's
     * ancestors open.
     */
    private boolean opMinGeklikt = false;
    private boolean vanuitMenu = false;
    private boolean vanuitShare = false;
    private boolean allowCopy = false;
    /**
     * First visible rows of the folder list and the letter index, restored from saved state and
     * applied again by toonLijst.
     */
    int positieListView = 0;
    int positieAlfabet = 0;
    public static String groepsNaam = "";
    boolean running = false;
    private GroupArrayAdapter gadapter;
    private AlfabetArrayAdapter alfaAdapter;
    private CustomListView alfabet;
    private ArrayList<Groep> groupInfoHier;
    /**
     * groupInfo is what the list currently shows, while originalGroupInfo holds every loaded
     * folder in database order and is the source each rebuild starts from. Both are static and are
     * replaced with empty lists when the screen is left.
     */
    public static ArrayList<Groep> groupInfo;
    public static ArrayList<Groep> originalGroupInfo;
    private ArrayList<Letter> letters;
    private LinearLayout lijsten;
    /**
     * Static and set to null when leaving, which the letter index click handler checks before
     * scrolling.
     */
    public static CustomListView listView;
    SharedPreferences voorkeuren;
    private ProgressBar evenWachten;
    /**
     * Record number of a freshly copied folder to highlight after recreate(), or 0 for none. It is
     * static because the copy task sets it just before the activity is rebuilt.
     */
    private static int showNewFolder;
    Toolbar toolbar;
    ImageButton sortButton;
    private CheckBox cbSubmappen, cbWaarden, cbVinkjes, cbTekstkleur;
    private Dialog kopieerMap;
    Button titel;
    TextView helpText;
    int fabColorCode;
    TextView tvidsg_kopregel, tvid_item_titel;
    EditText newName;
    Button start;
    View extraRightMargin;
    View copyFolder;
    ArrayList<String> namen;
    String ingevoerdeNaam, nieuweNaam;
    /**
     * Number of letter index entries built by the last alphabetic rebuild.
     */
    int letterTeller;
    public static boolean verborgenMappenMeldingOK = false;
    /**
     * Number of secured folders left out of the alphabetic list; a value above 0 makes the
     * fingerprint menu item visible.
     */
    private int verborgenGroepenAlfabetisch = 0;
    private ArrayList<Integer> securedFolderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scroll positions and identity come back only when the activity is restored; a fresh
        // launch always requires identity again.
        if (savedInstanceState != null) {
            positieListView = savedInstanceState.getInt(KEY_POS_LISTVIEW);
            positieAlfabet = savedInstanceState.getInt(KEY_POS_ALFABET);
            identiteitVastgesteld = savedInstanceState.getBoolean(KEY_IDENTITEIT);
        }
        else {
            identiteitVastgesteld = false;
        }

        // The theme is applied before setContentView so that the layout inflates with it.
        themeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_select_group);

        initToolBar();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
        MainActivity.tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);
        verborgenMappenMeldingOK = voorkeuren.getBoolean("verborgenMappenMeldingOK", false);

        // Ontvang en lees gegevens uit de intent
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        // key11 is the record to exclude, key12 the name of the current folder used to pre-select
        // its row, and menu, share and copy choose the mode.
        excludeRecNr = bundle.getInt("key11", 0);
        groepsNaam = bundle.getString("key12", "");
        vanuitMenu = bundle.getBoolean("menu", false);
        vanuitShare = bundle.getBoolean("share", false);
        allowCopy = bundle.getBoolean("copy", false);

        // Fresh, empty lists are made before the loading task runs, so no data from an earlier
        // instance is shown.
        originalGroupInfo = new ArrayList<>();
        groupInfo = new ArrayList<>();

        // The launching intent becomes the result with key13 = -1 and a default name. This is set
        // now so that finishing without a choice still hands that back with RESULT_OK.
        i.putExtra("key13", groepNummer);
        i.putExtra("key14", getString(R.string.jci_0005));
        setResult(Activity.RESULT_OK, i);

        sortButton = (ImageButton) findViewById((R.id.fab_group));
        if (fabColorCode == 2) {
            sortButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
        } else {
            sortButton.setBackgroundResource(R.drawable.oval);
        }

        extraRightMargin = findViewById(R.id.extraRightMargin);
        if (MainActivity.isTablet && MainActivity.extraRightMargin) {
            extraRightMargin.setVisibility(View.VISIBLE);
        }

        evenWachten = (ProgressBar) findViewById(R.id.eenMoment);

        titel = findViewById(R.id.tvSgTitle);
        titel.setTextSize(MainActivity.textSizeCorrectie + 15);
        helpText = findViewById(R.id.sg_TekstRegel);
        helpText.setTextSize(MainActivity.textSizeCorrectie + 13);
        lijsten = (LinearLayout) findViewById(R.id.Sgll_lijsten);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            titel.setStateListAnimator(null);
            titel.setTypeface(null,Typeface.NORMAL);
        }

        // Title per mode: share, menu (copy or jump), or plain selection. In menu mode
        // defaultPositie is cleared here; the hierarchical rebuild then sets it again if a row's
        // name equals groepsNaam.
        if (vanuitShare) {
            titel.setText(getString(R.string.xsg_0007));
            helpText.setVisibility(View.GONE);
        }
        else if (vanuitMenu) {
            if (allowCopy) {
                titel.setText(getString(R.string.xsg_0012));
            } else {
                titel.setText(getString(R.string.xsg_0010));
            }
            helpText.setVisibility(View.VISIBLE);
            toolbar.setTitle(getString(R.string.jsg_0005) + ": ");
            defaultPositie = -1;
        }
        else {
            titel.setText(getString(R.string.xsg_0005));
            helpText.setVisibility(View.GONE);
        }

        listView = (CustomListView) findViewById(R.id.Sg_Listview);
        if (MainActivity.isTablet) {
            listView.setDividerHeight(1);
        } else {
            listView.setDividerHeight(0);
        }
        alfabet = (CustomListView) findViewById(R.id.Sg_Listview_alfabet);
        alfabet.setDividerHeight(MainActivity.hoogte);

        // Loading runs off the main thread. Its onPostExecute starts the view build for the
        // current mode, and the lists stay hidden until then.
        new GetGroupRecords().execute();

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button switches between tree and alphabetic view. From the menu or a share,
                // the scroll restarts at the top for the new view; otherwise the restored
                // positions are kept.
                if (running) return;
                opMinGeklikt = false;
                if (vanuitMenu | vanuitShare) {
                    positieListView = 0;
                    positieAlfabet = 0;
                }
                sortButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if (MainActivity.alfabetisch) {
                    hier();
                } else {
                    alfa();
                }
            }
        });
    }

    /**
     * A tap on the toolbar itself or on its navigation arrow both leave through onBackPressed, so
     * the static cleanup there always runs; in right-to-left layouts a mirrored arrow is used.
     */
    public void initToolBar() {
        toolbar = findViewById(R.id.SGToolbar);
        toolbar.setTitle(getString(R.string.title_activity_select_group));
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
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Each call creates a new task, because an AsyncTask instance can be executed only once.
     */
    private void alfabetisch() {
        new LijstAlfabetisch().execute();
    }

    private void hierarchisch() {
        new LijstHierarchisch().execute();
    }

    /**
     * Binds groupInfo, and in alphabetic mode the letter index, to the list views and installs the
     * click handlers. Both list tasks call it from onPostExecute after clearing running.
     */
    private void toonLijst() {
        if (MainActivity.alfabetisch) {
            alfaAdapter = new AlfabetArrayAdapter(this, 0, letters);
            alfabet.setAdapter(alfaAdapter);
            alfabet.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            alfabet.setSelection(positieAlfabet);
            alfabet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // A tapped letter checks and scrolls to the first row starting with it, using
                    // the row index stored when the index was built.
                    if (listView != null) {
                        listView.setItemChecked(letters.get(position).getPositie(), true);
                        listView.setSelection(letters.get(position).getPositie());
                    } else { // lijst is niet meer beschikbaar, scherm opnieuw opbouwen
                        recreate();
                    }
                }
            });
        }
        // If the adapter cannot be bound, the activity rebuilds itself from scratch instead of
        // showing a half-built screen.
        try {
            gadapter = new GroupArrayAdapter(this, groupInfo);
            listView.setAdapter(gadapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } catch (Exception e) {
            e.printStackTrace();
            recreate();
            return;
        }
        // After a copy, the new folder's row is found by record number. Index 0 doubles as the
        // not-found value, so a match at index 0 is treated as none. A match beyond index 3
        // scrolls so the row sits three rows below the top; for example, index 10 puts row 7 at
        // the top.
        if (showNewFolder > 0) { // nieuw gekopieerde map tonen
            int zoekPositie = 0;
            for (int i = 0; i < groupInfo.size(); i++) {
                if (groupInfo.get(i).getRecordnr() == showNewFolder) {
                    zoekPositie = i;
                    break;
                }
            }
            showNewFolder = 0;
            if (zoekPositie > 0 && zoekPositie < groupInfo.size()) {
                listView.setItemChecked(zoekPositie, true);
                if (zoekPositie > 3) {
                    listView.setSelection(zoekPositie - 3);
                }
            }
        }
        else {
            // Without a copy, the row matching the current folder is checked; if there is none,
            // the saved scroll position is restored. A checked row beyond index 3 is scrolled to
            // three rows below the top edge.
            if (defaultPositie > -1) {
                listView.setItemChecked(defaultPositie, true);
            } else {
                listView.setSelection(positieListView);
            }
            if (defaultPositie > 3) { // selectie enkele regels onder de bovenrand
                listView.setSelection(defaultPositie - 3);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                if (running) return;

                // positie is read later by the copy dialog's start button and by KopieerDeMap, so
                // it must still hold the tapped row when the copy starts.
                positie = position;
                if (vanuitMenu) {
                    if (allowCopy) { // kopieer map
                        // Rows with record number 0 cannot be copied, so a tap on them does
                        // nothing.
                        if (groupInfo.get(position).getRecordnr() == 0) { // laagste niveau
                            return;
                        }
                        // The copy dialog is inflated again on each tap, with every text size
                        // offset by MainActivity.textSizeCorrectie.
                        copyFolder = View.inflate(SelectGroup.this, R.layout.copy_folder, null);
                        tvidsg_kopregel = (TextView) copyFolder.findViewById(R.id.tvidsg_kopregel);
                        tvidsg_kopregel.setTextSize(MainActivity.textSizeCorrectie + 20);
                        tvid_item_titel = (TextView) copyFolder.findViewById(R.id.tvid_item_titel);
                        tvid_item_titel.setTextSize(MainActivity.textSizeCorrectie + 13);
                        newName = (EditText) copyFolder.findViewById(R.id.etsgNewName);
                        newName.setTextSize(MainActivity.textSizeCorrectie + 18);
                        start = (Button) copyFolder.findViewById(R.id.bsgCopy);
                        start.setTextSize(MainActivity.textSizeCorrectie + 16);
                        cbSubmappen = (CheckBox) copyFolder.findViewById(R.id.cbsgSubmappen);
                        cbSubmappen.setTextSize(MainActivity.textSizeCorrectie + 16);
                        cbWaarden = (CheckBox) copyFolder.findViewById(R.id.cbsgWaarden);
                        cbWaarden.setTextSize(MainActivity.textSizeCorrectie + 16);
                        cbVinkjes = (CheckBox) copyFolder.findViewById(R.id.cbsgVinkjes);
                        cbVinkjes.setTextSize(MainActivity.textSizeCorrectie + 16);
                        cbTekstkleur = (CheckBox) copyFolder.findViewById(R.id.cbsgTekstkleur);
                        cbTekstkleur.setTextSize(MainActivity.textSizeCorrectie + 16);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            start.setStateListAnimator(null);
                            start.setTypeface(null,Typeface.NORMAL);
                        }

                        // Checkboxes start from the choices stored by the previous copy.
                        cbSubmappen.setChecked(voorkeuren.getBoolean("KopieerMapSubmappen", false));
                        cbWaarden.setChecked(voorkeuren.getBoolean("KopieerMapWaarden", false));
                        cbVinkjes.setChecked(voorkeuren.getBoolean("KopieerMapVinkjes", false));
                        cbTekstkleur.setChecked(voorkeuren.getBoolean("KopieerMapTekstkleur", false));

                        start.setOnClickListener(new View.OnClickListener(){
                            public void onClick(View v) {
                                // Hides the keyboard and saves the checkbox choices before any
                                // check, so the choices are remembered even when the copy is
                                // refused.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(newName.getWindowToken(), 0);
                                // Bewaar de voorkeuren
                                SharedPreferences.Editor editor = voorkeuren.edit();
                                editor.putBoolean("KopieerMapSubmappen", cbSubmappen.isChecked());
                                editor.putBoolean("KopieerMapWaarden", cbWaarden.isChecked());
                                editor.putBoolean("KopieerMapVinkjes", cbVinkjes.isChecked());
                                editor.putBoolean("KopieerMapTekstkleur", cbTekstkleur.isChecked());
                                editor.commit();
                                // test op te weinig plaats
                                DataBase dbHelper = new DataBase(getApplicationContext());
                                dbHelper.open();
                                int aantal = 1;
                                if (cbSubmappen.isChecked()) {
                                    aantal = dbHelper.getGroupInfo2(groupInfo.get(positie).getRecordnr(), -1).size();
                                }
                                int huidigAantal = dbHelper.getAllGroupNames().size() - 1;
                                int locaties = dbHelper.getAantalPerloc();
                                dbHelper.close();
                                // Locations count for at most 10. For example, with extra off, 4
                                // locations and huidigAantal 12, the free count is 10 + 4 - 12 =
                                // 2, so a copy needing 3 is refused. With extra on, the base is 15
                                // plus goodwill instead of 10.
                                if (locaties>10) locaties = 10;
                                int vrijeRecords = (MainActivity.extra ? 15+MainActivity.goodwill : 10)+locaties-huidigAantal;
                                if (aantal>vrijeRecords) {
                                    Toast.makeText(SelectGroup.this, getString(R.string.jsg_0025), Toast.LENGTH_LONG).show();
                                    return;
                                }


                                // Carriage returns are removed and whitespace trimmed before the
                                // checks. A rejected name puts the last accepted name back in the
                                // field.
                                ingevoerdeNaam = newName.getText().toString();
                                ingevoerdeNaam = ingevoerdeNaam.replace("\r", "");
                                ingevoerdeNaam = ingevoerdeNaam.trim();
                                if (ingevoerdeNaam.equals("")) { // geen naam ingevoerd
                                    Toast.makeText(SelectGroup.this, getString(R.string.jsg_0015), Toast.LENGTH_LONG).show();
                                    newName.setText(nieuweNaam);
                                    return;
                                }
                                // The name is checked against the sibling names loaded when the
                                // dialog was opened.
                                if (containsCaseInsensitive(ingevoerdeNaam, namen)) { // onderlinge mappen met dezelfde naam  niet toegestaan
                                    Toast.makeText(SelectGroup.this, getString(R.string.jsg_0020), Toast.LENGTH_LONG).show();
                                    newName.setText(nieuweNaam);
                                    return;
                                }
                                // KopieerDeMap reads nieuweNaam as the new folder's name, so it is
                                // set just before the task starts.
                                nieuweNaam = ingevoerdeNaam;
                                new KopieerDeMap(cbSubmappen.isChecked(), cbTekstkleur.isChecked(), cbVinkjes.isChecked(), cbWaarden.isChecked()).execute();
                            }
                        });
                        // namen holds the items of the selected folder's parent, that is, its
                        // siblings. It is used both for the suggested name and for checking the
                        // typed name.
                        DataBase dbHelper = new DataBase(getApplicationContext());
                        dbHelper.open();
                        namen = dbHelper.getItems(dbHelper.getGrandParent(groupInfo.get(position).getRecordnr()));
                        dbHelper.close();
                        // The suggested name is the folder name, " - " and a fixed suffix. While a
                        // sibling matches it case-insensitively, " 2", " 3" and so on are appended
                        // in turn, always to the base name and not to the previous attempt.
                        String nieuweNaamTemp = groupInfo.get(position).getName()+ " - " + getString(R.string.jsg_0010);
                        int plus = 1;
                        nieuweNaam = nieuweNaamTemp;
                        while (containsCaseInsensitive(nieuweNaam,namen)) {
                            plus++;
                            nieuweNaam = nieuweNaamTemp + " " + Integer.toString(plus);
                        }
                        newName.setText(nieuweNaam);
                        kopieerMap = new Dialog(SelectGroup.this);
                        kopieerMap.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        kopieerMap.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        kopieerMap.setContentView(copyFolder);
                        kopieerMap.show();
                    }
                }
                else {
                    // In plain selection, the chosen record number and name go back in the
                    // launching intent. The result code is the row position, not RESULT_OK. The
                    // static state is cleared before finishing.
                    if (position >= 0 && position < groupInfo.size()) {
                        Intent i = getIntent(); // terugkeren naar de vorige activiteit met geselecteerde groepsnaam en recordnummer
                        i.putExtra("key13", groupInfo.get(position).getRecordnr());
                        i.putExtra("key14", groupInfo.get(position).getName());
                        setResult(position, i);
                        originalGroupInfo = new ArrayList<>();
                        groupInfo = new ArrayList<>();
                        groepsNaam = null;
                        listView = null;
                        finish();
                    } else {
                        // A position outside groupInfo shows a message and rebuilds the screen.
                        Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                        recreate();
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int p, long id) {
                // Long press acts only in menu mode. It makes the main screen open at the folder,
                // but first asks for a fingerprint when the scanner is on, the folder has bit 2
                // set and identity is not yet confirmed; the receiver then finishes the jump with
                // returnCode 2.
                if (running) return true;

                if (vanuitMenu) {
                    if (MainActivity.vingerafdrukScanner && (groupInfo.get(p).getGroepwaarde() & 2) == 2 && !identiteitVastgesteld) {
                        Support.fingerPrintRequired(SelectGroup.this,p,0,8);
                    }
                    else jumpToGroup(p);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds MainActivity's navigation stack so the main screen opens at this folder, with the
     * row for each level remembered. The chain is collected upward through getGrandParent until 0,
     * then walked from the top down. Example: folder 15 inside 7 inside the root gives [15, 7, 0].
     * The loop first finds 7's name among the root's items, then 15's name among 7's items.
     */
    private void jumpToGroup(int p) {
        MainActivity.today = false;
        // bouw recordnummerlijst op
        ArrayList<Integer> recordnummers = new ArrayList<>();
        int parent = groupInfo.get(p).getRecordnr();
        DataBase dbHelper = new DataBase(getApplicationContext());
        dbHelper.open();
        while (parent>0) {
            recordnummers.add(parent);
            parent = dbHelper.getGrandParent(parent);
        }
        recordnummers.add(0); // hoofdniveau
        MainActivity.clearPositie();
        ArrayList<String> groepsNamen = new ArrayList<>();
        for (int i=recordnummers.size()-1;i>0;i--) {
            groepsNamen = dbHelper.getItems(recordnummers.get(i));
            // indexOf returns the first item with that name, or -1 when there is none. The top row
            // is kept two rows above the found row, but not below 0.
            int pos = groepsNamen.indexOf(dbHelper.getName(recordnummers.get(i-1)));
            MainActivity.positie.add(MainActivity.niveau, pos);
            pos = pos-2;
            if (pos<0) pos = 0;
            MainActivity.bovenste.add(MainActivity.niveau, pos);
            MainActivity.niveau++;
            // Each level also pushes a 0 entry for the level below it; the next pass overwrites
            // that slot through add at the new niveau.
            MainActivity.positie.add(MainActivity.niveau, 0);
            MainActivity.bovenste.add(MainActivity.niveau, 0);
        }
        dbHelper.close();
        MainActivity.metIntentGestart = true;
        MainActivity.lijstKleur = Support.getLijstKleur(SelectGroup.this,groupInfo.get(p).getRecordnr());
        Intent intent = new Intent(SelectGroup.this, MainActivity.class);
        intent.putExtra("sleutel1",groupInfo.get(p).getRecordnr());
        intent.putExtra("sleutel2",false);
        intent.putExtra("sleutel3",false);
        intent.putExtra("sleutel4",false);
        startActivity(intent);
        // Finishes so that back from the main screen does not return to this picker.
        finish();
    }

    /**
     * Linear scan using equalsIgnoreCase; an empty list gives false.
     */
    public boolean containsCaseInsensitive(String s, ArrayList<String> l){
        for (String string : l){
            if (string.equalsIgnoreCase(s)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IDENTITEIT, identiteitVastgesteld);
        if (listView != null) {
            outState.putInt(KEY_POS_LISTVIEW, listView.getFirstVisiblePosition());
        }
        if (alfabet != null) {
            outState.putInt(KEY_POS_ALFABET, alfabet.getFirstVisiblePosition());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_group, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem plusItem = menu.findItem(R.id.action_sgplus);
        MenuItem minItem = menu.findItem(R.id.action_sgmin);
        MenuItem fingerItem = menu.findItem(R.id.action_fingerprint);
        plusItem.setVisible(!MainActivity.alfabetisch);
        minItem.setVisible(!MainActivity.alfabetisch);
        fingerItem.setVisible(MainActivity.alfabetisch && MainActivity.vingerafdrukScanner && !identiteitVastgesteld && verborgenGroepenAlfabetisch>0);
        return true;
    }

    @Override
    public void onResume() {
        // The receiver is registered here and removed in onPause, so fingerprint results are
        // handled only while this screen is in the foreground.
        super.onResume();

        // Ontvanger inschakelen
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("SelectGroup"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_sgplus:
                if (running) return true;
                allesUitklappen uitklappen = new allesUitklappen();
                uitklappen.execute();
                return true;
            case R.id.action_sgmin:
                if (running) return true;
                allesInklappen inklappen = new allesInklappen();
                inklappen.execute();
                return true;
            case R.id.action_fingerprint:
                // Asks for identity; the outcome arrives through mMessageReceiver.
                if (running) return true;
                Support.fingerPrintRequired(this,0,0,9);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Expand-all: clears bit 32 for every folder that has subfolders and writes it to the
     * database. Secured folders (bit 2) are skipped while the scanner is on and identity is
     * unconfirmed; for example, a value of 33 becomes 1, while 34 stays 34 in that case. With more
     * than 100 folders, the lists are hidden behind a spinner.
     */
    private class allesUitklappen extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            running = true;
            if (originalGroupInfo.size() > 100) {
                evenWachten.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                alfabet.setVisibility(View.GONE);
                lijsten.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            DataBase dbHelper = new DataBase(SelectGroup.this);
            dbHelper.open();
            for (int ii = 0; ii < originalGroupInfo.size(); ii++) {
                originalGroupInfo.get(ii).setBox("");
                if (originalGroupInfo.get(ii).getSubGroups() && (originalGroupInfo.get(ii).getGroepwaarde() & 32) == 32 &&
                        ((!MainActivity.vingerafdrukScanner || identiteitVastgesteld || (originalGroupInfo.get(ii).getGroepwaarde() & 2) != 2))) {
                    // Subtracting 32 only happens after bit 32 was found set, so it clears exactly
                    // that bit.
                    originalGroupInfo.get(ii).setGroepwaarde(originalGroupInfo.get(ii).getGroepwaarde() - 32);
                    dbHelper.updateGroup(originalGroupInfo.get(ii).getRecordnr(), originalGroupInfo.get(ii).getGroepwaarde());
                }
            }
            dbHelper.close();
            return 0;
        } // einde doInBackground

        @Override
        protected void onPostExecute(Integer waarde) {
            evenWachten.setVisibility(View.GONE);
            opMinGeklikt = false;
            // running stays true here; the tree rebuild started by hier() clears it when it
            // finishes.
            hier();
        }

    }

    /**
     * Collapse-all: sets bit 32 on every folder that has subfolders and stores it. opMinGeklikt is
     * then true, so even the current folder's ancestors are shown closed.
     */
    private class allesInklappen extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            running = true;
            if (originalGroupInfo.size() > 100) {
                evenWachten.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                alfabet.setVisibility(View.GONE);
                lijsten.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            DataBase dbHelper = new DataBase(SelectGroup.this);
            dbHelper.open();
            for (int ii = 0; ii < originalGroupInfo.size(); ii++) {
                originalGroupInfo.get(ii).setBox("");
                // The check for bit 32 before setting it avoids a database write for folders that
                // are already closed.
                if  (originalGroupInfo.get(ii).getSubGroups() && (originalGroupInfo.get(ii).getGroepwaarde() & 32) != 32) {
                    originalGroupInfo.get(ii).setGroepwaarde(originalGroupInfo.get(ii).getGroepwaarde() | 32);
                    dbHelper.updateGroup(originalGroupInfo.get(ii).getRecordnr(), originalGroupInfo.get(ii).getGroepwaarde());
                }
            }
            dbHelper.close();
            return 0;
        } // einde doInBackground

        @Override
        protected void onPostExecute(Integer waarde) {
            evenWachten.setVisibility(View.GONE);
            opMinGeklikt = true;
            hier();
        }

    }


    // Ontvanger voor berichten aan SelectGroup
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int actie = intent.getIntExtra("returnCode", 0);
            int p = intent.getIntExtra("pos", 0);
            int f = intent.getIntExtra("position", 0);
            identiteitVastgesteld = true;
            switch (actie) {
                case 2:
                    jumpToGroup(p);
                    break;
                case 3:
                    alfabetisch();
                    break;
                case 1: // uitklappen
                    Support.groepUitklappen(SelectGroup.this,p,f);
                    gadapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * hier and alfa set the global mode, store it under "groepalfabetisch" and start the matching
     * rebuild.
     */
    private void hier() {
        MainActivity.alfabetisch = false;
        keuzeVastleggen(false);
        hierarchisch();
    }

    private void alfa() {
        MainActivity.alfabetisch = true;
        keuzeVastleggen(true);
        alfabetisch();
    }

    private void keuzeVastleggen(boolean b) {
        SharedPreferences.Editor editor = voorkeuren.edit();
        editor.putBoolean("groepalfabetisch", b);
        // commit writes synchronously, so the stored mode is up to date before the rebuild starts.
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Ignored while a task is rebuilding the list. The static lists, name and listView are
        // cleared. From the menu, the main screen is started again with its current parent and
        // flags; otherwise the activity just finishes with the result set in onCreate.
        if (running) return;
        // Back button pressed
        originalGroupInfo = new ArrayList<>();
        groupInfo = new ArrayList<>();
        groepsNaam = null;
        listView = null;
        if (vanuitMenu) {
            MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(),MainActivity.parent);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("sleutel1", MainActivity.parent);
            intent.putExtra("sleutel2", MainActivity.today);
            intent.putExtra("sleutel3", MainActivity.locaties);
            intent.putExtra("sleutel4", MainActivity.perloc);
            MainActivity.metIntentGestart = true;
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Builds the tree view in three passes: it copies originalGroupInfo into groupInfoHier, adds a
     * line-drawing prefix to each row from the levels, and then drops rows inside closed folders
     * while filling groupInfo. The prefix logic reads the list as depth-first, with each folder's
     * descendants directly after it. Index 0 never gets a prefix.
     */
    @SuppressWarnings("StringConcatenationInLoop")
    private class LijstHierarchisch extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            running = true;
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            String streepVerticaal;
            String streepEind;
            int hoogsteNiveau;
            // groupInfo omzetten naar groupInfoHier
            groupInfoHier = new ArrayList<>();
            // hoogsteNiveau is the deepest level present, at least 1; one prefix column is drawn
            // for each level from 2 up to it.
            hoogsteNiveau = 1;
            for (int p = 0; p < originalGroupInfo.size(); p++) {
                originalGroupInfo.get(p).setBox("");
                groupInfoHier.add(p, originalGroupInfo.get(p));
                if (originalGroupInfo.get(p).getLevel() > hoogsteNiveau)
                    hoogsteNiveau = originalGroupInfo.get(p).getLevel();
            }
            if (MainActivity.rtl) {
                streepVerticaal = "\u2524"; // ┤
                streepEind = "\u2518";      // ┘
            } else {
                streepVerticaal = "\u251C"; // ├ verticale streep links
                streepEind = "\u2514";      // └
            }
            int lengte = groupInfoHier.size() - 1;
            // Example with rows A(level 2), B(3), C(2). For level 2, A gets "├ " because C follows
            // at the same level, B gets "│" because a level-2 row still follows, and C, the last
            // row, gets "└ ". For level 3, B gets "└ " because the next row drops below level 3.
            // So B shows "│└ ".
            for (int i = 2; i < hoogsteNiveau + 1; i++) {
                for (int p = 1; p < groupInfoHier.size(); p++) {
                    if (groupInfoHier.get(p).getLevel() >= i) {
                        if (groupInfoHier.get(p).getLevel() == i) {
                            // The last row always ends its branch, so it gets the corner at its
                            // own level and blank space at shallower ones.
                            if (p == lengte) { // laatste selecteerbare waarde
                                groupInfoHier.get(p).setBox(groupInfoHier.get(p).getBox() + streepEind + " ");
                            } else {
                                int teller = p + 1;
                                boolean check = false;
                                // Looks ahead within the current subtree, until a row shallower
                                // than i is reached, for a later sibling at level i.
                                while (teller < groupInfoHier.size() && groupInfoHier.get(teller).getLevel() >= i) {
                                    if (groupInfoHier.get(teller).getLevel() == i) {
                                        check = true;
                                }
                                    teller++;
                                }
                                if (check) {
                                    groupInfoHier.get(p).setBox(groupInfoHier.get(p).getBox() + streepVerticaal + " ");
                                } else {
                                    groupInfoHier.get(p).setBox(groupInfoHier.get(p).getBox() + streepEind + " ");
                                }
                            }
                        } else {
                            if (p == lengte) { // laatste selecteerbare waarde
                                groupInfoHier.get(p).setBox(groupInfoHier.get(p).getBox() + "   ");
                            } else {
                                int teller = p + 1;
                                boolean checkInt = true;
                                boolean check = false;
                                // Stops at the first row at level i, since one is enough to draw
                                // the vertical line through this row.
                                while (checkInt && teller < groupInfoHier.size() && groupInfoHier.get(teller).getLevel() >= i) {
                                    if (groupInfoHier.get(teller).getLevel() == i) {
                                        check = true;
                                        checkInt = false;
                                    }
                                    teller++;
                                }
                                if (check) {
                                    groupInfoHier.get(p).setBox(groupInfoHier.get(p).getBox() + "\u2502");
                                } else {
                                    groupInfoHier.get(p).setBox(groupInfoHier.get(p).getBox() + "   ");
                                }
                            }
                        }
                    }
                }
            }
            int positie = MainActivity.parent;
            DataBase dbHelper;
            ArrayList<Integer> voorouders = new ArrayList<>();

            // Collects the current folder and its ancestors up to the root, so the path to the
            // current folder is shown open.
            if (!opMinGeklikt) {
                // voorouders van de huidige map worden niet dichtgeklapt getoond
                dbHelper = new DataBase(getApplicationContext());
                dbHelper.open();

                // bouw recordnummerlijst op
                while (positie > 0) {
                    voorouders.add(positie);
                    positie = dbHelper.getGrandParent(positie);
                }
                dbHelper.close();
            }

            groupInfo = new ArrayList<>();
            int level;
            // 1000 works as "no closed folder yet". A closed folder that is not on the current
            // path is shown and sets the threshold to its level, and deeper rows are skipped.
            // Example: F(2, closed), G(3), H(3), K(2): F is shown, G and H are skipped, and K
            // passes and resets the threshold.
            int levelVanDeLaatsteDichtgeklapte = 1000;
            boolean gevonden;
            for (int i = 0; i < groupInfoHier.size(); i++) {
                Groep g = groupInfoHier.get(i);
                gevonden = false;
                level = g.getLevel();
                if (level<=levelVanDeLaatsteDichtgeklapte) {
                    if((g.getGroepwaarde() & 32) == 32) {
                        if (!voorouders.contains(g.getRecordnr())) {
                            gevonden = true;
                            levelVanDeLaatsteDichtgeklapte = level;
                            groupInfo.add(g);
                        }
                        else {
                            // A closed ancestor is opened only in memory, not in the database, and
                            // is added once through the gevonden check below.
                            groupInfoHier.get(i).setGroepwaarde(g.getGroepwaarde() - 32);
                            levelVanDeLaatsteDichtgeklapte = 1000;
                        }
                    }
                    else levelVanDeLaatsteDichtgeklapte = 1000;

                    if (!gevonden)
                    groupInfo.add(g);
                }
            }
            // defaultPositie becomes the first visible row whose name equals groepsNaam. When
            // groepsNaam is null after leaving, equals never matches and the value stays -1.
            defaultPositie = -1;
            for (int j = 0; j < groupInfo.size(); j++) {
                if (groupInfo.get(j).getName().equals(groepsNaam)) {
                    defaultPositie = j;
                    break;
                }
            }

            return defaultPositie;

        } // einde doInBackground

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer waarde) {
            // If a view can no longer be reached, a message is shown and the screen is rebuilt.
            try {
                listView.setVisibility(View.VISIBLE);
                alfabet.setVisibility(View.GONE);
                lijsten.setVisibility(View.VISIBLE);
                sortButton.setImageResource(R.drawable.ic_menu_sort_white);
                sortButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                recreate();
                return;
            }
            // Refreshes the menu so that expand and collapse match the tree view; running is
            // cleared before toonLijst installs the click handlers.
            invalidateOptionsMenu();
            running = false;
            toonLijst();
        }

    }

    /**
     * Builds the flat list. While the scanner is on and identity is unconfirmed, secured folders
     * are left out entirely and counted; the rest is sorted with SorteerGroepOpNaam and a letter
     * index is built.
     */
    private class LijstAlfabetisch extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            running = true;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            groupInfo = new ArrayList<>();
            int verborgen = 0;
            if (MainActivity.vingerafdrukScanner && !identiteitVastgesteld) {
                DataBase dbHelper = new DataBase(getApplicationContext());
                dbHelper.open();
                securedFolderList = dbHelper.getSecuredFolders(true,true,false);
                dbHelper.close();
                for (int i = 0; i < originalGroupInfo.size(); i++) {
                    if (securedFolderList.contains(originalGroupInfo.get(i).getRecordnr())) {
                        verborgen++;
                    }
                    else groupInfo.add(originalGroupInfo.get(i));
                }
            }
            else { // originalGroupInfo  groupInfo
                for (int i = 0; i < originalGroupInfo.size(); i++) {
                    groupInfo.add(i,originalGroupInfo.get(i));
                }
            }
            Collections.sort(groupInfo, new SorteerGroepOpNaam());

            letterTeller = 0;
            char prevChar = " ".charAt(0);
            char letterChar;
            letters = new ArrayList<>();
            for (int i = 0; i < groupInfo.size(); i++) {
                // A single space replaces any tree prefix left from the hierarchical view.
                groupInfo.get(i).setBox(" ");
                // Only assigned on a match; without one, defaultPositie keeps the value it already
                // had.
                if (groupInfo.get(i).getName().equals(groepsNaam)) defaultPositie = i;
                // The first character is uppercased in the default locale and decomposed with NFD,
                // so an accented letter is compared by its base letter. A new index entry starts
                // only when that base letter differs from the previous one, and it shows the
                // uppercased first character of its first row. Rows starting with a non-letter get
                // no entry and do not change prevChar.
                String letter = groupInfo.get(i).getName().substring(0, 1).toUpperCase(Locale.getDefault());
                letterChar = Normalizer.normalize(letter, Normalizer.Form.NFD).charAt(0);
                if (Character.isLetter(letterChar)) {
                    if (letterChar != prevChar) {
                        Letter l = new Letter();
                        l.setName(letter);
                        l.setPositie(i);
                        letters.add(l);
                        letterTeller++;
                        prevChar = letterChar;
                    }
                }
            }
            return verborgen;
        } // einde doInBackground

        @Override
        protected void onPostExecute(Integer teller) {
            verborgenGroepenAlfabetisch = teller;
            // The notice about hidden folders appears whenever folders are hidden, until the user
            // confirms it once; it cannot be dismissed any other way.
            if (!verborgenMappenMeldingOK && verborgenGroepenAlfabetisch>0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectGroup.this);
                builder.setMessage(getString(R.string.jsg_0035));
                builder.setTitle(getString(R.string.jsg_0030));
                builder.setPositiveButton(getString(R.string.algemeen_0050), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences.Editor editor = voorkeuren.edit();
                        editor.putBoolean("verborgenMappenMeldingOK", true);
                        editor.commit();
                        verborgenMappenMeldingOK = true;
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
            try {
                listView.setVisibility(View.VISIBLE);
                alfabet.setVisibility(View.VISIBLE);
                lijsten.setVisibility(View.VISIBLE);
                sortButton.setImageResource(R.drawable.ic_menu_hierarchisch_white);
                sortButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                recreate();
                return;
            }
            invalidateOptionsMenu();
            running = false;
            toonLijst();
        }

    }

    /**
     * Loads the folder records once per activity instance, before the first view is built.
     */
    private class GetGroupRecords extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            running = true;
            listView.setVisibility(View.GONE);
            alfabet.setVisibility(View.GONE);
            lijsten.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            DataBase dbHelper = new DataBase(getApplicationContext());
            dbHelper.open();
            if (vanuitMenu | vanuitShare) {
                // From the menu or a share, all folders are listed; otherwise excludeRecNr is left
                // out.
                originalGroupInfo = dbHelper.getGroupInfo2(0, -1);
            } else {
                originalGroupInfo = dbHelper.getGroupInfo2(0, excludeRecNr);
            }
            ArrayList<Integer> securedFolderList = new ArrayList<>(); // alle beveiligde mappen
            // Secured folders are marked closed only in memory, without a database write, so the
            // tree hides their contents until identity is confirmed.
            if (MainActivity.vingerafdrukScanner && !identiteitVastgesteld) {
                securedFolderList = dbHelper.getSecuredFolders(true, false, false);
                if (securedFolderList.size()>0) {
                    for (int i = 0; i < originalGroupInfo.size(); i++) {
                        if (securedFolderList.contains(originalGroupInfo.get(i).getRecordnr())) {
                            originalGroupInfo.get(i).setGroepwaarde(originalGroupInfo.get(i).getGroepwaarde() | 32);
                        }
                    }
                }
            }
            dbHelper.close();
            return 0;
        } // einde doInBackground

        @Override
        protected void onPostExecute(Integer waarde) {
            evenWachten.setVisibility(View.GONE);
            if (vanuitMenu) {
                toolbar.setTitle(getString(R.string.jsg_0005) + ": " + Integer.toString(originalGroupInfo.size()-1)); // -1 omdat record 0 meegeteld wordt
            }

            // The stored mode decides which view is built first.
            if (MainActivity.alfabetisch) {
                alfabetisch();
            } else hierarchisch();

        }
    }
    /**
     * Copies the selected folder as a new sibling with the name nieuweNaam. The copy holds either
     * its direct items or, with SubMappen, the whole subtree, and the options control colour,
     * strike state and amounts. When it finishes, the activity is recreated so that the list shows
     * the copy.
     */
    private class KopieerDeMap extends AsyncTask<Integer, Integer, Integer> {
        boolean SubMappen, Waarden, Tekstkleur, Vinkjes;
        public KopieerDeMap(boolean Submappen, boolean Tekstkleur, boolean Vinkjes, boolean Waarden) {
            this.SubMappen = Submappen;
            this.Tekstkleur = Tekstkleur;
            this.Vinkjes = Vinkjes;
            this.Waarden = Waarden;
        }
        @Override
        protected void onPreExecute() {
            running = true;
            evenWachten.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            alfabet.setVisibility(View.GONE);
            lijsten.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
            if (kopieerMap != null) {
                kopieerMap.dismiss();
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            DataBase dbHelper = new DataBase(getApplicationContext());
            dbHelper.open();
            ArrayList<Integer> lijst;
            // With SubMappen, the records come from getGroupItemRecords for the folder. Otherwise
            // they are its direct items, with the folder itself placed at index 0 so that index 0
            // is always the source folder.
            if (SubMappen) {
                // alle teksten die betrokken zijn bij deze map
                lijst = dbHelper.getGroupItemRecords(groupInfo.get(positie).getRecordnr());
            }
            else {
                lijst = dbHelper.getRecordnummers(groupInfo.get(positie).getRecordnr(), false);
                lijst.add(0, groupInfo.get(positie).getRecordnr());
            }

            HashMap<Integer, Integer> recordNummers = new HashMap<>();
            Item item = dbHelper.getSingleItem(groupInfo.get(positie).getRecordnr(), false);
            if (Tekstkleur) {
                item.setColor(Color.BLACK);
            } // tekstkleur wordt teruggezet naar zwart
            // The new folder gets the source's parent, display order value, colour (or black) and
            // group flag. Its record number becomes the one to highlight.
            long ii = dbHelper.createEntry(nieuweNaam, dbHelper.getVolgorde(groupInfo.get(positie).getRecordnr()), 0, item.getColor(), item.getParent(), false, item.getGroup(), 0, 0);
            int nieuweMapNr = (int) ii;
            // Vinkjes and Waarden mean "without": strike state is copied only when Vinkjes is
            // unchecked, and amounts only when Waarden is unchecked.
            if (!Vinkjes) {
                if (item.getStrike()) {
                    dbHelper.updateStrike((int) ii, true);
                }
            }
            // Maps each old record number to its copy. Each later item finds its new parent here,
            // so lijst must list a folder before anything inside it.
            recordNummers.put(item.getRecordnr(), (int) ii);
            int waarde = dbHelper.getGroupValue(groupInfo.get(positie).getRecordnr());
            // The source folder's group value is copied, including its closed bit.
            dbHelper.updateGroup((int) ii, waarde);
            if (lijst.size()>1) { // niet alleen de hoofdmap (index 0)
                for (int i = 1; i < lijst.size(); i++) {
                    Item it = dbHelper.getSingleItem(lijst.get(i), false);
                    if (Tekstkleur) it.setColor(Color.BLACK);
                    // Without subfolders, nested folders are copied as plain items.
                    if (!SubMappen) it.setGroup(false);
                    ii = dbHelper.createEntry(it.getName(), dbHelper.getVolgorde(lijst.get(i)), 0, it.getColor(), recordNummers.get(it.getParent()), false, it.getGroup(), 0, 0);
                    // Pictures and documents also get their name, flags and path through
                    // updateName. Their group value is then set to -1 or -2, which overrides the
                    // value copied from a folder.
                    if (it.getPicture() || it.getDocument()) {
                        dbHelper.updateName((int) ii, it.getName(), it.getPicture(), it.getDocument(), it.getPath());
                    }
                    if (it.getGroup()) {
                        waarde = dbHelper.getGroupValue(lijst.get(i));
                        dbHelper.updateGroup((int) ii, waarde);
                    }
                    if (it.getPicture()) {
                        dbHelper.updateGroup((int) ii, -1);
                    }
                    if (it.getDocument()) {
                        dbHelper.updateGroup((int) ii, -2);
                    }
                    if (!Waarden) {
                        Amount n = dbHelper.getNumbers(lijst.get(i));
                        if (n != null) {
                            dbHelper.updateNumbers((int) ii, n.getHoeveelheid(), n.getPrijs());
                            // The stored total is quantity times price; for example, 3 × 2.5 gives
                            // 7.5.
                            dbHelper.updateTotal((int) ii, n.getHoeveelheid() * n.getPrijs());
                        }
                    }
                    if (!Vinkjes) {
                        if (it.getStrike()) {
                            dbHelper.updateStrike((int) ii, true);
                        }
                    }
                    recordNummers.put(it.getRecordnr(), (int) ii);
                }
            }
            dbHelper.close();
            // Set in the background before recreate(), so that toonLijst in the new instance finds
            // and highlights the copy.
            showNewFolder = nieuweMapNr;

            return 0;
        }

        @Override
        protected void onPostExecute(Integer waarde) {
            evenWachten.setVisibility(View.GONE);
            running = false;
            // recreate() goes through onCreate again and reloads every folder from the database,
            // including the new copy.
            recreate();
        }
    }
}
