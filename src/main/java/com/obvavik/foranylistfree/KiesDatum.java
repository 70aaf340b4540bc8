/*
 * Lets the user pick a day on a calendar, an optional alarm time and a repeat rule for one list
 * item, and hands them back to the calling activity as result extras. onCreate reads the incoming
 * day count, encoded repeat code and alarm time, decodes them into herhalingsOptie, hAantal,
 * hPeriode and hWeekDays, and wires listeners that edit these shared fields together with
 * dagenStraks. toonDatum must refresh the date-derived fields before any repeat text is built. The
 * repeat dialog, the clock popup and the calendar listener all change this state, the save button
 * re-encodes it into one number, and naarAgenda turns it into a calendar insert intent with a
 * recurrence rule.
 */
package com.obvavik.foranylistfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Days are held as an int count from a fixed day zero. Every conversion to an instant uses count *
 * 86400000 plus the day-zero base plus 43200000, then subtracts the zone offset at that instant,
 * so the result is local noon of that day. Reading the Calendar fields at midday keeps
 * DAY_OF_MONTH on the intended day even when a daylight-saving hour lies in between. Example:
 * count 1 maps to local noon of the day after day zero.
 */
public class KiesDatum extends AppCompatActivity {

    /**
     * Static so other classes can reach the repeat dialog's list. It is reassigned each time the
     * repeat dialog is built, and both the cancel and the save path set it to null before finish.
     */
    public static CustomListView datesListView;
    public static int defaultHour24 = 9;     // standaard voor uurtijd
    public static int defaultMinute = 0;     // standaard voor minuten

    CalendarView kalender;
    View tijdKlok;
    Toolbar toolbar;

    AppCompatTextView datumVeld;
    TextView tvkdTitle;
    Button opslaan;
    Button annuleer;
    Button herhaling;
    Button klokIsGezet;
    TextView klokKopregel;
    View herhalingsOpties;
    Button startTekst;
    DateFormat dateFormat;

    /**
     * Encoded repeat code as exchanged with the caller. Values outside 100..427 are plain option
     * numbers. 100..198 is every N days (N + 98), 200..258 every N weeks (N + 198), 260..288 every
     * N months (N + 258), 290..298 every N years (N + 288), and 300..427 a weekday bit set plus
     * 300. Example: every 3 weeks is 3 + 198 = 201.
     */
    private int repeatOptie = 0;
    /**
     * Alarm time as hour (0..23) and minute. setAlarmTextButton and the clock popup keep these in
     * step with alarmTimeInMmin, and naarAgenda uses them as the event start time.
     */
    int hour24 = 0;
    int minute = 0;
    TimeZone tz = TimeZone.getDefault();
    /**
     * Set from key512 on first start or from the saved state on recreation. The alarm checkbox,
     * the clock popup and option 20 rewrite it, and it is stored with every date added to the
     * irregular list.
     */
    int alarmTimeInMmin = 0;
    /**
     * When false, the next past-date click in the main calendar shows no toast and only sets this
     * back to true. onCreate clears it just before it first points the calendar at the chosen day.
     */
    boolean dateWarning = true;
    /**
     * Holds the launching intent only when the extras were read on first start. After recreation
     * it stays null until the cancel path fetches it.
     */
    Intent iin;
    private String datumNaam = "";
    private String dagNaam = "";

    /**
     * Parts of the currently shown day, filled by toonDatum. dagNr is 1..31, maandNr is zero-based
     * like Calendar.MONTH (1 is February), and jaarNr is the year. The repeat texts and the
     * February 29 and after-the-28th checks read them.
     */
    private int dagNr = 1;
    private int maandNr = 0;
    private int jaarNr = 0;
    private String maandNaam = "";

    /**
     * Week of the month of the chosen day, (dagNr - 1) / 7 + 1, so 1..5. It picks the ordinal
     * texts and forms the numeric BYDAY prefix of options 7 and 14.
     */
    private int weekInMaand = 0;
    /**
     * Day count the add-date calendar opens on. It starts as dagenStraks each time the repeat
     * dialog opens and moves to the most recently added date.
     */
    private int defaultDag = 0;
    private int dagenStraks = 0;    // aantal dagen sinds 1 januari 2015
    /**
     * Today's day count, read once in onCreate. The main calendar compares clicks against it, and
     * the save path passes it as the result code.
     */
    private int dagenNu = 0;

    /**
     * Calendar.DAY_OF_WEEK values in the order the locale's week starts, built in onCreate. The
     * seven weekday checkboxes and both weekday builders index through it, so box cbNe always
     * stands for dagnummers.get(N - 1).
     */
    ArrayList<Integer> dagnummers;

    /**
     * Working repeat option. 0 is no repeat, 18 the every-N interval, 19 chosen weekdays and 20
     * the irregular date list. The others are fixed rules whose text comes from bepaalPeriodeTekst
     * and whose recurrence rule comes from naarAgenda. The radio buttons do not share these
     * numbers: rb8 sets 15, rb9 16, rb10 8, rb11 9, rb15 13 and rb16 14.
     */
    private int herhalingsOptie = 0;
    private String periodeTekst = "";   // tekst van de herhaling-knop
    private CheckBox cBox;
    /**
     * Mirrors the repeat checkbox and is saved with the state. Each place that decides between
     * repeat and no repeat sets it together with cBox.
     */
    Boolean terugkerend = false;

    /**
     * True until the activity is recreated from saved state. Only then are the intent extras
     * skipped, so a rotation keeps the user's edits instead of the caller's values.
     */
    Boolean eersteKeer = true;

    Boolean alarm = false;
    CheckBox cBoxAlarm;

    /**
     * Identifies the list item. It is used to load and store the item's irregular dates and, like
     * itemNaam, is restored from saved state.
     */
    private int itemNummer = 0;
    private String itemNaam = "";
    Button setAlarm;
    Button setAgenda;

    /**
     * Localised suffix tables from resources. ordinal is indexed by dagNr - 1 (0..30), and
     * ordinal4 and ordinalPost by weekInMaand - 1 (0..4), so each must have at least that many
     * entries.
     */
    String[] ordinal;
    String[] ordinal4;
    String[] ordinalPost;

    TextView sLine1;
    TextView sLine2;
    TextView sLine3;
    TextView toevoegen;
    RadioButton rb1;
    RadioButton rb4;
    RadioButton rb7;
    RadioButton rb8;
    RadioButton rb9;
    RadioButton rb10;
    RadioButton rb11;
    RadioButton rb15;
    RadioButton rb16;
    RadioButton rb17;
    RadioButton rb18;
    RadioButton rb19;
    RadioButton rb20;
    RadioButton periode;
    RadioGroup groep;
    ArrayList<Dates> datums;
    private DatesArrayAdapter dAdapter;
    CheckBox cb1e;
    CheckBox cb2e;
    CheckBox cb3e;
    CheckBox cb4e;
    CheckBox cb5e;
    CheckBox cb6e;
    CheckBox cb7e;
    ScrollView svHerhaling;
    HorizontalScrollView hsvDays;
    LinearLayout xdwmy;
    Button more;

    private String[] langeDagNamen;     // bv: Monday, ..
    private String[] korteDagNamen;     // bv: Mon,..
    private String[] dagNamen;          // een van de vorige twee

    TextView tvid_kopregel;
    /**
     * Index 0 is unused. Sunday maps to 1, Saturday to 2, and Monday to 64 down to Friday at 4, so
     * each weekday owns one bit and all seven sum to 127. Example: Monday plus Wednesday gives 64
     * + 16 = 80, which the save path stores as 380.
     */
    private int[] BIT = {0, 1, 64, 32, 16, 8, 4, 2};   // bit per weekdag, index is Calendar.DAY_OF_WEEK
    /**
     * RRULE weekday codes looked up by Calendar.DAY_OF_WEEK, with index 0 empty. naarAgenda and
     * bepaalRRuleDays read weekdays from here.
     */
    private String[] rRuleNamen = {"", "SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private TimePicker klok;

    NumberPicker pickerElke;
    NumberPicker pickerAantal;
    NumberPicker pickerPeriode;

    /**
     * Interval settings for option 18. hAantal is the count, at least 2 because of the picker's
     * minimum. hPeriode is 0 for days, 1 for weeks, 2 for months and 3 for years.
     */
    int hAantal = 2;
    int hPeriode = 0;
    /**
     * When one of these three flags is true, the group listener swallows the next change reported
     * for that button once and clears the flag. The dialog then neither closes nor re-applies the
     * option.
     */
    boolean cb18IsChecked = false;      // radiobutton 18 is al aangekruist

    /**
     * Option 19 weekday set as a sum of BIT values. It is only committed when rb19 is picked, and
     * it is also decoded from the caller's code.
     */
    int hWeekDays = 0;
    boolean cb19IsChecked = false;      // radiobutton 19 is al aangekruist
    boolean cb20IsChecked = false;      // radiobutton 20 is al aangekruist

    /**
     * Day count picked in the add-date calendar, waiting for the done button. It is reset to
     * defaultDag each time the repeat dialog opens.
     */
    private int daysNew = 0;

    /**
     * Bundle keys for onSaveInstanceState and for the restore branch of onCreate, so the two lists
     * must stay in step. KEY_CBOX_ALARM holds the alarm flag, not a time.
     */
    private static final String KEY_CBOX = "terugkerend";
    private static final String KEY_HERHAALOPTIE = "herhaalkeuze";
    private static final String KEY_HERHAALTEKST = "periodetekst";
    private static final String KEY_GEKOZENDAG = "degekozendag";
    private static final String KEY_ITEMNUMMER = "itemnummer";
    private static final String KEY_ITEMNAAM = "itemnaam";
    private static final String KEY_CBOX_ALARM = "alarmtijd";
    private static final String KEY_ALARMTIME = "alarmtime";
    private static final String KEY_HAANTAL = "haantal";
    private static final String KEY_HPERIODE = "hperiode";
    private static final String KEY_HWEEKDAYS = "hweekdays";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore path. Values come from the bundle, and eersteKeer goes false so the intent
        // extras below are not read again. repeatOptie is not restored; the decoded
        // herhalingsOptie and the h-fields carry the repeat instead.
        if (savedInstanceState != null) {
            terugkerend = savedInstanceState.getBoolean(KEY_CBOX);
            herhalingsOptie = savedInstanceState.getInt(KEY_HERHAALOPTIE);
            periodeTekst = savedInstanceState.getString(KEY_HERHAALTEKST);
            dagenStraks = savedInstanceState.getInt(KEY_GEKOZENDAG);
            itemNummer = savedInstanceState.getInt(KEY_ITEMNUMMER);
            itemNaam = savedInstanceState.getString(KEY_ITEMNAAM);
            alarm = savedInstanceState.getBoolean(KEY_CBOX_ALARM);
            alarmTimeInMmin = savedInstanceState.getInt(KEY_ALARMTIME);
            hAantal = savedInstanceState.getInt(KEY_HAANTAL);
            hPeriode = savedInstanceState.getInt(KEY_HPERIODE);
            hWeekDays = savedInstanceState.getInt(KEY_HWEEKDAYS);
            eersteKeer = false;
        } //endif

        // The theme is applied before setContentView so that the inflated views pick it up.
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_kies_datum);

        initToolBar();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        ordinal = getResources().getStringArray(R.array.ordinal);
        ordinal4 = getResources().getStringArray(R.array.ordinal4);
        ordinalPost = getResources().getStringArray(R.array.ordinalPost);

        // Only binds the calendar view and its day listener here. The first date is pushed into
        // the calendar further down, once dagenStraks is known.
        initializeCalendar();

        //get components and change the font size
        tvkdTitle = (TextView) findViewById(R.id.tvkdTitle);
        // Text sizes are a base size plus MainActivity.textSizeCorrectie, one shared adjustment
        // applied to every text view on this screen and in its dialogs.
        tvkdTitle.setTextSize(MainActivity.textSizeCorrectie + 13);

        opslaan = (Button) findViewById(R.id.bkdOk);
        opslaan.setTextSize(MainActivity.textSizeCorrectie + 16);

        annuleer = (Button) findViewById(R.id.bkdAn);
        annuleer.setTextSize(MainActivity.textSizeCorrectie + 16);

        datumVeld = (AppCompatTextView) findViewById(R.id.tvkdDatum);

        cBox = (CheckBox) findViewById(R.id.cbKdTerugkerend);
        cBox.setTextSize(MainActivity.textSizeCorrectie + 16);
        cBox.setText(getString(R.string.xkd_0010) + ":");

        herhaling = (Button) findViewById(R.id.bKdHerhaling);
        herhaling.setTextSize(MainActivity.textSizeCorrectie + 12);
        cBoxAlarm = (CheckBox) findViewById(R.id.cbKdAlarmAt);
        cBoxAlarm.setTextSize(MainActivity.textSizeCorrectie + 16);
        cBoxAlarm.setText(getString(R.string.xkd_0120) + ":");

        setAlarm = (Button) findViewById(R.id.bKdAlarmTime);
        setAlarm.setTextSize(MainActivity.textSizeCorrectie + 12);

        setAgenda = (Button) findViewById(R.id.bKdAgendaTime);
        setAgenda.setTextSize(MainActivity.textSizeCorrectie + 12);

        // From Lollipop on, the buttons lose their state-list elevation animation and are set to
        // normal weight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            opslaan.setStateListAnimator(null);
            annuleer.setStateListAnimator(null);
            herhaling.setStateListAnimator(null);
            setAlarm.setStateListAnimator(null);
            setAgenda.setStateListAnimator(null);
            opslaan.setTypeface(null, Typeface.NORMAL);
            annuleer.setTypeface(null, Typeface.NORMAL);
            herhaling.setTypeface(null, Typeface.NORMAL);
            setAlarm.setTypeface(null, Typeface.NORMAL);
            setAgenda.setTypeface(null, Typeface.NORMAL);
        } //endif


        // Get locale day names:
        DateFormatSymbols sdfs = new DateFormatSymbols(Locale.getDefault());
        // Both arrays are indexed by Calendar.DAY_OF_WEEK (1..7), with index 0 unused, which is
        // why dagnummers values can index them directly.
        korteDagNamen = sdfs.getShortWeekdays();
        langeDagNamen = sdfs.getWeekdays();

        // Get calendar.
        Calendar calendar = Calendar.getInstance();
        // Get first day of week, Calendar.SUNDAY is equal to 1.
        int firstDay = calendar.getFirstDayOfWeek();
        // Example: a locale whose week starts on Monday (firstDay 2) yields 2,3,4,5,6,7,1, and one
        // starting on Sunday yields 1..7. The wrap from 7 back to 1 keeps every value a valid
        // DAY_OF_WEEK.
        dagnummers = new ArrayList<Integer>();
        dagnummers.add(firstDay);

        // Going after first day makes ordered days in week.
        for (int a = 1; a < 7; a++) {
            if (firstDay == 7) {
                firstDay = 1;
            } else firstDay += 1;
            dagnummers.add(firstDay);
        }   //endfor

        // First start only. key92 is the incoming day count, key77 the encoded repeat and key512
        // the alarm time. The incoming day is written back as key93 with RESULT_OK at once, so
        // finishing without saving returns the day unchanged.
        if (eersteKeer) {
            iin = getIntent();
            Bundle b = iin.getExtras();
            dagenStraks = b.getInt("key92");
            repeatOptie = b.getInt("key77");
            alarmTimeInMmin = b.getInt("key512");
            itemNummer = b.getInt("itemnummer");
            itemNaam = b.getString("itemnaam");
            iin.putExtra("key93", dagenStraks);
            setResult(RESULT_OK, iin);
            // 100..427 codeert een interval (optie 18) of een set weekdagen (optie 19)
            if (repeatOptie >= 100 && repeatOptie <= 427) {
                // Decoding example: 201 lies in 200..258, giving option 18 with hAantal 201 - 198
                // = 3 and hPeriode 1 (weeks). 380 lies in 300..427, giving option 19 with
                // hWeekDays 80. These offsets are the inverse of the ones used by the save
                // handler.
                if (repeatOptie > 99 && repeatOptie < 199) {            // elke xx dagen
                    herhalingsOptie = 18;
                    hAantal = repeatOptie - 98;
                    hPeriode = 0;
                } else if (repeatOptie > 199 && repeatOptie < 259) {    // elke xx weken
                    herhalingsOptie = 18;
                    hAantal = repeatOptie - 198;
                    hPeriode = 1;
                } else if (repeatOptie > 259 && repeatOptie < 289) {    // elke xx maanden
                    herhalingsOptie = 18;
                    hAantal = repeatOptie - 258;
                    hPeriode = 2;
                } else if (repeatOptie > 289 && repeatOptie < 299) {    // elke xx jaren
                    herhalingsOptie = 18;
                    hAantal = repeatOptie - 288;
                    hPeriode = 3;
                } else if (repeatOptie > 299 && repeatOptie < 428) {    // gekozen weekdagen
                    herhalingsOptie = 19;
                    hWeekDays = repeatOptie - 300;
                }   //endif++
            } else {
                // Plain options pass through. The interval fields fall back to every 2 days with
                // no weekdays, and the pickers and checkboxes start from those values.
                herhalingsOptie = repeatOptie;
                hAantal = 2;
                hPeriode = 0;
                hWeekDays = 0;
            }   //endif
        }   //endif

        dagenNu = ChangeItem.aantalDagenTotNuLocal();
        // A zero day count from the caller is replaced by today.
        if (dagenStraks == 0) dagenStraks = dagenNu;
        toonDatum(dagenStraks);

        // dagnummer sinds 1 januari 2015, om 12:00 uur en lokaal gecorrigeerd
        long datumInMilliSecs = dagenStraks * 86400000L + 1420066800000L + 43200000L;
        long gekozenDatum = datumInMilliSecs - tz.getOffset(datumInMilliSecs);

        dateWarning = false;
        kalender.updateCalendar(gekozenDatum);

        // Builds the repeat button text from the decoded option. Options 18 and 19 need the
        // h-fields, 20 has a fixed text, and the rest rely on the day fields that toonDatum has
        // just set.
        if (herhalingsOptie == 0) {
            terugkerend = false;
            cBox.setChecked(terugkerend);
            periodeTekst = getString(R.string.xkd_0012);
            herhaling.setText(periodeTekst);
        } else {
            terugkerend = true;
            cBox.setChecked(terugkerend);

            if (herhalingsOptie == 18) {
                periodeTekst = bepaalPeriodeTekstRB18(hAantal, hPeriode);
            } else if (herhalingsOptie == 19) {
                periodeTekst = bepaalPeriodeTekstRB19(hWeekDays);
            } else if (herhalingsOptie == 20) {
                periodeTekst = getString(R.string.xkd_0100);
                herhaling.setText(periodeTekst);
            } else {
                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
            } //endif+
            herhaling.setText(periodeTekst);
        }   //endif+

        // Turns alarmTimeInMmin into hour24, minute, the alarm button text and the checkbox state.
        setAlarmTextButton();

        // Calendar button. The options listed below are the ones naarAgenda turns into a
        // recurrence rule. If a repeat is on but is some other option, such as 20, a confirmation
        // dialog appears first. For those options naarAgenda adds no RRULE, so the calendar
        // receives a single event.
        setAgenda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // opties die de agenda als herhaling kan overnemen
                boolean vink = true;

                switch (herhalingsOptie) {
                    case 1:
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                    case 9:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        break;
                    default:
                        vink = false;
                        break;
                }   //endswitch

                if (terugkerend && !vink) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            KiesDatum.this);
                    builder.setTitle(getString(R.string.xkd_0015));
                    builder.setMessage(getString(R.string.jkd_0085));

                    builder.setPositiveButton(getString(R.string.algemeen_0005),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    naarAgenda();
                                }
                            });

                    builder.setNegativeButton(getString(R.string.algemeen_0010),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }   //endif+
                naarAgenda();
            }
        });

        // Checking the alarm box resets the time to defaultHour24:defaultMinute and encodes it.
        // With the defaults of 9:00 that is (9 * 60 + 0) * 1000 + 500 = 540500. Unchecking stores
        // 0, which setAlarmTextButton reads as no alarm.
        cBoxAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cBoxAlarm.isChecked()) {
                    alarm = true;
                    hour24 = defaultHour24;
                    minute = defaultMinute;
                    setAlarm.setText(getTime(hour24, minute));
                    alarmTimeInMmin = ((hour24 * 60) + minute) * 1000;
                    alarmTimeInMmin = alarmTimeInMmin + 500;
                } else {
                    alarm = false;
                    setAlarm.setText(getString(R.string.xkd_0125));
                    alarmTimeInMmin = 0;
                } //endif
            }
        });

        // alarmtijd-button met klok
        setAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                tijdKlok = View.inflate(KiesDatum.this, R.layout.alarmtijd,
                        null);

                klokKopregel = (TextView) tijdKlok
                        .findViewById(R.id.tvat_kopregel);
                klokKopregel.setTextSize(MainActivity.textSizeCorrectie + 20);
                klokKopregel.setText(getString(R.string.xkd_0120));

                klok = (TimePicker) tijdKlok.findViewById(R.id.timeClock);
                klok.setIs24HourView(MainActivity.is24);
                // Below Oreo, blocking descendant focus keeps the picker's inner fields from
                // taking focus.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    klok.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                } //endif

                klokIsGezet = (Button) tijdKlok.findViewById(R.id.bat_klaar);
                klokIsGezet.setTextSize(MainActivity.textSizeCorrectie + 16);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    klokIsGezet.setStateListAnimator(null);
                    klokIsGezet.setTypeface(null, Typeface.NORMAL);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    klok.setHour(hour24);
                    klok.setMinute(minute);
                } else {
                    klok.setCurrentHour(hour24);
                    klok.setCurrentMinute(minute);
                } //endif

                // The popup has no title and a transparent window background, so only the clock
                // layout shows. A new Dialog is created on every click.
                final Dialog dialog = new Dialog(KiesDatum.this);  // klok-popup
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.setContentView(tijdKlok);
                dialog.show();

                // Done reads the picker back, encodes the time the same way as the alarm checkbox
                // and checks that box, so choosing a time always turns the alarm on. Example: 7:30
                // gives 450 * 1000 + 500 = 450500.
                klokIsGezet.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour24 = klok.getHour();
                            minute = klok.getMinute();
                        } else {
                            hour24 = klok.getCurrentHour();
                            minute = klok.getCurrentMinute();
                        }   //endif

                        setAlarm.setText(getTime(hour24, minute));
                        alarmTimeInMmin = ((hour24 * 60) + minute) * 1000 + 500;
                        alarm = true;
                        cBoxAlarm.setChecked(alarm);
                    }
                });
            }
        });

        // lange klik wisselt tussen batterijbesparing en exacte alarmen
        setAlarm.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Acts only from Marshmallow on and only with the alarm on. The stored saveBattery
                // flag defaults to true below API 29 and false from 29. The handler inverts it: it
                // shows jkd_0100 when turning it off and jkd_0110 when turning it on, then writes
                // the new value to MainActivity.saveBattery and synchronously to preferences with
                // commit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cBoxAlarm.isChecked()) {
                    boolean dozemodus = false;
                    SharedPreferences prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    boolean opgeslagen;
                    if (Build.VERSION.SDK_INT < 29) {
                        opgeslagen = prefs.getBoolean("saveBattery", true);
                    } else {
                        opgeslagen = prefs.getBoolean("saveBattery", false);
                    }   //endif
                    if (opgeslagen) {
                        Toast.makeText(KiesDatum.this, getString(R.string.jkd_0100),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(KiesDatum.this, getString(R.string.jkd_0110),
                                Toast.LENGTH_LONG).show();
                        dozemodus = true;
                    }   //endif
                    MainActivity.saveBattery = dozemodus;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("saveBattery", dozemodus);
                    editor.commit();
                }   //endif
                // Returning true consumes the long press, so the short-click clock popup does not
                // open as well.
                return true;
            }
        });

        // Checking the repeat box picks option 4, weekly on this weekday, as the default.
        // Unchecking clears the option and shows the no-repeat text.
        cBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cBox.isChecked()) {
                    terugkerend = true;
                    herhalingsOptie = 4;
                    periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                    herhaling.setText(periodeTekst);
                } else {
                    terugkerend = false;
                    periodeTekst = getString(R.string.xkd_0012);
                    herhaling.setText(periodeTekst);
                    herhalingsOptie = 0;
                } //endif
            }
        });

        // Repeat dialog. Each click inflates the layout again, so every radio button, checkbox and
        // picker field is rebound to the new views. The listeners below read those fields, so they
        // always refer to the dialog opened most recently.
        herhaling.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                herhalingsOpties = View.inflate(KiesDatum.this,
                        R.layout.herhaling, null);

                tvid_kopregel = (TextView) herhalingsOpties
                        .findViewById(R.id.tvid_kopregel);
                tvid_kopregel.setTextSize(MainActivity.textSizeCorrectie + 20);

                int stekst = MainActivity.textSizeCorrectie + 15;

                rb1 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd1);
                rb1.setTextSize(stekst);

                rb4 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd4);
                rb4.setTextSize(stekst);

                rb7 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd7);
                rb7.setTextSize(stekst);

                rb8 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd8);
                rb8.setTextSize(stekst);

                rb9 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd9);
                rb9.setTextSize(stekst);

                rb10 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd10);
                rb10.setTextSize(stekst);

                rb11 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd11);
                rb11.setTextSize(stekst);

                rb15 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd15);
                rb15.setTextSize(stekst);

                rb16 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd16);
                rb16.setTextSize(stekst);

                rb17 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd17);
                rb17.setTextSize(stekst);

                rb18 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd18);
                rb18.setTextSize(stekst);

                rb19 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd19);
                rb19.setTextSize(stekst);

                rb20 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd20);
                rb20.setTextSize(stekst);

                groep = (RadioGroup) herhalingsOpties.findViewById(R.id.rb_kd_groep);

                datesListView = (CustomListView) herhalingsOpties.findViewById(R.id.kd_dates_Listview);

                stekst = MainActivity.textSizeCorrectie + 14;

                cb1e = (CheckBox) herhalingsOpties.findViewById(R.id.cb1e);
                cb1e.setTextSize(stekst);

                cb2e = (CheckBox) herhalingsOpties.findViewById(R.id.cb2e);
                cb2e.setTextSize(stekst);

                cb3e = (CheckBox) herhalingsOpties.findViewById(R.id.cb3e);
                cb3e.setTextSize(stekst);

                cb4e = (CheckBox) herhalingsOpties.findViewById(R.id.cb4e);
                cb4e.setTextSize(stekst);

                cb5e = (CheckBox) herhalingsOpties.findViewById(R.id.cb5e);
                cb5e.setTextSize(stekst);

                cb6e = (CheckBox) herhalingsOpties.findViewById(R.id.cb6e);
                cb6e.setTextSize(stekst);

                cb7e = (CheckBox) herhalingsOpties.findViewById(R.id.cb7e);
                cb7e.setTextSize(stekst);

                more = (Button) herhalingsOpties.findViewById(R.id.bkdMore);
                more.setTextSize(MainActivity.textSizeCorrectie + 15);

                svHerhaling = (ScrollView) herhalingsOpties.findViewById(R.id.svid_herhaling);
                hsvDays = (HorizontalScrollView) herhalingsOpties.findViewById(R.id.hsv_kd_days);
                xdwmy = (LinearLayout) herhalingsOpties.findViewById(R.id.LL_kd_xdwmy);
                sLine1 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline1);
                sLine2 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline2);
                sLine3 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline3);
                toevoegen = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_Add);
                toevoegen.setTextSize(MainActivity.textSizeCorrectie + 14);
                toevoegen.setText(getString(R.string.xkd_0115) + "...");


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    more.setStateListAnimator(null);
                    more.setTypeface(null, Typeface.NORMAL);
                }

                // Hidden until 'more' is clicked:
                rb18.setVisibility(View.GONE);
                xdwmy.setVisibility(View.GONE);
                sLine3.setVisibility(View.GONE);
                rb20.setVisibility(View.GONE);
                datesListView.setVisibility(View.GONE);
                toevoegen.setVisibility(View.GONE);

                // Both the add-date calendar's start day and its pending pick begin at the chosen
                // day each time the dialog opens.
                defaultDag = dagenStraks;
                daysNew = defaultDag;

                // The extended view starts from a cleared repeat via resetOnregelmatig. It loads
                // the item's stored dates into the list, sizes the list to fit its rows, swaps
                // which options are visible and scrolls back to the top.
                more.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        resetOnregelmatig();

                        datums = Support.nietVerlopenPriloDates(KiesDatum.this, itemNummer);
                        dAdapter = new DatesArrayAdapter(KiesDatum.this, R.layout.text_view, datums);
                        datesListView.setAdapter(dAdapter);
                        Support.setListViewHeightBasedOnChildren(KiesDatum.this, datesListView, 32, true);
                        // swap the basic options for the extended ones:
                        rb1.setVisibility(View.GONE);
                        rb4.setVisibility(View.GONE);
                        rb9.setVisibility(View.GONE);
                        rb11.setVisibility(View.GONE);
                        rb7.setVisibility(View.GONE);
                        rb8.setVisibility(View.GONE);
                        rb10.setVisibility(View.GONE);
                        rb15.setVisibility(View.GONE);
                        rb16.setVisibility(View.GONE);
                        rb17.setVisibility(View.GONE);
                        sLine1.setVisibility(View.GONE);
                        rb19.setVisibility(View.GONE);
                        hsvDays.setVisibility(View.GONE);
                        sLine2.setVisibility(View.GONE);
                        more.setVisibility(View.GONE);

                        rb18.setVisibility(View.VISIBLE);
                        xdwmy.setVisibility(View.VISIBLE);
                        sLine3.setVisibility(View.VISIBLE);
                        rb20.setVisibility(View.VISIBLE);
                        datesListView.setVisibility(View.VISIBLE);
                        toevoegen.setVisibility(View.VISIBLE);
                        svHerhaling.fullScroll(ScrollView.FOCUS_UP);
                    }
                });

                //set the checkbox texts to the day names
                cb1e.setText(korteDagNamen[dagnummers.get(0)]);
                cb2e.setText(korteDagNamen[dagnummers.get(1)]);
                cb3e.setText(korteDagNamen[dagnummers.get(2)]);
                cb4e.setText(korteDagNamen[dagnummers.get(3)]);
                cb5e.setText(korteDagNamen[dagnummers.get(4)]);
                cb6e.setText(korteDagNamen[dagnummers.get(5)]);
                cb7e.setText(korteDagNamen[dagnummers.get(6)]);

                // initialise values of checkboxes
                cb1e.setChecked((hWeekDays & BIT[dagnummers.get(0)]) == BIT[dagnummers.get(0)]);
                cb2e.setChecked((hWeekDays & BIT[dagnummers.get(1)]) == BIT[dagnummers.get(1)]);
                cb3e.setChecked((hWeekDays & BIT[dagnummers.get(2)]) == BIT[dagnummers.get(2)]);
                cb4e.setChecked((hWeekDays & BIT[dagnummers.get(3)]) == BIT[dagnummers.get(3)]);
                cb5e.setChecked((hWeekDays & BIT[dagnummers.get(4)]) == BIT[dagnummers.get(4)]);
                cb6e.setChecked((hWeekDays & BIT[dagnummers.get(5)]) == BIT[dagnummers.get(5)]);
                cb7e.setChecked((hWeekDays & BIT[dagnummers.get(6)]) == BIT[dagnummers.get(6)]);

                // actions while click CheckBox
                cb1e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
                    }
                });
                cb2e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
                    }
                });
                cb3e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
                    }
                });
                cb4e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
                    }
                });
                cb5e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
                    }
                });
                cb6e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
                    }
                });
                cb7e.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
                    }
                });

                // initialize pickers
                pickerElke = (NumberPicker) herhalingsOpties.findViewById(R.id.np_kd_elke);
                // Single-entry picker used only as a label: min and max are 0, with one displayed
                // string.
                pickerElke.setMinValue(0);
                pickerElke.setMaxValue(0);
                String[] elkeValuesString = new String[1];
                elkeValuesString[0] = getString(R.string.jkd_0048);
                pickerElke.setDisplayedValues(elkeValuesString);

                pickerAantal = (NumberPicker) herhalingsOpties.findViewById(R.id.np_kd_aantal);
                // The count picker starts at 2, and its top depends on the period through
                // Constants.MAXAANTAL indexed by hPeriode.
                pickerAantal.setMinValue(2);
                pickerAantal.setMaxValue(Constants.MAXAANTAL[hPeriode]);
                pickerAantal.setValue(hAantal);
                pickerAantal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Changing the count updates rb18's text and unchecks it, so the user must
                        // pick rb18 again to apply the count. For yearly repeats from February 29
                        // (maandNr 1, dagNr 29), the text turns the warning colour unless both the
                        // year and the count are divisible by 4. For example, count 4 passes in
                        // such a year and count 3 does not.
                        hAantal = newVal;
                        rb18.setText(bepaalPeriodeTekstRB18(hAantal, hPeriode));
                        rb18.setChecked(false);

                        //check whether day is 29 and month is February
                        if (hPeriode ==3 && dagNr == 29 && maandNr == 1) {
                            //if the start year and the interval are divisible by 4 then keep it as normal
                            if ((jaarNr % 4 == 0) && ((hAantal % 4) == 0)) {
                                rb18.setTextColor(MainActivity.tabTextColor);
                            } //endif+++
                            else {
                                rb18.setTextColor(Color.parseColor("#f7941d"));
                            }
                        } //endif--
                    }
                });

                // Period picker values 0..3 match hPeriode and the period branches of
                // bepaalPeriodeTekstRB18, naarAgenda and the save encoding.
                pickerPeriode = (NumberPicker) herhalingsOpties.findViewById(R.id.np_kd_periode);
                pickerPeriode.setMinValue(0);
                pickerPeriode.setMaxValue(3);
                // [0]="dag(en)",[1]="week(en)", [2]="maand(en)", [3]="jaar"
                String[] periodeValueString = new String[]{getString(R.string.jkd_0050), getString(R.string.jkd_0055), getString(R.string.jkd_0060), getString(R.string.jkd_0065)};
                pickerPeriode.setDisplayedValues(periodeValueString);
                pickerPeriode.setValue(hPeriode);

                //If day is after the 28th and hPeriode is "maand(en)" then show RB18 in warning colour
                if (hPeriode == 2 && dagNr > 28) {
                    rb18.setTextColor(Color.parseColor("#f7941d"));
                } else {
                    rb18.setTextColor(MainActivity.tabTextColor);

                }//endif-
                pickerPeriode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // A new period lowers or raises the count picker's maximum and clamps
                        // hAantal to it. It then refreshes rb18, unchecks it and re-runs both
                        // colour checks: the after-the-28th check for months and the February 29
                        // check for years.
                        hPeriode = newVal;

                        //limit np_kd_aantal to the maximum for this period
                        int maxAantal = Constants.MAXAANTAL[hPeriode];
                        pickerAantal.setMaxValue(maxAantal);
                        if (hAantal > maxAantal) hAantal = maxAantal;

                        rb18.setText(bepaalPeriodeTekstRB18(hAantal, hPeriode));
                        rb18.setChecked(false);

                        //If day is after the 28th and hPeriode is "maand(en)" then show RB18 in warning colour
                        if (newVal == 2 && dagNr > 28) {
                            rb18.setTextColor(Color.parseColor("#f7941d"));
                        } else {
                            rb18.setTextColor(MainActivity.tabTextColor);
                        }//endif-
                        //check whether day is 29 and month is February
                        if (hPeriode == 3 && dagNr == 29 && (maandNr ==1)) {
                            //if the start year and the interval are divisible by 4 then keep it as normal
                            if ((jaarNr % 4 == 0)&& ((hAantal % 4) == 0)) {
                                rb18.setTextColor(MainActivity.tabTextColor);
                            } //endif+++
                            else {
                                rb18.setTextColor(Color.parseColor("#f7941d"));
                            }
                        } //endif-
                    }
                });

                // Add-date flow. A calendar popup opens on defaultDag, and day clicks there only
                // set daysNew. The done button rejects a day already in datums with a toast.
                // Otherwise it creates a database row with the current alarm time, gives the new
                // Dates entry that record number, re-sorts the list with SorteerDatesOpTijd,
                // resizes it and moves defaultDag to the added day.
                toevoegen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View dialog1View = View.inflate(KiesDatum.this, R.layout.kalender, null);
                        final CalendarView kal = (CalendarView) dialog1View.findViewById(R.id.cvkal_kalender);
                        Button klaarKnop = (Button) dialog1View.findViewById(R.id.bkal_klaar);
                        klaarKnop.setTextSize(MainActivity.textSizeCorrectie + 16);

                        long datumInMilliSecs = defaultDag * 86400000L + 1420066800000L + 43200000L;
                        // update the Calendar
                        kal.updateCalendar(datumInMilliSecs - tz.getOffset(datumInMilliSecs));

                        final Dialog dialogkal = new Dialog(KiesDatum.this);
                        dialogkal.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogkal.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialogkal.setContentView(dialog1View);
                        dialogkal.show();

                        klaarKnop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogkal.dismiss();
                                // The duplicate check compares day counts only; the alarm time is
                                // not compared.
                                for (int i = 0; i < datums.size(); i++) {
                                    if (daysNew == datums.get(i).getDays()) {
                                        Toast.makeText(KiesDatum.this, getString(R.string.xkd_0117), Toast.LENGTH_SHORT).show();
                                        return;
                                    }   //endif+ datum bestaat al
                                }   //endfor
                                // The database is opened and closed around the single insert. The
                                // returned row id is narrowed to int for the Dates record.
                                DataBase db = new DataBase(KiesDatum.this);
                                db.open();
                                int recordnr = (int) db.createEntryPriloDate(itemNummer, daysNew, alarmTimeInMmin);
                                db.close();
                                Dates newDates = new Dates();
                                newDates.setDays(daysNew);
                                newDates.setRecordnr(recordnr);
                                newDates.setAlarmTime(alarmTimeInMmin);
                                datums.add(newDates);
                                Collections.sort(datums, new SorteerDatesOpTijd());
                                dAdapter.notifyDataSetChanged();
                                Support.setListViewHeightBasedOnChildren(KiesDatum.this, datesListView, 32, true);
                                defaultDag = daysNew;
                            }
                        });

                        // Day clicks in the popup rebuild the day count from the calendar fields
                        // at noon. Example: noon of the tenth day after day zero, minus midnight
                        // of day zero, is about ten and a half days of millis, which the long
                        // division truncates to 10. Past days snap to today, and the popup is
                        // moved to the stored day.
                        kal.setEventHandler(new CalendarView.EventHandler() {
                            @Override
                            public void onDayClick(Date date) {
                                Calendar mCal = Calendar.getInstance();
                                mCal.setTime(date);
                                int mYear = mCal.get(Calendar.YEAR);
                                int mMonth = mCal.get(Calendar.MONTH);
                                int mDay = mCal.get(Calendar.DAY_OF_MONTH);
                                Calendar mCal0 = Calendar.getInstance();
                                mCal0.set(2015, 0, 1, 0, 0, 0);
                                long oldyears = mCal0.getTimeInMillis();

                                Calendar mCal2 = Calendar.getInstance();
                                // 12 o'clock keeps the day count stable over DST changes
                                mCal2.set(mYear, mMonth, mDay, 12, 0, 0);
                                long offset = mCal2.getTimeInMillis();

                                long dagstoblad = offset - oldyears;
                                daysNew = (int) (dagstoblad / 1000L / 60L / 60L / 24L);

                                // dates in the past become today:
                                if (daysNew - ChangeItem.aantalDagenTotNuLocal() < 0) {
                                    daysNew = ChangeItem.aantalDagenTotNuLocal();
                                    long nieuweDatum = daysNew * 86400000L + 1420066800000L + 43200000L;
                                    kal.updateCalendar(nieuweDatum - tz.getOffset(nieuweDatum));
                                } else {
                                    long nieuweDatum = daysNew * 86400000L + 1420066800000L + 43200000L;
                                    kal.updateCalendar(nieuweDatum - tz.getOffset(nieuweDatum));
                                } //endif
                            }

                            @Override
                            public void onMonthClick(Date date) {
                            }

                            @Override
                            public void onResetClick() {
                            }
                        });
                    }
                });

                final Dialog dialog = new Dialog(
                        KiesDatum.this); // het herhalingsblad
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.setContentView(herhalingsOpties);

                long datumInMilliSecs = dagenStraks * 86400000L + 1420066800000L + 43200000L;
                long gekozenDatum = datumInMilliSecs - tz.getOffset(datumInMilliSecs);    // datum nu lokaal

                //get defaults around days and month
                Calendar mCal = Calendar.getInstance();
                mCal.setTimeInMillis(gekozenDatum);

                int dag = mCal.get(Calendar.DAY_OF_MONTH);
                int maand = mCal.get(Calendar.MONTH);
                int aantaldagen = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);

                if (dag > 28) {
                    rb7.setVisibility(View.GONE);
                    rb11.setVisibility(View.GONE);
                    rb16.setVisibility(View.GONE);
                } else {
                    rb7.setVisibility(View.VISIBLE);
                    if (dag == 1) {
                        rb11.setVisibility(View.GONE);
                    } else {
                        rb11.setVisibility(View.VISIBLE);
                    }   //endif++
                    rb16.setVisibility(View.VISIBLE);
                }   //endif
                if (dag == 29 && maand == 1) {
                    // Hide yearly repeat on February 29
                    rb15.setVisibility(View.GONE);
                } else {
                    rb15.setVisibility(View.VISIBLE);
                } //endif

                if (dag > aantaldagen - 7) {
                    // Show the 'last weekday of the month' options in the last week
                    rb8.setVisibility(View.VISIBLE);
                    rb17.setVisibility(View.VISIBLE);
                } else {
                    rb8.setVisibility(View.GONE);
                    rb17.setVisibility(View.GONE);
                }   //endif+

                // Radio labels come from the option number each button stands for, which differs
                // from the button name (rb8 shows option 15, rb10 option 8, and so on). The
                // labels, the preselect switch and the listener's switch must keep the same
                // mapping.
                rb1.setText(bepaalPeriodeTekst(1));
                rb4.setText(bepaalPeriodeTekst(4));
                rb7.setText(bepaalPeriodeTekst(7));
                rb8.setText(bepaalPeriodeTekst(15));
                rb9.setText(bepaalPeriodeTekst(16));
                rb10.setText(bepaalPeriodeTekst(8));
                rb11.setText(bepaalPeriodeTekst(9));
                rb15.setText(bepaalPeriodeTekst(13));
                rb16.setText(bepaalPeriodeTekst(14));
                rb17.setText(bepaalPeriodeTekst(17));
                rb18.setText(bepaalPeriodeTekstRB18(hAantal, hPeriode));
                rb19.setText(bepaalPeriodeTekstRB19(hWeekDays));
                rb20.setText(getString(R.string.xkd_0095));
                // The flags start cleared, and the switch below sets the one that belongs to the
                // preselected button.
                cb18IsChecked = false;
                cb19IsChecked = false;
                cb20IsChecked = false;

                // check the current option:
                switch (herhalingsOptie) {
                    case 1:
                        rb1.setChecked(true);
                        break;
                    case 4:
                        rb4.setChecked(true);
                        break;
                    case 7:
                        rb7.setChecked(true);
                        break;
                    case 8:
                        rb10.setChecked(true);
                        break;
                    case 9:
                        rb11.setChecked(true);
                        break;
                    case 13:
                        rb15.setChecked(true);
                        break;
                    case 14:
                        rb16.setChecked(true);
                        break;
                    case 15:
                        rb8.setChecked(true);
                        break;
                    case 16:
                        rb9.setChecked(true);
                        break;
                    case 17:
                        rb17.setChecked(true);
                        break;
                    case 18:
                        rb18.setChecked(true);
                        cb18IsChecked = true;
                        break;
                    case 19:
                        rb19.setChecked(true);
                        cb19IsChecked = true;
                        break;
                    case 20:
                        rb20.setChecked(true);
                        cb20IsChecked = true;
                        break;
                } //endswitch

                dialog.show();

                // Handles a picked repeat option. Rejections return early so the dialog stays
                // open: a set flag for 18, 19 or 20, a monthly interval after the 28th, a yearly
                // interval from February 29 that fails the year-and-count test, an empty weekday
                // set, or an empty date list. An accepted pick turns repeating on, closes the
                // dialog and stores the option and its text.
                groep.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // the check set above fires once; monthly repeat is refused after the 28th
                        if (checkedId == R.id.rb_kd18 ){
                            if (cb18IsChecked) {
                                cb18IsChecked = false;
                                return;
                            } //endif+++
                            else if (hPeriode == 2 && dagNr > 28){
                                Toast.makeText(getApplicationContext(), getString(R.string.jkd_0070) + " " + dagNr + " " + getString(R.string.jkd_0075), Toast.LENGTH_SHORT).show();
                                rb18.setChecked(false);
                                return;
                            }


                        }

                        // yearly repeat from February 29 only when every repeat lands in a leap year
                        if (checkedId == R.id.rb_kd18 && hPeriode == 3 && dagNr == 29 && (maandNr == 1) && (( (jaarNr % 4) != 0) || ((hAantal % 4) != 0  )) ) {
                            // Example: in a year divisible by 4, a count of 8 passes. A count of
                            // 6, or any count in a year not divisible by 4, is refused.
                            Toast.makeText(getApplicationContext(), getString(R.string.jkd_0090), Toast.LENGTH_LONG).show();
                            rb18.setChecked(false);
                            return;
                        }
                        if (checkedId == R.id.rb_kd19) {
                            if (cb19IsChecked) {
                                cb19IsChecked = false;
                                return;
                            }
                            if (bepaalNieuweHerhalingOptieRB19() == 0 ) return; // no weekday chosen: keep the dialog open
                        } // endif++

                        if (checkedId == R.id.rb_kd20) {
                            if (cb20IsChecked) {
                                cb20IsChecked = false;
                                return;
                            } //endif+++

                            if (datums.size() == 0 ) return; // no dates: keep the dialog open

                            // Option 20 moves the chosen day and the alarm time to those of the
                            // first entry in datums. It then refreshes the date label, the alarm
                            // button and the main calendar.
                            alarmTimeInMmin = datums.get(0).getAlarmTime();
                            int plaatsTamvak = datums.get(0).getDays();
                            dagenStraks = plaatsTamvak;
                            toonDatum(dagenStraks);
                            setAlarmTextButton();
                            long hulp = dagenStraks * 86400000L + 1420066800000L + 43200000L;
                            long juistedatum = hulp - tz.getOffset(hulp);
                            // update the Calendar
                            kalender.updateCalendar(juistedatum);
                        }

                        terugkerend = true;
                        cBox.setChecked(terugkerend);
                        // The dialog is closed before the option is stored. The switch maps each
                        // button id to its option number.
                        dialog.dismiss();

                        switch (checkedId) {
                            case R.id.rb_kd1:
                                herhalingsOptie = 1;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd4:
                                herhalingsOptie = 4;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd7:
                                herhalingsOptie = 7;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd8:
                                herhalingsOptie = 15;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd9:
                                herhalingsOptie = 16;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd10:
                                herhalingsOptie = 8;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd11:
                                herhalingsOptie = 9;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd15:
                                herhalingsOptie = 13;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd16:
                                herhalingsOptie = 14;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd17:
                                herhalingsOptie = 17;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd18:
                                herhalingsOptie = 18;
                                periodeTekst = bepaalPeriodeTekstRB18(hAantal, hPeriode);
                                herhaling.setText(periodeTekst);
                                cb18IsChecked = true;
                                break;
                            case R.id.rb_kd19:
                                herhalingsOptie = 19;
                                // hWeekDays is committed only here, from the checkboxes, so
                                // toggling boxes without picking rb19 leaves the stored set
                                // unchanged.
                                hWeekDays = bepaalNieuweHerhalingOptieRB19();

                                periodeTekst = bepaalPeriodeTekstRB19(hWeekDays);
                                herhaling.setText(periodeTekst);
                                cb19IsChecked = true;
                                break;
                            case R.id.rb_kd20:
                                herhalingsOptie = 20;
                                herhaling.setText(getString(R.string.xkd_0100));
                                cb20IsChecked = true;
                                break;

                        } //endswitch
                    }
                });
            }
        });

        // Cancel returns RESULT_OK with key93 equal to the incoming day. After recreation iin is
        // null, so the intent is fetched and key92 is copied to key93 here. On first start
        // onCreate has already done this.
        annuleer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                annuleer.performHapticFeedback(
                        HapticFeedbackConstants.LONG_PRESS);
                if (iin == null) {
                    iin = getIntent();
                    iin.putExtra("key93", iin.getIntExtra("key92", 0));
                }
                setResult(RESULT_OK, iin);
                datesListView = null;
                KiesDatum.this.finish();
            }
        });

        opslaan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                opslaan.performHapticFeedback(
                        HapticFeedbackConstants.LONG_PRESS);

                // interval and weekday options are encoded into one number
                if (herhalingsOptie >= 18 && herhalingsOptie != 20) {
                    // Example: every 4 months is 4 + 258 = 262, and weekdays Monday and Friday are
                    // 64 + 4 + 300 = 368. Decoding in onCreate subtracts the same offsets. Any
                    // other option, including 20, is passed as its own number.
                    if (herhalingsOptie == 18) {
                        if (hPeriode == 0) {
                            repeatOptie = hAantal + 98;
                        } else if (hPeriode == 1) {
                            repeatOptie = hAantal + 198;
                        } else if (hPeriode == 2) {
                            repeatOptie = hAantal + 258;
                        } else if (hPeriode == 3) {
                            repeatOptie = hAantal + 288;
                        }
                    } else if (herhalingsOptie == 19) {
                        repeatOptie = hWeekDays + 300;
                    }   //endif+++
                }   //endif+++
                else {
                    repeatOptie = herhalingsOptie;
                }   //endif+++

                // The result goes on the launching intent: key93 is the day count, key94 the
                // encoded repeat and keytimeinmmin the alarm time. The result code is today's day
                // count rather than RESULT_OK.
                Intent i = getIntent();
                i.putExtra("key93", dagenStraks);
                i.putExtra("key94", repeatOptie);
                i.putExtra("keytimeinmmin", alarmTimeInMmin);
                setResult(dagenNu, i);
                datesListView = null;
                KiesDatum.this.finish();
            }
        });
    } //endOnCreate

    /**
     * Builds an ACTION_INSERT intent for the calendar provider from the chosen day, alarm and
     * repeat. With the alarm on, the event is a one-hour busy slot at hour24:minute; otherwise it
     * is an all-day free event. Options 3, 8, 16 and 19 move the start to the first day that fits
     * their rule. The other listed options only add an RRULE, and options without a branch, such
     * as 0 or 20, add none.
     */
    private void naarAgenda() {
        long datumInMilliSecs = dagenStraks * 86400000L + 1420066800000L + 43200000L;
        long gekozenDatum = datumInMilliSecs - tz.getOffset(datumInMilliSecs);    // datum nu lokaal

        //get defaults around days, month and year
        int defaultDay, defaultMonth, defaultYear = 0;
        // As elsewhere, the day count is converted to local noon first so the Calendar fields name
        // the intended day.
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(gekozenDatum);
        defaultDay = mCal.get(Calendar.DAY_OF_MONTH);
        defaultMonth = mCal.get(Calendar.MONTH);
        defaultYear = mCal.get(Calendar.YEAR);

        // events with a time last 1 hour
        int validHour = hour24 + 1;
        // At 23:xx the end hour becomes 24, which the lenient Calendar rolls into the next day.
        int validMinute = minute;

        java.util.Calendar beginTime = Calendar.getInstance();
        beginTime.set(defaultYear, defaultMonth, defaultDay, hour24, minute);

        java.util.Calendar endTime = Calendar.getInstance();
        endTime.set(defaultYear, defaultMonth, defaultDay, validHour, validMinute);

        // Intent permits to use any installed calendar
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, itemNaam.replace("\n", " ").replace("  ", " "));

        if (cBoxAlarm.isChecked()) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        } else {
            // For all-day events the begin and end are the same instant, and no alarm is
            // requested.
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);

            intent.putExtra(CalendarContract.Events.HAS_ALARM, false);

        } //endif

        // 1: every day
        if (herhalingsOptie == 1) {
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=DAILY");
        }   //endif
        // 3: every working day, starting on the first working day from the chosen date
        if (herhalingsOptie == 3) {
            String wDay;
            // Walks forward up to six days from the chosen day, and day-of-month overflow rolls
            // into the next month. Example: starting on a Saturday, i = 0 gives SA, i = 1 gives SU
            // and i = 2 gives MO, which matches, so the event starts on that Monday.
            for (int i = 0; i < 7; i++) {
                beginTime.set(defaultYear, defaultMonth, (i + defaultDay), hour24, minute);
                wDay = rRuleNamen[beginTime.get(java.util.Calendar.DAY_OF_WEEK)];
                if ("MO,TU,WE,TH,FR".contains(wDay)) break;
            }   //endfor

            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + 1 * 3600 * 1000);
            // Support.getWeekStart supplies the week-start part placed between FREQ and BYDAY.
            String rrule = "FREQ=WEEKLY;" + Support.getWeekStart() + ";BYDAY=";
            intent.putExtra(CalendarContract.Events.RRULE, rrule + "MO,TU,WE,TH,FR");

        }   //endif
        // 4: every week on this weekday
        if (herhalingsOptie == 4) {
            String rrule = "FREQ=WEEKLY;" + Support.getWeekStart() + ";BYDAY=";
            intent.putExtra(CalendarContract.Events.RRULE, rrule + rRuleNamen[beginTime.get(java.util.Calendar.DAY_OF_WEEK)]);
        }   //endif

        // 7: every month on the same weekday of the same week
        if (herhalingsOptie == 7) {
            // Example: the 15th is in week (15 - 1) / 7 + 1 = 3, so a Tuesday gives
            // FREQ=MONTHLY;BYDAY=3TU.
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=MONTHLY;BYDAY="
                    + String.valueOf(weekInMaand) + rRuleNamen[beginTime.get(java.util.Calendar.DAY_OF_WEEK)]);
        } //endif

        // 8: every month on the last day of the month
        if (herhalingsOptie == 8) {
            // The lenient Calendar reads day 0 of the next month as the last day of this month, so
            // the first event lands on the month end.
            beginTime.set(defaultYear, (defaultMonth + 1), 0, hour24, minute);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + 1 * 3600 * 1000);
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=MONTHLY;BYMONTHDAY=-1");
        }   //endif

        // 9: every month on the same day of the month
        if (herhalingsOptie == 9) {
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=MONTHLY;BYMONTHDAY=" + String.valueOf(defaultDay));
        }   //endif

        // 13: every year on this date
        if (herhalingsOptie == 13) {
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY");
        }   //endif

        // 14: every year in this month on the same weekday of the same week
        if (herhalingsOptie == 14) {
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY;BYMONTH="
                    + String.valueOf(defaultMonth + 1)
                    + ";BYDAY=" + String.valueOf(weekInMaand)
                    + rRuleNamen[beginTime.get(java.util.Calendar.DAY_OF_WEEK)]);
        }   //endif

        // 15: every month on the last of this weekday
        if (herhalingsOptie == 15) {
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=MONTHLY;BYDAY=-1" + rRuleNamen[beginTime.get(java.util.Calendar.DAY_OF_WEEK)]);
        }   //endif

        // 16: every month on the first day of the month
        if (herhalingsOptie == 16) {
            // Month + 1 with day 1 is the first of the next month. In December, month 12 rolls
            // over to January of the next year.
            beginTime.set(defaultYear, (defaultMonth + 1), 1, hour24, minute);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + 1 * 3600 * 1000);
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=MONTHLY;BYMONTHDAY=1");
        }   //endif

        // 17: every year in this month on the last of this weekday
        if (herhalingsOptie == 17) {
            intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY;BYMONTH="
                    + String.valueOf(defaultMonth + 1)
                    + ";BYDAY=-1" + rRuleNamen[beginTime.get(java.util.Calendar.DAY_OF_WEEK)]);
        }   //endif

        // 18: every N days/weeks/months/years
        if (herhalingsOptie == 18) {
            // Example: hAantal 3 with hPeriode 1 gives FREQ=WEEKLY;INTERVAL=3. A period outside
            // 0..3 leaves the rule empty.
            String rrule = "";
            switch (hPeriode) {
                case 0:
                    rrule = "FREQ=DAILY;INTERVAL=" + String.valueOf(hAantal);
                    break;
                case 1:
                    rrule = "FREQ=WEEKLY;INTERVAL=" + String.valueOf(hAantal);
                    break;
                case 2:
                    rrule = "FREQ=MONTHLY;INTERVAL=" + String.valueOf(hAantal);
                    break;
                case 3:
                    rrule = "FREQ=YEARLY;INTERVAL=" + String.valueOf(hAantal);
                    break;
            }   //endswitch

            intent.putExtra(CalendarContract.Events.RRULE, rrule);
        }   //endif++

        // 19: chosen weekdays, starting on the first chosen day from the chosen date
        if (herhalingsOptie == 19) {
            String wDay;
            // wDays lists the chosen codes, for example MO,WE. The loop then finds the first
            // matching day from the chosen date, as it does for option 3.
            String wDays = bepaalRRuleDays(hWeekDays);

            for (int i = 0; i < 7; i++) {
                beginTime.set(defaultYear, defaultMonth, (i + defaultDay), hour24, minute);
                wDay = rRuleNamen[beginTime.get(java.util.Calendar.DAY_OF_WEEK)];
                if (wDays.contains(wDay)) {
                    break;
                } //endif++
            } //endfor

            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + 1 * 3600 * 1000);
            String rrule = "FREQ=WEEKLY;" + Support.getWeekStart() + ";BYDAY=";
            intent.putExtra(CalendarContract.Events.RRULE, rrule + wDays);

        } //endif


        // Launch calendar iff an app is available:
        if (Support.isAvailable(this, intent)) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
            } //endtry+
        } else {
            Toast.makeText(this, getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
        }   //endif

    }

    /**
     * Sets up the toolbar as the action bar in the theme colours. A tap on the toolbar and a tap
     * on its navigation icon both go through onBackPressed, which cancels.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.KDToolbar);
        toolbar.setTitle(getString(R.string.title_activity_kies_datum));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        //change back button depends on language direction
        if (MainActivity.rtl) {
            // Right-to-left languages get the mirrored arrow.
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        } //endif+

        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black)); //change navigation bar color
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

    // alarmTimeInMmin: minuten sinds middernacht * 1000 + 500, kleiner dan 500 is geen alarm
    private void setAlarmTextButton() {
        if (alarmTimeInMmin < 500) {
            alarm = false;
            hour24 = defaultHour24;
            minute = defaultMinute;
            setAlarm.setText(getString(R.string.xkd_0125));
            cBoxAlarm.setChecked(alarm);
        } else {
            alarm = true;
            // Example: 450500 / 1000 = 450 minutes, 450 / 60 = 7 hours and 450 - 420 = 30 minutes,
            // giving 7:30. Values below 500 reset hour24 and minute to the defaults, which the
            // clock popup then opens with.
            hour24 = (alarmTimeInMmin / 1000) / 60;
            minute = (alarmTimeInMmin / 1000) - (hour24 * 60);
            setAlarm.setText(getTime(hour24, minute));
            cBoxAlarm.setChecked(alarm);
        } //endif+
    }

    /**
     * Text for the fixed options, built from the day fields that toonDatum sets. toonDatum must
     * run first, or the text describes the previous day. Unknown numbers, including 0, give an
     * empty string. Option 7 on the 15th uses ordinal4[2] and ordinalPost[2] around the weekday
     * name.
     */
    private String bepaalPeriodeTekst(int repeatT) {
        switch (repeatT) {
            case 0:
                return "";
            case 1:
                return getString(R.string.xkd_0020);
            case 3:
                return getString(R.string.xkd_0025);
            case 4:
                return getString(R.string.xkd_0030) + " " + dagNaam;
            case 7:
                return getString(R.string.xkd_0050) + " " + getString(R.string.xkd_0088) + ordinal4[weekInMaand - 1] + dagNaam + ordinalPost[weekInMaand - 1]
                        + " " + getString(R.string.xkd_0052);
            case 8:
                return getString(R.string.xkd_0055);
            case 9:
                return getString(R.string.xkd_0045) + " " + dagNr + ordinal[dagNr - 1];
            case 13:
                return getString(R.string.xkd_0075) + " " + datumNaam;
            case 14:
                return getString(R.string.xkd_0080) + " " + ordinal4[weekInMaand - 1] + dagNaam + ordinalPost[weekInMaand - 1] + " "
                        + getString(R.string.xkd_0082) + " " + maandNaam;
            case 15:
                return getString(R.string.xkd_0090) + " " + dagNaam + " " + getString(R.string.xkd_0092) + getString(R.string.xkd_0052);
            case 16:
                return getString(R.string.xkd_0085);
            case 17:
                return getString(R.string.xkd_0081) + " " + dagNaam + " " + getString(R.string.xkd_0092) + getString(R.string.xkd_0082) + " " + maandNaam;
        }   //endswitch

        return "";

    }

    /**
     * Text for option 18. Periods 1 and 3 add the weekday or the date, and period 2 adds the day
     * number with its ordinal suffix. A period outside 0..3 gives an empty string.
     */
    private String bepaalPeriodeTekstRB18(int aantal, int periode) {

        switch (periode) {
            case 0:
                return getString(R.string.jkd_0048) + " " + aantal + " " + getString(R.string.jkd_0050);
            case 1:
                return getString(R.string.jkd_0048) + " " + aantal + " " + getString(R.string.jkd_0055) + " " + getString(R.string.xkd_0042) + " " + dagNaam;
            case 2:
                return getString(R.string.jkd_0048) + " " + aantal + " " + getString(R.string.jkd_0060) + " " + getString(R.string.xkd_0072) + " " + dagNr + ordinal[dagNr - 1];
            case 3:
                return getString(R.string.jkd_0048) + " " + aantal + " " + getString(R.string.jkd_0065) + " " + getString(R.string.xkd_0042) + " " + datumNaam;

        } //endswitch
        return "";
    }

    /**
     * The local hWeekDays shadows the field, so this method only computes the set. It also
     * unchecks rb19 as a side effect. It needs the checkboxes of the currently open dialog.
     * Example: only cb1e checked in a Monday-first week returns 64.
     */
    private int bepaalNieuweHerhalingOptieRB19() {   // weekday bits from the checkboxes
        rb19.setChecked(false);

        int hWeekDays = 0;

        if (cb1e.isChecked()) {
            hWeekDays = hWeekDays + BIT[dagnummers.get(0)];
        }   //endif+
        if (cb2e.isChecked()) {
            hWeekDays = hWeekDays + BIT[dagnummers.get(1)];
        }   //endif+
        if (cb3e.isChecked()) {
            hWeekDays = hWeekDays + BIT[dagnummers.get(2)];
        }   //endif+
        if (cb4e.isChecked()) {
            hWeekDays = hWeekDays + BIT[dagnummers.get(3)];
        }   //endif+
        if (cb5e.isChecked()) {
            hWeekDays = hWeekDays + BIT[dagnummers.get(4)];
        }   //endif+
        if (cb6e.isChecked()) {
            hWeekDays = hWeekDays + BIT[dagnummers.get(5)];
        }   //endif+
        if (cb7e.isChecked()) {
            hWeekDays = hWeekDays + BIT[dagnummers.get(6)];
        }   //endif++

        return hWeekDays;
    }

    /**
     * Builds the weekday sentence in week order. With no bit set, it returns the xkd_0030 text
     * with a colon. More than two chosen days switch to short names. Each day except the last two
     * gets a comma, and the second-to-last gets a space and the jkd_0080 word. Example with three
     * days: a comma after the first, jkd_0080 after the second, nothing after the third.
     */
    private String bepaalPeriodeTekstRB19(int wDay) {
        boolean cb11 = false;
        boolean cb22 = false;
        boolean cb33 = false;
        boolean cb44 = false;
        boolean cb55 = false;
        boolean cb66 = false;
        boolean cb77 = false;

        int day = 0;
        int cc = 0;

        // count the chosen days in week order
        if ((wDay & BIT[dagnummers.get(0)]) == BIT[dagnummers.get(0)]) {
            cc++;
            cb11 = true;
        }
        if ((wDay & BIT[dagnummers.get(1)]) == BIT[dagnummers.get(1)]) {
            cc++;
            cb22 = true;
        }
        if ((wDay & BIT[dagnummers.get(2)]) == BIT[dagnummers.get(2)]) {
            cc++;
            cb33 = true;
        }
        if ((wDay & BIT[dagnummers.get(3)]) == BIT[dagnummers.get(3)]) {
            cc++;
            cb44 = true;
        }
        if ((wDay & BIT[dagnummers.get(4)]) == BIT[dagnummers.get(4)]) {
            cc++;
            cb55 = true;
        }
        if ((wDay & BIT[dagnummers.get(5)]) == BIT[dagnummers.get(5)]) {
            cc++;
            cb66 = true;
        }
        if ((wDay & BIT[dagnummers.get(6)]) == BIT[dagnummers.get(6)]) {
            cc++;
            cb77 = true;
        }

        if (cc == 0) {
            return getString(R.string.xkd_0030) + ":";
        }
        String removekd = getString(R.string.xkd_0050);

        // short day names when more than two days are chosen
        if(cc > 2){
        	dagNamen = korteDagNamen;
        }else{
        	dagNamen = langeDagNamen;
        }

        if (cb11) {
            removekd = removekd + " " + dagNamen[dagnummers.get(0)];
            day++;
            if (day < cc - 1) {
                removekd = removekd + ",";
            } else if (day < cc) {
                removekd = removekd + " " + getString(R.string.jkd_0080);
            }   //endif+
        }
        if (cb22) {
            removekd = removekd + " " + dagNamen[dagnummers.get(1)];
            day++;
            if (day > 0) {
                if (day < cc - 1) {
                    removekd = removekd + ",";
                } else if (day < cc) {
                    removekd = removekd + " " + getString(R.string.jkd_0080);
                }   //endif+
            }   //endif+
        }
        if (cb33) {
            removekd = removekd + " " + dagNamen[dagnummers.get(2)];
            day++;

            if (day > 0) {
                if (day < cc - 1) {
                    removekd = removekd + ",";
                } else if (day < cc) {
                    removekd = removekd + " " + getString(R.string.jkd_0080);
                }   //endif+
            }   //endif+
        }
        if (cb44) {
            removekd = removekd + " " + dagNamen[dagnummers.get(3)];
            day++;

            if (day > 0) {
                if (day < cc - 1) {
                    removekd = removekd + ",";
                } else if (day < cc) {
                    removekd = removekd + " " + getString(R.string.jkd_0080);
                }   //endif+
            }   //endif+
        }
        if (cb55) {
            removekd = removekd + " " + dagNamen[dagnummers.get(4)];
            day++;
            if (day > 0) {
                if (day < cc - 1) {
                    removekd = removekd + ",";
                } else if (day < cc) {
                    removekd = removekd + " " + getString(R.string.jkd_0080);
                }   //endif+
            }   //endif+
        }
        if (cb66) {
            removekd = removekd + " " + dagNamen[dagnummers.get(5)];
            day++;
            if (day > 0) {
                if (day < cc - 1) {
                    removekd = removekd + ",";
                } else if (day < cc) {
                    removekd = removekd + " " + getString(R.string.jkd_0080);
                }   //endif+
            }   //endif+
        }
        if (cb77) {
            removekd = removekd + " " + dagNamen[dagnummers.get(6)];
            day++;
            if (day > 0) {
                if (day < cc - 1) {
                    removekd = removekd + ",";
                } else if (day < cc) {
                    removekd = removekd + " " + getString(R.string.jkd_0080);
                }   //endif+
            }   //endif+
        }

        return removekd;
    }

    /**
     * Uses the same week-order scan as the text builder, but emits RRULE codes joined by commas
     * with none after the last. Example: bits 80 in a Monday-first week give MO,WE. The order
     * follows dagnummers, so in a Sunday-first week SU leads when it is chosen. An empty set gives
     * an empty string.
     */
    private String bepaalRRuleDays(int wDay) {
        boolean cb11 = false;
        boolean cb22 = false;
        boolean cb33 = false;
        boolean cb44 = false;
        boolean cb55 = false;
        boolean cb66 = false;
        boolean cb77 = false;

        int day = 0;
        int cc = 0;

        // count the chosen days in week order
        if ((wDay & BIT[dagnummers.get(0)]) == BIT[dagnummers.get(0)]) {
            cc++;
            cb11 = true;
        }
        if ((wDay & BIT[dagnummers.get(1)]) == BIT[dagnummers.get(1)]) {
            cc++;
            cb22 = true;
        }
        if ((wDay & BIT[dagnummers.get(2)]) == BIT[dagnummers.get(2)]) {
            cc++;
            cb33 = true;
        }
        if ((wDay & BIT[dagnummers.get(3)]) == BIT[dagnummers.get(3)]) {
            cc++;
            cb44 = true;
        }
        if ((wDay & BIT[dagnummers.get(4)]) == BIT[dagnummers.get(4)]) {
            cc++;
            cb55 = true;
        }
        if ((wDay & BIT[dagnummers.get(5)]) == BIT[dagnummers.get(5)]) {
            cc++;
            cb66 = true;
        }
        if ((wDay & BIT[dagnummers.get(6)]) == BIT[dagnummers.get(6)]) {
            cc++;
            cb77 = true;
        }

        String rrule = "";

        if (cb11) {
            rrule = rrule + rRuleNamen[dagnummers.get(0)];
            day++;
            if (day < cc) {
                rrule = rrule + ",";
            }   //endif+
        }
        if (cb22) {
            rrule = rrule + rRuleNamen[dagnummers.get(1)];
            day++;
            if (day < cc) {
                rrule = rrule + ",";
            }   //endif+
        }
        if (cb33) {
            rrule = rrule + rRuleNamen[dagnummers.get(2)];
            day++;
            if (day < cc) {
                rrule = rrule + ",";
            }   //endif+
        }
        if (cb44) {
            rrule = rrule + rRuleNamen[dagnummers.get(3)];
            day++;
            if (day < cc) {
                rrule = rrule + ",";
            }   //endif+
        }
        if (cb55) {
            rrule = rrule + rRuleNamen[dagnummers.get(4)];
            day++;
            if (day < cc) {
                rrule = rrule + ",";
            }   //endif+
        }
        if (cb66) {
            rrule = rrule + rRuleNamen[dagnummers.get(5)];
            day++;
            if (day < cc) {
                rrule = rrule + ",";
            }   //endif+
        }
        if (cb77) {
            rrule = rrule + rRuleNamen[dagnummers.get(6)];
            day++;
            if (day < cc) {
                rrule = rrule + ",";
            }   //endif+
        }

        return rrule;
    }

    /**
     * Converts a day count to local noon and fills every date-derived field in one pass: weekday
     * name, short date, day, month, year, week of month, month name and the header label. Callers
     * rely on it running before any repeat text is built.
     */
    private void toonDatum(int lokaaldateCount) {
        long datumInMilliSecs = lokaaldateCount * 86400000L + 1420066800000L + 43200000L;
        long gekozenDatum = datumInMilliSecs - tz.getOffset(datumInMilliSecs);    // datum nu lokaal

        dagNaam = DateUtils.formatDateTime(this,
                gekozenDatum,
                DateUtils.FORMAT_SHOW_WEEKDAY);

        // Only the first character is capitalised, and only for the label. dagNaam keeps the
        // formatter's case for use inside repeat sentences.
        String hoofdDagNaam = dagNaam.substring(0, 1).toUpperCase(Locale.getDefault()) + dagNaam.substring(1);

        datumNaam = DateUtils.formatDateTime(this,
                gekozenDatum,
                DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE);

        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(gekozenDatum);
        dagNr = mCal.get(Calendar.DAY_OF_MONTH);
        maandNr = mCal.get(Calendar.MONTH);
        jaarNr = mCal.get(Calendar.YEAR);

        // Example: days 1..7 give week 1, and day 29 gives (28 / 7) + 1 = 5.
        weekInMaand = (((dagNr - 1) / 7) + 1);
        maandNaam = new SimpleDateFormat("MMMM", Locale.getDefault()).format(mCal.getTime());

        String jaarString = DateUtils.formatDateTime(this,
                gekozenDatum,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);

        datumVeld.setText(hoofdDagNaam + ", " + jaarString);
    }

    /**
     * Formats the alarm time for the button. Seconds are cleared, and the date part stays today,
     * which the patterns do not show. hh:mm aa gives a 12-hour clock with its marker.
     */
    private String getTime(int hr, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        calendar.clear(Calendar.SECOND);

        SimpleDateFormat formatter;
        if (MainActivity.is24)
            formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        else formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        return formatter.format(calendar.getTime());
    }


    /**
     * Binds the main calendar and its day handler. A click becomes a day count at noon, and past
     * days snap to today with a toast unless dateWarning suppresses it once. A valid click drops
     * option 20, whose day comes from the date list. While repeating, options that cannot hold on
     * the new day are mapped or cleared, and then the repeat text and checkbox are refreshed.
     */
    public void initializeCalendar() {
        kalender = (CalendarView) findViewById(R.id.kd_calendar);

        kalender.setEventHandler(new CalendarView.EventHandler() {
            @Override
            public void onDayClick(Date date) {
                Calendar mCal = Calendar.getInstance();
                mCal.setTime(date);
                int mYear = mCal.get(Calendar.YEAR);
                int mMonth = mCal.get(Calendar.MONTH);
                int mDay = mCal.get(Calendar.DAY_OF_MONTH);
                Calendar mCal0 = Calendar.getInstance();
                mCal0.set(2015, 0, 1, 0, 0, 0);
                long datum0 = mCal0.getTimeInMillis();
                Calendar mCal2 = Calendar.getInstance();
                // 12 o'clock keeps the day count stable over DST changes
                mCal2.set(mYear, mMonth, mDay, 12, 0, 0);
                // Example: noon of the tenth day after day zero, minus midnight of day zero, is
                // about ten and a half days of millis, and integer division by 86400000 gives 10.
                int gekozenDag = (int) ((mCal2.getTimeInMillis() - datum0) / 86400000L);

                // dates in the past become today
                if (gekozenDag - dagenNu < 0) {
                    int vandaag = ChangeItem.aantalDagenTotNuLocal();
                    long datumInMilliSecs = vandaag * 86400000L + 1420066800000L + 43200000L;
                    long gekozenDatum = datumInMilliSecs - tz.getOffset(datumInMilliSecs);
                    kalender.updateCalendar(gekozenDatum);
                    toonDatum(vandaag);
                    dagenStraks = vandaag;
                    if (dateWarning) {
                        Toast.makeText(getApplicationContext(), getString(R.string.jkd_0005), Toast.LENGTH_SHORT).show();
                    } else {
                        dateWarning = true;
                    }   //endif+
                } else {

                    if (herhalingsOptie == 20) {
                        herhalingsOptie = 0;
                    } //endif+

                    dagenStraks = gekozenDag;
                    long datumInMilliSecs = dagenStraks * 86400000L + 1420066800000L + 43200000L;
                    long gekozenDatum = datumInMilliSecs - tz.getOffset(datumInMilliSecs);
                    kalender.updateCalendar(gekozenDatum);
                    toonDatum(dagenStraks);
                }
                // The day-dependent checks run only while the repeat box is checked.
                if (cBox.isChecked()) {
                    long datumInMilliSecs = dagenStraks * 86400000L + 1420066800000L + 43200000L;
                    long gekozenDatum = datumInMilliSecs - tz.getOffset(datumInMilliSecs);    // datum nu lokaal
                    Calendar mCalDag = Calendar.getInstance();
                    mCalDag.setTimeInMillis(gekozenDatum);
                    int dag = mCalDag.get(Calendar.DAY_OF_MONTH);

                    // options that do not exist after the 28th are replaced or dropped
                    if ((herhalingsOptie == 7 || herhalingsOptie == 9 || herhalingsOptie == 14 || (herhalingsOptie == 18 && hPeriode == 2)) && (dag > 28)) {
                        // Example: moving option 7 to the 30th turns it into option 15, and option
                        // 14 becomes 17. Option 9 and monthly intervals (18 with hPeriode 2) are
                        // cleared with a toast that names the day.
                        if (herhalingsOptie == 14) {
                            herhalingsOptie = 17;
                        } else if (herhalingsOptie == 7) {
                            herhalingsOptie = 15;
                        } else if (herhalingsOptie == 18) {
                            Toast.makeText(getApplicationContext(), getString(R.string.jkd_0070) + " " + dagNr + " " + getString(R.string.jkd_0075), Toast.LENGTH_SHORT).show();
                            herhalingsOptie = 0;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.jkd_0070) + " " + dagNr + " " + getString(R.string.jkd_0075), Toast.LENGTH_SHORT).show();
                            herhalingsOptie = 0;
                        } //endif+
                    } //endif+
                    // 'last weekday' options outside the last week fall back to the plain week options
                    if ((herhalingsOptie == 17 || herhalingsOptie == 15) && dag <= mCalDag.getActualMaximum(Calendar.DAY_OF_MONTH) - 7)
                        if (herhalingsOptie == 17) {
                            herhalingsOptie = 14;
                        } else if (herhalingsOptie == 15) {
                            herhalingsOptie = 7;
                        } //endif+
                } //endif
                if (herhalingsOptie == 0) {
                    terugkerend = false;
                    cBox.setChecked(terugkerend);
                    periodeTekst = getString(R.string.xkd_0012);
                    herhaling.setText(periodeTekst);
                } else {
                    terugkerend = true;
                    cBox.setChecked(terugkerend);

                    if (herhalingsOptie == 18) {
                        periodeTekst = bepaalPeriodeTekstRB18(hAantal, hPeriode);
                        herhaling.setText(periodeTekst);
                    } else if (herhalingsOptie == 19) {
                        periodeTekst = bepaalPeriodeTekstRB19(hWeekDays);
                        herhaling.setText(periodeTekst);
                    } else if (herhalingsOptie == 20) {
                        periodeTekst = getString(R.string.xkd_0100);
                        herhaling.setText(periodeTekst);
                    } else {
                        periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                        herhaling.setText(periodeTekst);
                    } //endif+
                } //endif
            }

            public void onMonthClick(Date date) {
            }

            public void onResetClick() {
            }
        });
    }

    /**
     * Inflates this screen's menu; home handling is in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kies_datum, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow goes through onBackPressed, so it cancels the same way as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the working state so the restore branch of onCreate can skip the intent extras.
     * repeatOptie and dagenNu are not saved: the first is rebuilt on save, and the second is read
     * again on create.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_CBOX, terugkerend);
        outState.putInt(KEY_HERHAALOPTIE, herhalingsOptie);
        outState.putString(KEY_HERHAALTEKST, periodeTekst);
        outState.putInt(KEY_GEKOZENDAG, dagenStraks);
        outState.putBoolean(KEY_CBOX_ALARM, alarm);
        outState.putInt(KEY_ALARMTIME, alarmTimeInMmin);

        outState.putInt(KEY_HAANTAL, hAantal);
        outState.putInt(KEY_HPERIODE, hPeriode);
        outState.putInt(KEY_HWEEKDAYS, hWeekDays);
        outState.putInt(KEY_ITEMNUMMER, itemNummer);
        outState.putString(KEY_ITEMNAAM, itemNaam);
    }

    /**
     * Back is routed through the cancel button, so it returns the unchanged day and clears
     * datesListView before finishing.
     */
    @Override
    public void onBackPressed() {
        annuleer.performClick();
        KiesDatum.this.finish();
    }

    /**
     * Runs when the extended options open. It unchecks rb20, clears any chosen repeat, and resets
     * the checkbox and the repeat button to the no-repeat text.
     */
    public void resetOnregelmatig() {
        rb20.setChecked(false);
        herhalingsOptie = 0;
        terugkerend = false;
        cBox.setChecked(false);
        herhaling.setText(R.string.xkd_0012);
    }
}
