/*
 * Shows archived (deleted) entries in one of two modes: a day view that lists them under date
 * header rows for a chosen period and offers a text search, and a group view that lets the user
 * walk down the folder tree of archived entries. Switching mode or moving between groups finishes
 * this activity and starts a new one, so most navigation state lives in static fields (mode,
 * period, current parent, loaded group items, identity flag) that onCreate reads back to rebuild
 * the screen. A period code from 0 to 6 selects a range of day numbers counted from a fixed
 * reference day; getItems turns that range into list rows through the database, and toonItemsDag
 * or toonItemsGroep attach the matching adapter. Leaving goes through the done button back to
 * MainActivity; inside a shopping list it first rebuilds MainActivity's navigation stack. Menu
 * actions restore a whole shopping list or permanently empty the archive after confirmation.
 */
package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements View.OnClickListener with an empty onClick; every button in this class gets its own
 * anonymous listener in onCreate or initToolBar instead.
 */
public class Archief extends AppCompatActivity implements View.OnClickListener {

    /**
     * When true, onCreate opens a single group: it reads the group number from the "sleutel1"
     * extra and filters the static groepItems instead of building a fresh list for the period.
     * onBackPressed sets it before restarting, and done, dagen and groepen clear it.
     */
    public static boolean vanuitAdapterGestart = false;
    /**
     * True once the fingerprint identity check has passed; while true, entries in secured folders
     * are listed instead of counted as hidden. Set by the broadcast receiver, carried across
     * recreate() in the saved-instance bundle, and reset to false on every start without a saved
     * bundle.
     */
    public static boolean identiteitVastgesteld = false;
    /**
     * Bundle keys written in onSaveInstanceState and read back at the top of onCreate.
     */
    private static final String KEY_GROEPENAAN = "groepflag";
    private static final String KEY_PERIODE = "periodecode";
    private static final String KEY_IDENTITEIT = "identiteit";
    public static int periode = 6;   // actuele periode (begin = 6)
    /**
     * The group currently shown in group view; its name fills the group row, and its parent is
     * where back and done navigate to.
     */
    public static Item parentItem;
    /**
     * Record number of the group being viewed, 0 for the top level. Because it is static, done
     * resets it to 0 before leaving; otherwise a later archive start would open inside the old
     * group.
     */
    private static int aParent = 0;
    /**
     * True for group view, false for day view. Static so that the new instance started by the
     * groepen or dagen button picks up the chosen mode in onCreate.
     */
    private static boolean groepenAan;

    /**
     * Day-number range last computed by the toon... period methods and passed straight to
     * getItems; the single-day periods pass the same number as both ends.
     */
    private int begin = 0;
    private int eind = 0;
    private int day = 0;
    private int nu = 0;
    /**
     * Flags of a group read from the database; the value 16 flag marks a shopping list and the
     * value 2 flag a secured folder, as the checks below use them. bepaalGroepsRecords also
     * overwrites it as a side effect.
     */
    private int groepWaarde = 0;
    /**
     * True when the shown group is a shopping list; it blocks row clicks and swaps the "empty
     * archive" menu item for "restore all".
     */
    private boolean shoppingList = false;
    /**
     * All archived entries in the period plus their non-deleted ancestor groups, built by getItems
     * in group view. Static so that the instance started for a subgroup can filter it without a
     * new query.
     */
    public static ArrayList<Item> groepItems;
    /**
     * Record numbers of shopping lists and secured folders; filled in onCreate only for day view,
     * where getItems drops shopping-list entries and hides secured ones.
     */
    private ArrayList<Integer> shoppingLists;
    private ArrayList<Integer> securedFolders;
    /**
     * Number of archived entries hidden because their folder is secured and identity is not yet
     * established; a count above 0 makes the fingerprint menu icon visible.
     */
    private int verborgenNotities = 0;
    private ArchiefGroepArrayAdapter adapterg;
    private ArchiefDagArrayAdapter adapterm;
    private CustomListView listView;
    private ArrayList<Item> items;
    ArrayList<String> periodes = new ArrayList<>();
    private CustomListView periodeBalk;
    private ArchiefPeriodBarArrayAdapter periodeBalkAdapter;
    private Calendar calendar;
    /**
     * Day number saved in onPause and compared in onRestart, so the list is reloaded when the date
     * has moved on while the screen was away.
     */
    private int checkDagen;
    private EditText zoekTerm;
    private int aantalArchived = 0;
    private SharedPreferences.Editor editor;
    /**
     * Snapshot of every archived entry (date headers excluded) taken when the search field gains
     * focus; each keystroke filters this snapshot instead of querying the database again.
     */
    ArrayList<Item> alleArchiefItems;


    // nodig voor popup info
    TextView tvid_kopregel;
    TextView tvid_item_titel, tvid_creation_date_titel, tvid_gewist_titel, tvid_groep_titel, tvid_personen_titel, tvid_locaties_tilel, tvid_today_titel;
    TextView idItem, idCreated, idGewist, idVandaag, idGroep, idPersonen, idLocaties;

    String parentNaam;
    View iDetails;
    private ImageView groepTypeIcon;

    Toolbar toolbar;

    TextView tva_kopregel;

    Button header;                                              // header
    Button groepen, dagen, done;                                // knoppen
    RadioGroup groep;                                           // groepen en dagen
    RadioButton rb1, rb2;                                       // benamingen radiobuttons
    View lijn, lijn1, lijn2, groepOpties;                       // lijn tussen knoppen en list en knop en lijst
    private RelativeLayout groepRegel;
    TextView groepsnaam, ondersteRegel;                         // naam groep en verantwoording van de lijstweergave
    SharedPreferences voorkeuren;                               // gebruikersinstellingen app
    View rechtermarge;
    LinearLayout llZoeken;
    ImageButton zoekenTerug;
    ImageView backArrowGroepnaam;

    // identiteit vastgesteld: scherm opnieuw opbouwen
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before recreate(): the recreated activity receives a saved-instance
            // bundle holding it, so onCreate restores true instead of resetting it, and the hidden
            // secured entries are then loaded and shown.
            identiteitVastgesteld = true;
            recreate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance keeps its mode, period and identity flag; a fresh start clears the
        // identity flag so secured entries are hidden again until the fingerprint check passes.
        if (savedInstanceState != null) {
            // opgeslagen toestand herstellen
            groepenAan = savedInstanceState.getBoolean(KEY_GROEPENAAN);
            periode = savedInstanceState.getInt(KEY_PERIODE);
            identiteitVastgesteld = savedInstanceState.getBoolean(KEY_IDENTITEIT);
        } else {
            identiteitVastgesteld = false;
        }

        // thema bepalen
        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The theme index (default 3) selects entries from the Constants colour arrays used
        // throughout, so it must be set before setContentView and before any of the colour lookups
        // below.
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_archief);

        // toolbar
        initToolBar();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));      // achtergrond vullen

        // These MainActivity statics are set here from the current theme because later code in
        // this class reads them; hoogte is the display density truncated to an int and serves as
        // the unit for divider heights (hoogte * 2).
        MainActivity.hoogte = (int) getResources().getDisplayMetrics().density;
        MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
        MainActivity.achtergrond = Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
        MainActivity.pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
        MainActivity.groupColor = Color.parseColor(Constants.group[themeUtils.sTheme]);
        MainActivity.tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);

        MainActivity.folderCode = themeUtils.getFolderCode(voorkeuren, themeUtils.sTheme);

        // symbool groep
        MainActivity.folder_symbol = themeUtils.getFolderSymbol(Archief.this, MainActivity.folderCode, themeUtils.sTheme);


        // knop groepen
        groepen = findViewById(R.id.bScGroep);
        groepen.setTextSize(MainActivity.textSizeCorrectie + 16);
        groepen.setText(getString(R.string.jsc_0010));
        groepen.setVisibility(View.VISIBLE);

        // knop dagen
        dagen = findViewById(R.id.bScDag);
        dagen.setTextSize(MainActivity.textSizeCorrectie + 16);
        dagen.setText(getString(R.string.jsc_0020));
        dagen.setVisibility(View.VISIBLE);

        // knop gereed
        done = findViewById(R.id.bScDone);
        done.setTextSize(MainActivity.textSizeCorrectie + 16);

        header = findViewById(R.id.tvscTitle);
        header.setTextSize(MainActivity.textSizeCorrectie + 20);

        groepRegel = findViewById(R.id.tvscGroepRegel);
        llZoeken = findViewById(R.id.llArZoeken);
        zoekTerm = findViewById(R.id.etArchiefZoekterm);
        if (MainActivity.rtl) {
            zoekTerm.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            zoekTerm.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        zoekTerm.setTextSize(MainActivity.textSizeCorrectie + 18);
        zoekTerm.setImeOptions(EditorInfo.IME_ACTION_DONE);
        zoekTerm.setFocusableInTouchMode(false);
        zoekTerm.setFocusable(false);
        zoekTerm.setFocusableInTouchMode(true);
        zoekTerm.setFocusable(true);
        alleArchiefItems = new ArrayList<>();
        zoekenTerug = findViewById(R.id.bArchiefTerug);
        if (MainActivity.rtl) {
            zoekenTerug.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back_rtl));
        } else {
            zoekenTerug.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back));
        }

        backArrowGroepnaam = findViewById(R.id.archief_backArrow_Groep);
        if (MainActivity.rtl) {
            backArrowGroepnaam.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_white_normal_size_white_rtl));
        }

        // naam groep weergeven in listview indien ingeschakeld
        groepsnaam = (TextView) findViewById(R.id.tvscGroep);
        groepsnaam.setTextSize(MainActivity.textSizeCorrectie + 18);
        groepTypeIcon = findViewById(R.id.ivscPrullebak);

        // rechtermarge bepalen
        rechtermarge = findViewById(R.id.archief_rechtermarge);
        if (MainActivity.isTablet && MainActivity.extraRightMargin) rechtermarge.setVisibility(View.VISIBLE);

        // stel achtergrondkleur en voorgrondkleur groepsregel in
        int groepAchtergrond;
        int groepVoorgrond;
        // Themes 1 and 6 put the pressed colour behind the group row, the others the theme
        // background; the group name is white in both cases.
        if (themeUtils.sTheme == 1 || themeUtils.sTheme == 6) {
            groepAchtergrond = MainActivity.pressedColor;
            groepVoorgrond = Color.parseColor("#ffffffff");
        } else {
            groepAchtergrond = Color.parseColor(Constants.backColor[themeUtils.sTheme]);
            groepVoorgrond = Color.parseColor("#ffffffff");
        }
        groepRegel.setBackgroundColor(groepAchtergrond);
        groepsnaam.setTextColor(groepVoorgrond);

        // lijn boven lijst indien groepen in lijst zichtbaar zijn
        lijn = findViewById(R.id.tvscLine);

        // tekst doorverwijsregel
        ondersteRegel = (TextView) findViewById(R.id.scTekstRegel);
        ondersteRegel.setTextSize(MainActivity.textSizeCorrectie + 14);

        lijn1 = findViewById(R.id.ScvLijn1);
        lijn1.setVisibility(View.VISIBLE);
        lijn2 = findViewById(R.id.ScvLijn2);
        lijn2.setVisibility(View.VISIBLE);

        // aanmaken periodebalk
        createPeriodBar();

        // Start from empty values so the code below has a non-null parent item and non-null lists
        // even when no branch fills them.
        parentItem = new Item();
        shoppingLists = new ArrayList<>();
        securedFolders = new ArrayList<>();

        // vanaf api 21 schaduw van de knoppen verwijderen
        if (Build.VERSION.SDK_INT >= 21) {
            groepen.setStateListAnimator(null);
            dagen.setStateListAnimator(null);
            done.setStateListAnimator(null);
            header.setStateListAnimator(null);
            // normale letter
            groepen.setTypeface(null, Typeface.NORMAL);
            dagen.setTypeface(null, Typeface.NORMAL);
            done.setTypeface(null, Typeface.NORMAL);
            header.setTypeface(null, Typeface.NORMAL);
        }

        // niet vanuit adapter gestart
        if (!vanuitAdapterGestart) {
            DataBase mgr = new DataBase(this);
            mgr.open();
            if (MainActivity.parent > 0) {
                // indien parent-item een shoppinglijst is toon lijst van dat item
                groepWaarde = mgr.getGroupValue(MainActivity.parent);
                if ((groepWaarde & 16) == 16) {            // shoppinglijst
                    shoppingList = true;
                    invalidateOptionsMenu();
                    // verberg knop groepen en dagen alsmede de lijnen eronder
                    groepenAan = true;
                    periode = 0;
                    groepen.setVisibility(View.GONE);
                    dagen.setVisibility(View.GONE);
                    lijn1.setVisibility(View.GONE);
                    lijn2.setVisibility(View.GONE);
                    aParent = MainActivity.parent;
                    parentItem = mgr.getSingleItem(aParent, false);
                    // Loads from day 0 up to today, the same range that period 0 uses;
                    // shoppingList is now true, so the startup block below shows these items.
                    items = getItems(0, getDays());
                } else {
                    shoppingList = false;
                    invalidateOptionsMenu();
                }
            } else {
                // parent = 0 = MainActivity
                shoppingList = false;
                invalidateOptionsMenu();
            }
            mgr.close();
        }

        // doorverwijsregel aanpassen
        ondersteRegel.setText(getString(R.string.xha_0010));

        // Group view shows the group row (icon and back arrow only inside a group) and hides the
        // search bar; day view does the reverse and loads the shopping-list and secured-folder
        // numbers that getItems needs in that mode, which is why this must run before toonLijst.
        if (groepenAan) {
            groepRegel.setVisibility(View.VISIBLE);
            groepsnaam.setVisibility(View.VISIBLE);
            llZoeken.setVisibility(View.GONE);
            if (aParent > 0) {
                groepTypeIcon.setVisibility(View.VISIBLE);
                backArrowGroepnaam.setVisibility(View.VISIBLE);
            } else {
                groepTypeIcon.setVisibility(View.GONE);
                backArrowGroepnaam.setVisibility(View.GONE);
            }
            lijn.setVisibility(View.VISIBLE);
            dagen.setTypeface(null, Typeface.NORMAL);
            groepen.setTypeface(null, Typeface.BOLD);
        } else {
            groepRegel.setVisibility(View.GONE);
            groepsnaam.setVisibility(View.GONE);
            llZoeken.setVisibility(View.VISIBLE);
            groepTypeIcon.setVisibility(View.GONE);
            backArrowGroepnaam.setVisibility(View.GONE);
            lijn.setVisibility(View.GONE);
            dagen.setTypeface(null, Typeface.BOLD);
            groepen.setTypeface(null, Typeface.NORMAL);
            DataBase mgr = new DataBase(Archief.this);
            mgr.open();
            shoppingLists = mgr.getShoppingLists(true);
            securedFolders = mgr.getSecuredFolders(true, false, true);
            mgr.close();
        }

        // opstarten
        if (vanuitAdapterGestart || shoppingList) {
            try {
                if (!shoppingList) {
                    aParent = getIntent().getExtras().getInt("sleutel1");
                    parentItem = getParentItem(aParent);
                    items = bepaalGroepsRecords(groepItems, aParent);
                } else {
                    aParent = MainActivity.parent;
                }
                if (aParent != 0) {
                    // A deleted parent is handled as a plain group: no shopping-list icon and no
                    // shopping-list behaviour.
                    if (!parentItem.getDeleted()) {
                        DataBase mgr = new DataBase(Archief.this);
                        mgr.open();
                        groepWaarde = mgr.getGroupValue(aParent);
                        mgr.close();
                        if ((groepWaarde & 16) == 16) {
                            groepTypeIcon.setVisibility(View.VISIBLE);
                            shoppingList = true;
                            invalidateOptionsMenu();
                        } else if (groepWaarde > 0) {
                            groepTypeIcon.setVisibility(View.GONE);
                            shoppingList = false;
                            invalidateOptionsMenu();
                        } else {
                            groepTypeIcon.setVisibility(View.GONE);
                            shoppingList = false;
                            invalidateOptionsMenu();
                        }
                    } else {
                        groepTypeIcon.setVisibility(View.GONE);
                        shoppingList = false;
                        invalidateOptionsMenu();
                    }
                    groepsnaam.setText(parentItem.getName());
                    backArrowGroepnaam.setVisibility(View.VISIBLE);
                } else {    // aParent = 0
                    // Top level: the group row shows the generic top-level name without icon or
                    // back arrow.
                    groepsnaam.setText(getString(R.string.algemeen_0020));
                    groepTypeIcon.setVisibility(View.GONE);
                    backArrowGroepnaam.setVisibility(View.GONE);
                }
                toonItemsGroep(items);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            toonLijst();
        }

        // lijst een itemclick to either move one layer deeper or to give detail info
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int positie, long id) {

                // Archived entries inside a shopping list are not clickable; that list is handled
                // as a whole through the restore-all menu item.
                if (shoppingList) return;

                // Non-deleted rows are group rows in group view or date header rows in day view;
                // deleted rows are archived entries and open the details dialog below.
                if (!items.get(positie).getDeleted()) {
                    // a record is clicked
                    if (items.get(positie).getGroup() && groepenAan) {
                        if (MainActivity.oneHand) { // alleen bij eenhandsbediening
                            listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            // Without an established identity, a folder carrying the value 2 flag
                            // first goes through Support's fingerprint check, which receives the
                            // clicked position, the record number and code 10; other folders open
                            // at once.
                            if (MainActivity.vingerafdrukScanner && !identiteitVastgesteld) {
                                // is een vingerafdrukscanner beschikbaar en moet de identiteit (nog) worden vastgesteld?
                                DataBase mgr = new DataBase(Archief.this);
                                mgr.open();
                                int groupValue = mgr.getGroupValue(items.get(positie).getRecordnr());
                                mgr.close();
                                if ((groupValue & 2) == 2) {    // beveiligde map, vingerafdruk verplicht

                                    Support.fingerPrintRequired(Archief.this, positie, items.get(positie).getRecordnr(), 10);

                                } else {

                                    // ga direct naar de submap
                                    Support.jumpToSubFolderArchive(Archief.this, items.get(positie).getRecordnr());
                                    // The subgroup archive replaces this screen, so back from it
                                    // does not return here.
                                    finish();

                                }
                            } else {

                                // ga direct naar de submap
                                Support.jumpToSubFolderArchive(Archief.this, items.get(positie).getRecordnr());
                                finish();

                            }
                        }
                    }
                } else {

                    // a deleted record is clicked
                    // make item details show up
                    iDetails = View.inflate(Archief.this, R.layout.item_details, null);

                    // Builds the details popup from the item_details layout: captions at size 13
                    // and values at size 16, both shifted by the user's text-size correction.
                    tvid_kopregel = iDetails.findViewById(R.id.tvid_kopregel);
                    tvid_kopregel.setTextSize(MainActivity.textSizeCorrectie + 20);

                    int idTgroottes = 13;

                    tvid_item_titel = iDetails.findViewById(R.id.tvid_item_titel);
                    tvid_item_titel.setTextSize(MainActivity.textSizeCorrectie + idTgroottes);

                    tvid_creation_date_titel = iDetails.findViewById(R.id.tvid_creation_date_titel);
                    tvid_creation_date_titel.setTextSize(MainActivity.textSizeCorrectie + idTgroottes);

                    tvid_gewist_titel = iDetails.findViewById(R.id.tvid_gewist_titel);
                    tvid_gewist_titel.setTextSize(MainActivity.textSizeCorrectie + idTgroottes);

                    tvid_groep_titel = iDetails.findViewById(R.id.tvid_groep_titel);
                    tvid_groep_titel.setTextSize(MainActivity.textSizeCorrectie + idTgroottes);

                    tvid_today_titel = iDetails.findViewById(R.id.tvid_today_titel);
                    tvid_today_titel.setTextSize(MainActivity.textSizeCorrectie + idTgroottes);

                    tvid_personen_titel = iDetails.findViewById(R.id.tvid_personen_titel);
                    tvid_personen_titel.setTextSize(MainActivity.textSizeCorrectie + idTgroottes);

                    tvid_locaties_tilel = iDetails.findViewById(R.id.tvid_locaties_tilel);
                    tvid_locaties_tilel.setTextSize(MainActivity.textSizeCorrectie + idTgroottes);


                    int idgroottes = 16;

                    idItem = iDetails.findViewById(R.id.tvid_item);
                    idItem.setTextSize(MainActivity.textSizeCorrectie + idgroottes);

                    idCreated = iDetails.findViewById(R.id.tvid_creation_date);
                    idCreated.setTextSize(MainActivity.textSizeCorrectie + idgroottes);

                    idGewist = iDetails.findViewById(R.id.tvid_gewist);
                    idGewist.setTextSize(MainActivity.textSizeCorrectie + idgroottes);

                    idGroep = iDetails.findViewById(R.id.tvid_groep);
                    idGroep.setTextSize(MainActivity.textSizeCorrectie + idgroottes);

                    idVandaag = iDetails.findViewById(R.id.tvid_today);
                    idVandaag.setTextSize(MainActivity.textSizeCorrectie + idgroottes);

                    idPersonen = iDetails.findViewById(R.id.tvid_personen);
                    idPersonen.setTextSize(MainActivity.textSizeCorrectie + idgroottes);

                    idLocaties = iDetails.findViewById(R.id.tvid_locaties);
                    idLocaties.setTextSize(MainActivity.textSizeCorrectie + idgroottes);


                    // make HTML clean
                    String idEntryText = items.get(positie).getName();
                    // Names coming from search results carry the bold tags added by the search
                    // filter; they are removed so the dialog shows plain text.
                    idEntryText = idEntryText.replace("<b>", "");
                    idEntryText = idEntryText.replace("</b>", "");

                    idItem.setText(idEntryText);

                    // An item colour of exactly black is shown in the theme's default text colour
                    // instead; any other stored colour is used as is.
                    if (items.get(positie).getColor() == Color.BLACK) {
                        idItem.setTextColor(MainActivity.defaultTextColor);
                    } else {
                        idItem.setTextColor(items.get(positie).getColor());
                    }

                    DataBase mgr = new DataBase(Archief.this);
                    mgr.open();
                    int creationDate = mgr.getCreationDate(items.get(positie).getRecordnr());
                    mgr.close();

                    /*
                    Peperdagen 2015 = 1420066800000
                    +12 uur om het midden van de betreffende dag te krijgen.
                    formatDateTime corrigeert naar de systeemtijdzone, daarom wordt
                    de offset van de tijdzone eerst afgetrokken.
                    */

                    String strDatum;

                    // A creation day of 0 shows "?". Example: creationDate 10 gives 10 ×
                    // 86,400,000 + 43,200,000 = 907,200,000 ms past the reference stamp, before
                    // the zone offset is subtracted.
                    if (creationDate != 0) {

                        TimeZone timezone = TimeZone.getDefault();
                        long PEPERDAGEN_BASISSTAMP = 1420066800000L;                    // 1 januari 2015 00:00 (UTC+1)
                        long millisecondsPerDay = 1000 * 60 * 60 * 24;                  // aantal milliseconden per dag
                        long tijd = (creationDate * millisecondsPerDay) + (24 * 1000 * 60 * 30L);   // datum (milliseconden na referentiedatum) geldig voor 12 uur 's middags
                        tijd += PEPERDAGEN_BASISSTAMP;
                        // voor tijdzonecorrectie
                        long offset = timezone.getOffset(tijd);                         // bepaal de offset t.o.v. gmt-tijd voor die dag!
                        tijd -= offset;
                        strDatum = DateUtils.formatDateTime(Archief.this, tijd, DateUtils.FORMAT_SHOW_WEEKDAY);  // stap 1, dag van de week
                        // Only the first character is upper-cased, so a weekday name that the
                        // locale writes in lower case starts with a capital; the date with year is
                        // then appended after a comma.
                        strDatum = strDatum.substring(0, 1).toUpperCase(Locale.getDefault()) + strDatum.substring(1);
                        String datumMetJaar = DateUtils.formatDateTime(Archief.this, tijd, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                        strDatum += ", " + datumMetJaar;

                    } else {

                        strDatum = "?";

                    }

                    idCreated.setText(strDatum);

                    // bereken de datum waarop het item is gewist volgens dezelfde werkwijze als hierboven
                    TimeZone timezone = TimeZone.getDefault();
                    long PEPERDAGEN_BASISSTAMP = 1420066800000L;                    // 1 januari 2015 00:00 (UTC+1)
                    long millisecondsPerDay = 1000 * 60 * 60 * 24;                  // aantal milliseconden per dag
                    // Deletion day numbers count the reference day as 1 (see getDays), so 1 is
                    // subtracted first; days 3 gives 2 × 86,400,000 + 43,200,000 = 216,000,000 ms,
                    // noon of the third day, before the zone offset is subtracted.
                    long tijd = (((items.get(positie).getDays()-1) * millisecondsPerDay)) + (24 * 1000 * 60 * 30L);   // datum (milliseconden na referentiedatum) geldig voor 12 uur 's middags
                    tijd += PEPERDAGEN_BASISSTAMP;
                    long offset = timezone.getOffset(tijd);                         // bepaal de offset t.o.v. gmt-tijd voor die dag!
                    tijd -= offset;
                    strDatum = DateUtils.formatDateTime(getApplicationContext(), tijd, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                    idGewist.setText(strDatum);

                    // nu of later-keuze
                    String bStr;
                    if (items.get(positie).getToday())
                        bStr = getString(R.string.algemeen_0005);
                    else
                        bStr = getString(R.string.algemeen_0010);
                    idVandaag.setText(bStr);

                    mgr = new DataBase(Archief.this);
                    mgr.open();

                    parentNaam = "";
                    // Parent 0 is the top level and gets the generic top-level name instead of a
                    // database lookup.
                    if (items.get(positie).getParent() == 0) {
                        parentNaam = getString(R.string.algemeen_0020);
                    } else {
                        parentNaam = mgr.getName(items.get(positie).getParent());
                    }
                    idGroep.setText(parentNaam);
                    // Persons and locations text come from the same database call, chosen by its
                    // first boolean argument.
                    idPersonen.setText(mgr.priloGetPerLocKnopTekst(items.get(positie).getRecordnr(), true, false));
                    idLocaties.setText(mgr.priloGetPerLocKnopTekst(items.get(positie).getRecordnr(), false, false));
                    mgr.close();

                    // A title-less dialog with a transparent window, so only the layout's own
                    // background is visible.
                    Dialog dialog = new Dialog(Archief.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setContentView(iDetails);
                    dialog.show();

                }

            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keert indien nodig terug binnen de parentstructuur

                done.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Only when leaving a shopping list the user has navigated into, i.e. whose number
                // differs from MainActivity.parent: MainActivity is pointed at that list and its
                // position stack is rebuilt so that its own back navigation works from there.
                if ((groepenAan) && (shoppingList) && (MainActivity.parent != aParent)) {
                    // terug naar shoppinglijst
                    MainActivity.today = false;
                    MainActivity.perloc = false;
                    MainActivity.locaties = false;
                    MainActivity.parent = aParent;
                    // ouders ophalen
                    ArrayList<Item> ouders = new ArrayList<>();
                    // eigen ouder toevoegen
                    ouders.add(parentItem);
                    // opgegeven parent wordt eerst geraadpleegd
                    int parent = parentItem.getParent();
                    Item ouder = new Item();
                    DataBase mgr = new DataBase(getApplicationContext());
                    mgr.open();
                    // ouders tot hoofdniveau verzamelen
                    while (parent > 0) {
                        // Walks up one level per pass until a parent of 0; ouders then runs from
                        // the list itself up to its top-level ancestor.
                        ouder = mgr.getSingleItem(parent, false);
                        ouders.add(ouder);
                        // volgende ouder
                        parent = ouder.getParent();
                    }
                    mgr.close();
                    // posities voor MainActivity bepalen
                    MainActivity.clearPositie();
                    // omgekeerde volgorde
                    for (int i = ouders.size() - 1; i > -1; i--) {
                        // Iterating from the top-level ancestor down, each level stores the
                        // ancestor's position inside its own parent and a top visible row two
                        // above it, clamped at 0 (position 5 gives 3, position 1 gives 0); a 0/0
                        // pair is then added for the next level as its starting state.
                        int positieOuder = Support.getPositie(Archief.this, ouders.get(i).getParent(), ouders.get(i).getName());

                        MainActivity.positie.add(MainActivity.niveau, positieOuder);
                        int bovenstePositie = (positieOuder - 2);
                        if (bovenstePositie < 0) bovenstePositie = 0;
                        MainActivity.bovenste.add(MainActivity.niveau, bovenstePositie);
                        MainActivity.niveau++;
                        MainActivity.positie.add(MainActivity.niveau, 0);
                        MainActivity.bovenste.add(MainActivity.niveau, 0);
                    }
                }

                // Static navigation state is reset before leaving so that a later archive start
                // begins at the top level in a normal way.
                vanuitAdapterGestart = false;
                aParent = 0;
                MainActivity.lijstKleur = Support.getLijstKleur(Archief.this, MainActivity.parent);
                // Extras sleutel1 to sleutel4 carry MainActivity's parent and its today, locations
                // and perloc flags, which the block above may have just changed.
                Intent intent = new Intent(Archief.this, MainActivity.class);
                intent.putExtra("sleutel1", MainActivity.parent);
                intent.putExtra("sleutel2", MainActivity.today);
                intent.putExtra("sleutel3", MainActivity.locaties);
                intent.putExtra("sleutel4", MainActivity.perloc);
                MainActivity.metIntentGestart = true;
                startActivity(intent);
                finish();

            }
        });

        groepRegel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only inside a group; at the top level the group row is not a back target.
                if (aParent != 0) {

                    groepRegel.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                    onBackPressed();

                }
            }
        });

        zoekenTerug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoekenTerug.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Clearing the text while the field still has focus lets the text watcher switch
                // back to period 0 and reload the list before focus is dropped and the keyboard
                // hidden here.
                zoekTerm.setText("");
                zoekTerm.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(zoekTerm.getWindowToken(), 0);
            }
        });

        // tonen dagen
        dagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dagen.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Mode changes work by restarting the activity: the statics set here are what the
                // new instance's onCreate reads. Day view starts on today (period 6).
                shoppingList = false;
                groepenAan = false;
                periode = 6;    // vandaag
                vanuitAdapterGestart = false;
                Intent archief = new Intent(Archief.this, Archief.class);
                startActivity(archief);
                finish();
            }
        });

        // tonen groepen
        groepen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                groepen.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Group view starts at the top level with all periods (0).
                shoppingList = false;
                vanuitAdapterGestart = false;
                aParent = 0;
                groepenAan = true;
                periode = 0;    // alle
                vanuitAdapterGestart = false;
                Intent archief = new Intent(Archief.this, Archief.class);
                startActivity(archief);
                finish();
            }
        });

        // onfocuschange
        zoekTerm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches to all periods and reloads, then copies each archived
                // entry into alleArchiefItems as the search base; the deleted-flag test skips the
                // date header rows, which are not marked deleted.
                if (hasFocus){
                    periodeBalk.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    periode = 0;
                    periodeBalkAdapter.notifyDataSetChanged();
                    toonLijst();
                    alleArchiefItems = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getDeleted()) {
                            Item zi = new Item(items.get(i));
                            alleArchiefItems.add(zi);
                        }
                    }
                }
            }
        });

        // nieuwe itemlijst samenstellen
        zoekTerm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.length() == 0 ? "" : s.toString();

                // An emptied field only resets the list while it is focused, so clearing the text
                // after focus is lost leaves the current list alone.
                if (text.length() == 0) {
                    if (zoekTerm.hasFocus()) {
                        // als zoekterm leeg is terug naar hoofdbeeld
                        // met default periode ("Alle")
                        periode = 0;
                        periodeBalkAdapter.notifyDataSetChanged();
                        toonLijst();
                        zoekTerm.clearFocus();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(zoekTerm.getWindowToken(), 0);
                    }
                } else {
                    // zoek in alle gearchiveerde items en maak de zoekterm vet
                    String lowercase = text.toLowerCase();
                    // Matching is case-insensitive, but bolding covers only three spellings: all
                    // lower case, capitalised and all upper case. For "melk", "Verse melk" becomes
                    // "Verse <b>melk</b>"; a mixed spelling such as "mElk" still matches but is
                    // not bolded.
                    String hoofdletter = lowercase.substring(0, 1).toUpperCase() + lowercase.substring(1);
                    String upper = text.toUpperCase();
                    String lowercaseVet = "<b>" + lowercase + "</b>";
                    String hoofdletterVet = "<b>" + hoofdletter + "</b>";
                    String upperVet = "<b>" + upper + "</b>";
                    ArrayList<Item> l = new ArrayList<>();
                    for (int i = 0; i < alleArchiefItems.size(); i++) {
                        if (alleArchiefItems.get(i).getName().toLowerCase().contains(lowercase)) {
                            Item zi = new Item(alleArchiefItems.get(i));
                            String ns = zi.getName();
                            ns = ns.replace(lowercase, lowercaseVet);
                            ns = ns.replace(hoofdletter, hoofdletterVet);
                            ns = ns.replace(upper, upperVet);
                            zi.setName(ns);
                            l.add(zi);
                        }
                    }
                    // Rebuilds items with a date header before each change of day number, as
                    // getItems does, and binds a new day adapter with the results; the day tracker
                    // starts at 1.
                    items = new ArrayList<>();
                    int old_day_value = 1;
                    TimeZone timezone = TimeZone.getDefault();
                    for (int i = 0; i < l.size(); i++) {
                        if (l.get(i).getDays() != old_day_value) {
                            old_day_value = l.get(i).getDays();
                            long PEPERDAGEN_BASISSTAMP = 1420066800000L;                    // 1 januari 2015 00:00 (UTC+1)
                            long millisecondsPerDay = 1000 * 60 * 60 * 24;                  // aantal milliseconden per dag
                            long tijd = (((old_day_value - 1) * millisecondsPerDay)) + (24 * 1000 * 60 * 30L);   // datum (milliseconden na referentiedatum) geldig voor 12 uur 's middags
                            tijd += PEPERDAGEN_BASISSTAMP;
                            // voor tijdzonecorrectie
                            long offset = timezone.getOffset(tijd);                         // bepaal de offset t.o.v. gmt-tijd voor die dag!
                            tijd -= offset;
                            long date = tijd;
                            Item item = new Item();
                            String bStr = DateUtils.formatDateTime(Archief.this, date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                            item.setName(bStr);
                            item.setDeleted(false);
                            items.add(item);
                        }
                        items.add(l.get(i));
                    }
                    adapterm = new ArchiefDagArrayAdapter(Archief.this, R.layout.text_view, items, alleArchiefItems);
                    listView = findViewById(R.id.Sc_Listview);
                    listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
                    listView.setDividerHeight(MainActivity.hoogte * 2);
                    listView.setAdapter(adapterm);

                }
            }
        });


    }

    // Creatie specifieke waarden periodeBalk
    private void createPeriodBar() {

        // Seven labels in the order of the periode codes 0 to 6 handled by toonLijst, so a row's
        // position in the bar is also its period code.
        periodes = new ArrayList<>();
        periodes.add(getString(R.string.jar_0000));
        periodes.add(getString(R.string.jar_0010));
        periodes.add(getString(R.string.jar_0020));
        periodes.add(getString(R.string.jar_0030));
        periodes.add(getString(R.string.jar_0040));
        periodes.add(getString(R.string.jar_0050));
        periodes.add(getString(R.string.jar_0060));

        // The bar adapter reads the static periode to mark the current row, which is why each
        // change of periode is followed by notifyDataSetChanged.
        periodeBalkAdapter = new ArchiefPeriodBarArrayAdapter(this, 0, periodes);

        // Initialize the ListView with all periods
        periodeBalk = findViewById(R.id.archief_Listview_periodebalk);
        periodeBalk.setAdapter(periodeBalkAdapter);

        // offset between entries
        Drawable divider = new ColorDrawable(MainActivity.achtergrond);         // achtergrondkleur
        periodeBalk.setDivider(divider);
        periodeBalk.setDividerHeight(MainActivity.hoogte * 2);

        // voeg click-opdracht toe
        periodeBalk.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        periodeBalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // als focus op zoekterm deze terugzetten en keyboard sluiten
                if (zoekTerm.hasFocus()) {
                    // While a search term is typed the period bar is ignored; with an empty but
                    // focused search field, focus and keyboard are dropped before the period
                    // changes.
                    if (zoekTerm.getText().toString().length() != 0) return; // Nergens meer op reageren
                    zoekTerm.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(zoekTerm.getWindowToken(), 0);
                }

                periodeBalk.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // verwijder vinkje bij vorige periode en zet op de nieuwe
                periode = position;
                periodeBalkAdapter.notifyDataSetChanged();
                // lijstweergave aanpassen
                toonLijst();
            }
        });

    }

    public void initToolBar() {

        // toolbar
        toolbar = findViewById(R.id.ARToolbar);
        // Title and colours follow the theme index set in onCreate, so this must run after
        // themeUtils.sTheme is assigned.
        toolbar.setTitle(getString(R.string.title_activity_show_completed));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        // navigatie-icoon afhankelijk van leesrichting
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }

        // kleur afhankelijk thema
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Android 5.0+: change status bar color
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // toolbar activeren
        toolbar.setOnClickListener(new View.OnClickListener() {
            // Both the toolbar itself and its navigation icon run the done button, so they share
            // the same return logic as the done button and the back key at the top level.
            @Override
            public void onClick(View v) {
                // gereed-knop activeren
                done.performClick();
            }
        });

        // navigatie-icoon activeert eveneens de gereed-knop
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gereed-knop activeren
                done.performClick();
            }
        });

    }

    /**
     * Looks up a group in the static groepItems by record number; when none matches it returns a
     * new empty Item rather than null.
     */
    private Item getParentItem(int pNr) {
        Item item = new Item();
        for (int i = 0; i < groepItems.size(); i++) {
            if (groepItems.get(i).getRecordnr() == pNr) {
                item = groepItems.get(i);
                break;
            }
        }
        return item;
    }

    // *******
    // haal alle gewiste items op binnen een opgegeven periode
    // *******

    private ArrayList<Item> getItems(int begin, int eind) {

        // groepenweergave
        if (groepenAan) {

            // Group view: fetches archived entries in the day range, then walks each entry's
            // ancestor chain and collects ancestors that are not deleted themselves, so folders
            // that only hold archived entries still appear as navigation rows. A walk stops at the
            // top (0) or at an ancestor already collected.
            ArrayList<Item> fullitems = new ArrayList<>();
            DataBase mgr = new DataBase(getApplicationContext());
            mgr.open();
            // alleen verwijderde items binnen bereik van begin en eind bepaalde periode
            fullitems = mgr.getItemsDeleted(false, begin, eind, 0);
            mgr.close();
            // niet-gewiste ouders
            ArrayList<Integer> foreparent = new ArrayList<>();
            // alle parents van geselecteerde verwijderde items verzamelen
            mgr = new DataBase(getApplicationContext());
            mgr.open();
            for (int i = 0; i < fullitems.size(); i++) {
                int parent = fullitems.get(i).getParent();
                while ((!foreparent.contains(parent)) && (parent > 0)) {
                    // parent nog niet bekend
                    if (!mgr.checkDeleted(parent)) {
                        // parent is zelf niet gewist
                        foreparent.add(parent);
                    }
                    // stap naar eerstvolgende ouder
                    parent = mgr.getGrandParent(parent);
                }
            }
            // haal alle verzamelde groepen op

            for (int i = 0; i < foreparent.size(); i++) {
                // Collected ancestors are appended after the archived entries; the combined list
                // becomes the static groepItems, and only the children of aParent are returned for
                // display.
                Item fItem = mgr.getSingleItem(foreparent.get(i), false);
                // aan lijst toevoegen
                fullitems.add(fItem);
            }
            mgr.close();
            groepItems = new ArrayList<>();
            groepItems = fullitems;
            // bepaal wat te tonen
            if (aParent == 0) {
                groepsnaam.setText(getString(R.string.algemeen_0020));
            } else {
                groepsnaam.setText(parentItem.getName());
            }
            return (bepaalGroepsRecords(groepItems, aParent));
        } else {

            // Day view: the same range without ancestors; entries whose parent is a shopping list
            // are dropped, and entries in a secured folder are counted in verborgenNotities
            // instead of shown unless identity is established.
            ArrayList<Item> fullitems = new ArrayList<>();
            DataBase mgr = new DataBase(getApplicationContext());
            mgr.open();
            // alleen verwijderde items binnen de periode
            fullitems = mgr.getItemsDeleted(true, begin, eind, 0);
            mgr.close();

            // shoppinglijsten overslaan
            ArrayList<Item> zichtbaar = new ArrayList<>();
            verborgenNotities = 0;
            for (int i = 0; i < fullitems.size(); i++) {
                if (!shoppingLists.contains(fullitems.get(i).getParent())) {
                    // item zit niet in een shoppinglijst, verberg indien nog beveiligd item
                    if ((!identiteitVastgesteld) && (securedFolders.contains(fullitems.get(i).getParent()))) {
                        verborgenNotities += 1;
                    } else {
                        zichtbaar.add(fullitems.get(i));
                    }
                }
            }
            // The menu is rebuilt so the fingerprint icon follows the new hidden count.
            invalidateOptionsMenu();

            // Inserts a header item holding the formatted date before an entry whenever its day
            // number differs from the previous visible entry's; the tracker starts at 1. Header
            // rows are told apart from entries by their deleted flag being false.
            ArrayList<Item> l = new ArrayList<>();
            int old_day_value = 1;
            TimeZone timezone = TimeZone.getDefault();


            for (int i = 0; i < zichtbaar.size(); i++) {

                if (zichtbaar.get(i).getDays() != old_day_value) {

                    old_day_value = zichtbaar.get(i).getDays();

                    long PEPERDAGEN_BASISSTAMP = 1420066800000L;                    // 1 januari 2015 00:00 (UTC+1)
                    long millisecondsPerDay = 1000 * 60 * 60 * 24;                  // aantal milliseconden per dag
                    // Same noon-plus-offset conversion as in the details dialog: day number minus
                    // 1 whole days plus 12 hours past the reference stamp, minus the local zone
                    // offset for that moment.
                    long tijd = (((old_day_value - 1) * millisecondsPerDay)) + (24 * 1000 * 60 * 30L);   // datum (milliseconden na referentiedatum) geldig voor 12 uur 's middags
                    tijd += PEPERDAGEN_BASISSTAMP;
                    // voor tijdzonecorrectie
                    long offset = timezone.getOffset(tijd);                         // bepaal de offset t.o.v. gmt-tijd voor die dag!
                    tijd -= offset;
                    long date = tijd;
                    Item item = new Item();
                    String bStr = DateUtils.formatDateTime(this, date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                    item.setName(bStr);
                    item.setDeleted(false);
                    l.add(item);
                }
                l.add(zichtbaar.get(i));
            }
            return l;
        }
    }

    // *******
    // haal alle gewiste items op tot en met vandaag
    // *******

    private ArrayList<Item> getZoekenItems() {

        // Same shopping-list and secured-folder filtering and the same date header rows as the
        // day-view branch of getItems, over the range from 0 to today.
        ArrayList<Item> fullitems = new ArrayList<>();
        DataBase mgr = new DataBase(getApplicationContext());
        mgr.open();
        fullitems = mgr.getItemsDeleted(true, 0, getDays(), 0);
        mgr.close();

        // shoppinglijsten overslaan
        ArrayList<Item> zichtbaar = new ArrayList<>();
        verborgenNotities = 0;
        for (int i = 0; i < fullitems.size(); i++) {
            if (!shoppingLists.contains(fullitems.get(i).getParent())) {
                // item zit niet in een shoppinglijst, verberg indien nog beveiligd item
                if ((!identiteitVastgesteld) && (securedFolders.contains(fullitems.get(i).getParent()))) {
                    verborgenNotities += 1;
                } else {
                    zichtbaar.add(fullitems.get(i));
                }
            }
        }
        invalidateOptionsMenu();

        ArrayList<Item> l = new ArrayList<>();
        int old_day_value = 1;
        TimeZone timezone = TimeZone.getDefault();
        for (int i = 0; i < zichtbaar.size(); i++) {
            if (zichtbaar.get(i).getDays() != old_day_value) {
                old_day_value = zichtbaar.get(i).getDays();
                long PEPERDAGEN_BASISSTAMP = 1420066800000L;                    // 1 januari 2015 00:00 (UTC+1)
                long millisecondsPerDay = 1000 * 60 * 60 * 24;                  // aantal milliseconden per dag
                long tijd = (((old_day_value - 1) * millisecondsPerDay)) + (24 * 1000 * 60 * 30L);   // datum (milliseconden na referentiedatum) geldig voor 12 uur 's middags
                tijd += PEPERDAGEN_BASISSTAMP;
                // voor tijdzonecorrectie
                long offset = timezone.getOffset(tijd);                         // bepaal de offset t.o.v. gmt-tijd voor die dag!
                tijd -= offset;
                long date = tijd;
                Item item = new Item();
                String bStr = DateUtils.formatDateTime(this, date, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                item.setName(bStr);
                item.setDeleted(false);
                l.add(item);
            }
            l.add(zichtbaar.get(i));
        }
        return l;
    }

    // *******
    // Bepaal uit alle records welke onder de opgegeven parent vallen
    // *******

    private ArrayList<Item> bepaalGroepsRecords(ArrayList<Item> fullitems, int pNr) {

        // Keeps only the direct children of pNr, so the view shows one level of the tree at a
        // time.
        ArrayList<Item> items = new ArrayList<>();
        for (int i = 0; i < fullitems.size(); i++) {
            // bepaal records waarvan de parent dezelfde is als de "waar wij nu zijn" (aParent)
            if (fullitems.get(i).getParent() == pNr) items.add(fullitems.get(i));
        }

        // sorteer de records
        // haal hiervoor de groepwaarde op -> houd rekening met shoppinglijst
        boolean shoppingLijst = false;
        // Shopping lists use their own order and other groups the group ordering; pNr 0 (top
        // level) is always sorted as a group. As a side effect the flags remain in the groepWaarde
        // field.
        if (pNr > 0) {
            DataBase mgr = new DataBase(Archief.this);
            mgr.open();
            groepWaarde = mgr.getGroupValue(pNr);
            mgr.close();
            if ((groepWaarde & 16) == 16) shoppingLijst = true;
        }
        // A failing comparator is caught and printed, and the children are still returned.
        try {
            if (shoppingLijst)
                Collections.sort(items, new SorteerShoppingItems());
            else
                Collections.sort(items, new SorteerItemOpGroep());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // tel aantal records binnen elke groep
        for (int i = 0; i < items.size(); i++) {
            // bepaal aantal indien groep
            if (items.get(i).getGroup()) {
                // wat is de recordnummer?
                int nr = items.get(i).getRecordnr();
                // Counts direct children in the full list passed in, which includes non-deleted
                // subgroup rows: a group with three archived entries and one subgroup beneath it
                // gets 4.
                int totaal = 0;
                // totaal binnen fullitems
                for (int j = 0; j < fullitems.size(); j++) if (fullitems.get(j).getParent() == nr) totaal++;
                // aantal binnen parent opslaan
                items.get(i).setAantal(totaal);
            }
        }
        return items;
    }


    // *******
    // haal aantal dagen op vanaf 1 jan 2015 lokale tijd tot nu (incl start dag 1)
    // *******

    private int getDays() {

        // aantalDagenTotNuLocal is shifted by one, so a count of 0 yields day number 1.
        int nu = ChangeItem.aantalDagenTotNuLocal();
        return nu + 1;

    }


    // *******
    // toon items voor het geselecteerde dag-bereik via de Dag-knop
    // *******

    private void toonItemsDag() {

        // Each call binds a new day adapter with the current items and the search snapshot;
        // listView is reassigned here, before onCreate attaches its click listener.
        adapterm = new ArchiefDagArrayAdapter(this, R.layout.text_view, items, alleArchiefItems);      // toon items in listview
        listView = (CustomListView) findViewById(R.id.Sc_Listview);
        listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
        listView.setDividerHeight(MainActivity.hoogte * 2);
        listView.setAdapter(adapterm);

    }


    // *******
    // toont de items die in de groep zitten
    // *******

    private void toonItemsGroep(ArrayList<Item> items) {

        // periode in titel tonen
        toonPeriode();

        // The header is set here because the group path in onCreate reaches this method without
        // going through one of the toon... period methods.
        adapterg = new ArchiefGroepArrayAdapter(this, R.layout.text_view, items);      // toon items in listview
        listView = (CustomListView) findViewById(R.id.Sc_Listview);                  // activeer de list via XML file
        listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
        listView.setDividerHeight(MainActivity.hoogte * 2);
        listView.setAdapter(adapterg);

    }


    // ********************
    // Menu en toolbarvoorzieningen
    // ********************

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs after each invalidateOptionsMenu. The fingerprint icon needs day view, a scanner,
        // no established identity and at least one hidden entry; in a shopping list "restore all"
        // replaces "empty archive".
        MenuItem menuItemToonVingerafdrukpictogram = menu.findItem(R.id.action_fingerprint);
        MenuItem menuItemAArchiefHerstel = menu.findItem(R.id.action_a_restore_all);
        MenuItem menuItemAArchiefLeegmaken = menu.findItem(R.id.action_archief_leegmaken);

        // indien goed geconfigureerd toon vingerafdrukpictogram:
        menuItemToonVingerafdrukpictogram.setVisible(!groepenAan && MainActivity.vingerafdrukScanner && !identiteitVastgesteld && verborgenNotities > 0);

        // bij een shoppinglijst optie om alles terug te halen in plaats van alles te wissen
        if (shoppingList) {
            menuItemAArchiefHerstel.setVisible(true);
            menuItemAArchiefLeegmaken.setVisible(false);
        } else {
            menuItemAArchiefHerstel.setVisible(false);
            menuItemAArchiefLeegmaken.setVisible(true);
        }

        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.archief, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {

            case R.id.action_a_restore_all:
                // herstel alle items van de shoppinglijst
                restoreAll();
                return true;

            case R.id.action_archief_leegmaken:
                // archief leegmaken na bevestiging
                dialogClearArchive();
                return true;

            // icoon vingerafdruk actief
            case R.id.action_fingerprint:
                // Passes code 11 with 0 for position and record number, unlike the per-folder call
                // from the list with code 10.
                Support.fingerPrintRequired(Archief.this, 0, 0, 11);
                return true;

            case android.R.id.home:
                // Home goes through onBackPressed, so it climbs one group level like the back key.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void dialogClearArchive() {
        // Counting first (clearNow false) skips the dialog when nothing would be removed, and
        // supplies the number shown in the message.
        int aantal = bepaalAantalArchived(false);
        if (aantal == 0) return;
        // vraag bevestiging voor het wissen van het archief
        AlertDialog.Builder dialog = new AlertDialog.Builder(Archief.this);
        dialog.setTitle(getString(R.string.xset_0560));
        dialog.setMessage(getString(R.string.xset_0570) + " " + String.valueOf(aantal) + " " + getString(R.string.xset_0580));
        dialog.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // items definitief wissen
                bepaalAantalArchived(true);
                // After the permanent delete, the current mode's button restarts the activity so
                // the list is rebuilt from the database.
                dialog.cancel();
                // roep archiefpagina opnieuw op
                if (groepenAan) groepen.performClick();
                else dagen.performClick();
            }
        });
        dialog.setNegativeButton(R.string.algemeen_0010, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private int bepaalAantalArchived(boolean clearNow) {
        // Counts, and with clearNow permanently deletes, each archived entry from day 0 to today
        // whose direct parent is not a shopping list; with clearNow the same count appears in the
        // toast.
        SharedPreferences voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        int totaal = 0;
        // verzamel de shoppinglijsten
        DataBase mgr = new DataBase(Archief.this);
        mgr.open();
        ArrayList<Integer> fullList = mgr.getShoppingLists(false);

        // The upper bound equals getDays(), so the range is the same as period 0.
        ArrayList<Item> verwijderLijst = mgr.getItemsDeleted(true, 0, ChangeItem.aantalDagenTotNuLocal() + 1, 0);
        if (clearNow) {

            // check op beschikbaarheid schrijven
            int permissionCheck = ContextCompat.checkSelfPermission(Archief.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // indien ok set toestemming op true
            boolean toestemming = (permissionCheck == PackageManager.PERMISSION_GRANTED);

            // Media of deleted entries are removed only when this preference (default true) is on
            // and write permission to external storage has been granted; the entries themselves
            // are deleted either way.
            MainActivity.autoRemovePictures = voorkeuren.getBoolean("autoRemovePictures", true);

            if ((MainActivity.autoRemovePictures) && (toestemming)){
                mgr.removeDeletedPictures();
                mgr.removeDeletedVoiceEnVideoRecordings();
            }

        }

        // tel (en wis indien gevraagd) alle gewiste items die niet in een shoppinglijst staan
        for (int i = 0; i < verwijderLijst.size(); i++) {
            if (!fullList.contains(verwijderLijst.get(i).getParent())) {
                // item zit niet in een shoppinglijst
                if (clearNow) mgr.deleteEntryReal(verwijderLijst.get(i).getRecordnr());
                totaal++;
            }
        }
        mgr.close();
        // toast dat {aantal} zijn verwijderd!
        if (clearNow) Toast.makeText(Archief.this, getString(R.string.xset_0590) + " " + Integer.toString(totaal), Toast.LENGTH_LONG).show();
        return totaal;
    }

    /**
     * Restores the archived entries of the current shopping list (items holds its direct children
     * here) by undoing their deleted flag, then returns through the done button.
     */
    private void restoreAll() {
        // alles herstellen in shoppinglist...
        // voorkom dezelfde namen in dezelfde lijst
        ArrayList<String> itemsOfGroup = new ArrayList<>();
        ArrayList<String> todayItems = new ArrayList<>();
        DataBase mgr = new DataBase(Archief.this);
        mgr.open();
        // itemsOfGroup starts with the names active in this list and todayItems with the names on
        // the now list; both grow as entries are restored.
        itemsOfGroup = mgr.getItemsOfGroup(aParent);
        todayItems = mgr.getTodayItems();
        for (int i = 0; i < items.size(); i++) {
            // Names already active in the list are skipped. Each restored name is added to the
            // tracking list, so a name that appears several times in the archive is restored once.
            // Today items are also checked against the today list.
            if (!itemsOfGroup.contains(items.get(i).getName())) {
                // itemnaam bestaat nog niet
                if (items.get(i).getToday()) {
                    // nu-lijst:
                    if (!todayItems.contains(items.get(i).getName())) {
                        // nog niet toegevoegd in huidige Nu-lijst
                        todayItems.add(items.get(i).getName());
                        // Example: an archived now-list entry "Brood" whose name is not in this
                        // list but is already on the now list is skipped; a later-list entry only
                        // needs its name to be new in this list.
                        itemsOfGroup.add(items.get(i).getName());
                        mgr.setDeleteFieldUndo(items.get(i).getRecordnr());
                    }
                } else {
                    // later-lijst
                    itemsOfGroup.add(items.get(i).getName());
                    mgr.setDeleteFieldUndo(items.get(i).getRecordnr());
                }
            }
        }
        mgr.close();

        // en weer terug naar shoppinglist
        done.performClick();

    }

    private void toonLijst() {

        // Dispatches on periode; a value outside 0 to 6 leaves the list unchanged.
        switch (periode) {
            case 0:
                toonAlleDagen();
                break;
            case 1:
                toonVorigeMaand();
                break;
            case 2:
                toonDezeMaand();
                break;
            case 3:
                toonVorigeWeek();
                break;
            case 4:
                toonDezeWeek();
                break;
            case 5:
                toonGisteren();
                break;
            case 6:
                toonVandaag();
                break;
        }

    }

    private void toonPeriode() {

        // Sets only the header for the current periode, with the same texts as the toon...
        // methods; newlines in the labels are replaced by spaces so the header stays on one line.
        switch (periode) {
            case 0:
                header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0000).replace("\n", " "));
                break;
            case 1:
                header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0010).replace("\n", " "));
                break;
            case 2:
                header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0020).replace("\n", " "));
                break;
            case 3:
                header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0030).replace("\n", " "));
                break;
            case 4:
                header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0040).replace("\n", " "));
                break;
            case 5:
                header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0050).replace("\n", " "));
                break;
            case 6:
                header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0060).replace("\n", " "));
                break;
        }

    }

    // toon items voor vandaag
    private void toonVandaag() {

        // Today and yesterday each cover one day number, passed as both begin and end.
        header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0060).replace("\n", " "));
        // begin en einddag
        int aantalDagen = getDays();
        begin = aantalDagen;
        eind = aantalDagen;

        items = getItems(aantalDagen, aantalDagen);    // haal uit database

        if (groepenAan)
            toonItemsGroep(items);
        else
            toonItemsDag();

    }

    // toon items voor gisteren
    private void toonGisteren() {

        header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0050).replace("\n", " "));
        // begin en einddag
        int aantalDagen = getDays();
        begin = aantalDagen - 1;
        eind = aantalDagen - 1;

        items = getItems(begin, eind);     // haal uit database

        if (groepenAan)
            toonItemsGroep(items);
        else
            toonItemsDag();


    }

    // toon items voor deze week
    private void toonDezeWeek() {

        header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0040).replace("\n", " "));

        // bepaal begin en einddag van DEZE week
        Calendar calendar = Calendar.getInstance();
        // Calendar counts Sunday as 1 and Monday as 2. On a Wednesday (4) with today as day 100,
        // begin = 102 − 4 = 98, the Monday; on a Sunday, begin = 100 − 6 = 94, the Monday six days
        // earlier. The end is today in both cases.
        day = calendar.get(Calendar.DAY_OF_WEEK);                                    // dag van week waar we op dit moment zijn!
        int aantalDagen = getDays();                                                 // aantal dagen totaal
        eind = aantalDagen;                                                          // nu is de laatste dag;
        if (day == 1) {
            begin = aantalDagen - 6;                                                 // zondag
        } else {
            begin = (aantalDagen + 2) - day;                                         // maandag is eerste dag van de week
        }

        items = getItems(begin, eind);     // haal uit database

        if (groepenAan)
            toonItemsGroep(items);
        else
            toonItemsDag();


    }

    // toon items voor vorige week
    private void toonVorigeWeek() {

        header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0030).replace("\n", " "));

        // bepaal begin en einddag van VORIGE week
        calendar = Calendar.getInstance();
        // On a Wednesday (4) with today as day 100, eind = 101 − 4 = 97, the Sunday before this
        // week's Monday (98), and begin = 91; on a Sunday (day 100), eind = 93 and begin = 87.
        day = calendar.get(Calendar.DAY_OF_WEEK);                                    // dag van week waar we op dit moment zijn!
        nu = (getDays());                                                            // huidige dag in getallen
        if (day == 1) {
            eind = nu - 7;                                                            // zondag: einde is zondag vorige week
        } else {
            eind = (nu + 1) - day;
        }
        begin = eind - 6;                                                            // maandag is eerste dag van week

        items = getItems(begin, eind);     // haal uit database

        if (groepenAan)
            toonItemsGroep(items);
        else
            toonItemsDag();


    }

    // toon items voor DEZE maand
    private void toonDezeMaand() {

        header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0020).replace("\n", " "));

        // bepaal begin en einddag van HUIDIGE maand
        calendar = Calendar.getInstance();
        // On the 5th with today as day 100, begin = 101 − 5 = 96, so days 96 to 100 cover the 1st
        // to the 5th of this month.
        day = calendar.get(Calendar.DAY_OF_MONTH);                                   // dag van maand in getal t/m 31 waar we op dit moment zijn!
        int aantal_dagen = (getDays());                                              // huidige dag in getallen
        eind = aantal_dagen;                                                         // nu is de laatste dag
        // eerste dag van de maand
        begin = (aantal_dagen + 1) - day;

        items = getItems(begin, eind);     // haal uit database

        if (groepenAan)
            toonItemsGroep(items);
        else
            toonItemsDag();


    }

    // toon items van VORIGE maand
    private void toonVorigeMaand() {

        header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0010).replace("\n", " "));

        // bepaal begin en einddag van VORIGE maand
        calendar = Calendar.getInstance();
        // On the 5th with today as day 100, eind = 95, the last day of the previous month.
        day = calendar.get(Calendar.DAY_OF_MONTH);                                   // dag van maand in getal t/m 31 waar we op dit moment zijn!
        nu = (getDays());                                                            // huidige dag in getallen
        eind = nu - day;                                                             // laatste dag vorige maand
        // bepaal begindatum van vorige maand
        int vorige_maand = calendar.get(Calendar.MONTH) + 1;
        // MONTH is zero-based, so adding 1 gives the current month 1 to 12, which is then stepped
        // back one with January wrapping to 12.
        int dagen = 0;
        int jaartal = calendar.get(Calendar.YEAR);
        if (vorige_maand == 1) vorige_maand = 12;
        else vorige_maand -= 1;
        // 30 days for April, June, September and November, 31 for the rest; February is corrected
        // below.
        if ((vorige_maand == 4) || (vorige_maand == 6) || (vorige_maand == 9) || (vorige_maand == 11))
            dagen = 30;
        else
            dagen = 31;
        if (vorige_maand == 2) {
            // bepaal of schrikkeljaar
            int schrikkeljaar = jaartal % 4;   // 0 = schrikkeljaar
            // February counts 29 days when the current year is divisible by 4, else 28; the
            // current year is the right one here because February is the previous month only in
            // March.
            if (schrikkeljaar == 0) {
                dagen = 29;
            } else {
                dagen = 28;
            }
        }
        // Continuing the example with a 28-day February: begin = 95 − 28 + 1 = 68.
        begin = (eind - dagen) + 1;                                                  // eerste dag vorige maand

        items = getItems(begin, eind);     // haal uit database

        if (groepenAan)
            toonItemsGroep(items);
        else
            toonItemsDag();


    }

    // toon items van alle dagen
    private void toonAlleDagen() {

        header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.jar_0000).replace("\n", " "));

        // begin en einddag
        int aantal_dagen = (getDays());
        eind = aantal_dagen;
        // Begin 0 takes everything up to today; this is period 0, used by search and by the
        // groepen button.
        begin = 0;                                                            // geen begin

        items = getItems(begin, eind);     // haal uit database

        if (groepenAan)
            toonItemsGroep(items);
        else
            toonItemsDag();


    }

    /**
     * No view in this class uses the activity itself as its click listener, so this stays empty.
     */
    @Override
    public void onClick(View v) {

    }

    // bewaar laatste periode en groep aan/uit in de instance voor terugkeer
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PERIODE,periode);
        outState.putBoolean(KEY_GROEPENAAN,groepenAan);
        // Keeping the identity flag here is what lets recreate() from the broadcast receiver come
        // back with secured entries visible.
        outState.putBoolean(KEY_IDENTITEIT,identiteitVastgesteld);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // lijst vernieuwen indien de dag intussen veranderd is
        int aantalDagen = getDays();
        // checkDagen is written in onPause, which always runs before the activity can be
        // restarted, so the comparison uses the day the screen was left on.
        if (aantalDagen != checkDagen) {
            toonLijst();
        }
    }

    // ontvanger voor het bericht dat de identiteit is vastgesteld
    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause; an identity broadcast sent
        // while the activity is paused is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("Archief"));
    }

    // bewaar huidige dag om bij terugkeer te zien of de dag veranderd is
    @Override
    protected void onPause() {
        super.onPause();
        int aantalDagen = getDays();
        checkDagen = aantalDagen;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onUserLeaveHint() {

        // If PlayerDialog is active, gotoForground is called on it before the activity leaves the
        // foreground.
        if (PlayerDialog.active) PlayerDialog.gotoForground();
        super.onUserLeaveHint();
    }

    // behandel terug-key, o.a. condities:
    // -ga naar parent
    // -indien reeds binnen shoppinglijst vervolg met gereed-knop
    @Override
    public void onBackPressed() {

        // Inside a group other than the shopping list MainActivity came from, back climbs one
        // level; at the top level or in that shopping list it acts like the done button.
        if (groepenAan && aParent != 0 && (!shoppingList || aParent != MainActivity.parent)) {

            // An empty level within a limited period first widens to all periods instead of
            // leaving; a further back press, now with periode 0, climbs.
            if (items.size() == 0 && periode != 0) {
                // toon alle periodes
                periode = 0;
                toonLijst();
                return;
            }

            // terug naar bovenliggende groep
            Intent intent = new Intent(Archief.this, Archief.class);
            // A restart with the parent's parent number and vanuitAdapterGestart set makes
            // onCreate filter the stored groepItems for that level; a parent of 0 lands on the top
            // level.
            intent.putExtra("sleutel1", parentItem.getParent());
            vanuitAdapterGestart = true;
            startActivity(intent);
            finish();
        } else {
            // gereed-knop activeren
            done.performClick();
        }
    }
}
