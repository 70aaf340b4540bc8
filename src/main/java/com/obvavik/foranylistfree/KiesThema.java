/*
 * A settings screen where the user picks a color theme and an alternate style for the floating
 * plus button, previewed on a scaled list built from fixed sample items. Each color button passes
 * a theme index from 1 to 9 to themeUtils.changeToTheme. bPlus flips a per-theme static flag
 * between 1 and 2, and getFabColorCode reads that flag to choose the button drawable, pointer
 * color and preview divider. Confirming stores the theme index and all flags in the "Preferences"
 * file, opens StartActivity and refreshes any home-screen widgets. Back, the toolbar and the home
 * item all go through the cancel button, which returns to MainActivity without writing
 * preferences.
 */
package com.obvavik.foranylistfree;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Much of the preview state sits in public static fields, so it outlives a single instance of this
 * activity within the process and other classes can reach it without a reference to this screen.
 */
public class KiesThema extends AppCompatActivity {

    /**
     * Per-theme button-style flags, one per theme: bPlus flips the current theme's flag,
     * getFabColorCode reads it and bKlaar stores all nine. A value of 2 selects the second
     * drawable and colors from Constants; any other value, including the default 0 of an unset
     * static int, gets the oval style.
     */
    public static int fabColorCodeWhite;
    public static int fabColorCodeBlack;
    public static int fabColorCodeYellow;
    public static int fabColorCodeBlue;
    public static int fabColorCodePink;
    public static int fabColorCodeDarkblue;
    public static int fabColorCodeSand;
    public static int fabColorCodeGrey;
    public static int fabColorCodePurple;

    /**
     * Per-theme folder codes are only read here, through getFolderCode; no code in this class
     * changes them, and bKlaar writes them back as they are.
     */
    public static int folderCodeWhite;
    public static int folderCodeBlack;
    public static int folderCodeYellow;
    public static int folderCodeBlue;
    public static int folderCodePink;
    public static int folderCodeDarkblue;
    public static int folderCodeSand;
    public static int folderCodeGrey;
    public static int folderCodePurple;

    /**
     * The flag values for the theme that is current in onCreate; bPlus and the reset menu action
     * refresh fabColorCode, and showList branches on it.
     */
    public static int fabColorCode;
    public static int folderCode;


    /**
     * Tab background resource ids for the active and inactive tab, filled from Constants in
     * onCreate; they are 0 until then, so setTabs must not run before that point.
     */
    private int thema_tab_aan = 0;
    private int thema_tab_uit = 0;
    /**
     * Set from secondFabColor when the current flag is 2, otherwise from Constants.selected;
     * onCreate, bPlus and the reset action all assign it, and it is not read anywhere in this
     * class.
     */
    public static int thema_pointerColor;
    public static int thema_DefaultTextColor;
    private int thema_tabTextColor = 0;
    private Button bKlaar;
    private Button bAnnuleer;
    private ImageButton bPlus;
    private TabHost themaThost ;
    private View thPreview;
    private ArrayList<Item> items;
    Toolbar toolbar;
    SharedPreferences voorkeuren;

    LinearLayout navigatieBalk;
    ImageButton navBeginschermIcon;
    TextView navBeginschermTekst;
    private AppWidgetManager appWidgetManager;

    /**
     * Steps run in a fixed order: the toolbar, then the flags, then the tabs (setCurrentTab before
     * setTabs), then the sample items before the first showList, and only after that are the click
     * listeners attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_kies_thema);

        initToolBar();


        // The same preference file that bKlaar writes to when the user confirms.
        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Both codes are keyed on themeUtils.sTheme, so they reflect whichever theme index is
        // current when this instance is created.
        fabColorCode = getFabColorCode(themeUtils.sTheme);
        folderCode = getFolderCode(themeUtils.sTheme);



        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>scherm dimensies<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        double scale = getResources().getDisplayMetrics().density;
        // Tab height is 48 dp in pixels: at density 2.75 this is (int)132.0 = 132 px, and at 1.5
        // it is 72 px.
        MainActivity.tabHoogte = (int)(48.0 * scale);
        // The cast truncates the density: 2.75 gives 2, 1.5 gives 1, and 0.75 gives 0. This value
        // later sets the divider height and the preview scale.
        MainActivity.hoogte =  (int)(scale);
        MainActivity.dikte = MainActivity.hoogte * 2;
        MainActivity.isTablet = getResources().getBoolean(R.bool.isTablet);
        bKlaar = (Button)findViewById(R.id.bSettingsOk);
        bAnnuleer = (Button)findViewById(R.id.bSettingsAnnuleer);
        bPlus = (ImageButton)findViewById(R.id.fab_kies_theme_plus);
        // The same branch appears again in the bPlus handler and in the reset menu action, so a
        // change to one must be made in all three.
        if(fabColorCode == 2) {
            bPlus.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
            thema_pointerColor= Color.parseColor(Constants.secondFabColor[themeUtils.sTheme]);
        } else {
            bPlus.setBackgroundResource(R.drawable.oval);
            thema_pointerColor= Color.parseColor(Constants.selected[themeUtils.sTheme]);
        }
        ImageButton bBlack = (ImageButton) findViewById(R.id.bblackbotton);
        ImageButton bYellow = (ImageButton) findViewById(R.id.byellowbotton);
        ImageButton bWhite = (ImageButton) findViewById(R.id.bwhitebotton);
        ImageButton bBlue = (ImageButton) findViewById(R.id.bbluebotton);
        ImageButton bPink = (ImageButton) findViewById(R.id.bpinkbotton);
        ImageButton bDarkblue = (ImageButton) findViewById(R.id.bdarkbluebotton);
        ImageButton bSand = (ImageButton) findViewById(R.id.bsandbotton);
        ImageButton bGrey = (ImageButton) findViewById(R.id.bgreybotton);
        ImageButton bPurple = (ImageButton) findViewById(R.id.bpurplebotton);


        // Button text is the shared size correction plus 16 sp; a correction of 2 gives 18 sp.
        bKlaar.setTextSize(MainActivity.textSizeCorrectie + 16);
        bAnnuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        int titelGrootte = MainActivity.textSizeCorrectie;
        // setStateListAnimator exists only from API 21, so the guard keeps these calls off older
        // devices.
        if (Build.VERSION.SDK_INT >= 21) {// no press animation, normal typeface
            bDarkblue.setStateListAnimator(null);
            bKlaar.setStateListAnimator(null);
            bAnnuleer.setStateListAnimator(null);
            bKlaar.setTypeface(null, Typeface.NORMAL );
            bAnnuleer.setTypeface(null, Typeface.NORMAL);
        }
        thPreview = findViewById(R.id.thPreview);
        themaThost = (TabHost) findViewById(R.id.thThema);
        // A TabHost obtained from a layout must have setup() called before any addTab call.
        themaThost.setup();
        // Four tabs are added in a fixed order, and setTabs addresses them by child index 0 to 3;
        // reordering or removing a tab would break that indexing.
        TabHost.TabSpec spec = themaThost.newTabSpec("tag3");
        spec.setContent(R.id.thema_tToday);
        spec.setIndicator(getString(R.string.algemeen_0015));
        themaThost.addTab(spec);

        spec = themaThost.newTabSpec("tag4");
        spec.setContent(R.id.thema_tAll);
        spec.setIndicator(getString(R.string.algemeen_0020));
        themaThost.addTab(spec);

        spec = themaThost.newTabSpec("tag5");
        spec.setContent(R.id.thema_tLocations);
        spec.setIndicator(getString(R.string.algemeen_0025));
        themaThost.addTab(spec);

        spec = themaThost.newTabSpec("tag6");
        spec.setContent(R.id.thema_tPersons);
        spec.setIndicator(getString(R.string.algemeen_0030));
        themaThost.addTab(spec);

        themaThost.getTabWidget().setDividerDrawable(null);
        // The current tab must be chosen before setTabs, which gives the active background to the
        // child at getCurrentTab(); here that is the second tab.
        themaThost.setCurrentTab(1 ) ;

        // Each Constants array is indexed by themeUtils.sTheme, so every one needs an entry for
        // each theme index in use, which is 0 to 9 in this class.
        thema_tab_aan = Constants.TABON[themeUtils.sTheme];
        thema_tab_uit = Constants.TABOFF[themeUtils.sTheme];
        thema_DefaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
        thema_tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
        setTabs();


        // The preview controls below are fixed images and a disabled input with only a hint, so
        // the user cannot type into the preview.
        ImageButton border = (ImageButton) findViewById(R.id.thema_border);
        border.setImageResource(R.drawable.middle);

        EditText etItem3 = (EditText)findViewById(R.id.thema_etItem3);
        etItem3.setHint(R.string.jma_0025);
        etItem3.setEnabled(false);
        ImageButton iBUpdate3 = (ImageButton) findViewById(R.id.thema_bUpdate3);
        iBUpdate3.setImageResource(R.drawable.camera);
        etItem3.setTextSize(MainActivity. textSizeCorrectie + 18);
        //navigatiebalk
        navigatieBalk = (LinearLayout) findViewById(R.id.thema_navigation_bar);
        // The start-screen entry of the navigation bar is tinted with navigation_bright, both icon
        // and text.
        navBeginschermIcon = (ImageButton)findViewById(R.id.nb_ib_beginscherm);
        navBeginschermIcon.setColorFilter(getResources().getColor(R.color.navigation_bright));
        navBeginschermTekst = (TextView)findViewById(R.id.nb_tv_beginscherm);
        navBeginschermTekst.setTextColor(getResources().getColor(R.color.navigation_bright));

        // Sample data for the preview: two group rows followed by four child rows. It is built
        // once per onCreate, reused by every showList call and never saved.
        items = new ArrayList<>();

        Item i1 = new Item();
        i1.setName(getString(R.string.jkt_0005));
        i1.setGroup(true);
        i1.setColor(Color.BLACK);
        i1.setSelected(false);
        i1.setAantal(15);
        items.add(i1);

        // The second group sets the extra fields that the first leaves at their defaults, so the
        // preview shows a group row with those options enabled.
        Item i2 = new Item();
        i2.setName(getString(R.string.jkt_0010));
        i2.setGroup(true);
        i2.setColor(0xFFEE1C24);
        i2.setSelected(false);
        i2.setAantal(6);
        i2.setRekenlijst(true);
        i2.setTotal(92.5);
        i2.setValuta(true);
        i2.setDecimalen(true);
        items.add(i2);

        Item child1 = new Item();
        child1.setName(getString(R.string.jkt_0015));
        child1.setGroup(false);
        child1.setColor(Color.BLACK);
        child1.setSelected(true);
        child1.setAantal(0);
        items.add(child1);

        Item child2 = new Item();
        child2.setName(getString(R.string.jkt_0020));
        child2.setGroup(false);
        child2.setColor(0xFF0099CC);
        child2.setSelected(false);
        child2.setAantal(0);
        items.add(child2);

        Item child3 = new Item();
        child3.setName(getString(R.string.jkt_0025));
        child3.setGroup(false);
        child3.setColor(Color.BLACK);
        child3.setSelected(false);
        child3.setAantal(0);
        child3.setAantalPerLoc(2);
        items.add(child3);

        Item child4 = new Item();
        child4.setName(getString(R.string.jkt_0030));
        child4.setGroup(false);
        child4.setColor(0xFF00A651);
        child4.setSelected(false);
        child4.setAantal(0);
        child4.setStrike(true);
        items.add(child4);
        // First render; it needs fabColorCode, items and thPreview to be set already.
        showList();


 //===========================================buttonclicks================================================
        //===========bKlaar===========
        bKlaar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm path: save, open StartActivity, refresh widgets, then close this screen.
                bKlaar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
               //------preferences opslaan------------
                SharedPreferences.Editor editor = voorkeuren.edit();
                // Writes the theme index plus all nine button flags and nine folder codes, 19 keys
                // in total.
                editor.putInt("thema", themeUtils.sTheme);
                editor.putInt("fabColorCodeBlack", fabColorCodeBlack);
                editor.putInt("fabColorCodeYellow", fabColorCodeYellow);
                editor.putInt("fabColorCodeWhite", fabColorCodeWhite);
                editor.putInt("fabColorCodeBlue", fabColorCodeBlue);
                editor.putInt("fabColorCodePink", fabColorCodePink);
                editor.putInt("fabColorCodeDarkblue", fabColorCodeDarkblue);
                editor.putInt("fabColorCodeSand", fabColorCodeSand);
                editor.putInt("fabColorCodeGrey", fabColorCodeGrey);
                editor.putInt("fabColorCodePurple", fabColorCodePurple);

                editor.putInt("folderCodeBlack", folderCodeBlack);
                editor.putInt("folderCodeYellow", folderCodeYellow);
                editor.putInt("folderCodeWhite", folderCodeWhite);
                editor.putInt("folderCodeBlue", folderCodeBlue);
                editor.putInt("folderCodePink", folderCodePink);
                editor.putInt("folderCodeDarkblue", folderCodeDarkblue);
                editor.putInt("folderCodeSand", folderCodeSand);
                editor.putInt("folderCodeGrey", folderCodeGrey);
                editor.putInt("folderCodePurple", folderCodePurple);
                // commit writes synchronously and returns only after the write, so the values are
                // stored before the next activity starts; apply would write in the background.
                editor.commit();
                //start mainscherm

                Intent i = new Intent(KiesThema.this, StartActivity.class);

                KiesThema.this.startActivity(i);
                Context context = getApplicationContext();
                // Looks up widgets of TodayWidgetProvider; when there are none the refresh is
                // skipped. When there are some, onUpdate runs directly on a new provider instance,
                // and the list data is then marked changed so the collection reloads.
                appWidgetManager = AppWidgetManager.getInstance(context);
                if ( null!=appWidgetManager ) {
                    ComponentName widgetComponent = new ComponentName(context, TodayWidgetProvider.class);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
                    if (widgetIds.length > 0) {
                        new TodayWidgetProvider().onUpdate(KiesThema.this, appWidgetManager, widgetIds);
                        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.listViewWidget);
                    }
                } //end if null
                // finish keeps this screen from reappearing when the user goes back from
                // StartActivity.
                finish();
            }
        });
        //=======bAnnuleer=======
        bAnnuleer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel path: no preferences are written. It reloads the list color for
                // MainActivity.parent, then restarts MainActivity with four extras taken from
                // MainActivity statics and sets metIntentGestart before starting it.
                bAnnuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                MainActivity.lijstKleur=Support.getLijstKleur(getApplicationContext(), MainActivity.parent);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("sleutel1", MainActivity.parent);
                intent.putExtra("sleutel2",MainActivity.today);
                intent.putExtra("sleutel3", MainActivity.locaties);
                intent.putExtra("sleutel4", MainActivity.perloc);
                MainActivity.metIntentGestart = true;
                KiesThema.this.startActivity(intent);
                finish();
            }
        });

        bPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the flag for the current theme: 1 becomes 2 and any other value becomes
                // 1, so an unset flag goes 0 → 1 → 2 → 1. Indices 0 and 3 both flip
                // fabColorCodeWhite, matching getFabColorCode, and an index outside 0 to 9 changes
                // nothing.
                switch (themeUtils.sTheme){
                    case 0: {
                        if(fabColorCodeWhite == 1) {
                            fabColorCodeWhite = 2;
                        } else {
                            fabColorCodeWhite = 1;
                        }
                        break;}
                    case 1: {
                        if(fabColorCodeBlack == 1) {
                            fabColorCodeBlack = 2;
                        } else {
                            fabColorCodeBlack = 1;
                        }
                        break;}
                    case 2:{
                        if(fabColorCodeYellow == 1) {
                            fabColorCodeYellow = 2;
                        } else {
                            fabColorCodeYellow = 1;
                        }
                        break;}
                    case 3: {
                        if(fabColorCodeWhite == 1) {
                            fabColorCodeWhite = 2;
                        } else {
                            fabColorCodeWhite = 1;
                        }
                        break;}
                    case 4:{
                        if(fabColorCodeBlue == 1) {
                            fabColorCodeBlue = 2;
                        } else {
                            fabColorCodeBlue = 1;
                        }
                        break;}
                    case 5: {
                        if(fabColorCodePink == 1) {
                            fabColorCodePink = 2;
                        } else {
                            fabColorCodePink = 1;
                        }
                        break;}
                    case 6:{
                        if(fabColorCodeDarkblue == 1) {
                            fabColorCodeDarkblue = 2;
                        } else {
                            fabColorCodeDarkblue = 1;
                        }
                        break;}
                    case 7: {
                        if(fabColorCodeSand == 1) {
                            fabColorCodeSand = 2;
                        } else {
                            fabColorCodeSand = 1;
                        }
                        break;}
                    case 8: {
                        if(fabColorCodeGrey == 1) {
                            fabColorCodeGrey = 2;
                        } else {
                            fabColorCodeGrey = 1;
                        }
                        break;}
                    case 9:{
                        if(fabColorCodePurple == 1) {
                            fabColorCodePurple = 2;
                        } else {
                            fabColorCodePurple = 1;
                        }
                        break;}

                }
                // Re-reads the flag, then repeats the onCreate branch. showList builds a new
                // adapter and divider, so the preview picks up the new colors.
                fabColorCode = getFabColorCode(themeUtils.sTheme);
                if(fabColorCode == 2) {
                    bPlus.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
                    thema_pointerColor= Color.parseColor(Constants.secondFabColor[themeUtils.sTheme]);

                } else {
                    bPlus.setBackgroundResource(R.drawable.oval);
                    thema_pointerColor= Color.parseColor(Constants.selected[themeUtils.sTheme]);

                }
                showList();


            }
        });

        // Each color button passes a fixed theme index from 1 to 9; no button on this screen
        // passes 0.
        bBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 1);
            }
        });

        bYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 2);
            }
        });

        bWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 3);
            }
        });

        bBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 4);
            }
        });

        bPink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 5);
            }
        });

        bDarkblue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 6);
            }
        });

        bSand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 7);
            }
        });

        bGrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 8);
            }
        });

        bPurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                themeUtils.changeToTheme(KiesThema.this, 9);
            }
        });
    }

    /**
     * Maps a theme index to its button flag; indices 0 and 3 share the white flag. Any index
     * outside 0 to 9 returns 1, which callers treat as the oval style.
     */
    private int getFabColorCode(int theme){
        switch (theme){

            case 0:{
                return fabColorCodeWhite;
            }
            case 1:{
                return fabColorCodeBlack;
                       }
            case 2:{
                return fabColorCodeYellow;}

            case 3:{

                return fabColorCodeWhite;}

            case 4:{
                return fabColorCodeBlue;
            }
            case 5:{
                return fabColorCodePink;

            }
            case 6:{
                return fabColorCodeDarkblue; }

            case 7:{
                return fabColorCodeSand;
                                }

            case 8:{
                return fabColorCodeGrey;

            }
            case 9:{
                return fabColorCodePurple;

            }
        }
        return 1;
    }
    /**
     * Same mapping for the folder codes, with the same shared white entry and the same fallback
     * value of 1.
     */
    private int getFolderCode(int theme){
        switch (theme){

            case 0:{
                return folderCodeWhite;
            }
            case 1:{
                return folderCodeBlack;
            }
            case 2:{
                return folderCodeYellow;}

            case 3:{

                return folderCodeWhite;}

            case 4:{
                return folderCodeBlue;
            }
            case 5:{
                return folderCodePink;

            }
            case 6:{
                return folderCodeDarkblue; }

            case 7:{
                return folderCodeSand;
            }

            case 8:{
                return folderCodeGrey;
            }
            case 9:{
                return folderCodePurple;
            }
        }
        return 1;
    }

    //==========================menu======================================
    public void initToolBar(){
        // Called from onCreate before preferences are read; it depends only on themeUtils.sTheme
        // and MainActivity.rtl.
        toolbar = (Toolbar) findViewById(R.id.KTToolbar);
        toolbar.setTitle(getString(R.string.title_activity_thema));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        // In right-to-left layouts the mirrored arrow is used so it points the correct way.
        if(MainActivity.rtl){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else{
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        //-----------StatusBar en navigatiebar color-------------
        if (Build.VERSION.SDK_INT >= 21) {
            // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the guard.
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        toolbar.setOnClickListener(new View.OnClickListener() {
            //buiten pijl
            @Override
            public void onClick(View v) {
                // A tap anywhere on the toolbar, not just on the arrow, goes to onBackPressed and
                // so to cancel.
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//op pijl
                onBackPressed();
            }
        });
    }


    //===============helpfuncties===========================
    private void showList(){
        // Each call creates a new adapter over the same items list, so every toggle re-renders the
        // whole preview.
        ThemaArrayAdapter adapter = new ThemaArrayAdapter(this, R.layout.text_view, items );
        CustomListView listView = (CustomListView)findViewById(R.id.thema_listview);
        //devider
        if(fabColorCode == 2) {
            // The divider is a gradient built from a color array: the second divider colors for
            // the current theme when the flag is 2, otherwise the shared colors from
            // StartActivity.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    Constants.secondDeviderLineColor[themeUtils.sTheme]);
            listView.setDivider(gd);
        } else {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    StartActivity.dividerColors);
            listView.setDivider(gd);
        }
        // Divider thickness equals the truncated density: 1 px at density 1.5 and 3 px at density
        // 3.0.
        listView.setDividerHeight(MainActivity.hoogte);
        listView.setAdapter(adapter);
        listView.setChoiceMode(0);//0 nieks 1 enkel, 2 multi

        // The preview scales to 0.92 when hoogte is 1 (density from 1 up to but not including 2)
        // and to 0.85 otherwise; density 3.0 gives 0.85.
        float vink = 0.85f;
        if(MainActivity.hoogte == 1) {
             vink = 0.92f;
        }
        //preview
        thPreview.setScaleX(vink);
        thPreview.setScaleY(vink);

    }
   /**
    * On a phone in portrait only the first two tabs stay visible; on tablets and in landscape all
    * four show. Each visible tab gets the inactive background, a fixed height and the same title
    * styling, and then the current tab is switched to the active background.
    */
   private void setTabs(){
       int titelGrootte = MainActivity.textSizeCorrectie;
       // Tab titles are the size correction plus 15 sp; a correction of 2 gives 17 sp.
       titelGrootte = titelGrootte + 15;
       if((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)&& !MainActivity.isTablet) {
           themaThost.getTabWidget().getChildAt(0).setBackgroundResource(thema_tab_uit);
           // The height is set in pixels from tabHoogte, as computed in onCreate.
           themaThost.getTabWidget().getChildAt(0).getLayoutParams().height = MainActivity.tabHoogte;
           themaThost.getTabWidget().getChildAt(1).setBackgroundResource(thema_tab_uit);
           themaThost.getTabWidget().getChildAt(1).getLayoutParams().height = MainActivity.tabHoogte;
           // GONE removes tabs 2 and 3 from the layout entirely; the else branch sets them VISIBLE
           // explicitly instead of relying on their current state.
           themaThost.getTabWidget().getChildAt(2).setVisibility(View.GONE); themaThost.getTabWidget().getChildAt(3).setVisibility(View.GONE);


           TextView tabhome_t0 = (TextView) themaThost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
           tabhome_t0.setTextColor(thema_tabTextColor);
           tabhome_t0.setGravity(17);
           tabhome_t0.setText(getString(R.string.algemeen_0015));
           tabhome_t0.setTextSize(titelGrootte);
           tabhome_t0.setTypeface(null, Typeface.NORMAL );
           tabhome_t0.setAllCaps(false);

           TextView tabhome_t1 = (TextView) themaThost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
           tabhome_t1.setTextColor(thema_tabTextColor);
           tabhome_t1.setGravity(17);
           tabhome_t1.setText(R.string.algemeen_0020);
           tabhome_t1.setTextSize(titelGrootte);
           tabhome_t1.setTypeface(null, Typeface.NORMAL );
           tabhome_t1.setAllCaps(false);
       } else {
           themaThost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
           themaThost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);

           themaThost.getTabWidget().getChildAt(0).setBackgroundResource(thema_tab_uit);
           themaThost.getTabWidget().getChildAt(0).getLayoutParams().height = MainActivity.tabHoogte;
           themaThost.getTabWidget().getChildAt(1).setBackgroundResource(thema_tab_uit);
           themaThost.getTabWidget().getChildAt(1).getLayoutParams().height = MainActivity.tabHoogte;
           themaThost.getTabWidget().getChildAt(2).setBackgroundResource(thema_tab_uit);
           themaThost.getTabWidget().getChildAt(2).getLayoutParams().height = MainActivity.tabHoogte;
           themaThost.getTabWidget().getChildAt(3).setBackgroundResource(thema_tab_uit);
           themaThost.getTabWidget().getChildAt(3).getLayoutParams().height = MainActivity.tabHoogte;

           TextView tabhome_t0 = (TextView) themaThost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
           tabhome_t0.setTextColor(thema_tabTextColor);
           tabhome_t0.setText(R.string.algemeen_0015);
           tabhome_t0.setGravity(17);
           tabhome_t0.setTextSize(titelGrootte);
           tabhome_t0.setTypeface(null, Typeface.NORMAL );
           tabhome_t0.setAllCaps(false);

           TextView tabhome_t1 = (TextView) themaThost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
           tabhome_t1.setTextColor(thema_tabTextColor);
           tabhome_t1.setText(R.string.algemeen_0020);
           tabhome_t1.setGravity(17);
           tabhome_t1.setTextSize(titelGrootte);
           tabhome_t1.setTypeface(null, Typeface.NORMAL );
           tabhome_t1.setAllCaps(false);

           TextView tabhome_t2 = (TextView) themaThost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
           tabhome_t2.setText(R.string.algemeen_0025);
           tabhome_t2.setTextColor(thema_tabTextColor);
           tabhome_t2.setGravity(17);
           tabhome_t2.setTextSize(titelGrootte);
           tabhome_t2.setTypeface(null, Typeface.NORMAL );
           tabhome_t2.setAllCaps(false);

           TextView tabhome_t3 = (TextView) themaThost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
           tabhome_t3.setText(R.string.algemeen_0030);
           tabhome_t3.setTextColor(thema_tabTextColor);
           tabhome_t3.setGravity(17);
           tabhome_t3.setTextSize(titelGrootte);
           tabhome_t3.setTypeface(null, Typeface.NORMAL );
           tabhome_t3.setAllCaps(false);


       }
       // Runs last so it overrides the inactive background that was just given to the current tab.
       themaThost.getTabWidget().getChildAt(themaThost.getCurrentTab()).setBackgroundResource(thema_tab_aan);

   }
    /**
     * Back delegates to the cancel button, so back, the toolbar and the home item all leave
     * without saving.
     */
    @Override
    public void onBackPressed(){bAnnuleer.performClick();}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kies_thema,menu);
        // Returning true makes the menu from kies_thema appear.
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            // The home item takes the same cancel path as back.
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
            // Reset action: switches to theme index 3 and forces fabColorCodeWhite, which indices
            // 0 and 3 share, back to 1, then redraws with the oval style. Nothing is stored until
            // the user confirms with bKlaar.
            case R.id.action_sstandaard:{
                themeUtils.changeToTheme(this, 3);
                fabColorCodeWhite = 1;
                fabColorCode = 1;
                bPlus.setBackgroundResource(R.drawable.oval);
                thema_pointerColor= Color.parseColor(Constants.selected[themeUtils.sTheme]);
                showList();
                return true;
            }
        }

        // Any other id is handled by the superclass.
        return super.onOptionsItemSelected(item);
    }

}
