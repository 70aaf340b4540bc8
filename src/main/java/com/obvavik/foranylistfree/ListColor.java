/*
 * Lets the user change the colour theme and list-type options of the group MainActivity.parent,
 * and writes them back into that group's packed integer value in the database. On first entry,
 * onCreate unpacks the flags from DataBase.getGroupValue into static status fields and mirrors
 * them into check boxes. Its listeners keep the boxes consistent: check and ranking exclude each
 * other, and the totals sub-options appear only while totals is on. A colour button stores the
 * chosen theme in newListTheme, sets colorPressed and calls themeUtils.changeToTheme, so the
 * statics carry the unsaved choices into the next onCreate. Saving runs saveCbStatus, then
 * Support.groepWaardeOpslaan, then the optional currency and decimals propagation, and finally
 * themaOpslaan, which merges the theme bits and leaves through the cancel button's path back to
 * MainActivity.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ListColor extends AppCompatActivity implements OnClickListener {

    /**
     * Bundle keys used by onSaveInstanceState and read back at the top of onCreate; each pair of
     * put and get must use the same key, or a restored screen silently falls back to false for
     * that box.
     */
    private static final String KEY_INITIEEL = "initieel";
    private static final String KEY_BOODSCHAPPEN = "boodschappen";
    private static final String KEY_CHECK = "check";
    private static final String KEY_RANKING = "ranking";
    private static final String KEY_TOTALS = "totals";
    private static final String KEY_VALUTA = "valuta";
    private static final String KEY_DECIMALEN = "decimalen";
    private static final String KEY_CHECKED_ITEMS = "checkeditems";
    private static final String KEY_UNCHECKED_ITEMS = "uncheckeditems";
    private static final String KEY_CHECKPL = "checkpl";
    private static final String KEY_THEMA_INCLUDE_FOLDERS = "themaIncludeFolders";


    private int appTheme;
    /**
     * Opened in onCreate under the name "Preferences"; it supplies the app theme under "thema" and
     * the folder-inclusion choice under "themaIncludeFolders", and themaOpslaan writes the latter
     * back.
     */
    SharedPreferences voorkeuren;

    /**
     * Filled by themaOpslaan with the groups returned by getGroupInfo2 for the parent, whose theme
     * bits are then rewritten one by one.
     */
    public static ArrayList<Groep> groupInfo;

    /**
     * True means onCreate must load the flags from the database. It is an instance field, so each
     * new instance starts true unless the bundle restores it; onCreate sets it false once the
     * boxes are filled.
     */
    private boolean initieel = true;

    /**
     * Static, so these values belong to the class and outlive a single instance of the activity.
     * normal turns false once a non-default colour button is pressed, and colorPressed tells the
     * next onCreate to keep the statuses instead of reloading them.
     */
    private static boolean normal = true;
    private static boolean colorPressed;
    private static boolean boodschappenStatus;
    private static boolean checkStatus;
    private static boolean rankingStatus;
    private static boolean totalsStatus;
    private static boolean valutaStatus;
    private static boolean decimalenStatus;
    private static boolean excludeCheckedItemsStatus;
    private static boolean excludeUncheckedItemsStatus;
    private static boolean checkplStatus;
    private static boolean thInclFolderStatus;

    /**
     * Theme number that themaOpslaan writes into bits 6 to 9 of the group value as theme * 64; it
     * must stay between 0 and 15 to fit those four bits.
     */
    public static int newListTheme;

    Toolbar toolbar;
    Button annuleer, opslaan;
    TextView kopregel, tvloWijzigKleurTekst, tvloWijzigLijstType;
    CheckBox themaIncludeFolders, cbShopping, cbCheck, cbRanking, cbTotals, cbValutateken, cbDecimalen, cbIncludeChecked, cbIncludeUnchecked, cbCheckpl;
    HorizontalScrollView themaBalk;
    ScrollView sView;
    ImageButton normaal, wit, grijs, paars, geel, lblauw, roze, zand, zwart, dblauw;
    TextView normaalT, witT, grijsT, paarsT, geelT, lblauwT, rozeT, zandT, zwartT, dblauwT;

    /**
     * Set in onCreate when the default locale's currency has no fraction digits; while true the
     * decimals box is never made visible.
     */
    boolean hideDecimals = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored bundle overwrites the static statuses with the box states saved by
        // onSaveInstanceState. Because initieel is restored as false after the first load, the
        // database is not read again and edits survive a recreation.
        if(savedInstanceState != null) {
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
            boodschappenStatus = savedInstanceState.getBoolean(KEY_BOODSCHAPPEN);
            checkStatus = savedInstanceState.getBoolean(KEY_CHECK);
            rankingStatus = savedInstanceState.getBoolean(KEY_RANKING);
            totalsStatus = savedInstanceState.getBoolean(KEY_TOTALS);
            valutaStatus = savedInstanceState.getBoolean(KEY_VALUTA);
            decimalenStatus = savedInstanceState.getBoolean(KEY_DECIMALEN);
            excludeCheckedItemsStatus = savedInstanceState.getBoolean(KEY_CHECKED_ITEMS);
            excludeUncheckedItemsStatus = savedInstanceState.getBoolean(KEY_UNCHECKED_ITEMS);
            checkplStatus = savedInstanceState.getBoolean(KEY_CHECKPL);
            thInclFolderStatus = savedInstanceState.getBoolean(KEY_THEMA_INCLUDE_FOLDERS);
        }

        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);
        // Falls back to theme 3 when no "thema" preference was stored; the default colour button
        // later uses this value.
        appTheme = voorkeuren.getInt("thema", 3);

        // The theme is applied before setContentView so that the inflated layout is built with it.
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_list_color);

        initToolBar();

        // Constants.backColor is indexed by the theme that themeUtils currently holds, so the
        // window background follows the theme just applied.
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        annuleer = findViewById(R.id.bloAn);
        // MainActivity.textSizeCorrectie is a shared offset added to each base size (16 for
        // buttons, 18 for the title, 10 for colour labels), so one setting scales the whole
        // screen.
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);
        opslaan = findViewById(R.id.bloOk);
        opslaan.setTextSize(MainActivity.textSizeCorrectie + 16);
        kopregel = findViewById(R.id.tvloTitle);
        kopregel.setTextSize(MainActivity.textSizeCorrectie + 18);
        tvloWijzigKleurTekst = findViewById(R.id.tvloWijzigKleurTekst);
        tvloWijzigKleurTekst.setTextSize(MainActivity.textSizeCorrectie + 14);
        tvloWijzigLijstType = findViewById(R.id.tvloWijzigLijstType);
        tvloWijzigLijstType.setTextSize(MainActivity.textSizeCorrectie + 14);
        themaBalk = findViewById(R.id.hsvloWijzigBackgroundColor);
        themaIncludeFolders = findViewById(R.id.cbloBGCIncludeFolders);
        themaIncludeFolders.setTextSize(MainActivity.textSizeCorrectie + 16);
        cbShopping = findViewById(R.id.cbShopping);
        cbShopping.setTextSize(MainActivity.textSizeCorrectie + 16);
        cbCheck = findViewById(R.id.cbCheck);
        cbCheck.setTextSize(MainActivity.textSizeCorrectie + 16);
        cbRanking = findViewById(R.id.cbRanking);
        cbRanking.setTextSize(MainActivity.textSizeCorrectie + 16);
        cbTotals = findViewById(R.id.cbTotals);
        cbTotals.setTextSize(MainActivity.textSizeCorrectie + 16);
        cbValutateken = findViewById(R.id.cbValutateken);
        cbValutateken.setTextSize(MainActivity.textSizeCorrectie + 15);
        cbDecimalen = findViewById(R.id.cbDecimalen);
        cbDecimalen.setTextSize(MainActivity.textSizeCorrectie + 15);
        cbIncludeChecked = findViewById(R.id.cbIncludeChecked);
        cbIncludeChecked.setTextSize(MainActivity.textSizeCorrectie + 15);
        cbIncludeUnchecked = findViewById(R.id.cbIncludeUnchecked);
        cbIncludeUnchecked.setTextSize(MainActivity.textSizeCorrectie + 15);
        cbCheckpl = findViewById(R.id.cbCheckpl);
        cbCheckpl.setTextSize(MainActivity.textSizeCorrectie + 16);

        // getMaximumFractionDigits returns 0 for a currency without fractional units; the result
        // is turned into text and tested for a leading "0", which only a value of 0 produces.
        String valuta = NumberFormat.getCurrencyInstance().getMaximumFractionDigits()+"";
        if(valuta.startsWith("0")) hideDecimals = true;


        normaal = findViewById(R.id.bloStandaard);
        // The default button's background comes from Constants.THEME for the app theme, so it
        // previews the colour that choosing it would restore.
        normaal.setBackgroundResource(Constants.THEME[appTheme]);// normaal theme
        wit = findViewById(R.id.bloWit);
        geel = findViewById(R.id.bloGeel);
        lblauw = findViewById(R.id.bloLichtblauw);
        roze = findViewById(R.id.bloRoze);
        zand = findViewById(R.id.bloZand);
        zwart = findViewById(R.id.bloZwart);
        dblauw = findViewById(R.id.bloDonkerblauw);
        grijs = findViewById(R.id.bloGrijs);
        paars = findViewById(R.id.bloPaars);

        normaalT = findViewById(R.id.bloStandaardTekst);
        normaalT.setTextSize(MainActivity.textSizeCorrectie + 10);
        witT = findViewById(R.id.bloWitTekst);
        witT.setTextSize(MainActivity.textSizeCorrectie + 10);
        geelT = findViewById(R.id.bloGeelTekst);
        geelT.setTextSize(MainActivity.textSizeCorrectie + 10);
        lblauwT = findViewById(R.id.bloLichtblauwTekst);
        lblauwT.setTextSize(MainActivity.textSizeCorrectie + 10);
        rozeT = findViewById(R.id.bloRozeTekst);
        rozeT.setTextSize(MainActivity.textSizeCorrectie + 10);
        zandT = findViewById(R.id.bloZandTekst);
        zandT.setTextSize(MainActivity.textSizeCorrectie + 10);
        zwartT = findViewById(R.id.bloZwartTekst);
        zwartT.setTextSize(MainActivity.textSizeCorrectie + 10);
        dblauwT = findViewById(R.id.bloDonkerblauwTekst);
        dblauwT.setTextSize(MainActivity.textSizeCorrectie + 10);
        grijsT = findViewById(R.id.bloGrijsTekst);
        grijsT.setTextSize(MainActivity.textSizeCorrectie + 10);
        paarsT = findViewById(R.id.bloPaarsTekst);
        paarsT.setTextSize(MainActivity.textSizeCorrectie + 10);

        kopregel.setText(MainActivity.parentName);


        // From Lollipop on, buttons get a press elevation animator and a styled typeface; removing
        // the animator and forcing Typeface.NORMAL keeps both buttons flat and plain.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            annuleer.setStateListAnimator(null);
            opslaan.setStateListAnimator(null);
            annuleer.setTypeface(null, Typeface.NORMAL);
            opslaan.setTypeface(null, Typeface.NORMAL);
        }

        // For a parent flagged parentIsPerloc, only the colour bar and cbCheckpl are offered; the
        // other list types and folder inclusion are hidden. Otherwise cbCheckpl is hidden and the
        // full set is shown.
        if (MainActivity.parentIsPerloc) {
            themaBalk.setVisibility(View.VISIBLE);
            themaIncludeFolders.setVisibility(View.GONE);
            cbShopping.setVisibility(View.GONE);
            cbCheck.setVisibility(View.GONE);
            cbRanking.setVisibility(View.GONE);
            cbTotals.setVisibility(View.GONE);
            cbCheckpl.setVisibility(View.VISIBLE);
        } else {
            themaBalk.setVisibility(View.VISIBLE);
            themaIncludeFolders.setVisibility(View.VISIBLE);
            cbShopping.setVisibility(View.VISIBLE);
            cbCheck.setVisibility(View.VISIBLE);
            cbRanking.setVisibility(View.VISIBLE);
            cbTotals.setVisibility(View.VISIBLE);
            cbCheckpl.setVisibility(View.GONE);
        }


/**
 * De gebruiker heeft een kleur gekozen en de activity is opnieuw gestart:
 * de statussen blijven behouden, colorPressed en initieel worden false
 */
        if (colorPressed) {
            // Clearing colorPressed here means that only the first onCreate after a colour click
            // skips the database load; a later recreation falls through to the initieel test.
            colorPressed = false;
            initieel = false;
/**
 * Eerste keer binnenkomen (initieel is true): de status wordt uit de database opgehaald
 */
        } else {
            // This branch reloads all boxes from the database whenever initieel is true.
            if (initieel) {
                initieel = false;
                DataBase db = new DataBase(this);
                db.open();
                int groupVal = db.getGroupValue(MainActivity.parent);
                db.close();
                // Bits 6 to 9 hold the theme: 960 masks them and dividing by 64 shifts them down.
                // Example: groupVal 468 is 16 + 4 + 448, so 468 & 960 = 448 and 448 / 64 = 7.
                newListTheme = (groupVal & 960) / 64;

                // The remaining flags are single bits: 4 check, 8 ranking, 16 shopping, 1024
                // totals, 2048 currency sign, 4096 decimals, 8192 exclude checked and 16384
                // exclude unchecked items.
                if ((groupVal & 16) == 16)
                    boodschappenStatus = true;
                else
                    boodschappenStatus = false;

                // The same bit 4 feeds both checkStatus and checkplStatus; on save, a perloc
                // parent copies cbCheckpl back into cbCheck so that the single bit is written from
                // whichever box was shown.
                if ((groupVal & 4) == 4) {
                    checkStatus = true;
                    checkplStatus = true;
                } else {
                    checkStatus = false;
                    checkplStatus = false;
                }

                if ((groupVal & 8) == 8)
                    rankingStatus = true;
                else
                    rankingStatus = false;

                if ((groupVal & 1024) == 1024)
                    totalsStatus = true;
                else
                    totalsStatus = false;

                if ((groupVal & 2048) == 2048)
                    valutaStatus = true;
                else
                    valutaStatus = false;

                if ((groupVal & 4096) == 4096)
                    decimalenStatus = true;
                else
                    decimalenStatus = false;

                if ((groupVal & 8192) == 8192)
                    excludeCheckedItemsStatus = true;
                else
                    excludeCheckedItemsStatus = false;

                if ((groupVal & 16384) == 16384)
                    excludeUncheckedItemsStatus = true;
                else
                    excludeUncheckedItemsStatus = false;

                // Folder inclusion is not stored per group but as one app-wide preference,
                // defaulting to true.
                thInclFolderStatus = voorkeuren.getBoolean("themaIncludeFolders", true);
            }
        }
        cbShopping.setChecked(boodschappenStatus);
        cbCheck.setChecked(checkStatus);
        cbRanking.setChecked(rankingStatus);
        cbTotals.setChecked(totalsStatus);
        cbValutateken.setChecked(valutaStatus);
        cbDecimalen.setChecked(decimalenStatus);
        // The boxes ask "include", while the statuses and bits store "exclude", so both values are
        // inverted here and in every listener that touches them.
        cbIncludeChecked.setChecked(!excludeCheckedItemsStatus);
        cbIncludeUnchecked.setChecked(!excludeUncheckedItemsStatus);
        cbCheckpl.setChecked(checkplStatus);
        themaIncludeFolders.setChecked(thInclFolderStatus);
        // The currency, decimals and include boxes only make sense with totals on, so they are
        // hidden otherwise. The decimals box also stays hidden when the locale currency has no
        // decimals.
        if (totalsStatus) {
            cbValutateken.setVisibility(View.VISIBLE);
            if (!hideDecimals)
                cbDecimalen.setVisibility(View.VISIBLE);
            cbIncludeChecked.setVisibility(View.VISIBLE);
            cbIncludeUnchecked.setVisibility(View.VISIBLE);
        } else {
            cbValutateken.setVisibility(View.GONE);
            cbDecimalen.setVisibility(View.GONE);
            cbIncludeChecked.setVisibility(View.GONE);
            cbIncludeUnchecked.setVisibility(View.GONE);
        }
        // Must run after checkStatus is final, because the include texts depend on it.
        this.updateCrossedCheckedText();


        // After a non-default colour was chosen, the themes 1, 6 and 7 set by the zwart, dblauw
        // and zand buttons scroll the colour bar to its right end. The 100 ms delay lets the bar
        // be laid out first, since fullScroll needs its measured width.
        if(!normal) {
            if (newListTheme == 1 || newListTheme == 6 || newListTheme == 7) {
                themaBalk.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        themaBalk.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                }, 100L);
            }
        }

        normaal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default button takes the app theme from the preferences ("thema", default 3)
                // and sets colorPressed like the other colour buttons.
                colorPressed = true;
                // Here normal becomes true, so no auto-scroll happens on the next onCreate.
                newListTheme = appTheme;
                normal = true;
                themeUtils.changeToTheme(ListColor.this, appTheme);
            }
        });
        wit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each colour button follows the same pattern: record the theme and mark the press
                // before changeToTheme, so the next onCreate keeps the statuses and shows the new
                // colour.
                colorPressed = true;
                newListTheme = 3;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 3);
            }
        });
        grijs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPressed = true;
                newListTheme = 8;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 8);
            }
        });
        paars.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPressed = true;
                newListTheme = 9;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 9);
            }
        });
        geel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPressed = true;
                newListTheme = 2;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 2);
            }
        });
        lblauw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPressed = true;
                newListTheme = 4;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 4);
            }
        });
        roze.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPressed = true;
                newListTheme = 5;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 5);
            }
        });
        zand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPressed = true;
                newListTheme = 7;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 7);
            }
        });
        zwart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPressed = true;
                newListTheme = 1;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 1);
            }
        });
        dblauw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPressed = true;
                newListTheme = 6;
                normal = false;
                themeUtils.changeToTheme(ListColor.this, 6);
            }
        });


        cbShopping.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A shopping list needs a mode: if it is switched on while neither check nor
                // ranking is set, check is switched on for it, and the include texts are
                // refreshed.
                boodschappenStatus = cbShopping.isChecked();
                if (cbShopping.isChecked() && !cbCheck.isChecked() && !cbRanking.isChecked()) {
                    checkStatus = true;
                    cbCheck.setChecked(checkStatus);
                    updateCrossedCheckedText();
                }
            }
        });
        cbCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check and ranking exclude each other. When check goes from off to on, ranking is
                // cleared; turning check off leaves ranking untouched.
                if (checkStatus) {
                    checkStatus = cbCheck.isChecked();
                } else {
                    checkStatus = cbCheck.isChecked();
                    rankingStatus = false;
                    cbRanking.setChecked(rankingStatus);
                }

                updateCrossedCheckedText();
            }
        });
        cbRanking.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the check listener. Only the off-to-on case clears check, and only
                // then do the texts change, since they depend on checkStatus alone.
                if (rankingStatus) {
                    rankingStatus = cbRanking.isChecked();
                } else {
                    rankingStatus = cbRanking.isChecked();
                    checkStatus = false;
                    cbCheck.setChecked(checkStatus);
                    updateCrossedCheckedText();
                }
            }
        });

        cbTotals.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning totals off resets all four sub-options to their defaults and hides them,
                // so a later save writes no leftover currency or decimals bits.
                if (totalsStatus) {
                    totalsStatus = cbTotals.isChecked();
                    valutaStatus = false;
                    cbValutateken.setChecked(valutaStatus);
                    cbValutateken.setVisibility(View.GONE);
                    decimalenStatus = false;
                    cbDecimalen.setChecked(decimalenStatus);
                    cbDecimalen.setVisibility(View.GONE);
                    excludeCheckedItemsStatus = false;
                    cbIncludeChecked.setChecked(!excludeCheckedItemsStatus);
                    cbIncludeChecked.setVisibility(View.GONE);
                    excludeUncheckedItemsStatus = false;
                    cbIncludeUnchecked.setChecked(!excludeUncheckedItemsStatus);
                    cbIncludeUnchecked.setVisibility(View.GONE);
                } else {
                    totalsStatus = cbTotals.isChecked();
                    // When totals is switched on, the currency and decimals start from
                    // MainActivity's current settings if it is showing a rekenlijst, otherwise
                    // both start as true; both include boxes start checked.
                    if (MainActivity.rekenlijst) {
                        valutaStatus = MainActivity.showValuta;
                        decimalenStatus = MainActivity.showDecimalen;
                    } else {
                        valutaStatus = true;
                        decimalenStatus = true;
                    }
                    cbValutateken.setChecked(valutaStatus);
                    cbValutateken.setVisibility(View.VISIBLE);
                    cbDecimalen.setChecked(decimalenStatus);
                    if (!hideDecimals)
                        cbDecimalen.setVisibility(View.VISIBLE);
                    excludeCheckedItemsStatus = false;
                    cbIncludeChecked.setChecked(!excludeCheckedItemsStatus);
                    cbIncludeChecked.setVisibility(View.VISIBLE);
                    excludeUncheckedItemsStatus = false;
                    cbIncludeUnchecked.setChecked(!excludeUncheckedItemsStatus);
                    cbIncludeUnchecked.setVisibility(View.VISIBLE);
                }
            }
        });

        cbCheckpl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                checkplStatus = cbCheckpl.isChecked();
            }
        });

        cbValutateken.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                valutaStatus = cbValutateken.isChecked();
            }
        });
        cbDecimalen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                decimalenStatus = cbDecimalen.isChecked();
            }
        });
        cbIncludeChecked.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box means "include", so its inverse is stored as the exclude status.
                excludeCheckedItemsStatus = !cbIncludeChecked.isChecked();
            }
        });
        cbIncludeUnchecked.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                excludeUncheckedItemsStatus = !cbIncludeUnchecked.isChecked();
            }
        });
        themaIncludeFolders.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                thInclFolderStatus = themaIncludeFolders.isChecked();
            }
        });

        annuleer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                annuleer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Cancel reloads the stored list colour from the database, which discards any
                // unsaved theme change. It then restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP
                // and the same four extras it was opened with. themaOpslaan and onBackPressed also
                // leave through this path.
                MainActivity.lijstKleur = Support.getLijstKleur(ListColor.this, MainActivity.parent);
                Intent Lijst = new Intent(ListColor.this, MainActivity.class);
                Lijst.putExtra("sleutel1", MainActivity.parent);
                Lijst.putExtra("sleutel2", MainActivity.today);
                Lijst.putExtra("sleutel3", MainActivity.locaties);
                Lijst.putExtra("sleutel4", MainActivity.perloc);
                MainActivity.metIntentGestart = true;
                Lijst.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Lijst);
                finish();
            }
        });
        opslaan.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Copies the perloc check box into cbCheck before saveCbStatus reads it, because
                // groepWaardeOpslaan takes the check flag from checkStatus.
                if (MainActivity.parentIsPerloc) {
                    cbCheck.setChecked(cbCheckpl.isChecked());
                }
                saveCbStatus();
                Support.groepWaardeOpslaan(ListColor.this, MainActivity.parent, checkStatus, rankingStatus, boodschappenStatus, totalsStatus, valutaStatus, decimalenStatus, !excludeCheckedItemsStatus, !excludeUncheckedItemsStatus);
                // Propagation only happens when totals is on and the currency or decimals setting
                // differs from what MainActivity currently shows.
                if (totalsStatus && (valutaStatus != MainActivity.showValuta || decimalenStatus != MainActivity.showDecimalen))
                    controleerValutaEnDecimalen(ListColor.this, MainActivity.parent, valutaStatus, decimalenStatus);
                // Must come last: themaOpslaan reads the group value back from the database to
                // merge the theme bits, and it ends by leaving the screen.
                themaOpslaan(ListColor.newListTheme);
            }
        });
    }
    /**
     * Zet de teksten van cbIncludeChecked en cbIncludeUnchecked
     * al naargelang de status van checkStatus.
     */
    private void updateCrossedCheckedText(){
        // The strings shown depend on whether the list uses checking, so the wording of the
        // include boxes changes with checkStatus.
        if (checkStatus) {// if checkbox checking
            cbIncludeChecked.setText(getString(R.string.xci_0136));// checked
            cbIncludeUnchecked.setText(getString(R.string.xci_0138));//  unchecked
        }
        else {
            cbIncludeChecked.setText(getString(R.string.xci_0137));//checked
            cbIncludeUnchecked.setText(getString(R.string.xci_0139));//unchecked
        }
    }
    /**
     * Controleer of valuta of decimalen binnen de rekenlijsten zijn gewijzigd.
     * Wanneer de betreffende groep deel uit maakt van een bovenliggende Rekenlijst,
     * wordt de hoogste Rekenlijst gezocht;
     * wijzigingen moeten immers op alle onderliggende rekenlijsten worden toegepast.
     * Na controle wordt method reFormatRekenlijsten aangeroepen.
     */
    private void controleerValutaEnDecimalen(Context context, int groepnr, boolean valuta, boolean decimalen) {
        Boolean totals = false, valuta_oud = false, decimalen_oud = false;
        int oudste_grootouder = groepnr;

        DataBase db = new DataBase(context);
        db.open();
        // Compares against the group that getGrandParent returns for groepnr. If that group has
        // totals and its stored currency or decimals flags differ from the new ones, the walk
        // continues upward. If it has no totals, only groepnr's own lists are reformatted.
        int ouder = db.getGrandParent(groepnr);
        int ch = db.getGroupValue(ouder);
        if ((ch & 1024) == 1024) totals = true;
        if ((ch & 2048) == 2048) valuta_oud = true;
        if ((ch & 4096) == 4096) decimalen_oud = true;

        if (totals) {
            if ((valuta_oud != valuta) || (decimalen_oud != decimalen)) {
                int grootouder = db.getGrandParent(ouder);
                ch = db.getGroupValue(grootouder);
                oudste_grootouder = ouder;
                // Climbs while each group found has the totals bit, remembering the highest one;
                // it stops at group 0 or at the first group without totals. Example: C under B
                // under A, with B and A both having totals and getGrandParent(A) being 0, ends
                // with oudste_grootouder = A.
                while (grootouder != 0) {
                    if ((ch & 1024) == 1024) {
                        oudste_grootouder = grootouder;
                        grootouder = db.getGrandParent(grootouder);
                        ch = db.getGroupValue(grootouder);
                    } else {
                        grootouder = 0;
                    }
                }
                // When the totals group's flags already match the new ones, neither branch
                // reformats anything.
                reFormatRekenlijsten(oudste_grootouder, valuta, decimalen);
            }
        } else {
            reFormatRekenlijsten(groepnr, valuta, decimalen);
        }
        db.close();
    }
    /**
     * Rekenlijsten die tot de Rekenlijst behoren waarvan de groepnummer als
     * invoerparameter is meegegeven, krijgen dezelfde valuta- en decimaalinstelling.
     * Met behulp van die groepnr wordt de groepenlijst opgehaald en
     * de groupvalue ervan wordt vervolgens met de valuta- en decimaalinstelling aangevuld.
     *
     * @param groepnr Deze groepnr is de bovenliggende groep van de te wijzigen instellingen
     * @param valuta Of de valutatekens worden getoond.
     * @param decimalen Of de decimalen worden getoond.
     */
    private void reFormatRekenlijsten(int groepnr, Boolean valuta, Boolean decimalen){
        int kind, ch;
        ArrayList<Integer> kinderen = new ArrayList<>();

        DataBase db = new DataBase(this);
        db.open();
        // Each list returned by getConnectedRekenlijsten for groepnr gets the same currency and
        // decimals bits.
        kinderen = db.getConnectedRekenlijsten(groepnr);
        for (int i = 0; i < kinderen.size(); i++){
            kind = kinderen.get(i);
            ch = db.getGroupValue(kind);
            // 518143 is 2^19 - 1 minus 2048 and 4096, so it clears the currency and decimals bits
            // and everything above bit 18 while keeping the rest. Example: 7616, which is 448 +
            // 1024 + 2048 + 4096, becomes 1472; with currency on, it becomes 3520.
            ch &= 518143;
            if (valuta) ch |= 2048;
            if (decimalen) ch |= 4096;
            db.updateGroup(kinderen.get(i), ch);
        }
        db.close();
    }

    /**
     * Reads every box back into the statics right before saving, so the save uses what is on
     * screen even if a listener did not run.
     */
    private void saveCbStatus() {
        boodschappenStatus = cbShopping.isChecked();
        checkStatus = cbCheck.isChecked();
        rankingStatus = cbRanking.isChecked();
        totalsStatus = cbTotals.isChecked();
        valutaStatus = cbValutateken.isChecked();
        decimalenStatus = cbDecimalen.isChecked();
        excludeCheckedItemsStatus = !cbIncludeChecked.isChecked();
        excludeUncheckedItemsStatus = !cbIncludeUnchecked.isChecked();
        checkplStatus = cbCheckpl.isChecked();
    }

    /**
     * Colours the toolbar and, from Lollipop on, the status bar from the current theme. The back
     * icon is mirrored for right-to-left layouts, and both a toolbar tap and the navigation icon
     * go through onBackPressed, which cancels.
     */
    public void initToolBar(){
        toolbar = findViewById(R.id.LOToolbar);
        toolbar.setTitle(getString(R.string.title_activity_list_color));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (MainActivity.rtl){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else{
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        }
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onBackPressed();
            }
        });
    }

    protected void themaOpslaan(int theme) {
        // With folder inclusion on, every group that getGroupInfo2 returns for the parent gets the
        // new theme; otherwise only the parent's own value is rewritten.
        if (themaIncludeFolders.isChecked()) {
            // opzoeken welke kinderen deel uitmaken van parent en deze themas updaten
            int groupNr, themaVal;
            DataBase db = new DataBase(this);
            db.open();
            groupInfo = db.getGroupInfo2(MainActivity.parent, -1);
            for (int i = 0; i < groupInfo.size(); i++) {
                themaVal = groupInfo.get(i).getGroepwaarde();
                // 523327 is 2^19 - 1 minus 960, which clears the theme bits 6 to 9 before the new
                // theme is put in. Example: 468 with theme 3 gives 468 & 523327 = 20, and 20 | 192
                // = 212.
                themaVal &= 523327;
                themaVal |= (theme * 64);
                groupNr = groupInfo.get(i).getRecordnr();
                db.updateGroup(groupNr, themaVal);
            }
            db.close();
            // MainActivity.lijstKleur is updated before the cancel path runs, although that path
            // reloads it from the database.
            MainActivity.lijstKleur = theme;// met het oog op mainactivity goed te kunnen teruggeven wat betreft theme
        } else {
            DataBase db = new DataBase(this);
            db.open();
            int groupValue = db.getGroupValue(MainActivity.parent);
            groupValue &= 523327;
            groupValue |= (theme * 64);
            db.updateGroup(MainActivity.parent, groupValue);
            MainActivity.lijstKleur = theme;// met het oog op mainactivity goed te kunnen teruggeven wat betreft theme
            db.close();
        }
        SharedPreferences.Editor editor = voorkeuren.edit();
        editor.putBoolean("themaIncludeFolders", themaIncludeFolders.isChecked());
        // commit writes the preference synchronously, so it is stored before the screen is left on
        // the next line.
        editor.commit();
        // Reuses the cancel button's navigation back to MainActivity; by this point the database
        // already holds the new values.
        annuleer.performClick();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the on-screen box states rather than the statics, so a recreation restores exactly
        // what the user sees, including changes not yet saved.
        outState.putBoolean(KEY_INITIEEL, initieel);
        outState.putBoolean(KEY_BOODSCHAPPEN, cbShopping.isChecked());
        outState.putBoolean(KEY_CHECK, cbCheck.isChecked());
        outState.putBoolean(KEY_RANKING, cbRanking.isChecked());
        outState.putBoolean(KEY_TOTALS, cbTotals.isChecked());
        outState.putBoolean(KEY_VALUTA, cbValutateken.isChecked());
        outState.putBoolean(KEY_DECIMALEN, cbDecimalen.isChecked());
        // stored as "exclude" status, the way onCreate reads them back
        outState.putBoolean(KEY_CHECKED_ITEMS, !cbIncludeChecked.isChecked());
        outState.putBoolean(KEY_UNCHECKED_ITEMS, !cbIncludeUnchecked.isChecked());
        outState.putBoolean(KEY_CHECKPL, cbCheckpl.isChecked());
        outState.putBoolean(KEY_THEMA_INCLUDE_FOLDERS, themaIncludeFolders.isChecked());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar's home item behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed(){
        // Back acts as cancel, so unsaved changes to the theme or options are dropped.
        annuleer.performClick();
        finish();
    }

    @Override
    public void onClick(View v) {

    }
}
