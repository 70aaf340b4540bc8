/*
 * Builds the scheduled-tasks screen: the future tasks are loaded, each repeating task gets dated
 * copies up to about a year ahead, and everything is sorted by day with a header row in front of
 * each day into alleRegels. createPeriodebalk then slices alleRegels into contiguous index ranges
 * (all, rest of week, next week, rest of month, each month, each year, the rest), and the period
 * bar, the calendar's day and month clicks and the reset button each pick which rows land in items
 * for the list. getCirkels ORs each task's circle flag into a 42-cell grid for the calendar.
 * Static state (selectedPeriode, dagNummer, the month bounds, sPositie/sBovenste) survives
 * recreate() so the same view is restored, and the MainActivity statics captured on entry are put
 * back when leaving.
 */
package com.obvavik.foranylistfree;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import static com.obvavik.foranylistfree.ChangeItem.aantalDagenTotNuLocal;
import static com.obvavik.foranylistfree.MainActivity.achtergrond;
import static com.obvavik.foranylistfree.MainActivity.bovenste;
import static com.obvavik.foranylistfree.MainActivity.clearPositie;
import static com.obvavik.foranylistfree.MainActivity.defaultTextColor;
import static com.obvavik.foranylistfree.MainActivity.folderCode;
import static com.obvavik.foranylistfree.MainActivity.folder_symbol;
import static com.obvavik.foranylistfree.MainActivity.forward;
import static com.obvavik.foranylistfree.MainActivity.groupColor;
import static com.obvavik.foranylistfree.MainActivity.hoogte;
import static com.obvavik.foranylistfree.MainActivity.isTablet;
import static com.obvavik.foranylistfree.MainActivity.justEdit;
import static com.obvavik.foranylistfree.MainActivity.lijstKleur;
import static com.obvavik.foranylistfree.MainActivity.locaties;
import static com.obvavik.foranylistfree.MainActivity.metIntentGestart;
import static com.obvavik.foranylistfree.MainActivity.niveau;
import static com.obvavik.foranylistfree.MainActivity.oneHand;
import static com.obvavik.foranylistfree.MainActivity.parent;
import static com.obvavik.foranylistfree.MainActivity.parentIsPerloc;
import static com.obvavik.foranylistfree.MainActivity.perloc;
import static com.obvavik.foranylistfree.MainActivity.pointerColor;
import static com.obvavik.foranylistfree.MainActivity.positie;
import static com.obvavik.foranylistfree.MainActivity.pressedColor;
import static com.obvavik.foranylistfree.MainActivity.rtl;
import static com.obvavik.foranylistfree.MainActivity.search;
import static com.obvavik.foranylistfree.MainActivity.selectedBottomNavigationItem;
import static com.obvavik.foranylistfree.MainActivity.tabTextColor;
import static com.obvavik.foranylistfree.MainActivity.textSizeCorrectie;
import static com.obvavik.foranylistfree.MainActivity.today;
import static com.obvavik.foranylistfree.NewTaskDialog.newRecNr;
import static com.obvavik.foranylistfree.NewTaskDialog.newRecordAdded;
import static com.obvavik.foranylistfree.NewTaskDialog.ntDialog;
import static com.obvavik.foranylistfree.Support.getItemdagenCase13;
import static com.obvavik.foranylistfree.Support.getItemdagenCase14;
import static com.obvavik.foranylistfree.Support.getItemdagenCase15;
import static com.obvavik.foranylistfree.Support.getItemdagenCase16;
import static com.obvavik.foranylistfree.Support.getItemdagenCase17;
import static com.obvavik.foranylistfree.Support.getItemdagenCase3;
import static com.obvavik.foranylistfree.Support.getItemdagenCase4;
import static com.obvavik.foranylistfree.Support.getItemdagenCase7;
import static com.obvavik.foranylistfree.Support.getItemdagenCase8;
import static com.obvavik.foranylistfree.Support.getItemdagenCase9;
import static com.obvavik.foranylistfree.Support.getItemdagenCaseAantalDagenSpeedy;
import static com.obvavik.foranylistfree.Support.getItemdagenCaseAantalJaren;
import static com.obvavik.foranylistfree.Support.getItemdagenCaseAantalMaanden;
import static com.obvavik.foranylistfree.Support.getItemdagenCaseAantalWekenSpeedy;
import static com.obvavik.foranylistfree.Support.getItemdagenCaseDagenVanDeWeekSpeedy;
import static com.obvavik.foranylistfree.Support.laatsteDagDezeMaand;
import static com.obvavik.foranylistfree.Zoeken.eersteKeer;

/**
 * Screen activity; as OnDismissListener its onDismiss rebuilds the whole screen once NewTaskDialog
 * reports that a record was added.
 */
public class Scheduled extends AppCompatActivity implements
        DialogInterface.OnDismissListener {
    /**
     * View selector shared by the handlers: -2 means a single day (dagNummer), -1 means a calendar
     * month (eersteDag..laatsteDag), and 0 or more is an index into periodes.
     */
    public static int selectedPeriode;
    /**
     * Day number of the day picked in the calendar, counted from 1 January 2015 as in onDayClick;
     * static so a recreate can show the same day again.
     */
    private static int dagNummer;
    /**
     * Bounds of the clicked calendar month as day numbers, used by showMonthList and kept across
     * recreate.
     */
    private static int eersteDag;
    private static int laatsteDag;
    /**
     * Saved scroll state per level: sBovenste holds the first visible row and sPositie the row to
     * highlight; toonScheduledItems consumes them and sClearPositie resets both to one zero entry.
     */
    public static ArrayList<Integer> sPositie = new ArrayList<Integer>(Collections.nCopies(1, 0));
    public static ArrayList<Integer> sBovenste = new ArrayList<Integer>(Collections.nCopies(1, 0));
    /**
     * Level index into sPositie and sBovenste; sClearPositie puts it back to 0.
     */
    public static int sNiveau = 0;
    private ScheduledArrayAdapter adapter;
    private PeriodeArrayAdapter periodeAdapter;
    private CustomListView listView;
    /**
     * Today's day number when the screen was built; the period bar compares it with the current
     * day count to detect that midnight has passed.
     */
    int daysVandaag;
    int daysMorgen;
    private CustomListView periodeBalk;
    /**
     * Rows currently shown in listView; may be the very same list object as alleRegels when period
     * 0 is chosen.
     */
    private ArrayList<Item> items;
    /**
     * Future tasks plus generated repeats, sorted by day and time, before the header rows are
     * inserted.
     */
    private ArrayList<Item> taken;
    private ArrayList<Item> tempToekomst;
    private ArrayList<Item> tempVandaag;
    /**
     * Collects the dated copies produced by getTerugkerendeTaken and maakKopie.
     */
    private ArrayList<Item> extra;
    /**
     * Every row of the screen in ascending day order: for each day a header item marked with
     * setDeleted(true), followed by that day's tasks; the range scans below depend on this order.
     */
    private ArrayList<Item> alleRegels;
    /**
     * Period bar entries; index 0 is the all-tasks entry and the others carry begin and end
     * indexes into alleRegels.
     */
    private ArrayList<Periode> periodes;
    /**
     * Output of bepaalPosities: the first and last alleRegels index of the range just found.
     */
    int beginPos;
    int eindPos;
    /**
     * Index from which the next bepaalPosities call starts; each call sets it to the row after its
     * range so consecutive periods don't rescan.
     */
    int zoekenVanafPositie;
    TimeZone tz;
    Toolbar toolbar;
    ImageButton plusButton;
    TextView emptyText;
    View extraRightMargin;
    SharedPreferences voorkeuren;
    CalendarView calendarView;
    TextView legendaRood;
    TextView legendaOranje;
    TextView legendaGroen;
    TextView legendaTekstRood;
    TextView legendaTekstOranje;
    TextView legendaTekstGroen;
    View scheidingslijnMidden;
    Button header;
    String parentNaam = "";
    View scheidingslijn;
    LinearLayout navigatieBalk;
    LinearLayout navllIngepland;
    LinearLayout navllZoeken;
    LinearLayout navllBeginscherm;
    LinearLayout navllLocaties;
    LinearLayout navllPersonen;
    /**
     * Snapshot of MainActivity's shared statics at entry; onBackPressed and onRestart put them
     * back because the long-click path overwrites today and others.
     */
    boolean keepToday = false;
    boolean keepLocaties = false;
    boolean keepPerloc = false;
    boolean keepParentIsPerloc = false;
    int keepParent = 0;
    int keepLijstkleur = 0;
    int fabColorCode;

    ImageButton navIngeplandIcon;
    TextView navIngeplandTekst;

    /**
     * When true the next period bar click is programmatic: it skips the vibration and, more
     * importantly, keeps the saved scroll state instead of clearing it.
     */
    Boolean geenHapticFeedback = false;

    /**
     * Mirrors the ToonKalender preference that decides whether the calendar and its divider are
     * visible.
     */
    boolean showCalendar = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start resets the view; on recreate() the bundle is non-null, so the static
        // selection and month bounds carry over and the same view comes back.
        if (savedInstanceState == null) {
            selectedPeriode = 0;

            eersteDag = 0;
            laatsteDag = 0;
        }

        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The theme must be applied before setContentView so the inflated layout picks it up.
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_scheduled);

        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);

        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Screen density truncated to an int (2.75 becomes 2); used as the unit for divider
        // heights.
        hoogte = (int) getResources().getDisplayMetrics().density;

        defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
        achtergrond = Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
        pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
        groupColor = Color.parseColor(Constants.group[themeUtils.sTheme]);
        tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
        // The pointer colour follows the second FAB colour scheme when fabColorCode is 2,
        // otherwise the theme's selected colour.
        if (fabColorCode == 2) {
            pointerColor = Color.parseColor(Constants.secondFabColor[themeUtils.sTheme]);
        } else {
            pointerColor = Color.parseColor(Constants.selected[themeUtils.sTheme]);
        }

        extraRightMargin = findViewById(R.id.extraRightMargin);
        // The extra right margin is shown only on tablets and only when MainActivity asks for it.
        if (isTablet && MainActivity.extraRightMargin) {
            extraRightMargin.setVisibility(View.VISIBLE);
        }

        initializeCalendar();

        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);

        plusButton = (ImageButton) findViewById(R.id.sch_fab_add);

        if (fabColorCode == 2) {
            plusButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
        } else {
            plusButton.setBackgroundResource(R.drawable.oval);
        }

        folderCode = themeUtils.getFolderCode(voorkeuren, themeUtils.sTheme);
        folder_symbol = themeUtils.getFolderSymbol(this, folderCode, themeUtils.sTheme);

        header = (Button) findViewById(R.id.tvschTitle);
        header.setTextSize(textSizeCorrectie + 18);

        legendaTekstRood = (TextView) findViewById(R.id.sch_legenda_text_rood);
        legendaTekstRood.setTextSize(textSizeCorrectie + 13);
        legendaTekstRood.setText(getString(R.string.jsch_0030));

        legendaTekstOranje = (TextView) findViewById(R.id.sch_legenda_text_oranje);
        legendaTekstOranje.setTextSize(textSizeCorrectie + 13);
        legendaTekstOranje.setText("≥ " + getString(R.string.jsch_0035));

        legendaTekstGroen = (TextView) findViewById(R.id.sch_legenda_text_groen);
        legendaTekstGroen.setTextSize(textSizeCorrectie + 13);
        legendaTekstGroen.setText("> " + getString(R.string.jsch_0040));

        listView = (CustomListView) findViewById(R.id.Sch_Listview);
        emptyText = (TextView) findViewById(R.id.noTasks);
        emptyText.setTextSize(textSizeCorrectie + 16);

        scheidingslijn = (View) findViewById(R.id.sch_scheidingslijn);

        legendaRood = (TextView) findViewById(R.id.legenda_rode_cirkel);
        legendaRood.setBackgroundResource(R.drawable.circle_background_red_small);
        legendaOranje = (TextView) findViewById(R.id.legenda_oranje_cirkel);
        legendaOranje.setBackgroundResource(R.drawable.circle_background_orange_small);
        legendaGroen = (TextView) findViewById(R.id.legenda_groen_cirkel);
        legendaGroen.setBackgroundResource(R.drawable.circle_background_green_small);

        if (Build.VERSION.SDK_INT >= 21) {
            header.setStateListAnimator(null);
            header.setTypeface(null, Typeface.NORMAL);
        }

        // Capture MainActivity's shared state before anything on this screen changes it, so it can
        // be restored on back or restart.
        keepToday = today;
        keepLocaties = locaties;
        keepPerloc = perloc;
        keepParentIsPerloc = parentIsPerloc;
        keepParent = parent;
        keepLijstkleur = lijstKleur;

        tempToekomst = new ArrayList<Item>();
        tempVandaag = new ArrayList<Item>();

// haal alle taken op uit de database
        DataBase db = new DataBase(this);
        db.open();

        // Two queries that differ only in one flag; tempToekomst becomes the task list itself,
        // while tempVandaag only contributes its future repetitions through extra.
        tempToekomst   = db.getItems2(0, true, false, today, true, false);
        tempVandaag    = db.getItems2(0, true, true,  today, true, false);

        db.close();

        // Each task gets its calendar circle flag in sortOrder before the repeat copies are made,
        // so the copies inherit the flag.
        tempToekomst = addCircleFlag(tempToekomst);
        tempVandaag = addCircleFlag(tempVandaag);

        tz = TimeZone.getDefault();
        // Day number of today from ChangeItem; tomorrow is one more and gets its own header
        // wording.
        daysVandaag = aantalDagenTotNuLocal();
        daysMorgen = daysVandaag + 1;

// kijk of er terugkerende taken zijn zodat die ook in de lijst opgenomen kunnen worden

        extra = new ArrayList<Item>(); // extra heeft aanvullende items

        // Fills extra with dated copies of every repeating task from both lists.
        getTerugkerendeTaken(tempToekomst);
        getTerugkerendeTaken(tempVandaag);

// voeg tempToekomst en extra samen

        taken = tempToekomst;

        // taken refers to the tempToekomst list, so the copies are appended to that same list.
        for (int i = 0; i < extra.size(); i++) {
            taken.add(extra.get(i));    // aan taken zijn nu de herhalingen van de terugkerende taken toegevoegd
        }

        // Sorting by day and time makes every later scan by day number valid.
        Collections.sort(taken, new SorteerItemOpDatumEnTijd());

        alleRegels = new ArrayList<Item>();

        String s = "";
        long datumInMillis = 0l;

        Calendar myCalendar = Calendar.getInstance();

        // Tracks the day of the previous task; a new header row is created whenever the day
        // changes.
        int dag = 1;

        for (int i = 0; i < taken.size(); i++) {
            if (taken.get(i).getDays() != dag) {
                dag = taken.get(i).getDays();

                // Turns a day number into milliseconds: whole days of 86,400,000 ms on a fixed
                // base, plus 12 hours so the instant falls at midday.
                datumInMillis = (86400000L * dag) + 1420066800000l + 43200000l;
                // Subtracting the zone offset at that instant makes the date the local calendar
                // date, and the midday margin keeps a daylight-saving hour from moving it to a
                // neighbouring day.
                datumInMillis = datumInMillis - tz.getOffset(datumInMillis);
                // Tomorrow's header is a fixed word with the full date in brackets on a second
                // line; other days show only the formatted date.
                if (dag == daysMorgen) {
                    s = getString(R.string.jsch_0005) + "\n";
                    s = s + "(" +  DateUtils.formatDateTime(getApplicationContext(), datumInMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR) + ")";
                } else {
                    s = DateUtils.formatDateTime(getApplicationContext(), datumInMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
                    // The formatted date is given a capital first letter, e.g. "friday, …" becomes
                    // "Friday, …".
                    s = s.substring(0, 1).toUpperCase() + s.substring(1);
                }

                // A header row is an Item with only a name and a day number; the deleted flag
                // marks it so click handlers and getCirkels skip it.
                Item dagOverzicht = new Item();
                dagOverzicht.setName(s);
                dagOverzicht.setDays(dag);
                dagOverzicht.setDeleted(true); // hiermee wordt aangegeven dat het katern is
                alleRegels.add(dagOverzicht);
            }
            // Tasks with a jaartal get the calendar year of the current header date stored in
            // volgorde.
            if (taken.get(i).getJaartal() > 0) {
                myCalendar.setTimeInMillis(datumInMillis);
                int year = myCalendar.get(Calendar.YEAR);
                taken.get(i).setVolgorde(year);
            }
            alleRegels.add(taken.get(i)); // alleRegels bevat nu alle regels: per datum begint er een katern
        }

        // Must run after alleRegels is complete because every period is an index range into it.
        createPeriodebalk();

        // For a stored period index the following performItemClick is programmatic and must
        // neither vibrate nor clear the saved scroll state.
        geenHapticFeedback = selectedPeriode > -1;

        // The number of periods can shrink when data changes, so a stale index falls back to the
        // all-tasks entry.
        if (selectedPeriode >= periodes.size()) {
            selectedPeriode = 0;
        }

        // Simulates a tap on the remembered period so its click listener fills items and moves the
        // calendar.
        if (selectedPeriode > -1) {
            View view = periodeBalk.getAdapter().getView(selectedPeriode, null, null);
            periodeBalk.performItemClick(view, selectedPeriode, periodeBalk.getItemIdAtPosition(selectedPeriode));
            periodeBalk.setSelection(selectedPeriode);
        } else if (selectedPeriode == -1) {
            showMonthList();
            updateCalendarView(eersteDag, laatsteDag);
        } else if (selectedPeriode == -2){
            showDayList(dagNummer);
            datumInMillis = (86400000L * dagNummer) + 1420066800000l + 43200000l;
            datumInMillis = datumInMillis - tz.getOffset(datumInMillis);
            calendarView.updateCalendar(datumInMillis);
            updateCalendarView(dagNummer, dagNummer);
            // Set after NewTaskDialog saved a task and onDismiss recreated the screen: highlight
            // the new record and clear the flag so it happens once.
            if (newRecordAdded) {
                int naarBoven = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getRecordnr() == newRecNr) {
                        items.get(i).setSelected(true);
                        // Scroll so one row sits above the new task; a task at index 5 puts row 4
                        // at the top, while indexes 0 and 1 leave the list at the top.
                        if (i > 1) {
                            naarBoven = i - 1;
                        }
                        listView.setSelection(naarBoven);
                    } else {
                        items.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                newRecordAdded = false;
                newRecNr = 0;

            }

        }

        // A tap opens the task in MainActivity; header rows are ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items.get(position).getDeleted()) {
                    return; // alleen click als het geen katern is
                }
                Intent intent;
                // In one-hand mode group items are not opened, only a message is shown.
                if (oneHand && items.get(position).getGroup()) {
                    Toast.makeText(Scheduled.this, getString(R.string.jsch_0050), Toast.LENGTH_LONG).show();
                    return;
                }
                justEdit = true;
                sClearPositie();
                // Remember where the list was so coming back restores the scroll position and
                // highlights the tapped row.
                sBovenste.set(sNiveau, listView.getFirstVisiblePosition());
                sPositie.set(sNiveau, position);
                lijstKleur = themeUtils.sTheme;
                intent = new Intent(Scheduled.this, MainActivity.class);
                intent.putExtra("parent", items.get(position).getParent());
                intent.putExtra("recordnr", items.get(position).getRecordnr());
                startActivity(intent);
            }
        });

// bij langere klik op een item:

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press on a highlighted task only removes the highlight; otherwise
            // MainActivity is opened inside the folder that contains the task, with its navigation
            // stack rebuilt.
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {

                if (items.get(position).getDeleted()) {
                    return true; // alleen click als het geen katern is
                }
                if (items.get(position).getSelected()) {
                    items.get(position).setSelected(false);
                    adapter.notifyDataSetChanged();
                } else {
                    // Leaves MainActivity's today mode; the value saved in keepToday is what
                    // onBackPressed and onRestart restore.
                    today = false;
                    ArrayList<Item> listParents = new ArrayList<Item>();
                    listParents.add(items.get(position));
                    int point = items.get(position).getParent();
                    Item temp = new Item();
                    DataBase db = new DataBase(getApplicationContext());
                    db.open();
                    // Walk up through the database from the task to the top, collecting each
                    // ancestor; the loop stops at the first parent number that is 0 or less.
                    while (point > 0) {
                        temp = db.getSingleItem(point, false);
                        listParents.add(temp);
                        point = temp.getParent();
                    }
                    db.close();
                    clearPositie();

                    // From the top ancestor down to the task itself, push each item's position in
                    // its list onto MainActivity's positie and bovenste stacks, one level each.
                    for (int i = listParents.size() - 1; i > -1; i--) {
                        int p = (Support.getPositie(Scheduled.this, listParents.get(i).getParent(), listParents.get(i).getName()));
                        positie.add(niveau, p);
                        // The first visible row is two above the item, clamped at 0, so the item
                        // is not pinned to the top edge.
                        p = p - 2;
                        if (p < 0) p = 0;
                        bovenste.add(niveau, p);
                        niveau++;
                        positie.add(niveau, 0);
                        bovenste.add(niveau, 0);
                    }

                    // Each pass leaves niveau one level past the last pushed entry; stepping back
                    // puts it on the level holding the task's own position.
                    niveau--;

                    justEdit = false;
                    search = false;
                    forward = false;
                    metIntentGestart = true;
                    lijstKleur = Support.getLijstKleur(Scheduled.this, items.get(position).getParent());
                    Intent intent = new Intent(Scheduled.this, MainActivity.class);
                    // met extra geeft deze activity aan dat hij vanuit een andere activity wordt gestart
                    intent.putExtra("sleutel1", items.get(position).getParent());
                    intent.putExtra("sleutel2", false);
                    intent.putExtra("sleutel3", false);
                    intent.putExtra("sleutel4", false);
                    // CLEAR_TOP reuses an existing MainActivity instead of stacking another one,
                    // and this screen finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sClearPositie();
                    startActivity(intent);
                    finish();
                }
                return true;
            }
        });

        navIngeplandIcon = (ImageButton) findViewById(R.id.nb_ib_ingepland);
        ImageViewCompat.setImageTintList(navIngeplandIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.navigation_bright)));
        navIngeplandTekst = (TextView) findViewById(R.id.nb_tv_ingepland);
        navIngeplandTekst.setTextColor(getResources().getColor(R.color.navigation_bright));

        navllIngepland = (LinearLayout) findViewById(R.id.nb_ll_ingepland);
        navllZoeken = (LinearLayout) findViewById(R.id.nb_ll_zoeken);
        navllBeginscherm = (LinearLayout) findViewById(R.id.nb_ll_beginscherm);
        navllLocaties = (LinearLayout) findViewById(R.id.nb_ll_locaties);
        navllPersonen = (LinearLayout) findViewById(R.id.nb_ll_personen);

        // Bottom navigation: each entry vibrates, resets this screen's saved scroll state and
        // finishes after starting its target.
        navllIngepland.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navllIngepland.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Tapping the current entry restarts this screen from scratch.
                Intent intent = new Intent(Scheduled.this, Scheduled.class);
                sClearPositie();
                Support.animateToNewActivity(Scheduled.this, intent, false);
                finish();
            }
        });

        navllZoeken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navllZoeken.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The search screen is told it is being opened anew.
                search = true;
                eersteKeer = true;
                Intent intent = new Intent(Scheduled.this, Zoeken.class);
                Support.animateToNewActivity(Scheduled.this, intent, false);
                sClearPositie();
                finish();
            }
        });

        navllBeginscherm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navllBeginscherm.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                selectedBottomNavigationItem = 2;
                boolean startInSetting = false;
                // sleutel2 carries whether MainActivity is configured to start in settings
                // (startInSetting equals 1).
                if (MainActivity.startInSetting == 1) {
                    startInSetting = true;
                }
                lijstKleur = 0;
                Intent intent = new Intent(Scheduled.this, com.obvavik.foranylistfree.MainActivity.class);
                intent.putExtra("sleutel1", 0);
                intent.putExtra("sleutel2", startInSetting);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                metIntentGestart = true;
                MainActivity.clearPositie();
                Support.animateToNewActivity(Scheduled.this, intent, true);
                sClearPositie();
                finish();
            }
        });

        // The locations and persons entries differ only in the values passed as sleutel1 to
        // sleutel4 and in selectedBottomNavigationItem.
        navllLocaties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navllLocaties.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                selectedBottomNavigationItem = 3;
                lijstKleur = 0;
                Intent intent = new Intent(Scheduled.this, com.obvavik.foranylistfree.MainActivity.class);
                intent.putExtra("sleutel1", -3);
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", true);
                intent.putExtra("sleutel4", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                metIntentGestart = true;
                MainActivity.clearPositie();
                sClearPositie();
                Support.animateToNewActivity(Scheduled.this, intent, true);
                finish();
            }
        });

        navllPersonen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navllPersonen.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                selectedBottomNavigationItem = 4;
                lijstKleur = 0;
                Intent intent = new Intent(Scheduled.this, com.obvavik.foranylistfree.MainActivity.class);
                intent.putExtra("sleutel1", -2);
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                metIntentGestart = true;
                MainActivity.clearPositie();
                sClearPositie();
                Support.animateToNewActivity(Scheduled.this, intent, true);
                finish();
            }
        });

        // A long press on this screen's own entry opens Support's calendar instead.
        navllIngepland.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Support.showCalendar(Scheduled.this);
                return true;
            }
        });


        // Adds a task for the selected day, but only from the day view and only for a day after
        // today.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Pressing plus while the calendar is hidden makes it visible again and stores
                // that choice.
                if (!showCalendar) {
                    showCalendar = true;
                    SharedPreferences.Editor editor = voorkeuren.edit();
                    editor.putBoolean("ToonKalender", showCalendar);
                    editor.commit();
                    calendarView.setVisibility(View.VISIBLE);
                    scheidingslijnMidden.setVisibility(View.VISIBLE);
                }
                // Without a single selected day there is no date for the new task, so only a hint
                // is shown.
                if (selectedPeriode != -2) {
                    Toast.makeText(Scheduled.this, getString(R.string.jsch_0055), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Today and earlier days are refused, e.g. with today at day 3000 the day picked
                // must be 3001 or later.
                if (dagNummer <= aantalDagenTotNuLocal()) {
                    Toast.makeText(Scheduled.this, getString(R.string.jkd_0005), Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fm = getFragmentManager();
                    NewTaskDialog pickerDialog = new NewTaskDialog();
                    Bundle bundle = new Bundle();
                    // The dialog receives the day number; on dismiss, onDismiss and the
                    // newRecordAdded branch in onCreate take over.
                    bundle.putInt("dagnummer", dagNummer);
                    pickerDialog.setArguments(bundle);
                    pickerDialog.show(fm, "Show dialog");
                }
            }
        });

    }

    /**
     * Sets each task's circle flag in sortOrder from its repeat code; flags are the single bits 2,
     * 4 or 8 so getCirkels can combine them per day with OR.
     */
    private ArrayList<Item> addCircleFlag(ArrayList<Item> tempList) {
        int flag = 0;
        for (int i = 0; i < tempList.size(); i++) {
            // Codes below 21 are mapped one by one; codes not listed there get 0.
            if (tempList.get(i).getRepeat() < 21) {
                switch (tempList.get(i).getRepeat()) {
                    case 0:
                    case 20:
                        flag = 8;
                        break;
                    case 7:
                    case 8:
                    case 9:
                        flag = 2;
                        break;
                    case 15:
                    case 16:
                        flag = 2;
                        break;
                    case 13:
                    case 14:
                    case 17:
                        flag = 4;
                        break;
                    default:
                        flag = 0;
                }
            } else {
                // From 21 up the code is mapped by range, checked from the top: 265 gives 2, 255
                // gives 4, 150 gives 2, 295 gives 4 and 100 or any code of 300 and above gives 0.
                if (tempList.get(i).getRepeat() > 299) {
                    flag = 0;
                } else if (tempList.get(i).getRepeat() > 289) {
                    flag = 4;
                } else if (tempList.get(i).getRepeat() > 270) {
                    flag = 4;
                } else if (tempList.get(i).getRepeat() > 269) {
                    flag = 4;
                } else if (tempList.get(i).getRepeat() > 259) {
                    flag = 2;
                } else if (tempList.get(i).getRepeat() > 250) {
                    flag = 4;
                } else if (tempList.get(i).getRepeat() > 199) {
                    flag = 2;
                } else if (tempList.get(i).getRepeat() > 105) {
                    flag = 2;
                } else {
                    flag = 0;
                }
            }

            // sortOrder holds the flag here, not an ordering; copies made afterwards carry it
            // along.
            tempList.get(i).setSortOrder(flag);
        }
        return tempList;
    }

    /**
     * Finds the calendar, applies the stored visibility and wires day, month and reset clicks to
     * the list views.
     */
    private void initializeCalendar() {
        calendarView = (CalendarView) findViewById(R.id.sch_calendar);
        scheidingslijnMidden = (View) findViewById(R.id.sch_scheidingslijn_midden);

        // The calendar is shown unless the ToonKalender preference was set to false.
        showCalendar = voorkeuren.getBoolean("ToonKalender", true);
        if (showCalendar) {
            calendarView.setVisibility(View.VISIBLE);
            scheidingslijnMidden.setVisibility(View.VISIBLE);
        } else {
            calendarView.setVisibility(View.GONE);
            scheidingslijnMidden.setVisibility(View.GONE);
        }

        calendarView.updateCalendar();

        // assign event handler
        calendarView.setEventHandler(new CalendarView.EventHandler() {
            @Override
            public void onDayClick(Date date) {
                // Ignores taps made before any rows have been chosen for the list.
                if (items == null) return;

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int jaartal = calendar.get(Calendar.YEAR);
                int maand = calendar.get(Calendar.MONTH);
                int dag = calendar.get(Calendar.DAY_OF_MONTH);
                Calendar t = Calendar.getInstance();
                // Base instant: midnight local time on 1 January 2015, the origin of all day
                // numbers.
                t.set(2015, 0, 1, 0, 0, 0);
                long jan01 = t.getTimeInMillis();
                // Taking the tapped date at noon keeps integer division correct across
                // daylight-saving changes; e.g. 2 January at noon is 36 hours after the base,
                // giving day 1.
                t.set(jaartal, maand, dag, 12, 0, 0);
                long tgDatum = t.getTimeInMillis();
                dagNummer = (int) ((tgDatum - jan01) / 86400000);
                selectedPeriode = -2;
                calendarView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                showDayList(dagNummer);
                updateCalendarView(dagNummer, dagNummer);
                // Converts back with the same formula as onCreate so the calendar marks exactly
                // the chosen day.
                long datumInMillis = (86400000L * dagNummer) + 1420066800000l + 43200000l;
                datumInMillis = datumInMillis - tz.getOffset(datumInMillis);
                calendarView.updateCalendar(datumInMillis);
            }

            @Override
            public void onMonthClick(Date date) {
                Calendar firstDay = Calendar.getInstance();
                firstDay.setTime(date);
                // Both bounds are set to noon for the same division safety as in onDayClick.
                firstDay.set(Calendar.DAY_OF_MONTH, 1);
                firstDay.set(Calendar.HOUR_OF_DAY, 12);
                Calendar lastDay = Calendar.getInstance();
                lastDay.setTime(date);
                // Last day: move one month ahead, go to its first day, then step back one day,
                // e.g. a February date ends on the 28th or 29th.
                lastDay.add(Calendar.MONTH, 1);
                lastDay.set(Calendar.DAY_OF_MONTH, 1);
                lastDay.add(Calendar.DAY_OF_MONTH, -1);
                lastDay.set(Calendar.HOUR_OF_DAY, 12);

                Calendar t = Calendar.getInstance();
                t.set(2015, 0, 1, 0, 0, 0);
                long jan01 = t.getTimeInMillis();
                long tgDatum = firstDay.getTimeInMillis();
                eersteDag = (int) ((tgDatum - jan01) / 86400000);
                tgDatum = lastDay.getTimeInMillis();
                laatsteDag = (int) ((tgDatum - jan01) / 86400000);
                selectedPeriode = -1;
                // Scans the periods from the last one back and takes the first whose begin and end
                // rows both fall inside the month.
                if (alleRegels.size() != 0) {
                    for (int i = periodes.size() - 1; i > -1; i--) {
                        int start = alleRegels.get(periodes.get(i).getBeginpositie()).getDays();
                        int eind = alleRegels.get(periodes.get(i).getEindpositie()).getDays();
                        if (start >= eersteDag && eind <= laatsteDag) {
                            selectedPeriode = i;
                            break;
                        }
                    }
                }

                // Select the matching period as if tapped, silently and without losing the saved
                // scroll state.
                if(selectedPeriode != -1) {
                    geenHapticFeedback = true;
                    View view = periodeBalk.getAdapter().getView(selectedPeriode, null, null);
                    periodeBalk.performItemClick(view, selectedPeriode, periodeBalk.getItemIdAtPosition(selectedPeriode));
                    // Scrolls the bar so the entry before the chosen one is at the top and stays
                    // visible.
                    periodeBalk.setSelection(selectedPeriode - 1);
                } else {
                    showMonthList();
                    updateCalendarView(eersteDag, laatsteDag);
                }
            }

            @Override
            public void onResetClick() {
                if (periodes.size() == 0) return;
                selectedPeriode = 0;
                geenHapticFeedback = true;
                View view = periodeBalk.getAdapter().getView(selectedPeriode, null, null);
                periodeBalk.performItemClick(view, selectedPeriode, periodeBalk.getItemIdAtPosition(selectedPeriode));
                periodeBalk.setSelection(selectedPeriode);
            }
        });
    }

    /**
     * Shows the month around the middle of the given day range with its circles; e.g. days 3000
     * and 3030 centre on 3015 by integer division.
     */
    private void updateCalendarView(int eerste, int laatste) {
        long datumInMilliseconden = ((eerste + laatste) / 2) * 86400000L + 1420066800000l + 43200000l;
        datumInMilliseconden = datumInMilliseconden - tz.getOffset(datumInMilliseconden);
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTimeInMillis(datumInMilliseconden);
        int maand = myCalendar.get(Calendar.MONTH);
        int jaar = myCalendar.get(Calendar.YEAR);
        int eersteKalenderDag = bepaalEersteDagKalender(maand, jaar);
        // The calendar grid has 42 cells (six rows of seven days), starting at the first day of
        // the week on or before the 1st.
        ArrayList<Integer> cirkels= getCirkels(eersteKalenderDag, eersteKalenderDag + 41);
        calendarView.changeMonthAndYear(maand, jaar, cirkels);
    }

    /**
     * Fills items with every row whose day is within eersteDag..laatsteDag, headers included.
     */
    private void showMonthList() {
        ArrayList<Item> tempList = new ArrayList<Item>();
        // Walks back from the end and stops at the first row before the month; this only works
        // because alleRegels is sorted by day.
        for (int i = alleRegels.size() - 1; i > - 1; i--) {
            if (alleRegels.get(i).getDays() < eersteDag) {
                break;
            }
            if (alleRegels.get(i).getDays() <= laatsteDag) {
                tempList.add(alleRegels.get(i));
            }
        }
        // The rows were collected backwards, so they are reversed into ascending order.
        items = new ArrayList<Item>();
        for (int i = tempList.size() - 1; i > -1; i--) {
            items.add(tempList.get(i));
        }
        // No bar entry is marked in month mode; notifying the adapter redraws the bar without a
        // selection.
        selectedPeriode = -1;
        periodeAdapter.notifyDataSetChanged();
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.xsch_0020));
            emptyText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            toonScheduledItems();
        }
    }

    /**
     * Fills items with the header and tasks of one day by scanning the sorted alleRegels.
     */
    private void showDayList(int dagNummer){
        items = new ArrayList<Item>();
        for (int i = 0; i < alleRegels.size(); i++) {
            if (alleRegels.get(i).getDays() < dagNummer) {
                continue;
            }
            if (alleRegels.get(i).getDays() > dagNummer) {
                break;
            }
            // The header row shares the day number of its tasks, so it is included first.
            items.add(alleRegels.get(i));
        }
        selectedPeriode = -2;
        periodeAdapter.notifyDataSetChanged();
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            // An empty day shows a different message for today or the past than for a future day.
            if (dagNummer <= aantalDagenTotNuLocal()) {
                emptyText.setText(getString(R.string.jkd_0005));
            } else {
                emptyText.setText(getString(R.string.xsch_0025));
            }
            emptyText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            toonScheduledItems();
        }
    }

    /**
     * Builds a new adapter over items and restores the saved highlight and scroll position, then
     * clears them so they are used once.
     */
    private void toonScheduledItems(){
// zet positie en bovenste goed
        int p = 0;
        int b = 0;
        // Reads the saved values only when sNiveau is a valid index, otherwise the list opens at
        // the top.
        if (sNiveau > -1 && sNiveau < sBovenste.size()) {
            b = sBovenste.get(sNiveau);
            p = sPositie.get(sNiveau);
        }
        // Index 0 is never highlighted; it is always a header row, and out-of-range positions from
        // an older list are ignored.
        if (p > 0 && p < items.size()) {
            items.get(p).setSelected(true);
        }

        // A new adapter is made each time because items may be a new list object.
        adapter = new ScheduledArrayAdapter(this, R.layout.text_view, items);
        listView.setDivider(new ColorDrawable(pressedColor));
        listView.setDividerHeight(hoogte * 2);
        listView.setAdapter(adapter);
        listView.setSelection(b);
        sClearPositie();
    }

    /**
     * Builds the period bar: entry 0 shows all rows, then each time span below is added only when
     * bepaalPosities accepts it, and its rows are stored as a begin/end index pair.
     */
    private void createPeriodebalk() {
        periodes = new ArrayList<Periode>();
        Periode p = new Periode();
        p.setNaam(getString(R.string.jsch_0007));
        // The all-tasks entry needs no range; its click uses alleRegels directly.
        periodes.add(0, p);

        periodeAdapter = new PeriodeArrayAdapter(this, 0, periodes);

        periodeBalk = (CustomListView) findViewById(R.id.Sch_Listview_periodebalk);
        periodeBalk.setAdapter(periodeAdapter);

        periodeBalk.setDivider(new ColorDrawable(achtergrond));
        periodeBalk.setDividerHeight(hoogte * 2);
        // Single choice lets the bar keep one entry marked.
        periodeBalk.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A tap on a period shows its rows and moves the calendar to the month of the first row.
        periodeBalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                // A programmatic click consumes the flag once; only a real tap vibrates and
                // discards the saved scroll state.
                if (geenHapticFeedback) {
                    geenHapticFeedback = false;
                } else {
                    periodeBalk.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    sClearPositie();

                }
                selectedPeriode = position;
                periodeAdapter.notifyDataSetChanged();
                // When midnight has passed since the screen was built, the day-based lists are
                // stale, so the activity is recreated.
                if (daysVandaag != aantalDagenTotNuLocal()) {
                    recreate();
                }

                // Period 0 shows alleRegels itself, so highlight changes apply to the master list.
                if (position == 0) {
                    items = alleRegels;
                    toonScheduledItems();
                }  else {
                    // Local copies; the fields of the same name are not changed here.
                    int beginPos = periodes.get(position).getBeginpositie();
                    int eindPos = periodes.get(position).getEindpositie();
                    items = new ArrayList<Item>();
                    for (int i = beginPos; i <= eindPos; i++) {
                        items.add(alleRegels.get(i));
                    }
                    toonScheduledItems();
                }

                if (items.size() > 0) {
                    // The calendar jumps to the month of the first row shown, with its 42 circles;
                    // an empty list leaves it unchanged.
                    long datumInMilliseconden = (items.get(0).getDays()) * 86400000L + 1420066800000l + 43200000l;
                    datumInMilliseconden = datumInMilliseconden - tz.getOffset(datumInMilliseconden);
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTimeInMillis(datumInMilliseconden);
                    int maand = myCalendar.get(Calendar.MONTH);
                    int jaar = myCalendar.get(Calendar.YEAR);
                    // Local value; the static month bound of the same name is not touched.
                    int eersteDag = bepaalEersteDagKalender(maand, jaar);
                    ArrayList<Integer> cirkels= getCirkels(eersteDag, eersteDag + 41);
                    calendarView.clearSelectedDay();
                    calendarView.changeMonthAndYear(maand, jaar, cirkels);
                }
            }
        });

        Calendar myCalendar = Calendar.getInstance();
        // Today's date at local midday via the usual conversion, used as the starting point for
        // the week and month periods.
        long datumInMilliseconden = (daysVandaag) * 86400000L + 1420066800000l + 43200000l; // afgerond
        datumInMilliseconden = datumInMilliseconden - tz.getOffset(datumInMilliseconden);
        myCalendar.setTimeInMillis(datumInMilliseconden);

//geef week een periode

        int eersteDagWeek = myCalendar.getFirstDayOfWeek();
        int huidigeDag = myCalendar.get(Calendar.DAY_OF_WEEK);
        // True when today is the last day of the locale's week, i.e. the day before its first day;
        // with a Sunday start that is Saturday (7).
        boolean weekBeginVandaag = false;
        if (eersteDagWeek == 1) { // de week begint op zondag
            if (huidigeDag == 7) {
                weekBeginVandaag = true;
            }
        } else {
            if (huidigeDag == eersteDagWeek - 1) {
                weekBeginVandaag = true;
            }
        }

        // teller counts the days from tomorrow up to the start of next week; with weeks starting
        // Monday and today Thursday it ends at 3 (Friday to Sunday).
        myCalendar.add(Calendar.DAY_OF_MONTH, 1);
        int teller = 0;
        while (myCalendar.get(Calendar.DAY_OF_WEEK) != eersteDagWeek) {
            myCalendar.add(Calendar.DAY_OF_MONTH, 1);
            teller++;
        }
        zoekenVanafPositie = 0;

        // Rest of this week covers days today+1..today+teller and is skipped when the week ends
        // today, since it would be empty.
        if (!weekBeginVandaag) {
            if (bepaalPosities(0, daysVandaag + 1, daysVandaag + teller)) {
                Periode period = new Periode();
                period.setNaam(getString(R.string.jsch_0010));
                period.setBeginpositie(beginPos);
                period.setEindpositie(eindPos);
                periodes.add(period);
            }
        }
        // Next week covers the seven days that follow, continuing the search where the previous
        // range ended.
        if (bepaalPosities(zoekenVanafPositie, daysVandaag + 1 + teller, daysVandaag + teller + 7)) {
            Periode period = new Periode();
            period.setNaam(getString(R.string.jsch_0015));
            period.setBeginpositie(beginPos);
            period.setEindpositie(eindPos);
            periodes.add(period);
        }

// geef maand een periode

        int laatsteDagMaand = laatsteDagDezeMaand(daysVandaag);
        // The month periods overlap the week periods, so the search starts again from the first
        // row.
        zoekenVanafPositie = 0;

        // The rest of this month exists only when today is not the day laatsteDagDezeMaand returns
        // for today.
        if (daysVandaag != laatsteDagMaand) { // als vandaag niet de laatste dag v/d maand is
            if (bepaalPosities(0, daysVandaag + 1, laatsteDagMaand)) {
                Periode period = new Periode();
                period.setNaam(getString(R.string.jsch_0020));
                period.setBeginpositie(beginPos);
                period.setEindpositie(eindPos);
                periodes.add(period);
            }
        }
        // Month ranges start the day after that; Support.getItemdagenCase8 supplies each range's
        // end day and the next range starts the day after it.
        int dagEerste = laatsteDagMaand + 1;
        int dagLaatste = Support.getItemdagenCase8(dagEerste, dagEerste);
        myCalendar.setTimeInMillis(datumInMilliseconden);
        int jaartal = myCalendar.get(Calendar.YEAR);
        int volgendeJaartal = jaartal + 1;
        // Calendar months are 0-based, so this is the index of next month; in October (9) the loop
        // below names November and December.
        int maandjaar = myCalendar.get(Calendar.MONTH) + 1;

        // Day 15 exists in every month, so setting MONTH below never rolls the date into the
        // following month.
        myCalendar.set(Calendar.DAY_OF_MONTH, 15);

        // Short month name in the default locale for the period labels.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
        // One entry per remaining month of this year, labelled with the month name and the year on
        // a second line.
        for (int i = maandjaar; i < 12; i++) {
            myCalendar.set(Calendar.MONTH, i);
            sdf.setCalendar(myCalendar);
            String monthName = sdf.format(myCalendar.getTime());

            if (bepaalPosities(zoekenVanafPositie, dagEerste, dagLaatste)) {
                Periode period = new Periode();
                // The month name gets a capital first letter.
                String omgezet = monthName.substring(0, 1).toUpperCase() + monthName.substring(1);
                period.setNaam(omgezet + "\n" + String.valueOf(jaartal));
                period.setBeginpositie(beginPos);
                period.setEindpositie(eindPos);
                periodes.add(period);
            }
            dagEerste = dagLaatste + 1;
            dagLaatste = Support.getItemdagenCase8(dagEerste, dagEerste);
        }
// verhoog jaartal

        for (int i = 0; i < 12; i++) {
            // Next, all twelve months of next year, labelled with the following year.
            myCalendar.set(Calendar.MONTH, i);
            sdf.setCalendar(myCalendar);
            String monthName = sdf.format(myCalendar.getTime());
            if (bepaalPosities(zoekenVanafPositie, dagEerste, dagLaatste)) {
                Periode period = new Periode();
                String omgezet = monthName.substring(0, 1).toUpperCase() + monthName.substring(1);
                period.setNaam(omgezet + "\n" + String.valueOf(volgendeJaartal));
                period.setBeginpositie(beginPos);
                period.setEindpositie(eindPos);
                periodes.add(period);
            }
            dagEerste = dagLaatste + 1;
            dagLaatste = Support.getItemdagenCase8(dagEerste, dagEerste);
        }

// geef de volgende acht jaar elk een periode

        dagLaatste = dagEerste + aantalDagen(volgendeJaartal + 1) - 1;
        // Eight single years after that; each year's length is chosen by aantalDagen for the year
        // that range covers.
        for (int i = 1; i < 9; i++){
            if (bepaalPosities(zoekenVanafPositie, dagEerste, dagLaatste)) {
                Periode period = new Periode();
                period.setNaam(String.valueOf(volgendeJaartal + i));
                period.setBeginpositie(beginPos);
                period.setEindpositie(eindPos);
                periodes.add(period);
            }
            dagEerste = dagLaatste + 1;
            // The next range begins the day after the previous end and spans the following year's
            // days.
            dagLaatste = dagEerste + aantalDagen(volgendeJaartal + i + 1) - 1;

        }

//geef de periode daarna nog een periode

        int laatsteDag = 0;
        // The final period runs to the day of the last row; with no rows this stays 0 and
        // bepaalPosities rejects it.
        if (alleRegels.size() > 0) {
            laatsteDag = alleRegels.get(alleRegels.size() - 1).getDays();
        }

        if (bepaalPosities(zoekenVanafPositie, dagEerste, laatsteDag)) {
            Periode period = new Periode();
            period.setNaam(getString(R.string.jsch_0025));
            period.setBeginpositie(beginPos);
            period.setEindpositie(eindPos);
            periodes.add(period);
        }
    }

    /**
     * Returns 42 flag values, one per day from beginDag; each value is the OR of the circle flags
     * of the tasks on that day.
     */
    private ArrayList<Integer> getCirkels(int beginDag, int eindDag) {
        ArrayList<Item> tempList = new ArrayList<Item>();
        for (int i = 0; i < alleRegels.size(); i++) {
            if (alleRegels.get(i).getDays() < beginDag) {
                continue;
            }
            if (alleRegels.get(i).getDays() > eindDag) {
                break;
            }
            tempList.add(alleRegels.get(i));
        }
        ArrayList<Integer> cirkels = new ArrayList<Integer>();
        // Starts with 0 for every cell so days without tasks show no circle.
        for (int i = 0; i < 42; i++) {
            cirkels.add(0);
        }
        for (int i = 0; i < tempList.size(); i++) {
            // Header rows carry no flag and are skipped.
            if (tempList.get(i).getDeleted()) continue; // als het een overzicht is, tel niet mee
            int dag = tempList.get(i).getDays() - beginDag;
            // OR combines the flags, e.g. a day with tasks of flags 2 and 4 gets 6.
            cirkels.set(dag, cirkels.get(dag) | tempList.get(i).getSortOrder());
        }
        return cirkels;
    }

    /**
     * Returns the day number of the first grid cell: the first day of the week on or before the
     * 1st of the given month.
     */
    private int bepaalEersteDagKalender(int maand, int jaar) {

        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(jaar, maand, 1, 12, 0, 0);
        int eersteDagWeek = myCalendar.getFirstDayOfWeek();
        // Steps back one day at a time; a month beginning on Wednesday with weeks starting Monday
        // goes back two days.
        while (myCalendar.get(Calendar.DAY_OF_WEEK) != eersteDagWeek) {
            myCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        TimeZone tz = TimeZone.getDefault();
        Calendar t = Calendar.getInstance();
        t.set(2015, 0, 1, 0, 0, 0);
        long jan01 = t.getTimeInMillis();
        long tgDatum = myCalendar.getTimeInMillis();
        // Adding the zone offsets at both instants turns the difference into whole local days, so
        // a daylight-saving change does not lose a day in the division.
        int teller = (int) ((tgDatum - jan01 + tz.getOffset(tgDatum) - tz.getOffset(jan01)) / 1000 / 60 / 60 / 24);
        return teller;

    }

    /**
     * Year length by divisibility by four only: 366 for a multiple of 4, otherwise 365.
     */
    private int aantalDagen (int jaar){
        if (jaar % 4 == 0) {
            return 366;
        } else {
            return 365;
        }
    }

    /**
     * Finds the rows of alleRegels from index zoek onward whose day lies in vanaf..totmet, storing
     * them in beginPos/eindPos and advancing zoekenVanafPositie; returns false when no rows remain
     * or the next row is already past totmet.
     */
    private boolean bepaalPosities(int zoek, int vanaf, int totmet) {
        int g = 0;
        // Nothing left to search.
        if (zoek >= alleRegels.size()) return false;

        // The first unsearched row lies beyond the range, so the range is empty and no period is
        // made.
        if (alleRegels.get(zoek).getDays() > totmet) {
            return false;
        }
        // beginPos falls back to 0 and eindPos to the last row when the loops below find no
        // boundary.
        beginPos = g;
        eindPos = 0;

        // Example: days [5,5,7,7,12,12] with zoek 0, vanaf 6 and totmet 10 give beginPos 2,
        // eindPos 3 and the next search starts at 4.
        eindPos = alleRegels.size() - 1;
        for (int i = zoek; i < alleRegels.size(); i++) {
            if (alleRegels.get(i).getDays() >= vanaf) {
                beginPos = i; // aanvang nieuwe periode
                break;
            }
        }

        // The end is the row before the first one past totmet, or the last row if none is.
        for (int i = beginPos + 1; i < alleRegels.size(); i++) {
            if (alleRegels.get(i).getDays() > totmet) {
                eindPos = i - 1;
                break;
            }
        }
        // Later ranges start after this one, since each lies further ahead in time.
        zoekenVanafPositie = eindPos + 1;
        return true;
    }

    /**
     * For each repeating task, appends dated copies to extra up to 367 days after today; the task
     * itself is not copied, only its later occurrences.
     */
    private void getTerugkerendeTaken(ArrayList<Item> extraItems) {

        for (int i = 0; i < extraItems.size(); i++) {
            // A repeat code of 0 means a one-off task and produces nothing.
            if (extraItems.get(i).getRepeat() > 0) {
                      // behalve de terugkerende taak zelf:  voeg toe alles
                int laatsteDag = aantalDagenTotNuLocal() + 367;
                // Starting from the task's own day, each listed code has its own Support step
                // function that returns the following occurrence; copies are made while it stays
                // before the horizon, e.g. today 3000 gives days up to 3366.
                int temp = extraItems.get(i).getDays();
                switch (extraItems.get(i).getRepeat()) {
                    case 3:
                        // Each loop ends only because every step returns a day number greater than
                        // its input.
                        temp = getItemdagenCase3(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase3(temp, temp);
                        }
                        break;
                    case 4:
                        temp = getItemdagenCase4(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase4(temp, temp);
                        }
                        break;
                    case 7:
                        temp = getItemdagenCase7(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase7(temp, temp);
                        }
                        break;
                    case 8:
                        temp = getItemdagenCase8(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase8(temp, temp);
                        }
                        break;
                    case 9:
                        temp = getItemdagenCase9(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase9(temp, temp);
                        }
                        break;

                    case 13:
                        temp = getItemdagenCase13(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase13(temp, temp);
                        }
                        break;
                    case 14:
                        temp = getItemdagenCase14(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase14(temp, temp);
                        }
                        break;
                    case 15:
                        temp = getItemdagenCase15(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase15(temp, temp);
                        }
                        break;
                    case 16:
                        temp = getItemdagenCase16(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase16(temp, temp);
                        }
                        break;
                    case 17:
                        temp = getItemdagenCase17(temp, temp);
                        while (temp < laatsteDag) {
                            maakKopie(extraItems.get(i), temp);
                            temp = getItemdagenCase17(temp, temp);
                        }
                        break;
                    case 20:
                        // Code 20 takes its further dates from Support.nietVerlopenPriloDates and
                        // copies the task for each date after its own day, with that date's alarm
                        // time.
                        ArrayList<Dates> datums = new ArrayList<Dates>();
                        datums = Support.nietVerlopenPriloDates(this, extraItems.get(i).getRecordnr());
                        Item extraPilo;
                        for (int k = 0; k < datums.size(); k++){
                            if (datums.get(k).getDays() > temp) {
                                int extraId = datums.get(k).getDays();
                                int extraETm = datums.get(k).getAlarmTime();
                                extraPilo = new Item (extraItems.get(i));
                                extraPilo.setDays(extraId);
                                extraPilo.setTime(extraETm);
                                extra.add(extraPilo);
                            }
                        }
                        break;
                }

// 100 - 198: om de zoveel dagen; 200 - 258: om de zoveel weken; 260 - 288: om de zoveel maanden;
// 290 - 298: om de zoveel jaren; 300 - 427: op bepaalde dagen van de week (bitmasker)
                int extraTelling;
                // Day and week intervals are encoded as offsets: code 100 gives 2 and 198 gives
                // 100 days; code 200 likewise gives 2 weeks.
                if (extraItems.get(i).getRepeat() > 99 && extraItems.get(i).getRepeat() < 199) {
                    extraTelling = extraItems.get(i).getRepeat() - 98;
                    temp = getItemdagenCaseAantalDagenSpeedy(extraTelling, temp, temp);
                    while (temp < laatsteDag) {
                        maakKopie(extraItems.get(i), temp);
                        temp = getItemdagenCaseAantalDagenSpeedy(extraTelling, temp, temp);
                    }
                } else if (extraItems.get(i).getRepeat() > 199 && extraItems.get(i).getRepeat() < 259) {
                    extraTelling = extraItems.get(i).getRepeat() - 198;
                    temp = getItemdagenCaseAantalWekenSpeedy(extraTelling, temp, temp);
                    while (temp < laatsteDag) {
                        maakKopie(extraItems.get(i), temp);
                        temp = getItemdagenCaseAantalWekenSpeedy(extraTelling, temp, temp);
                    }
                } else if (extraItems.get(i).getRepeat() > 259 && extraItems.get(i).getRepeat() < 289) {
                    // Month and year repeats pass the raw code to Support, which steps the date
                    // from it.
                    temp = getItemdagenCaseAantalMaanden(extraItems.get(i).getRepeat(), temp, temp);
                    while (temp < laatsteDag) {
                        maakKopie(extraItems.get(i), temp);
                        temp = getItemdagenCaseAantalMaanden(extraItems.get(i).getRepeat(), temp, temp);
                    }
                } else if (extraItems.get(i).getRepeat() > 289 && extraItems.get(i).getRepeat() < 299) {
                    temp = getItemdagenCaseAantalJaren(extraItems.get(i).getRepeat(), temp, temp);
                    while (temp < laatsteDag) {
                        maakKopie(extraItems.get(i), temp);
                        temp = getItemdagenCaseAantalJaren(extraItems.get(i).getRepeat(), temp, temp);
                    }
                } else if (extraItems.get(i).getRepeat() > 299 && extraItems.get(i).getRepeat() < 428) {
                    // The low seven bits of code minus 300 mark weekdays to leave out; each clear
                    // bit adds a Calendar weekday, from 64 for Monday (2) to 1 for Sunday (1).
                    extraTelling = extraItems.get(i).getRepeat() - 300;
                    ArrayList<Integer> dagen = new ArrayList<Integer>();
                    // Example: code 365 gives 65, bits 64 and 1 set, so the days are Tuesday to
                    // Saturday (3 to 7).
                    if ((extraTelling & 64) != 64) {
                        dagen.add(2);
                    }
                    if ((extraTelling & 32) != 32) {
                        dagen.add(3);
                    }
                    if ((extraTelling & 16) != 16) {
                        dagen.add(4);
                    }
                    if ((extraTelling & 8) != 8) {
                        dagen.add(5);
                    }
                    if ((extraTelling & 4) != 4) {
                        dagen.add(6);
                    }
                    if ((extraTelling & 2) != 2) {
                        dagen.add(7);
                    }
                    if ((extraTelling & 1) != 1) {
                        dagen.add(1);
                    }
                    // Steps through the allowed weekdays one occurrence at a time until the
                    // horizon.
                    temp = getItemdagenCaseDagenVanDeWeekSpeedy(dagen, temp, temp);
                    while (temp < laatsteDag) {
                        maakKopie(extraItems.get(i), temp);
                        temp = getItemdagenCaseDagenVanDeWeekSpeedy(dagen, temp, temp);
                    }
                }
            }
        }
    }

    /**
     * Adds a copy of the template to extra, moved to day x; all other fields come from the
     * template.
     */
    private void maakKopie(Item voorbeeld, int x) {
        Item typed = new Item(voorbeeld);
        typed.setDays(x);
        extra.add(typed);
    }


    /**
     * Sets up the toolbar colours and back arrow; tapping anywhere on the toolbar also goes back.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.SCToolbar);
        toolbar.setTitle(getString(R.string.title_activity_scheduled));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        // Right-to-left layouts get a mirrored back arrow.
        if (rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }

        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        // Status and navigation bar colours can only be set from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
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
            public void onClick(View view) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scheduled, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_kalender:
                // The calendar toggle is ignored when there are no rows at all.
                if (alleRegels.size() == 0) return true;
                // Flips the stored preference rather than the field, then stores the new value and
                // shows or hides the calendar with its divider.
                showCalendar = !voorkeuren.getBoolean("ToonKalender", true);
                SharedPreferences.Editor editor = voorkeuren.edit();
                editor.putBoolean("ToonKalender", showCalendar);
                editor.commit();
                if (showCalendar) {
                    calendarView.setVisibility(View.VISIBLE);
                    scheidingslijnMidden.setVisibility(View.VISIBLE);
                } else  {
                    scheidingslijnMidden.setVisibility(View.GONE);
                    calendarView.setVisibility(View.GONE);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Lets PlayerDialog react when the user leaves the app while it is active.
        if (PlayerDialog.active) {
            PlayerDialog.gotoForground();
        }
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity with the state saved on entry, so the list the user
        // came from reappears.
        Intent intent = new Intent(Scheduled.this, MainActivity.class);
        intent.putExtra("sleutel1", keepParent);
        intent.putExtra("sleutel2", keepToday);
        intent.putExtra("sleutel3", keepLocaties);
        intent.putExtra("sleutel4", keepPerloc);
        // parentIsPerloc is not passed in the intent, so it is restored directly in the shared
        // static.
        parentIsPerloc = keepParentIsPerloc;
        metIntentGestart = true;
        sClearPositie();
        lijstKleur = keepLijstkleur;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        today = keepToday;
        locaties = keepLocaties;
        perloc = keepPerloc;
        parentIsPerloc = keepParentIsPerloc;
        parent= keepParent;
        lijstKleur = keepLijstkleur;
        recreate();

    }

    /**
     * Resets the saved scroll state to a single level with position and first row 0.
     */
    public void sClearPositie() {
        sNiveau = 0;
        sPositie = new ArrayList<Integer>();
        sPositie.add(sNiveau, 0);
        sBovenste = new ArrayList<Integer>();
        sBovenste.add(sNiveau, 0);
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        ntDialog = false;

        if (!NewTaskDialog.newRecordAdded) return;

        recreate();

    }


}
