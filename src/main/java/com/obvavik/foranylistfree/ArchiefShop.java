/*
 * Shows the archived entries of one shopping list and lets the user search them, search other
 * shopping lists, restore them, or return to the main list screen. onCreate loads the list whose
 * id is in MainActivity.parent, and getItems turns its database rows into the sorted, non-group
 * entries that toonItemsGroep shows. Typed text filters those entries in memory. The search button
 * instead queries every other visible shopping list, and the andereLijsten flag records which of
 * the two result sets is showing. The done button, the back key, the toolbar and restoreAll all
 * end in the same done handler. That handler either switches back from cross-list results or
 * rebuilds MainActivity's navigation state and starts it again.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;

public class ArchiefShop extends AppCompatActivity implements View.OnClickListener {
    /**
     * Full archived list for aParent, rebuilt by getItems; both the in-memory filter and
     * restoreAll read it, so filtering never shrinks it.
     */
    public static ArrayList<Item> items;
    private CustomListView listView;
    /**
     * Results currently shown for a search: copies from items for typed filtering, or database
     * rows with list headers for a cross-list search.
     */
    private ArrayList<Item> zoekresultaat;
    private ArchiefShopArrayAdapter adapterg;
    /**
     * Start of the day range passed to getItems; only toonAlleDagen writes it, always to 0.
     */
    private int begin = 0;
    private int eind = 0;
    private boolean shoppingList = true;
    /**
     * Day count saved in onPause and compared in onRestart to spot that the day count has changed
     * while the screen was hidden.
     */
    private int checkDagen;
    public static EditText zoekTerm;
    Toolbar toolbar;
    SharedPreferences voorkeuren;
    Button groepen;
    View lijn1;
    View lijn2;
    private ImageView groepTypeIcon;
    TextView groepsnaam;
    TextView ondersteRegel;
    View groepOpties;
    RadioGroup groep;
    RadioButton rb1;
    RadioButton rb2;
    Button dagen;
    Button done;
    /**
     * Id of the list whose archive is shown; copied from MainActivity.parent in onCreate and reset
     * to 0 when the screen is left through done.
     */
    private static int aParent;
    private static boolean groepenAan;
    String parentNaam;
    View iDetails;
    TextView idItem;
    TextView idGroep;
    TextView idLocaties;
    TextView idPersonen;
    TextView idVandaag;
    TextView idGewist;
    /**
     * Cleared when this screen hands control back to MainActivity.
     */
    public static boolean vanuitAdapterGestart;
    /**
     * True while cross-list search results are shown; it decides whether search, done and back
     * leave or only return to the list's own entries.
     */
    public static Boolean andereLijsten = false;
    ImageButton terug;
    ImageButton zoek;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_archief_shop);

        initToolBar();
        View view = getWindow().getDecorView();
        view.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Stores the density truncated to an int. A density of 2.75 gives 2, so the list divider
        // set later is 4 px. A density of 0.75 gives 0 and no visible divider.
        MainActivity.hoogte = (int) (metrics.density);

        groepen = (Button) findViewById(R.id.bScGroep);
        groepen.setTextSize(MainActivity.textSizeCorrectie + 16);

        dagen = (Button) findViewById(R.id.bScDag);
        dagen.setTextSize(MainActivity.textSizeCorrectie + 16);

        done = (Button) findViewById(R.id.bScDone);
        done.setTextSize(MainActivity.textSizeCorrectie + 16);

        groepsnaam = (TextView) findViewById(R.id.tvscGroep);
        groepsnaam.setTextSize(MainActivity.textSizeCorrectie + 18);

        groepTypeIcon = (ImageView) findViewById(R.id.ivscPrullebak);

        groepsnaam.setBackgroundColor(MainActivity.pressedColor);
        groepsnaam.setTextColor(MainActivity.defaultTextColor);

        ondersteRegel = (TextView) findViewById(R.id.scTekstRegel);
        ondersteRegel.setTextSize(MainActivity.textSizeCorrectie + 14);
        ondersteRegel.setText(getString(R.string.jsc_0110));

        zoekTerm = (EditText) findViewById(R.id.etZoekterm);

        // The search field's text aligns to the reading direction of the current language.
        if (MainActivity.rtl) {
            zoekTerm.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            zoekTerm.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        zoekTerm.setTextSize(MainActivity.textSizeCorrectie + 18);
        zoekTerm.setImeOptions(EditorInfo.IME_ACTION_DONE);

        zoek = (ImageButton) findViewById(R.id.bZoek);
        terug = (ImageButton) findViewById(R.id.bTerug);

        if (MainActivity.rtl) {
            terug.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back_rtl));
        } else {
            terug.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back));
        }

        // From API 21 the buttons lose their elevation animation and bold face so they look like
        // the flat text elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            groepen.setStateListAnimator(null);
            dagen.setStateListAnimator(null);
            done.setStateListAnimator(null);
            groepen.setTypeface(null, Typeface.NORMAL);
            dagen.setTypeface(null, Typeface.NORMAL);
            done.setTypeface(null, Typeface.NORMAL);
        }

        lijn1 = (View) findViewById(R.id.ScvLijn1);
        lijn1.setVisibility(View.VISIBLE);

        lijn2 = (View) findViewById(R.id.ScvLijn2);
        lijn2.setVisibility(View.VISIBLE);

        Archief.parentItem = new Item();

        andereLijsten = false;
        zoek.setImageResource(R.drawable.ic_menu_search_shopping);
        shoppingList = true;
        // Asks the menu to be prepared again so onPrepareOptionsMenu sees shoppingList as true and
        // shows restore-all.
        invalidateOptionsMenu();
        groepenAan = true;
        groepen.setVisibility(View.GONE);
        dagen.setVisibility(View.GONE);
        lijn1.setVisibility(View.GONE);
        lijn2.setVisibility(View.GONE);
        // The list to show comes from MainActivity's current parent; its item is loaded first
        // because getItems writes its name into the heading.
        aParent = MainActivity.parent;
        DataBase db = new DataBase(ArchiefShop.this);
        db.open();
        Archief.parentItem = db.getSingleItem(aParent, false);
        db.close();
        // The range starts at 0 and ends one past the current day count from getDays.
        items = getItems(begin, getDays());
        groepsnaam.setVisibility(View.VISIBLE);
        groepTypeIcon.setVisibility(View.VISIBLE);
        groepTypeIcon.setImageResource(R.drawable.ic_menu_shopping_cart);
        groepTypeIcon.setVisibility(View.VISIBLE);
        ondersteRegel.setText(getString(R.string.xha_0010));
        groepsnaam.setText(Archief.parentItem.getName());
        // -16777216 is Color.BLACK as an int; a list stored with that colour uses the theme's
        // default text colour so the name stays readable on dark themes.
        if (Archief.parentItem.getColor() == -16777216) {
            groepsnaam.setTextColor(MainActivity.defaultTextColor);
        } else {
            groepsnaam.setTextColor(Archief.parentItem.getColor());
        }
        toonItemsGroep(items);

        zoekTerm.addTextChangedListener(new TextWatcher() {
            // Any edit leaves cross-list mode; the filter below always runs over this list's own
            // entries.
            public void afterTextChanged(Editable s) {
                andereLijsten = false;
                // An empty field reloads the full archive from the database, so rows restored or
                // changed since are picked up.
                if (s.length() == 0) {
                    items = getItems(begin, getDays());
                    toonItemsGroep(items);
                    zoek.setImageResource(R.drawable.ic_menu_search_shopping);
                } else {
                    zoekresultaat = new ArrayList<Item>();
                    String st1 = s.toString();
                    String st2 = st1.toLowerCase();
                    // Builds three casings of the term for highlighting. For "mIlk" they are
                    // "milk", "Milk" and "MILK". The substring call is safe because the length is
                    // not zero here.
                    String st3 = st2.substring(0, 1).toUpperCase() + st2.substring(1);
                    String st4 = st1.toUpperCase();
                    String s1 = "<b>" + st2 + "</b>";
                    String s3 = "<b>" + st3 + "</b>";
                    String s4 = "<b>" + st4 + "</b>";
                    for (int i = 0; i < items.size(); i++) {
                        // compare case-insensitively: the name is lowercased, so the term must be too
                        if (items.get(i).getName().toLowerCase().contains(st2)) {
                            // The match is wrapped in bold tags on a copy, so the names in items
                            // keep no markup for the next filter or for restoreAll.
                            Item item = new Item(items.get(i));
                            // With term "milk", "Milk powder" becomes "<b>Milk</b> powder". Only
                            // these three exact casings are wrapped; other casings still match but
                            // are not marked.
                            item.setName((item.getName().replace(st2, s1)).replace(st3, s3).replace(st4, s4));
                            zoekresultaat.add(item);
                        }
                    }
                    toonItemsGroep(zoekresultaat);
                    zoek.setImageResource(R.drawable.ic_menu_search_shopping);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher above, which reloads the full archive and
                // leaves cross-list mode.
                terug.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                zoekTerm.setText("");
                andereLijsten = false;
                zoek.setImageResource(R.drawable.ic_menu_search_shopping);
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(zoekTerm.getWindowToken(), 0);
            }
        });

        // The search button toggles: in cross-list mode it returns to local filtering, otherwise
        // it searches all other shopping lists for the term.
        zoek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoek.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(zoekTerm.getWindowToken(), 0);
                String zoekterm = zoekTerm.getText().toString();
                if (andereLijsten) {
                    andereLijsten = false;
                    // Setting the same text again fires the text watcher, so the local filter on
                    // this list's entries is redrawn.
                    zoekTerm.setText(zoekterm);
                    zoek.setImageResource(R.drawable.ic_menu_search_shopping);
                } else {
                    // The term is trimmed before the empty check, so a term of only spaces shows
                    // the prompt toast and nothing is queried.
                    zoekterm = zoekterm.trim();
                    if ("".equals(zoekterm)) {
                        Toast.makeText(ArchiefShop.this, getString(R.string.jzk_0010) + "?", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String st2 = zoekterm.toLowerCase();
                    String st3 = st2.substring(0, 1).toUpperCase() + st2.substring(1);
                    String st4 = zoekterm.toUpperCase();
                    String s1 = "<b>" + st2 + "</b>";
                    String s3 = "<b>" + st3 + "</b>";
                    String s4 = "<b>" + st4 + "</b>";
                    ArrayList<Integer> geheim = new ArrayList<Integer>();
                    geheim.clear();
                    zoekresultaat = new ArrayList<Item>();
                    DataBase db = new DataBase(getApplicationContext());
                    db.open();

                    // Ids of secured folders; lists found here are skipped so their contents do
                    // not show in results.
                    geheim = db.getSecuredFolders(true, false, true);
                    ArrayList<Integer> lijsten = db.getShoppingLists(true);

                    // Each list is skipped if it is the current list, marked deleted, or secured.
                    // Otherwise it falls through to the product query.
                    for (int i = 0; i < lijsten.size(); i++) {
                        if (lijsten.get(i) != MainActivity.parent) {
                            Item li = db.getSingleItem(lijsten.get(i), false);
                            if (!li.getDeleted()) {
                                if (geheim.contains(lijsten.get(i))) {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }

                        // Lists with no matching product add nothing, not even a header row.
                        ArrayList<Integer> zoekGevonden = db.getProducts(zoekterm, lijsten.get(i));
                        if (zoekGevonden.size() == 0) {
                            continue;
                        }
                        // A header row with the list's name; strike true marks it as a header,
                        // while the matched rows below get strike false.
                        Item naam = new Item();
                        naam.setName(db.getName(lijsten.get(i)));
                        naam.setStrike(true);
                        zoekresultaat.add(naam);
                        for (int j = 0; j < zoekGevonden.size(); j++) {
                            Item iZoek = db.getSingleItem(zoekGevonden.get(j), false);
                            iZoek.setName((iZoek.getName().replace(st2, s1)).replace(st3, s3).replace(st4, s4));
                            iZoek.setStrike(false);
                            zoekresultaat.add(iZoek);
                        }
                    }
                    db.close();
                    // Set only after the database is closed and results are built; done and back
                    // now return to local mode instead of leaving.
                    andereLijsten = true;
                    toonItemsGroep(zoekresultaat);
                    // The different icon tells the user that pressing search again goes back to
                    // this list's entries.
                    zoek.setImageResource(R.drawable.ic_menu_search);
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In cross-list mode done acts like pressing search: it returns to this list's
                // entries and does not leave the screen.
                if (andereLijsten) {
                    zoek.performClick();
                } else {
                    done.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                    if ((groepenAan) && (shoppingList)) {
                        // MainActivity only needs new navigation state when its current parent
                        // differs from the list shown here. This can happen since aParent is
                        // static and MainActivity.parent may be changed elsewhere.
                        if (MainActivity.parent != aParent) {
                            MainActivity.today = false;
                            MainActivity.perloc = false;
                            MainActivity.locaties = false;
                            MainActivity.parent = aParent;

                            ArrayList<Item> elements = new ArrayList<>();
                            elements.add(Archief.parentItem);

                            // Walks up the parent chain from the shown list until a parent id of 0
                            // or less. elements then holds the list first and the top-level
                            // ancestor last.
                            int pouder = Archief.parentItem.getParent();
                            Item a = new Item();

                            DataBase db = new DataBase(getApplicationContext());
                            db.open();

                            while (pouder > 0) {
                                a = db.getSingleItem(pouder, false);
                                elements.add(a);
                                pouder = a.getParent();
                            }
                            db.close();

                            MainActivity.clearPositie();
                            int positie;
                            ArrayList<String> namen = new ArrayList<>();
                            int b;
                            // Walks elements backwards, from the top ancestor down to the list,
                            // recording one level per pass in MainActivity's position stacks.
                            for (int i = elements.size() - 1; i > -1; i--) {
                                // Position of this element among its parent's children, looked up
                                // by parent id and name.
                                positie = Support.getPositie(ArchiefShop.this, elements.get(i).getParent(), elements.get(i).getName());
                                MainActivity.positie.add(MainActivity.niveau, positie);
                                // The first visible row is set two rows above the element so it is
                                // not at the very top. Position 5 gives 3, and positions 0 or 1
                                // clamp to 0.
                                b = positie - 2;
                                if (b < 0) {
                                    b = 0;
                                }
                                MainActivity.bovenste.add(MainActivity.niveau, b);
                                MainActivity.niveau ++;
                                // A 0 is inserted for the next level too, so the deepest level has
                                // a start position when MainActivity opens it.
                                MainActivity.positie.add(MainActivity.niveau, 0);
                                MainActivity.bovenste.add(MainActivity.niveau, 0);
                            }
                        }
                    }

                    ArrayList<Item> bereik = new ArrayList<>();
                    vanuitAdapterGestart = false;
                    aParent = 0;

                    // The list colour is fetched for whatever MainActivity.parent now holds, which
                    // may have just been replaced above.
                    MainActivity.lijstKleur = Support.getLijstKleur(ArchiefShop.this, MainActivity.parent);

                    Intent intentArchShop = new Intent(ArchiefShop.this, MainActivity.class);
                    // The extras pass the parent id and the three view flags; metIntentGestart
                    // marks for MainActivity that it was started from here.
                    intentArchShop.putExtra("sleutel1", MainActivity.parent);
                    intentArchShop.putExtra("sleutel2", MainActivity.today);
                    intentArchShop.putExtra("sleutel3", MainActivity.locaties);
                    intentArchShop.putExtra("sleutel4", MainActivity.perloc);
                    MainActivity.metIntentGestart = true;
                    startActivity(intentArchShop);
                    // This screen finishes so back from MainActivity does not return to the
                    // archive.
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.ARToolbar);
        // The title comes from resources; the bar and status bar use the colours of the current
        // theme index.
        toolbar.setTitle(getString(R.string.title_activity_show_completed));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // A tap anywhere on the toolbar, or on its navigation icon, behaves like back and so runs
        // the done logic.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * The parameters shadow the begin and eind fields. Raw database rows for aParent in this range
     * are kept in Archief.groepItems before filtering.
     */
    private ArrayList<Item> getItems(int begin, int eind) {
        ArrayList<Item> subitem = new ArrayList<>();

        DataBase db = new DataBase(getApplicationContext());
        db.open();
        subitem = db.getItemsDeleted(false, begin, eind, aParent);
        db.close();

        Archief.groepItems = new ArrayList<>();
        Archief.groepItems = subitem;
        // Refreshes the heading each time, because Archief.parentItem may have changed since the
        // heading was set.
        groepsnaam.setText(Archief.parentItem.getName());

        return bepaalGroepsRecords(Archief.groepItems, aParent);
    }

    /**
     * Keeps only entries that are not groups and sorts them with SorteerShoppingItems. The parent
     * argument is not read.
     */
    private ArrayList<Item> bepaalGroepsRecords(ArrayList<Item> items, int parent) {
        ArrayList<Item> items2 = new ArrayList<>();

            for (int i = 0; i < items.size(); i ++) {
                if (!items.get(i).getGroup()){
                    items2.add(items.get(i));
                }
            }

        // If the comparator throws, the error is printed and the unsorted but filtered list is
        // still returned.
        try {
            Collections.sort(items2, new SorteerShoppingItems());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items2;
    }

    private int getDays() {
        // One past the local day count, so getItems' upper bound covers today as well.
        return ChangeItem.aantalDagenTotNuLocal() + 1;
    }

    /**
     * Builds a new adapter on every call, so whichever list is passed (full, filtered or
     * cross-list) fully replaces what was shown.
     */
    private void toonItemsGroep(ArrayList <Item> items) {
        adapterg = new ArchiefShopArrayAdapter(this, R.layout.text_view, items);
        listView = (CustomListView) findViewById(R.id.Sc_Listview);
        listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
        listView.setDividerHeight(MainActivity.hoogte * 2);
        listView.setAdapter(adapterg);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The fingerprint action shared by the menu resource is always hidden here; restore-all
        // follows shoppingList.
        MenuItem pb3 = menu.findItem(R.id.action_a_restore_all);
        MenuItem finger = menu.findItem(R.id.action_fingerprint);
        finger.setVisible(false);

        if (shoppingList) {
            pb3.setVisible(true);
        } else {
            pb3.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.archief_shop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Restore-all writes to the database and then leaves the screen through the done
            // handler.
            case R.id.action_a_restore_all:
                restoreAll();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores archived entries into aParent, but not entries whose name is already live in the
     * list. Each name is restored at most once, so with duplicate names in the sorted archive only
     * the first is restored.
     */
    private void restoreAll() {
        ArrayList<String> namen = new ArrayList<>();
        ArrayList<String> todayLijst = new ArrayList<>();
        DataBase db;
        Amount getAmount;

        db = new DataBase(ArchiefShop.this);
        db.open();

        // Names already in the list, and names already flagged for today; both grow as entries are
        // restored, to block later duplicates.
        namen = db.getItemsOfGroup(aParent);
        todayLijst = db.getTodayItems();

        // Iterates the full archive in items, not the filtered results, so a filter in the search
        // field does not limit what is restored.
        for (int i = 0; i < items.size(); i ++) {
            if (!namen.contains(items.get(i).getName())) {
                // A today-flagged entry is also skipped when its name is already on the today
                // list, so today never gets two entries with one name.
                if (items.get(i).getToday()) {
                    if (!todayLijst.contains(items.get(i).getName())) {
                        todayLijst.add(items.get(i).getName());
                        namen.add(items.get(i).getName());
                        // Clears the deleted flag and resets the quantity to 1, keeping the strike
                        // state it was archived with.
                        db.setDeleteFieldUndo(items.get(i).getRecordnr());
                        db.updateQuantity(items.get(i).getRecordnr(), 1, items.get(i).getStrike());
                        // In calculation mode the amount is reset to 1 at the stored price, so the
                        // total equals the price. For a price of 2.50 the total becomes 2.50.
                        if (MainActivity.rekenlijst) {
                            getAmount = db.getNumbers(items.get(i).getRecordnr());
                            if (getAmount != null) {
                                db.updateNumbers(items.get(i).getRecordnr(), 1, getAmount.getPrijs());
                                db.updateTotal(items.get(i).getRecordnr(), getAmount.getPrijs());
                                items.get(i).setQuantity(1);
                                items.get(i).setTotal(getAmount.getPrijs());
                            }
                        }
                    }
                } else {
                    // Entries not flagged for today are restored when their name is new to the
                    // list, and are then added to namen.
                    namen.add(items.get(i).getName());
                    db.setDeleteFieldUndo(items.get(i).getRecordnr());
                    db.updateQuantity(items.get(i).getRecordnr(), 1, items.get(i).getStrike());
                    if (MainActivity.rekenlijst) {
                        getAmount = db.getNumbers(items.get(i).getRecordnr());
                        if (getAmount != null) {
                            db.updateNumbers(items.get(i).getRecordnr(), 1, getAmount.getPrijs());
                            db.updateTotal(items.get(i).getRecordnr(), getAmount.getPrijs());
                            items.get(i).setQuantity(1);
                            items.get(i).setTotal(getAmount.getPrijs());
                        }
                    }
                }
            }
        }
        db.close();
        // Leaves through the done handler once the writes are closed; in cross-list mode this
        // returns to local results instead.
        done.performClick();
    }

    /**
     * Sets the range to 0 through today, reloads the archive and redraws it.
     */
    private void toonAlleDagen() {
        eind = getDays();
        begin = 0;
        items = getItems(begin, eind);
        toonItemsGroep(items);
    }

    @Override
    protected void onUserLeaveHint() {
        // A playing PlayerDialog is moved to the foreground when the user leaves this screen.
        if (PlayerDialog.active) {
            PlayerDialog.gotoForground();
        }
        super.onUserLeaveHint();
    }

    /**
     * onPause always runs before onRestart, so checkDagen holds the day count from when the screen
     * was hidden; a changed count reloads with the new range.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        int nu = getDays();
        if (nu != checkDagen) {
            toonAlleDagen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        checkDagen = getDays();
    }

    @Override
    public void onBackPressed() {
        done.performClick();
    }
}
