/*
 * Lets the user pick one of five automatic sort options for the list whose id is in
 * MainActivity.parent, and stores the choice inside that list's packed group value in the
 * database. onCreate reads the group value once, keeps it in oldGroepWaarde and checks the
 * matching radio button. The save handler rebuilds the value from oldGroepWaarde with only the
 * sort bits replaced. Saving, cancelling, the toolbar and the back key all end in terug, which
 * reopens MainActivity with the shared list state as extras and closes this screen.
 */
package com.obvavik.foranylistfree;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import static com.obvavik.foranylistfree.MainActivity.lijstKleur;
import static com.obvavik.foranylistfree.MainActivity.locaties;
import static com.obvavik.foranylistfree.MainActivity.metIntentGestart;
import static com.obvavik.foranylistfree.MainActivity.parent;
import static com.obvavik.foranylistfree.MainActivity.parentName;
import static com.obvavik.foranylistfree.MainActivity.perloc;
import static com.obvavik.foranylistfree.MainActivity.rtl;
import static com.obvavik.foranylistfree.MainActivity.textSizeCorrectie;
import static com.obvavik.foranylistfree.MainActivity.today;

/**
 * Implements OnClickListener only formally; each button and the toolbar get their own anonymous
 * listeners in onCreate and initToolBar.
 */
public class AutoSort extends AppCompatActivity implements OnClickListener {

    Button annuleer, opslaan;
    TextView kopregel, tvasAutoSortTekst;
    RadioButton rbaso0, rbaso1, rbaso2, rbaso3, rbaso4;
    RadioGroup sortOptions;
    Toolbar toolbar;
    /**
     * oldGroepWaarde must stay exactly as read in onCreate, because the save handler copies all
     * non-sort bits from it; the sort option lives in bits 15 to 17, in steps of 32768.
     */
    int oldGroepWaarde, newGroepWaarde, oldAutoSortOption, newAutoSortOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_auto_sort);
        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        annuleer=findViewById(R.id.basAn);
        // Every text size here is a fixed base size shifted by the shared textSizeCorrectie, so a
        // correction of 2 makes these buttons 18.
        annuleer.setTextSize(textSizeCorrectie + 16);
        opslaan=findViewById(R.id.basOpslaan);
        opslaan.setTextSize(textSizeCorrectie + 16);
        kopregel=findViewById(R.id.tvAutoSortTitle);
        kopregel.setTextSize(textSizeCorrectie + 18);
        tvasAutoSortTekst=findViewById(R.id.tvasAutoSortTekst);
        tvasAutoSortTekst.setTextSize(textSizeCorrectie + 14);
        int lineHeight = textSizeCorrectie + 16;
        rbaso0=findViewById(R.id.rbaso0);
        rbaso1=findViewById(R.id.rbaso1);
        rbaso2=findViewById(R.id.rbaso2);
        rbaso3=findViewById(R.id.rbaso3);
        rbaso4=findViewById(R.id.rbaso4);
        rbaso0.setTextSize(lineHeight);
        rbaso1.setTextSize(lineHeight);
        rbaso2.setTextSize(lineHeight);
        rbaso3.setTextSize(lineHeight);
        rbaso4.setTextSize(lineHeight);
        sortOptions=findViewById(R.id.sortOptions);
        kopregel.setText(parentName);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, buttons have a default state list animator that raises them on press;
            // removing it keeps them flat, and the typeface is reset to normal.
            annuleer.setStateListAnimator(null);
            opslaan.setStateListAnimator(null);
            annuleer.setTypeface(null,Typeface.NORMAL);
            opslaan.setTypeface(null,Typeface.NORMAL);
        }

        // Lees bestaande instellingen vanuit de database
        DataBase db = new DataBase(this);
        db.open();
        oldGroepWaarde = db.getGroupValue(parent);
        db.close();
        // Masking with 229376 (7 × 32768) keeps bits 15 to 17, and dividing by 32768 shifts them
        // down, giving 0 to 7. For example, a group value of 65541 gives 65536 / 32768 = 2, so
        // rbaso2 is checked. Values 5 to 7 match no case and leave the buttons as the layout sets
        // them.
        oldAutoSortOption = (oldGroepWaarde & 229376) / 32768;
        switch (oldAutoSortOption) {
            case 0:
                rbaso0.setChecked(true);
                break;
            case 1:
                rbaso1.setChecked(true);
                break;
            case 2:
                rbaso2.setChecked(true);
                break;
            case 3:
                rbaso3.setChecked(true);
                break;
            case 4:
                rbaso4.setChecked(true);
                break;
        }

        opslaan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                opslaan.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Starts at 0 so that option 0 is stored when no button is checked.
                newAutoSortOption = 0;
                if (rbaso0.isChecked()) newAutoSortOption = 0;
                if (rbaso1.isChecked()) newAutoSortOption = 1;
                if (rbaso2.isChecked()) newAutoSortOption = 2;
                if (rbaso3.isChecked()) newAutoSortOption = 3;
                if (rbaso4.isChecked()) newAutoSortOption = 4;
                newGroepWaarde = 0;
                // 294911 keeps bits 0 to 14 and bit 18 of the old value, and the next line places
                // the option in bits 15 to 17. For example, old value 65541 with option 3 gives 5
                // | 98304 = 98309.
                newGroepWaarde |= (oldGroepWaarde & 294911); //Alles behalve autosort
                newGroepWaarde |= newAutoSortOption * 32768;
                DataBase db = new DataBase(AutoSort.this);
                db.open();
                db.updateGroup(parent, newGroepWaarde);
                db.close();
                terug();
            }
        });

        annuleer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Cancel writes nothing, so the stored group value stays as it was read.
                terug();
            }
        });
    }

    /**
     * Left empty; clicks are handled by the listeners attached in onCreate and initToolBar.
     */
    @Override
    public void onClick(View v) {
        //onClick wordt behandeld met setOnClickListener
    }

    /**
     * Recomputes the shared lijstKleur for the current list, then restarts MainActivity with
     * parent, today, locaties and perloc as extras. FLAG_ACTIVITY_CLEAR_TOP brings back an
     * existing MainActivity and removes the activities above it. metIntentGestart is set before
     * startActivity, so it is already true when MainActivity receives the intent.
     */
    private void terug() {
        //kleur van het lijstvenster bepalen en opslaan
        lijstKleur = Support.getLijstKleur(this, parent);
        Intent infoint = new Intent(this, MainActivity.class);
        infoint.putExtra("sleutel1", parent);
        infoint.putExtra("sleutel2", today);
        infoint.putExtra("sleutel3", locaties);
        infoint.putExtra("sleutel4", perloc);
        metIntentGestart = true;
        infoint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(infoint);
        finish();
    }

    /**
     * Installs the toolbar as the action bar with a title, theme colours and a back arrow mirrored
     * for right-to-left layouts; on API 21 and later it also colours the status and navigation
     * bars.
     */
    public void initToolBar() {
        toolbar = findViewById(R.id.ASToolbar);
        toolbar.setTitle(getString(R.string.title_activity_auto_sort));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // Tapping anywhere on the toolbar, not just the arrow, goes back, which here means cancel.
        toolbar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.auto_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_slkleurvolgorde:
                // Both shared values are reset before SortListColorOrder opens; this screen stays
                // on the stack beneath it.
                SortList.kleurSorteerTabel = null;
                MainActivity.mItemSelected = -1;
                startActivity(new Intent(getApplicationContext(), SortListColorOrder.class));
                return true;
            // android.R.id.home is the action bar's up button, and it is handled like back, so it
            // cancels.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //op terug scherm gehandeld als annuleren
        annuleer.performClick();
        finish();
    }
}
