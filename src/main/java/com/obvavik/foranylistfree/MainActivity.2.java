package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Main list screen. Its state is kept in public static fields shared with the list view, adapter
 * and other screens, and it survives the restarts this screen uses in place of switching content.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener {
    public static TabHost thost;

    public static DynamicListView listView;
    public static ArrayList<Integer> positie;
    public static int niveau;
    public static ArrayList<Integer> bovenste;

    private ImageButton bLock;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    String[] menutitles;
    TypedArray menuIcons;

    private List<RowItem> rowItems;
    private MenuArrayAdapter smAdapter;
    public static StableArrayAdapter adapter;

    static boolean doSave;
    public static boolean alfabetisch;
    public static boolean changed;
    private boolean restoreMeldingOK;
    private boolean initieel;
    public static boolean forward = true;

    private View vLockLine;
    private View vNewLine;
    public static boolean today;
    private boolean hasNavBar;
    public static boolean parentIsPerloc;
    public static boolean perloc;
    public static boolean locaties;
    public static int parent;
    public static int totaal;
    private int orientatie;
    boolean multiWindow;
    public static boolean search;
    public static boolean uitleg;
    public static boolean extra;

    public static ImageButton archiveButton;
    public static ImageButton bOrder;
    public static ImageButton lockButton;
    ImageButton plusButton;

    private int lastTab;

    public static boolean isOrientationEnabled;

    public static boolean rtl;
    public static Drawable folder_symbol;

    public static boolean metIntentGestart;
    private int alarmRecordNummer;

    public static int textSizeCorrectie;
    public static int deviceTextSizeCorrectie;
    public static ImageButton bUpdate;
    Boolean[] isMenuOptie;
    boolean cameraIcon;
    boolean contactsIcon;
    public static int mItemSelected = -1;
    public static boolean topFlag;
    public static Button bUitleg;
    private boolean falVandaagGebruikt;
    Boolean longClick;

    static int goodwill;
    public static boolean justEdit;
    public static boolean widget;
    public static boolean locked;
    public static boolean saveInBackground;
    public static boolean rodePlusKnopMeldingOK;
    public static DynamicListView.SwipeLeftOption swipeLeftOption;
    public static int swipeLeft;
    public static boolean showLinks;
    public static int cBoxSetting;
    public static int startInSetting;
    public static boolean repeatTodayMeldingOK;
    public static boolean active;
    public static boolean includeCrossed;
    public static boolean includeSubLists;
    public static boolean hideCrossed;
    public static boolean shopList;
    public static boolean vingerafdrukScanner;
    public static boolean extraRightMargin;
    public static Boolean oneHand;
    public static boolean isTablet;
    public static boolean searchPerloc;

    public static boolean autoRemovePictures;
    public static boolean moveVinkjesToBottom;

    public static boolean saveBattery;
    LinearLayout fabButtons;

    public static int folderCode;
    int fabColorCode;
    public static boolean is24;
    public static boolean tijdalarm;
    public static boolean regelHoogte;
    public static int minimumRegelHoogte;
    public static int rechterMarge;
    public static boolean checklistDoorhalen;
    public static EditText sqlName;
    public static EditText etZoekPerloc;
    public static boolean vierTabs;
    public static int groepItemsPerLoc;
    public static int lijstKleur;
    public static boolean uitleg4;
    public static int autoSort;
    public static double density;
    public static int scrollSpeed;

    public static int pointerColor;
    public static int defaultTextColor;
    public static int tab_aan;
    public static int tab_uit;
    public static int achtergrond;
    public static int tabTextColor;
    LinearLayout navigatieBalk;

    public static int dikte = 6; // in pixels
    public static int hoogte = 2; // in pixels
    public static int tabHoogte = 144;
    public static int pressedColor;
    public static int groupColor;
    LinearLayout navllBeginscherm;
    LinearLayout navllZoeken;
    LinearLayout navllIngepland;
    LinearLayout navllLocaties;
    LinearLayout navllPersonen;
    public static int selectedBottomNavigationItem;

    SharedPreferences voorkeuren;

    /**
     * Passes the drawer row position to updateDisplay_2.
     */
    class SlideitemListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            updateDisplay_2(position);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initieel survives recreation so the start-up reset below runs only on a real first
        // start.
        if (savedInstanceState != null)
            initieel = savedInstanceState.getBoolean("initieel");
        active = true;
        searchPerloc = false;

        try {
            // A value of 1 means the user has auto-rotate on. A missing setting is treated as off,
            // and the requested orientation is then left alone.
            isOrientationEnabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            isOrientationEnabled = false;
        }
        if (isOrientationEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        rtl = false;
        // Layout direction comes from the default locale and is only checked from API 17. Below
        // that, text is always left-to-right.
        if (Build.VERSION.SDK_INT >= 17) {
            rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }

        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
        // a list colour set for this list overrides the chosen theme
        if (lijstKleur != 0 && lijstKleur <= 9) {
            themeUtils.sTheme = lijstKleur;
        } else {
            themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        }
        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);
        alfabetisch = voorkeuren.getBoolean("groepalfabetisch", false);
        uitleg = voorkeuren.getBoolean("uitleg", false);
        extra = voorkeuren.getBoolean("extra", false);

        groepItemsPerLoc = voorkeuren.getInt("groepitemsperloc", 0);
        restoreMeldingOK = voorkeuren.getBoolean("restoremeldingok", false);
        rodePlusKnopMeldingOK = voorkeuren.getBoolean("rodePlusKnopMeldingOK", false);
        repeatTodayMeldingOK = voorkeuren.getBoolean("repeatTodayMeldingOK", false);
        includeCrossed = voorkeuren.getBoolean("includeCrossed", true);
        includeSubLists = voorkeuren.getBoolean("includeSubLists", true);
        regelHoogte = voorkeuren.getBoolean("rowminheight", false);
        falVandaagGebruikt = voorkeuren.getBoolean("falVandaagGebruikt", false);
        vingerafdrukScanner = voorkeuren.getBoolean("vingerafdrukScanner", false);
        extraRightMargin = voorkeuren.getBoolean("extraRightMargin", false);
        oneHand = voorkeuren.getBoolean("oneHandSetting", false);
        hasNavBar = voorkeuren.getBoolean("hasNavigationBar", false);
        // The battery-saving default is on below Android 10 and off from Android 10 on. A stored
        // value always wins.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveBattery = voorkeuren.getBoolean("saveBattery", true);
        } else {
            saveBattery = voorkeuren.getBoolean("saveBattery", false);
        }

        double tempValue = getResources().getDisplayMetrics().density;
        density = tempValue;
        tabHoogte = (int) (48 * tempValue);
        hoogte = (int) tempValue;
        dikte = 2 * hoogte;
        if (regelHoogte) {
            minimumRegelHoogte = (int) (36 * tempValue);
            rechterMarge = (int) (5 * tempValue);
        }
        is24 = DateFormat.is24HourFormat(MainActivity.this);
        isTablet = voorkeuren.getBoolean("isTablet", false);
        goodwill = voorkeuren.getInt("goodwill", 0);
        showLinks = voorkeuren.getBoolean("autolink", true);
        autoRemovePictures = voorkeuren.getBoolean("autoRemovePictures", true);
        moveVinkjesToBottom = voorkeuren.getBoolean("moveVinkjesToBottom", false);
        checklistDoorhalen = voorkeuren.getBoolean("checklistTekstDoorhalen", true);
        cBoxSetting = voorkeuren.getInt("cBoxSetting", 1);
        startInSetting = voorkeuren.getInt("startInSetting", 2);
        swipeLeft = voorkeuren.getInt("swipeleftoptie", 3);
        textSizeCorrectie = voorkeuren.getInt("TextSizeCorrectie", 0);
        // The device correction adds to the user's text size correction rather than replacing it.
        deviceTextSizeCorrectie = textSizeCorrectie + voorkeuren.getInt("deviceTextSizeCorrectie", 0);
        scrollSpeed = voorkeuren.getInt("ScrollSpeed", 0);

        // Only 1, 2 and 3 are mapped. Any other stored value leaves swipeLeftOption at whatever
        // this static field already held.
        switch (swipeLeft) {
            case 1:
                swipeLeftOption = DynamicListView.SwipeLeftOption.STRIKE_OUT;
                break;
            case 2:
                swipeLeftOption = DynamicListView.SwipeLeftOption.MOVE_UP;
                break;
            case 3:
                swipeLeftOption = DynamicListView.SwipeLeftOption.SO_TODAY;
                break;
        }
        orientatie = getResources().getConfiguration().orientation;

        multiWindow = false;
        // isInMultiWindowMode exists only from API 24. Older devices are always treated as full
        // screen.
        if (Build.VERSION.SDK_INT >= 24) {
            multiWindow = isInMultiWindowMode();
        }

        // Four tabs: on a tablet, unless it is in portrait multi-window mode; on a phone, only in
        // landscape outside multi-window mode.
        vierTabs = false;
        if (isTablet) {
            if (!multiWindow || orientatie != Configuration.ORIENTATION_PORTRAIT) {
                vierTabs = true;
            }
        } else {
            if (!multiWindow && orientatie == Configuration.ORIENTATION_LANDSCAPE) {
                vierTabs = true;
            }
        }
        folderCode = themeUtils.getFolderCode(voorkeuren, themeUtils.sTheme);
        folder_symbol = themeUtils.getFolderSymbol(this, folderCode, themeUtils.sTheme);
        // themeUtils.sTheme indexes every Constants colour and drawable array, so it must stay
        // within their length.
        tab_aan = Constants.TABON[themeUtils.sTheme];
        tab_uit = Constants.TABOFF[themeUtils.sTheme];
        defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
        achtergrond = Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
        tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
        pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
        groupColor = Color.parseColor(Constants.group[themeUtils.sTheme]);


        // Kept before setContentView: a theme applied after inflation does not reach views that
        // are already inflated.
        themeUtils.onActivityCreateSetTheme(MainActivity.this);
        setContentView(R.layout.activity_mainactivity);

        initToolBar();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        setupPopup();

        // Edit-only start: none of the tabs, list or listeners below are set up for this instance.
        if (justEdit) {
            prepareChangeItem();
            return;
        }

        if (widget) {
            prepareChangeItemWidget();
        }
        bUitleg = (Button) findViewById(R.id.bMAUitleg);
        if (Build.VERSION.SDK_INT >= 21) {
            bUitleg.setStateListAnimator(null);
            bUitleg.setTypeface(null, Typeface.NORMAL);
        }
        menutitles = getResources().getStringArray(R.array.titles);
        menuIcons = getResources().obtainTypedArray(R.array.icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.slider_list);

        // isMenuOptie must hold at least as many entries as the titles array, one flag per drawer
        // row.
        rowItems = new ArrayList<RowItem>();
        for (int i = 0; i < menutitles.length; i++) {
            // getResourceId yields -1 for a row without an icon.
            RowItem items = new RowItem(menutitles[i], menuIcons.getResourceId(i, -1), isMenuOptie[i]);
            rowItems.add(items);
        }

        // The typed array is released here and must not be read afterwards.
        menuIcons.recycle();

        smAdapter = new MenuArrayAdapter(getApplicationContext(), rowItems);
        mDrawerList.setAdapter(smAdapter);
        mDrawerList.setOnItemClickListener(new SlideitemListener());

        thost = (TabHost) findViewById(R.id.thMain);
        thost.setup();
        // All four tabs are always added. In two-tab mode tabs 2 and 3 are hidden, never removed,
        // so indices 0..3 stay valid for the child lookups and touch listeners below. The tags
        // tag3..tag6 are matched by the tab change listener.
        TabHost.TabSpec spec = thost.newTabSpec("tag3");
        spec.setContent(R.id.tToday);
        spec.setIndicator(getString(R.string.algemeen_0015));
        thost.addTab(spec);

        spec = thost.newTabSpec("tag4");
        spec.setContent(R.id.tAll);
        spec.setIndicator(getString(R.string.algemeen_0020));
        thost.addTab(spec);

        spec = thost.newTabSpec("tag5");
        spec.setContent(R.id.tLocations);
        spec.setIndicator(getString(R.string.algemeen_0025));
        thost.addTab(spec);

        spec = thost.newTabSpec("tag6");
        spec.setContent(R.id.tPersons);
        spec.setIndicator(getString(R.string.algemeen_0030));
        thost.addTab(spec);
        thost.getTabWidget().setDividerDrawable(null);

        navigatieBalk = findViewById(R.id.navigation_bar);
        // A fresh start (not a widget start) resets to the notes root. startInSetting 1 opens on
        // the today tab; any other value opens on all notes.
        if (initieel && !widget) {
            DynamicListView.oranje = false;
            initieel = false;
            parent = 0;
            locaties = false;
            perloc = false;
            if (startInSetting == 1) {
                today = true;
            } else {
                today = false;
            }
        } else {
            forward = true;
        }

        // Started by a restart or notification: the target list comes from the extras and
        // overrides the reset above. Any failure while reading them is printed and swallowed.
        // Fields assigned before the failure keep their new values, and the tab is left at its
        // default.
        if (metIntentGestart) {
            DynamicListView.oranje = false;
            try {
                Intent intent = getIntent();
                alarmRecordNummer = intent.getIntExtra("recordnummer", 0);
                Bundle extras = intent.getExtras();
                parent = extras.getInt("sleutel1");
                today = extras.getBoolean("sleutel2");
                locaties = extras.getBoolean("sleutel3");
                perloc = extras.getBoolean("sleutel4");

                if (extras.getInt("menuoptiecode", 0) == 1) {
                    folderStructure();
                }

                // Tab index differs by mode. With two tabs, per-location views reuse tabs 0 and 1,
                // and their titles are swapped further down. With four tabs, locations and persons
                // use tabs 2 and 3. maakBeginschermWit only marks the start screen when the shown
                // tab matches startInSetting (1 = today tab, 2 = all-notes tab).
                if (!vierTabs) {
                    if (perloc) {
                        if (locaties) {
                            thost.setCurrentTab(0);
                            maakLocatiesWit();
                        } else {
                            thost.setCurrentTab(1);
                            maakPersonenWit();
                        }
                    } else {
                        if (today) {
                            thost.setCurrentTab(0);
                            if (startInSetting == 1) {
                                maakBeginschermWit();
                            }
                        } else {
                            thost.setCurrentTab(1);
                            if (startInSetting == 2) {
                                maakBeginschermWit();
                            }
                        }
                    }
                } else {
                    if (perloc) {
                        if (locaties) {
                            thost.setCurrentTab(2);
                            maakLocatiesWit();
                        } else {
                            thost.setCurrentTab(3);
                            maakPersonenWit();
                        }
                    } else {
                        if (today) {
                            thost.setCurrentTab(0);
                            if (startInSetting == 1) {
                                maakBeginschermWit();
                            }
                        } else {
                            thost.setCurrentTab(1);
                            if (startInSetting == 2) {
                                maakBeginschermWit();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!vierTabs) {
                if (perloc) {
                    // On this path, per-location mode always forces today off. The intent path
                    // above takes today from the extras.
                    today = false;
                    if (locaties) {
                        thost.setCurrentTab(0);
                        maakLocatiesWit();
                    } else {
                        thost.setCurrentTab(1);
                        maakPersonenWit();
                    }
                } else {
                    if (today) {
                        thost.setCurrentTab(0);
                        if (startInSetting == 1) {
                            maakBeginschermWit();
                        }
                    } else {
                        thost.setCurrentTab(1);
                        if (startInSetting == 2) {
                            maakBeginschermWit();
                        }
                    }
                }
            } else {
                if (perloc) {
                    today = false;
                    if (locaties) {
                        thost.setCurrentTab(2);
                        maakLocatiesWit();
                    } else {
                        thost.setCurrentTab(3);
                        maakPersonenWit();
                    }
                } else {
                    if (today) {
                        thost.setCurrentTab(0);
                        if (startInSetting == 1) {
                            maakBeginschermWit();
                        }
                    } else {
                        thost.setCurrentTab(1);
                        if (startInSetting == 2) {
                            maakBeginschermWit();
                        }
                    }
                }
            }
        }
        lastTab = thost.getCurrentTab();
        // The size is in sp. Example: a correction of 2 gives 17sp tab titles.
        final int finalTekstGrootte = 15 + textSizeCorrectie;
        if (!vierTabs) {
            thost.getTabWidget().getChildAt(0).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(1).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
            thost.getTabWidget().getChildAt(3).setVisibility(View.GONE);

            TextView titleView = (TextView) thost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
            titleView.setTextColor(tabTextColor);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(finalTekstGrootte);
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setAllCaps(false);
            if (perloc) {
                titleView.setText(R.string.algemeen_0025);
            } else {
                titleView.setText(getString(R.string.algemeen_0015));
            }
            titleView = (TextView) thost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            titleView.setTextColor(tabTextColor);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(finalTekstGrootte);
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setAllCaps(false);
            if (perloc) {
                titleView.setText(R.string.algemeen_0030);
            } else {
                titleView.setText(R.string.algemeen_0020);
            }
        } else {
            thost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
            thost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);
            thost.getTabWidget().getChildAt(0).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(1).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(2).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(2).getLayoutParams().height = tabHoogte;
            thost.getTabWidget().getChildAt(3).setBackgroundResource(tab_uit);
            thost.getTabWidget().getChildAt(3).getLayoutParams().height = tabHoogte;

            TextView tv = (TextView) thost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
            tv.setTextColor(tabTextColor);
            tv.setText(R.string.algemeen_0015);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(finalTekstGrootte);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setAllCaps(false);

            tv = (TextView) thost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
            tv.setTextColor(tabTextColor);
            tv.setGravity(Gravity.CENTER);
            tv.setText(R.string.algemeen_0020);
            tv.setTextSize(finalTekstGrootte);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setAllCaps(false);

            tv = ((TextView) thost.getTabWidget().getChildAt(2).findViewById(android.R.id.title));
            tv.setText(R.string.algemeen_0025);
            tv.setTextColor(tabTextColor);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(finalTekstGrootte);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setAllCaps(false);

            tv = ((TextView) thost.getTabWidget().getChildAt(3).findViewById(android.R.id.title));
            tv.setText(R.string.algemeen_0030);
            tv.setTextColor(tabTextColor);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(finalTekstGrootte);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setAllCaps(false);
        }
        // Every tab first gets the off background, then only the current one gets the on
        // background. Reversing this order would leave all tabs looking off.
        thost.getTabWidget().getChildAt(thost.getCurrentTab()).setBackgroundResource(tab_aan);

        sqlName = (EditText) findViewById(R.id.etItem3);
        if (rtl) {
            sqlName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            sqlName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        bUpdate = (ImageButton) findViewById(R.id.bUpdate3);
        bOrder = (ImageButton) findViewById(R.id.border);

        vLockLine = findViewById(R.id.vMALockLine);
        vNewLine = findViewById(R.id.llMAinvoerregel);
        bLock = (ImageButton) findViewById(R.id.bMALock);
        sqlName.setTextSize(18 + textSizeCorrectie);
        sqlName.setHorizontallyScrolling(false);
        sqlName.setMaxLines(3);

        // In locked mode the input line, navigation bar and drawer are disabled and the screen
        // stays on. Orientation is pinned to the current rotation so the locked list does not turn
        // while in use.
        if (locked) {
            navigatieBalk.setVisibility(View.GONE);
            vNewLine.setVisibility(View.GONE);
            vLockLine.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 1
                    break;
                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 0
                    break;
                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); // 9
                    break;
                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); // 8
                    break;
            }
        }

        fabButtons = findViewById(R.id.fab_buttons);
        archiveButton = findViewById(R.id.fab_archive);
        lockButton = (ImageButton) findViewById(R.id.fab_lock);
        plusButton = (ImageButton) findViewById(R.id.fab_add);
        // Colour code 2 takes the theme's second FAB drawable and colour. Every other code uses
        // the plain oval and the theme's selected colour.
        if (fabColorCode == 2) {
            archiveButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
            lockButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
            plusButton.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
            pointerColor = Color.parseColor(Constants.secondFabColor[themeUtils.sTheme]);
        } else {
            archiveButton.setBackgroundResource(R.drawable.oval);
            lockButton.setBackgroundResource(R.drawable.oval);
            plusButton.setBackgroundResource(R.drawable.oval);
            pointerColor = Color.parseColor(Constants.selected[themeUtils.sTheme]);
        }
        // setMargins takes left, top, right, bottom, so bottom here is the left margin and top the
        // bottom margin. The FAB area is therefore 205dp wide (275 − 70) and 92dp tall (152 − 60),
        // pinned near the lower right. Example: a 360×640dp screen at density 2 gives margins of
        // 170, 976, 140 and 120 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpHeight = metrics.heightPixels / metrics.density;
        float dpWidth = metrics.widthPixels / metrics.density;
        final float bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth - 275, this.getResources().getDisplayMetrics());
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight - 152, this.getResources().getDisplayMetrics());
        float right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, this.getResources().getDisplayMetrics());
        float top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(Math.round(bottom), Math.round(height), Math.round(right), Math.round(top));
        fabButtons.setLayoutParams(params);

        // Without uitleg the input line is permanently shown, and the navigation bar and FABs stay
        // hidden. The keyboard listener and bUpdate then leave this layout alone.
        if (!uitleg) {
            bUpdate.setImageResource(R.drawable.plus_long);
            cameraIcon = false;
            contactsIcon = false;
            navigatieBalk.setVisibility(View.GONE);
            fabButtons.setVisibility(View.GONE);
            vNewLine.setVisibility(View.VISIBLE);
        } else {
            setUpdateIcon(parent);
        }
        bUpdate.isHapticFeedbackEnabled();
        bOrder.setImageResource(R.drawable.top);
        bOrder.isHapticFeedbackEnabled();
        topFlag = false;

        mItemSelected = -1;

        // A negative parent means a locations or persons root. Only then is the search field
        // created, so etZoekPerloc must only be used while parent is below -1 or a search is
        // active.
        if (parent > -1) {
            sqlName.setHint(R.string.jma_0025);
        } else {
            initEtZoekPerloc();
            etZoekPerloc.setVisibility(View.VISIBLE);
            if (locaties) {
                sqlName.setHint(R.string.jma_0030);
            } else {
                sqlName.setHint(R.string.jma_0035);
            }
        }
        if (!widget) {
            makeList(parent);
        } else {
            makeListWidget(parent);
        }
        DynamicListView.eValidDelayedMsgId = 0;
        // Tabs never switch content in place. Each change restarts this activity and passes the
        // target list in sleutel1..4. In those ids, -3 is the locations root, -2 the persons root
        // and 0 the notes root. metIntentGestart makes the new instance read the extras rather
        // than the start settings.
        thost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                if (checkUitlegLocked()) {
                    return;
                }
                MainActivity.clearPositie();

                MainActivity.thost.getTabWidget().performHapticFeedback(0);
                boolean okToday = false, okLocaties = false, okPerloc = false;
                int id = -3;

                // With two tabs, per-location mode reuses tab 0 for locations and tab 1 for
                // persons. With four tabs the tag decides the target. The tags must stay equal to
                // those given to addTab, or a tab falls through to the persons default (-2).
                if (!vierTabs) {
                    if (perloc) {
                        okPerloc = true;
                        okLocaties = (MainActivity.thost.getCurrentTab() == 0);
                        id = (okLocaties ? -3 : -2);
                    } else {
                        okToday = (MainActivity.thost.getCurrentTab() == 0);
                        id = 0;
                    }
                } else {
                    id = -2;

                    if (arg0.equals("tag6")) {
                        okPerloc = true;
                    }
                    if (arg0.equals("tag5")) {
                        id = -3;
                        okPerloc = true;
                        okLocaties = true;
                    }
                    if (arg0.equals("tag4")) {
                        id = 0;
                    }
                    if (arg0.equals("tag3")) {
                        id = 0;
                        okToday = true;
                    }
                }
                // Opening the today tab clears notifications, except when tijdalarm is set.
                if (okToday && (!tijdalarm)) {
                    clearNotifications();
                }
                if (id > 0) {
                    DataBase sql = new DataBase(MainActivity.this);
                    sql.open();
                    // Takes bits 6 to 9 of the group value as a colour index from 0 to 15.
                    // Example: 0x0140 & 0x03C0 = 0x0140, and 0x0140 / 64 = 5.
                    int colorInt = sql.getGroupValue(id) & 0x03C0;
                    sql.close();
                    lijstKleur = colorInt / 64;
                } else {
                    lijstKleur = 0;
                }
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", id);
                intent.putExtra("sleutel2", okToday);
                intent.putExtra("sleutel3", okLocaties);
                intent.putExtra("sleutel4", okPerloc);
                metIntentGestart = true;
                saveInBackground = true;
                startActivity(intent);
                finish();
            }
        });

        // Only ACTION_UP on the tab that is already current acts: it goes back to that tab's root
        // and consumes the event. Every other touch returns false, so TabHost still performs
        // ordinary tab switches. lastTab is therefore recorded only after the start tab has been
        // set.
        thost.getTabWidget().getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (checkUitlegLocked()) {
                    return false;
                }
                switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // In two-tab per-location mode, tab 0 holds the locations list, so its
                        // root is the locations root.
                        if (lastTab == 0) {
                            MainActivity.thost.getTabWidget().getChildAt(0).performHapticFeedback(0);
                            if (perloc) {
                                naarRootLocaties();
                            } else {
                                naarRootVandaag();
                            }
                            return true;
                        }
                }
                return false;
            }
        });

        thost.getTabWidget().getChildAt(1).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (checkUitlegLocked()) {
                    return false;
                }
                switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastTab == 1) {
                            MainActivity.thost.getTabWidget().getChildAt(1).performHapticFeedback(0);
                            // In two-tab per-location mode, tab 1 holds the persons list.
                            if (perloc) {
                                naarRootPersonen();
                            } else {
                                naarRootAlleNotities();
                            }
                            return true;
                        }
                }
                return false;
            }
        });
        thost.getTabWidget().getChildAt(2).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (checkUitlegLocked()) {
                    return false;
                }
                switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastTab == 2) {
                            MainActivity.thost.getTabWidget().getChildAt(2).performHapticFeedback(0);
                            naarRootLocaties();
                            return true;
                        }
                }
                return false;
            }
        });

        thost.getTabWidget().getChildAt(3).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (checkUitlegLocked()) {
                    return false;
                }
                switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (lastTab == 3) {
                            MainActivity.thost.getTabWidget().getChildAt(3).performHapticFeedback(0);
                            naarRootPersonen();
                            return true;
                        }
                }
                return false;
            }
        });

        // Layout swaps on keyboard changes apply only with uitleg. While typing, the bars and FABs
        // are hidden and rotation is frozen.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (uitleg) {
                    if (isOpen) {
                        navigatieBalk.setVisibility(View.GONE);
                        if (!searchPerloc) {
                            vNewLine.setVisibility(View.VISIBLE);
                        }
                        fabButtons.setVisibility(View.GONE);
                        if (isOrientationEnabled) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                        }
                    } else {
                        // A value of 1 means a hardware keyboard is exposed. In that case the add
                        // flow in bUpdate restores the bars itself, so they are not restored here.
                        if (getResources().getConfiguration().hardKeyboardHidden != 1) {
                            vNewLine.setVisibility(View.GONE);
                            navigatieBalk.setVisibility(View.VISIBLE);
                            fabButtons.setVisibility(View.VISIBLE);
                            if (isOrientationEnabled && !searchPerloc) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }
                        sqlName.clearFocus();
                        // etZoekPerloc exists only under a locations or persons root, which is why
                        // its focus is cleared only there.
                        if (parent < -1) {
                            etZoekPerloc.clearFocus();
                        }
                    }
                }
            }

        });

        // Gaining focus drops any pending undo. Losing focus while the field is visible takes it
        // straight back, so typed keys always reach the input line.
        sqlName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DynamicListView.discardUndo();
                } else {
                    if (sqlName.getVisibility() == View.VISIBLE) {
                        sqlName.requestFocus();
                    }
                }
            }
        });

        // Consuming Done stops the default action, so the soft keyboard stays open for the next
        // entry.
        sqlName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return false;
            }
        });

        sqlName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // An empty field shows the list's action icon again (camera or contacts). Any text
            // switches to the plain add icon. Nothing changes without uitleg.
            @Override
            public void afterTextChanged(Editable s) {
                if (!uitleg) {
                    return;
                }
                if (s.length() == 0) {
                    setUpdateIcon(parent);
                } else {
                    if (cameraIcon || contactsIcon) {
                        bUpdate.setImageResource(R.drawable.plus_long);
                        cameraIcon = false;
                        contactsIcon = false;
                    }
                }
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A failed lookup means the shown row no longer matches mItemList2. The screen is
                // rebuilt instead of acting on a wrong row.
                MainActivity.listView.setItemChecked(position, false);
                boolean group;
                int ri = 0;
                try {
                    group = DynamicListView.mItemList2.get(position).getGroup();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.algemeen_0110), Toast.LENGTH_SHORT).show();
                    recreate();
                    return;
                }
                // In one-hand mode a tap on a group opens it. While locked this is allowed only in
                // shopping mode, and only for groups whose value has bit 0x0010 set.
                if (oneHand && (group)) {
                    if (locked) {
                        if (!shopList) {
                            return;
                        } else {
                            DataBase sql = new DataBase(MainActivity.this);
                            sql.open();
                            int colorInt = sql.getGroupValue(DynamicListView.mItemList2.get(position).getRecordnr());
                            sql.close();
                            if ((colorInt & 0x0010) != 0x0010) {
                                return;
                            }
                        }
                    }
                    // A level outside the stored positions resets the position stack before
                    // descending.
                    if (niveau <= -1 || niveau >= bovenste.size()) {
                        MainActivity.clearPositie();
                    }
                    listView.performHapticFeedback(0);
                    // While searching, the tapped row's position does not match the full list. ri
                    // becomes the record's index among the parent's records, and stays 0 when the
                    // record is not found.
                    if (searchPerloc) {
                        ArrayList<Integer> temp = new ArrayList<Integer>();

                        DataBase sql = new DataBase(MainActivity.this);
                        sql.open();
                        temp = sql.getRecordnummers(MainActivity.parent, false);
                        sql.close();

                        for (int index = 0; index < temp.size(); index++) {
                            if (DynamicListView.mItemList2.get(position).getRecordnr() == temp.get(index)) {
                                ri = index;
                                break;
                            }
                        }
                    } else {
                        ri = position;
                    }

                    // vraag om vingerafdruk
                    if (vingerafdrukScanner) {
                        if (DynamicListView.mItemList2.get(position).getSecured()) {
                            Support.fingerPrintRequired(MainActivity.this, ri, DynamicListView.mItemList2.get(position).getRecordnr(), 1);
                        } else {
                            Support.jumpToSubFolder(MainActivity.this, ri, DynamicListView.mItemList2.get(position).getRecordnr(), searchPerloc);
                        }
                    } else {
                        Support.jumpToSubFolder(MainActivity.this, ri, DynamicListView.mItemList2.get(position).getRecordnr(), searchPerloc);
                    }
                } else {
                    // A tap on an item or non-one-hand group either strikes it out (locked
                    // shopping mode) or opens it for editing. Editing is started with request code
                    // 1, and doSave is cleared first.
                    if (uitleg || uitleg4) {
                        if (locked) {
                            if (shopList && (!oneHand || (!DynamicListView.mItemList2.get(position).getGroup()))) {
                                handleStrikeOut(position);
                            }
                        } else {
                            DynamicListView.discardUndo();
                            if (searchPerloc) {
                                int recordnummer;
                                recordnummer = DynamicListView.mItemList2.get(position).getRecordnr();
                                etZoekPerloc.setText("");

                                // zoek de positie van het item in de volledige lijst
                                for (int index = 0; index < DynamicListView.mItemList2.size(); index++) {
                                    if (recordnummer == DynamicListView.mItemList2.get(index).getRecordnr()) {
                                        position = index;
                                        break;
                                    }
                                }
                                // Scrolls so that the found row sits two rows below the top.
                                listView.setSelection(position - 2);
                            }
                            MainActivity.maakOranje(position);
                            Intent intent = new Intent(MainActivity.this, ChangeItem.class);
                            intent.putExtra("key1", position);
                            doSave = false;
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            }
        });

        bLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bLock.performHapticFeedback(0);
                locked = false;
                hideCrossed = false;

                // The restart keeps the current list and only drops the lock, so the list's own
                // colour is looked up again.
                lijstKleur = Support.getLijstKleur(MainActivity.this, parent);

                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", parent);
                intent.putExtra("sleutel2", today);
                intent.putExtra("sleutel3", locaties);
                intent.putExtra("sleutel4", perloc);
                metIntentGestart = true;
                startActivity(intent);
                finish();
            }
        });

        archiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                archiveButton.performHapticFeedback(0);
                // saveInBackground is cleared because this instance finishes and saves before the
                // archive opens.
                doSave = true;
                saveInBackground = false;
                Archief.vanuitAdapterGestart = false;
                Intent intent = new Intent(MainActivity.this, ArchiefShop.class);
                startActivity(intent);
                finish();
            }
        });

        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lockButton.performHapticFeedback(0);
                lock();
                hideCrossed = true;
            }
        });

        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While searching, the plus button only clears the search text.
                if (searchPerloc) {
                    etZoekPerloc.setText("");
                    return;
                }
                plusButton.performHapticFeedback(0);
                if (locked && shopList) {
                    recreate();
                } else {
                    sqlName.clearFocus();

                    // In multi-window mode the button toggles between the input line and the
                    // navigation bar, hiding or showing the keyboard to match.
                    if (multiWindow) {
                        if (vNewLine.getVisibility() == View.VISIBLE) {
                            vNewLine.setVisibility(View.GONE);
                            navigatieBalk.setVisibility(View.VISIBLE);
                            fabButtons.setVisibility(View.VISIBLE);
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(sqlName.getWindowToken(), 0);
                            sqlName.clearFocus();
                        } else {
                            navigatieBalk.setVisibility(View.GONE);
                            vNewLine.setVisibility(View.VISIBLE);
                            fabButtons.setVisibility(View.GONE);
                            sqlName.requestFocus();
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(sqlName, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else {
                        sqlName.requestFocus();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(sqlName, InputMethodManager.SHOW_IMPLICIT);

                        // With a hardware keyboard exposed, the keyboard listener may not run, so
                        // the input line is shown here directly and rotation is frozen.
                        if (getResources().getConfiguration().hardKeyboardHidden == 1) {
                            vNewLine.setVisibility(View.VISIBLE);
                            navigatieBalk.setVisibility(View.GONE);
                            fabButtons.setVisibility(View.GONE);
                            if (isOrientationEnabled) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            }
                        }
                    }
                }
            }
        });

        plusButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!uitleg) {
                    return true;
                }
                if (searchPerloc) {
                    return true;
                }
                // The first long press records that the button's hint has been seen, so the camera
                // hint dialog in bUpdate is skipped from then on.
                if (!rodePlusKnopMeldingOK) {
                    rodePlusKnopMeldingOK = true;
                    SharedPreferences.Editor editor = voorkeuren.edit();
                    editor.putBoolean("rodePlusKnopMeldingOK", true);
                    editor.commit();
                }
                // Under a locations or persons root, a long press adds at once. longClick makes
                // bUpdate take its long-press path with an empty name.
                if (parent < -1) {
                    sqlName.setText( "");
                    longClick = true;
                    bUpdate.performClick();
                    return true;
                }
                View layout = View.inflate(MainActivity.this, R.layout.toevoegen_bijlage, null);
                ImageButton bVoice = (ImageButton) layout.findViewById(R.id.bVoice);
                ImageButton bVideo = (ImageButton) layout.findViewById(R.id.bVideo);
                ImageButton bCamera = (ImageButton) layout.findViewById(R.id.bPhoto);
                ImageButton bSong = (ImageButton) layout.findViewById(R.id.bMusic);

                ((TextView) layout.findViewById(R.id.bVoiceText)).setTextSize(textSizeCorrectie + 14);
                ((TextView) layout.findViewById(R.id.bVideoText)).setTextSize(textSizeCorrectie + 14);
                ((TextView) layout.findViewById(R.id.bPhotoText)).setTextSize(textSizeCorrectie + 14);
                ((TextView) layout.findViewById(R.id.bMusicText)).setTextSize(textSizeCorrectie + 14);

                final Dialog dialog = new Dialog(MainActivity.this);

                // The title feature must be requested before setContentView, or the window rejects
                // it.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(layout);
                dialog.show();
                bVoice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Voice needs both storage and audio. The request code (4 here; 3, 5 and 6
                        // elsewhere) is what onRequestPermissionsResult receives to tell these
                        // requests apart. The dialog closes in every case.
                        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean cameraPermission1 = (result1 == PackageManager.PERMISSION_GRANTED);
                        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
                        boolean cameraPermission = (result == PackageManager.PERMISSION_GRANTED);
                        if (!cameraPermission1 || !cameraPermission) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    },
                                    4);
                        } else {
                            voiceRecording();
                        }
                        dialog.dismiss();
                    }
                });

                bSong.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean cameraPermission1 = (result1 == PackageManager.PERMISSION_GRANTED);
                        if (cameraPermission1) {
                            pickMusicFile();
                        } else {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    5);
                        }
                        dialog.dismiss();
                    }
                });

                bVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!uitleg) {
                            return;
                        }
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            boolean cameraPermission = (result == PackageManager.PERMISSION_GRANTED);

                            // The video dialog only closes when recording starts. It stays open
                            // while permission is asked for or when there is no camera.
                            if (!cameraPermission) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        3);
                            } else {
                                filmpjeMaken();
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.jma_0250), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                bCamera.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // An empty name makes bUpdate run the list's icon action instead of
                            // adding an item.
                            sqlName.setText( "");
                            bUpdate.performClick();
                            dialog.dismiss();
                    }
                });
                return true;
            }
        });

        // Moves the insertion point. -1 shows the top icon, and new items go to position 0. Any
        // other value shows the bottom icon and selects that row. A press with topFlag set clears
        // the selection first, so it always ends on -1. On an empty list the bottom branch
        // computes size − 1 = -1, so the bottom icon shows while the insertion point stays at the
        // top.
        bOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicListView.discardUndo();
                if (!topFlag) {
                    bOrder.performHapticFeedback(0);
                }
                if (topFlag) {
                    if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                        DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                    DynamicListView.oranje = false;
                    mItemSelected = 0;
                }
                if (mItemSelected == -1) {
                    mItemSelected = DynamicListView.mItemList2.size() - 1;
                    bOrder.setImageResource(R.drawable.bottom);
                    if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                        DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                    DynamicListView.oranje = true;
                } else {
                    if (mItemSelected > -1) {
                        if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                            DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                        }
                        adapter.notifyDataSetChanged();
                        DynamicListView.oranje = false;
                    }
                    bOrder.setImageResource(R.drawable.top);
                    mItemSelected = -1;
                }
            }
        });

        bUpdate.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flag suppresses the haptic tick, and after the add the keyboard stays open
                // for the next entry.
                longClick = true;
                bUpdate.performClick();
                return true;
            }
        });

        bUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClick) {
                    bUpdate.performHapticFeedback(0);
                }

                DynamicListView.discardUndo();

                // Carriage returns and surrounding blanks are removed, so a whitespace-only entry
                // counts as empty and never creates an item.
                String sqlName1 = sqlName.getText().toString().replace("\r", "").trim();
                if (sqlName1.equals("")) {
                    if (!uitleg) {
                        return;
                    }
                    // Empty input with the camera icon, or a long press with the contacts icon,
                    // takes a photo. The flag is cleared here because this path returns before the
                    // normal reset.
                    if (cameraIcon || (contactsIcon && (longClick))) {
                        longClick = false;
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                            int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            boolean cameraPermission = (result == PackageManager.PERMISSION_GRANTED);

                            if (!cameraPermission) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        3);
                            } else {
                                // The first use shows a dialog that cannot be cancelled.
                                // Confirming stores the flag and then takes the photo.
                                if (!rodePlusKnopMeldingOK) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                    alertDialogBuilder.setMessage(getString(R.string.jma_0235));
                                    alertDialogBuilder.setTitle(getString(R.string.jma_0240));
                                    alertDialogBuilder.setPositiveButton(getString(R.string.algemeen_0050), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int button) {
                                            SharedPreferences.Editor editor = voorkeuren.edit();
                                            editor.putBoolean("rodePlusKnopMeldingOK", true);
                                            editor.commit();
                                            rodePlusKnopMeldingOK = true;
                                            MainActivity.this.fotoMaken();
                                        }
                                    });
                                    alertDialogBuilder.setCancelable(false);
                                    AlertDialog PIN = alertDialogBuilder.create();
                                    PIN.show();
                                } else {
                                    fotoMaken();
                                }
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.jma_0250), Toast.LENGTH_LONG).show();
                        }
                        return;
                    } else {
                        if (contactsIcon) {
                            if (parent != -2) {
                                return;
                            }
                            if (parent == -2) {
                                DataBase sql = new DataBase(MainActivity.this);
                                sql.open();
                                ArrayList<String> sqlNamen = sql.getAllGroupNames();
                                int perloc = sql.getAantalPerloc();
                                if (perloc > 10) {
                                    perloc = 10;
                                }
                                sql.close();
                                // Contacts may only be added under the persons root (parent -2).
                                // Per-location entries count at most 10. Example: 25 group names
                                // and 12 per-location entries give 25 − 1 − 10 = 14. With extra
                                // off the limit is 10, so the purchase message shows. If fewer
                                // than 10 per-location entries exist, this check never blocks.
                                int maxResult = extra ? 15 + goodwill : 10;
                                if (sqlNamen.size() - 1 - perloc >= maxResult && perloc >= 10) {
                                    koopMelding();
                                    return;
                                }
                            }
                            int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS);
                            boolean readContactsPermission = (result == PackageManager.PERMISSION_GRANTED);
                            if (!readContactsPermission) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.READ_CONTACTS},
                                        6);
                            } else {
                                pickContact();
                            }
                            return;
                        }
                    }
                }

                // Any positive result blocks the add; only result 1 also shows the purchase
                // message.
                int i = Support.controleerNoteNaam(MainActivity.this, sqlName1);

                if (i > 0) {
                    if (i == 1) {
                        koopMelding();
                    }
                    return;
                }

                if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(false);
                }
                // A selection outside -1 .. size − 1 is rebuilt from the order button's icon. The
                // bottom icon means append after the last row; any other icon means insert at the
                // top.
                if ((mItemSelected < -1) || (mItemSelected >= DynamicListView.mItemList2.size())) {
                    if (Support.checkImageResource(MainActivity.this, bOrder, R.drawable.bottom)) {
                        mItemSelected = DynamicListView.mItemList2.size() - 1;
                    } else {
                        mItemSelected = -1;
                    }
                }

                Item wia = new Item();
                wia.setName(sqlName1);
                wia.setParent(parent);
                // Inside a per-location list the item is stored under groepItemsPerLoc and linked
                // to the current location or person by a separate record.
                if (parentIsPerloc) {
                    wia.setParent(groepItemsPerLoc);
                }
                // The today mark is only set at the notes root.
                if (today & parent == 0) {
                    wia.setToday(true);
                }
                wia.setGroup(false);
                // Below -1 the parent is a locations or persons root, so new entries there are
                // groups.
                if (parent < -1) {
                    wia.setGroup(true);
                }

                DataBase sql = new DataBase(MainActivity.this);
                sql.open();
                long insertedId;
                insertedId = sql.createEntry(sqlName1, 10000, 0, Color.BLACK, wia.getParent(), wia.getToday(), wia.getGroup(), wia.getRepeat(), wia.getTime());
                wia.setRecordnr((int) insertedId);

                if (parentIsPerloc) {
                    insertedId = sql.createEntryPrilo(wia.getRecordnr(), parent, locaties, 0);
                    wia.setPrilonr((int) insertedId);
                }

                sql.close();

                // The new item goes directly after the selected row. A selection of -1 puts it at
                // index 0. After that the selection moves onto the new item, so repeated adds keep
                // their order. Example: with row 3 selected, the item lands at index 4, and 4
                // becomes the selection and is stored in positie[niveau].
                DynamicListView.mItemList2.add(mItemSelected + 1, wia);
                totaal++;
                toonParentName();
                sqlName.setText( null);
                mItemSelected++;
                if (niveau > -1 && niveau < positie.size()) {
                    positie.set(niveau, mItemSelected);
                }

                changed = true;
                // The icon shows whether the insertion point is at the end of the list or in
                // between.
                if (mItemSelected == DynamicListView.mItemList2.size() - 1) {
                    bOrder.setImageResource(R.drawable.bottom);
                } else {
                    bOrder.setImageResource(R.drawable.middle);
                }

                // A long-press add leaves the keyboard up. A normal add hides it and lets the
                // screen rotate again.
                if (longClick) {
                    longClick = false;
                } else {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(sqlName.getWindowToken(), 0);
                    if (isOrientationEnabled) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }

                if (multiWindow) {
                    vNewLine.setVisibility(View.GONE);
                    navigatieBalk.setVisibility(View.VISIBLE);
                    fabButtons.setVisibility(View.VISIBLE);
                }

                if (!uitleg) {
                    bUpdate.setImageResource(R.drawable.plus_long);
                    cameraIcon = false;
                    contactsIcon = false;
                } else {
                    setUpdateIcon(parent);

                    if (getResources().getConfiguration().hardKeyboardHidden == 1) {
                        vNewLine.setVisibility(View.GONE);
                        navigatieBalk.setVisibility(View.VISIBLE);
                        fabButtons.setVisibility(View.VISIBLE);
                    }
                }

                // After sorting by name, the new item is found again by record number. If it is
                // missing, the selection falls back to row 0.
                if (autoSort == 1) {
                    Collections.sort(DynamicListView.mItemList2, new SorteerItemOpNaam());
                    mItemSelected = 0;
                    // zoek het nieuwe item na het sorteren
                    for (int index = 0; index < DynamicListView.mItemList2.size(); index++) {
                        if (wia.getRecordnr() == DynamicListView.mItemList2.get(index).getRecordnr()) {
                            mItemSelected = index;
                            break;
                        }
                    }
                }

                // The adapter is refreshed before the selection is marked, so the mark lands on
                // the sorted position.
                StableArrayAdapter.refresh(DynamicListView.mItemList2);

                if (mItemSelected > -1 && mItemSelected < DynamicListView.mItemList2.size()) {
                    DynamicListView.mItemList2.get(mItemSelected).setSelected(true);
                }
                DynamicListView.oranje = true;
                adapter.notifyDataSetChanged();

                if (autoSort == 1) {
                    // controleer of Item met positie mItemSelected in beeld is
                    if (mItemSelected < listView.getFirstVisiblePosition() || mItemSelected > listView.getLastVisiblePosition()) {
                        // Brings the new row into view with two rows above it. Example: selection
                        // 10 scrolls to row 8; rows 0 to 2 scroll to themselves.
                        if (mItemSelected > 2) {
                            listView.setSelection(mItemSelected - 2);
                        } else {
                            listView.setSelection(mItemSelected);
                        }
                    }
                } else {
                    // Without sorting, the list only scrolls when the new item is first or last.
                    if (mItemSelected == DynamicListView.mItemList2.size() - 1 || mItemSelected == 0) {
                        listView.setSelection(mItemSelected);
                    }
                }
            }
        });

        navllIngepland = (LinearLayout) findViewById(R.id.nb_ll_ingepland);
        navllZoeken = (LinearLayout) findViewById(R.id.nb_ll_zoeken);
        navllBeginscherm = (LinearLayout) findViewById(R.id.nb_ll_beginscherm);
        navllLocaties = (LinearLayout) findViewById(R.id.nb_ll_locaties);
        navllPersonen = (LinearLayout) findViewById(R.id.nb_ll_personen);

        navllIngepland.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllIngepland.performHapticFeedback(0);
                doSave = true;
                saveInBackground = false;
                Intent intent = new Intent(MainActivity.this, Scheduled.class);
                Support.animateToNewActivity(MainActivity.this, intent, false);
            }
        });

        navllZoeken.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllZoeken.performHapticFeedback(0);
                doSave = true;
                saveInBackground = true;
                search = true;
                Zoeken.vanuitZoekAdapterGestart = false;
                Zoeken.eersteKeer = true;
                Intent intent = new Intent(MainActivity.this, Zoeken.class);
                Support.animateToNewActivity(MainActivity.this, intent, false);
            }
        });

        navllBeginscherm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllBeginscherm.performHapticFeedback(0);
                selectedBottomNavigationItem = 2;
                doSave = true;
                // true when the start screen is the today tab. Saving in the background is skipped
                // only when that start list is already shown.
                boolean id = (startInSetting == 1);

                if (id) {
                    if (!(parent == 0 && today)) {
                        saveInBackground = true;
                    } else {
                        saveInBackground = false;
                    }
                } else {
                    if (!(parent == 0 && !today)) {
                        saveInBackground = true;
                    } else {
                        saveInBackground = false;
                    }
                }
                lijstKleur = 0;
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", 0);
                intent.putExtra("sleutel2", id);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", false);
                // CLEAR_TOP removes instances above an existing one, so navigation does not stack
                // copies of this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                metIntentGestart = true;
                MainActivity.clearPositie();

                Support.animateToNewActivity(MainActivity.this, intent, true);

                finish();
            }
        });

        navllLocaties.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllLocaties.performHapticFeedback(0);
                selectedBottomNavigationItem = 3;
                // Saving in the background is skipped only when the locations root is already
                // shown.
                saveInBackground = !(parent == -3);
                lijstKleur = 0;
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", -3);
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", true);
                intent.putExtra("sleutel4", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                metIntentGestart = true;
                MainActivity.clearPositie();

                Support.animateToNewActivity(MainActivity.this, intent, true);
                finish();
            }
        });

        navllPersonen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUitlegLocked()) {
                    return;
                }
                navllPersonen.performHapticFeedback(0);
                selectedBottomNavigationItem = 4;
                // Saving in the background is skipped only when the persons root is already shown.
                saveInBackground = !(parent == -2);
                lijstKleur = 0;
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("sleutel1", -2);
                intent.putExtra("sleutel2", false);
                intent.putExtra("sleutel3", false);
                intent.putExtra("sleutel4", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                metIntentGestart = true;
                MainActivity.clearPositie();

                Support.animateToNewActivity(MainActivity.this, intent, true);

                finish();
            }
        });

        // A long press on the scheduled item opens the calendar instead of the scheduled list.
        navllIngepland.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Support.showCalendar(MainActivity.this);
                return true;
            }
        });
    }
}
