/*
 * Shows the twelve text colours in a drag-sortable list and stores the chosen ranking in the
 * "Preferences" SharedPreferences as one int per colour name, that value being the colour's
 * position. readColors fills the static tKleuren table with each colour's name, ARGB value,
 * default position and hex text, and onCreate arranges copies into the static kleuren list by
 * their saved positions. While the screen is open MainActivity.showCBox and rankingList are forced
 * false and achtergrondKleur true. The earlier values are held in keepCBox and keepRanking, kept
 * across re-creation in the bundle, and restored on Save and Cancel. The menu can reset to the
 * default order, which is stored only if Save follows.
 */
package com.obvavik.foranylistfree;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SortListColorOrder extends AppCompatActivity implements View.OnClickListener {

    private static final String KEY_RANKING = "ranking";
    private static final String KEY_CBOX = "cbox";
    /**
     * Static so the dragged order survives a rotation. It is only rebuilt on first creation or
     * when the process was restarted.
     */
    private static ArrayList<Item> kleuren;
    /**
     * Colour table rebuilt by each readColors call; entry i carries default order i.
     */
    public static ArrayList<TekstKleur> tKleuren;
    Button opslaan, annuleer;
    Button titel;
    Toolbar toolbar;
    private DynamicListView listView;
    private StableArrayAdapter adapterx;
    private SharedPreferences voorkeuren;
    /**
     * MainActivity's checkbox and ranking flags as they were on entry, put back when the screen
     * closes.
     */
    private Boolean keepCBox = false;
    private Boolean keepRanking = false;
    /**
     * True when kleuren must be built: on a fresh start, or on re-creation after the static list
     * was lost.
     */
    Boolean eersteKeer = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            keepCBox = savedInstanceState.getBoolean(KEY_CBOX);
            keepRanking = savedInstanceState.getBoolean(KEY_RANKING);
            // After a rotation the static list still exists, so the dragged order is kept; it is
            // null only after a process restart.
            eersteKeer = kleuren == null;
        }

        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_sort_list_color_order);

        initToolBar();
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        opslaan = findViewById(R.id.bSlcoOk);
        opslaan.setTextSize(MainActivity.textSizeCorrectie + 16);
        annuleer = findViewById(R.id.bSlcoAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        titel = findViewById(R.id.tvslcoTitle);
        titel.setTextSize(MainActivity.textSizeCorrectie + 15);

        if (Build.VERSION.SDK_INT >= 21) {
            opslaan.setStateListAnimator(null);
            annuleer.setStateListAnimator(null);
            titel.setStateListAnimator(null);
            opslaan.setTypeface(null, Typeface.NORMAL);
            annuleer.setTypeface(null, Typeface.NORMAL);
            titel.setTypeface(null, Typeface.NORMAL);
        }

        MainActivity.achtergrondKleur = true; // zorgt voor een andere achtergrond tijdens sortering op kleur

        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);

        if (eersteKeer) {
            // Only a fresh start copies the flags from MainActivity; on a restore the bundle
            // values are kept, because this screen has already set those flags to false.
            if (savedInstanceState == null) {
                keepCBox = MainActivity.showCBox;
                keepRanking = MainActivity.rankingList;
            }
            readColors();
            // Twelve default items are added first so that set() below has slots 0 to 11 to
            // overwrite.
            maakArrayKleuren();
            for (int i = 0; i < 12; i++) {
                Item item = new Item();
                item.setName(tKleuren.get(i).getName());
                item.setColor(tKleuren.get(i).getColor());
                // Each colour goes to the position saved under its name, or to its default order
                // when nothing is saved; e.g. saved rood=0 and blauw=1 put rood first and blauw
                // second.
                kleuren.set(voorkeuren.getInt(tKleuren.get(i).getName(), tKleuren.get(i).getOrder()), item);
            }
            // Checkbox and ranking display stay off while the colours are shown; the earlier
            // values wait in keepCBox and keepRanking.
            MainActivity.showCBox = false;
            MainActivity.rankingList = false;
        }

        toonLijst();

        // Cancel drops the edited order and restores the MainActivity flags without writing
        // preferences.
        annuleer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if (kleuren != null) {
                    kleuren.clear();
                }
                MainActivity.achtergrondKleur = false;
                MainActivity.showCBox = keepCBox;
                MainActivity.rankingList = keepRanking;

                finish();
            }
        });

        opslaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opslaan.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                SharedPreferences.Editor editor = voorkeuren.edit();
                // Stores each colour name with its current index, e.g. a list dragged to start
                // with grijs saves grijs=0; commit writes synchronously before the screen
                // finishes.
                for (int i = 0; i < kleuren.size(); i++) {
                    editor.putInt(kleuren.get(i).getName(), i); // bij de naam de sorteervolgorde behorende bij die naam opslaan
                }
                editor.commit();
                if (kleuren != null) {
                    kleuren.clear();
                }
                MainActivity.achtergrondKleur = false;
                MainActivity.showCBox = keepCBox;
                MainActivity.rankingList = keepRanking;

                finish();
            }
        });
    }

    public void initToolBar() {
        toolbar = findViewById(R.id.COToolbar);
        toolbar.setTitle(getString(R.string.title_activity_sort_list_color_order));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        if(MainActivity.rtl) toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        else                 toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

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
     * Rebuilds the colour table in its fixed default order; onCreate uses entry i's order when no
     * ranking is saved.
     */
    public static void readColors() {
        tKleuren = new ArrayList<>();
        tKleuren.add(new TekstKleur("blauw", 0xFF0099CC, 0, "#0099cc"));
        tKleuren.add(new TekstKleur("rood", 0xFFEE1C24, 1, "#ee1c24"));
        tKleuren.add(new TekstKleur("oranje", 0xFFFF8B02, 2, "#ff8b02"));
        tKleuren.add(new TekstKleur("groen", 0xFF00A651, 3, "#00a651"));
        tKleuren.add(new TekstKleur("bruin", 0xFF8C4013, 4, "#8c4013"));
        tKleuren.add(new TekstKleur("donkerblauw", 0xFF044BFE, 5, "#044bfe"));
        tKleuren.add(new TekstKleur("lichtgroen", 0xFF00FF00, 6, "#00ff00"));
        tKleuren.add(new TekstKleur("magenta", 0xFFFF00FF, 7, "#ff00ff"));
        tKleuren.add(new TekstKleur("cyaan", 0xFF00FFFF, 8, "#00ffff"));
        tKleuren.add(new TekstKleur("geel", 0xFFFFF600, 9, "#fff600"));
        tKleuren.add(new TekstKleur("normaal", 0xFF000000, 10, "#000000"));
        tKleuren.add(new TekstKleur("grijs", 0xFFA1A1A1, 11, "#a1a1a1"));
    }

    /**
     * The same kleuren list goes to both the adapter and the DynamicListView through setItemList2.
     */
    private void toonLijst() {
        adapterx = new StableArrayAdapter(this, R.layout.text_view, kleuren);
        listView = findViewById(R.id.Slco_Listview);
        listView.setItemList2(kleuren);
        listView.setAdapter(adapterx);
    }

    /**
     * Replaces kleuren with a new list in tKleuren's default order; readColors must have run
     * before.
     */
    private void maakArrayKleuren() {
        kleuren = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Item item = new Item();
            item.setName(tKleuren.get(i).getName());
            item.setColor(tKleuren.get(i).getColor());
            kleuren.add(item);
        }
    }

    @Override
    public void onBackPressed() {
        annuleer.performClick();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keeps the entry values of the flags, since MainActivity's copies are false while this
        // screen is open.
        savedInstanceState.putBoolean(KEY_CBOX, keepCBox);
        savedInstanceState.putBoolean(KEY_RANKING, keepRanking);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sort_list_color_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_slcostandaard:
                // Resetting only rebuilds the shown list; the preferences change only if Save is
                // pressed.
                maakArrayKleuren();
                toonLijst();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
