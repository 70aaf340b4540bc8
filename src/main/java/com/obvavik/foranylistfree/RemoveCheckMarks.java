/*
 * Offers a screen that, for the list currently open in MainActivity, clears check marks and can
 * also reset text colour and values, then returns to that list. When Reset is pressed, the three
 * optional choices are stored in the "Preferences" SharedPreferences, and a snapshot of all four
 * checkbox states is handed to the allesUitvinken task. That task works either on every record the
 * database returns for MainActivity.parent or on the static listItems, which a caller fills
 * through setItems beforehand. Reset and Cancel end the same way: MainActivity is restarted with
 * CLEAR_TOP and the current list keys, and this activity finishes.
 */
package com.obvavik.foranylistfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * De activity die wordt opgeroepen om alle vink van een lijst uit te vinken,
 * eventueel ook de kleuren en/of de waarden resetten.
 */

public class RemoveCheckMarks extends AppCompatActivity implements View.OnClickListener {

    Button annuleer;
    Button reset;
    CheckBox removeVinkjes;
    CheckBox resetTextColor;
    CheckBox resetWaarden;
    CheckBox vinkjesIncludeFolders;
    Toolbar toolbar;
    TextView kopregel;

    SharedPreferences voorkeuren;

    TextView tvloOpschonenChecklistTekst;

    ProgressBar eenMoment;
    RelativeLayout mainBody;

    /**
     * Shared by every instance and by the static setItems, so the items reach this activity
     * without passing through an intent. Each setItems call replaces the list rather than clearing
     * it.
     */
    private static ArrayList<Item> listItems = new ArrayList<>();

    private boolean initieel = true;

    private static final String KEY_INITIEEL = "initieel";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // After a configuration change the saved flag is restored; on a first launch it keeps
            // its default of true.
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
        }

        // Mode 0 is Context.MODE_PRIVATE. The same file and keys are read below and written by the
        // Reset button.
        voorkeuren = getSharedPreferences("Preferences", 0);

        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_remove_check_marks);
        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        annuleer = findViewById(R.id.bloAn);
        // Each text size is a base size plus MainActivity.textSizeCorrectie. For example, an
        // offset of 2 makes these buttons 18sp.
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);

        reset = findViewById(R.id.bloReset);
        reset.setTextSize(MainActivity.textSizeCorrectie + 16);

        kopregel = findViewById(R.id.tvloTitle);
        kopregel.setTextSize(MainActivity.textSizeCorrectie + 18);

        tvloOpschonenChecklistTekst = findViewById(R.id.tvloOpschonenChecklistTekst);
        tvloOpschonenChecklistTekst.setTextSize(MainActivity.textSizeCorrectie + 14);

        removeVinkjes = findViewById(R.id.cbloRemoveVinkjes);
        removeVinkjes.setTextSize(MainActivity.textSizeCorrectie + 16);

        resetTextColor = findViewById(R.id.cbloResetTextColor);
        resetTextColor.setTextSize(MainActivity.textSizeCorrectie + 16);

        resetWaarden = findViewById(R.id.cbloResetWaarden);
        resetWaarden.setTextSize(MainActivity.textSizeCorrectie + 16);

        vinkjesIncludeFolders = findViewById(R.id.cbloIncludeFolders);
        vinkjesIncludeFolders.setTextSize(MainActivity.textSizeCorrectie + 16);

        eenMoment = findViewById(R.id.pbloEenMoment);
        mainBody = findViewById(R.id.rlloMainBody);

        kopregel.setText(MainActivity.parentName);

        // Clearing check marks starts checked every time. The other three options come from
        // preferences, with defaults of false, false and true.
        removeVinkjes.setChecked(true);

        resetTextColor.setChecked(voorkeuren.getBoolean("resetMapTekstKleur", false));
        resetWaarden.setChecked(voorkeuren.getBoolean("resetWaarden", false));
        vinkjesIncludeFolders.setChecked(voorkeuren.getBoolean("vinkjesIncludeFolders", true));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only available from API 21. Removing the state list animator drops the pressed-state
            // animation of both buttons.
            annuleer.setStateListAnimator(null);
            reset.setStateListAnimator(null);
            annuleer.setTypeface(null, Typeface.NORMAL);
            reset.setTypeface(null, Typeface.NORMAL);

        }

        /**
         * bepaal of de checkbox voor include folders waar wel of niet zichtbaar
         * komen, bepaal of dan de box al of niet is aangevinkt */

        if (MainActivity.parent < 1 ) {
            // For a parent below 1, including folders is forced off and disabled, so the task
            // falls back to listItems.
            vinkjesIncludeFolders.setChecked(false);
            vinkjesIncludeFolders.setEnabled(false);

        } else if (MainActivity.parentIsPerloc) {
            vinkjesIncludeFolders.setChecked(false);
            vinkjesIncludeFolders.setEnabled(false);
        } else {
            // Only this branch sets the box visible explicitly. The task checks visibility against
            // 0 (View.VISIBLE) as well as the checked state.
            vinkjesIncludeFolders.setVisibility(View.VISIBLE);
        }

        if (initieel) {
            initieel = false;
        }

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // commit() writes synchronously, so the choices are stored before the background
                // task starts. The clear-check-marks choice is not saved.
                SharedPreferences.Editor editor2 = voorkeuren.edit();
                editor2.putBoolean("vinkjesIncludeFolders", vinkjesIncludeFolders.isChecked());
                editor2.putBoolean("resetMapTekstKleur", resetTextColor.isChecked());
                editor2.putBoolean("resetWaarden", resetWaarden.isChecked());
                editor2.commit();

                // The checkbox states are copied into the task here, so the background thread
                // never reads views.
                new allesUitvinken(removeVinkjes.isChecked(), resetTextColor.isChecked(), resetWaarden.isChecked(), vinkjesIncludeFolders.isChecked(), vinkjesIncludeFolders.getVisibility()).execute();
            }
        });

        annuleer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Cancel skips the task entirely. It recomputes the list colour, reopens
                // MainActivity with the current parent, today, locaties and perloc under sleutel1
                // to sleutel4, and CLEAR_TOP removes activities stacked above an existing
                // MainActivity.
                MainActivity.lijstKleur = Support.getLijstKleur(RemoveCheckMarks.this, MainActivity.parent);
                Intent intent = new Intent(RemoveCheckMarks.this,MainActivity.class);
                intent.putExtra("sleutel1",MainActivity.parent);
                intent.putExtra("sleutel2",MainActivity.today);
                intent.putExtra("sleutel3",MainActivity.locaties);
                intent.putExtra("sleutel4",MainActivity.perloc);

                MainActivity.metIntentGestart = true;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
                RemoveCheckMarks.this.startActivity(intent);
                ArrayList<Item> items2 = new ArrayList<>();
                RemoveCheckMarks.this.finish();
            }
        });
    }

    /**
     * Colours come from the Constants tables indexed by themeUtils.sTheme. A tap on the toolbar
     * and a tap on its navigation icon both act like Back.
     */
    public void initToolBar() {
        toolbar = findViewById(R.id.LOToolbar);
        toolbar.setTitle(getString(R.string.title_activity_reset));

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (MainActivity.rtl) {
            // Right-to-left layouts use a mirrored back arrow.
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        if (Build.VERSION.SDK_INT >= 21) {
            // Status and navigation bar colours can only be set from API 21.
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INITIEEL, initieel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home behaves like Back, which leads to the cancel path.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * de lijst Item's die bewerkt moeten worden worden opgerapen via setItems();
     */
    public static void setItems(ArrayList<Item> invulwaarden) {
        // Builds a fresh list holding the same Item objects, so later additions to or removals
        // from the caller's list do not affect it. A null argument throws NullPointerException at
        // size().
        listItems = new ArrayList<>();
        for (int i = 0; i < invulwaarden.size(); i++) {
            listItems.add(invulwaarden.get(i));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled as Cancel, so no changes are applied. performClick already restarts
        // MainActivity and finishes this activity.
        annuleer.performClick();
        finish();
    }

    /**
     * De backgroundtaak: de vinkjes eruit halen en indien ingesteld de overige zaken.
     * Als dit gaat over een map met parent > 0 dan wordt dat uitgevoerd op de children
     * en als includeFolders ook is uitgevoerd voor alle kinderen van de gevonden folders.
     * Uitvoering met een ProgressBar.
     */
    private class allesUitvinken extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Snapshots of the checkbox states taken when Reset was pressed.
         */
        boolean removeVinkjes;
        boolean resetTextColor;
        boolean resetWaarden;
        boolean vinkjesIncludeFolders;
        int vinkjesIncludeFoldersVisible;

        public allesUitvinken(boolean removeVinkjes, boolean resetTextColor, boolean resetWaarden, boolean vinkjesIncludeFolders,
                              int vinkjesIncludeFoldersVisible) {
            this.removeVinkjes = removeVinkjes;
            this.resetTextColor = resetTextColor;
            this.resetWaarden = resetWaarden;
            this.vinkjesIncludeFolders = vinkjesIncludeFolders;
            this.vinkjesIncludeFoldersVisible = vinkjesIncludeFoldersVisible;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the work starts, hiding the form behind a progress bar.
            // The form stays hidden because the activity finishes afterwards.
            eenMoment.setVisibility(View.VISIBLE);
            mainBody.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            /** eerst: indien I.O.M. op children voor de folders moet worden voorzien in alle children: */

            if (vinkjesIncludeFolders && vinkjesIncludeFoldersVisible == 0) {
                DataBase db = new DataBase(RemoveCheckMarks.this);
                db.open();

                // Each returned record number gets the selected changes. For example, two records
                // with clearing and value reset selected produce two updateStrike, two updateTotal
                // and two deleteNumbers calls.
                ArrayList<Integer> recordsInScope = db.getGroupItemRecords(MainActivity.parent);

                for (int i = 0; i < recordsInScope.size(); i++) {

                    // Each option is applied independently. With none selected, the loop changes
                    // nothing, but the activity still returns to MainActivity.
                    if (removeVinkjes) {
                        db.updateStrike(recordsInScope.get(i), false);
                    }

                    if (resetTextColor) {
                        db.updateColor(recordsInScope.get(i), Color.BLACK);
                    }

                    if (resetWaarden) {
                        // Resetting values sets the total to 0.0 and calls deleteNumbers for the
                        // same record.
                        db.updateTotal(recordsInScope.get(i), 0.0);
                        db.deleteNumbers(recordsInScope.get(i));
                    }
                }
                db.close();

            } else {
                DataBase db = new DataBase(RemoveCheckMarks.this);
                db.open();

                // Fallback path over the items handed to setItems, addressed by their record
                // numbers. An empty listItems means no database changes.
                for (int i = 0; i < listItems.size(); i++) {

                    if (removeVinkjes) {
                        db.updateStrike(listItems.get(i).getRecordnr(), false);
                    }

                    if (resetTextColor) {
                        db.updateColor(listItems.get(i).getRecordnr(), Color.BLACK);
                    }

                    if (resetWaarden) {
                        db.updateTotal(listItems.get(i).getRecordnr(), 0.0);
                        db.deleteNumbers(listItems.get(i).getRecordnr());
                    }
                }
                db.close();
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Back on the UI thread after every database change is done, the activity hands
            // control to MainActivity in the same way Cancel does.
            eenMoment.setVisibility(View.GONE);

            MainActivity.lijstKleur = Support.getLijstKleur(RemoveCheckMarks.this, MainActivity.parent);
            Intent intent = new Intent(RemoveCheckMarks.this,MainActivity.class);
            intent.putExtra("sleutel1",MainActivity.parent);
            intent.putExtra("sleutel2",MainActivity.today);
            intent.putExtra("sleutel3",MainActivity.locaties);
            intent.putExtra("sleutel4",MainActivity.perloc);

            MainActivity.metIntentGestart = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
            RemoveCheckMarks.this.startActivity(intent);
            ArrayList<Item> items2 = new ArrayList<>();
            RemoveCheckMarks.this.finish();
        }
    }
}
