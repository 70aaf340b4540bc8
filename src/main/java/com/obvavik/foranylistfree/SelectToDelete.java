/*
 * Lets the user mark entries of a list for removal and then either deletes them from the database
 * or, for repeating entries shown in the today view at top level, moves them to their next due
 * day. Before the activity starts, setItems must fill the static listItems. onCreate then builds a
 * parallel Model list, lijst, where index i holds the checkbox state for listItems index i, and
 * gives both to the adapter. The confirm button walks that pairing and writes changes through
 * DataBase and Support. Both buttons rebuild a MainActivity intent from MainActivity's static
 * fields and finish.
 */
package com.obvavik.foranylistfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Also registered as a View.OnClickListener, but its own onClick is empty; each button and the
 * toolbar gets its own anonymous listener instead.
 */
public class SelectToDelete extends AppCompatActivity implements View.OnClickListener{
    /**
     * Bundle key under which initieel survives a recreation of the activity.
     */
    private static final String KEY_INITIEEL = "initieel";
    /**
     * List position read from the "sleutel50" extra; the list scrolls there on first creation.
     */
    private int gaNaarPositie;
    private CustomListView listView;
    private InteractiveArrayAdapter adapterm;
    /**
     * Static, so the user's checkbox states outlive a recreation; on a recreated start onCreate
     * reuses this list instead of recomputing selections.
     */
    private static ArrayList<Model> lijst = new ArrayList<>();
    /**
     * Static entries set through setItems; index i here must line up with index i of lijst.
     */
    private static ArrayList<Item> listItems = new ArrayList<>();
    /**
     * True only until the first adapter is built, so the default selection is computed once per
     * start, not again after a rotation.
     */
    private boolean initieel = true;
    Button titel, wissen, annuleer;
    TextView StdTekstRegel;
    /**
     * Kept so a new group warning cancels the previous toast instead of queueing behind it.
     */
    private Toast mToast = null;
    SharedPreferences voorkeuren;
    int fabColorCode;
    AlarmManager alarmManager;
    PendingIntent alarmPendingIntent;
    Intent alarmIntent;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Restored before any list is built, because initieel decides further down whether
        // selections are computed or reused.
        if (savedInstanceState != null){
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
        }
        // Theme is applied before setContentView so the inflated layout picks it up.
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_select_to_delete);

        initToolBar();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Density cast to int and later used as divider height, e.g. a density of 2.75 gives a 2
        // pixel divider.
        MainActivity.hoogte = (int) getResources().getDisplayMetrics().density;

        wissen = (Button) findViewById(R.id.bStdOk);
        // Every text size is a fixed base plus the shared MainActivity correction, so the user's
        // size setting applies here too.
        wissen.setTextSize(MainActivity.textSizeCorrectie + 16);

        annuleer = (Button) findViewById(R.id.bStdAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);

        titel = (Button) findViewById(R.id.tvStdTitle);
        titel.setTextSize(MainActivity.textSizeCorrectie + 15);

        StdTekstRegel = (TextView) findViewById(R.id.StdTekstRegel);
        StdTekstRegel.setTextSize(MainActivity.textSizeCorrectie + 14);

        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);

        // Removing the state list animator and forcing a normal typeface on API 21 and up keeps
        // the buttons flat and unbolded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wissen.setStateListAnimator(null);
            annuleer.setStateListAnimator(null);
            titel.setStateListAnimator(null);
            wissen.setTypeface(null, Typeface.NORMAL);
            annuleer.setTypeface(null, Typeface.NORMAL);
            titel.setTypeface(null, Typeface.NORMAL);
        }

        listView = (CustomListView) findViewById(R.id.Std_Listview);

        // Fab colour code 2 uses the theme's second divider colour; any other code uses the
        // colours held by StartActivity.
        if (fabColorCode == 2){
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, Constants.secondDeviderLineColor[themeUtils.sTheme]));
        }
        else{
            listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors));
        }
        listView.setDividerHeight(MainActivity.hoogte);

        if (initieel) {
            // getExtras() is dereferenced directly, so the starting intent must carry extras.
            gaNaarPositie = getIntent().getExtras().getInt("sleutel50");
            // A positive parent is a group; its stored value is read to test bit 16. E.g. a value
            // of 18 gives 18 & 16 = 16, so the bit is set.
            if (MainActivity.parent > 0){
                DataBase db = new DataBase(getApplicationContext());
                db.open();
                int s = db.getGroupValue(MainActivity.parent);
                db.close();
                if ((s & 16) == 16){
                    // With bit 16 set, struck entries are preselected if there are any; otherwise
                    // every non-group entry is preselected.
                    if (checkStrike()) {
                        lijst = getStrike();
                    }
                    else {
                        lijst = getTrue();
                    }
                }
                else{
                    lijst = getStrike();
                }
            }
            else{
                lijst = getStrike();
            }
            // The adapter gets both lists, so it can read the entries while showing and changing
            // the selection states in lijst.
            adapterm = new InteractiveArrayAdapter(this, lijst, listItems);
            listView.setAdapter(adapterm);
            listView.setSelection(gaNaarPositie);
            // Cleared so a recreation takes the branch below and keeps the user's current checks.
            initieel = false;
        }
        else {
            // Recreation path: the static lijst still holds the earlier selections and is shown
            // again as it stands.
            adapterm = new InteractiveArrayAdapter(this, lijst, listItems);
            if (listView != null && adapterm != null && lijst != null) {
                listView.setAdapter(adapterm);
            }
            else{
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                annuleer.performClick();
            }
        }

        // Cancel: writes nothing to the database and returns to MainActivity with the same parent,
        // today, location and per-location values it was showing.
        annuleer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // List colour is recomputed for the current parent before MainActivity is started
                // again.
                MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);
                Intent it = new Intent(getApplicationContext(), MainActivity.class);
                it.putExtra("sleutel1", MainActivity.parent);
                it.putExtra("sleutel2", MainActivity.today);
                it.putExtra("sleutel3", MainActivity.locaties);
                it.putExtra("sleutel4", MainActivity.perloc);
                // Flag set on MainActivity before the start so it can tell it was reopened through
                // this intent.
                MainActivity.metIntentGestart = true;
                startActivity(it);
                new ArrayList<Item>();
                new ArrayList<Model>();
                finish();
            }
        });

        // Confirm: handles each checked entry, then refreshes the sort order if needed and returns
        // to MainActivity.
        wissen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wissen.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // One connection serves all deletions in the loop and is closed after it;
                // rescheduling opens its own connections.
                DataBase db = new DataBase(getApplicationContext());
                db.open();

                int teller = 0;
                // Walks from the last index to the first; lijst and listItems are only read here,
                // so index i stays paired in both.
                for (int i = (lijst.size() - 1); i > -1; i--) {
                    int date = 0;
                    boolean teDelete = false;
                    if (lijst.get(i).isSelected()) {
                        // Group entries are never deleted from here; each checked group only
                        // raises a warning.
                        if (listItems.get(i).getGroup()) {
                            if (mToast != null) {
                                mToast.cancel();
                            }
                            mToast = Toast.makeText(SelectToDelete.this, getString(R.string.jsd_0005), Toast.LENGTH_LONG);
                            mToast.show();
                        } else {
                            // In the today view at top level, a checked entry with a repeat code
                            // above 0 is rescheduled instead of deleted; teller counts these.
                            if (MainActivity.today && MainActivity.parent==0 && listItems.get(i).getRepeat() > 0) {
                                teller += 1;
                                // Current day number, compared against the entry's stored day
                                // number by the helpers below.
                                int vandaag = ChangeItem.aantalDagenTotNuLocal();
                                // 0 Niet gebruiken
                                // 1 Dagelijks
                                // 2 Elke vrije tijd
                                // 3 Wekelijks
                                // 4 Maandelijks
                                // 7 Veel per dag
                                // 8 Veel per week
                                // 9 Veel per maand
                                // 11 Alleen op vast moment
                                // 13 Om de 2 dagen
                                // 14 Om de 3 dagen
                                // 15 Om de week
                                // 16 Om de 2 weken
                                // 17 Om de 4 weken
                                // 20 Op zelf te bepalen dagen
                                // 100-198 **** Om de xx dagen
                                // 200-258 **** Om de xx weken
                                // 260-288 **** Om de xx maanden
                                // 290-298 **** Om de xx jaren
                                // 300-427 **** Op dagen van de week
                                int items_datum = listItems.get(i).getDays();
                                // Each known repeat code hands the stored day and today to its own
                                // Support helper, which returns the next day. Codes that match no
                                // case or range, such as 2 or 11, leave items_datum unchanged.
                                switch (listItems.get(i).getRepeat()) {
                                    case 1:
                                        // Dagelijks
                                        items_datum = Support.getItemdagenCase1(items_datum, vandaag);
                                        break;
                                    case 3:
                                        items_datum = Support.getItemdagenCase3(items_datum, vandaag);
                                        break;
                                    case 4:
                                        items_datum = Support.getItemdagenCase4(items_datum, vandaag);
                                        break;
                                    case 7:
                                        // Veel per dag
                                        items_datum = Support.getItemdagenCase7(items_datum, vandaag);
                                        break;
                                    case 8:
                                        // Veel per week
                                        items_datum = Support.getItemdagenCase8(items_datum, vandaag);
                                        break;
                                    case 9:
                                        // Veel per maand
                                        items_datum = Support.getItemdagenCase9(items_datum, vandaag);
                                        break;
                                    case 13:
                                        // Om de twee dagen
                                        items_datum = Support.getItemdagenCase13(items_datum, vandaag);
                                        break;
                                    case 14:
                                        // Om de drie dagen
                                        items_datum = Support.getItemdagenCase14(items_datum, vandaag);
                                        break;
                                    case 15:
                                        // Om de week
                                        items_datum = Support.getItemdagenCase15(items_datum, vandaag);
                                        break;
                                    case 16:
                                        // Om de 2 weken
                                        items_datum = Support.getItemdagenCase16(items_datum, vandaag);
                                        break;
                                    case 17:
                                        // Om de 4 weken
                                        items_datum = Support.getItemdagenCase17(items_datum, vandaag);
                                        break;
                                    default:
                                        switch (listItems.get(i).getRepeat()) {
                                            // Custom dates: the loop takes the first date in the
                                            // list, in list order, that lies after the entry's
                                            // current day.
                                            case 20:
                                                // Op een zelf te bepalen dagen
                                                ArrayList<Dates> priloDates = new ArrayList<>();
                                                // selecteren welke record-nr
                                                priloDates = Support.nietVerlopenPriloDates(SelectToDelete.this, listItems.get(i).getRecordnr());

                                                // -1 marks that no later date was found.
                                                int vdat = -1;
                                                int vtyd = -1;
                                                for (int j = 0; j < priloDates.size(); j++) {
                                                    if (priloDates.get(j).getDays() > items_datum) {
                                                        vdat = priloDates.get(j).getDays();
                                                        vtyd = priloDates.get(j).getAlarmTime();
                                                        // Pushing j past the size ends the loop after this
                                                        // pass, so the first match is kept.
                                                        j = priloDates.size() + 1; // dan verlaat ie "after" j++ de for.
                                                    }
                                                }
                                                // No later date: rescheduling is skipped, the count
                                                // is taken back so this entry does not trigger the
                                                // rescheduled toast, and a notice is shown instead.
                                                if (vdat == -1) {
                                                    teDelete = true;
                                                    teller -= 1;
                                                    Toast.makeText(SelectToDelete.this, getString(R.string.xkd_0118), Toast.LENGTH_LONG).show();
                                                } else {
                                                    // The alarm time of the chosen date is copied to the
                                                    // entry and stored through a separate connection,
                                                    // together with code 20.
                                                    listItems.get(i).setTime(vtyd);
                                                    DataBase db2 = new DataBase(SelectToDelete.this);
                                                    db2.open();
                                                    db2.updateToday(listItems.get(i).getRecordnr(), true, 20, vtyd);
                                                    db2.close();
                                                    items_datum = vdat;
                                                }
                                                break;
                                            default:
                                                // Ranges use exclusive bounds: 100–198 days, 200–258
                                                // weeks, 260–288 months, 290–298 years, 300–427
                                                // weekdays. E.g. 105 goes to the day helper; 199,
                                                // 259, 289 and 299 match no range.
                                                if (listItems.get(i).getRepeat() > 99 && listItems.get(i).getRepeat() < 199) {
                                                    items_datum = Support.getItemdagenCaseAantalDagen(listItems.get(i).getRepeat(), items_datum, vandaag);

                                                }
                                                if (listItems.get(i).getRepeat() > 199 && listItems.get(i).getRepeat() < 259) {
                                                    items_datum = Support.getItemdagenCaseAantalWeken(listItems.get(i).getRepeat(), items_datum, vandaag);
                                                }
                                                if (listItems.get(i).getRepeat() > 259 && listItems.get(i).getRepeat() < 289) {
                                                    items_datum = Support.getItemdagenCaseAantalMaanden(listItems.get(i).getRepeat(), items_datum, vandaag);
                                                }
                                                if (listItems.get(i).getRepeat() > 289 && listItems.get(i).getRepeat() < 299) {
                                                    items_datum = Support.getItemdagenCaseAantalJaren(listItems.get(i).getRepeat(), items_datum, vandaag);
                                                }
                                                if (listItems.get(i).getRepeat() > 299 && listItems.get(i).getRepeat() < 428) {
                                                    items_datum = Support.getItemdagenCaseDagenVanDeWeek(listItems.get(i).getRepeat(), items_datum, vandaag);
                                                }
                                                break;

                                        }
                                }

                                // Only a found next day is written; otherwise the entry is left as
                                // it was.
                                if (!teDelete) {
                                    verschuifDatum(items_datum, i);
                                }
                            } else {
                                // Any other checked non-group entry is removed from the database
                                // together with its reminder.
                                db.deleteEntry(listItems.get(i));
                                Support.removeReminder(SelectToDelete.this, listItems.get(i).getRecordnr());
                            }
                        }
                    }
                }
                db.close();

                // Shown once when at least one entry was rescheduled instead of deleted.
                if (teller > 0) {
                    Toast.makeText(SelectToDelete.this, getString(R.string.jsd_0010), Toast.LENGTH_LONG).show();
                }

                //sortering opnieuw activeren indien gewijzigd.
                if (MainActivity.changed) {
                    // topFlag is up only while the order button is clicked from here, and is
                    // cleared right after; MainActivity.bOrder must exist at this point.
                    MainActivity.topFlag = true;
                    MainActivity.bOrder.performClick();
                    MainActivity.topFlag = false;
                }

                MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);
                // Same return intent as the cancel button, built after the database changes so
                // MainActivity shows the updated list.
                Intent it = new Intent(getApplicationContext(), MainActivity.class);
                it.putExtra("sleutel1", MainActivity.parent);
                it.putExtra("sleutel2", MainActivity.today);
                it.putExtra("sleutel3", MainActivity.locaties);
                it.putExtra("sleutel4", MainActivity.perloc);
                MainActivity.metIntentGestart = true;
                startActivity(it);
                new ArrayList<Item>();
                new ArrayList<Model>();
                finish();
            }
        });
    }

    /**
     * Sets the toolbar title and colours and picks the back arrow for right-to-left layouts;
     * tapping the toolbar or its arrow both go through onBackPressed.
     */
    public void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.SDToolbar);
        toolbar.setTitle(getString(R.string.title_activity_select_to_delete));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        if (MainActivity.rtl){
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
            }
            else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
            }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Status and navigation bar colours can only be set on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SelectToDelete.this.getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            SelectToDelete.this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        toolbar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onBackPressed();
            }

        });
    }

    /**
     * Builds a new Model for each entry and checks every entry except groups, so "select all"
     * never offers a group for deletion.
     */
    private ArrayList<Model> getTrue(){
        ArrayList<Model> ms = new ArrayList<Model>();
        Model m;
        for(int i=0; i<listItems.size(); i++){
            m = get(listItems.get(i).getName());
            ms.add(m);
            if (listItems.get(i).getGroup()){
                // ms.get(i) is the Model just added, because ms grows one element per pass in step
                // with i.
                ms.get(i).setSelected(false);
            }
            else {
                ms.get(i).setSelected(true);
            }
        }
        return ms;
    }

    /**
     * Fresh Models with every entry unchecked, used by the "select none" menu action.
     */
    private ArrayList<Model> getFalse(){
        ArrayList<Model> ms = new ArrayList<Model>();
        Model m;
        for (int i=0; i<listItems.size(); i++){
            m = get(listItems.get(i).getName());
            ms.add(m);
            ms.get(i).setSelected(false);
        }
        return ms;
    }

    /**
     * Checks only struck non-group entries; all other Models keep whatever selection the Model
     * constructor gives them.
     */
    private ArrayList<Model> getStrike(){
        ArrayList<Model> ms = new ArrayList<Model>();
        Model m;
        for (int i=0; i<listItems.size(); i++){
            m = get(listItems.get(i).getName());
            ms.add(m);
            if (listItems.get(i).getStrike() && !listItems.get(i).getGroup()){
                ms.get(i).setSelected(true);
            }
        }
        return ms;
    }

    /**
     * Stops at the first struck entry; an empty list returns false.
     */
    private boolean checkStrike(){
        boolean gevonden = false;
        for (int i=0; i<listItems.size(); i++){
            if (listItems.get(i).getStrike()){
                gevonden = true;
                break;
            }
        }
        return gevonden;
    }

    /**
     * Each call makes a new Model from the entry's name, so rebuilt lists share no state with
     * earlier ones.
     */
    private Model get(String s){
        return new Model(s);
    }

    /**
     * Moves an entry to its new day in memory and in the database, resets its today order to 0,
     * clears its strike, then sets its reminder again using today's day number.
     */
    private void verschuifDatum(int datum, int arraypositie){
        listItems.get(arraypositie).setDays(datum);
        listItems.get(arraypositie).setStrike(false);

        DataBase db = new DataBase(SelectToDelete.this);
        db.open();

        db.updateDays(listItems.get(arraypositie).getRecordnr(),datum);
        db.updateVolgordeToday(listItems.get(arraypositie).getRecordnr(),0);
        db.updateStrike(listItems.get(arraypositie).getRecordnr(), false);
        db.close();

        // Called after the database writes, so the reminder is based on the entry's new day and
        // cleared strike.
        Support.setReminder(SelectToDelete.this, listItems.get(arraypositie), ChangeItem.aantalDagenTotNuLocal());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(KEY_INITIEEL, initieel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_to_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            // Select all or none replaces lijst and the adapter, dropping any checks the user made
            // by hand.
            case R.id.action_stdalles:{
                lijst = getTrue();
                adapterm = new InteractiveArrayAdapter(SelectToDelete.this, lijst, listItems);
                listView.setAdapter(adapterm);
                return true;
            }
            case R.id.action_stdniets: {
                lijst = getFalse();
                adapterm = new InteractiveArrayAdapter(SelectToDelete.this, lijst, listItems);
                listView.setAdapter(adapterm);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the references into a new list, so later changes to the caller's list object do not
     * change which entries are shown; must run before onCreate reads listItems.
     */
    public static void setItems(ArrayList<Item> list){
        listItems = new ArrayList<Item>();
        for (int i=0; i<list.size(); i++){
            listItems.add(list.get(i));
        }
    }

    /**
     * Does nothing; the buttons and toolbar use their own listeners.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed(){
        // Back goes through the cancel handler, so it also starts MainActivity with the same
        // extras before finishing.
        annuleer.performClick();
        finish();
    }


}
