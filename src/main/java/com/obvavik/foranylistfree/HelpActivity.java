/*
 * Shows help topics as a list of titles whose text expands on tap, built from two parallel
 * string-array resources. The options menu can expand or collapse every topic. It can also render
 * all topics into an HTML page, write it to the app's files directory and offer it to a share
 * chooser. The expanded flags survive recreation through a boolean array in the saved state. Back
 * and the toolbar both return to MainActivity, passing its static parent, date and location values
 * as extras. Theme colors are written into MainActivity's static fields before the list is built,
 * because HelpArrayAdapter reads them when drawing rows.
 */
package com.obvavik.foranylistfree;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import static com.obvavik.foranylistfree.Constants.TEKSTKLEUR;
import static com.obvavik.foranylistfree.Constants.achtergrondkleur;
import static com.obvavik.foranylistfree.Constants.backColor;
import static com.obvavik.foranylistfree.Constants.pressed;
import static com.obvavik.foranylistfree.Constants.statusBarColor;
import static com.obvavik.foranylistfree.MainActivity.achtergrond;
import static com.obvavik.foranylistfree.MainActivity.defaultTextColor;
import static com.obvavik.foranylistfree.MainActivity.hoogte;
import static com.obvavik.foranylistfree.MainActivity.lijstKleur;
import static com.obvavik.foranylistfree.MainActivity.locaties;
import static com.obvavik.foranylistfree.MainActivity.metIntentGestart;
import static com.obvavik.foranylistfree.MainActivity.parent;
import static com.obvavik.foranylistfree.MainActivity.perloc;
import static com.obvavik.foranylistfree.MainActivity.pressedColor;
import static com.obvavik.foranylistfree.MainActivity.rtl;
import static com.obvavik.foranylistfree.MainActivity.textSizeCorrectie;
import static com.obvavik.foranylistfree.MainActivity.today;

public class HelpActivity extends AppCompatActivity {
    /**
     * Per-topic expanded flags, indexed like helpRegels. They are filled in onSaveInstanceState
     * and read back in onCreate.
     */
    private boolean[] array;
    private final static String KEY_ZICHTBAAR = "zichtbaar";

    private ArrayList<HulpItem> helpRegels;
    private HelpArrayAdapter hadapter;
    private CustomListView listView;

    /**
     * True only when onCreate received saved state; it decides whether the flags in array are
     * applied.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean gedraaid = false;

    WebView wvHandleiding;

    Button terug;
    TextView handleiding;

    String hulpTeksten[];
    String hulpTitels[];

    Toolbar toolbar;
    SharedPreferences voorkeuren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) { ;
            array = savedInstanceState.getBooleanArray(KEY_ZICHTBAAR);
            gedraaid = true;
        } else gedraaid = false;

        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);

        //Kleur
        themeUtils.sTheme = voorkeuren.getInt("thema", 3);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_help);

        initToolBar();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(backColor[themeUtils.sTheme]));

        // Density is truncated to an int, so 2.75 becomes 2. It is later doubled for the divider
        // height.
        hoogte = (int) getResources().getDisplayMetrics().density;
        // These statics are read by HelpArrayAdapter, so they must be set before toonLijst creates
        // the adapter.
        defaultTextColor = Color.parseColor(TEKSTKLEUR[themeUtils.sTheme]);
        achtergrond = Color.parseColor(achtergrondkleur[themeUtils.sTheme]);
        pressedColor = Color.parseColor(pressed[themeUtils.sTheme]);

        // Titles and texts are paired by index. A text array shorter than the title array makes
        // the loop below throw.
        hulpTitels = getResources().getStringArray(R.array.title);
        hulpTeksten = getResources().getStringArray(R.array.text);

        handleiding = findViewById(R.id.HManual);
        handleiding.setTextSize((textSizeCorrectie + 16));
        handleiding.setTextColor(defaultTextColor);

        helpRegels = new ArrayList<>();
        for (int i = 0; i < hulpTitels.length; i++) {
            HulpItem helpItem = new HulpItem();
            helpItem.setTitel(hulpTitels[i]);
            helpItem.setTekst(hulpTeksten[i]);
            helpRegels.add(helpItem);
        }

        // Assumes the saved array has at least one flag per title, as written by
        // onSaveInstanceState.
        if (gedraaid) for (int i = 0; i < hulpTitels.length; i++) helpRegels.get(i).setZichtbaar(array[i]);

        // buttons
        terug = findViewById(R.id.bHelpTerug);
        terug.setTextSize(textSizeCorrectie + 16);

        // remove 5.0 shadow under button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the state-list animator removes the raised shadow that buttons get from API
            // 21.
            terug.setStateListAnimator(null);
            terug.setTypeface(null, Typeface.NORMAL);
        }

        // Called only after the colors and text sizes above are set, since the adapter uses them
        // on first draw.
        toonLijst();

        // Listeners
        terug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                terug.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }

    /**
     * Tapping either the toolbar or its navigation icon goes back. The icon is mirrored for
     * right-to-left layouts.
     */
    public void initToolBar(){
        toolbar = findViewById(R.id.HLPToolbar);
        toolbar.setTitle(getString(R.string.title_activity_help));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if(rtl){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        }else{
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        // thema
        toolbar.setBackgroundColor(Color.parseColor(backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status and navigation bar colors can only be set from API 21, hence the guard.
            getWindow().setStatusBarColor(Color.parseColor(statusBarColor[themeUtils.sTheme]));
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

    /**
     * Binds helpRegels to the list. The adapter shows each topic's text only when its flag is set,
     * so a tap toggles the flag and redraws.
     */
    private void toonLijst() {
        hadapter = new HelpArrayAdapter(this, helpRegels);

        // LijsView
        listView = (CustomListView) findViewById(R.id.H_Listview);
        listView.setDivider(new ColorDrawable(pressedColor));
        // Divider thickness is twice the truncated density, for example 6 px at density 3.
        listView.setDividerHeight(hoogte * 2);

        listView.setAdapter(hadapter);

        // zorgen dat alleen single opties worden geselecteerd
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position,
                                    long id) {

                // selectie ongedaan maken
                listView.setItemChecked(position, false);

                if (helpRegels.get(position).getZichtbaar()) {
                    helpRegels.get(position).setZichtbaar(false);
                } else helpRegels.get(position).setZichtbaar(true);

                // de lijst bijwerken
                hadapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current flags in list order, so onCreate can restore them by the same index.
        array = new boolean[helpRegels.size()];
        for (int i = 0; i < helpRegels.size(); i++) array[i] = helpRegels.get(i).getZichtbaar();
        outState.putBooleanArray(KEY_ZICHTBAAR, array);
    }

    /**
     * Does not call super: it starts MainActivity with the shared state as extras and then
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {

        Intent intent;
        // The list color is recomputed for the current parent before MainActivity starts.
        lijstKleur = Support.getLijstKleur(getApplicationContext(), parent);
        intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("sleutel1", parent);    // parent
        intent.putExtra("sleutel2", today);    // date / today
        intent.putExtra("sleutel3", locaties);    // locatie
        intent.putExtra("sleutel4", perloc);    // locatie
        // Set before startActivity so MainActivity can tell it was opened from here with extras.
        metIntentGestart = true;
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Expand all and collapse all set every flag and redraw once.
        if (id == R.id.action_open) {
            for (int i = 0; i < helpRegels.size(); i++) helpRegels.get(i).setZichtbaar(true);
            hadapter.notifyDataSetChanged();
            return true;
        } else if (id == R.id.action_dicht) {
            for (int i = 0; i < helpRegels.size(); i++) helpRegels.get(i).setZichtbaar(false);
            hadapter.notifyDataSetChanged();
            return true;
        } else if (id == R.id.action_share)
        {
            // een html pagina maken van een email zodat ook een opmaak mogelijk is
            String emailBericht;
            // The page is built as one string: a head, a centered heading with version and date,
            // then an h4 and a paragraph per topic.
            emailBericht = "<!DOCTYPE html><html><head><title>" + getString(R.string.title_activity_help) + " " + getString(R.string.title_activity_mainactivity) + "</title><meta charset=\"UTF-8\";FONT-FAMILY:Arial,Helvetica,sans-serif></head><body style=\"FONT-FAMILY:Arial,Helvetica,sans-serif\">";
            emailBericht = emailBericht + "<br><h1 style=\"text-align:center;line-height:0.2;\">" + getString(R.string.title_activity_help) + " " + getString(R.string.title_activity_mainactivity) + "</h1>";
            emailBericht = emailBericht + "<p style=\"text-align:center\">(" + getString(R.string.about_version) + ", " + getString(R.string.about_date) + ")</p>";
            emailBericht = emailBericht + "<br>";
            // de aanwezig hulp
            for (int i=0;i<helpRegels.size();i++)
            {
                emailBericht = emailBericht + "<h4>" + helpRegels.get(i).getTitel() + "</h4>";
                // Line breaks in the help text become br tags so the paragraphs keep their layout
                // in HTML.
                emailBericht = emailBericht + "<p style=\"font-size:0.85em;line-height:1.30;\">" + helpRegels.get(i).getTekst().replace("\n","<br>") + "</p>";
            }
            // einde pagina
            emailBericht = emailBericht + "</body></html>";
            // dit bericht opslaan als het te verzenden bestand
            File file = new File(getFilesDir(),"obvavik.html");
            // Any earlier export is deleted, so each share sends a newly written copy.
            if (file.exists()) //controleer bestand is al aanwezig?
            {
                file.delete(); //zo ja deze verwijderen
            }
            FileWriter writer = null;
            try {
                writer = new FileWriter(file);
                writer.write(emailBericht);
                writer.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                // On a write failure the user sees a toast, and the menu call returns false
                // without sharing.
                return false;

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                return false;
            } finally {
                // Closes the writer when an exception skipped the close in the try block.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Send email via intent
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email-style messages.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.title_activity_help) + " " + getString(R.string.title_activity_mainactivity) + " " + getString(R.string.about_version) + " (" + getString(R.string.about_date) + ")");
            file.setReadable(true,false); //andere apps mogen het lezen
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Build.VERSION_CODES.N and higher
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider",file);
            } else {
                // Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                uri = Uri.fromFile(file);
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM,uri);

            try {
                // The chooser throws ActivityNotFoundException when no app can take the intent; a
                // toast reports this instead.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.jbr_0065)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(HelpActivity.this, getString(R.string.jbr_0070), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // The home button takes the same path as the back key.
        if ( id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
