/*
 * Lets the user tick which items of the current list are marked for today, then writes the changes
 * to the database. The items must be handed in through the static setItems before the activity
 * starts; getModel then builds a parallel list of Model entries, one per Item at the same index,
 * with each tick copied from the item's today flag. The menu can replace those ticks with all set,
 * all cleared, or the stored state again. The confirm button writes only the items whose tick
 * differs from the stored flag. Both buttons then launch MainActivity with its parent, today and
 * location values and finish. The static lijst outlives recreation, and the saved initieel flag
 * keeps a restored activity from rebuilding it.
 */
package com.obvavik.foranylistfree;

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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SelectToday extends AppCompatActivity implements View.OnClickListener {
    private static final String KEY_INITIEEL = "initieel";

    /**
     * Position to scroll to, read once from the "sleutel50" extra; 0 means the list stays at the
     * top.
     */
    private int gaNaarPositie = 0;

    /**
     * True until the tick list has been built once; saved in the bundle so a recreated activity
     * keeps the user's unsaved ticks.
     */
    private boolean initieel;

    /**
     * Tick state per item, index-aligned with listItems; static, so it survives the activity being
     * recreated.
     */
    private static ArrayList<Model> lijst = new ArrayList<>();

    InteractiveArrayAdapter adapterm;

    Button klaar, annuleer;

    TextView kopregel, SelTekstRegel;

    private CustomListView lv;

    /**
     * Filled by setItems before launch; the adapter and the confirm loop both read it.
     */
    private static ArrayList<Item> listItems = new ArrayList<>();

    Toolbar toolbar;

    /**
     * Code 2 selects the theme's own divider colors instead of the shared ones.
     */
    int fabColorCode;

    SharedPreferences voorkeuren;

    // Create/start:
    // onCreate, onStart (onRestart gaat meteen door naar Start)
    // (show)
    // onResume

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initieel = true;

        if (savedInstanceState != null) initieel = savedInstanceState.getBoolean(KEY_INITIEEL);

        themeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_select_today);

        initToolBar();

        View decor = getWindow().getDecorView();

        decor.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));


        //*******************************************************************


        MainActivity.hoogte =

                (int) getResources().getDisplayMetrics().density;

        klaar = (Button) findViewById(R.id.bSelOk);

        // Sizes are a base value plus the global correction; with a correction of 2, base 16
        // becomes 18 sp.
        klaar.setTextSize(MainActivity.textSizeCorrectie + 16);

        annuleer = (Button) findViewById(R.id.bSelAn);

        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);

        kopregel = (TextView) findViewById(R.id.tvselTitle);

        kopregel.setTextSize(MainActivity.textSizeCorrectie + 18);

        SelTekstRegel = (TextView) findViewById(R.id.SelTekstRegel);

        SelTekstRegel.setTextSize(MainActivity.textSizeCorrectie + 14);

        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
        fabColorCode = themeUtils.getFabColorCode(voorkeuren, themeUtils.sTheme);

        // Drops the default press elevation animation on both buttons; state list animators exist
        // only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            klaar.setStateListAnimator(null);

            annuleer.setStateListAnimator(null);

            klaar.setTypeface(null, Typeface.NORMAL);

            annuleer.setTypeface(null, Typeface.NORMAL);

        }

        kopregel.setText(MainActivity.parentName);

        lv = (CustomListView) findViewById(R.id.Sel_Listview);

        if (fabColorCode == 2) {

            lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    Constants.secondDeviderLineColor[themeUtils.sTheme]));

        }

        else {

            lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    StartActivity.dividerColors));

        }

        // The height is the display density truncated to an int, about one dp; a density of 2.625
        // gives a 2 pixel divider.
        lv.setDividerHeight(MainActivity.hoogte);

        //*******************************************************************

        // initieel is true bij de eerste opstart; na herstel komt de waarde uit de bundle

        if (initieel) {

            // First start only: read the scroll target and build the ticks from the items' stored
            // today flags.
            gaNaarPositie = getIntent().getExtras().

                    getInt("sleutel50");

            lijst = new ArrayList<Model>();

            lijst = getModel();

            initieel = false;

        }

        // A new adapter is made on every create, over the same static lists in both the first and
        // the restored case.
        adapterm = new InteractiveArrayAdapter(this, lijst, listItems);

        if (lv != null && adapterm != null && lijst != null) {

            lv.setAdapter(adapterm);

            if (gaNaarPositie != 0) lv.setSelection(gaNaarPositie);

        } else {

            Toast toast = Toast.makeText(getApplicationContext(),

                    getString(R.string.algemeen_0100),

                    Toast.LENGTH_LONG);

			/*

			 * No list to show: a message is displayed and the activity is closed.

			 */

            toast.show();

            annuleer.performClick();

        }

        // Cancel writes nothing to the database; it only rebuilds the launch of MainActivity.
        annuleer.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);

                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                MainActivity.metIntentGestart = true;

                // Extras sleutel1 to sleutel4 carry MainActivity's static parent, today, locaties
                // and perloc values back to it.
                intent.putExtra("sleutel1", MainActivity.parent);

                intent.putExtra("sleutel2", MainActivity.today);

                intent.putExtra("sleutel3", MainActivity.locaties);

                intent.putExtra("sleutel4", MainActivity.perloc);

                startActivity(intent);

                ArrayList<String> arl1 = new ArrayList<String>();

                ArrayList<String> arl2 = new ArrayList<String>();

                finish();

            }

        });

        klaar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                klaar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                DataBase myDb;

                myDb = new DataBase(getApplicationContext());

                myDb.open();

                // Computed once and passed to every setReminder call in the loop.
                int aantalDagenTotNu = ChangeItem.aantalDagenTotNuLocal();

                // Relies on lijst and listItems having the same length and order, which getModel,
                // getTrue and getFalse all keep.
                for (int i = 0; i < listItems.size(); i++) {

                    // Only changed items are written; an item stored as today but unticked on
                    // screen at index 3 is updated, an unchanged one is skipped.
                    if (listItems.get(i).getToday() != lijst.get(i).isSelected()) {

                        // Items with repeat code 13 and a year above 0 are skipped entirely: their
                        // flag, database row and reminder stay as they were.
                        if (!(listItems.get(i).getRepeat() == 13

                                && listItems.get(i).getJaartal() > 0)) {

                            // The Item is updated before setReminder, so the object passed to it
                            // already carries the new flag.
                            listItems.get(i).setToday(lijst.get(i).isSelected());

                            myDb.updateToday(listItems.get(i).getRecordnr(), lijst

                                            .get(i).

                                            isSelected(), listItems

                                            .get(i).getRepeat(),

                                    listItems.get(i).getTime());

                            // Unticking also resets the item's days value to 0.
                            if (!lijst.get(i).isSelected()) {

                                myDb.updateDays(listItems.get(i).getRecordnr(), 0);

                            }

                            // Runs for each changed item, both newly ticked and newly cleared.
                            Support.setReminder(SelectToday.this, listItems.get(i), aantalDagenTotNu);

                        }

                    }

                }

                // One database connection serves all updates in the loop.
                myDb.close();

                MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);

                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                MainActivity.metIntentGestart = true;

                intent.putExtra("sleutel1", MainActivity.parent);

                intent.putExtra("sleutel2", MainActivity.today);

                intent.putExtra("sleutel3", MainActivity.locaties);

                intent.putExtra("sleutel4", MainActivity.perloc);

                startActivity(intent);

                ArrayList<String> arl1 = new ArrayList<String>();

                ArrayList<String> arl2 = new ArrayList<String>();

                finish();

            }

        });

    }

    /**
     * Makes the toolbar the action bar, colors it by theme and routes both a toolbar tap and the
     * navigation icon to onBackPressed, which cancels.
     */
    public void initToolBar() {

        toolbar = (Toolbar) findViewById(R.id.STToolbar);

		// . set the title of the activity in toolbar

        toolbar.setTitle(getString(R.string.title_activity_select_today));

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        // . set toolbar to be the action bar

        setSupportActionBar(toolbar);

        if (MainActivity.rtl) toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);

		else toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);

        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // Status and navigation bar colors can be set only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            window.setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));

            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

        }

        toolbar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                SelectToday.this.onBackPressed();

            }

        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                {

                    SelectToday.this.onBackPressed();

                }

            }

        });

    }

    /**
     * Present because the class implements View.OnClickListener; each button has its own anonymous
     * listener instead.
     */
    @Override

    public void onClick(View v) {

    }

    /**
     * One Model per item, named after it, with its tick taken from the stored today flag; used at
     * first start and by the restore menu option.
     */
    private ArrayList<Model> getModel() {

        final ArrayList<Model> list = new ArrayList<Model>();

        for (int i = 0; i < listItems.size(); i++) {

            list.add(get(listItems.get(i).getName()));

            list.get(i).setSelected(listItems.get(i).getToday());

        }

        return list;

    }

    /**
     * Same shape as getModel, but every entry is ticked.
     */
    private ArrayList<Model> getTrue() {

        final ArrayList<Model> list = new ArrayList<Model>();

        for (int i = 0; i < listItems.size(); i++) {

            list.add(get(listItems.get(i).getName()));

            list.get(i).setSelected(true);

        }

        return list;

    }

    /**
     * Same shape as getModel, but every entry is cleared.
     */
    private ArrayList<Model> getFalse() {

        final ArrayList<Model> list = new ArrayList<Model>();

        for (int i = 0; i < listItems.size(); i++) {

            list.add(get(listItems.get(i).getName()));

            list.get(i).setSelected(false);

        }

        return list;

    }

    private Model get(String s) {

        return new Model(s);

    }

    @Override

    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // After the first create this is always false.
        savedInstanceState.putBoolean(KEY_INITIEEL, initieel);

    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.selecttoday, menu);

        return true;

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        // Each option replaces lijst and sets a new adapter so the list redraws; nothing reaches
        // the database until confirm.
        switch (item.getItemId()) {

            case R.id.action_seltalles:

                lijst = getTrue();

                adapterm = new InteractiveArrayAdapter(this, lijst, listItems);

                lv.setAdapter(adapterm);

                return true;

            // Restores the stored flags, discarding unsaved ticks, since listItems only changes on
            // confirm.
            case R.id.action_seltherstel:

                lijst = getModel();

                adapterm = new InteractiveArrayAdapter(this, lijst, listItems);

                lv.setAdapter(adapterm);

                return true;

            case R.id.action_seltniets:

                lijst = getFalse();

                adapterm = new InteractiveArrayAdapter(this, lijst, listItems);

                lv.setAdapter(adapterm);

                return true;

            case android.R.id.home:

                // toolbar pijl

                onBackPressed();

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Copies the references into a new list; the Item objects are shared, so setToday on confirm
     * also changes the caller's items. Must run before the activity is created.
     */
    public static void setItems(ArrayList<Item> listItems1) {

        listItems = new ArrayList<Item>();

        for (int i = 0; i < listItems1.size(); i++) {

            listItems.add(listItems1.get(i));

        }

    }

    /**
     * Back acts as cancel: returns to MainActivity without saving.
     */
    @Override

    public void onBackPressed() {

        annuleer.performClick();

        finish();

    }

}
