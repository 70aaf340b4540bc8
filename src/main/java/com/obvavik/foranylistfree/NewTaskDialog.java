/*
 * Builds the dialog for creating one task on a given day index, where the user enters text and can
 * pick an alarm time, a target folder and a repeat pattern; the task is then saved to the database
 * or passed to the device calendar as an event. onCreateView builds the main view and registers
 * every listener. The repeat button opens a second dialog whose radio buttons, weekday checkboxes
 * and number pickers write herhalingsOptie, hAantal, hPeriode, hWeekDays and the static datums
 * list. Days are whole-day counts from refdag, which toonDatum turns into local calendar fields
 * that the label builders and naarAgenda read. Saving runs checkItemNaam, packs the repeat choice
 * into one integer, writes the record and any irregular dates, schedules a reminder and reports
 * the new record number through static fields.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static fields newRecordAdded, newRecNr, ntDialog and datums outlive one instance, so other
 * classes and a recreated dialog share them.
 */
public class NewTaskDialog extends DialogFragment {

    /**
     * Task text input; checkItemNaam reads it, normalises it and writes the cleaned text back.
     */
    EditText afspraakTekst;
    private String itemNaam = "";
    /**
     * Set false each time the view is built and true only after a successful save, together with
     * newRecNr, so code outside this class can tell whether a record was created.
     */
    public static boolean newRecordAdded = false;
    public static int newRecNr;
    /**
     * Set true every time onCreateView runs.
     */
    public static boolean ntDialog = false;
    TextView titleTxtView;
    View newTaskView;
    CheckBox cBoxAlarm;
    /**
     * These KEY_ strings are used only as keys in the saved-instance Bundle, not as preference
     * names.
     */
    private String KEY_CBOX_ALARM = "alarmtijd";
    private String KEY_ALARMTIME = "alarmtime";
    Boolean alarm = false;
    int hour24 = 0;
    int minute = 0;
    /**
     * Alarm time of day packed as (hour * 60 + minute) * 1000 + 500; 0 means no alarm, and
     * setAlarmTextButton reads any value below 500 as no alarm.
     */
    int alarmTimeInMmin = 0;
    Button setAlarmTime;
    Button selectFolder;
    Button copyToAgenda;
    private String targetFolderName;
    /**
     * Record number of the folder the task goes into; 0 stands for the general folder, whose name
     * comes from a string resource instead of the database.
     */
    private int targetFolder;
    TextView selectFolderTitle;
    SharedPreferences voorkeuren;
    /**
     * Day index passed in the dagnummer argument, counted in whole days from refdag; saving uses
     * it unless irregular dates were chosen.
     */
    private int dayNumber;
    /**
     * Default zone read once when the fragment is constructed; every day-index-to-instant
     * conversion subtracts its offset at that instant.
     */
    TimeZone tz = TimeZone.getDefault();

    public CheckBox cBoxTerugkerend;
    private String KEY_CBOX = "terugkerend";
    /**
     * True while a repeat pattern is active; kept in step with cBoxTerugkerend, and
     * herhalingsOptie 0 always comes with false.
     */
    private boolean terugkerend = false;
    private String periodeTekst = "";
    private String KEY_HERHAALTEKST = "periodetekst";
    private int daysNew = 0;
    /**
     * defaultDag is the day the add-date calendar opens on and daysNew the day last tapped there;
     * both are reset to dagenStraks whenever the repeat dialog opens.
     */
    private int defaultDag = 0;
    Button opslaan;
    /**
     * Integer stored in the record: herhalingsOptie itself below 18 and for 20, otherwise a value
     * built from hAantal and hPeriode or from hWeekDays in the save listener.
     */
    private int repeatOptie = 0;
    private String KEY_HERHAALOPTIE = "herhaalkeuze";
    private String[] rRuleNamen = {"", "SU", "MO", "TU", "WE", "TH", "FR", "SA"}; // index is Calendar.DAY_OF_WEEK (1 = zondag)
    Button more;
    Button klokIsGezet;
    TextView klokKopregel;
    View herhalingsOpties;
    private TimePicker klok;
    View tijdKlok;
    /**
     * Weekday checkboxes in locale week order; cb1e is the locale's first day of the week, which
     * is not always Sunday.
     */
    CheckBox cb1e;
    CheckBox cb2e;
    CheckBox cb3e;
    CheckBox cb4e;
    CheckBox cb5e;
    CheckBox cb6e;
    CheckBox cb7e;
    /**
     * Suffix tables indexed by day of month minus one (ordinal) or week in month minus one
     * (ordinal4, ordinalPost).
     */
    String[] ordinal;
    String[] ordinal4;
    String[] ordinalPost;
    ScrollView svHerhaling;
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
    RadioGroup groep;
    private String KEY_ITEMNUMMER = "itemnummer";
    private int itemNummer = 0;
    private String KEY_ITEMNAAM = "itemnaam";
    TextView tvid_kopregel;
    /**
     * When set, the next checked-change event for rb20 only clears the flag instead of closing the
     * dialog; cb18IsChecked and cb19IsChecked do the same for rb18 and rb19.
     */
    boolean cb20IsChecked = false;

    TextView sLine1;
    TextView sLine2;
    /**
     * Day index used for labels and calendar export; it starts at dayNumber and moves only when an
     * irregular repeat makes the first listed date the task's day.
     */
    private int dagenStraks = 0;
    private int dagenNu = 0;
    TextView toevoegen;
    public static CustomListView datesListView;
    /**
     * Static, so the irregular dates survive recreation of the fragment; a fresh open without
     * saved state and a successful save both replace it with a new empty list.
     */
    private static ArrayList<Dates> datums;

    private static final String EVENT_BEGIN_TIME = "beginTime";
    private static final String EVENT_END_TIME = "endTime";

    private String[] dagNamen;
    boolean cb18IsChecked = false;
    boolean cb19IsChecked = false;
    TextView sLine3;
    LinearLayout xdwmy;
    private String[] korteDagNamen;
    private String[] langeDagNamen;
    /**
     * Calendar.DAY_OF_WEEK values (Sunday 1 to Saturday 7) in the locale's week order, e.g.
     * [2,3,4,5,6,7,1] when weeks start on Monday; position n drives checkbox cb(n+1)e.
     */
    ArrayList<Integer> dagnummers;
    /**
     * Bit mask of the weekdays chosen for option 19, built from BIT; Monday and Wednesday give 64
     * + 16 = 80.
     */
    int hWeekDays = 0;
    private String KEY_HWEEKDAYS = "hweekdays";

    private DatesArrayAdapter dAdapter;
    HorizontalScrollView hsvDays;
    public Button herhaling;
    /**
     * Repeat choice; values used in this class are 0 for none, 1, 4, 7, 8, 9, 13, 14, 15, 16 and
     * 17 for fixed patterns, 18 for every n periods, 19 for chosen weekdays and 20 for irregular
     * dates. Radio button ids do not match these numbers.
     */
    private int herhalingsOptie;
    /**
     * dagNaam through maandNaam, dagNr, maandNr, jaarNr and weekInMaand are filled by toonDatum
     * from a day index; call toonDatum before any label builder or naarAgenda reads them.
     */
    private String dagNaam = "";
    private String datumNaam = "";
    private int dagNr = 1;
    private int maandNr = 0;
    private int jaarNr = 0;
    private int weekInMaand = 0;
    private String maandNaam = "";
    /**
     * pickerAantal edits hAantal and pickerPeriode edits hPeriode; both are recreated each time
     * the repeat dialog opens.
     */
    NumberPicker pickerPeriode;
    NumberPicker pickerElke;
    NumberPicker pickerAantal;
    /**
     * Indexed by Calendar.DAY_OF_WEEK: Sunday (1) maps to 1, Monday to 64, Tuesday 32, Wednesday
     * 16, Thursday 8, Friday 4 and Saturday 2, so every day owns one bit. Index 0 is never read,
     * because dagnummers holds only 1 to 7; 00 and 01 are octal literals for 0 and 1.
     */
    private int[] BIT = {00, 01, 64, 32, 16, 8, 4, 2};
    private String KEY_GEKOZENDAG = "degekozendag";
    private String KEY_HAANTAL = "haantal";
    private String KEY_HPERIODE = "hperiode";
    int hAantal = 2; // wordt bepaald door pickerAantal
    int hPeriode = 0; // wordt bepaald door pickerPeriode en is 0 = dagen, 1 = weken, 2 = maanden en 3 = jaren


    /**
     * Restores or initialises the state, fills all labels and registers every listener, then
     * returns the view for the DialogFragment to host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Window changes come first because requestFeature must run before the dialog gets its
        // content, and that happens only after this method returns the view.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent); // transparante achtergrond
        window.requestFeature(Window.FEATURE_NO_TITLE); // geen titel

        // Restore path; hour24 and minute are not in the Bundle and are rebuilt from
        // alarmTimeInMmin by setAlarmTextButton further down.
        if (savedInstanceState != null) {
            alarm = savedInstanceState.getBoolean(KEY_CBOX_ALARM);
            alarmTimeInMmin = savedInstanceState.getInt(KEY_ALARMTIME);
            terugkerend = savedInstanceState.getBoolean(KEY_CBOX);
            herhalingsOptie = savedInstanceState.getInt(KEY_HERHAALOPTIE);
            periodeTekst = savedInstanceState.getString(KEY_HERHAALTEKST);
            dagenStraks = savedInstanceState.getInt(KEY_GEKOZENDAG);
            itemNummer = savedInstanceState.getInt(KEY_ITEMNUMMER);
            itemNaam = savedInstanceState.getString(KEY_ITEMNAAM);
            hAantal = savedInstanceState.getInt(KEY_HAANTAL);
            hPeriode = savedInstanceState.getInt(KEY_HPERIODE);
            hWeekDays = savedInstanceState.getInt(KEY_HWEEKDAYS);
            // datums is static and not saved in the Bundle, so a list left from before recreation
            // is kept and only a missing one is created.
            if (datums == null) datums = new ArrayList<Dates>();
        } else {
            // Fresh open: no repeat, and any list an earlier dialog left in the static field is
            // discarded.
            herhalingsOptie = 0;
            datums = new ArrayList<Dates>();
        }
        // The static status is reset on every build, so a result from an earlier dialog is not
        // taken as this one's.
        ntDialog = true;
        newRecNr = 0;
        newRecordAdded = false;

        voorkeuren = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The stored correction is copied into MainActivity's static field and added to each text
        // size below; with a correction of 2 the title uses 17 + 2 = 19.
        MainActivity.textSizeCorrectie = voorkeuren.getInt("TextSizeCorrectie", 0);

        // Without the argument the day index is 0, which is the reference day itself.
        dayNumber = getArguments().getInt("dagnummer", 0);

        newTaskView = inflater.inflate(R.layout.dialog_new_task, null);

        titleTxtView = (TextView) newTaskView.findViewById(R.id.ntd_kopregel);
        titleTxtView.setTextSize(17 + MainActivity.textSizeCorrectie);

        selectFolderTitle = (TextView) newTaskView.findViewById(R.id.tvntdSelectFolderTitle);
        selectFolderTitle.setTextSize(12 + MainActivity.textSizeCorrectie);

        cBoxAlarm = (CheckBox) newTaskView.findViewById(R.id.cbntdAlarmAt);
        cBoxAlarm.setTextSize(16 + MainActivity.textSizeCorrectie);
        cBoxAlarm.setText(getString(R.string.xkd_0120) + ":");

        setAlarmTime = (Button) newTaskView.findViewById(R.id.bntdAlarmTime);
        setAlarmTime.setTextSize(12 + MainActivity.textSizeCorrectie);

        cBoxTerugkerend = (CheckBox) newTaskView.findViewById(R.id.cbntd_terugkerend);
        cBoxTerugkerend.setTextSize(16 + MainActivity.textSizeCorrectie);
        cBoxTerugkerend.setText(getString(R.string.xkd_0010) + ":");

        herhaling = (Button) newTaskView.findViewById(R.id.bntd_herhaling);
        herhaling.setTextSize(12 + MainActivity.textSizeCorrectie);

        afspraakTekst = (EditText) newTaskView.findViewById(R.id.etTaskText);
        afspraakTekst.setTextSize(18 + MainActivity.deviceTextSizeCorrectie);
        afspraakTekst.setMovementMethod(MyMovementMethod.getInstance());

        selectFolder = (Button) newTaskView.findViewById(R.id.bntdSelectFolder);
        selectFolder.setTextSize(15 + MainActivity.textSizeCorrectie);

        copyToAgenda = (Button) newTaskView.findViewById(R.id.bntdCopyToCalendar);
        copyToAgenda.setTextSize(15 + MainActivity.textSizeCorrectie);

        opslaan = (Button) newTaskView.findViewById(R.id.bdt_opslaan);
        opslaan.setTextSize(16 + MainActivity.textSizeCorrectie);

        // deze methodes zijn pas vanaf API 21 beschikbaar
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and higher each button loses its press-state animator and gets a normal,
            // non-bold typeface.
            opslaan.setStateListAnimator(null);
            setAlarmTime.setStateListAnimator(null);
            herhaling.setStateListAnimator(null);
            selectFolder.setStateListAnimator(null);
            copyToAgenda.setStateListAnimator(null);
            opslaan.setTypeface(null, Typeface.NORMAL);
            setAlarmTime.setTypeface(null, Typeface.NORMAL);
            herhaling.setTypeface(null, Typeface.NORMAL);
            selectFolder.setTypeface(null, Typeface.NORMAL);
            copyToAgenda.setTypeface(null, Typeface.NORMAL);
        }

        // This local tz hides the field of the same name for the rest of this method.
        TimeZone tz = TimeZone.getDefault();                    // lokale timezone ophalen
        long refdag = 1420066800000L; // is 1 januari 2015 0:00 uur (UTC+1)
        long daginMmin = 86400000L; // is 24 * 60 * 60 * 1000
        long middaginMmin = 43200000L; // is 12 * 60 * 60 * 1000
        // refdag is 23:00 UTC on the eve of the reference day, so refdag + N days + 12 hours is
        // 11:00 UTC on day N. Subtracting the zone offset gives an instant whose local clock reads
        // 11:00 on day N, far enough from midnight that a daylight-saving shift cannot move it to
        // another date.
        long dag = refdag + dayNumber * daginMmin + middaginMmin;
        long diff = tz.getOffset(dag);                          // verschil tussen lokale tijd en UTC
        long datumlokaal = dag - diff;
        String dateTime = DateUtils.formatDateTime(getActivity(), datumlokaal, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR);

        // Upper-cases only the first character of the formatted date, so a weekday name that
        // starts the string gets a capital.
        dateTime = dateTime.substring(0, 1).toUpperCase() + dateTime.substring(1);
        titleTxtView.setText(dateTime);

        // Sets the alarm checkbox and button from alarmTimeInMmin; on a fresh open that value is
        // 0, so hour24 and minute get KiesDatum's defaults.
        setAlarmTextButton();

        // Only a fresh open takes the argument's day; after recreation the saved dagenStraks,
        // possibly from an irregular date, is kept. toonDatum must run before any period text is
        // built, because those texts read its fields.
        if (savedInstanceState == null) dagenStraks = dayNumber;
        toonDatum(dagenStraks);

        // Both arrays are indexed by Calendar.SUNDAY to SATURDAY (1 to 7), so the values in
        // dagnummers index them directly.
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        korteDagNamen = symbols.getShortWeekdays();
        langeDagNamen = symbols.getWeekdays();
        // maak een array dagnummers die de voor de huidige locale gebruikelijke dagvolgorde bevat.
        // Let op: calendar.getFirstDayOfWeek: SUNDAY is 1 tot en met SATURDAY is 7.
        Calendar calendar = Calendar.getInstance();
        int weekDag = calendar.getFirstDayOfWeek();
        dagnummers = new ArrayList<Integer>();
        dagnummers.add(weekDag);
        // Six steps from the first weekday, wrapping 7 to 1, give all seven days once; a first day
        // of 2 yields 2,3,4,5,6,7,1.
        for (int i = 1; i < 7; i++) {
            if (weekDag == 7) weekDag = 1;
            else weekDag++;
            dagnummers.add(weekDag);
        }

        ordinal = getResources().getStringArray(R.array.ordinal);
        ordinal4 = getResources().getStringArray(R.array.ordinal4);
        ordinalPost = getResources().getStringArray(R.array.ordinalPost);

        // The saved periodeTekst is overwritten here by text rebuilt from the restored option and
        // toonDatum's fields.
        if (herhalingsOptie == 0) { // herhalingsoptie = 0: Geen herhaling.
            terugkerend = false;
            cBoxTerugkerend.setChecked(false);
            periodeTekst = getString(R.string.xkd_0012);
            herhaling.setText(periodeTekst);
        } else {
            terugkerend = true;
            cBoxTerugkerend.setChecked(true);
            if (herhalingsOptie == 18) {                          // elk bepaald aantal
                periodeTekst = bepaalPeriodeTekstRB18(hAantal, hPeriode);
                herhaling.setText(periodeTekst);
            } else if (herhalingsOptie == 19) {                   // bepaalde dagen
                periodeTekst = bepaalPeriodeTekstRB19(hWeekDays);
                herhaling.setText(periodeTekst);
            } else if (herhalingsOptie == 20) {
                periodeTekst = getString(R.string.xkd_0100);    // onregelmatig
                herhaling.setText(periodeTekst);
            } else {
                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                herhaling.setText(periodeTekst);
            }
        }
        // Folder preference 0 means the general folder. A stored folder with an empty name, or one
        // marked deleted, also falls back to 0 and the general name for this dialog; the
        // preference itself is not changed.
        if ((targetFolder = voorkeuren.getInt("doelmaprecnr", 0)) == 0) // algemeen als default groep
            targetFolderName = getString(R.string.algemeen_0020);      // = Algemeen
        else {
            DataBase data = new DataBase(getActivity());
            data.open();
            targetFolderName = data.getName(targetFolder);
            boolean deleted = data.checkDeleted(targetFolder);
            data.close();
            if ("".equals(targetFolderName) || deleted) {
                targetFolder = 0;
                targetFolderName = getString(R.string.algemeen_0020);
            }
        }
        selectFolder.setText(targetFolderName);

        // Ticking the alarm box loads KiesDatum's default time, not the last picked one; unticking
        // resets the packed time to 0.
        cBoxAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cBoxAlarm.isChecked()) {
                    alarm = true;
                    hour24 = KiesDatum.defaultHour24;
                    minute = KiesDatum.defaultMinute;
                    setAlarmTime.setText(getTime(hour24, minute));
                    // Example: 07:30 gives (7 * 60 + 30) * 1000 + 500 = 450500. The +500 keeps a
                    // midnight alarm (500) apart from 0, which means no alarm.
                    alarmTimeInMmin = (hour24 * 60 + minute) * 1000 + 500;
                } else {
                    alarm = false;
                    setAlarmTime.setText(getString(R.string.xkd_0125));
                    alarmTimeInMmin = 0;
                }
            }
        });
        setAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new time-picker dialog is inflated on every click and starts from hour24 and
                // minute.
                tijdKlok = View.inflate(getActivity(), R.layout.alarmtijd, null);

                klokKopregel = (TextView) tijdKlok.findViewById(R.id.tvat_kopregel);
                klokKopregel.setTextSize(20 + MainActivity.textSizeCorrectie);
                klokKopregel.setText(getString(R.string.xkd_0120));

                klok = (TimePicker) tijdKlok.findViewById(R.id.timeClock);
                klok.setIs24HourView(MainActivity.is24);

                // voorkom toetsenbordinvoer in de klok
                if (Build.VERSION.SDK_INT < 26) {
                    klok.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                }

                klokIsGezet = (Button) tijdKlok.findViewById(R.id.bat_klaar);
                klokIsGezet.setTextSize(16 + MainActivity.textSizeCorrectie);

                if (Build.VERSION.SDK_INT >= 21) {
                    klokIsGezet.setStateListAnimator(null);
                    klokIsGezet.setTypeface(null, Typeface.NORMAL);
                }

                // setHour and getHour exist from API 23; older devices use the setCurrentHour and
                // getCurrentHour pair.
                if (Build.VERSION.SDK_INT >= 23) {
                    klok.setHour(hour24);
                    klok.setMinute(minute);
                } else {
                    klok.setCurrentHour(hour24);
                    klok.setCurrentMinute(minute);
                }
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(tijdKlok);
                dialog.show();

                // Confirming always turns the alarm on, even when the box was unticked, and stores
                // the picked time in the same packing as the checkbox listener.
                klokIsGezet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= 23) {
                            hour24 = klok.getHour();
                            minute = klok.getMinute();
                        } else {
                            hour24 = klok.getCurrentHour();
                            minute = klok.getCurrentMinute();
                        }
                        setAlarmTime.setText(getTime(hour24, minute));
                        alarmTimeInMmin = (hour24 * 60 + minute) * 1000 + 500;
                        alarm = true;
                        cBoxAlarm.setChecked(alarm);
                    }
                });
            }
        });
        selectFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the folder chooser with request code 1; the chosen folder comes back in
                // onActivityResult under key13 and key14.
                Intent intent = new Intent(getActivity(), SelectGroup.class);
                intent.putExtra("key11", 0);
                intent.putExtra("key12", targetFolderName);
                intent.putExtra("share", true);
                startActivityForResult(intent, 1);
            }
        }); // end listener

        // Ticking picks weekly (option 4) on dagenStraks's weekday; unticking returns to option 0
        // and the no-repeat text.
        cBoxTerugkerend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cBoxTerugkerend.isChecked()){
                    // standaard wekelijks
                    terugkerend = true;
                    herhalingsOptie = 4;
                    periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                    herhaling.setText(periodeTekst);
                } else {
                    terugkerend = false;
                    periodeTekst = getString(R.string.xkd_0012);
                    herhaling.setText(periodeTekst);
                    herhalingsOptie = 0;
                }
            }
        });

        herhaling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repeat dialog is inflated again on every click, so the view fields below
                // always point at the newest copy. bepaalNieuweHerhalingOptieRB19 and
                // resetOnregelmatig read those fields and only work after this has run.
                herhalingsOpties = View.inflate(getActivity(), R.layout.herhaling, null);

                tvid_kopregel = (TextView) herhalingsOpties.findViewById(R.id.tvid_kopregel);
                tvid_kopregel.setTextSize(20 + MainActivity.textSizeCorrectie);

                float tekstGrootte = MainActivity.textSizeCorrectie + 15;
                rb1 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd1);
                rb1.setTextSize(tekstGrootte);
                rb4 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd4);
                rb4.setTextSize(tekstGrootte);
                rb7 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd7);
                rb7.setTextSize(tekstGrootte);
                rb8 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd8);
                rb8.setTextSize(tekstGrootte);
                rb9 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd9);
                rb9.setTextSize(tekstGrootte);
                rb10 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd10);
                rb10.setTextSize(tekstGrootte);
                rb11 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd11);
                rb11.setTextSize(tekstGrootte);
                rb15 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd15);
                rb15.setTextSize(tekstGrootte);
                rb16 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd16);
                rb16.setTextSize(tekstGrootte);
                rb17 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd17);
                rb17.setTextSize(tekstGrootte);
                rb18 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd18);
                rb18.setTextSize(tekstGrootte);
                rb19 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd19);
                rb19.setTextSize(tekstGrootte);
                rb20 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd20);
                rb20.setTextSize(tekstGrootte);

                groep = (RadioGroup) herhalingsOpties.findViewById(R.id.rb_kd_groep);

                datesListView = (CustomListView) herhalingsOpties.findViewById(R.id.kd_dates_Listview);

                float tekstC = MainActivity.textSizeCorrectie + 14;
                cb1e = (CheckBox) herhalingsOpties.findViewById(R.id.cb1e);
                cb1e.setTextSize(tekstC);
                cb2e = (CheckBox) herhalingsOpties.findViewById(R.id.cb2e);
                cb2e.setTextSize(tekstC);
                cb3e = (CheckBox) herhalingsOpties.findViewById(R.id.cb3e);
                cb3e.setTextSize(tekstC);
                cb4e = (CheckBox) herhalingsOpties.findViewById(R.id.cb4e);
                cb4e.setTextSize(tekstC);
                cb5e = (CheckBox) herhalingsOpties.findViewById(R.id.cb5e);
                cb5e.setTextSize(tekstC);
                cb6e = (CheckBox) herhalingsOpties.findViewById(R.id.cb6e);
                cb6e.setTextSize(tekstC);
                cb7e = (CheckBox) herhalingsOpties.findViewById(R.id.cb7e);
                cb7e.setTextSize(tekstC);
                more = (Button) herhalingsOpties.findViewById(R.id.bkdMore);
                more.setTextSize(15 + MainActivity.textSizeCorrectie);

                svHerhaling = (ScrollView) herhalingsOpties.findViewById(R.id.svid_herhaling);

                hsvDays = (HorizontalScrollView) herhalingsOpties.findViewById(R.id.hsv_kd_days);
                xdwmy = (LinearLayout) herhalingsOpties.findViewById(R.id.LL_kd_xdwmy);
                sLine1 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline1);
                sLine2 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline2);
                sLine3 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline3);

                toevoegen = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_Add);
                toevoegen.setTextSize(14 + MainActivity.textSizeCorrectie);
                toevoegen.setText(getString(R.string.xkd_0115) + "...");

                if (Build.VERSION.SDK_INT >= 21) {
                    more.setStateListAnimator(null);
                    more.setTypeface(null, Typeface.NORMAL);
                }

                // The dialog opens on the basic options; rb18, the picker row, rb20, the date list
                // and its add link appear only after the more button is pressed.
                rb18.setVisibility(View.GONE);
                xdwmy.setVisibility(View.GONE);
                sLine3.setVisibility(View.GONE);
                rb20.setVisibility(View.GONE);
                datesListView.setVisibility(View.GONE);
                toevoegen.setVisibility(View.GONE);

                // The add-date calendar starts on the task's current day, and daysNew starts equal
                // to it, so confirming without tapping a day tries to add that same day.
                defaultDag = dagenStraks;
                daysNew = defaultDag;

                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opening the advanced view first drops any chosen repeat back to none, so
                        // the user must choose again from the advanced options.
                        resetOnregelmatig();

                        // An empty list is seeded with the task's current day and alarm time, so
                        // the irregular list always starts with the task's own date.
                        if (datums.size() == 0) {
                            Dates dates = new Dates();
                            dates.setDays(dagenStraks);
                            dates.setRecordnr(0);
                            dates.setAlarmTime(alarmTimeInMmin);
                            datums.add(dates);
                        }
                        dAdapter = new DatesArrayAdapter(getActivity(), R.layout.text_view, datums);
                        datesListView.setAdapter(dAdapter);
                        Support.setListViewHeightBasedOnChildren(getActivity(), datesListView,32, true);

                        // Hides every basic option, including rb19 and its weekday row, shows the
                        // advanced ones and scrolls back to the top.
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
                        svHerhaling.fullScroll(View.FOCUS_UP);
                    }

                });
                // Checkbox n shows the short name of the nth day in locale order and is ticked
                // when that day's bit is set in hWeekDays.
                cb1e.setText(korteDagNamen[dagnummers.get(0)]);
                cb2e.setText(korteDagNamen[dagnummers.get(1)]);
                cb3e.setText(korteDagNamen[dagnummers.get(2)]);
                cb4e.setText(korteDagNamen[dagnummers.get(3)]);
                cb5e.setText(korteDagNamen[dagnummers.get(4)]);
                cb6e.setText(korteDagNamen[dagnummers.get(5)]);
                cb7e.setText(korteDagNamen[dagnummers.get(6)]);
                cb1e.setChecked((hWeekDays & BIT[dagnummers.get(0)]) == BIT[dagnummers.get(0)]);
                cb2e.setChecked((hWeekDays & BIT[dagnummers.get(1)]) == BIT[dagnummers.get(1)]);
                cb3e.setChecked((hWeekDays & BIT[dagnummers.get(2)]) == BIT[dagnummers.get(2)]);
                cb4e.setChecked((hWeekDays & BIT[dagnummers.get(3)]) == BIT[dagnummers.get(3)]);
                cb5e.setChecked((hWeekDays & BIT[dagnummers.get(4)]) == BIT[dagnummers.get(4)]);
                cb6e.setChecked((hWeekDays & BIT[dagnummers.get(5)]) == BIT[dagnummers.get(5)]);
                cb7e.setChecked((hWeekDays & BIT[dagnummers.get(6)]) == BIT[dagnummers.get(6)]);
                // Each tick rebuilds rb19's label from all seven boxes.
                // bepaalNieuweHerhalingOptieRB19 also unchecks rb19, so the user has to tap rb19
                // again to take the new days.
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

                // elke
                pickerElke = (NumberPicker) herhalingsOpties.findViewById(R.id.np_kd_elke);
                // One value with one fixed label, so this picker only shows text and changes no
                // state.
                pickerElke.setMinValue(0);
                pickerElke.setMaxValue(0);
                pickerElke.setDisplayedValues(new String[]{getString(R.string.jkd_0048)});

                // aantal
                pickerAantal = (NumberPicker) herhalingsOpties.findViewById(R.id.np_kd_aantal);
                // The count runs from 2 up to the limit Constants.MAXAANTAL gives for the current
                // period.
                pickerAantal.setMinValue(2);
                pickerAantal.setMaxValue(Constants.MAXAANTAL[hPeriode]);
                pickerAantal.setValue(hAantal);

                // A new count rewrites rb18's label and unchecks it, so the user must tap rb18
                // again to confirm.
                pickerAantal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        hAantal = newVal;
                        rb18.setText(bepaalPeriodeTekstRB18(hAantal, hPeriode));
                        rb18.setChecked(false);
                        // For a 29 February start repeated yearly, the label stays in the normal
                        // color only when the year is divisible by 4 and the count is a multiple
                        // of 4, e.g. every 4 or 8 years; every 2 or 3 years turns it orange.
                        if(hPeriode == 3 && dagNr == 29 && maandNr == 1) { // 29 februari
                            if( ((jaarNr%4) == 0) && ((hAantal%4)==0) ) {
                                rb18.setTextColor(MainActivity.tabTextColor);
                            } else {
                                rb18.setTextColor(Color.parseColor("#f7941d"));
                            }
                        }
                    }
                });
                // periode (dagen, weken, maanden of jaren)
                pickerPeriode = (NumberPicker) herhalingsOpties.findViewById(R.id.np_kd_periode);
                pickerPeriode.setMinValue(0);
                pickerPeriode.setMaxValue(3);
                pickerPeriode.setDisplayedValues(new String[]{getString(R.string.jkd_0050), getString(R.string.jkd_0055),
                        getString(R.string.jkd_0060), getString(R.string.jkd_0065)});

                // Restores the last period (0 days, 1 weeks, 2 months, 3 years) before the
                // listeners are attached.
                pickerPeriode.setValue(hPeriode);

                // oranje tekst voor rb18 als de dag niet in elke maand voorkomt
                if(hPeriode == 2 && dagNr > 28) rb18.setTextColor(Color.parseColor("#f7941d"));
                else rb18.setTextColor(MainActivity.tabTextColor);

                pickerPeriode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // A new period changes the count limit, and hAantal is lowered to that
                        // limit when it is larger; the label is rebuilt and rb18 unchecked.
                        hPeriode = newVal;
                        int maxValueTelling = Constants.MAXAANTAL[hPeriode];

                        pickerAantal.setMaxValue(maxValueTelling);
                        if (hAantal > maxValueTelling) hAantal = maxValueTelling;

                        rb18.setText(bepaalPeriodeTekstRB18(hAantal, hPeriode));
                        rb18.setChecked(false);

                        if(newVal == 2 && dagNr > 28)
                            rb18.setTextColor(Color.parseColor("#f7941d"));
                        else rb18.setTextColor(MainActivity.tabTextColor);

                        if(hPeriode == 3 && dagNr == 29 && maandNr == 1) { // 29 februari
                            if( ((jaarNr%4) == 0) && ((hAantal%4)==0) ) {
                                rb18.setTextColor(MainActivity.tabTextColor);
                            } else {
                                rb18.setTextColor(Color.parseColor("#f7941d"));
                            }
                        }
                    }
                });
                // The add link opens a calendar dialog on defaultDag; a tapped day only goes into
                // daysNew and is added to datums when the done button is pressed.
                toevoegen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = View.inflate(getActivity(), R.layout.kalender, null);
                        final CalendarView kal = (CalendarView) view.findViewById(R.id.cvkal_kalender);
                        final Button button = (Button) view.findViewById(R.id.bkal_klaar);
                        button.setTextSize(16 + MainActivity.textSizeCorrectie);
                        long refdag = 1420066800000L; // is 1 januari 2015 0:00 uur (UTC+1)
                        long daginMmin = 86400000L; // is 24 * 60 * 60 * 1000
                        long middaginMmin = 43200000L; // is 12 * 60 * 60 * 1000
                        // Same day-index-to-instant conversion as for the title: twelve hours past
                        // refdag plus the day index, minus the zone offset at that instant.
                        long datum = refdag + defaultDag * daginMmin + middaginMmin;  // is 12 uur 's middags.
                        kal.updateCalendar(datum - tz.getOffset(datum));

                        final Dialog dialogkal = new Dialog(getActivity());
                        dialogkal.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Window window = dialogkal.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        dialogkal.setContentView(view);
                        dialogkal.show();

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogkal.dismiss();
                                int i = 0;
                                // A day already in the list is refused with a toast and nothing
                                // changes; the calendar dialog is already dismissed at that point.
                                for (i = 0; i < datums.size(); i++) {
                                    if (daysNew == datums.get(i).getDays()) {
                                        Toast.makeText(getActivity(), getString(R.string.xkd_0117), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                // New irregular dates get alarm time 0, meaning no alarm, whatever
                                // the task's own alarm is.
                                Dates dates = new Dates();
                                dates.setDays(daysNew);
                                dates.setRecordnr(0);
                                dates.setAlarmTime(0);
                                datums.add(dates);
                                // The list is sorted with SorteerDatesOpTijd and the adapter
                                // refreshed; defaultDag then moves to the added day, so the next
                                // calendar opens there.
                                Collections.sort(datums, new SorteerDatesOpTijd());
                                dAdapter.notifyDataSetChanged();
                                Support.setListViewHeightBasedOnChildren(getActivity(), datesListView, 32, true);
                                defaultDag = daysNew;
                            }
                        });
                        kal.setEventHandler(new CalendarView.EventHandler() {
                            @Override
                            public void onDayClick(Date date) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                int jaar = cal.get(Calendar.YEAR);
                                int maand = cal.get(Calendar.MONTH);
                                int dag = cal.get(Calendar.DAY_OF_MONTH);
                                // set() leaves the milliseconds field of savedCal untouched;
                                // because the tapped day is taken at noon, that remainder and any
                                // daylight-saving hour are far too small to change the whole-day
                                // division.
                                Calendar savedCal = Calendar.getInstance();
                                savedCal.set(2015, 0, 1, 0, 0, 0);
                                long savedZero = savedCal.getTimeInMillis(); // 1-1-2015 0:00 lokale tijd
                                Calendar nowCal = Calendar.getInstance();
                                nowCal.set(jaar, maand, dag, 12, 0, 0);
                                long now = nowCal.getTimeInMillis();

                                // Example: a day two days after the reference day gives 2 days and
                                // 12 hours, which the integer divisions reduce to 2.
                                daysNew = (int) ((now - savedZero) / 1000 / 60 / 60 / 24); // aantal dagen vanaf referentiedag

                                // Days before the value ChangeItem.aantalDagenTotNuLocal() returns
                                // are not allowed: daysNew is raised to it and the calendar is
                                // redrawn on that day. Otherwise the calendar just moves to the
                                // tapped day.
                                if (daysNew - ChangeItem.aantalDagenTotNuLocal() < 0) { // niet voor vandaag
                                    daysNew = ChangeItem.aantalDagenTotNuLocal();
                                    long nieuweDatum = 1420066800000L + daysNew * 86400000L + 43200000L; // is 12 uur 's middags.
                                    kal.updateCalendar(nieuweDatum - tz.getOffset(nieuweDatum));
                                } else {
                                    long nieuweDatum = 1420066800000L + daysNew * 86400000L + 43200000L; // is 12 uur 's middags.
                                    kal.updateCalendar(nieuweDatum - tz.getOffset(nieuweDatum));
                                }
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
                // The repeat dialog is a plain Dialog without title on a transparent background,
                // shown only after all labels and the preselection are set.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(herhalingsOpties);

                // de zichtbaarheid van enkele opties hangt af van de dag in de maand
                long refdag = 1420066800000L; // is 1 januari 2015 0:00 uur (UTC+1)
                long daginMmin = 86400000L; // is 24 * 60 * 60 * 1000
                long middaginMmin = 43200000L; // is 12 * 60 * 60 * 1000
                // dagenStraks is turned into a local date at noon to decide which options fit that
                // day.
                long datum = refdag + dagenStraks * daginMmin + middaginMmin;  // is 12 uur 's middags.
                long diff = tz.getOffset(datum);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(datum - diff); // datum op 12 uur, lokale tijd

                int betalendeDag = cal.get(Calendar.DAY_OF_MONTH);
                int betalendeMaand = cal.get(Calendar.MONTH);
                // Number of days in that month, e.g. 30, used for the last-week test below.
                int dagenIndeMaand = cal.getActualMaximum(Calendar.DATE);

                // na de 28e komt de dag niet in elke maand voor
                if (betalendeDag > 28) {
                    // Days 29 to 31 hide the monthly same-weekday (rb7), monthly same-day (rb11)
                    // and yearly same-weekday (rb16) options; the 1st hides rb11 as well.
                    rb7.setVisibility(View.GONE);
                    rb11.setVisibility(View.GONE);
                    rb16.setVisibility(View.GONE);
                } else {
                    rb7.setVisibility(View.VISIBLE);
                    if (betalendeDag == 1) rb11.setVisibility(View.GONE);
                    else rb11.setVisibility(View.VISIBLE);
                    rb16.setVisibility(View.VISIBLE);
                }
                // op 29 februari valt optie 15 weg
                if (betalendeDag == 29 && betalendeMaand == 1)
                    rb15.setVisibility(View.GONE);
                else rb15.setVisibility(View.VISIBLE);

                // Last-week test: the 25th of a 31-day month passes because 25 > 31 - 7 = 24, so
                // the last-weekday options rb8 and rb17 are shown; the 24th does not.
                if (betalendeDag > dagenIndeMaand - 7) { // de dag valt in de laatste week van de maand
                    rb8.setVisibility(View.VISIBLE);
                    rb17.setVisibility(View.VISIBLE);
                } else {
                    rb8.setVisibility(View.GONE);
                    rb17.setVisibility(View.GONE);
                }
                // Radio ids and option numbers differ: rb8 is 15, rb9 is 16, rb10 is 8, rb11 is 9,
                // rb15 is 13, rb16 is 14 and rb17 is 17; keep this table in step with both
                // switches below.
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

                // The flags are cleared and then raised again only for the button that the current
                // option preselects.
                cb18IsChecked = false;
                cb19IsChecked = false;
                cb20IsChecked = false;
                // Preselection runs before the group listener is attached below, so it neither
                // closes the dialog nor changes any state.
                switch (herhalingsOptie) {
                    case 1:            // dagelijks
                        rb1.setChecked(true);
                        break;
                    case 4:            // wekelijks
                        rb4.setChecked(true);
                        break;
                    case 7:            // maandelijks op dezelfde weekdag
                        rb7.setChecked(true);
                        break;
                    case 8:            // laatste dag van de maand
                        rb10.setChecked(true);
                        break;
                    case 9:            // maandelijks op dezelfde dag
                        rb11.setChecked(true);
                        break;
                    case 13:            // jaarlijks
                        rb15.setChecked(true);
                        break;
                    case 14:            // jaarlijks op dezelfde weekdag
                        rb16.setChecked(true);
                        break;
                    case 15:            // laatste weekdag van de maand
                        rb8.setChecked(true);
                        break;
                    case 16:            // eerste dag van de maand
                        rb9.setChecked(true);
                        break;
                    case 17:            // jaarlijks op de laatste weekdag van de maand
                        rb17.setChecked(true);
                        break;
                    case 18:            // elke bepaald aantal ...
                        rb18.setChecked(true);
                        cb18IsChecked = true;
                        break;
                    case 19:            // bepaalde dagen
                        rb19.setChecked(true);
                        cb19IsChecked = true;
                        break;
                    case 20:            // onregelmatig
                        rb20.setChecked(true);
                        cb20IsChecked = true;
                        break;
                }
                dialog.show();

                // Choosing a radio button runs the checks for that button; a failed check returns
                // and leaves the dialog open. Otherwise the task is marked as repeating, the
                // dialog closes and the matching option and text are stored.
                groep.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        if (checkedId == R.id.rb_kd18) { // rb bepaalde aantal dagen/weken/maanden/jaren
                            // An event arriving while the flag is set only clears the flag and
                            // returns without closing the dialog.
                            if (cb18IsChecked) {
                                cb18IsChecked = false;
                                return;
                            }
                            // Every n months cannot start on a day after the 28th: a toast names
                            // the day and rb18 is unchecked.
                            if (hPeriode == 2 && dagNr > 28) {
                                Toast.makeText(getActivity(), getString(R.string.jkd_0070) + " " + dagNr + " " + getString(R.string.jkd_0075), Toast.LENGTH_SHORT).show();
                                rb18.setChecked(false);
                                return;
                            }
                        }
                        // A yearly repeat from 29 February is accepted only when the year and the
                        // count are both divisible by 4, matching the orange marking in the picker
                        // listeners.
                        if (checkedId == R.id.rb_kd18 && hPeriode == 3 && dagNr == 29 && maandNr == 1) { // 29 februari
                            if (((jaarNr % 4) == 0) && ((hAantal % 4) == 0)) {
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.jkd_0090), Toast.LENGTH_LONG).show();
                                rb18.setChecked(false);
                                return;
                            }
                        }

                        if (checkedId == R.id.rb_kd19) {          // rb bepaalde dagen
                            if (cb19IsChecked) {
                                cb19IsChecked = false;
                                return;
                            } else {
                                // With no weekday ticked the mask is 0 and the choice is ignored,
                                // leaving the dialog open.
                                if (bepaalNieuweHerhalingOptieRB19() == 0) return;
                            }
                        }
                        if (checkedId == R.id.rb_kd20) {
                            if (cb20IsChecked) {
                                cb20IsChecked = false;
                                return;
                            } else {
                                // An irregular repeat needs at least one date. The first list
                                // entry then becomes the task's day and alarm time, and toonDatum
                                // and setAlarmTextButton refresh the date fields and the alarm
                                // button.
                                if (datums.size() == 0) return;
                                alarmTimeInMmin = datums.get(0).getAlarmTime();
                                dagenStraks = datums.get(0).getDays();
                                toonDatum(dagenStraks);
                                setAlarmTextButton();
                                long dagStraks = 1420066800000L + dagenStraks * 86400000L + 43200000L;
                                tz.getOffset(dagStraks);
                            }
                        }
                        // Reached only when every check above passed.
                        terugkerend = true;
                        cBoxTerugkerend.setChecked(terugkerend);
                        dialog.dismiss();

                        switch (checkedId) {
                            case R.id.rb_kd1: // dagelijks
                                herhalingsOptie = 1;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd4:  // wekelijks
                                herhalingsOptie = 4;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd7: // maandelijks op dezelfde weekdag
                                herhalingsOptie = 7;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd8: // laatste weekdag van de maand
                                herhalingsOptie = 15;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd9: // eerste dag van de maand
                                herhalingsOptie = 16;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd10: // laatste dag van de maand
                                herhalingsOptie = 8;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd11: // maandelijks op dezelfde dag
                                herhalingsOptie = 9;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd15: // jaarlijks
                                herhalingsOptie = 13;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd16: // jaarlijks op dezelfde weekdag
                                herhalingsOptie = 14;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd17: // jaarlijks op de laatste weekdag van de maand
                                herhalingsOptie = 17;
                                periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
                                herhaling.setText(periodeTekst);
                                break;
                            case R.id.rb_kd18: // elk bepaald aantal
                                herhalingsOptie = 18;
                                periodeTekst = bepaalPeriodeTekstRB18(hAantal, hPeriode);
                                herhaling.setText(periodeTekst);
                                cb18IsChecked = true;
                                break;
                            case R.id.rb_kd19: // bepaalde dagen
                                herhalingsOptie = 19;
                                // The ticked boxes become the new hWeekDays mask, which later
                                // labels, the saved value and the calendar export use.
                                hWeekDays = bepaalNieuweHerhalingOptieRB19();
                                periodeTekst = bepaalPeriodeTekstRB19(hWeekDays);
                                herhaling.setText(periodeTekst);
                                cb19IsChecked = true;
                                break;
                            case R.id.rb_kd20: // onregelmatig
                                herhalingsOptie = 20;
                                herhaling.setText(getString(R.string.xkd_0100));
                                cb20IsChecked = true;
                                break;
                        }
                    }
                }); // End CheckedChangeListener
            }
        });

       // Exports the task to the device calendar after the name check. Options outside the case
       // list get no calendar rule in naarAgenda, so a repeating task with such an option, such as
       // 20, is exported only after the user confirms a warning.
       copyToAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkItemNaam()) return;
                boolean repeated = false;
                switch (herhalingsOptie) {
                    case 1:  // dagelijks
                    case 3:  // werkdagen
                    case 4:  // wekelijks
                    case 7:  // maandelijks op dezelfde weekdag
                    case 8:  // laatste dag van de maand
                    case 9:  // maandelijks op dezelfde dag
                    case 13: // jaarlijks
                    case 14: // jaarlijks op dezelfde weekdag
                    case 15: // laatste weekdag van de maand
                    case 16: // eerste dag van de maand
                    case 17: // jaarlijks op de laatste weekdag van de maand
                    case 18: // elk bepaald aantal dagen/weken/maanden/jaren
                    case 19: // bepaalde dagen van de week
                        repeated = true;
                        break;
                }
                // Non-repeating tasks and supported repeats go straight to naarAgenda; the
                // negative button only cancels the warning.
                if (terugkerend && (repeated == false)) {
                    AlertDialog.Builder laatDoorgaan = new AlertDialog.Builder(getActivity());
                    laatDoorgaan.setTitle(getString(R.string.xkd_0015));
                    laatDoorgaan.setMessage(getString(R.string.jkd_0085));
                    laatDoorgaan.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            naarAgenda();
                        }
                    });
                    laatDoorgaan.setNegativeButton(getString(R.string.algemeen_0010), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    laatDoorgaan.create().show();
                } else {
                    naarAgenda();
                }
            }
        }); // einde listener

        // Save path: name check, pack the repeat option, create the record, store its day and any
        // irregular dates, schedule the reminder, publish the result through the static fields and
        // close.
        opslaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkItemNaam()) return;
                 // Packing examples: every 3 days gives 3 + 98 = 101, every 3 weeks 201, every 3
                 // months 261 and every 3 years 291; for option 19, Monday plus Wednesday (mask
                 // 80) gives 380. The smallest count, 2, gives 100, 200, 260 and 290.
                 if (herhalingsOptie < 18 || herhalingsOptie == 20) {
                    repeatOptie = herhalingsOptie;
                } else  {
                    if (herhalingsOptie == 18) {
                        if (hPeriode == 0) {          // ieder (bepaald aantal) dagen
                            repeatOptie = (hAantal) + 98;
                        } else if (hPeriode == 1) {   // ieder (bepaald aantal) weken
                            repeatOptie = (hAantal) + 198;
                        } else if (hPeriode == 2) {   // ieder (bepaald aantal) maanden
                            repeatOptie = (hAantal) + 258;
                        } else if (hPeriode == 3) {   // ieder (bepaald aantal) jaren
                            repeatOptie = (hAantal) + 288;
                        }
                    } else if (herhalingsOptie == 19) {
                        repeatOptie = hWeekDays + 300;
                    }
                }
                // For an irregular repeat with dates, the stored day is the first listed date;
                // every other case uses dayNumber.
                int dates = dayNumber;
                 if ((herhalingsOptie == 20) && (datums.size() > 0)) {
                     dates = datums.get(0).getDays();
                 } else dates = dayNumber;

                final Item item = new Item();
                item.setName(itemNaam);
                item.setParent(targetFolder);
                item.setToday(true);
                item.setGroup(false);
                item.setDays(dates);
                item.setTime(alarmTimeInMmin);
                item.setRepeat(repeatOptie);

                DataBase data = new DataBase(getActivity());
                data.open();

                // The value createEntry returns, narrowed to int, is used as the new record number
                // in every later call.
                int recordnr = (int) data.createEntry(
                        itemNaam,
                        10000,
                        0,
                        -16777216,
                        item.getParent(),
                        item.getToday(),
                        item.getGroup(),
                        item.getRepeat(),
                        item.getTime()
                );
                item.setRecordnr(recordnr);
                // The day is written by a separate updateDays call once the record exists, since
                // createEntry takes no day argument.
                data.updateDays(item.getRecordnr(), item.getDays());

                // Every irregular date, the first included, is stored against the new record with
                // its own alarm time.
                if(herhalingsOptie == 20) {
                    for (int i = 0; i < datums.size(); i++) {
                        data.createEntryPriloDate(item.getRecordnr(), datums.get(i).getDays(), datums.get(i).getAlarmTime());
                    }
                }
                data.close();

                // The reminder is planned from the assembled Item, with today's day index taken
                // from ChangeItem.
                Support.setReminder(getActivity(), item, ChangeItem.aantalDagenTotNuLocal()); // herinnering plannen
                newRecNr = recordnr;
                newRecordAdded = true;
                // The static list is replaced after saving, so a later dialog does not see these
                // dates.
                datums = new ArrayList<Dates>();
                dismiss();

            }
        }); // einde listener opslaan

        return newTaskView;
    } // einde onCreateView

    /**
     * Returns true when saving or export must stop. The text loses its carriage returns, is
     * trimmed and written back to the field, then rejected with a toast when it is empty, already
     * among today's items, or already in the target folder.
     */
    private boolean checkItemNaam() {

        itemNaam = afspraakTekst.getText().toString().replace("\r", "");
        itemNaam = itemNaam.trim();
        afspraakTekst.setText(itemNaam);
        if ("".equals(itemNaam) || itemNaam == null) {
            Toast.makeText(getActivity(), getString(R.string.jma_0150), Toast.LENGTH_SHORT).show();
            return true;
        } else {

            ArrayList<String> todayItems;
            ArrayList<String> items;
            DataBase data = new DataBase(getActivity());
            data.open();
            todayItems = data.getTodayItems();
            items = data.getItemsOfGroup(targetFolder);
            data.close();

            // ArrayList.contains compares whole strings exactly, so a name differing only in case
            // is not caught.
            if (todayItems.contains(itemNaam)) {
                Toast.makeText(getActivity(), getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
                return true;

            } if (items.contains(itemNaam)) {
                String textMessage;
                // Folder 0 gets a fixed message; other folders get their name appended, with
                // newlines turned into spaces.
                if (targetFolder == 0) textMessage = getString(R.string.jma_0065);
                else {
                    String group = Support.getGroepNaam(getActivity(), targetFolder);
                    group = group.replace("\n", " ");
                    textMessage = getString(R.string.jma_0070) + " " + group;
                }
                textMessage = textMessage.replace("\n", " ");
                Toast.makeText(getActivity(), textMessage, Toast.LENGTH_LONG).show();
                return true;
            }
            return false;
        }
    }

    /**
     * Formats an hour and minute through a Calendar set to today; 7 and 5 give 07:05 in 24-hour
     * mode, or 07:05 followed by the locale's AM/PM marker otherwise.
     */
    private String getTime(int hour, int minute) {
        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, hour);
        datetime.set(Calendar.MINUTE, minute);
        datetime.clear(Calendar.SECOND);
        SimpleDateFormat sdf = null;
        if (MainActivity.is24)
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        else sdf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        String timeString = sdf.format(datetime.getTime());
        return timeString;
    }

    /**
     * Aligns the alarm checkbox, the button text and hour24/minute with alarmTimeInMmin. Example:
     * 450500 / 1000 = 450 minutes after midnight, so hour 7 and minute 30; the +500 is lost in the
     * integer division.
     */
    private void setAlarmTextButton() {
        if (alarmTimeInMmin < 500) {  // geen alarm
            alarm = false;
            hour24 = KiesDatum.defaultHour24;
            minute = KiesDatum.defaultMinute;
            setAlarmTime.setText(getString(R.string.xkd_0125));
            cBoxAlarm.setChecked(alarm);
        } else {
            alarm = true;
            int alrmInSec = alarmTimeInMmin / 1000;
            hour24 = alrmInSec / 60;
            minute = alrmInSec - hour24 * 60;
            setAlarmTime.setText(getTime(hour24, minute));
            cBoxAlarm.setChecked(alarm);
        }
    }

    /**
     * Stores the chosen folder as the default for the next dialog; commit writes it synchronously.
     */
    private void setGroepVoorkeur() {
        SharedPreferences.Editor bewaren = voorkeuren.edit();
        bewaren.putInt("doelmaprecnr", targetFolder);
        bewaren.commit();
    }

    /**
     * Builds the label for a fixed repeat option from the fields toonDatum filled; an option
     * without a case, such as 0, 18, 19 or 20, gives an empty string. For 9 on the 15th the label
     * is the resource text, a space, 15 and ordinal[14].
     */
    private String bepaalPeriodeTekst(int rec) {
        String periodeTekst = "";
        switch (rec) {
            case 1:
                periodeTekst = getString(R.string.xkd_0020);
                break;
            case 3:
                periodeTekst = getString(R.string.xkd_0025);
                break;
            case 4:
                periodeTekst = getString(R.string.xkd_0030) + " " + dagNaam;
                break;
            // weekInMaand selects the ordinal for the week: the 15th is week 3 and uses
            // ordinal4[2] and ordinalPost[2].
            case 7: // maandelijks op de zoveelste weekdag
                periodeTekst = getString(R.string.xkd_0050) + " " + getString(R.string.xkd_0088)
                        + ordinal4[weekInMaand - 1] + dagNaam + ordinalPost[weekInMaand - 1] + " "
                        + getString(R.string.xkd_0052);
                break;
            case 8: // op laatste dag van de maand
                periodeTekst = getString(R.string.xkd_0055);
                break;
            case 9: // maandelijks op dezelfde dag
                periodeTekst = getString(R.string.xkd_0045) + " " + dagNr + ordinal[dagNr - 1];
                break;
            case 13:
                periodeTekst = getString(R.string.xkd_0075) + " " + datumNaam;
                break;
            case 14: // jaarlijks op de zoveelste weekdag van de maand
                periodeTekst = getString(R.string.xkd_0080) + " " + ordinal4[weekInMaand - 1] + dagNaam
                        + ordinalPost[weekInMaand - 1] + " " + getString(R.string.xkd_0082) + " " + maandNaam;
                break;
            case 15: // op laatste weekdag v.d. maand
                periodeTekst = getString(R.string.xkd_0090) + " " + dagNaam + " " + getString(R.string.xkd_0092) + getString(R.string.xkd_0052);
                break;
            case 16:
                periodeTekst = getString(R.string.xkd_0085);
                break;
            case 17:
                periodeTekst = getString(R.string.xkd_0081) + " " + dagNaam + " " + getString(R.string.xkd_0092) + getString(R.string.xkd_0082) + " " + maandNaam;
                break;
        }
        return periodeTekst;
    } // einde mtd bepaalPeriodeTekst

    /**
     * Builds rb19's label from a weekday mask. The seven flags follow locale order, position 0 of
     * dagnummers first, whatever day their names suggest. Three or more days use short names, one
     * or two use long names. With days A, B and C the result is the prefix, then A, then B, then
     * the word from jkd_0080, then C.
     */
    private String bepaalPeriodeTekstRB19(int hWeekDays) {
        boolean zon, maa, dii, woe, don, vri, zat;
        zon = ((hWeekDays & BIT[dagnummers.get(0)]) == BIT[dagnummers.get(0)]);
        maa = ((hWeekDays & BIT[dagnummers.get(1)]) == BIT[dagnummers.get(1)]);
        dii = ((hWeekDays & BIT[dagnummers.get(2)]) == BIT[dagnummers.get(2)]);
        woe = ((hWeekDays & BIT[dagnummers.get(3)]) == BIT[dagnummers.get(3)]);
        don = ((hWeekDays & BIT[dagnummers.get(4)]) == BIT[dagnummers.get(4)]);
        vri = ((hWeekDays & BIT[dagnummers.get(5)]) == BIT[dagnummers.get(5)]);
        zat = ((hWeekDays & BIT[dagnummers.get(6)]) == BIT[dagnummers.get(6)]);

        int telVanDagen = 0;
        if (zon) telVanDagen++;
        if (maa) telVanDagen++;
        if (dii) telVanDagen++;
        if (woe) telVanDagen++;
        if (don) telVanDagen++;
        if (vri) telVanDagen++;
        if (zat) telVanDagen++;

        // No day ticked yields the weekly prefix followed by a colon.
        if (telVanDagen == 0) return getString(R.string.xkd_0030) + ":"; // nog geen dag gekozen
        String bepaalDePeriodeTekst = getString(R.string.xkd_0050);
        String on = getString(R.string.jkd_0080);

        if (telVanDagen > 2) dagNamen = korteDagNamen;
        else dagNamen = langeDagNamen;

        int volgNr = 0;

        if (zon) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + dagNamen[dagnummers.get(0)];
            volgNr++;
            if (volgNr < telVanDagen - 1) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
            else if (volgNr < telVanDagen) bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + on;
        }
        if (maa) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + dagNamen[dagnummers.get(1)];
            if (++volgNr > 0) {
                if (volgNr < telVanDagen - 1) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
                else if (volgNr < telVanDagen) bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + on;
            }
        }
        if (dii) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + dagNamen[dagnummers.get(2)];
            if (++volgNr > 0) {
                if (volgNr < telVanDagen - 1) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
                else if (volgNr < telVanDagen) bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + on;
            }
        }
        if (woe) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + dagNamen[dagnummers.get(3)];
            if (++volgNr > 0) {
                if (volgNr < telVanDagen - 1) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
                else if (volgNr < telVanDagen) bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + on;
            }
        }
        if (don) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + dagNamen[dagnummers.get(4)];
            if (++volgNr > 0) {
                if (volgNr < telVanDagen - 1) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
                else if (volgNr < telVanDagen) bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + on;
            }
        }
        if (vri) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + dagNamen[dagnummers.get(5)];
            if (++volgNr > 0) {
                if (volgNr < telVanDagen - 1) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
                else if (volgNr < telVanDagen) bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + on;
            }
        }
        if (zat) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + dagNamen[dagnummers.get(6)];
            if (++volgNr > 0) {
                if (volgNr < telVanDagen - 1) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
                else if (volgNr < telVanDagen) bepaalDePeriodeTekst = bepaalDePeriodeTekst + " " + on;
            }
        }
        return bepaalDePeriodeTekst;
    }

    /**
     * Reads the seven checkboxes into a weekday mask; adding works like OR because each day has
     * its own bit. It also unchecks rb19 and needs the repeat dialog's views to exist.
     */
    private int bepaalNieuweHerhalingOptieRB19() {
        int retour = 0;
        rb19.setChecked(false);
        if (cb1e.isChecked()) retour = retour + BIT[dagnummers.get(0)];
        if (cb2e.isChecked()) retour = retour + BIT[dagnummers.get(1)];
        if (cb3e.isChecked()) retour = retour + BIT[dagnummers.get(2)];
        if (cb4e.isChecked()) retour = retour + BIT[dagnummers.get(3)];
        if (cb5e.isChecked()) retour = retour + BIT[dagnummers.get(4)];
        if (cb6e.isChecked()) retour = retour + BIT[dagnummers.get(5)];
        if (cb7e.isChecked()) retour = retour + BIT[dagnummers.get(6)];
        return retour;
    }

    /**
     * Builds rb18's label for every refAantal periods: weeks add the weekday name, months the day
     * of month with its suffix, years the date without year. A period outside 0 to 3 gives an
     * empty string.
     */
    private String bepaalPeriodeTekstRB18(int refAantal, int refPeriode) {
        String bepaaltekst = "";
        // let op: de periodes zijn als volgt: dagen=0, weken =1, maanden=2 en jaren=3.
        switch (refPeriode) {
            case 0: // ieder bepaald aantal dagen
                bepaaltekst = getString(R.string.jkd_0048) + " " + refAantal + " " + getString(R.string.jkd_0050);
                break;
            case 1: // ieder bepaald aantal weken
                bepaaltekst = getString(R.string.jkd_0048) + " " + refAantal + " " + getString(R.string.jkd_0055) + " " + getString(R.string.xkd_0042) + " " + dagNaam;
                break;
            case 2: // ieder bepaald aantal maanden
                bepaaltekst = getString(R.string.jkd_0048) + " " + refAantal + " " + getString(R.string.jkd_0060) + " " + getString(R.string.xkd_0072) + " " + dagNr + ordinal[dagNr - 1];
                break;
            case 3: // ieder bepaald aantal jaren
                bepaaltekst = getString(R.string.jkd_0048) + " " + refAantal + " " + getString(R.string.jkd_0065) + " " + getString(R.string.xkd_0042) + " " + datumNaam;
                break;
        }
        return bepaaltekst;
    }

    /**
     * Clears the irregular choice and the whole repeat state back to no repeat, including the main
     * dialog's checkbox and button text.
     */
    public void resetOnregelmatig() {
        rb20.setChecked(false);
        herhalingsOptie = 0;
        terugkerend = false;
        cBoxTerugkerend.setChecked(false);
        herhaling.setText(R.string.xkd_0012);
    }

    /**
     * Turns a day index into local calendar fields: weekday name, date without year, day, month,
     * year, week in month and month name. Example: day of month 29 gives weekInMaand (28 / 7) + 1
     * = 5.
     */
    private void toonDatum(int dag) {

        long refdag = 1420066800000L; // is 1 januari 2015 0:00 uur (UTC+1)
        long daginMmin = 86400000L; // is 24 * 60 * 60 * 1000
        long middaginMmin = 43200000L; // is 12 * 60 * 60 * 1000
        long dagInhuidigeTijdzone = refdag + dag * daginMmin + middaginMmin;
        long diff = tz.getOffset(dagInhuidigeTijdzone);
        long datum2pmlocaal = dagInhuidigeTijdzone - diff;

        dagNaam = DateUtils.formatDateTime(getActivity(), datum2pmlocaal, DateUtils.FORMAT_SHOW_WEEKDAY);  // eerste karakter is kleine letter in tegenstelling tot de titel
        String dagNaamHoofdletter = dagNaam.substring(0, 1).toUpperCase(Locale.getDefault()) + dagNaam.substring(1);
        datumNaam = DateUtils.formatDateTime(getActivity(), datum2pmlocaal, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);  // datum zonder jaar
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(datum2pmlocaal);

        dagNr = cal.get(Calendar.DAY_OF_MONTH); // dagNr is de dag van de maand.
        maandNr = cal.get(Calendar.MONTH);
        jaarNr = cal.get(Calendar.YEAR);
        weekInMaand = ((dagNr - 1) / 7) + 1;
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
        maandNaam = sdf.format(cal.getTime());
        DateUtils.formatDateTime(getActivity(), datum2pmlocaal, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Hands the task to a calendar app through an ACTION_EDIT intent on the Events table. The
     * event starts on dagenStraks at hour24:minute and ends one hour later; without an alarm it is
     * an all-day, free event whose begin and end are equal. herhalingsOptie then adds an RRULE
     * and, for some options, moves the start.
     */
    private void naarAgenda() {

        String title = itemNaam;

        int jaar = 0;
        int betalendeMaand = 0;
        int betalendeDag = 0;
        long refdag = 1420066800000L; // is 1 januari 2015 0:00 uur (UTC+1)
        long daginMmin = 86400000L; // is 24 * 60 * 60 * 1000
        long middaginMmin = 43200000L; // is 12 * 60 * 60 * 1000
        long datum = refdag + dagenStraks * daginMmin + middaginMmin;  // is 12 uur 's middags.
        long diff = tz.getOffset(datum);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(datum - diff); // datum op 12 uur, lokale tijd

        betalendeDag = cal.get(Calendar.DAY_OF_MONTH);
        betalendeMaand = cal.get(Calendar.MONTH);
        jaar = cal.get(Calendar.YEAR);
        Calendar cal2 = Calendar.getInstance();

        // cal2 and timeStart are the same Calendar object, so later cal2.set calls also move
        // timeStart; options that move the start write the begin extra again.
        cal2.set(jaar, betalendeMaand, betalendeDag, hour24, minute);
        final Calendar timeStart = cal2;

        Calendar cal3 = Calendar.getInstance();
        // hour24 + 1 beyond 23 rolls into the next day, because Calendar is lenient by default.
        cal3.set(jaar, betalendeMaand, betalendeDag, hour24 + 1, minute);
        final Calendar timeEnd = cal3;
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.setData(Events.CONTENT_URI);

        // Newlines become spaces and each pair of spaces is collapsed once.
        i.putExtra(Events.TITLE, title.replace("\n", " ").replace("  ", " "));
        if (cBoxAlarm.isChecked()) {
            i.putExtra (Events.ALL_DAY, false);
            i.putExtra(EVENT_BEGIN_TIME, timeStart.getTimeInMillis());
            i.putExtra(EVENT_END_TIME, timeEnd.getTimeInMillis());
            i.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
        } else {
            i.putExtra (Events.ALL_DAY, true);
            i.putExtra(EVENT_BEGIN_TIME, timeStart.getTimeInMillis());
            i.putExtra(EVENT_END_TIME, timeStart.getTimeInMillis());
            i.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE);
            i.putExtra (Events.HAS_ALARM, false);
        }
        if (herhalingsOptie == 1) i.putExtra(Events.RRULE, "FREQ=DAILY"); // elke dag
        // Moves the start forward, at most six days, to the first day whose code occurs in the
        // listed string, and uses that as the begin time.
        if (herhalingsOptie == 3) { // werkdagen
            for (int ii = 0; ii< 7; ii++) {
                cal2.set(jaar, betalendeMaand, betalendeDag+ii, hour24, minute);
                if ("MO,TU,WE,TH,VR".contains(rRuleNamen[cal2.get(Calendar.DAY_OF_WEEK)])) break;
            }
            i.putExtra(EVENT_BEGIN_TIME, cal2.getTimeInMillis());
            String rrule1 = "FREQ=WEEKLY;" + Support.getWeekStart() + ";BYDAY=";
            String rrule2 = "MO,TU,WE,TH,VR";
            i.putExtra(Events.RRULE, rrule1+rrule2);
        }
        if (herhalingsOptie == 4) { // wekelijks op dezelfde weekdag
            String rrule1 = "FREQ=WEEKLY;" + Support.getWeekStart() + ";BYDAY=";
            String rrule2 = rRuleNamen[cal2.get(Calendar.DAY_OF_WEEK)];
            i.putExtra(Events.RRULE, rrule1+rrule2);
        }
        if (herhalingsOptie == 7) { // maandelijks op de zoveelste weekdag
            // Example: a Wednesday on the 15th is in week 3, giving FREQ=MONTHLY;BYDAY=3WE.
            String rrule = "FREQ=MONTHLY;BYDAY="+String.valueOf(weekInMaand)+rRuleNamen[cal2.get(Calendar.DAY_OF_WEEK)];
            i.putExtra(Events.RRULE, rrule);
            }
        if (herhalingsOptie == 8) { // laatste dag v/d maand
            // Day 0 of the next month rolls back to the last day of this month, e.g. from the 10th
            // of a 30-day month to the 30th; start and end move there with a one-hour length.
            cal2.set(jaar, betalendeMaand+1, 0, hour24, minute);
            i.putExtra(EVENT_BEGIN_TIME, cal2.getTimeInMillis());
            i.putExtra(EVENT_END_TIME, cal2.getTimeInMillis() + 3600000L);
            String rrule = "FREQ=MONTHLY;BYMONTHDAY=-1";
            i.putExtra(Events.RRULE, rrule);
        }
        if (herhalingsOptie == 9) { // maandelijks op dezelfde dag van de maand
            // Example: the 15th gives FREQ=MONTHLY;BYMONTHDAY=15.
            String rrule = "FREQ=MONTHLY;BYMONTHDAY="+String.valueOf(betalendeDag);
            i.putExtra(Events.RRULE, rrule);
        }
        if (herhalingsOptie == 13) { // jaarlijks
            i.putExtra(Events.RRULE, "FREQ=YEARLY");
        }
        if (herhalingsOptie == 14) { // jaarlijks op een week en een dag
            // Calendar months are 0-based, hence the +1: month index 4, week 3 and a Wednesday
            // give FREQ=YEARLY;BYMONTH=5;BYDAY=3WE.
            String rrule = "FREQ=YEARLY;BYMONTH="+String.valueOf(betalendeMaand+1)+";BYDAY=";
            String rrule2 = String.valueOf(weekInMaand)+rRuleNamen[cal2.get(Calendar.DAY_OF_WEEK)];
            i.putExtra(Events.RRULE, rrule+rrule2);
        }
        if (herhalingsOptie == 15) { // laatste weekdag v.d. maand
            // -1 selects the last such weekday of the month, e.g. FREQ=MONTHLY;BYDAY=-1FR for a
            // Friday.
            String rrule = "FREQ=MONTHLY;BYDAY=-1"+rRuleNamen[cal2.get(Calendar.DAY_OF_WEEK)];
            i.putExtra(Events.RRULE, rrule);
        }
        if (herhalingsOptie == 16) { // elke maand op de 1e
            // The start always moves to the 1st of the following month, even when the task day is
            // itself a 1st.
            cal2.set(jaar, betalendeMaand+1, 1, hour24, minute);
            i.putExtra(EVENT_BEGIN_TIME, cal2.getTimeInMillis());
            i.putExtra(EVENT_END_TIME, cal2.getTimeInMillis() + 3600000L);
            String rrule = "FREQ=MONTHLY;BYMONTHDAY=1";
            i.putExtra(Events.RRULE, rrule);
        }
        if (herhalingsOptie == 17) { // jaarlijks op de laatste weekdag van de maand
            String rrule = "FREQ=YEARLY;BYMONTH="+String.valueOf(betalendeMaand+1)+";BYDAY=-1";
            String rrule2 = rRuleNamen[cal2.get(Calendar.DAY_OF_WEEK)];
            i.putExtra(Events.RRULE, rrule+rrule2);
        }
        if (herhalingsOptie == 18) { // elke bepaald aantal dagen/weken/maanden/jaren.
            String rrule = "";
           // Example: every 3 weeks gives FREQ=WEEKLY;INTERVAL=3.
           switch (hPeriode) {
               case 0: // elke bepaald aantal dagen.
                   rrule = "FREQ=DAILY;INTERVAL="+String.valueOf(hAantal);
                   break;
               case 1: // elke bepaald aantal weken.
                   rrule = "FREQ=WEEKLY;INTERVAL="+String.valueOf(hAantal);
                   break;
               case 2: // elke bepaald maanden .
                   rrule = "FREQ=MONTHLY;INTERVAL="+String.valueOf(hAantal);
                   break;
               case 3: // elke bepaald jaren
                   rrule = "FREQ=YEARLY;INTERVAL="+String.valueOf(hAantal);
                   break;
           }
           i.putExtra(Events.RRULE, rrule);
       }

       if (herhalingsOptie == 19) { // bepaalde dag van week
           // The chosen days become the BYDAY list, e.g. MO,WE, and the start moves forward, at
           // most six days, to the first of them.
           String rrule2 = bepaalRRuleDays(hWeekDays);
           for (int ii = 0; ii< 7; ii++) {
               cal2.set(jaar, betalendeMaand, betalendeDag+ii, hour24, minute);
               if (rrule2.contains(rRuleNamen[cal2.get(Calendar.DAY_OF_WEEK)])) break;
           }
           i.putExtra(EVENT_BEGIN_TIME, cal2.getTimeInMillis());
           i.putExtra(EVENT_END_TIME, cal2.getTimeInMillis() + 3600000L);
           String rrule = "FREQ=WEEKLY;" + Support.getWeekStart() + ";BYDAY=";
           i.putExtra(Events.RRULE, rrule + rrule2);
       }
       // The intent is started only when Support.isAvailable accepts it; a refusal and an
       // ActivityNotFoundException end in the same toast.
       if (Support.isAvailable(getActivity(), i)) {
           try {
           startActivity(i);
           }
           catch (ActivityNotFoundException e) {
               e.printStackTrace();
               Toast.makeText(getActivity(), getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
            }
       } else {
           Toast.makeText(getActivity(), getString(R.string.jie_0090), Toast.LENGTH_SHORT).show();
       }

    } // end methode naarAgenda

    /**
     * Turns a weekday mask into comma-separated RRULE day codes in locale week order; mask 80
     * gives MO,WE and mask 0 an empty string.
     */
    private String bepaalRRuleDays(int hWeekDays) {
        boolean zon, maa, dii, woe, don, vri, zat;
        zon = ((hWeekDays & BIT[dagnummers.get(0)]) == BIT[dagnummers.get(0)]);
        maa = ((hWeekDays & BIT[dagnummers.get(1)]) == BIT[dagnummers.get(1)]);
        dii = ((hWeekDays & BIT[dagnummers.get(2)]) == BIT[dagnummers.get(2)]);
        woe = ((hWeekDays & BIT[dagnummers.get(3)]) == BIT[dagnummers.get(3)]);
        don = ((hWeekDays & BIT[dagnummers.get(4)]) == BIT[dagnummers.get(4)]);
        vri = ((hWeekDays & BIT[dagnummers.get(5)]) == BIT[dagnummers.get(5)]);
        zat = ((hWeekDays & BIT[dagnummers.get(6)]) == BIT[dagnummers.get(6)]);
        int teller = 0;
        String bepaalDePeriodeTekst = "";
        int volgNr = 0;
        if (zon) {teller++;}
        if (maa) {teller++;}
        if (dii) {teller++;}
        if (woe) {teller++;}
        if (don) {teller++;}
        if (vri) {teller++;}
        if (zat) {teller++;}
        if (zon) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + rRuleNamen[dagnummers.get(0)];
            volgNr++;
        if (volgNr < teller) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
        }
        if (maa) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + rRuleNamen[dagnummers.get(1)];
                   if (++volgNr > 0) if (volgNr < teller) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
        }
        if (dii) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + rRuleNamen[dagnummers.get(2)];
                   if (++volgNr > 0) if (volgNr < teller) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
        }
        if (woe) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + rRuleNamen[dagnummers.get(3)];
                   if (++volgNr > 0) if (volgNr < teller) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
        }
        if (don) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + rRuleNamen[dagnummers.get(4)];
                   if (++volgNr > 0) if (volgNr < teller) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
        }
        if (vri) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + rRuleNamen[dagnummers.get(5)];
                   if (++volgNr > 0) if (volgNr < teller) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
        }
        if (zat) {
            bepaalDePeriodeTekst = bepaalDePeriodeTekst + rRuleNamen[dagnummers.get(6)];
        if (++volgNr > 0) if (volgNr < teller) bepaalDePeriodeTekst = bepaalDePeriodeTekst + ",";
        }
        return bepaalDePeriodeTekst;
    }

    /**
     * Saves the scalar choices; datums is static and not written here, and hour24/minute are
     * rebuilt from alarmTimeInMmin on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_CBOX_ALARM, alarm);
        outState.putInt(KEY_ALARMTIME, alarmTimeInMmin);
        outState.putInt(KEY_HERHAALOPTIE, herhalingsOptie);
        outState.putBoolean(KEY_CBOX, terugkerend);
        outState.putString(KEY_HERHAALTEKST, periodeTekst);
        outState.putInt(KEY_GEKOZENDAG, dagenStraks);
        outState.putInt(KEY_HAANTAL, hAantal);
        outState.putInt(KEY_HPERIODE, hPeriode);
        outState.putInt(KEY_HWEEKDAYS, hWeekDays);
        outState.putInt(KEY_ITEMNUMMER, itemNummer );
        outState.putString(KEY_ITEMNAAM, itemNaam );
    } // end methode onSaveInstanceState

    /**
     * Cancelling leaves the static datums as it is; the next fresh open replaces it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Handles the folder chooser started with request code 1. When the result code is above -1 and
     * the data has extras, key13 and key14 replace the target folder and its name, update the
     * button and become the stored default; data without extras only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (1):
                if (resultCode > -1 && data != null) {
                    if (data.getExtras() != null) {
                        targetFolder = data.getExtras().getInt("key13");
                        targetFolderName = data.getExtras().getString("key14");
                        selectFolder.setText(targetFolderName);
                        setGroepVoorkeur();
                    } else Toast.makeText(getActivity(), getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
                }
                break;
        }
    } // einde onActivityResult

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * After the normal dismissal, the host activity is told when it implements OnDismissListener;
     * it can then read newRecordAdded and newRecNr, which only a successful save sets.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
