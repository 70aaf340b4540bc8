/*
 * Edits one row of the shared list DynamicListView.mItemList2, keeping the edited values in fields
 * rather than in the Item. onCreate fills those fields either from the Item and the database or
 * from the saved-instance bundle. The toon* methods then derive visibility and button texts from
 * the fields. Sub-activities for date, folder, file and camera report back through
 * onActivityResult, which updates the same fields and redraws. Each exit sets a result code
 * MainActivity can tell apart: the row position for save and delete, -2 for a move to top or
 * bottom, and RESULT_OK (-1) for cancel and back.
 */
package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Item editor for one row of DynamicListView.mItemList2 (row index in extra "key1"). The row itself
 * is not written here: every value goes back as an extra, with the row index as result code, and
 * MainActivity.onActivityResult checks and stores it. Only the links to persons and locations
 * (prilo) are written here, because they are not part of the result.
 */
public class ChangeItem extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult. FOTO and KIES_BESTAND are also used as permission
     * request codes, so onRequestPermissionsResult can resume the same action once access is
     * granted.
     */
    private static final int KIES_DATUM = 1, KIES_MAP = 2, KIES_BESTAND = 3, FOTO = 4;

    Toolbar toolbar;
    EditText naam, aantal, prijs;
    Button bKleur, bDatum, bMap, bFoto, bBestand, bVerwijder, bPersonen, bLocaties, bBoven, bBeneden, bWissen, annuleer, opslaan;
    CheckBox cbDoorhalen, cbToday, cbGroep, cbCheck, cbRanking, cbShopping, cbTotals, cbValuta, cbDecimalen, cbInclChecked, cbInclUnchecked;
    LinearLayout llMap, llGroepOpties, llBedragen, llPerloc, llVerplaats;
    FrameLayout flBijlage;
    ImageView ivBijlage;
    ProgressBar pbBijlage;
    ListView lvPersonen, lvLocaties;
    SharedPreferences voorkeuren;

    /**
     * Index of the edited row in mItemList2. It is also the result code of save and delete, so it
     * must be 0 or more.
     */
    int positie;
    Item item;
    /**
     * True when the locale's currency format allows no fraction digits; the decimals option is
     * then never shown.
     */
    boolean hideDecimals;
    // Current values of the edit; all of them go back on every save
    int kleur, ouderNr = -1, dagen, herhaal, tijd;
    /**
     * pad is the attachment path, "" when there is none. fotoPad is the photo file being taken; it
     * is kept in the bundle while the camera runs, because this activity may be recreated
     * meanwhile.
     */
    String ouderNaam, pad, fotoPad;
    /**
     * Moment the camera was started, handed to Support.verwerkFoto with the new photo.
     */
    long fotoTijd;
    /**
     * picSet marks a picture and docSet any other file. vidSet and audSet are set only together
     * with docSet, to mark a video or an audio document.
     */
    boolean picSet, docSet, vidSet, audSet;
    /**
     * Record numbers of linked persons and locations, edited only in memory until
     * koppelingenOpslaan runs on save.
     */
    ArrayList<Integer> gekoppeldePersonen, gekoppeldeLocaties;

    /**
     * Today's day number: local calendar days since 1 January 2015 (day 0), counted from local noon
     * as KiesDatum does, so a date picked as today gives the same number.
     */
    public static int aantalDagenTotNuLocal() {
        // Local noon of today is compared with local midnight of the base day. With the 12-hour
        // lead, a one-hour daylight-saving shift in between cannot change the whole-day count.
        Calendar nu = Calendar.getInstance();
        Calendar middag = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the time is exactly 12:00:00.000.
        middag.clear();
        middag.set(nu.get(Calendar.YEAR), nu.get(Calendar.MONTH), nu.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        Calendar basis = Calendar.getInstance();
        basis.clear();
        basis.set(2015, Calendar.JANUARY, 1, 0, 0, 0);
        // Integer division truncates. For example, on 2 January 2015 the difference is 36 hours,
        // 129600000 ms, which gives day 1. With a spring-forward shift it is 35 hours, which still
        // gives 1.
        return (int) ((middag.getTimeInMillis() - basis.getTimeInMillis()) / 86400000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_change_item);
        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);

        // Back and cancel give RESULT_OK (-1): the default RESULT_CANCELED (0) reads as row 0
        // without data in MainActivity.
        setResult(RESULT_OK);
        // A missing extra gives -1, which the range check below rejects.
        positie = getIntent().getIntExtra("key1", -1);
        // The result was already set to RESULT_OK above, so leaving here is read as a cancel.
        if (DynamicListView.mItemList2 == null || positie < 0 || positie >= DynamicListView.mItemList2.size()) {
            finish();
            return;
        }
        // Used only for starting values and its record number; the edited values live in the
        // fields below.
        item = DynamicListView.mItemList2.get(positie);

        naam = findViewById(R.id.etCINaam);
        naam.setTextSize(MainActivity.textSizeCorrectie + 18);
        aantal = findViewById(R.id.etCIAantal);
        prijs = findViewById(R.id.etCIPrijs);
        // the keyboard chosen in Settings ("phone") for the amounts
        if (voorkeuren.getBoolean("phone", false)) {
            aantal.setInputType(InputType.TYPE_CLASS_PHONE);
            prijs.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        bKleur = findViewById(R.id.bCIKleur);
        bDatum = findViewById(R.id.bCIDatum);
        bMap = findViewById(R.id.bCIMap);
        bFoto = findViewById(R.id.bCIFoto);
        bBestand = findViewById(R.id.bCIBestand);
        bVerwijder = findViewById(R.id.bCIVerwijder);
        bPersonen = findViewById(R.id.bCIPersonen);
        bLocaties = findViewById(R.id.bCILocaties);
        bBoven = findViewById(R.id.bCIBoven);
        bBeneden = findViewById(R.id.bCIBeneden);
        bWissen = findViewById(R.id.bCIWissen);
        annuleer = findViewById(R.id.bCIAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        opslaan = findViewById(R.id.bCIOk);
        opslaan.setTextSize(MainActivity.textSizeCorrectie + 16);
        cbDoorhalen = findViewById(R.id.cbCIDoorhalen);
        cbToday = findViewById(R.id.cbCIToday);
        cbGroep = findViewById(R.id.cbCIGroep);
        cbCheck = findViewById(R.id.cbCICheck);
        cbRanking = findViewById(R.id.cbCIRanking);
        cbShopping = findViewById(R.id.cbCIShopping);
        cbTotals = findViewById(R.id.cbCITotals);
        cbValuta = findViewById(R.id.cbCIValuta);
        cbDecimalen = findViewById(R.id.cbCIDecimalen);
        cbInclChecked = findViewById(R.id.cbCIInclChecked);
        cbInclUnchecked = findViewById(R.id.cbCIInclUnchecked);
        llMap = findViewById(R.id.llCIMap);
        llGroepOpties = findViewById(R.id.llCIGroepOpties);
        llBedragen = findViewById(R.id.llCIBedragen);
        llPerloc = findViewById(R.id.llCIPerloc);
        llVerplaats = findViewById(R.id.llCIVerplaats);
        flBijlage = findViewById(R.id.flCIBijlage);
        ivBijlage = findViewById(R.id.ivCIBijlage);
        pbBijlage = findViewById(R.id.pbCIBijlage);
        lvPersonen = findViewById(R.id.lvCIPersonen);
        lvLocaties = findViewById(R.id.lvCILocaties);
        // setStateListAnimator exists from API 21; null removes the pressed and elevation
        // animation of the two buttons.
        if (Build.VERSION.SDK_INT >= 21) {
            annuleer.setStateListAnimator(null);
            opslaan.setStateListAnimator(null);
            annuleer.setTypeface(null, Typeface.NORMAL);
            opslaan.setTypeface(null, Typeface.NORMAL);
        }
        hideDecimals = NumberFormat.getCurrencyInstance().getMaximumFractionDigits() == 0;

        // Rows of the persons and locations roots are always folders and have no folder, links or
        // list-type options of their own; moving is only possible in the list on screen (request 1).
        boolean perlocRij = MainActivity.parent < -1;
        llMap.setVisibility(perlocRij ? View.GONE : View.VISIBLE);
        cbGroep.setVisibility(perlocRij ? View.GONE : View.VISIBLE);
        llPerloc.setVisibility(perlocRij ? View.GONE : View.VISIBLE);
        cbRanking.setVisibility(perlocRij ? View.GONE : View.VISIBLE);
        cbShopping.setVisibility(perlocRij ? View.GONE : View.VISIBLE);
        cbTotals.setVisibility(perlocRij ? View.GONE : View.VISIBLE);
        // Move-to-top and move-to-bottom are hidden when MainActivity.justEdit is set.
        llVerplaats.setVisibility(MainActivity.justEdit ? View.GONE : View.VISIBLE);

        // One database connection serves all loads in both branches and is closed after them.
        DataBase db = new DataBase(this);
        db.open();
        // On a recreate only the fields come from the bundle: EditTexts and CheckBoxes with ids
        // restore their own text and ticks through the default view state.
        if (savedInstanceState == null) {
            kleur = item.getColor();
            dagen = item.getDays();
            herhaal = item.getRepeat();
            tijd = item.getTime();
            picSet = item.getPicture();
            docSet = item.getDocument();
            vidSet = item.getVideo();
            audSet = item.getAudio();
            // A null path becomes "", so toonBijlage and new File(pad) get a string.
            pad = item.getPath() == null ? "" : item.getPath();
            naam.setText(item.getName());
            cbDoorhalen.setChecked(item.getStrike());
            cbToday.setChecked(item.getToday());
            cbGroep.setChecked(item.getGroup());
            // Group options as stored; a new group starts with both kinds of rows in the totals
            int waarde = item.getGroup() ? db.getGroupValue(item.getRecordnr()) : 0x0;
            // Bits 0x4 check, 0x8 ranking, 0x10 shopping, 0x400 totals, 0x800 currency and 0x1000
            // decimals are set when on. 0x2000 and 0x4000 are inverted, a set bit meaning
            // excluded. Thus waarde 0x0 leaves every option off but both include boxes ticked.
            cbCheck.setChecked((waarde & 0x4) == 0x4);
            cbRanking.setChecked((waarde & 0x8) == 0x8);
            cbShopping.setChecked((waarde & 0x10) == 0x10);
            cbTotals.setChecked((waarde & 0x400) == 0x400);
            cbValuta.setChecked((waarde & 0x800) == 0x800);
            cbDecimalen.setChecked((waarde & 0x1000) == 0x1000);
            cbInclChecked.setChecked((waarde & 0x2000) == 0);
            cbInclUnchecked.setChecked((waarde & 0x4000) == 0);
            // Without stored numbers the row starts as quantity 1 at a price equal to its total,
            // so saving unchanged gives 1 × total, the same total.
            Amount bedrag = db.getNumbers(item.getRecordnr());
            if (bedrag != null) {
                aantal.setText(getal(bedrag.getHoeveelheid()));
                prijs.setText(getal(bedrag.getPrijs()));
            } else {
                aantal.setText(getal(1));
                prijs.setText(getal(item.getTotal()));
            }
            // Only a positive parent is a real folder; 0 and the negative root codes show the
            // general folder name.
            if (item.getParent() > 0)
                ouderNaam = db.getName(item.getParent());
            else
                ouderNaam = getString(R.string.algemeen_0020);
            gekoppeldePersonen = perlocNummers(db, false);
            gekoppeldeLocaties = perlocNummers(db, true);
        } else {
            kleur = savedInstanceState.getInt("kleur");
            ouderNr = savedInstanceState.getInt("ouderNr");
            ouderNaam = savedInstanceState.getString("ouderNaam");
            dagen = savedInstanceState.getInt("dagen");
            herhaal = savedInstanceState.getInt("herhaal");
            tijd = savedInstanceState.getInt("tijd");
            picSet = savedInstanceState.getBoolean("picSet");
            docSet = savedInstanceState.getBoolean("docSet");
            vidSet = savedInstanceState.getBoolean("vidSet");
            audSet = savedInstanceState.getBoolean("audSet");
            pad = savedInstanceState.getString("pad");
            fotoPad = savedInstanceState.getString("fotoPad");
            fotoTijd = savedInstanceState.getLong("fotoTijd");
            // Both lists come from perlocNummers on a fresh start, so they are non-null when saved
            // and read back here.
            gekoppeldePersonen = savedInstanceState.getIntegerArrayList("personen");
            gekoppeldeLocaties = savedInstanceState.getIntegerArrayList("locaties");
        }
        db.close();
        // All fields are set by now, in either branch; the toon* methods below only read them.
        bMap.setText(ouderNaam);
        toonKleur();
        toonDatum();
        toonGroepOpties();
        toonBijlage();
        // For root rows the links section is hidden, so the lists are not shown.
        if (!perlocRij)
            toonPerloc();

        bKleur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kiesKleur();
            }
        });
        // Unticking Today only changes the label; dagen, herhaal and tijd are kept, so ticking it
        // again restores them. They are cleared only in the result of opslaan.
        cbToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toonDatum();
            }
        });
        bDatum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChangeItem.this, KiesDatum.class);
                // With Today unticked the picker starts empty, even if old date values are still
                // held.
                i.putExtra("key92", cbToday.isChecked() ? dagen : 0);
                i.putExtra("key77", cbToday.isChecked() ? herhaal : 0);
                i.putExtra("key512", cbToday.isChecked() ? tijd : 0);
                // The current, unsaved text of the name field is passed, not the stored name.
                i.putExtra("itemnummer", item.getRecordnr());
                i.putExtra("itemnaam", naam.getText().toString());
                startActivityForResult(i, KIES_DATUM);
            }
        });
        bMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChangeItem.this, SelectGroup.class);
                i.putExtra("key11", item.getRecordnr());
                i.putExtra("key12", ouderNaam);
                startActivityForResult(i, KIES_MAP);
            }
        });
        // Same rules as ListColor: check boxes and ranking exclude each other, a shopping list
        // needs one of them, and totals switched off resets its sub-options.
        View.OnClickListener groepKlik = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: ticking Shopping while neither Check nor Ranking is ticked also ticks
                // Check. Ticking Check clears Ranking and the reverse.
                if (v == cbCheck && cbCheck.isChecked())
                    cbRanking.setChecked(false);
                if (v == cbRanking && cbRanking.isChecked())
                    cbCheck.setChecked(false);
                if (v == cbShopping && cbShopping.isChecked() && !cbCheck.isChecked() && !cbRanking.isChecked())
                    cbCheck.setChecked(true);
                if (v == cbTotals) {
                    boolean aan = cbTotals.isChecked();
                    // In a calculation list the currency follows MainActivity.showValuta. For
                    // example, with showValuta false, ticking Totals leaves Currency off;
                    // elsewhere it follows Totals.
                    cbValuta.setChecked(aan && (!MainActivity.rekenlijst || MainActivity.showValuta));
                    cbDecimalen.setChecked(aan && (!MainActivity.rekenlijst || MainActivity.showDecimalen));
                    // Both include boxes return to ticked on any Totals click, on or off.
                    cbInclChecked.setChecked(true);
                    cbInclUnchecked.setChecked(true);
                }
                // Runs on every click, including cbGroep, which has no branch of its own above.
                toonGroepOpties();
            }
        };
        cbGroep.setOnClickListener(groepKlik);
        cbCheck.setOnClickListener(groepKlik);
        cbRanking.setOnClickListener(groepKlik);
        cbShopping.setOnClickListener(groepKlik);
        cbTotals.setOnClickListener(groepKlik);
        bFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FOTO is passed as request code; onRequestPermissionsResult calls fotoMaken for
                // that code once access is granted.
                if (Support.cameraKlaar(ChangeItem.this, FOTO)) fotoMaken();
            }
        });
        bBestand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When access is granted later, onRequestPermissionsResult starts KiesBestand with
                // the same code.
                if (Support.toestemming(ChangeItem.this, Manifest.permission.READ_EXTERNAL_STORAGE, KIES_BESTAND))
                    startActivityForResult(new Intent(ChangeItem.this, KiesBestand.class), KIES_BESTAND);
            }
        });
        bVerwijder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the attachment only in memory; the stored row loses it only when saved.
                picSet = false;
                docSet = false;
                vidSet = false;
                audSet = false;
                pad = "";
                toonBijlage();
            }
        });
        ivBijlage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBijlage();
            }
        });
        bPersonen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kiesPerloc(false);
            }
        });
        bLocaties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kiesPerloc(true);
            }
        });
        bBoven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verplaats(true);
            }
        });
        bBeneden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verplaats(false);
            }
        });
        // MainActivity removes the reminder and deletes the row (with its own confirmations)
        bWissen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is returned, so any extras it already carries travel back
                // with key3.
                bWissen.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                Intent i = getIntent();
                i.putExtra("key3", true);
                setResult(positie, i);
                finish();
            }
        });
        annuleer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Same result as the back button: nothing changes.
                setResult(RESULT_OK);
                finish();
            }
        });
        opslaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opslaan.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                opslaan();
            }
        });
    }

    /**
     * Sends every value back, current or changed. Name, duplicate, folder-limit and move checks
     * are done by MainActivity on the result.
     */
    private void opslaan() {
        // Both amounts stay 0 when the amounts section is hidden, that is for groups and outside
        // calculation lists, so key141 to key143 are then 0.
        double hoeveelheid = 0, bedrag = 0;
        if (llBedragen.getVisibility() == View.VISIBLE) {
            try {
                // Double.parseDouble throws on text such as "1.2.3". The save is then abandoned
                // with a message and the editor stays open.
                hoeveelheid = leesGetal(aantal);
                bedrag = leesGetal(prijs);
            } catch (NumberFormatException e) {
                Toast.makeText(this, getString(R.string.jci_0110), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        boolean vandaag = cbToday.isChecked();
        boolean groep = cbGroep.isChecked();
        DataBase db = new DataBase(this);
        db.open();
        // When the links section is hidden, for root rows, the stored links are left as they are.
        if (llPerloc.getVisibility() == View.VISIBLE) {
            koppelingenOpslaan(db, gekoppeldePersonen, false);
            koppelingenOpslaan(db, gekoppeldeLocaties, true);
        }
        // true gives the persons (Locatie 0), false the locations
        String perlocNamen = db.priloGetPerLocKnopTekst(item.getRecordnr(), !MainActivity.locaties, false);
        db.close();

        // The launching intent is reused as result, so extras it already carries, such as key1, go
        // back with the new ones.
        Intent i = getIntent();
        // Carriage returns and outer spaces are stripped from the name before it goes back.
        i.putExtra("key2", naam.getText().toString().replace("\r", "").trim());
        i.putExtra("key4", vandaag);
        i.putExtra("key5", groep);
        i.putExtra("key6", ouderNr);
        i.putExtra("key7", kleur);
        // Leaving Today clears date, repeat and alarm
        i.putExtra("key91", vandaag ? dagen : 0);
        i.putExtra("key88", vandaag ? herhaal : 0);
        i.putExtra("key511", vandaag ? tijd : 0);
        // A null text becomes "", so MainActivity always gets a string.
        i.putExtra("key25", perlocNamen == null ? "" : perlocNamen);
        i.putExtra("key96", cbDoorhalen.isChecked());
        // Group options only for a group; for a plain row they stay off
        i.putExtra("key89", groep && cbShopping.isChecked());
        i.putExtra("key136", groep && cbCheck.isChecked());
        i.putExtra("key137", groep && cbRanking.isChecked());
        i.putExtra("key138", groep && cbTotals.isChecked());
        i.putExtra("key139", groep && cbTotals.isChecked() && cbValuta.isChecked());
        i.putExtra("key140", groep && cbTotals.isChecked() && cbDecimalen.isChecked());
        // The include flags default to true for a plain row, which matches the inverted bits
        // 0x2000 and 0x4000 being clear.
        i.putExtra("key144", !groep || cbInclChecked.isChecked());
        i.putExtra("key145", !groep || cbInclUnchecked.isChecked());
        i.putExtra("key141", hoeveelheid);
        i.putExtra("key142", bedrag);
        // Total of the row, for example 3 × 2.5 = 7.5; it is 0 whenever the amounts are hidden.
        i.putExtra("key143", hoeveelheid * bedrag);
        i.putExtra("picSet", picSet);
        i.putExtra("docSet", docSet);
        i.putExtra("vidSet", vidSet);
        i.putExtra("audSet", audSet);
        i.putExtra("picdocPath", pad);
        setResult(positie, i);
        finish();
    }

    /** Moves the row to the top or bottom of the list; MainActivity saves the new order. */
    private void verplaats(boolean naarBoven) {
        // Unlike save, a move changes the shared list here. Example: with 5 rows and positie 2,
        // after the removal size is 4, so "bottom" inserts at 4, the last place.
        Item rij = DynamicListView.mItemList2.remove(positie);
        int nieuwePositie = naarBoven ? 0 : DynamicListView.mItemList2.size();
        DynamicListView.mItemList2.add(nieuwePositie, rij);
        Intent i = getIntent();
        i.putExtra("nieuwePositie", nieuwePositie);
        // -2 cannot clash with a row position (0 or more) or with RESULT_OK (-1).
        setResult(-2, i);
        finish();
    }

    private void toonGroepOpties() {
        boolean groep = cbGroep.isChecked();
        llGroepOpties.setVisibility(groep ? View.VISIBLE : View.GONE);
        // The totals sub-options apply only outside the persons and locations roots (parent -1 or
        // higher).
        boolean totals = cbTotals.isChecked() && MainActivity.parent >= -1;
        cbValuta.setVisibility(totals ? View.VISIBLE : View.GONE);
        cbDecimalen.setVisibility(totals && !hideDecimals ? View.VISIBLE : View.GONE);
        cbInclChecked.setVisibility(totals ? View.VISIBLE : View.GONE);
        cbInclUnchecked.setVisibility(totals ? View.VISIBLE : View.GONE);
        // The include texts depend on whether the group uses check boxes or ranking.
        cbInclChecked.setText(getString(cbCheck.isChecked() ? R.string.xci_0136 : R.string.xci_0137));
        cbInclUnchecked.setText(getString(cbCheck.isChecked() ? R.string.xci_0138 : R.string.xci_0139));
        // Amounts are entered only for plain rows of a calculation list; groups get their totals
        // from their rows.
        llBedragen.setVisibility(MainActivity.rekenlijst && !groep ? View.VISIBLE : View.GONE);
    }

    private void kiesKleur() {
        // readColors fills SortListColorOrder.tKleuren, read just below. The names are paired with
        // it by index, so it needs at least twelve colours in the same order.
        SortListColorOrder.readColors();
        int[] namen = {R.string.xci_0025, R.string.xci_0035, R.string.xci_0040, R.string.xci_0045, R.string.xci_0050, R.string.xci_0055,
                R.string.xci_0060, R.string.xci_0065, R.string.xci_0070, R.string.xci_0075, R.string.xci_0020, R.string.xci_0030};
        CharSequence[] teksten = new CharSequence[namen.length];
        for (int k = 0; k < namen.length; k++) {
            SpannableString s = new SpannableString(getString(namen[k]));
            s.setSpan(new ForegroundColorSpan(tekstKleur(SortListColorOrder.tKleuren.get(k).getColor())), 0, s.length(), 0);
            teksten[k] = s;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cie_kleur))
                .setItems(teksten, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the same index as in the names array, so it picks the colour
                        // shown in that text.
                        kleur = SortListColorOrder.tKleuren.get(which).getColor();
                        toonKleur();
                    }
                })
                .show();
    }

    private void toonKleur() {
        // The button text takes the chosen colour, so the choice is visible without a sample.
        bKleur.setTextColor(tekstKleur(kleur));
    }

    /** Black ("normaal") is shown in the text colour of the theme, as in the lists. */
    private int tekstKleur(int k) {
        // 0, no colour set, is handled like black.
        if (k == Color.BLACK || k == 0)
            return Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
        return k;
    }

    private void toonDatum() {
        // Nothing to show: Today is off, or there is no date (0), no time (below 500) and no
        // repeat. The plain label is then used.
        if (!cbToday.isChecked() || (dagen == 0 && tijd < 500 && herhaal == 0)) {
            bDatum.setText(getString(R.string.cie_datum));
            return;
        }
        String tekst = "";
        if (dagen > 0) {
            // dagnummer sinds 1 januari 2015, om 12:00 uur en lokaal gecorrigeerd
            long ms = dagen * 86400000L + 1420066800000L + 43200000L;
            ms = ms - TimeZone.getDefault().getOffset(ms);
            tekst = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(ms));
        }
        // tijd is minutes times 1000. Example: 570000 → 570 minutes → 570 / 60 = 9 and 570 % 60 =
        // 30, shown as "09:30".
        if (tijd >= 500)
            tekst = tekst + " " + String.format(Locale.getDefault(), "%02d:%02d", tijd / 1000 / 60, tijd / 1000 % 60);
        if (herhaal != 0)
            tekst = tekst + " (" + getString(R.string.cie_herhaling) + ")";
        // trim removes the leading space added when only a time or repeat is shown.
        bDatum.setText(tekst.trim());
    }

    /** Preview as AcceptText shows it: picture, video frame, audio cover or file-type icon. */
    private void toonBijlage() {
        // An attachment needs picSet or docSet and a non-empty path; vidSet and audSet only refine
        // docSet.
        boolean bijlage = (picSet || docSet) && pad != null && !pad.isEmpty();
        flBijlage.setVisibility(bijlage ? View.VISIBLE : View.GONE);
        bVerwijder.setVisibility(bijlage ? View.VISIBLE : View.GONE);
        if (!bijlage)
            return;
        // The last two flags ask for a video frame or an audio cover; a picture wins when picSet
        // is set.
        if (picSet || vidSet || audSet)
            new BigPictureLoader(this, ivBijlage, pbBijlage, true, false, !picSet && vidSet, !picSet && audSet).execute(pad);
        else
            ivBijlage.setImageResource(Support.getFileTypeIcon(pad.toLowerCase(Locale.ENGLISH)));
    }

    private void openBijlage() {
        // The viewer and the player take a list of Items, so a one-entry list is built with the
        // current name and path.
        File file = new File(pad);
        ArrayList<Item> lijst = new ArrayList<>();
        Item bijlage = new Item();
        bijlage.setName(naam.getText().toString());
        bijlage.setPath(pad);
        if (picSet) {
            bijlage.setPicture(true);
            lijst.add(bijlage);
            Support.startViewer(this, lijst, file);
        } else if (audSet) {
            bijlage.setAudio(true);
            lijst.add(bijlage);
            Support.showPlayerDialog(this, lijst, 0, false, false);
        } else {
            Support.openBijlage(this, file, pad);
        }
    }

    private void fotoMaken() {
        // The returned path is kept in fotoPad for the FOTO case of onActivityResult.
        fotoPad = Support.fotoMaken(this, voorkeuren, FOTO);
        fotoTijd = System.currentTimeMillis();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty array comes from a cancelled request; in that case, and on denial, nothing
        // happens.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        if (requestCode == FOTO)
            fotoMaken();
        else if (requestCode == KIES_BESTAND)
            startActivityForResult(new Intent(this, KiesBestand.class), KIES_BESTAND);
    }

    /** Record numbers of the persons (isLoc false) or locations linked to the item. */
    private ArrayList<Integer> perlocNummers(DataBase db, boolean isLoc) {
        ArrayList<Integer> nummers = new ArrayList<>();
        // Record numbers of the linked person or location rows, in database order.
        for (Prilo p : db.getPriloItems(item.getRecordnr(), 0, isLoc, false))
            nummers.add(p.getPerlocnr());
        return nummers;
    }

    private void toonPerloc() {
        ArrayList<Item> personen = new ArrayList<>();
        ArrayList<Item> locaties = new ArrayList<>();
        DataBase db = new DataBase(this);
        db.open();
        // Deleted persons and locations are left out of the display but stay in the record-number
        // lists.
        for (int nr : gekoppeldePersonen)
            if (!db.checkDeleted(nr))
                personen.add(db.getSingleItem(nr, false));
        for (int nr : gekoppeldeLocaties)
            if (!db.checkDeleted(nr))
                locaties.add(db.getSingleItem(nr, false));
        db.close();
        // The preferences decide whether contact info is shown, defaulting to true.
        lvPersonen.setAdapter(new ChangeItemArrayAdapter(this, R.layout.text_view, personen, voorkeuren.getBoolean("ShowContactInfoPersons", true)));
        lvLocaties.setAdapter(new ChangeItemArrayAdapter(this, R.layout.text_view, locaties, voorkeuren.getBoolean("ShowContactInfoLocations", true)));
        Support.setListViewHeightBasedOnChildren(this, lvPersonen, 32, true);
        Support.setListViewHeightBasedOnChildren(this, lvLocaties, 32, true);
    }

    /** Tick list of all persons or locations; the choice is stored on save. */
    private void kiesPerloc(final boolean isLoc) {
        DataBase db = new DataBase(this);
        db.open();
        // Parent -3 lists the locations root and -2 the persons root.
        final ArrayList<Item> alle = db.getItems2(isLoc ? -3 : -2, false, false, false, false, false);
        db.close();
        // This is the field list itself, so OK edits it in place. Cancel leaves it untouched,
        // because the ticks live in separate Model objects.
        final ArrayList<Integer> gekoppeld = isLoc ? gekoppeldeLocaties : gekoppeldePersonen;
        final ArrayList<Model> modellen = new ArrayList<>();
        for (Item p : alle) {
            Model m = new Model(p.getName());
            m.setSelected(gekoppeld.contains(p.getRecordnr()));
            m.setColor(p.getColor());
            m.setStrike(p.getStrike());
            if (p.getPicture() && p.getPath() != null)
                m.setPicturePath(p.getPath());
            modellen.add(m);
        }
        ListView lijst = new ListView(this);
        lijst.setAdapter(new InteractivePerLocArrayAdapter(this, modellen));
        new AlertDialog.Builder(this)
                .setTitle(getString(isLoc ? R.string.algemeen_0025 : R.string.algemeen_0030))
                .setView(lijst)
                .setPositiveButton(getString(R.string.algemeen_0052), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // alle and modellen share one index order. nr is an Integer, so remove(nr)
                        // removes by value, not by position.
                        for (int k = 0; k < alle.size(); k++) {
                            Integer nr = alle.get(k).getRecordnr();
                            if (!modellen.get(k).isSelected())
                                gekoppeld.remove(nr);
                            else if (!gekoppeld.contains(nr))
                                gekoppeld.add(nr);
                        }
                        toonPerloc();
                    }
                })
                .setNegativeButton(getString(R.string.cie_annuleer), null)
                .show();
    }

    /** Brings the prilo rows of one kind in line with the chosen record numbers. */
    private void koppelingenOpslaan(DataBase db, ArrayList<Integer> gekozen, boolean isLoc) {
        // A copy, so the field list is untouched. Example: stored links {4, 7} and choice {7, 9}:
        // 4 is deleted, 7 is kept (and removed from nieuw), and 9 is left over and created below.
        ArrayList<Integer> nieuw = new ArrayList<>(gekozen);
        for (Prilo p : db.getPriloItems(item.getRecordnr(), 0, isLoc, false)) {
            // The cast selects remove(Object); remove(int) would remove by position.
            if (!nieuw.remove((Integer) p.getPerlocnr()))
                db.deleteEntryPrilo(p.getRecordnr());
        }
        for (int nr : nieuw)
            db.createEntryPrilo(item.getRecordnr(), nr, isLoc, 0);
    }

    private static String getal(double d) {
        // Whole values lose the ".0": 2.0 gives "2" and 2.5 gives "2.5". From 1e15 up, the
        // double's own text is used, for example "1.0E15".
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return String.valueOf((long) d);
        return String.valueOf(d);
    }

    /** A comma counts as decimal point, as in SettingsActivity; an empty field is 0. */
    private static double leesGetal(EditText veld) {
        // "1,5" reads as 1.5. "", "." and "-" count as 0 for partial entries. "1,234.5" becomes
        // "1.234.5" and throws, which opslaan reports.
        String s = veld.getText().toString().trim().replace(",", ".");
        if (s.isEmpty() || ".".equals(s) || "-".equals(s))
            return 0;
        return Double.parseDouble(s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case KIES_DATUM:
                // Save gives today's day number as result code; cancel gives RESULT_OK (-1)
                if (resultCode > 0 && data != null) {
                    dagen = data.getIntExtra("key93", 0);
                    herhaal = data.getIntExtra("key94", 0);
                    tijd = data.getIntExtra("keytimeinmmin", 0);
                    cbToday.setChecked(true);
                    toonDatum();
                }
                break;
            case KIES_MAP:
                // RESULT_OK (-1) and lower leave the folder unchanged.
                if (resultCode > -1 && data != null) {
                    ouderNr = data.getIntExtra("key13", -1);
                    ouderNaam = data.getStringExtra("key14");
                    bMap.setText(ouderNaam);
                }
                break;
            case KIES_BESTAND:
                if (resultCode == RESULT_OK && data != null && data.getStringExtra("gekozenfile") != null) {
                    pad = data.getStringExtra("gekozenfile");
                    // An image becomes a picture; anything else becomes a document, marked as
                    // video or audio when it is one.
                    picSet = Support.isImage(new File(pad));
                    docSet = !picSet;
                    vidSet = docSet && Support.isVideoFile(pad);
                    audSet = docSet && Support.isAudioFile(pad);
                    toonBijlage();
                }
                break;
            case FOTO:
                // On cancel the attachment stays as it was; fotoPad is cleared in both cases so an
                // old path is not reused.
                if (resultCode == RESULT_OK && fotoPad != null) {
                    File foto = new File(fotoPad);
                    Support.verwerkFoto(this, fotoTijd, foto, Support.bestandUri(this, foto));
                    pad = fotoPad;
                    picSet = true;
                    docSet = false;
                    vidSet = false;
                    audSet = false;
                    toonBijlage();
                }
                fotoPad = null;
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The check boxes are restored after onCreate, so their dependants follow here
        toonDatum();
        toonGroepOpties();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super stores the view states; the fields go under the same keys that onCreate reads
        // back.
        super.onSaveInstanceState(outState);
        outState.putInt("kleur", kleur);
        outState.putInt("ouderNr", ouderNr);
        outState.putString("ouderNaam", ouderNaam);
        outState.putInt("dagen", dagen);
        outState.putInt("herhaal", herhaal);
        outState.putInt("tijd", tijd);
        outState.putBoolean("picSet", picSet);
        outState.putBoolean("docSet", docSet);
        outState.putBoolean("vidSet", vidSet);
        outState.putBoolean("audSet", audSet);
        outState.putString("pad", pad);
        outState.putString("fotoPad", fotoPad);
        outState.putLong("fotoTijd", fotoTijd);
        outState.putIntegerArrayList("personen", gekoppeldePersonen);
        outState.putIntegerArrayList("locaties", gekoppeldeLocaties);
    }

    public void initToolBar() {
        toolbar = findViewById(R.id.CIToolbar);
        toolbar.setTitle(getString(R.string.title_activity_change_item));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        // A mirrored arrow is used for right-to-left layouts.
        if (MainActivity.rtl) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        // Status bar and navigation bar colours can be set from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The arrow behaves like back, that is as cancel.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button also acts as back.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /** Back is cancel: RESULT_OK without data, nothing changes. */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
