/*
 * Searches the item database for a typed term, shows the matches with the term in bold, and lets
 * the user open groups inside this screen or jump to an item's place in MainActivity. Each step
 * into a group restarts this activity with the group's record number in "sleutel1". The static
 * fields zNiveau, zPositie and zBovenste carry the depth and scroll positions across those
 * restarts. When the fingerprint-scanner flag is set and a result touches a secured folder, a
 * fingerprint check is requested first, and the list appears when a local "Zoeken" broadcast
 * arrives. The MainActivity state copied in onCreate is written back in onRestart and handed back
 * as extras by terug().
 */
package com.obvavik.foranylistfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import static com.obvavik.foranylistfree.Constants.TEKSTKLEUR;
import static com.obvavik.foranylistfree.Constants.backColor;
import static com.obvavik.foranylistfree.Constants.pressed;
import static com.obvavik.foranylistfree.Constants.secondDeviderLineColor;
import static com.obvavik.foranylistfree.Constants.secondFabColor;
import static com.obvavik.foranylistfree.Constants.selected;
import static com.obvavik.foranylistfree.Constants.statusBarColor;
import static com.obvavik.foranylistfree.MainActivity.clearPositie;
import static com.obvavik.foranylistfree.MainActivity.defaultTextColor;
import static com.obvavik.foranylistfree.MainActivity.folderCode;
import static com.obvavik.foranylistfree.MainActivity.folder_symbol;
import static com.obvavik.foranylistfree.MainActivity.hoogte;
import static com.obvavik.foranylistfree.MainActivity.oneHand;
import static com.obvavik.foranylistfree.MainActivity.pointerColor;
import static com.obvavik.foranylistfree.MainActivity.pressedColor;
import static com.obvavik.foranylistfree.MainActivity.rtl;
import static com.obvavik.foranylistfree.MainActivity.textSizeCorrectie;
import static com.obvavik.foranylistfree.MainActivity.vingerafdrukScanner;
import static com.obvavik.foranylistfree.Support.animateToNewActivity;

public class Zoeken extends AppCompatActivity {

    /**
     * Record number of the group shown when drilled in. It is read from "sleutel1" in onCreate,
     * reused by onBackPressed and onRestart, and reset to 0 by zClearPositie.
     */
    private static int zParent;
    /**
     * Loaded only on the first onCreate of a search session (while eersteKeer is true). Being
     * static, it is reused by every later instance that drills into groups.
     */
    private static ArrayList<Integer> securedFolderList;
    public static CustomListView listView;

    /**
     * True when this instance shows the content of one group given in "sleutel1"; false when it
     * shows search results for term.
     */
    public static boolean vanuitZoekAdapterGestart;
    /**
     * Per-level clicked row (zPositie) and first visible row (zBovenste), indexed by zNiveau. Both
     * start with one 0 entry so level 0 can be set, and they always grow and shrink together.
     */
    public static ArrayList<Integer> zPositie = new ArrayList<>(Collections.nCopies(1, 0));
    public static ArrayList<Integer> zBovenste = new ArrayList<>(Collections.nCopies(1, 0));
    public static int zNiveau = 0;
    /**
     * When false, toonItems marks the remembered row of the current level as selected, which is
     * how a level that is returned to shows where the user was.
     */
    public static boolean zForward = true;
    /**
     * These flags and format are set by getItemsGroep from the shown group's value bits, and read
     * outside this class.
     */
    public static boolean parentIsRekenlijst = false;
    public static boolean showValuta = false;
    public static boolean showDecimalen = false;
    public static NumberFormat format;
    String parentNaam = "";
    /**
     * Colour of the shown group, read in getItemsGroep; Color.BLACK makes the group header fall
     * back to defaultTextColor.
     */
    private int kleurParent = 0;
    private ArrayList<Item> items;
    /**
     * True at the start of a search session; the first onCreate clears it, resets
     * identiteitVastgesteld and reloads securedFolderList.
     */
    public static Boolean eersteKeer = true;
    /**
     * Result of the last confidentiality check. If it is still true when a new session starts, the
     * stored term is dropped so those results are not shown again without a check.
     */
    public static Boolean vertrouwelijk = false;
    /**
     * Set by mMessageReceiver; while true, toonZoekresultaat skips the confidentiality check.
     */
    public static Boolean identiteitVastgesteld = false;
    /**
     * Static, so the search term survives the restarts of this activity. An empty string means no
     * search, and getItems then returns an empty list without touching the database.
     */
    private static String term = "";
    /**
     * Item names before makeItemsBold added markup, at the same index as in items; the long-click
     * handler uses them to restore the real name.
     */
    private ArrayList<String> origineleNamen;
    private ZoekArrayAdapter adapterm;

    ImageButton zoek;
    ImageButton terug;
    EditText zoekTerm;
    View lijnOnderZoekRegel;
    View lijnOnderGroep;
    TextView groepsNaam;
    TextView alleItems;
    LinearLayout navigatieBalk;
    SharedPreferences voorkeuren;
    Toolbar toolbar;
    View dialog;
    /**
     * Snapshot of MainActivity static state taken in onCreate, restored in onRestart and passed
     * back as extras in terug().
     */
    boolean keepToday = false;
    boolean keepLocaties = false;
    boolean keepPerloc = false;
    boolean keepParentIsPerloc = false;
    int keepParent = 0;
    int keepLijstkleur = 0;
    TextView idItem, idGroep, idVandaag, idLocaties, idPersonen;
    /**
     * Registered in onResume for the local action "Zoeken" and unregistered in onPause, so it only
     * fires while this screen is in front; it shows the current items without a new check.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            identiteitVastgesteld = true;
            toonItems();
        }
    };
    ImageButton navZoekenIcon;
    TextView navZoekenTekst;
    LinearLayout navllIngepland, navllZoeken, navllBeginscherm, navllLocaties, navllPersonen;
    /**
     * A value of 2 selects the second fab colour for pointerColor and secondDeviderLineColor for
     * list dividers.
     */
    int fabColorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout is inflated with it.
        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        themeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_zoeken);
        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);
        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(backColor[themeUtils.sTheme]));

        // Reset for each instance; only the drill-in path through getItemsGroep can set it again.
        parentIsRekenlijst = false;
        // Screen density truncated to an int and later used as divider height in pixels, e.g.
        // density 2.75 gives 2 and density 1.5 gives 1.
        hoogte = (int) getResources().getDisplayMetrics().density;
        defaultTextColor = Color.parseColor(TEKSTKLEUR[themeUtils.sTheme]);
        pressedColor = Color.parseColor(pressed[themeUtils.sTheme]);
        folderCode = themeUtils.getFolderCode(voorkeuren, themeUtils.sTheme);
        folder_symbol = themeUtils.getFolderSymbol(this, folderCode, themeUtils.sTheme);
        if (fabColorCode == 2) {
            pointerColor = Color.parseColor(secondFabColor[themeUtils.sTheme]);
        } else {
            pointerColor = Color.parseColor(selected[themeUtils.sTheme]);
        }
        alleItems = findViewById(R.id.zoek_TekstRegel);
        // This label is only made visible by toonItems when there is at least one item.
        String allesText = getString(R.string.xzk_0010) + " " + getString(R.string.algemeen_0020);
        alleItems.setText(allesText);
        alleItems.setTextSize(textSizeCorrectie + 14);

        zoek = findViewById(R.id.bZoek);
        terug = findViewById(R.id.bTerug);
        if (rtl) {
            terug.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back_rtl));
        } else {
            terug.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back));
        }
        zoekTerm = findViewById(R.id.etZoekterm);
        if (rtl) {
            zoekTerm.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            zoekTerm.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        zoekTerm.setTextSize(textSizeCorrectie + 18);
        zoekTerm.setImeOptions(EditorInfo.IME_ACTION_DONE);

        lijnOnderGroep = findViewById(R.id.zoek_divider_line_2);
        lijnOnderGroep.setVisibility(View.GONE);

        lijnOnderZoekRegel = findViewById(R.id.zoek_divider_line_1);
        // Themes 1 and 6 show no line under the search field.
        if (themeUtils.sTheme == 1 || themeUtils.sTheme == 6) {
            lijnOnderZoekRegel.setVisibility(View.GONE);
        }

        navigatieBalk = findViewById(R.id.zoeken_navigation_bar);

        groepsNaam = findViewById(R.id.tvZoekGroep);
        groepsNaam.setVisibility(View.GONE);
        groepsNaam.setBackgroundColor(pressedColor);
        groepsNaam.setTextColor(defaultTextColor);
        groepsNaam.setTextSize(textSizeCorrectie + 18);

        // Taken before any handler below changes MainActivity state, so the values are those of
        // the screen the user came from.
        keepToday = MainActivity.today;
        keepLocaties = MainActivity.locaties;
        keepPerloc = MainActivity.perloc;
        keepParentIsPerloc = MainActivity.parentIsPerloc;
        keepParent = MainActivity.parent;
        keepLijstkleur = MainActivity.lijstKleur;

// als teruggekeerd is vanuit MainActivity kan er een zoekTerm aanwezig zijn
        if (term.equals("")) {
            // The hint only shows when there is no stored term; otherwise the previous term is put
            // back in the field.
            zoekTerm.setHint(R.string.jzk_0005);
        } else {
            zoekTerm.setText(term);
        }

        // First instance of a search session: eersteKeer stays false until something else resets
        // it, so later restarts skip this block and keep securedFolderList.
        if (eersteKeer) {
            eersteKeer = false;
            identiteitVastgesteld = false;
            if (vertrouwelijk) {
                term = "";
                zoekTerm.setText("");
            }
            vertrouwelijk = false;

            DataBase db = new DataBase(getApplicationContext());
            db.open();
            securedFolderList = db.getSecuredFolders(true,false,false);
            db.close();

        }

        items = new ArrayList<>();
        adapterm = new ZoekArrayAdapter(this, R.layout.text_view, items);
        listView = findViewById(R.id.Sl_Listview);
        // Drill-in path: getItemsGroep fills items and kleurParent, so the colour test has to
        // follow it. Any exception, for example when no extras are present, is printed and
        // toonItems is not reached.
        if (vanuitZoekAdapterGestart) {
            try {
                zParent = getIntent().getExtras().getInt("sleutel1");
                String groepsNaamString = getItemsGroep(zParent);
                lijnOnderGroep.setVisibility(View.VISIBLE);
                groepsNaam.setVisibility(View.VISIBLE);
                if (kleurParent == Color.BLACK) {
                    groepsNaam.setTextColor(defaultTextColor);
                } else {
                    groepsNaam.setTextColor(kleurParent);
                }
                groepsNaam.setText(groepsNaamString);
                toonItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Search path: getItems queries by term, makeItemsBold marks matches, and
            // toonZoekresultaat decides whether a fingerprint check comes before showing them.
            lijnOnderGroep.setVisibility(View.GONE);
            groepsNaam.setVisibility(View.GONE);
            getItems(); // Get items from data base
            makeItemsBold();
            toonZoekresultaat();
        }

        // The term is read from the field before the query, so typing alone does not search until
        // this button is pressed.
        zoek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                zoek.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                term = zoekTerm.getText().toString();
                getItems();
                makeItemsBold();
                toonZoekresultaat();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(zoek.getWindowToken(), 0);
            }

        });

        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                terug.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // With no term, the button leaves the screen. Otherwise it clears the term and the
                // list, shows the empty list, and toggles the soft keyboard so a new term can be
                // typed.
                if (term.equals("")) {
                    terug();
                    return;
                }
                zoekTerm.setText("");
                zoekTerm.setHint(R.string.jzk_0005);
                term = "";
                // Clearing before toonItems gives an adapter with no rows, and toonItems then
                // hides the alleItems label.
                items.clear();
                lijnOnderGroep.setVisibility(View.GONE);
                groepsNaam.setVisibility(View.GONE);
                toonItems();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent;

                // In one-hand mode a tapped group is opened by restarting this activity. If
                // zNiveau is outside the lists, they are reset first so set() has a valid index.
                // E.g. at level 0, tapping row 5 with row 3 at the top stores zBovenste[0]=3 and
                // zPositie[0]=5, then zNiveau becomes 1 with new 0 entries.
                if (oneHand && items.get(position).getGroup()) {
                    if (zNiveau <= -1 || zNiveau >= zBovenste.size()) {
                        zClearPositie();
                    }

                    listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    intent = new Intent(Zoeken.this, Zoeken.class);
                    intent.putExtra("sleutel1", items.get(position).getRecordnr());

                    vanuitZoekAdapterGestart = true;
                    zBovenste.set(zNiveau, listView.getFirstVisiblePosition());
                    zPositie.set(zNiveau, position);
                    zNiveau++;
                    zPositie.add(zNiveau, 0);
                    zBovenste.add(zNiveau, 0);
                    zForward = true;

                    startActivity(intent);
                    finish();
                } else {
                    MainActivity.justEdit = true;
                    MainActivity.lijstKleur = themeUtils.sTheme;

                    zBovenste.set(zNiveau, listView.getFirstVisiblePosition());
                    zPositie.set(zNiveau, position);

                    intent = new Intent(Zoeken.this, MainActivity.class);
                    intent.putExtra("parent", items.get(position).getParent());
                    intent.putExtra("recordnr", items.get(position).getRecordnr());
                    startActivity(intent);
                }
            }
        });


        // Shows the item at its place in the MainActivity tree. The chain from the item up to the
        // root is built with db.getSingleItem until a parent is 0 or less, and then
        // MainActivity.positie and bovenste are rebuilt one level per chain entry.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Item item;
                Intent intent;
                int parent;
                ArrayList<Item> arrayItems = new ArrayList<>();
                MainActivity.today = false;

                // Search results carry bold markup in their names, so the original name is put
                // back into the item before Support.getPositie looks it up by name.
                if (vanuitZoekAdapterGestart) {
                    arrayItems.add(items.get(position));
                } else {
                    item = items.get(position);
                    item.setName(origineleNamen.get(position));
                    arrayItems.add(item);
                }

                parent = items.get(position).getParent();
                item = new Item();
                Context context = getApplicationContext();
                DataBase db = new DataBase(context);
                db.open();

                while (parent > 0) {
                    item = db.getSingleItem(parent, false);
                    arrayItems.add(item);
                    parent = item.getParent();
                }
                db.close();

                int eigenPositie, teken1;
// Verwijder alle positiegegevens
                MainActivity.clearPositie();

                // Walks the chain from the topmost ancestor (last index) down to the item (index
                // 0). The top row is set two rows above the item's row and clamped at 0, e.g. row
                // 7 gives 5 and row 1 gives 0.
                for (int i = arrayItems.size() - 1; i > -1; i--) {
                    eigenPositie = Support.getPositie(Zoeken.this, arrayItems.get(i).getParent(), arrayItems.get(i).getName());

                    MainActivity.positie.add(MainActivity.niveau, eigenPositie);
                    teken1 = eigenPositie - 2;
                    if (teken1 < 0) {
                        teken1 = 0;
                    }
                    MainActivity.bovenste.add(MainActivity.niveau, teken1);
                    MainActivity.niveau++;
                    MainActivity.positie.add(MainActivity.niveau, 0);
                    MainActivity.bovenste.add(MainActivity.niveau, 0);
                }
                // After the loop niveau points one past the last filled level; the decrement makes
                // it point at the level holding the item's own row.
                MainActivity.niveau--;
                MainActivity.justEdit = false;
                MainActivity.search = false;
                MainActivity.forward = false;

                // sleutel1 carries the item's parent and sleutel2 to sleutel4 are false. CLEAR_TOP
                // is added and zClearPositie ends the search depth, since this screen is finished.
                MainActivity.metIntentGestart = true;
                MainActivity.lijstKleur = Support.getLijstKleur(Zoeken.this, items.get(position).getParent());
                intent = new Intent(Zoeken.this, MainActivity.class);
                intent.putExtra("sleutel1", items.get(position).getParent());
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                zClearPositie();
                startActivity(intent);
                finish();
                return true;
            }
        });

// Begin navigation bar bottom
        navZoekenIcon = (ImageButton) findViewById(R.id.nb_ib_zoeken);
        // The search entry is tinted bright to mark it as the current screen in the bottom bar.
        ImageViewCompat.setImageTintList(navZoekenIcon, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.navigation_bright)));
        navZoekenTekst = (TextView) findViewById(R.id.nb_tv_zoeken);
        navZoekenTekst.setTextColor(getResources().getColor(R.color.navigation_bright));

        navllIngepland = (LinearLayout) findViewById(R.id.nb_ll_ingepland);
        navllZoeken = (LinearLayout) findViewById(R.id.nb_ll_zoeken);
        navllBeginscherm = (LinearLayout) findViewById(R.id.nb_ll_beginscherm);
        navllLocaties = (LinearLayout) findViewById(R.id.nb_ll_locaties);
        navllPersonen = (LinearLayout) findViewById(R.id.nb_ll_personen);

        // Opens Scheduled and resets the search depth; MainActivity.search is cleared first.
        navllIngepland.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navllIngepland.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                MainActivity.search = false;
                Intent intent = new Intent(Zoeken.this, Scheduled.class);
                animateToNewActivity(Zoeken.this, intent, false);
                zClearPositie();
                finish();
            }
        });

        // Restarts the search screen at level 0. Since term is static and not cleared here, the
        // previous term and its results come back.
        navllZoeken.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navllZoeken.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                MainActivity.search = true;
                Intent intent = new Intent(Zoeken.this, Zoeken.class);
                animateToNewActivity(Zoeken.this, intent, false);
                zClearPositie();
                finish();
            }
        });

        // Goes to MainActivity with sleutel1 0, and sleutel2 true only when startInSetting is 1.
        // Both the search depth and MainActivity's position lists are cleared before the
        // transition.
        navllBeginscherm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navllBeginscherm.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                MainActivity.selectedBottomNavigationItem = 2;
                MainActivity.search = false;
                boolean showAtStart = (MainActivity.startInSetting == 1);
                MainActivity.lijstKleur = 0;

                Intent intent = new Intent(Zoeken.this, MainActivity.class);
                intent.putExtra("sleutel1", 0);
                intent.putExtra("sleutel2", showAtStart);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                zClearPositie();
                MainActivity.metIntentGestart = true;
                clearPositie();

                animateToNewActivity(Zoeken.this, intent, true);
                finish();
            }
        });

        // Same pattern as above, with sleutel1 -3 and sleutel3 and sleutel4 true.
        navllLocaties.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navllLocaties.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                MainActivity.selectedBottomNavigationItem = 3;
                MainActivity.search = false;
                MainActivity.lijstKleur = 0;

                Intent intent = new Intent(Zoeken.this, MainActivity.class);
                intent.putExtra("sleutel1", -3);
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", true);
                intent.putExtra("sleutel4", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                zClearPositie();
                MainActivity.metIntentGestart = true;
                clearPositie();

                animateToNewActivity(Zoeken.this, intent, true);
                finish();
            }
        });

        // Same pattern, with sleutel1 -2 and only sleutel4 true.
        navllPersonen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navllPersonen.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                MainActivity.selectedBottomNavigationItem = 4;
                MainActivity.search = false;
                MainActivity.lijstKleur = 0;

                Intent intent = new Intent(Zoeken.this, MainActivity.class);
                intent.putExtra("sleutel1", -2);
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                zClearPositie();
                MainActivity.metIntentGestart = true;
                clearPositie();

                animateToNewActivity(Zoeken.this, intent, true);
                finish();
            }
        });

        // A long press on the scheduled entry opens the calendar and consumes the event, so the
        // normal click does not also fire.
        navllIngepland.setOnLongClickListener(v -> {
            Support.showCalendar(Zoeken.this);
            return true;
        });
        // End navigation bar bottom

        KeyboardVisibilityEvent.setEventListener(Zoeken.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    navigatieBalk.setVisibility(View.GONE);
                } else {
                    navigatieBalk.setVisibility(View.VISIBLE);
                    zoekTerm.clearFocus();
                }
            }
        });
    }

    /**
     * Shows items right away once identity is established. Otherwise the check runs only when
     * vingerafdrukScanner is set, and a positive result asks for a fingerprint. In that case the
     * list stays empty until mMessageReceiver gets the "Zoeken" broadcast and calls toonItems.
     */
    private void toonZoekresultaat() {
        if (!identiteitVastgesteld) {
            if (vingerafdrukScanner) { // vingerafdrukScanner aanwezig
                vertrouwelijk = controleerItemsOpVertrouwelijkheid();
            }
            if (vertrouwelijk) {
                Support.fingerPrintRequired(this, 0, 0, 2);
            } else {
                toonItems();
            }
        } else {
            toonItems();
        }

    }

    /**
     * Returns true if any result is a secured folder, lies directly in one, or is a folder whose
     * entries from db.getSubFolders appear in securedFolderList. E.g. results folder 12 and an
     * item in 30 with secured [40]: folderList is [12], and if getSubFolders returns [40], the
     * result is true.
     */
    private Boolean controleerItemsOpVertrouwelijkheid() {
        Boolean result = false;
        // With no secured folders or no results there is nothing to compare, and the database is
        // not opened.
        if  (securedFolderList.size()==0 || items.size() == 0) {
            return result;
        } else {

            ArrayList<Integer> folderList = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getGroup()) {
                    if (securedFolderList.contains(items.get(i).getRecordnr())) {
                        result = true;
                        break;
                    } else {
                        folderList.add(items.get(i).getRecordnr());
                    }
                } else if (securedFolderList.contains(items.get(i).getParent())) {
                    result = true;
                    break;
                }
            }


            // The subfolder query runs only when the direct checks found nothing, and it uses one
            // call for all collected folders.
            if (!result) {
                if (folderList.size()>0) {
                    ArrayList<Integer> secFolderList = new ArrayList<>();
                    DataBase db = new DataBase(getApplicationContext());
                    db.open();
                    secFolderList = db.getSubFolders(folderList);
                    db.close();

                    for (int i = 0; i < secFolderList.size(); i++) {
                        if (securedFolderList.contains(secFolderList.get(i))) {
                            result = true;
                            break;
                        }
                    }
                }

            }

        }

        return result;
    }

    /**
     * Must run after setContentView because it looks up the toolbar view. A tap on the toolbar or
     * on its navigation icon leaves through terug().
     */
    public void initToolBar() {
        toolbar = findViewById(R.id.ZKToolbar);
        toolbar.setTitle(getString(R.string.title_activity_zoeken));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(backColor[themeUtils.sTheme]));
        // Status and navigation bar colours are only set from Lollipop on, where
        // Window.setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(statusBarColor[themeUtils.sTheme]));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zoeken.this.toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                terug();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zoeken.this.toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                terug();
            }
        });
    }

    /**
     * Wraps each match in <b> tags for three spellings: all lower case, first letter upper case,
     * and all upper case. E.g. term "mElk" gives "melk", "Melk" and "MELK", so "Melk en
     * melkpoeder" becomes "<b>Melk</b> en <b>melk</b>poeder". Other mixed casings are left as they
     * are.
     */
    protected void makeItemsBold() {

        // Because the term is not empty, substring(0, 1) always has a character.
        if (term.length() > 0) {
            String term1 = term.toLowerCase();
            String term2 = term1.substring(0, 1).toUpperCase() + term1.substring(1);
            String term3 = term.toUpperCase();

            String sterm1 = "<b>" + term1 + "</b>";
            String sterm2 = "<b>" + term2 + "</b>";
            String sterm3 = "<b>" + term3 + "</b>";

            origineleNamen = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                // The name is saved before the replacements so index i in origineleNamen matches
                // index i in items.
                origineleNamen.add(i, items.get(i).getName());
                items.get(i).setName(items.get(i).getName().replace(term1, sterm1));
                items.get(i).setName(items.get(i).getName().replace(term2, sterm2));
                items.get(i).setName(items.get(i).getName().replace(term3, sterm3));
            }
        }
    }

    /**
     * Loads the children of the group through db.getItems2, using MainActivity.today, and returns
     * the group's name. For positive ids it also sets kleurParent and the calculation flags.
     */
    private String getItemsGroep(int intparent) {
// kleine database operaties -> geen probleem in main thread
        DataBase db = new DataBase(getApplicationContext());
        db.open();
        items = db.getItems2(intparent, false, false, MainActivity.today, true, false);
        String result = db.getName((long) intparent);
        long parent = intparent;
        if (intparent > 0) {
            kleurParent = db.getColor(parent);
            int nieuwParentValue = db.getGroupValue(parent);
            // Bit 0x400 sets parentIsRekenlijst, and bits 0x800 and 0x1000 then choose showValuta
            // and showDecimalen. E.g. value 0x0C00 gives valuta on and decimals off, 0x1C00 gives
            // both on, and 0x0200 gives parentIsRekenlijst false.
            if ((nieuwParentValue & 0x400) == 0x400) {

                parentIsRekenlijst = true;
                if ((nieuwParentValue & 0x800) == 0x800) {
                    showValuta = true;
                } else {
                    showValuta = false;
                }
                if ((nieuwParentValue & 0x1000) == 0x1000) {
                    showDecimalen = true;
                } else {
                    showDecimalen = false;
                }
                format = Support.getFormat(showValuta, showDecimalen);
            } else {
                parentIsRekenlijst = false;
            }
        }
        db.close();
// controleer op non-existing picture path
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPicture() && !(new File(items.get(i).getPath()).exists())) {
                items.get(i).setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder));
            }
        }
        return result;
    }

    /**
     * Always replaces items with a new list, so an empty term leaves an empty list instead of the
     * previous results.
     */
    private void getItems() {
// kleine database operaties -> geen probleem in main thread

        items = new ArrayList<>();
        if (term.equals("")) {
            return;
        }
        DataBase db = new DataBase(getApplicationContext());
        db.open();
        items = db.getZoekItems(term);
        db.close();

// controleer op non-existing picture path
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPicture()) {
                if (!(new File(items.get(i).getPath()).exists())) {
                    items.get(i).setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder));
                }
            }
        }
    }

    /**
     * Restores the scroll of the current level when zNiveau is inside the lists, and otherwise
     * shows the top. E.g. zBovenste[1]=4 and zPositie[1]=6 with zForward false scrolls to row 4
     * and marks row 6 selected. The adapter is rebuilt on every call so it always wraps the
     * current items list.
     */
    private void toonItems() {
        int bovenste = 0, teken = 0;

        if (zNiveau > -1 && zNiveau < zBovenste.size()) {
            bovenste = zBovenste.get(zNiveau);
            teken = zPositie.get(zNiveau);
        }

        if (!zForward) {
            // The saved row is only marked when it still exists in the new list.
            if (teken > -1 && teken < items.size()) {
                items.get(teken).setSelected(true);
            }
        }
        adapterm = new ZoekArrayAdapter(this, R.layout.text_view, items);

        listView = findViewById(R.id.Sl_Listview);

        if (fabColorCode == 2) {
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, secondDeviderLineColor[themeUtils.sTheme]));
        } else {
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors));
        }

        listView.setDividerHeight(hoogte);

        listView.setAdapter(adapterm);
        listView.setSelection(bovenste);

        if (items.size() > 0) {
            alleItems.setVisibility(View.VISIBLE);

        } else {
            alleItems.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zoeken, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button in the action bar leaves the same way as the toolbar's back arrow.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            terug();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
// als in level 0 > terug() en dus terug naar MainActivity

        if (zNiveau == 0) {
            terug();
        } else if (zNiveau == 1) {
            zNiveau--;
            zForward = false;
            vanuitZoekAdapterGestart = false;
            Intent intent = new Intent(this, Zoeken.class);
            parentIsRekenlijst = false;
            eersteKeer = false;
            startActivity(intent);
            finish();
        } else {
// bij een groep behorende bij een groep moet de grandparent opgegeven worden

            DataBase db = new DataBase(getApplicationContext());
            db.open();
            int grandParent = db.getGrandParent(zParent);
            db.close();

            // zForward false makes toonItems mark the row the user came from on the parent level.
            zNiveau--;
            zForward = false;
            vanuitZoekAdapterGestart = true;
            Intent intent = new Intent(this, Zoeken.class);
            intent.putExtra("sleutel1", grandParent);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so broadcasts only reach this instance while it is
        // resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("Zoeken"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {

        // If the player dialog is active when the user leaves, PlayerDialog.gotoForground is
        // called before the normal handling.
        if (PlayerDialog.active) {
            PlayerDialog.gotoForground();
        }
        super.onUserLeaveHint();

    }

    /**
     * Runs when this screen comes back after another one, such as the MainActivity editor opened
     * by an item tap, which changes MainActivity.lijstKleur and justEdit. The saved MainActivity
     * state is restored, and this screen is recreated so the list reloads at the current level.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        MainActivity.today = keepToday;
        MainActivity.locaties = keepLocaties;
        MainActivity.perloc = keepPerloc;
        MainActivity.parentIsPerloc = keepParentIsPerloc;
        MainActivity.parent = keepParent;
        MainActivity.lijstKleur = keepLijstkleur;

        if (zNiveau == 0) {
            zForward = false;
            vanuitZoekAdapterGestart = false;

            Intent intent = new Intent(this, Zoeken.class);
            startActivity(intent);
            finish();
        } else {
            zForward = false;
            vanuitZoekAdapterGestart = true;
            Intent intent = new Intent(this, Zoeken.class);
            intent.putExtra("sleutel1", zParent);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns to the screen the search was opened from, using the state captured in onCreate.
     * CLEAR_TOP is added and the search depth is reset, since this search session ends here.
     */
    private void terug() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("sleutel1", keepParent);
        intent.putExtra("sleutel2", keepToday);
        intent.putExtra("sleutel3", keepLocaties);
        intent.putExtra("sleutel4", keepPerloc);
        MainActivity.parentIsPerloc = keepParentIsPerloc;
        MainActivity.metIntentGestart = true;
        zClearPositie();
        MainActivity.search = false;
        MainActivity.lijstKleur = keepLijstkleur;

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Resets depth, scroll lists, drill flag and zParent to the state of a fresh search. Each list
     * gets one 0 entry so index 0 is valid. It does not touch term or eersteKeer.
     */
    public static void zClearPositie() {
        zForward = true;
        zNiveau = 0;

        zPositie = new ArrayList<>();
        zPositie.add(zNiveau, 0);
        zBovenste = new ArrayList<>();
        zBovenste.add(zNiveau, 0);
        vanuitZoekAdapterGestart = false;
        zParent = 0;
    }

}
