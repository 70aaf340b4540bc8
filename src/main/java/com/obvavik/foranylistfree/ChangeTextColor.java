/*
 * Lets the user recolor the text of each item in the current list, and optionally reorder the list
 * by color, then either write the result to the database or discard it. Items are loaded from the
 * database into the static list items, shown through a StableArrayAdapter and edited only in
 * memory. A color bar of twelve TekstKleur entries sets selectedOption, which both item taps and
 * the select-all action read. The static list vorige keeps each position's earlier color so a
 * second tap can revert it, and it is emptied by initVorige whenever positions or the chosen color
 * change. Save and cancel both clear the static lists and return to MainActivity, but only save
 * writes colors, plus the order when MainActivity.changed is set.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ChangeTextColor extends AppCompatActivity {

    Button annuleer, opslaan;
    TextView kopregel, selecteer, sorteer, herstel;
    Toolbar toolbar;
    /**
     * True only until the first load from the database finishes; it is saved in the instance state
     * so a recreated activity reuses the in-memory items instead of reloading them.
     */
    private boolean initieel = true;

    SharedPreferences voorkeuren;

    private static final String KEY_INITIEEL = "initieel";

    /**
     * List position to scroll to after the first load, taken from the launching intent.
     */
    private int gaNaarPositie;

    /**
     * Static so edits survive recreation of the activity; onCreate treats null here as lost state
     * and restarts the app.
     */
    private static ArrayList<Item> items;

    private StableArrayAdapter adapterm;
    View rechtermarge;

    /**
     * True while this screen is between onCreate/onResume and onStop, or until save or cancel
     * clears it.
     */
    public static boolean ctColor;

    private ColorBarArrayAdapter colorBarAdapter;
    private CustomListView kleurenbalk;
    private CustomListView listView;
    /**
     * The twelve color-bar entries in display order; indexed by selectedOption.
     */
    private static ArrayList<TekstKleur> kleuren;

    /**
     * Parallel to items and always the same length, because click handlers index it by list
     * position. A value of null means no previous color is stored for that position.
     */
    public static ArrayList<Integer> vorige;

    /**
     * Index into kleuren of the color the user picked, or -1 when none is picked; set by
     * ColorBarArrayAdapter and read by ColorBarArrayAdapter to highlight a row.
     */
    public static int selectedOption = -1;

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // On recreation, restore the flag so the else branch below keeps the unsaved edits.
        if (bundle != null) {

            initieel = bundle.getBoolean(KEY_INITIEEL);

        }

        ctColor = true;

        themeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_change_text_color);

        initToolBar();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Stores the display density truncated to an int; dividers below are twice this value
        // high.
        MainActivity.hoogte = (int) getResources().getDisplayMetrics().density;

        opslaan = findViewById(R.id.bctcOk);
        opslaan.setTextSize(MainActivity.textSizeCorrectie + 16);
        annuleer = findViewById(R.id.bctcAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        kopregel = findViewById(R.id.tvctcTitle);
        kopregel.setTextSize(MainActivity.textSizeCorrectie + 18);
        herstel = findViewById(R.id.ctc_tvHerstel);
        herstel.setTextSize(MainActivity.textSizeCorrectie + 14);
        selecteer = findViewById(R.id.ctc_tvSelecteer);
        selecteer.setTextSize(MainActivity.textSizeCorrectie + 14);
        sorteer = findViewById(R.id.ctc_tvSorteer);
        sorteer.setTextSize(MainActivity.textSizeCorrectie + 14);

        rechtermarge = findViewById(R.id.ctc_rechtermarge);

        // The extra right margin view only shows on tablets when that option is on.
        if (MainActivity.isTablet && MainActivity.extraRightMargin) {
            rechtermarge.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // geen animatie bij indrukken van de knoppen
            opslaan.setStateListAnimator(null);
            annuleer.setStateListAnimator(null);

            opslaan.setTypeface(null, Typeface.NORMAL);
            annuleer.setTypeface(null, Typeface.NORMAL);
        }

        voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        kopregel.setText(MainActivity.parentName);

        createColorBar();

        // First start: load from the database, fix the current order as sort order, show the list
        // and scroll to the requested position.
        if (initieel) {

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            // The launching intent must carry extras, because getExtras() is used without a null
            // check.
            gaNaarPositie = extras.getInt("sleutel50");

            selectedOption = -1;

            getItems();
            volgordeVastleggen();

            toonItems();

            listView.setSelection(gaNaarPositie);

            // altijd laatst !!!
            initieel = false;

            // Must follow getItems(), since initVorige sizes vorige from items.
            initVorige();

        } else {

            // Static fields come back null when the process was recreated, so there is nothing to
            // show; the app restarts from StartActivity instead.
            if (items == null) {

                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();

                Intent intent = new Intent(this, StartActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                finish();

                return;

            }

            toonItems();

        }

        // Restore: throws away all unsaved color and order edits by reloading from the database,
        // and clears the picked color and the order-changed flag.
        herstel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                herstel.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                MainActivity.changed = false;
                selectedOption = -1;
                colorBarAdapter.notifyDataSetChanged();

                getItems();
                volgordeVastleggen();

                toonItems();

                initVorige();
            }
        });

        selecteer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                selecteer.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // Without a valid picked color, show a hint and change nothing.
                if (selectedOption < 0 || selectedOption >= kleuren.size()) {

                    Toast.makeText(ChangeTextColor.this, ChangeTextColor.this.getString(R.string.jtc_0005), Toast.LENGTH_SHORT).show();

                    return;
                }

                // Applies the picked color to every item and keeps each old color in vorige, so a
                // later tap on one item swaps it back to its old color.
                for (int i = 0; i < items.size(); i++) {

                    vorige.set(i, items.get(i).getColor());

                    items.get(i).setColor(kleuren.get(selectedOption).getColor());

                }

                adapterm.notifyDataSetChanged();

            }
        });

        // Sort by color: sets the changed flag so save also writes the new order to the database.
        sorteer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                sorteer.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                MainActivity.changed = true;

                Support.getKleurVolgorde(ChangeTextColor.this);

                // After sorting, the new positions become the sort order and the old vorige
                // entries no longer match their items, so both are reset.
                Collections.sort(items, new SorteerItemOpKleur());
                volgordeVastleggen();

                toonItems();

                initVorige();
            }
        });

        // Cancel: discards the edits without touching the database and returns to MainActivity
        // with the same list extras.
        annuleer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                annuleer.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                items = new ArrayList<>();
                vorige = new ArrayList<>();
                kleuren = new ArrayList<>();

                ctColor = false;

                MainActivity.lijstKleur = Support.getLijstKleur(ChangeTextColor.this, MainActivity.parent);

                Intent intent = new Intent(ChangeTextColor.this, MainActivity.class);

                intent.putExtra("sleutel1", MainActivity.parent);
                intent.putExtra("sleutel2", MainActivity.today);
                intent.putExtra("sleutel3", MainActivity.locaties);
                intent.putExtra("sleutel4", MainActivity.perloc);

                MainActivity.metIntentGestart = true;

                startActivity(intent);

                finish();
            }
        });

        // Save: writes every item's color by record number, then the whole list when the order was
        // changed, and returns to MainActivity.
        opslaan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                opslaan.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                DataBase db = new DataBase(getApplicationContext());

                db.open();

                for (int i = 0; i < items.size(); i++) {

                    db.updateColor(items.get(i).getRecordnr(), items.get(i).getColor());

                }

                // MainActivity.changed is set by the sort action and cleared by restore, so the
                // full update only runs after a sort.
                if (MainActivity.changed) {

                    db.update(items, MainActivity.parentIsPerloc, MainActivity.today, MainActivity.parent, true);

                    MainActivity.changed = false;

                }

                db.close();

                // Cleared here so a later start of this screen cannot reuse stale lists.
                items = new ArrayList<>();
                vorige = new ArrayList<>();
                kleuren = new ArrayList<>();

                ctColor = false;

                MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                intent.putExtra("sleutel1", MainActivity.parent);
                intent.putExtra("sleutel2", MainActivity.today);
                intent.putExtra("sleutel3", MainActivity.locaties);
                intent.putExtra("sleutel4", MainActivity.perloc);

                MainActivity.metIntentGestart = true;

                startActivity(intent);

                finish();
            }
        });

    }

    /**
     * Fills vorige with null for each item, which clears all stored previous colors. Call it
     * whenever items is reloaded or reordered, or another color is chosen.
     */
    public static void initVorige() {

        // voor vorige kleuren m.b.v. multiple selection

        vorige = new ArrayList<>();

        // One null per item keeps vorige index-aligned with items; a null entry tells the item
        // click handler to store the current color before applying the picked one.
        for (int i = 0; i < items.size(); i++) {

            vorige.add(null);

        }

    }

    /**
     * Builds the twelve color-bar entries from the stored color order and attaches them to the
     * color-bar list view.
     */
    private void createColorBar() {

        SortListColorOrder.readColors();  // tKleuren

        ArrayList<String> titels = new ArrayList<>();
        titels.add(getString(R.string.xci_0025));
        titels.add(getString(R.string.xci_0035));
        titels.add(getString(R.string.xci_0040));
        titels.add(getString(R.string.xci_0045));
        titels.add(getString(R.string.xci_0050));
        titels.add(getString(R.string.xci_0055));
        titels.add(getString(R.string.xci_0060));
        titels.add(getString(R.string.xci_0065));
        titels.add(getString(R.string.xci_0070));
        titels.add(getString(R.string.xci_0075));
        // The last two titles belong to the theme text color and grey, matching the last two
        // drawables added below.
        titels.add(getString(R.string.xci_0020));
        titels.add(getString(R.string.xci_0030));

        // Drawable resources in the same order as titels, so index i of both lists describes one
        // color.
        ArrayList<Integer> idrawable = new ArrayList<>();
        idrawable.add(R.drawable.color_button_lblauw);
        idrawable.add(R.drawable.color_button_rood);
        idrawable.add(R.drawable.color_button_oranje);
        idrawable.add(R.drawable.color_button_groen);
        idrawable.add(R.drawable.color_button_bruin);
        idrawable.add(R.drawable.color_button_blauw);
        idrawable.add(R.drawable.color_button_lgroen);
        idrawable.add(R.drawable.color_button_magenta);
        idrawable.add(R.drawable.color_button_cyan);
        idrawable.add(R.drawable.color_button_geel);

        // tekstkleur die bij het thema hoort
        switch (themeUtils.sTheme) {
            case 0:
                idrawable.add(R.drawable.textcolor_theme_wit);
                break;
            case 1:
                idrawable.add(R.drawable.textcolor_theme_zwart);
                break;
            case 2:
                idrawable.add(R.drawable.textcolor_theme_geel);
                break;
            case 3:
                idrawable.add(R.drawable.textcolor_theme_wit);
                break;
            case 4:
                idrawable.add(R.drawable.textcolor_theme_blauw);
                break;
            case 5:
                idrawable.add(R.drawable.textcolor_theme_roze);
                break;
            case 6:
                idrawable.add(R.drawable.textcolor_theme_donkerblauw);
                break;
            case 7:
                idrawable.add(R.drawable.textcolor_theme_zand);
                break;
            case 8:
                idrawable.add(R.drawable.textcolor_theme_grijs);
                break;
            case 9:
                idrawable.add(R.drawable.textcolor_theme_paars);
                break;
        }

        idrawable.add(R.drawable.color_button_grijs);

        kleuren = new ArrayList<>();

        // Placeholders so that set() below can put a color at any of the twelve positions,
        // whatever order they are filled in.
        for (int i = 0; i < 12; i++) {

            TekstKleur kleur = new TekstKleur();

            kleuren.add(kleur);

        }

        // elke kleur op de bewaarde positie plaatsen
        for (int i = 0; i < 12; i++) {

            TekstKleur kleur = new TekstKleur();

            kleur.setName(titels.get(i));
            // The order field is reused to carry the drawable resource id, which
            // ColorBarArrayAdapter uses as the circle background.
            kleur.setColor(SortListColorOrder.tKleuren.get(i).getColor());
            kleur.setOrder(idrawable.get(i));

            // The target position comes from preferences under the color's name, falling back to
            // its order in tKleuren; for example a color saved at 3 ends up at kleuren index 3
            // whatever its index i.
            kleuren.set(voorkeuren.getInt(SortListColorOrder.tKleuren.get(i).getName(), SortListColorOrder.tKleuren.get(i).getOrder()), kleur);

        }

        colorBarAdapter = new ColorBarArrayAdapter(this, 0, kleuren);

        kleurenbalk = findViewById(R.id.ctc_Listview_kleurenbalk);

        kleurenbalk.setAdapter(colorBarAdapter);
        kleurenbalk.setDivider(new ColorDrawable(MainActivity.achtergrond));
        kleurenbalk.setDividerHeight(MainActivity.hoogte * 2);

        kleurenbalk.setChoiceMode(CustomListView.CHOICE_MODE_SINGLE);

        // onClick staat in ColorBarArrayAdapter
    }

    public void initToolBar() {

        toolbar = (Toolbar) findViewById(R.id.ctcToolbar);
        toolbar.setTitle(getString(R.string.title_activity_change_text_color));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        setSupportActionBar(toolbar);

        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }

        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        if (Build.VERSION.SDK_INT >= 21) {

            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

        }

        // Tapping anywhere on the toolbar acts like back, which in this activity means cancel.
        toolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ChangeTextColor.this.onBackPressed();

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ChangeTextColor.this.onBackPressed();

            }
        });

    }

    /**
     * Loads the list's items from the database into the static items list, from a separate source
     * when the parent is a per-location list.
     */
    private void getItems() {

        DataBase db = new DataBase(getApplicationContext());

        db.open();

        if (MainActivity.parentIsPerloc) {

            items = db.getItems2FromPrilo(MainActivity.parent);

        } else {

            items = db.getItems2(MainActivity.parent, false, false, MainActivity.today, true, false);

        }

        db.close();

        // ontbrekende afbeeldingen vervangen door een placeholder
        for (int i = 0; i < items.size(); i++) {

            // Items that claim a picture whose file no longer exists get the placeholder bitmap as
            // thumbnail.
            if (items.get(i).getPicture() && !new File(items.get(i).getPath()).exists()) {

                items.get(i).setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder));

            }

        }

    }

    /**
     * Creates a new adapter over the current items list, so it must run again whenever items is
     * replaced or reordered.
     */
    private void toonItems() {

        adapterm = new StableArrayAdapter(this, R.layout.text_view, items);

        listView = findViewById(R.id.ctc_Listview);

        listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
        listView.setDividerHeight(MainActivity.hoogte * 2);
        listView.setAdapter(adapterm);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

                // Same guard as the select-all action: no color picked means no change.
                if (selectedOption < 0 || selectedOption >= kleuren.size()) {

                    Toast.makeText(ChangeTextColor.this, ChangeTextColor.this.getString(R.string.jtc_0005), Toast.LENGTH_SHORT).show();

                    return;
                }

                // eerste keer vorige kleur apart bewaren
                // na toepassen kleur vorige kleur bewaren
                // bij nogmaals toepassen: terug naar vorige
                if (vorige.get(position) == null) {

                    // First tap on a position (vorige null): keep the current color in vorige and
                    // apply the picked one.
                    vorige.set(position, items.get(position).getColor());

                    items.get(position).setColor(kleuren.get(selectedOption).getColor());

                } else {

                    // toepassen vorige kleur
                    int tijdelijk = items.get(position).getColor();

                    // Later taps swap the current and stored colors, so taps toggle. Example:
                    // color A, picked B; tap 1 gives B with A stored, tap 2 gives A with B stored,
                    // tap 3 gives B again.
                    items.get(position).setColor(vorige.get(position));

                    vorige.set(position, tijdelijk);

                }

                adapterm.notifyDataSetChanged();

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

        // Persisted so onCreate knows whether the first load already happened.
        bundle.putBoolean(KEY_INITIEEL, initieel);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_text_color, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_slkleurvolgorde:

                // Opens the color order screen; onRestart rebuilds the color bar afterwards so the
                // new order shows.
                toonItems();

                MainActivity.mItemSelected = -1;

                startActivity(new Intent(getApplicationContext(), SortListColorOrder.class));

                return true;

            case android.R.id.home:

                onBackPressed();

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Records each item's current list index as its sort order, e.g. after sorting the item now
     * first gets 0.
     */
    private void volgordeVastleggen() {

        for (int i = 0; i < items.size(); i++) {

            items.get(i).setSortOrder(i);

        }

    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Returning from another screen, e.g. the color order screen, may have moved the colors,
        // so the old index is dropped and the bar is rebuilt from the stored order.
        selectedOption = -1;

        createColorBar();

        StableArrayAdapter.refresh(items);
        adapterm.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();


        ctColor = true;
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Also false after onStop, so ctColor is true only while this screen is visible.
        ctColor = false;

    }

    @Override
    public void onBackPressed() {

        // Doe hetzelfde als bij 'annuleer'

        annuleer.performClick();

        // Back behaves exactly like cancel, discarding unsaved edits.
        finish();

    }

}
