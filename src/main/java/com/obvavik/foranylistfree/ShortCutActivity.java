/*
 * Lets the user pick one record from the app's database and returns a home-screen shortcut for it
 * to the activity that started this screen. Eight category buttons, each with a label that
 * forwards its tap, set typeKeuze, highlight their row and call a show method. That method loads
 * rows from DataBase (or builds one menu row), turns them into a sorted Groep list and hands it to
 * toonLijst. Tapping a list row stores its record number and position and reveals the name editor;
 * OK packs type and record number into a launch intent for StartActivity and finishes. type,
 * recordNummer and defaultPositie survive recreation through the saved instance state.
 */
package com.obvavik.foranylistfree;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ShortCutActivity extends AppCompatActivity {
    /**
     * Row containers for the eight categories; resetBold clears them all and the chosen one then
     * gets the schaduw background.
     */
    LinearLayout person;
    LinearLayout personv;
    LinearLayout personm;
    LinearLayout shopping;
    LinearLayout location;
    LinearLayout group;
    LinearLayout groupt;
    LinearLayout menuoptionm;
    EditText et;
    Button ok;
    TextView melding;
    TextView wn;
    TextView tpersoon;
    TextView tpersoonv;
    TextView tpersoonm;
    TextView tlocatie;
    TextView tboodschappenlijst;
    TextView toverig;
    TextView toverigt;
    TextView tmenum;
    TextView tvKiesCategorie;
    SharedPreferences voorkeuren;

    /**
     * Category buttons; each click handler sets typeKeuze before calling its show method, which
     * may read it.
     */
    ImageButton persoon;
    ImageButton persoonv;
    ImageButton persoonm;
    ImageButton locatie;
    ImageButton boodschappenlijst;
    ImageButton overig;
    ImageButton overigt;
    ImageButton menuoptiem;
    View ln;
    Toolbar toolbar;

    RemoteViews views;

    private CustomListView listView;
    private GroupArrayAdapter gadapter;
    private ArrayList<Groep> groupInfo;
    private ArrayList<Item> items;
    private ArrayList<Integer> beveiligdeGroepen;
    private ShortCutActivity context;

    /**
     * Category currently shown: 1, 5 and 6 call showPersons, 2 showLocations, 3 showShoppingList,
     * 4 and 7 showGroepen, 8 showMenuOpties; -1 means none has been picked yet.
     */
    private int type = -1;
    /**
     * Initial text of the name field, written to et once in onCreate.
     */
    private String naam = "";
    /**
     * Record number of the tapped row, or -1 when no row is chosen; it is sent to StartActivity as
     * ShortCutRecordnummer.
     */
    private int recordNummer = -1;
    /**
     * Position of the tapped row in the sorted groupInfo, or -1; toonLijst checks and scrolls to
     * it whenever a list is rebuilt, including after recreation.
     */
    private int defaultPositie = -1;

    /**
     * Highlight color for the chosen category row.
     */
    String schaduw = "#33111111";
    /**
     * Category set by the last button tap; showPersons and showGroepen copy it into type because
     * each serves more than one category.
     */
    int typeKeuze = -1;

    // Hulpconstanten voor savedInstanceState
    private static final String KEY_TYPE = "typenummer";
    /**
     * Bundle keys; onSaveInstanceState and onCreate must use the same keys.
     */
    private static final String KEY_RECNR = "recordnummer";
    private static final String KEY_DPOS = "default positie";

    AppWidgetManager widgetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved category and selection come back; typeKeuze is copied from type
        // so that showPersons and showGroepen, which read typeKeuze, keep the restored category.
        if (savedInstanceState !=null) {
            type = savedInstanceState.getInt(KEY_TYPE);
            typeKeuze = type;
            recordNummer = savedInstanceState.getInt(KEY_RECNR);
            defaultPositie = savedInstanceState.getInt(KEY_DPOS);
        }

        //Set theme and view
        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
        // Theme index from preferences (3 when unset) selects entries in the Constants color
        // arrays used here and in initToolBar; it is applied before setContentView so the layout
        // inflates with that theme.
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_shortcut);

        initToolBar();

        // Uiterlijk
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        // These static fields on MainActivity are refreshed here from the preferences, so they
        // hold current values while this screen runs.
        MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);

        MainActivity.textSizeCorrectie = voorkeuren.getInt("TextSizeCorrectie", 0);
        MainActivity.vingerafdrukScanner = voorkeuren.getBoolean("vingerafdrukScanner", false);

        // Layout direction is only queried on API 17 and up; older devices are treated as
        // left-to-right.
        MainActivity.rtl = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MainActivity.rtl = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL);
        }

        context = this;

        melding = (TextView) findViewById(R.id.tvScaMelding);
        // Every text size is a base size plus the user's correction; for example a correction of 2
        // makes this message 16 sp.
        melding.setTextSize(MainActivity.textSizeCorrectie + 14);
        wn = (TextView) findViewById(R.id.tvWijzigNaamShortcut);
        wn.setTextSize(MainActivity.textSizeCorrectie + 12);
        et = (EditText) findViewById(R.id.config_widget_label);
        et.setTextSize(MainActivity.textSizeCorrectie + 18);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE); // bij Enter de edit-mode verlaten
        // The name is aligned to the side where the locale's text starts.
        if (MainActivity.rtl) {
            et.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        ok = (Button) findViewById(R.id.config_widget_button);
        ok.setTextSize(MainActivity.textSizeCorrectie + 16);
        ln = findViewById(R.id.sca_divider_line);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Clearing the state list animator drops the default press elevation animation of the
			// button on Lollipop and up.
			ok.setStateListAnimator(null);
            ok.setTypeface(null, Typeface.NORMAL);
        }
        persoon = (ImageButton) findViewById(R.id.config_person);
        persoonv = (ImageButton) findViewById(R.id.config_personV);
        persoonm = (ImageButton) findViewById(R.id.config_personM);
        locatie = (ImageButton) findViewById(R.id.config_location);
        boodschappenlijst = (ImageButton) findViewById(R.id.config_shopping);
        overig = (ImageButton) findViewById(R.id.config_other);
        overigt = (ImageButton) findViewById(R.id.config_otherT);
        menuoptiem = (ImageButton) findViewById(R.id.config_menuM);

        tvKiesCategorie = (TextView) findViewById(R.id.tvKiesCategorie);
        tvKiesCategorie.setTextSize(MainActivity.textSizeCorrectie + 12);
        tpersoonv = (TextView) findViewById(R.id.config_person_textV);
        tpersoonv.setTextSize(MainActivity.textSizeCorrectie + 12);
        tpersoonm = (TextView) findViewById(R.id.config_person_textM);
        tpersoonm.setTextSize(MainActivity.textSizeCorrectie + 12);
        tpersoon = (TextView) findViewById(R.id.config_person_text);
        tpersoon.setTextSize(MainActivity.textSizeCorrectie + 12);
        tlocatie = (TextView) findViewById(R.id.config_location_text);
        tlocatie.setTextSize(MainActivity.textSizeCorrectie + 12);
        tboodschappenlijst = (TextView) findViewById(R.id.config_shopping_text);
        tboodschappenlijst.setTextSize(MainActivity.textSizeCorrectie + 12);
        toverig = (TextView) findViewById(R.id.config_other_text);
        toverig.setTextSize(MainActivity.textSizeCorrectie + 12);
        toverigt = (TextView) findViewById(R.id.config_other_textT);
        toverigt.setTextSize(MainActivity.textSizeCorrectie + 12);
        tmenum = (TextView) findViewById(R.id.config_menuM_text);
        tmenum.setTextSize(MainActivity.textSizeCorrectie + 12);

        person = (LinearLayout) findViewById(R.id.LLScaPerson);
        personv = (LinearLayout) findViewById(R.id.LLScaPersonV);
        personm = (LinearLayout) findViewById(R.id.LLScaPersonM);
        location = (LinearLayout) findViewById(R.id.LLScaLocation);
        shopping = (LinearLayout) findViewById(R.id.LLScaShopping);
        group = (LinearLayout) findViewById(R.id.LLScaGroup);
        groupt = (LinearLayout) findViewById(R.id.LLScaGroupT);
        menuoptionm = (LinearLayout) findViewById(R.id.LLScaMenuM);

        et.setText(naam);

        // A restored record number means a row was already chosen, so the name editor and OK stay
        // visible; otherwise they are hidden until a row is tapped.
        if (recordNummer != -1) {
            et.setVisibility(View.VISIBLE);
            ok.setVisibility(View.VISIBLE);
            wn.setVisibility(View.VISIBLE);
            ln.setVisibility(View.VISIBLE);
        } else {
            gone();
        }

        // Secured group numbers are only loaded when MainActivity.vingerafdrukScanner is set;
        // otherwise the list stays empty and filter is never called.
        beveiligdeGroepen = new ArrayList<Integer>();
        if (MainActivity.vingerafdrukScanner) {
            DataBase db = new DataBase(this);
            db.open();
            beveiligdeGroepen = db.getSecuredFolders(true, false, true);
            db.close();
        }
        // Re-applies the highlight and list for a restored type; with type -1 no case matches and
        // the list stays empty until a button is tapped.
        resetBold();
        switch (type) {
            case 1:
                person.setBackgroundColor(Color.parseColor(schaduw));
                showPersons();
                break;
            case 2:
                location.setBackgroundColor(Color.parseColor(schaduw));
                showLocations();
                break;
            case 3:
                shopping.setBackgroundColor(Color.parseColor(schaduw));
                showShoppingList();
                break;
            case 4:
                group.setBackgroundColor(Color.parseColor(schaduw));
                showGroepen();
                break;
            case 5:
                personm.setBackgroundColor(Color.parseColor(schaduw));
                showPersons();
                break;
            case 6:
                personv.setBackgroundColor(Color.parseColor(schaduw));
                showPersons();
                break;
            case 7:
                groupt.setBackgroundColor(Color.parseColor(schaduw));
                showGroepen();
                break;
            case 8:
                menuoptionm.setBackgroundColor(Color.parseColor(schaduw));
                showMenuOpties();
                break;
        }

        // Each category button clears all highlights, marks its own row and reloads the list; the
        // show method compares the old type to decide whether the previous selection is dropped.
        persoon.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeKeuze = 1;
                resetBold();
                person.setBackgroundColor(Color.parseColor(schaduw));
                showPersons();
            }
        });
        tpersoon.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label runs the same handler as its button.
                persoon.performClick();       // simular selection
            }
        });

        persoonv.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeKeuze = 6;
                resetBold();
                personv.setBackgroundColor(Color.parseColor(schaduw));
                showPersons();
            }
        });
        tpersoonv.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                persoonv.performClick();       // simular selection
            }
        });
        persoonm.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeKeuze = 5;
                resetBold();
                personm.setBackgroundColor(Color.parseColor(schaduw));
                showPersons();
            }
        });
        tpersoonm.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                persoonm.performClick();       // simular selection
            }
        });

        locatie.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeKeuze = 2;
                resetBold();
                location.setBackgroundColor(Color.parseColor(schaduw));
                showLocations();
            }
        });
        tlocatie.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                locatie.performClick();       // simular selection
            }
        });
        boodschappenlijst.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeKeuze = 3;
                resetBold();
                shopping.setBackgroundColor(Color.parseColor(schaduw));
                showShoppingList();
            }
        });
        tboodschappenlijst.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                boodschappenlijst.performClick();       // simular selection
            }
        });
        overig.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeKeuze = 4;
                resetBold();
                group.setBackgroundColor(Color.parseColor(schaduw));
                showGroepen();
            }
        });
        toverig.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                overig.performClick();       // simular selection
            }
        });

        overigt.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeKeuze = 7;
                resetBold();
                groupt.setBackgroundColor(Color.parseColor(schaduw));
                showGroepen();
            }
        });
        toverigt.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                overigt.performClick();       // simular selection
            }
        });

        // showMenuOpties sets type to 8 by itself, so the typeKeuze written here is not read on
        // this path.
        menuoptiem.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeKeuze = 7;
                resetBold();
                menuoptionm.setBackgroundColor(Color.parseColor(schaduw));
                showMenuOpties();
            }
        });
        tmenum.setOnClickListener( new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuoptiem.performClick();       // simular selection
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shortcut label is whatever the field holds; a row tap fills it with that
                // row's name and the user may edit it.
                String wNaam = et.getText().toString();

                Intent.ShortcutIconResource ic;
                // Android O and up take the icon from mipmap resources, older versions from
                // drawables; in both branches wtodo stays for any type outside 1 to 8.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wtodo);
                    switch (type) {
                        case 1:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wperson);
                            break;
                        case 2:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wlocation);
                            break;
                        case 3:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wshopping);
                            break;
                        case 4:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wfolder);
                            break;
                        case 5:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wpersonm);
                            break;
                        case 6:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wpersonv);
                            break;
                        case 7:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wtodo);
                            break;
                        case 8:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.mipmap.wmappenstructuur);
                            break;
                    }
                } else {
                    ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wtodo);
                    switch (type) {
                        case 1:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wperson);
                            break;
                        case 2:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wlocation);
                            break;
                        case 3:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wshopping);
                            break;
                        case 4:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wfolder);
                            break;
                        case 5:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wpersonm);
                            break;
                        case 6:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wpersonv);
                            break;
                        case 7:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wtodo);
                            break;
                        case 8:
                            ic = Intent.ShortcutIconResource.fromContext(context, R.drawable.wmappenstructuur);
                            break;
                    }
                }
                Intent res = new Intent();
                // StartActivity receives the category and record number; NEW_TASK together with
                // CLEAR_TASK makes the shortcut start it in a fresh task, clearing the existing
                // task it would otherwise join.
                Intent launchIntent = new Intent(context, StartActivity.class);
                launchIntent.putExtra("ShortCutType",type);
                launchIntent.putExtra("ShortCutRecordnummer",recordNummer);
                launchIntent.putExtra("CheckShortCut",true);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The result carries the shortcut extras for intent, name and icon resource; the
                // activity that started this one for a result receives them after finish.
                res.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launchIntent);
                res.putExtra(Intent.EXTRA_SHORTCUT_NAME, wNaam);
                res.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ic);
                setResult(RESULT_OK, res);
                finish();
            }
        });
    }

    /**
     * Sets up the toolbar as the action bar and colors it and the system bars from the theme; it
     * reads themeUtils.sTheme, so onCreate calls it only after the theme index is loaded.
     */
    public void initToolBar() {

        toolbar = (Toolbar) findViewById(R.id.SCAToolbar);
        toolbar.setTitle(getString(R.string.title_activity_shortcut));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        this.setSupportActionBar(toolbar);
        //if Paid else Free
        if (getString(R.string.app_name).equals("ObvaVik")) /* prijs */ {
            toolbar.setNavigationIcon(R.drawable.obvavik_paid_icon);
        } else {
            toolbar.setNavigationIcon(R.drawable.obvavik_free_icon);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // A tap anywhere on the toolbar or on its navigation icon acts as Back, which finishes
        // without setResult having been called here, so no shortcut is returned.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

    }

    /**
     * Hides the name editor, OK button, its label and the divider; used whenever the current
     * selection is cleared.
     */
    private void gone() {
        et.setVisibility(View.GONE);
        ok.setVisibility(View.GONE);
        wn.setVisibility(View.GONE);
        ln.setVisibility(View.GONE);
    }

    /**
     * Types 1, 5 and 6 all load the same getItems2 query with -2, so switching among these three
     * keeps the selection; coming from any other type clears it and hides the message and editor
     * before type takes typeKeuze.
     */
    protected void showPersons()
    {
        if (type != 1 && type != 5 && type != 6) {
            defaultPositie = -1;
            recordNummer = -1;
            melding.setVisibility(View.GONE);
            gone();
        }
        type = typeKeuze;
        DataBase db = new DataBase(context);
        db.open();
        items = db.getItems2(-2, false, false, MainActivity.today, false, false);
        db.close();
        // createGroupInfo converts the loaded items into sorted Groep rows before display.
        createGroupInfo();
        toonLijst();
    }

    /**
     * Same flow as showPersons with the getItems2 argument -3; the selection is kept only when
     * type was already 2.
     */
    protected void showLocations()
    {
        if (type != 2)
        {
            defaultPositie = -1;
            recordNummer = -1;
            melding.setVisibility(View.GONE);
            gone();
        }

        type = 2;
        DataBase db = new DataBase(context);
        db.open();
        items = db.getItems2(-3, false, false, MainActivity.today, false, false);
        db.close();
        createGroupInfo();
        toonLijst();
    }

    /**
     * Loads Groep records directly with getGroupRecords(true), drops secured ones when
     * vingerafdrukScanner is on, then sorts and displays; the selection is kept only when type was
     * already 3.
     */
    protected void showShoppingList()
    {
        if (type != 3)
        {
            defaultPositie = -1;
            recordNummer = -1;
            melding.setVisibility(View.GONE);
            gone();
        }
        type = 3;
        DataBase db = new DataBase(context);
        db.open();
        groupInfo = db.getGroupRecords(true);
        db.close();
        if (MainActivity.vingerafdrukScanner) filter();
        sorteer();
        toonLijst();
    }

    /**
     * Types 4 and 7 share the getGroupRecords(false) list, so moving between them keeps the
     * selection; type then takes typeKeuze.
     */
    protected void showGroepen()
    {
        if (type != 4 && type != 7)
        {
            defaultPositie = -1;
            recordNummer = -1;
            melding.setVisibility(View.GONE);
            gone();
        }
        type = typeKeuze;
        DataBase db = new DataBase(context);
        db.open();
        groupInfo = db.getGroupRecords(false);
        db.close();
        if (MainActivity.vingerafdrukScanner) filter();
        sorteer();
        toonLijst();
    }

    // Beveiligde groepen uit de lijst halen
    private void filter()
    {
        // Builds a new list of the groups whose record number is not in beveiligdeGroepen, keeping
        // their order; for example groups 3, 7 and 9 with 7 secured leave 3 and 9. Callers sort
        // afterwards.
        ArrayList<Groep> indx;
        indx = new ArrayList<>();
        for (int i = 0; i < groupInfo.size(); i++)
            if (!beveiligdeGroepen.contains(groupInfo.get(i).getRecordnr())) {
                indx.add(groupInfo.get(i));
            }
        groupInfo = indx;
    }

    /**
     * Builds a one-row list in memory without a database read; the row's record number is never
     * set here, so a tap stores whatever Groep starts with.
     */
    protected void showMenuOpties()
    {
        if (type != 8)
        {
            defaultPositie = -1;
            recordNummer = -1;
            melding.setVisibility(View.GONE);
            gone();
        }
        type = 8;
        groupInfo = new ArrayList<>();
        Groep groepRec = new Groep();
        groepRec.setName(getString(R.string.xsca_0020));
        groepRec.setColor(Color.BLACK);

        groupInfo.add(groepRec);
        toonLijst();
    }

    /**
     * Copies name, record number, color and strike flag of each Item into a fresh Groep list, one
     * row per item in the same order, then sorts it; an empty items list gives an empty list and
     * the empty-list message.
     */
    protected void createGroupInfo()
    {
        groupInfo = new ArrayList<>();
        for (int f = 0; f < items.size(); f++) {
            Groep tmp = new Groep();
            tmp.setName(items.get(f).getName());
            tmp.setRecordnr(items.get(f).getRecordnr());
            tmp.setColor(items.get(f).getColor());
            tmp.setStrike(items.get(f).getStrike());

            groupInfo.add(tmp);
        }
        sorteer();
    }

    /**
     * Sorts groupInfo in place with SorteerGroepOpNaam; Collections.sort is stable, so rows the
     * comparator treats as equal keep their load order, and defaultPositie always refers to this
     * sorted order.
     */
    private void sorteer() {
        Comparator<Groep> compGroupName = new SorteerGroepOpNaam();
        Collections.sort(groupInfo, compGroupName);
    }

    /**
     * Makes all eight category rows transparent so that only the row colored after this call shows
     * as chosen.
     */
    protected void resetBold()
    {
        person.setBackgroundColor(Color.parseColor("#00000000"));
        personv.setBackgroundColor(Color.parseColor("#00000000"));
        personm.setBackgroundColor(Color.parseColor("#00000000"));
        location.setBackgroundColor(Color.parseColor("#00000000"));
        shopping.setBackgroundColor(Color.parseColor("#00000000"));
        group.setBackgroundColor(Color.parseColor("#00000000"));
        groupt.setBackgroundColor(Color.parseColor("#00000000"));
        menuoptionm.setBackgroundColor(Color.parseColor("#00000000"));
    }


    private void toonLijst() {

        // For an empty list the message depends on the type; type 8 has no case because
        // showMenuOpties always adds one row.
        if (groupInfo.size() == 0) {
            String text = "";
            switch (type) {
                case 1:
                case 5:
                case 6:
                    text = getString(R.string.xsca_0035);
                    break;
                case 2:
                    text = getString(R.string.xsca_0040);
                    break;
                case 3:
                    text = getString(R.string.xsca_0045);
                    break;
                case 4:
                case 7:
                    text = getString(R.string.xsca_0050);
                    break;
            }
            melding.setText(text);
            melding.setVisibility(View.VISIBLE);
        }

        // Adapter and gradient divider are rebuilt on every call, so each category switch replaces
        // the whole list; the divider uses StartActivity.dividerColors and is one pixel high.
        gadapter = new GroupArrayAdapter(this, groupInfo);
        listView = (CustomListView) findViewById(R.id.config_Listview);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors);
        listView.setDivider(gd);
        listView.setDividerHeight(1);
        listView.setAdapter(gadapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Restores the checked row after a rebuild; defaultPositie indexes the new sorted list, so
        // it marks the same record only while that category's rows and order are unchanged.
        if (defaultPositie > - 1) listView.setItemChecked(defaultPositie, true);
        // Scrolling only happens from position 2 on: position 5 puts row 4 at the top, leaving one
        // row above the checked one; positions 0 and 1 are already visible at the top.
        if (defaultPositie > 1) {
            int tempDefaultPostie = defaultPositie;
            listView.setSelection(tempDefaultPostie - 1);   // -1 om 1 boven de default-positie te beginnen te lezen
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int i, long arg3) {
                // A tap fills the name field with the row's name, reveals the editor and OK, and
                // records the record number and position used by OK and by the saved state.
                et.setText(groupInfo.get(i).getName());
                et.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);
                wn.setVisibility(View.VISIBLE);
                ln.setVisibility(View.VISIBLE);
                recordNummer = groupInfo.get(i).getRecordnr();
                defaultPositie = i;
            }
        });
    }
    // Instance state
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only type, recordNummer and defaultPositie are saved; typeKeuze is rebuilt from type in
        // onCreate and the list itself is reloaded from the database.
        outState.putInt(KEY_TYPE, type);
        outState.putInt(KEY_RECNR, recordNummer);
        outState.putInt(KEY_DPOS, defaultPositie);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.widget_configure, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The licence item opens the Licences screen, the home item behaves like Back, and any
        // other item goes to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_licence) {
            Intent intent = new Intent(this, Licences.class);
            startActivity(intent);
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
