/*
 * Lets the user reorder the items of the list named by MainActivity.parent by choosing one of
 * fifteen sort options, and writes the new order to the database only on Save. Items are read from
 * DataBase into the static items list, then sorted in place or reversed, numbered by
 * volgordeVastleggen and shown through a new StableArrayAdapter. MainActivity.changed records
 * whether anything must be written. Because items is static it outlives a rotation, while
 * initieel, kept in the instance bundle, tells a first start from a re-creation. Save and Cancel
 * both clear items, reset sortlist and reopen MainActivity with the parent, today, locaties and
 * perloc extras.
 */
package com.obvavik.foranylistfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SortList extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index of the tapped sort option, or -1 when none has been tapped; reset to -1 on each first
     * creation and set in the bar's click handler before the bar is redrawn.
     */
    public static int selectedOption = -1;
    /**
     * True from onCreate and each onResume until onStop, and set false again on Save and Cancel.
     */
    public static boolean sortlist;
    public static HashMap<Integer, Integer> kleurSorteerTabel;
    /**
     * The working list being sorted; static so it survives a rotation, and found null on
     * re-creation only after the process was restarted, which onCreate answers by restarting the
     * app.
     */
    private static ArrayList<Item> items;
    private static final String KEY_INITIEEL = "initieel";
    ArrayList<String> sorteerOpties = new ArrayList<>();
    SharedPreferences voorkeuren;
    int fabColorCode;
    Button opslaan, annuleer;
    TextView kopregel, helpTekst;
    Toolbar toolbar;
    View rechtermarge;
    /**
     * True until the first database load has run; it is saved under KEY_INITIEEL so a re-created
     * activity skips the reload and keeps the unsaved sort held in items.
     */
    private boolean initieel = true;
    private StableArrayAdapter adapterm;
    private CustomListView sorteerBalk;
    private SortOptionBarArrayAdapter sortOptieAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
        }//je komt hier later terug dus de tijdelijke opgeslagen waarde 'initieel' moet onthouden worden

        sortlist = true;

        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_sort_list);

        initToolBar();
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // The screen density truncated to an int serves as a pixel unit for divider heights, e.g.
        // a density of 2.75 gives 2, so dividers become 4 px high.
        MainActivity.hoogte = (int) (getResources().getDisplayMetrics().density);

        opslaan = findViewById(R.id.bSlOk);
        // Each text size is a base sp value shifted by the global correction, e.g. a correction of
        // 2 makes the buttons 18.
        opslaan.setTextSize(MainActivity.textSizeCorrectie + 16);
        annuleer = findViewById(R.id.bSlAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        kopregel = findViewById(R.id.tvslTitle);
        kopregel.setTextSize(MainActivity.textSizeCorrectie + 18);
        helpTekst = findViewById(R.id.slTekstRegel);
        helpTekst.setTextSize(MainActivity.textSizeCorrectie + 14);
        rechtermarge = findViewById(R.id.sort_rechtermarge);
        // The extra right margin appears only on tablets with extraRightMargin on; otherwise the
        // view keeps its layout visibility.
        if (MainActivity.isTablet) {
            if (MainActivity.extraRightMargin) {
                rechtermarge.setVisibility(View.VISIBLE);
            }
        }

        // setStateListAnimator exists only from API 21; removing the animator stops the buttons
        // from animating their elevation on press.
        if (Build.VERSION.SDK_INT >= 21) {
            opslaan.setStateListAnimator(null);
            annuleer.setStateListAnimator(null);
            opslaan.setTypeface(null, Typeface.NORMAL);
            annuleer.setTypeface(null, Typeface.NORMAL);
        }

        // The help line shrinks uniformly to fit, between correction+10 and correction+14 sp in 1
        // sp steps.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(helpTekst, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(helpTekst, MainActivity.textSizeCorrectie + 10, MainActivity.textSizeCorrectie + 14, 1, TypedValue.COMPLEX_UNIT_SP);

        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
// Haal de sorteervolgorde van de kleuren op
        Support.getKleurVolgorde(this);
        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);
        kopregel.setText(MainActivity.parentName);

        // The sort bar is built before the branch below, so it exists on both the first-start and
        // the re-created path.
        createSorteerbalk();

        // First start: read the list from the database, number it in its stored order and show it.
        if (initieel) { // First instantiation
            selectedOption = -1;
            getItems(); // haal de huidige lijst items op uit de db
            volgordeVastleggen();
            toonItems();
            initieel = false;
        } else { // Second instatiation (after rotation, backgrounding, etc.)
            // A null static list on re-creation means the process was killed while in the
            // background; a toast is shown and the app restarts at StartActivity instead of
            // showing an empty list.
            if (items == null) { // If we're coming back from backgrounding
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                //restart the program
                Intent i = new Intent(this, StartActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                return;
            } else { // If we're coming back from a rotation
                // After a rotation the static list still holds the unsaved sort, so it is only
                // bound to a new adapter.
                toonItems();
            }
        }


        // Cancel leaves without any database write; the sorted list is dropped and MainActivity is
        // reopened on the same parent.
        annuleer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                items = new ArrayList<>();

                sortlist = false;
                // The list colour for the parent is re-read before MainActivity is started again.
                MainActivity.lijstKleur = Support.getLijstKleur(SortList.this, MainActivity.parent);

                Intent thuis = new Intent(SortList.this, MainActivity.class);
                thuis.putExtra("sleutel1", MainActivity.parent);
                thuis.putExtra("sleutel2", MainActivity.today);
                thuis.putExtra("sleutel3", MainActivity.locaties);
                thuis.putExtra("sleutel4", MainActivity.perloc);
                MainActivity.metIntentGestart = true;

                startActivity(thuis);
                finish();
            }
        });

        // Save writes only when a sort other than the reload of option 0 has been applied since
        // the last load; changed is reset afterwards so the write is not repeated.
        opslaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                opslaan.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if (MainActivity.changed) {
                    DataBase dbn = new DataBase(getApplicationContext());
                    dbn.open();
                    // The whole list is passed with the sortOrder values that volgordeVastleggen
                    // gave each item.
                    dbn.update(items, MainActivity.parentIsPerloc, MainActivity.today, MainActivity.parent, true);
                    dbn.close();
                    MainActivity.changed = false;
                }

                items = new ArrayList<>();

                sortlist = false;

                MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);

                Intent thuis = new Intent(getApplicationContext(), MainActivity.class);
                thuis.putExtra("sleutel1", MainActivity.parent);
                thuis.putExtra("sleutel2", MainActivity.today);
                thuis.putExtra("sleutel3", MainActivity.locaties);
                thuis.putExtra("sleutel4", MainActivity.perloc);
                MainActivity.metIntentGestart = true;

                startActivity(thuis);
                finish();
            }
        });
    }

    /**
     * Builds the fifteen-entry option bar; the position of each label must match its case number
     * in the click switch below, so adding or moving a label means renumbering those cases.
     */
    private void createSorteerbalk() {

        boolean withCb = MainActivity.showCBox;

        sorteerOpties = new ArrayList<>();
        sorteerOpties.add(getString(R.string.jsl_0000));  //default
        sorteerOpties.add(getString(R.string.jsl_0010));  //omgekeerd
        sorteerOpties.add(getString(R.string.jsl_0020));  //naam
        sorteerOpties.add(getString(R.string.jsl_0030));  //kleur
        sorteerOpties.add(getString(R.string.jsl_0040));  //nieuwste eerst
        sorteerOpties.add(getString(R.string.jsl_0050));  //oudste eerst
        // Positions 6 and 7 keep the same sorts but show other labels depending on
        // MainActivity.showCBox.
        if (!withCb) {
            sorteerOpties.add(getString(R.string.jsl_0060));
            sorteerOpties.add(getString(R.string.jsl_0070));
        } else {
            sorteerOpties.add(getString(R.string.jsl_0065));
            sorteerOpties.add(getString(R.string.jsl_0075));
        }
        sorteerOpties.add(getString(R.string.jsl_0080));  //hoogste waarde eerst
        sorteerOpties.add(getString(R.string.jsl_0090));  //gegroepeerd
        sorteerOpties.add(getString(R.string.jsl_0100));  //op bestandsnaam
        sorteerOpties.add(getString(R.string.jsl_0110));  //documenten
        sorteerOpties.add(getString(R.string.jsl_0120));  //foto's
        sorteerOpties.add(getString(R.string.jsl_0130));  //video's
        sorteerOpties.add(getString(R.string.jsl_0140));  //audio

        sortOptieAdapter = new SortOptionBarArrayAdapter(this, 0, sorteerOpties);

        sorteerBalk = findViewById(R.id.sort_Listview_sorteerbalk);

        sorteerBalk.setAdapter(sortOptieAdapter);
        // Bar dividers use the app background colour, two density units high.
        sorteerBalk.setDivider(new ColorDrawable(MainActivity.achtergrond));
        sorteerBalk.setDividerHeight(MainActivity.hoogte * 2);

        sorteerBalk.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        sorteerBalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sorteerBalk.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The position is stored before notifying the adapter, so the redrawn rows see the
                // new selection.
                selectedOption = position;
                sortOptieAdapter.notifyDataSetChanged();
                // Every sort case follows one order: reorder items, renumber sortOrder to the new
                // positions, flag the change and rebind the list; without the renumbering each
                // item would keep its old sortOrder.
                switch (position) {

                    // Option 0 discards all sorting by reloading from the database, so changed
                    // returns to false and Save writes nothing.
                    case 0:    //initieel
                        getItems(); // haal de huidige lijst items op uit de db
                        volgordeVastleggen();
                        MainActivity.changed = false;
                        toonItems();
                        break;
                    case 1:    //omgekeerd
                        // omkeren swaps in a new list instead of reversing in place, so the calls
                        // that follow use the new static reference.
                        omkeren();
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 2:    //alfabetisch
                        // Collections.sort is stable, so items that compare equal keep their
                        // current relative order; sorting by name and then by colour leaves each
                        // colour group in name order.
                        Collections.sort(items, new SorteerItemOpNaam());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 3:    //op kleur
                        Collections.sort(items, new SorteerItemOpKleur());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 4:    //nieuwste eerst
                        Collections.sort(items, new SorteerItemOpDatum());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 5:    //oudste eerst
                        Collections.sort(items, new SorteerItemOpVervalDatum());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 6:    //doorgehaald
                        Collections.sort(items, new SorteerItemOpDoorgehaald());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 7:    //niet doorgehaald
                        Collections.sort(items, new SorteerItemOpNietDoorgehaald());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 8:    //waarde
                        Collections.sort(items, new SorteerItemOpWaarde());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 9:    //op groep
                        Collections.sort(items, new SorteerItemsOpGroepSortActivity());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 10:    //op bestandsnaam
                        Collections.sort(items, new SorteerItemOpBestand());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 11:    //op documenten
                        Collections.sort(items, new SorteerItemOpDocument());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 12:    //op foto's
                        Collections.sort(items, new SorteerItemOpAfbeelding());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 13:    //op video's
                        Collections.sort(items, new SorteerItemOpVideo());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    case 14:    //op audio
                        Collections.sort(items, new SorteerItemOpAudio());
                        volgordeVastleggen();
                        MainActivity.changed = true;
                        toonItems();
                        break;
                    // A position past 14 only updates the selection and sorts nothing.
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Sets up the themed toolbar; a tap on it or on its back arrow goes through onBackPressed,
     * which acts as Cancel.
     */
    public void initToolBar() {
        toolbar = findViewById(R.id.SRTToolbar);
        toolbar.setTitle(getString(R.string.title_activity_sort_list));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        // The back arrow is mirrored for right-to-left layouts.
        if(MainActivity.rtl) toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        else                 toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        // Status and navigation bar colours can be set only from API 21.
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
     * Loads the parent's items into the static list, using getItems2FromPrilo when
     * MainActivity.parentIsPerloc is set and getItems2 otherwise; the connection is closed before
     * the list is post-processed.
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
        // Items flagged as pictures whose file no longer exists get the placeholder bitmap as
        // thumbnail, so their row still has an image to draw.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPicture() && !(new File(items.get(i).getPath())).exists()) {
                items.get(i).setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder));
            }
        }
    }

    /**
     * A new adapter is made on each call, so after omkeren replaces the list the view is bound to
     * the new reference; dividers use the pressed colour at two density units.
     */
    private void toonItems() {
        adapterm = new StableArrayAdapter(this, R.layout.text_view, items);
        CustomListView listView = findViewById(R.id.Sl_Listview);
        listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
        listView.setDividerHeight(MainActivity.hoogte * 2);

        listView.setAdapter(adapterm);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Without this flag a rotation would look like a first start and reload the list, losing
        // the unsaved sort.
        savedInstanceState.putBoolean(KEY_INITIEEL, initieel);
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sort_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The current items are rebound before the colour order screen opens; when it closes,
            // onRestart reloads the colour order.
            case R.id.action_slkleurvolgorde:
                toonItems(); // toon de op oude volgorde in Sl opgeslagen items
                MainActivity.mItemSelected = -1;
                Intent intentKv = new Intent(getApplicationContext(), SortListColorOrder.class);
                startActivity(intentKv);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes each item's list position into its sortOrder, e.g. after reversing [A, B, C] to [C,
     * B, A] the values become C=0, B=1, A=2; an empty list is left unchanged.
     */
    private void volgordeVastleggen() {
        for (int i = 0; i < items.size(); i++) {
            Item it = items.get(i);
            it.setSortOrder(i);
        }
    }

    /**
     * Builds a reversed copy by taking old index size-1-i for each new index i, e.g. with three
     * items new positions 0, 1, 2 take old 2, 1, 0; the copy then replaces the static list.
     */
    private void omkeren() {
        ArrayList<Item> iArray = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            iArray.add(i, items.get(items.size() - 1 - i));
        }
        items = iArray;
    }

    /**
     * Runs when the screen returns after being stopped, as when SortListColorOrder finishes; the
     * colour order is reloaded and the adapter refreshed so the rows are redrawn.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Support.getKleurVolgorde(this);
        StableArrayAdapter.refresh(items);
        adapterm.notifyDataSetChanged();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each return to the foreground because onStop clears it.
        sortlist = true;
    }

    @Override
    protected void onUserLeaveHint() {
        if (PlayerDialog.active) {
            PlayerDialog.gotoForground();
        }

        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sortlist = false;
    }

    @Override
    public void onBackPressed() {
        annuleer.performClick();
        finish();
    }

}
