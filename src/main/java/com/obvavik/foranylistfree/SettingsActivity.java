package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    Button bSdcardToDevice;
    Button bDeviceToSDcard;
    EditText etArchiefDagen;
    TextView tvArchiefToelichting;
    RadioButton rbArchiefStandaard;
    RadioButton rbArchiefAangepast;
    Button bEmptyArchiveNow;
    TextView tvArchiefTitle;
    RadioGroup gArchief;
    /**
     * Progress text inside the dialog built by createDialog; the move and copy tasks write their
     * running count into it from the UI thread, so createDialog must run before a task starts.
     */
    TextView progress;
    TextView counter;
    TextView tvsetTitle;
    TextView tvsetOnehandTitle;
    ImageButton bsetWidgetColor;
    RadioButton rbOnehandNormal;
    RadioButton rbOnehandOptional;
    TextView tvsetCopyExternalAttTitle;
    TextView tvExternalAttachments;
    Button bCopyExternalAttachments;
    TextView tvsetSDcardToelichting;
    TextView tvsetSDcardToelichtingMediafiles;
    FrameLayout flSetWidgetColor;
    /**
     * Total byte size of the files in the five ObvaVik folders on device storage, filled by
     * BepaalOngebruikteBestanden. The device-to-SD button compares it with the free space on the
     * card before it moves anything.
     */
    private long bytesDevice;
    /**
     * The SD-card counterpart of bytesDevice, compared with free device space before moving back;
     * stays 0 until a scan has found a card path.
     */
    private long bytesSDcard = 0L;
    /**
     * Number of files the last scan found in the device folders; a value of 0 makes the
     * device-to-SD button return without doing anything.
     */
    private int aantalDevice;
    private int aantalSDcard = 0;
    /**
     * Sum of getSize() over externalAttachments, recomputed from zero on each scan and compared
     * with the free space in the target folder before copying starts.
     */
    private long totalExtAtt = 0L;
    TextView tvsetAutoBackup;
    TextView tvsetAutoBackupToelichting;
    TextView tvsetAutoBackupToelichtingPaid;
    CheckBox cbAutoBackup;
    /**
     * Cached result of the WRITE_EXTERNAL_STORAGE check; it is re-read in onCreate, in the
     * auto-backup click and in the defaults menu item, because the user can grant or revoke the
     * permission while this screen is open.
     */
    private boolean schrijfrechten = false;
    RadioButton rbSetScrollSpeedFaster;
    RadioButton rbSetScrollSpeedNormal;
    RadioButton rbSetScrollSpeedSlower;
    RadioGroup gScrollSpeed;
    /**
     * Pending scroll speed: 1 faster, 0 normal, -1 slower, the same codes that
     * MainActivity.scrollSpeed uses; it is written to "ScrollSpeed" on save.
     */
    private int tempScrollSpeed;
    TextView tvsetScrollSpeedToelichting;
    TextView tvSetScrollSpeedTitle;
    LinearLayout llSetOpslag;
    private boolean autoBackup = false;
    /**
     * Title view of the progress dialog, assigned in createDialog; callers set its text only after
     * createDialog has returned.
     */
    TextView title;
    RadioGroup gKeyboard;
    RadioButton rbSetKeyboardDefault;
    RadioButton rbSetKeyboardAlternative;
    EditText etTryNumericKeyboard;
    /**
     * Formatter from Support.getFormat used to show prijs in tvSetTotaalbedrag; the text watcher
     * shows an error toast instead when it is null.
     */
    private NumberFormat format;
    TextView tvSetTotaalbedrag;
    /**
     * Last number parsed from the keyboard test field; empty input or a lone ".", "-" or ","
     * resets it to 0.0.
     */
    double prijs = 0.0;
    TextView tvsetKeyboardToelichting;
    TextView tvSetKeyboardTitle;
    TextView tvsetCheckListTitle;
    /**
     * Loaded from "verwijderMeldingen" (default false) only to pick the starting radio button;
     * save writes rbMeldingenAuto's state, not this field.
     */
    private boolean verwijderMeldingen = true;
    TextView tvsetMeldingen;
    RadioButton rbMeldingenAuto;
    RadioButton rbMeldingenNotAuto;
    /**
     * Value of "saveBattery" as loaded in onCreate; nothing changes it afterwards, so on save it
     * still holds the old choice and is compared with the new radio state to decide whether
     * reminders must be rescheduled.
     */
    private boolean saveBattery = false;
    TextView tvsetTimeAlarm;
    TextView tvsetRecurrentTitle;
    TextView tvsetRecurrentSubtitle;
    TextView tvsetOnceTitle;
    TextView tvsetOnceSubtitle;
    RadioButton rbTimeAlarmExact;
    RadioButton rbTimeAlarmNotExact;
    RadioGroup gTimeAlarm;
    ImageButton bTimeAlarmCircle;
    CheckBox cbSetRightMargintablet;
    TextView tvSetRightMargintablet;
    LinearLayout llSetRightMargintablet;
    /**
     * Read from "sdKaartAaanwezig"; when false the whole storage section stays hidden.
     */
    private boolean sdKaartAaanwezig = false;
    private boolean sdKaartGebruiken = false;
    TextView tvsetMoveVinkjesToBottom;
    CheckBox cbMoveVinkjesToBottom;
    TextView tvsetCalculationList;
    CheckBox cbCalculationList;
    CheckBox cbChecklist;
    Button bHandmatigOpschonen;
    /**
     * Result of Support.getUnusedPhotos from the last background scan; its size and total byte
     * count label the manual clean button, and an empty list hides that button.
     */
    private ArrayList<DirEntry> nietGebruikteFiles;
    /**
     * Attachments reported by Support.getExternalAttachments in the last scan; KopieerBijlagen
     * walks this list, and the copy button returns early while it is null or empty.
     */
    private ArrayList<DirEntry> externalAttachments;
    CheckBox autoLink;
    private boolean standaardArchiefBewaardagen = true; //True is standaard 92, false is aangepast aantal
    int archiefCustomBewaardagen = 92;      //Het aangepaste aantal
    SharedPreferences voorkeuren;
    /**
     * Upper bound of the device text size offset; kleiner and groter wrap around between this and
     * minCorrectie instead of stopping at the ends.
     */
    private int maxCorrectie = 12;
    private int minCorrectie = -2;
    /**
     * Device text size offset kept relative to the general correction: onCreate sets it to
     * deviceTextSizeCorrectie minus textSizeCorrectie, e.g. 3 - 1 = 2, and save stores the offset
     * in preferences but the sum back in MainActivity. The preview size is correction + 16 +
     * offset, e.g. 1 + 16 + 2 = 19.
     */
    private int tempDeviceTextSizeCorrectie;
    private int tempTextSizeCorrectie;
    private int tempStartInSetting;
    private int tempSwipeLeftOptionNummer;
    private int tempRecurrentOptionNummer;
    private int tempOnceOptionNummer;
    RadioGroup startIn;
    RadioButton rbToday;
    RadioButton rbAllNotes;
    RadioButton rbBiggest;
    RadioButton rbBigger;
    RadioButton rbNormal;
    RadioButton rbSmaller;
    RadioButton rbSmallest;
    RadioGroup gTextSize;
    RadioGroup gSwipe;
    RadioButton rbs1;
    RadioButton rbs2;
    RadioButton rbs3;
    CheckBox cbWidget;
    /**
     * Notification sound URIs, each built as the cursor's URI column plus "/" plus its ID column;
     * it is only filled below Android O and stays null otherwise, so code that reads it must stay
     * behind the hidden sound section or a version check.
     */
    ArrayList<String> alarmSoundList;
    /**
     * The one ringtone that may be playing; each handler stops it before it starts another, so at
     * most one preview sounds at a time.
     */
    Ringtone ring;
    /**
     * True on a fresh start and false after a restore from the saved bundle; it decides whether
     * the alarm and row-height values come from preferences or keep the restored ones.
     */
    Boolean eersteKeer = true;
    /**
     * Pending row-height choice, true for minimal rows; it is kept in the saved bundle so a
     * rotation keeps it.
     */
    private boolean rowMinHeight = false;
    RadioGroup regelHoogte;
    RadioButton rbo1;
    RadioButton rbo2;
    RadioButton rbo3;
    RadioButton rbr1;
    RadioButton rbr2;
    RadioButton rbr3;
    RadioGroup gOnce;
    RadioGroup gRecurrent;
    Button alarmNummer;
    /**
     * Shared toast handle; each new message cancels the previous one so that quick repeated errors
     * do not stack up.
     */
    private Toast mToast = null;
    TextView tvsetSound;
    RadioGroup gAlarmSound;
    RadioButton rbAlarmStandaard;
    RadioButton rbAlarmAangepast;
    /**
     * Zero-based index into alarmSoundList; the number button shows it plus one, and
     * vorige/volgende wrap it at both ends of the list.
     */
    private int alarmAangepastNummer;
    TextView tvsetRowHeightTitle;
    RadioButton rbrhNormaal;
    RadioButton rbrhMinimaal;
    TextView tvVoorbeeld;
    Button kleiner;
    Button groter;
    Button bDeviceCorrectie;
    TextView regelHoogteToelichting;
    TextView tvSetTextsizeTitle;
    TextView tvSetCorrectie;
    Button opslaan;
    Button annuleer;
    CheckBox cbAllNotes;
    CheckBox cbToday;
    CheckBox cbPersons;
    CheckBox cbLocations;
    CheckBox cbRemovePictures;
    TextView tvsetStartTitle;
    TextView tvsetContactInfoTitle;
    TextView tvsetTitleOplag;
    TextView tvsetSwipeLeftTitle;
    TextView tvsetWidgetTitle;
    CheckBox cbCInfoPersons;
    CheckBox cbCInfoLocations;
    TextView tvsetCheckMarkTitle;
    TextView tvsetAutoLinkTitle;
    TextView tvsetAutoLinkToelichting;
    TextView tvsetRemovePictureTitle;
    TextView tvsetContactInfoSubtitle;
    TextView tvsetWidgetColorText;
    TextView tvsetSubTitleOpslag;
    TextView tvsetExplanation;
    RadioButton rbOpslagApparaat;
    RadioButton rbOpslagSDcard;
    Button vorige;
    Button volgende;
    /**
     * Pending widget colour index; 0 means the widget follows the current app theme (see
     * showWidgetColor), and the value is saved as "widgetKleur".
     */
    private int tempThemeColor;
    /**
     * Colour picker dialog; it is created after the picker's button listeners are set, and those
     * listeners dismiss it.
     */
    Dialog chooseTheme;
    /**
     * Progress dialog from createDialog, dismissed in onPostExecute of MoveFiles and
     * KopieerBijlagen.
     */
    Dialog dialog;
    View moveFiles;
    Toolbar toolbar;
    private boolean alternatiefToetsenbord = false;
    LinearLayout llAlarmSound;
    private AppWidgetManager appWidgetManager;
    LinearLayout llsetContactButtonsPersonen;
    LinearLayout llsetContactButtonsLocaties;
    LinearLayout llTimeAlarm;
    LinearLayout llCopyExternalAtt;
    TextView tvsetMaintenanceTitle;
    private int aantalArchived = 0;

    /**
     * Builds the screen in a fixed order: restore the bundle, set the theme before setContentView,
     * find and size every view, load the current values into the controls, snapshot them into temp
     * fields, then attach the listeners. Because the listeners come last, the setChecked calls
     * made while loading do not change any temp field.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        // Restore the previously serialized data
        if ( savedInstanceState != null ) {
            // After a rotation the alarm index and row height come from the bundle; eersteKeer
            // false then keeps the preferences block further down from overwriting them.
            int x = savedInstanceState.getInt( KEY_ALARMNUMMER );
            alarmAangepastNummer = x;
            rowMinHeight = savedInstanceState.getBoolean( KEY_REGELHOOGTE );
            eersteKeer = false;//Het is dus na een rotatie
        }
        // Base option text size in sp, 15 plus the user's correction; e.g. a correction of -2
        // gives 13. Buttons use one less, section titles use correction + 18 and explanations + 12
        // or + 14.
        int extraTEXTSIZE = MainActivity.textSizeCorrectie + 15;

        voorkeuren = getSharedPreferences( "Preferences", MODE_PRIVATE );// Haal het opgeslagen thema op...
        // The theme index (default 3) must be in themeUtils.sTheme before onActivityCreateSetTheme
        // and before any Constants array is indexed with it below.
        themeUtils.sTheme = voorkeuren.getInt( "thema", 3);

        themeUtils.onActivityCreateSetTheme(this);//Dit doen vóór er een interface is gecreëerd!

        setContentView( R.layout.activity_settings );
        initToolBar();
        // The window background takes its colour from Constants.backColor at the theme index, the
        // same index the toolbar uses in initToolBar.
        getWindow().getDecorView().setBackgroundColor( Color.parseColor( Constants.backColor[ themeUtils.sTheme ] ) );

        tvsetTitle = (TextView) findViewById( R.id.tvsetTitle );
        tvsetTitle.setTextSize( MainActivity.textSizeCorrectie + 15 );

        opslaan = (Button) findViewById( R.id.bsetOk );
        opslaan.setTextSize( MainActivity.textSizeCorrectie + 16 );

        annuleer = (Button) findViewById( R.id.bsetAn );
        annuleer.setTextSize( MainActivity.textSizeCorrectie + 16 );

        tvsetCheckMarkTitle = (TextView) findViewById( R.id.tvsetCheckMarkTitle );
        tvsetCheckMarkTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        cbToday = (CheckBox) findViewById( R.id.cbCheckMarkToday );
        cbAllNotes = (CheckBox) findViewById( R.id.cbCheckMarkAllNotes );
        cbPersons = (CheckBox) findViewById( R.id.cbCheckMarkPersons );
        cbLocations = (CheckBox) findViewById( R.id.cbCheckMarkLocations );
        cbToday.setTextSize( extraTEXTSIZE );
        cbAllNotes.setTextSize( extraTEXTSIZE );
        cbPersons.setTextSize( extraTEXTSIZE );
        cbLocations.setTextSize( extraTEXTSIZE );

        tvsetStartTitle = (TextView) findViewById( R.id.tvsetStartTitle );
        tvsetStartTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        rbToday = (RadioButton) findViewById( R.id.rbStartToday );
        rbAllNotes = (RadioButton) findViewById( R.id.rbStartAllNotes );
        rbToday.setTextSize( extraTEXTSIZE );
        rbAllNotes.setTextSize( extraTEXTSIZE );

        tvsetOnehandTitle = (TextView) findViewById( R.id.tvsetOnehandTitle );
        tvsetOnehandTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        rbOnehandNormal = (RadioButton) findViewById( R.id.rbOnehandNormal );
        rbOnehandOptional = (RadioButton) findViewById( R.id.rbOnehandOptional );
        rbOnehandNormal.setTextSize( extraTEXTSIZE );
        rbOnehandOptional.setTextSize( extraTEXTSIZE );

        llsetContactButtonsPersonen = (LinearLayout) findViewById( R.id.llsetContactButtonsPersonen );
        llsetContactButtonsLocaties = (LinearLayout) findViewById( R.id.llsetContactButtonsLocaties );
        tvsetContactInfoTitle = (TextView) findViewById( R.id.tvsetContactInfoTitle );
        tvsetContactInfoTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetContactInfoTitle.setText( getString(R.string.title_activity_edit_contact_data ) + ":" );
        tvsetContactInfoSubtitle = (TextView) findViewById( R.id.tvsetContactInfoSubtitle );
        tvsetContactInfoSubtitle.setTextSize( MainActivity.textSizeCorrectie + 14 );
        cbCInfoPersons = (CheckBox) findViewById( R.id.cbsetContactInfoPersonen );
        cbCInfoLocations = (CheckBox) findViewById( R.id.cbsetContactInfoLocaties );
        cbCInfoPersons.setTextSize( extraTEXTSIZE );
        cbCInfoLocations.setTextSize( extraTEXTSIZE );

        llSetOpslag = (LinearLayout) findViewById( R.id.llSetOpslag );
        tvsetTitleOplag = (TextView) findViewById( R.id.tvsetTitleOplag );
        tvsetTitleOplag.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetSubTitleOpslag = (TextView) findViewById( R.id.tvsetSubTitleOpslag );
        tvsetSubTitleOpslag.setTextSize( MainActivity.textSizeCorrectie + 14 );
        tvsetSDcardToelichting = (TextView) findViewById( R.id.tvsetSDcardToelichting );
        tvsetSDcardToelichting.setTextSize( MainActivity.textSizeCorrectie + 12 );
        // The SD card explanation is hidden below KitKat; the media-files note below is shown only
        // above Android Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) tvsetSDcardToelichting.setVisibility(View.GONE);
        tvsetSDcardToelichtingMediafiles = (TextView) findViewById( R.id.tvsetSDcardToelichtingMediafiles );
        tvsetSDcardToelichtingMediafiles.setTextSize( MainActivity.textSizeCorrectie + 12 );
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) tvsetSDcardToelichtingMediafiles.setVisibility(View.VISIBLE);
        rbOpslagApparaat = (RadioButton) findViewById( R.id.rbOpslagApparaat );
        rbOpslagSDcard = (RadioButton) findViewById( R.id.rbOpslagSDcard );
        rbOpslagApparaat.setTextSize( extraTEXTSIZE );
        rbOpslagSDcard.setTextSize( extraTEXTSIZE );
        bDeviceToSDcard = (Button) findViewById(R.id.bDeviceToSDcard);
        bDeviceToSDcard.setTextSize( extraTEXTSIZE - 1 );
        bSdcardToDevice = (Button) findViewById( R.id.bSdcardToDevice );
        bSdcardToDevice.setTextSize( extraTEXTSIZE - 1 );
        tvsetMaintenanceTitle = (TextView) findViewById( R.id.tvsetMaintenanceTitle );
        tvsetMaintenanceTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetExplanation = (TextView) findViewById( R.id.tvsetExplanation );
        tvsetExplanation.setTextSize( extraTEXTSIZE );

        tvsetMeldingen = (TextView) findViewById( R.id.tvsetMeldingen );
        tvsetMeldingen.setTextSize( MainActivity.textSizeCorrectie + 18 );
        rbMeldingenAuto = (RadioButton) findViewById( R.id.rbMeldingenAuto );
        rbMeldingenNotAuto = (RadioButton) findViewById( R.id.rbMeldingenNotAuto );
        rbMeldingenAuto.setTextSize( extraTEXTSIZE );
        rbMeldingenNotAuto.setTextSize( extraTEXTSIZE );
        llTimeAlarm = (LinearLayout) findViewById( R.id.llTimeAlarm );
        tvsetTimeAlarm = (TextView) findViewById( R.id.tvsetTimeAlarm );
        tvsetTimeAlarm.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetTimeAlarm.setText( getString(R.string.jsa_0020) + ":" );
        rbTimeAlarmExact = (RadioButton) findViewById( R.id.rbTimeAlarmExact );
        rbTimeAlarmNotExact = (RadioButton) findViewById( R.id.rbTimeAlarmNotExact );
        rbTimeAlarmExact.setTextSize( extraTEXTSIZE );
        rbTimeAlarmNotExact.setTextSize( extraTEXTSIZE );
        bTimeAlarmCircle = (ImageButton) findViewById( R.id.bTimeAlarmCircle );
        gTimeAlarm = (RadioGroup) findViewById( R.id.gTimeAlarm );
        // Hiding llTimeAlarm below API 23 matches the save handler, which only reschedules
        // reminders from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//Exact alarm niet aanbieden als systeem het niet kan...
            llTimeAlarm.setVisibility(View.GONE);
        }
        else{
            llTimeAlarm.setVisibility(View.VISIBLE);
        }

        startIn = (RadioGroup) findViewById( R.id.rbStart_groep );

        tvsetSwipeLeftTitle = (TextView) findViewById( R.id.tvsetSwipeLeftTitle );
        tvsetSwipeLeftTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        rbs1 = (RadioButton) findViewById( R.id.rbsets1 );
        rbs2 = (RadioButton) findViewById( R.id.rbsets2 );
        rbs3 = (RadioButton) findViewById( R.id.rbsets3 );
        rbs1.setTextSize( extraTEXTSIZE );
        rbs2.setTextSize( extraTEXTSIZE );
        rbs3.setTextSize( extraTEXTSIZE );
        gSwipe = (RadioGroup) findViewById( R.id.rbsets_groep );

        tvsetRecurrentTitle = (TextView) findViewById( R.id.tvsetRecurrentTitle );
        tvsetRecurrentTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetRecurrentSubtitle = (TextView) findViewById( R.id.tvsetRecurrentSubtitle );
        tvsetRecurrentSubtitle.setTextSize( MainActivity.textSizeCorrectie + 14 );
        rbr1 = (RadioButton) findViewById( R.id.rbsetr1 );
        rbr2 = (RadioButton) findViewById( R.id.rbsetr2 );
        rbr3 = (RadioButton) findViewById( R.id.rbsetr3 );
        rbr1.setTextSize( extraTEXTSIZE );
        rbr2.setTextSize( extraTEXTSIZE );
        rbr3.setTextSize( extraTEXTSIZE );
        gRecurrent = (RadioGroup) findViewById( R.id.rbsets_recurrent );

        tvsetOnceTitle = (TextView) findViewById( R.id.tvsetOnceTitle );
        tvsetOnceTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetOnceSubtitle = (TextView) findViewById( R.id.tvsetOnceSubtitle );
        tvsetOnceSubtitle.setTextSize( MainActivity.textSizeCorrectie + 14 );
        rbo1 = (RadioButton) findViewById( R.id.rbseto1 );
        rbo2 = (RadioButton) findViewById( R.id.rbseto2 );
        rbo3 = (RadioButton) findViewById( R.id.rbseto3 );
        rbo1.setTextSize( extraTEXTSIZE );
        rbo2.setTextSize( extraTEXTSIZE );
        rbo3.setTextSize( extraTEXTSIZE );
        gOnce = (RadioGroup) findViewById( R.id.rbsets_Once );

        tvsetSound = (TextView) findViewById( R.id.tvsetSound );
        tvsetSound.setTextSize( MainActivity.textSizeCorrectie + 18 );
        llAlarmSound = (LinearLayout) findViewById( R.id.llSetSound );//Een container die als geheel kan worden uitgezet...
        rbAlarmStandaard = (RadioButton) findViewById( R.id.rbAlarmStandaard );
        rbAlarmAangepast = (RadioButton) findViewById( R.id.rbAlarmAangepast );
        rbAlarmStandaard.setTextSize( extraTEXTSIZE );
        rbAlarmAangepast.setTextSize( extraTEXTSIZE );
        vorige = (Button) findViewById( R.id.bAvorige );
        vorige.setTextSize( MainActivity.textSizeCorrectie + 16 );
        volgende = (Button) findViewById( R.id.bAvolgende );
        volgende.setTextSize( MainActivity.textSizeCorrectie + 16 );
        alarmNummer = (Button) findViewById( R.id.bAlarmNumber );
        alarmNummer.setTextSize( MainActivity.textSizeCorrectie + 14 );
        gAlarmSound = (RadioGroup) findViewById( R.id.rbAlarm_groep );

        tvsetRowHeightTitle = (TextView) findViewById( R.id.tvsetRowHeightTitle );
        tvsetRowHeightTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );

        rbrhNormaal = (RadioButton) findViewById( R.id.rbrhNormaal );
        rbrhMinimaal = (RadioButton) findViewById( R.id.rbrhMinimaal );
        rbrhNormaal.setTextSize( extraTEXTSIZE );
        rbrhMinimaal.setTextSize( extraTEXTSIZE );

        regelHoogteToelichting = (TextView) findViewById( R.id.regelHoogteToelichting );
        regelHoogteToelichting.setTextSize( MainActivity.textSizeCorrectie + 12 );

        regelHoogte = (RadioGroup) findViewById( R.id.regelHoogte );

        tvSetTextsizeTitle = (TextView) findViewById( R.id.tvSetTextsizeTitle );
        tvSetTextsizeTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );

        tvVoorbeeld = (TextView) findViewById( R.id.tvVoorbeeld );
        tvVoorbeeld.setTextSize( MainActivity.textSizeCorrectie + 16 );

        tvSetCorrectie = (TextView) findViewById( R.id.tvSetCorrectie );
        tvSetCorrectie.setTextSize( MainActivity.textSizeCorrectie + 12 );

        kleiner = (Button) findViewById( R.id.bstapKleiner );
        kleiner.setTextSize( MainActivity.textSizeCorrectie + 16 );

        groter = (Button) findViewById( R.id.bstapGroter );
        groter.setTextSize( MainActivity.textSizeCorrectie + 16 );

        bDeviceCorrectie = (Button) findViewById( R.id.bDeviceCorrectie );
        bDeviceCorrectie.setTextSize( MainActivity.textSizeCorrectie + 14 );

        rbBiggest = (RadioButton) findViewById( R.id.rbSetBiggest );
        rbBigger = (RadioButton) findViewById( R.id.rbSetBigger );
        rbNormal = (RadioButton) findViewById( R.id.rbSetNormal );
        rbSmaller = (RadioButton) findViewById( R.id.rbSetSmaller );
        rbSmallest = (RadioButton) findViewById( R.id.rbSetSmallest );
        rbBiggest.setTextSize( extraTEXTSIZE );
        rbBigger.setTextSize( extraTEXTSIZE );
        rbNormal.setTextSize( extraTEXTSIZE );
        rbSmaller.setTextSize( extraTEXTSIZE );
        rbSmallest.setTextSize( extraTEXTSIZE );
        gTextSize = (RadioGroup) findViewById( R.id.rbSetTextsize_groep );


        tvsetMoveVinkjesToBottom = (TextView) findViewById( R.id.tvsetMoveVinkjesToBottom );
        tvsetMoveVinkjesToBottom.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetMoveVinkjesToBottom.setText( getString(R.string.algemeen_0015) + ":" );
        cbMoveVinkjesToBottom = (CheckBox) findViewById( R.id.cbMoveVinkjesToBottom);
        cbMoveVinkjesToBottom.setTextSize( extraTEXTSIZE );

        tvsetCalculationList = (TextView) findViewById( R.id.tvsetCalculationList );
        tvsetCalculationList.setTextSize( MainActivity.textSizeCorrectie + 18 );
        cbCalculationList = (CheckBox) findViewById( R.id.cbCalculationList);
        cbCalculationList.setTextSize( extraTEXTSIZE );

        tvsetCheckListTitle = (TextView) findViewById( R.id.tvsetCheckListTitle );
        tvsetCheckListTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        cbChecklist = (CheckBox) findViewById( R.id.cbChecklist );
        cbChecklist.setTextSize( extraTEXTSIZE );

        tvsetWidgetTitle = (TextView) findViewById( R.id.tvsetWidgetTitle );
        tvsetWidgetTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        cbWidget = (CheckBox) findViewById( R.id.cbWidget );
        cbWidget.setTextSize( extraTEXTSIZE );
        bsetWidgetColor = (ImageButton) findViewById( R.id.bsetWidgetColor );
        tvsetWidgetColorText = (TextView) findViewById( R.id.tvsetWidgetColorText );
        tvsetWidgetColorText.setTextSize( MainActivity.textSizeCorrectie + 13 );
        flSetWidgetColor = (FrameLayout) findViewById( R.id.flSetWidgetColor );

        tvArchiefTitle = (TextView) findViewById(R.id.tvArchiefTitle);
        tvArchiefTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        rbArchiefStandaard = (RadioButton) findViewById(R.id.rbArchiefStandaard);
        rbArchiefStandaard.setTextSize( extraTEXTSIZE );
        rbArchiefAangepast = (RadioButton) findViewById(R.id.rbArchiefAangepast);
        rbArchiefAangepast.setTextSize( extraTEXTSIZE );
        tvArchiefToelichting = (TextView) findViewById(R.id.tvArchiefToelichting);
        tvArchiefToelichting.setTextSize( MainActivity.textSizeCorrectie + 12 );

        etArchiefDagen = (EditText) findViewById(R.id.etArchiefDagen);
        etArchiefDagen.setTextSize( extraTEXTSIZE );
        bEmptyArchiveNow = (Button) findViewById(R.id.bEmptyArchiveNow);
        bEmptyArchiveNow.setTextSize( extraTEXTSIZE - 1 );
        gArchief = (RadioGroup) findViewById(R.id.gArchief);

        llCopyExternalAtt = (LinearLayout) findViewById(R.id.llCopyExternalAtt );
        tvsetCopyExternalAttTitle = (TextView) findViewById(R.id.tvsetCopyExternalAttTitle);
        tvsetCopyExternalAttTitle.setTextSize( MainActivity.textSizeCorrectie + 18  );

        tvExternalAttachments = (TextView) findViewById(R.id.tvExternalAttachments);
        tvExternalAttachments.setTextSize( extraTEXTSIZE );
        bCopyExternalAttachments = (Button) findViewById(R.id.bCopyExternalAttachments);
        bCopyExternalAttachments.setTextSize( extraTEXTSIZE - 1 );

        tvsetAutoBackup = (TextView) findViewById( R.id.tvsetAutoBackup );
        tvsetAutoBackup.setTextSize( MainActivity.textSizeCorrectie + 18 );
        cbAutoBackup = (CheckBox) findViewById( R.id.cbAutoBackup);
        cbAutoBackup.setTextSize( extraTEXTSIZE );
        tvsetAutoBackupToelichting = (TextView) findViewById( R.id.tvsetAutoBackupToelichting );
        tvsetAutoBackupToelichting.setTextSize( MainActivity.textSizeCorrectie + 12 );
        tvsetAutoBackupToelichtingPaid = (TextView) findViewById( R.id.tvsetAutoBackupToelichtingPaid );
        tvsetAutoBackupToelichtingPaid.setTextSize( MainActivity.textSizeCorrectie + 12 );
        tvsetAutoBackupToelichtingPaid.setVisibility(View.GONE);

        tvSetScrollSpeedTitle = (TextView) findViewById( R.id.tvSetScrollSpeedTitle );
        tvSetScrollSpeedTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetScrollSpeedToelichting = (TextView) findViewById( R.id.tvsetScrollSpeedToelichting );
        tvsetScrollSpeedToelichting.setTextSize( MainActivity.textSizeCorrectie + 12 );
        rbSetScrollSpeedFaster = (RadioButton) findViewById( R.id.rbSetScrollSpeedFaster );
        rbSetScrollSpeedNormal = (RadioButton) findViewById( R.id.rbSetScrollSpeedNormal );
        rbSetScrollSpeedSlower = (RadioButton) findViewById( R.id.rbSetScrollSpeedSlower );
        rbSetScrollSpeedFaster.setTextSize( extraTEXTSIZE );
        rbSetScrollSpeedNormal.setTextSize( extraTEXTSIZE );
        rbSetScrollSpeedSlower.setTextSize( extraTEXTSIZE );
        gScrollSpeed = (RadioGroup) findViewById( R.id.rbSetScrollSpeed_groep );

        tvSetKeyboardTitle = (TextView) findViewById( R.id.tvSetKeyboardTitle );
        tvSetKeyboardTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetKeyboardToelichting = (TextView) findViewById( R.id.tvsetKeyboardToelichting );
        tvsetKeyboardToelichting.setTextSize( MainActivity.textSizeCorrectie + 12 );
        rbSetKeyboardDefault = (RadioButton) findViewById( R.id.rbSetKeyboardDefault );
        rbSetKeyboardAlternative = (RadioButton) findViewById( R.id.rbSetKeyboardAlternative );
        rbSetKeyboardDefault.setTextSize( extraTEXTSIZE );
        rbSetKeyboardAlternative.setTextSize( extraTEXTSIZE );
        gKeyboard = (RadioGroup) findViewById( R.id.rbSetKeyboard_groep );
        etTryNumericKeyboard = (EditText) findViewById(R.id.etTryNumericKeyboard);
        etTryNumericKeyboard.setTextSize( extraTEXTSIZE );
        tvSetTotaalbedrag = (TextView) findViewById(R.id.tvSetTotaalbedrag);
        tvSetTotaalbedrag.setTextSize( extraTEXTSIZE );
        format= Support.getFormat(true, true);

        // Shows the formatted starting amount of 0.0; non-breaking spaces in the formatted text
        // are replaced with plain spaces and the ends trimmed, as the text watcher does too.
        tvSetTotaalbedrag.setText(format.format(prijs).replace("\u00A0"," ").trim());

        tvsetRemovePictureTitle = (TextView) findViewById( R.id.tvsetRemovePictureTitle );
        tvsetRemovePictureTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        cbRemovePictures = (CheckBox) findViewById(R.id.cbRemovePicture);
        cbRemovePictures.setTextSize( extraTEXTSIZE );
        bHandmatigOpschonen = (Button) findViewById( R.id.bManualySaveMemory );
        bHandmatigOpschonen.setTextSize( extraTEXTSIZE - 1 );

        tvsetAutoLinkTitle = (TextView) findViewById( R.id.tvsetAutoLinkTitle );
        tvsetAutoLinkTitle.setTextSize( MainActivity.textSizeCorrectie + 18 );
        tvsetAutoLinkToelichting = (TextView) findViewById( R.id.tvsetAutoLinkToelichting );
        tvsetAutoLinkToelichting.setTextSize( MainActivity.textSizeCorrectie + 12 );
        tvsetAutoLinkToelichting.setVisibility(View.GONE);
        autoLink = (CheckBox) findViewById( R.id.cbAutoLink );
        autoLink.setTextSize( extraTEXTSIZE );

        llSetRightMargintablet = (LinearLayout) findViewById( R.id.llSetRightMargintablet );
        cbSetRightMargintablet = (CheckBox) findViewById( R.id.cbSetRightMargintablet );
        cbSetRightMargintablet.setTextSize( extraTEXTSIZE );
        tvSetRightMargintablet = (TextView) findViewById( R.id.tvSetRightMargintablet );
        tvSetRightMargintablet.setTextSize( MainActivity.textSizeCorrectie + 18  );
        // The right-margin row appears only on tablets and only there is the checkbox loaded from
        // MainActivity.extraRightMargin; elsewhere it keeps its layout state, and save writes that
        // state all the same.
        if (MainActivity.isTablet) {
            cbSetRightMargintablet.setChecked( MainActivity.extraRightMargin );
            llSetRightMargintablet.setVisibility(View.VISIBLE);
        }
        else llSetRightMargintablet.setVisibility(View.GONE);

        if (MainActivity.rtl) {//Rechts uitlijnen
            cbMoveVinkjesToBottom.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            cbChecklist.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            cbCalculationList.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbs3.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbMeldingenAuto.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbMeldingenNotAuto.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            cbWidget.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            autoLink.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            cbAutoBackup.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbr1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbr2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbr3.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbo1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbo2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbo3.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            cbRemovePictures.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbArchiefStandaard.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            rbArchiefAangepast.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//Verwijder styling van de buttons
            opslaan.setStateListAnimator(null);
            annuleer.setStateListAnimator( null );
            vorige.setStateListAnimator( null );
            volgende.setStateListAnimator( null );
            alarmNummer.setStateListAnimator( null );
            kleiner.setStateListAnimator( null );
            groter.setStateListAnimator( null );
            bDeviceCorrectie.setStateListAnimator( null );
            bHandmatigOpschonen.setStateListAnimator( null );
            bCopyExternalAttachments.setStateListAnimator( null );
            bSdcardToDevice.setStateListAnimator( null );
            bDeviceToSDcard.setStateListAnimator( null );
            bEmptyArchiveNow.setStateListAnimator( null );

            // The typeface reset sits in the same Lollipop branch, so older versions keep the
            // layout's typeface as well as its button styling.
            opslaan.setTypeface(null,Typeface.NORMAL);
            annuleer.setTypeface( null, Typeface.NORMAL );
            vorige.setTypeface( null, Typeface.NORMAL );
            volgende.setTypeface( null, Typeface.NORMAL );
            alarmNummer.setTypeface( null, Typeface.NORMAL );
            kleiner.setTypeface( null, Typeface.NORMAL );
            groter.setTypeface( null, Typeface.NORMAL );
            bDeviceCorrectie.setTypeface( null, Typeface.NORMAL );
            bHandmatigOpschonen.setTypeface( null, Typeface.NORMAL );
            bCopyExternalAttachments.setTypeface( null, Typeface.NORMAL );
            bSdcardToDevice.setTypeface( null, Typeface.NORMAL );
            bDeviceToSDcard.setTypeface( null, Typeface.NORMAL );
            bEmptyArchiveNow.setTypeface( null, Typeface.NORMAL );
        }

        voorkeuren = getSharedPreferences("Preferences", MODE_PRIVATE);

        // Start screen codes: 1 selects Today and 2 All notes; any other value leaves both radio
        // buttons unchecked.
        int currentsetting = MainActivity.startInSetting;
        switch (currentsetting) {
            case 1:
                rbToday.setChecked(true);
                break;
            case 2:
                rbAllNotes.setChecked(true);
                break;
            default:
                break;
        }

        if (MainActivity.oneHand) rbOnehandOptional.setChecked(true);
        else rbOnehandNormal.setChecked(true);

        // The general text correction runs from -2 (smallest) to 2 (biggest); a value outside that
        // range checks no button, while tempTextSizeCorrectie below still keeps it.
        currentsetting = MainActivity.textSizeCorrectie;
        switch (currentsetting) {
            case -2:
                rbSmallest.setChecked(true);
                break;
            case -1:
                rbSmaller.setChecked(true);
                break;
            case 0:
                rbNormal.setChecked(true);
                break;
            case 1:
                rbBigger.setChecked(true);
                break;
            case 2:
                rbBiggest.setChecked(true);
                break;
            default:
                break;
        }
        currentsetting = MainActivity.scrollSpeed; //1=snel, 0=normaal, -1=langzaam
        switch (currentsetting) {
            case 1:
                rbSetScrollSpeedFaster.setChecked(true);
                break;
            case 0:
                rbSetScrollSpeedNormal.setChecked(true);
                break;
            case -1:
                rbSetScrollSpeedSlower.setChecked(true);
                break;
        }

        // Swipe-left option codes 1 to 3 map to rbs1 to rbs3; tempSwipeLeftOptionNummer is taken
        // from the same static further down.
        currentsetting = MainActivity.swipeLeft;
        switch (currentsetting) {
            case 1:
                rbs1.setChecked(true);
                break;
            case 2:
                rbs2.setChecked(true);
                break;
            case 3:
                rbs3.setChecked(true);
                break;
            default:
                break;
        }


        // The recurrent and once options come straight from preferences (defaults 2 and 1) into
        // their temp fields, so save writes them back unchanged when the user never touches them.
        tempRecurrentOptionNummer=voorkeuren.getInt("RecurrentOption", 2);
        switch (tempRecurrentOptionNummer) {
            case 1:
                rbr1.setChecked(true);
                break;
            case 2:
                rbr2.setChecked(true);
                break;
            case 3:
                rbr3.setChecked(true);
                break;
            default:
                break;
        }

        tempOnceOptionNummer=voorkeuren.getInt("OnceOption", 1);
        switch (tempOnceOptionNummer) {
            case 1:
                rbo1.setChecked(true);
                break;
            case 2:
                rbo2.setChecked(true);
                break;
            case 3:
                rbo3.setChecked(true);
                break;
            default:
                break;
        }

        // cBoxSetting is a bit mask: 1 Today, 2 All notes, 4 Persons, 8 Locations. E.g. 5 checks
        // Today and Persons; save rebuilds the same sum from the four checkboxes.
        if ((MainActivity.cBoxSetting & 1) == 1) {
            cbToday.setChecked(true);
        } else {
            cbToday.setChecked(false);
        }

        if ((MainActivity.cBoxSetting & 2) == 2) {
            cbAllNotes.setChecked(true);
        } else {
            cbAllNotes.setChecked(false);
        }

        if ((MainActivity.cBoxSetting & 4) == 4) {
            cbPersons.setChecked(true);
        } else {
            cbPersons.setChecked(false);
        }

        if ((MainActivity.cBoxSetting & 8) == 8) {
            cbLocations.setChecked(true);
        } else {
            cbLocations.setChecked(false);
        }


        // From Oreo on the sound section is hidden and no ringtone list is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            llAlarmSound.setVisibility(View.GONE);
        } else {
            llAlarmSound.setVisibility(View.VISIBLE);
            final RingtoneManager rm = new RingtoneManager(this);
            rm.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor alarmCursor = rm.getCursor();
            alarmSoundList = new ArrayList<>();
            // Each row gives one entry of the form URI + "/" + ID; the list order is the cursor
            // order, which alarmAangepastNummer indexes.
            while (alarmCursor.moveToNext()) {
                String alarmID = alarmCursor.getString( RingtoneManager.ID_COLUMN_INDEX );
                String alarmURI = alarmCursor.getString( RingtoneManager.URI_COLUMN_INDEX );
                String playAlarm = alarmURI + "/" + alarmID;
                alarmSoundList.add( playAlarm );
            }
        }

        // Only a fresh start loads the saved sound index; below Oreo it is clamped into the list
        // range, e.g. a stored 7 with 5 sounds becomes 0. On Oreo and later the list is null and
        // the stored value stays as it is.
        if (eersteKeer) {//Bij een rotatie krijg je nu geen resets...
            voorkeuren = getSharedPreferences( "Preferences", MODE_PRIVATE );
            alarmAangepastNummer = voorkeuren.getInt( "alarmsoundnumber", 0 );
            if (alarmSoundList != null) {
                if (alarmAangepastNummer < 0 || alarmAangepastNummer >= alarmSoundList.size()) {
                    alarmAangepastNummer = 0;
                }
            }

            // The isChecked tests avoid calling setChecked on a button that is already in the
            // wanted state.
            boolean standaard = voorkeuren.getBoolean( "standardalarmsound", true );
            if (standaard) {
                if (!rbAlarmStandaard.isChecked()) rbAlarmStandaard.setChecked( true );
            } else {
                if (!rbAlarmAangepast.isChecked()) rbAlarmAangepast.setChecked( true );
            }
            // Row height and the two contact checkboxes are read here only on a fresh start; after
            // a rotation rowMinHeight comes from the bundle.
            rowMinHeight = voorkeuren.getBoolean( "rowminheight", false );
            cbCInfoPersons.setChecked( voorkeuren.getBoolean( "ShowContactInfoPersons", true ) );
            cbCInfoLocations.setChecked( voorkeuren.getBoolean( "ShowContactInfoLocations", true ) );
        }

        // One-based display of the zero-based index, e.g. index 0 shows "1".
        alarmNummer.setText(String.valueOf(alarmAangepastNummer+1));

        // The contact-button rows start out matching their checkboxes; the listeners set further
        // down keep them in step afterwards.
        if (cbCInfoPersons.isChecked()) llsetContactButtonsPersonen.setVisibility(View.VISIBLE);
        else llsetContactButtonsPersonen.setVisibility(View.GONE);

        if (cbCInfoLocations.isChecked()) llsetContactButtonsLocaties.setVisibility(View.VISIBLE);
        else llsetContactButtonsLocaties.setVisibility(View.GONE);

        // The auto-backup box is checked only when the write permission is granted and the
        // "autoBackup" preference (default true) is set; without the permission it shows unchecked
        // whatever is stored.
        schrijfrechten = (ContextCompat.checkSelfPermission(SettingsActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        autoBackup = voorkeuren.getBoolean("autoBackup", true);
        if (schrijfrechten&&autoBackup) cbAutoBackup.setChecked( true ); else cbAutoBackup.setChecked( false );

        verwijderMeldingen = voorkeuren.getBoolean("verwijderMeldingen", false);
        if (verwijderMeldingen) rbMeldingenAuto.setChecked(true); else rbMeldingenNotAuto.setChecked(true);

        // The default depends on the version: below Q a missing preference means battery saving
        // (not exact), from Q on it means exact alarms. The defaults menu item makes the same
        // choice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//Tot en met 28 standaard wél voorkeur stroombesparing
            saveBattery = voorkeuren.getBoolean( "saveBattery", true );
        }
        else{
            saveBattery = voorkeuren.getBoolean( "saveBattery", false );
        }

        // The round button's background comes from the theme; its icon shows the battery for the
        // not-exact choice and the alarm for the exact one, and the gTimeAlarm listener keeps it
        // matching.
        bTimeAlarmCircle.setBackgroundResource(Constants.secondFabDrawable[themeUtils.sTheme]);
        if (saveBattery) {
            rbTimeAlarmNotExact.setChecked( true );
            bTimeAlarmCircle.setImageResource(R.drawable.battery_white);
        }
        else {
            rbTimeAlarmExact.setChecked( true );
            bTimeAlarmCircle.setImageResource(R.drawable.alarm_white);
        }

        // "phone" selects the alternative keyboard; setKeyboardType applies the matching input
        // type to the test field at once.
        alternatiefToetsenbord = voorkeuren.getBoolean("phone", false);
        if (alternatiefToetsenbord) rbSetKeyboardAlternative.setChecked(true); else rbSetKeyboardDefault.setChecked(true);
        setKeyboardType(alternatiefToetsenbord);

        // The custom day count is always shown in the field, even while the standard option is
        // chosen; the default of 92 matches the field's initial value.
        standaardArchiefBewaardagen=voorkeuren.getBoolean("standaardArchiefBewaardagen", true);
        archiefCustomBewaardagen=voorkeuren.getInt("archiefCustomBewaardagen", 92);
        etArchiefDagen.setText(String.valueOf(archiefCustomBewaardagen));
        if (standaardArchiefBewaardagen) rbArchiefStandaard.setChecked(true); else rbArchiefAangepast.setChecked(true);

        // The storage radio reflects "sdKaartGebruiken"; save writes the SD radio's state back to
        // that key.
        sdKaartAaanwezig = voorkeuren.getBoolean("sdKaartAaanwezig", false);
        sdKaartGebruiken = voorkeuren.getBoolean("sdKaartGebruiken", false);
        if (sdKaartGebruiken) rbOpslagSDcard.setChecked(true); else rbOpslagApparaat.setChecked(true);

        // The storage section is only offered when the phone has an SD card.
        if (sdKaartAaanwezig) llSetOpslag.setVisibility( View.VISIBLE ); else llSetOpslag.setVisibility( View.GONE );

        autoLink.setChecked(MainActivity.showLinks);
        cbRemovePictures.setChecked(MainActivity.autoRemovePictures);
        cbMoveVinkjesToBottom.setChecked(MainActivity.moveVinkjesToBottom);
        cbCalculationList.setChecked(voorkeuren.getBoolean("doNotShowZeros", false));
        cbChecklist.setChecked(voorkeuren.getBoolean("checklistTekstDoorhalen", true));
        cbWidget.setChecked(voorkeuren.getBoolean("transparanteWidget", false));

        // Restores the saved widget colour index (default 0) and paints the colour button and its
        // label through showWidgetColor.
        tempThemeColor=voorkeuren.getInt("widgetKleur", 0);
        showWidgetColor(tempThemeColor);

        // Snapshot of the current statics into temp fields; the listeners change only these, and
        // save writes them, so cancel leaves MainActivity untouched.
        tempSwipeLeftOptionNummer = MainActivity.swipeLeft;
        tempStartInSetting = MainActivity.startInSetting;
        tempTextSizeCorrectie = MainActivity.textSizeCorrectie;
        // Turns the stored absolute device size into an offset, e.g. deviceTextSizeCorrectie 3
        // with textSizeCorrectie 1 gives 2.
        tempDeviceTextSizeCorrectie = MainActivity.deviceTextSizeCorrectie - tempTextSizeCorrectie;
        tempScrollSpeed = MainActivity.scrollSpeed;

        // The offset button shows its value and resets it to 0 when clicked; the preview text is
        // sized as correction + 16 + offset.
        bDeviceCorrectie.setText( getString(R.string.xset_0108) + " = " + tempDeviceTextSizeCorrectie );
        tvVoorbeeld.setTextSize( tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie );

        // Without read permission the manual clean button is hidden here; checkBestanden, run from
        // onResume, then decides again using the write permission.
        if (ContextCompat.checkSelfPermission( SettingsActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            bHandmatigOpschonen.setVisibility(View.GONE);
        }
        else{
            bHandmatigOpschonen.setText( getString(R.string.jset_0005));
            bHandmatigOpschonen.setVisibility(View.VISIBLE);
        }
        if (rowMinHeight) rbrhMinimaal.setChecked( true );
        else rbrhNormaal.setChecked( true );

        final RadioGroup gStart = startIn;

        // Records 1 for Today or 2 for All notes as the pending start screen.
        gStart.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {

                // Find which radio button is selected...
                switch (checkedId) {
                    case R.id.rbStartToday:
                        tempStartInSetting = 1;
                        break;
                    case R.id.rbStartAllNotes:
                        tempStartInSetting = 2;
                        break;
                    default:
                        break;
                }


            }
        } );

        final RadioGroup gText = gTextSize;

        // Sets the pending text correction from the chosen button and resizes the preview right
        // away, e.g. Bigger with a device offset of 2 gives 1 + 16 + 2 = 19 sp.
        gText.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // Find which radio button is selected...
                switch (checkedId) {
                    case R.id.rbSetBigger:
                        tempTextSizeCorrectie = 1;
                        tvVoorbeeld.setTextSize( tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie );
                        break;
                    case R.id.rbSetBiggest:
                        tempTextSizeCorrectie = 2;
                        tvVoorbeeld.setTextSize( tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie );
                        break;
                    case R.id.rbSetNormal:
                        tempTextSizeCorrectie = 0;
                        tvVoorbeeld.setTextSize( tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie );
                        break;
                    case R.id.rbSetSmaller:
                        tempTextSizeCorrectie = -1;
                        tvVoorbeeld.setTextSize( tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie );
                        break;
                    case R.id.rbSetSmallest:
                        tempTextSizeCorrectie = -2;
                        tvVoorbeeld.setTextSize( tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie );
                        break;
                    default:
                        break;
                }


            }
        } );

        final RadioGroup gSwipeLeft = gSwipe;
        // Stores the chosen swipe-left option as 1, 2 or 3.
        gSwipeLeft.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // checkedId is the radiobutton selected
                switch (checkedId) {
                    case R.id.rbsets1:
                        tempSwipeLeftOptionNummer = 1;
                        break;
                    case R.id.rbsets2:
                        tempSwipeLeftOptionNummer = 2;
                        break;
                    case R.id.rbsets3:
                        tempSwipeLeftOptionNummer = 3;
                        break;
                }

            }
        } );

        final RadioGroup gRecurrentSelection = gRecurrent;
        // Stores the chosen recurrent option as 1, 2 or 3; it is saved as "RecurrentOption".
        gRecurrentSelection.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // checkedId is the radiobutton selected
                switch (checkedId) {
                    case R.id.rbsetr1:
                        tempRecurrentOptionNummer = 1;
                        break;
                    case R.id.rbsetr2:
                        tempRecurrentOptionNummer = 2;
                        break;
                    case R.id.rbsetr3:
                        tempRecurrentOptionNummer = 3;
                        break;
                }

            }
        } );

        final RadioGroup gOnceSelection = gOnce;
        // Stores the chosen once option as 1, 2 or 3; it is saved as "OnceOption".
        gOnceSelection.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // checkedId is the radiobutton selected
                switch (checkedId) {
                    case R.id.rbseto1:
                        tempOnceOptionNummer = 1;
                        break;
                    case R.id.rbseto2:
                        tempOnceOptionNummer = 2;
                        break;
                    case R.id.rbseto3:
                        tempOnceOptionNummer = 3;
                        break;
                }

            }
        } );

        final RadioGroup gArchiefSelection = gArchief;
        // Any change of archive option normalises the day field: an empty field gets back the
        // loaded archiefCustomBewaardagen, and otherwise the text is parsed and rewritten, e.g.
        // "007" becomes "7".
        gArchiefSelection.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {//Verwijder eventuele leading zeros
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                etArchiefDagen.clearFocus();
                String s = String.valueOf( etArchiefDagen.getText() ).trim();
                if (s.equals( "" )) {
                    etArchiefDagen.setText( String.valueOf( archiefCustomBewaardagen ) );
                } else {
                    int nummer =Integer.parseInt( s );
                    etArchiefDagen.setText( String.valueOf( nummer ) );
                }

            }
        } );

        // Runs on click only, so setChecked calls elsewhere play nothing. It stops any preview and
        // plays the default notification sound; when no ringtone can be made for it, a toast is
        // shown instead.
        rbAlarmStandaard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                if (rbAlarmStandaard.isChecked()) {
                    //stop previous alarm sound (if alarm button clicked before (previous or next)
                    if (ring != null) {
                        ring.stop();
                    }
                    Uri ringURI = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
                    ring = RingtoneManager.getRingtone( SettingsActivity.this, ringURI );
                    if (ring != null) {
                        ring.play();
                    } else showNoAlarmSoundMessage();
                }

            }
        } );
        // Plays the sound at the current index; an empty list returns before anything is stopped
        // or looked up.
        rbAlarmAangepast.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                if (rbAlarmAangepast.isChecked()) {

                    if (alarmSoundList.size() == 0) return;//Beveiliging, mocht je ooit op een knop komen terwijl er geen sounds zijn.
                    //stop previous alarm sound (if alarm button clicked before (previous or next)
                    if (ring != null) {
                        ring.stop();
                    }
                    Uri ringURI = Uri.parse( alarmSoundList.get( alarmAangepastNummer ) );
                    ring = RingtoneManager.getRingtone( SettingsActivity.this, ringURI );
                    if (ring != null) {
                        ring.play();
                    } else showNoAlarmSoundMessage();
                }

            }
        } );

        rbrhNormaal = (RadioButton) findViewById( R.id.rbrhNormaal );
        rbrhMinimaal = (RadioButton) findViewById( R.id.rbrhMinimaal );
        regelHoogte = (RadioGroup) findViewById( R.id.regelHoogte );
        // Row-height choice only changes rowMinHeight; the pixel values are worked out on save.
        regelHoogte.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                switch (checkedId) {
                    case R.id.rbrhMinimaal:
                        rowMinHeight = true;
                        break;
                    case R.id.rbrhNormaal:
                        rowMinHeight = false;
                        break;
                    default:
                        break;
                }
            }
        } );

        final RadioGroup gScrollSpeedSettings = gScrollSpeed;
        // Maps the chosen button to the scroll speed codes 1, 0 and -1.
        gScrollSpeedSettings.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {

                // Find which radio button is selected...
                switch (checkedId) {
                    case R.id.rbSetScrollSpeedFaster:
                        tempScrollSpeed = 1;
                        break;
                    case R.id.rbSetScrollSpeedNormal:
                        tempScrollSpeed = 0;
                        break;
                    case R.id.rbSetScrollSpeedSlower:
                        tempScrollSpeed = -1;
                        break;
                    default:
                        break;
                }


            }
        } );

        // Switching keyboards empties the test field first; the text watcher then sets prijs back
        // to 0.0 before the new input type is applied.
        gKeyboard.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                etTryNumericKeyboard.setText("");//Terugzetten naar nul, anders blijft opgeteld
                switch (checkedId) {
                    case R.id.rbSetKeyboardDefault:
                        alternatiefToetsenbord = false;
                        setKeyboardType( alternatiefToetsenbord );
                        break;
                    case R.id.rbSetKeyboardAlternative:
                        alternatiefToetsenbord = true;
                        setKeyboardType( alternatiefToetsenbord );
                        break;
                    default:
                        break;
                }

            }
        } );

        // Only swaps the icon; the chosen value is read from rbTimeAlarmNotExact when saving.
        gTimeAlarm.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // checkedId is the radiobutton selected
                switch (checkedId) {
                    case R.id.rbTimeAlarmExact:
                        bTimeAlarmCircle.setImageResource(R.drawable.alarm_white);
                        break;
                    case R.id.rbTimeAlarmNotExact:
                        bTimeAlarmCircle.setImageResource(R.drawable.battery_white);
                        break;
                    default:
                        break;
                }

            }
        } );

        // Tapping the icon flips between the two alarm options, and the group listener above then
        // updates the icon.
        bTimeAlarmCircle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (rbTimeAlarmNotExact.isChecked()) rbTimeAlarmExact.setChecked(true);
                else rbTimeAlarmNotExact.setChecked(true);
            }
        });

        // Only checking the box triggers a check; without write permission it asks for it with
        // request code 1, and onRequestPermissionsResult unchecks the box when the request is
        // denied or cancelled.
        cbAutoBackup.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (cbAutoBackup.isChecked()){//Gebruiker wil autobackup toe gaan voegen, controleer schrijfrechten
                    schrijfrechten = (ContextCompat.checkSelfPermission(SettingsActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                    if (!schrijfrechten) {
                        ActivityCompat.requestPermissions( SettingsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1 );//'1' voor deze request
                    }
                }
            }
        });

        // Turns the test field's text into prijs and shows it formatted, so the user can try the
        // chosen keyboard.
        etTryNumericKeyboard.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {
                if (s != null) {
                    if (s.toString().length() > 0) {
                        // A lone ".", "-" or "," cannot be parsed yet, so it counts as 0.0 instead
                        // of raising the error toast.
                        if (".".equals( s.toString() )||"-".equals( s.toString() )||",".equals( s.toString() )){
                            prijs = 0.0;
                        }
                        else{
                            try {
                                // Commas become dots before parsing, e.g. "12,5" gives 12.5.
                                double x = Double.parseDouble( s.toString().replace( ",", "." ) );
                                prijs = x;
                            }
                            catch (NumberFormatException nfe)
                            {
                                if(mToast != null){
                                    mToast.cancel();
                                }
                                mToast=Toast.makeText(SettingsActivity.this, getString(R.string.jci_0110), Toast.LENGTH_SHORT );
                                mToast.show();
                                // On a parse error the last character is removed, e.g. "1.2."
                                // becomes "1.2"; that setText runs this watcher again with the
                                // shorter text, and the cursor is then moved to the end.
                                String z = s.toString();
                                String y = z.substring( 0, z.length() - 1 );
                                etTryNumericKeyboard.setText( y );
                                etTryNumericKeyboard.setSelection(etTryNumericKeyboard.getText().length());//verplaatst de cursor naar het einde
                            }
                        }
                    }
                    else
                        prijs=0.0;
                }
                // Formats prijs whether or not the text just parsed, so after a rejected character
                // it shows the last value that was accepted.
                if (format!=null) {
                    tvSetTotaalbedrag.setText( format.format(prijs).replace("\u00A0"," ").trim() );
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.algemeen_0100),Toast.LENGTH_LONG ).show();
            }
        } );


        // Steps to the previous sound and wraps, e.g. index 0 with 5 sounds goes to 4; it also
        // checks the custom radio, updates the number, and plays the new sound in place of the old
        // one.
        vorige.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (alarmSoundList.size() == 0) return; //Zou kunnen wanneer de telefoon geen sounds heeft
                rbAlarmAangepast.setChecked(true);
                if (alarmAangepastNummer == 0) alarmAangepastNummer = alarmSoundList.size()-1;
                else
                    alarmAangepastNummer--;
                alarmNummer.setText(String.valueOf(alarmAangepastNummer + 1));
                if (ring != null) {
                    ring.stop();
                }
                Uri ringURI = Uri.parse(alarmSoundList.get(alarmAangepastNummer));
                ring = RingtoneManager.getRingtone(SettingsActivity.this, ringURI);
                if (ring != null) {
                    ring.play();
                } else showNoAlarmSoundMessage();
            }
        });

        // Steps to the next sound and wraps from the last index back to 0, e.g. index 4 of 5 goes
        // to 0, then plays it like vorige does.
        volgende.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (alarmSoundList.size() == 0) return; //Zou kunnen wanneer de telefoon geen sounds heeft
                rbAlarmAangepast.setChecked(true);
                if (alarmAangepastNummer == alarmSoundList.size()-1) alarmAangepastNummer = 0;
                else alarmAangepastNummer++;
                alarmNummer.setText(String.valueOf(alarmAangepastNummer + 1));
                if (ring != null) {
                    ring.stop();
                }
                Uri ringURI = Uri.parse(alarmSoundList.get(alarmAangepastNummer));
                ring = RingtoneManager.getRingtone(SettingsActivity.this, ringURI);
                if (ring != null) {
                    ring.play();
                } else showNoAlarmSoundMessage();
            }
        });

        // The number button replays the current custom sound: performClick checks the custom radio
        // and runs its click listener.
        alarmNummer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                rbAlarmAangepast.performClick();
            }
        });

        // Opens WisOverbodigeFiles and relabels the button with a fixed string; when this screen
        // resumes, checkBestanden starts a new scan that sets the count text again.
        bHandmatigOpschonen.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                bHandmatigOpschonen.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS);
                Intent intent = new Intent( SettingsActivity.this, WisOverbodigeFiles.class );
                startActivity(intent);
                bHandmatigOpschonen.setText(getString(R.string.xbr_0040));
            }
        });

        // Copies attachments from outside the app folder into ObvaVik/Attachments. It first
        // checks that the total size from the last scan fits in the free space there.
        bCopyExternalAttachments.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The list comes from the background scan, so it is null until the first scan has
                // finished.
                if (externalAttachments==null||externalAttachments.size()==0) return; //Dit zou je niet mogen tegenkomen...
                Support.getAttachmentPath(voorkeuren);
                File moveto = new File( Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik/Attachments" );

                StatFs stat;

                if(rbOpslagSDcard.isChecked()){
                    voorkeuren.getBoolean("sdKaartAaanwezig", false);
                }

                // A StatFs that cannot be built for the target path means its storage is
                // unavailable; checkFreeSpace signals the same case with -1.
                try {
                    stat = new StatFs( moveto.getAbsolutePath() );
                }

                catch (IllegalArgumentException e) {
                    Toast.makeText( SettingsActivity.this, getString( R.string.jkb_0025 ), Toast.LENGTH_SHORT ).show();
                    return;
                }
                long bytesfree=checkFreeSpace(moveto);
                if(bytesfree==-1){
                    Toast.makeText( SettingsActivity.this, getString( R.string.jkb_0025 ), Toast.LENGTH_SHORT ).show();
                    return;
                }
                // Compares the scanned attachment total with the free bytes, e.g. 30 MB of
                // attachments against 20 MB free shows the no-space toast and copies nothing.
                if(totalExtAtt>bytesfree){
                    Toast.makeText( SettingsActivity.this, getString( R.string.xset_0450 ), Toast.LENGTH_SHORT ).show();
                    return;
                }

                // createDialog assigns title and progress, so it must run before the title is set
                // and before the task posts its counts.
                createDialog();
                title.setText(SettingsActivity.this.getString(R.string.xset_0620));
                KopieerBijlagen backgroundKopieren = new KopieerBijlagen(moveto); //Voer de parameter mee...
                backgroundKopieren.execute();
            }
        });

        bDeviceToSDcard.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // An SD card path must be stored; the empty branch just carries on to the move.
                String sdCardPadNaam = voorkeuren.getString( "sdCardPath", "" );
                if (sdCardPadNaam != null && !"".equals( sdCardPadNaam )) {

                }
                else {
                    Toast.makeText( SettingsActivity.this, getString( R.string.xset_0430 ), Toast.LENGTH_SHORT ).show();
                    return;
                }
                // Both roots are base directories; MoveFiles adds "ObvaVik" and its four
                // subfolders to each.
                File moveFrom = Constants.EXTERNAL_STORAGE_DIRECTORY;
                File moveTo = new File( sdCardPadNaam );
                long bytesfree2=checkFreeSpace(moveTo);
                if(bytesfree2==-1){
                    Toast.makeText( SettingsActivity.this, getString( R.string.jkb_0025 ), Toast.LENGTH_SHORT ).show();
                    return;
                }
                // bytesDevice and aantalDevice come from the last scan and are 0 before it
                // finishes, so the free-space check passes and the zero-count check then returns.
                if(bytesDevice>bytesfree2){
                    Toast.makeText( SettingsActivity.this, getString( R.string.xset_0450 ), Toast.LENGTH_SHORT ).show();
                    return;
                }

                if(aantalDevice==0) return;
                bDeviceToSDcard.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS);
                createDialog();
                title.setText(SettingsActivity.this.getString(R.string.xset_0410));
                MoveFiles backgroundMoveFiles = new MoveFiles(moveFrom, moveTo);
                backgroundMoveFiles.execute();
            }

        } );

        // The reverse move from the stored SD card path to device storage, with the same
        // free-space and zero-count checks based on the SD scan values.
        bSdcardToDevice.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                String sdCardPadNaam = voorkeuren.getString( "sdCardPath", "" );
                if (sdCardPadNaam != null && !"".equals( sdCardPadNaam )) {
                    File moveFrom = new File( sdCardPadNaam );
                    File moveTo = Constants.EXTERNAL_STORAGE_DIRECTORY;
                    long bytesfree2=checkFreeSpace(moveTo);
                    if(bytesfree2==-1){
                        Toast.makeText( SettingsActivity.this, getString( R.string.jkb_0025 ), Toast.LENGTH_SHORT ).show();
                        return;
                    }
                    if(bytesSDcard>bytesfree2){
                        Toast.makeText( SettingsActivity.this, getString( R.string.xset_0450 ), Toast.LENGTH_SHORT ).show();
                        return;
                    }
                    if (aantalSDcard == 0) return;
                    bSdcardToDevice.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS );
                    createDialog();
                    title.setText(SettingsActivity.this.getString(R.string.xset_0420));
                    MoveFiles backgroundMoveFiles = new MoveFiles(moveFrom, moveTo);
                    backgroundMoveFiles.execute();
                }
                else {
                    Toast.makeText( SettingsActivity.this, getString( R.string.xset_0430 ), Toast.LENGTH_SHORT ).show();
                    return;
                }
        }
                } );

        // Asks for confirmation first; dialogClearArchive shows nothing when there is nothing to
        // remove.
        bEmptyArchiveNow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                bEmptyArchiveNow.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS);
                dialogClearArchive();
            }
        });

        // The common exit path: it reloads the list colour, starts MainActivity with the current
        // parent, today, locaties and perloc statics as extras, marks metIntentGestart, and
        // finishes. Save, back, the toolbar and the home item all end here.
        annuleer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                annuleer.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS);
                MainActivity.lijstKleur= Support.getLijstKleur( getApplicationContext(), MainActivity.parent );
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                intent.putExtra("sleutel1", MainActivity.parent);
                intent.putExtra("sleutel2", MainActivity.today);
                intent.putExtra("sleutel3", MainActivity.locaties);
                intent.putExtra("sleutel4", MainActivity.perloc);
                MainActivity.metIntentGestart=true;
                startActivity(intent);
                SettingsActivity.this.finish();

            }});

        // Lowers the device offset by one and wraps from minCorrectie to maxCorrectie, e.g. -2
        // becomes 12; the label and preview follow at once.
        kleiner.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {//Handig wanneer je de teksten groot wilt hebben, maar de buttons klein wilt houden
                if (tempDeviceTextSizeCorrectie==minCorrectie) {
                    tempDeviceTextSizeCorrectie=maxCorrectie;
                }
                else{tempDeviceTextSizeCorrectie--;}
                bDeviceCorrectie.setText(getString(R.string.xset_0108) + " = " + tempDeviceTextSizeCorrectie);
                tvVoorbeeld.setTextSize(tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie);
            }});

        // Raises the device offset by one and wraps from maxCorrectie to minCorrectie, e.g. 12
        // becomes -2.
        groter.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (tempDeviceTextSizeCorrectie==maxCorrectie) {
                    tempDeviceTextSizeCorrectie=minCorrectie;
                }
                else{tempDeviceTextSizeCorrectie++;}
                bDeviceCorrectie.setText(getString(R.string.xset_0108) + " = " + tempDeviceTextSizeCorrectie);
                tvVoorbeeld.setTextSize(tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie);
            }});

        // Clicking the offset button sets the offset back to 0, so the preview uses only the
        // general correction.
        bDeviceCorrectie.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                tempDeviceTextSizeCorrectie=0;
                bDeviceCorrectie.setText(getString(R.string.xset_0108) + " = " + tempDeviceTextSizeCorrectie);
                tvVoorbeeld.setTextSize(tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie);
            }});

        cbCInfoPersons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bTimeAlarmCircle.setImageResource(R.drawable.battery_white);
                }
                else {
                    bTimeAlarmCircle.setImageResource(R.drawable.alarm_white);
                }

            }
        });

        // Shows the person contact-button row while its checkbox is checked and hides it
        // otherwise.
        cbCInfoPersons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llsetContactButtonsPersonen.setVisibility(View.VISIBLE);
                }
                else {
                    llsetContactButtonsPersonen.setVisibility(View.GONE);
                }
            }
        });

        // Shows the location contact-button row while its checkbox is checked and hides it
        // otherwise.
        cbCInfoLocations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llsetContactButtonsLocaties.setVisibility(View.VISIBLE);
                }
                else {
                    llsetContactButtonsLocaties.setVisibility(View.GONE);
                }
            }
        });

        // Dims the colour preview to 0.85 alpha while the transparent-widget option is checked;
        // showWidgetColor applies the same rule whenever the colour changes.
        cbWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cbWidget.isChecked()){
                    flSetWidgetColor.setAlpha(0.85f);
                }
                else{
                    flSetWidgetColor.setAlpha(1f);
                }
            }
        });

        // Builds the widget colour picker. Each colour button closes the dialog and passes its own
        // index from 0 to 9 to showWidgetColor; the colour is only saved later, with the rest.
        bsetWidgetColor.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View clicked) {

                View view = View.inflate( SettingsActivity.this, R.layout.dialog_widget_color, null);
                TextView tvK = (TextView) view.findViewById( R.id.dialogKopregel );
                tvK.setTextSize( MainActivity.textSizeCorrectie + 14 );

                ImageButton buttonStaT = (ImageButton) view.findViewById( R.id.bloStandaard );
                // The standard button shows the current theme's drawable, because index 0 means
                // the widget follows the app theme.
                buttonStaT.setBackgroundResource(Constants.THEME[themeUtils.sTheme]);

                ImageButton buttonWit = (ImageButton) view.findViewById( R.id.bloWit );
                ImageButton buttonGeel = (ImageButton) view.findViewById( R.id.bloGeel );
                ImageButton buttonLichtblauw = (ImageButton) view.findViewById( R.id.bloLichtblauw );
                ImageButton buttonRoze = (ImageButton) view.findViewById( R.id.bloRoze );
                ImageButton buttonZand = (ImageButton) view.findViewById( R.id.bloZand );
                ImageButton buttonZwart = (ImageButton) view.findViewById( R.id.bloZwart );
                ImageButton buttonDonkerblauw = (ImageButton) view.findViewById( R.id.bloDonkerblauw );
                ImageButton buttonGrijs = (ImageButton) view.findViewById( R.id.bloGrijs );
                ImageButton buttonPaars = (ImageButton) view.findViewById( R.id.bloPaars );

                TextView tvS = (TextView) view.findViewById( R.id.bloStandaardTekst );
                tvS.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvW = (TextView) view.findViewById( R.id.bloWitTekst );
                tvW.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvG = (TextView) view.findViewById( R.id.bloGeelTekst );
                tvG.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvLb = (TextView) view.findViewById( R.id.bloLichtblauwTekst );
                tvLb.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvR = (TextView) view.findViewById( R.id.bloRozeTekst );
                tvR.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvZa = (TextView) view.findViewById( R.id.bloZandTekst );
                tvZa.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvZaZ = (TextView) view.findViewById( R.id.bloZwartTekst );
                tvZaZ.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvDbl = (TextView) view.findViewById( R.id.bloDonkerblauwTekst );
                tvDbl.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvGr = (TextView) view.findViewById( R.id.bloGrijsTekst );
                tvGr.setTextSize( MainActivity.textSizeCorrectie + 10 );
                TextView tvRPaars = (TextView) view.findViewById( R.id.bloPaarsTekst );
                tvRPaars.setTextSize( MainActivity.textSizeCorrectie + 10 );


                // The button listeners use the chooseTheme field, which is assigned further down
                // before show(), so it holds this dialog by the time a button can be tapped.
                buttonStaT.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(0);
                    }

                } );

                buttonWit.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(3);
                    }

                } );

                buttonGrijs.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(8);
                    }

                } );

                buttonPaars.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(9);
                    }

                } );

                buttonGeel.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(2);
                    }

                } );

                buttonLichtblauw.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(4);
                    }

                } );

                buttonRoze.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(5);
                    }

                } );

                buttonZand.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(7);
                    }

                } );

                buttonZwart.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(1);
                    }

                } );

                buttonDonkerblauw.setOnClickListener( new View.OnClickListener() {


                    @Override
                    public void onClick( View v ) {
                        chooseTheme.dismiss();
                        showWidgetColor(6);
                    }

                } );

                chooseTheme = new Dialog( SettingsActivity.this );
                chooseTheme.requestWindowFeature( Window.FEATURE_NO_TITLE );
                chooseTheme.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
                chooseTheme.setContentView( view );
                // The dialog gets 90% of the screen width and 125 dp of height, e.g. 1080 px wide
                // at density 3 gives 972 by 375 px; MainActivity.density is updated as a side
                // effect.
                double testBreedte = getResources().getDisplayMetrics().widthPixels;
                testBreedte = testBreedte * 0.9;
                MainActivity.density = getResources().getDisplayMetrics().density;
                double hoogte = MainActivity.density * 125.0;
                int testHoogte = (int) hoogte;
                chooseTheme.getWindow().setLayout( (int) testBreedte, testHoogte );
                chooseTheme.show();

            }});

        opslaan.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {
                opslaan.performHapticFeedback( HapticFeedbackConstants.LONG_PRESS);

                // Rebuilds the bit mask from the four checkboxes, e.g. Today and Locations give 1
                // + 8 = 9.
                int cBoxValue = 0;
                boolean dbChanged;
                if (cbToday.isChecked()) {
                    cBoxValue += 1;
                }
                if (cbAllNotes.isChecked()) {
                    cBoxValue += 2;
                }
                if (cbPersons.isChecked()) {
                    cBoxValue += 4;
                }
                if (cbLocations.isChecked()) {
                    cBoxValue += 8;
                }
                // Every pending choice goes into one editor and is written by the single commit
                // below; keys match those read in onCreate, apart from values that MainActivity
                // statics supply.
                SharedPreferences.Editor editor = voorkeuren.edit();//Sla de settings op
                editor.putInt("swipeleftoptie", tempSwipeLeftOptionNummer);
                editor.putInt("RecurrentOption", tempRecurrentOptionNummer);
                editor.putInt("OnceOption", tempOnceOptionNummer);
                editor.putBoolean("autolink", autoLink.isChecked());
                editor.putBoolean("autoRemovePictures", cbRemovePictures.isChecked());
                editor.putBoolean("moveVinkjesToBottom", cbMoveVinkjesToBottom.isChecked());
                editor.putBoolean("doNotShowZeros", cbCalculationList.isChecked());
                editor.putBoolean("checklistTekstDoorhalen", cbChecklist.isChecked());
                editor.putBoolean("transparanteWidget", cbWidget.isChecked());
                editor.putInt("cBoxSetting", cBoxValue);
                editor.putInt("startInSetting", tempStartInSetting);
                editor.putInt("TextSizeCorrectie", tempTextSizeCorrectie);
                editor.putInt("deviceTextSizeCorrectie", tempDeviceTextSizeCorrectie);
                editor.putBoolean("phone", alternatiefToetsenbord);
                editor.putInt("ScrollSpeed", tempScrollSpeed);
                editor.putBoolean("autoBackup", cbAutoBackup.isChecked());
                editor.putBoolean("verwijderMeldingen", rbMeldingenAuto.isChecked());
                // The not-exact radio stands for battery saving, so its state is stored as
                // "saveBattery".
                editor.putBoolean("saveBattery", rbTimeAlarmNotExact.isChecked());
                editor.putBoolean("extraRightMargin", cbSetRightMargintablet.isChecked());
                editor.putBoolean("sdKaartGebruiken", rbOpslagSDcard.isChecked() );
                editor.putBoolean("standaardArchiefBewaardagen", rbArchiefStandaard.isChecked());

                editor.putBoolean("oneHandSetting", rbOnehandOptional.isChecked());
                editor.putBoolean("ShowContactInfoPersons", cbCInfoPersons.isChecked());
                editor.putBoolean("ShowContactInfoLocations", cbCInfoLocations.isChecked());
                editor.putInt("widgetKleur", tempThemeColor);

                // Clearing focus and filling an empty field before reading it lets the parse below
                // work on an all-digit string, e.g. " 045 " is stored as 45.
                etArchiefDagen.clearFocus();//Een leeggemaakt veld weer vullen voordat het wordt opgeslagen
                String s = String.valueOf( etArchiefDagen.getText())
                                .trim();
                if (s.equals( "" )) {
                    etArchiefDagen.setText( String.valueOf( archiefCustomBewaardagen ) );
                } else {
                    int nummer =Integer.parseInt( s );
                    etArchiefDagen.setText( String.valueOf( nummer ) );
                }
                editor.putInt("archiefCustomBewaardagen", Integer.parseInt(String.valueOf( etArchiefDagen.getText())));

                // The sound settings are stored only below Oreo, where the list was built; the URI
                // string is stored only if the list has entries.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    editor.putInt( "alarmsoundnumber", (alarmAangepastNummer) );
                    editor.putBoolean( "standardalarmsound", rbAlarmStandaard.isChecked() );
                    if (alarmSoundList.size() > 0) editor.putString( "alarmsoundstring", (String) (alarmSoundList.get( alarmAangepastNummer ) ) );
                }

                editor.putBoolean("rowminheight", rowMinHeight);
                // commit writes synchronously, so the values are on disk before the cancel click
                // below restarts MainActivity.
                editor.commit();

                // Only part of the settings is mirrored into MainActivity statics; the recurrent
                // and once options, keyboard, auto-backup, notifications, storage, archive,
                // contact info, widget colour and transparency, and sound live only in
                // preferences.
                MainActivity.swipeLeft= tempSwipeLeftOptionNummer;
                MainActivity.showLinks=autoLink.isChecked();
                MainActivity.autoRemovePictures = cbRemovePictures.isChecked();
                MainActivity.moveVinkjesToBottom = cbMoveVinkjesToBottom.isChecked();
                MainActivity.doNotShowZeros = cbCalculationList.isChecked();
                MainActivity.checklistDoorhalen = cbChecklist.isChecked();
                MainActivity.extraRightMargin=cbSetRightMargintablet.isChecked();
                MainActivity.cBoxSetting = cBoxValue;
                MainActivity.startInSetting = tempStartInSetting;
                MainActivity.textSizeCorrectie = tempTextSizeCorrectie;
                // Turns the offset back into an absolute value, e.g. 1 + 2 = 3.
                MainActivity.deviceTextSizeCorrectie = MainActivity.textSizeCorrectie + tempDeviceTextSizeCorrectie;
                MainActivity.regelHoogte=rowMinHeight;
                MainActivity.scrollSpeed = tempScrollSpeed;
                MainActivity.oneHand=rbOnehandOptional.isChecked();
                MainActivity.saveBattery=rbTimeAlarmNotExact.isChecked();
                // Minimal rows get a 36 dp minimum height and a 5 dp right margin in pixels, e.g.
                // density 2.75 gives 99 and 13; normal rows leave both statics as they were.
                if (rowMinHeight) {
                    double scale = getResources().getDisplayMetrics().density;
                    MainActivity.minimumRegelHoogte =(int) (36.0 * scale);
                    MainActivity.rechterMarge=(int) (5.0 * scale);
                }


                // If any Today widgets exist, it calls the provider's onUpdate for them and tells
                // the manager that their list data changed; with no widgets nothing happens.
                final Context context = getApplicationContext();
                appWidgetManager = AppWidgetManager.getInstance(context);
                //Voorbereiding update widgets
                if (appWidgetManager != null) {
                    ComponentName cn = new ComponentName(context, TodayWidgetProvider.class);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(cn);
                    if (widgetIds.length > 0) {
                        TodayWidgetProvider myWidget = new TodayWidgetProvider();
                        myWidget.onUpdate(SettingsActivity.this, appWidgetManager, widgetIds);
                        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.listViewWidget);
                    }
                }

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {//Kon alleen wijzigen indien 23+
                    // Reminders are rescheduled only when the battery/exact choice differs from
                    // the one loaded in onCreate.
                    dbChanged = saveBattery != rbTimeAlarmNotExact.isChecked();
                    if (dbChanged) {
                        DataBase db = new DataBase( SettingsActivity.this );
                        boolean dbOpen = false;
                        try {
                                db.open();
                                dbOpen = true;
                        } catch (Exception e) {
                            // If the database cannot be opened, reminders are left as they are.
                            e.printStackTrace();
                        }
                        if (dbOpen) {
                            // Both item lists are read on the UI thread and the database is closed
                            // before the worker thread starts, so the thread only calls
                            // Support.setReminder on the loaded items.
                            ArrayList<Item> newTodayItems = db.getItems2(0, true, true, true, false, false);
                            ArrayList<Item> afterTodayItems = db.getItems2(0, true, false, true, false, false);
                            db.close();
                            final ArrayList<Item> finalNewTodayItems = newTodayItems;
                            final ArrayList<Item> finalAfterTodayItems = afterTodayItems;
                            Thread thread = new Thread(new Runnable() {//Haal de setReminders van de mainThread
                                @Override
                                public void run() {//Zet voor elk item opnieuw de reminder
                                    int aantalDagenTotNu = ChangeItem.aantalDagenTotNuLocal();
                                    for (int i = 0; i < finalNewTodayItems.size(); i++) {
                                        Support.setReminder( SettingsActivity.this, finalNewTodayItems.get( i ), aantalDagenTotNu );
                                    }
                                    for (int i = 0; i < finalAfterTodayItems.size(); i++) {
                                        Support.setReminder( SettingsActivity.this, finalAfterTodayItems.get( i ), aantalDagenTotNu );
                                    }
                                    // Set only after both loops have run, on the worker thread.
                                    StartActivity.remindersAreSet = true;
                                }

                            } );
                            thread.start();
                        }
                    }
                }

                // The cancel click restarts MainActivity and finishes this screen, so save and
                // cancel leave the same way.
                annuleer.performClick();
            }});

    }

    /**
     * Records the chosen widget colour and paints the colour button and label. Index 0 uses the
     * theme index stored in preferences for drawable and text colour, while the label text always
     * comes from THEMANAME at the chosen index itself.
     */
    private void showWidgetColor(int kleur) {

        tempThemeColor = kleur;
        if (tempThemeColor == 0) {
            int themecolor = voorkeuren.getInt("thema", 3);
            bsetWidgetColor.setBackgroundResource( Constants.THEMACOLORBUTTON[themecolor]);
            tvsetWidgetColorText.setTextColor(Color.parseColor(Constants.TEKSTKLEUR[themecolor]));
        }
        else{
            bsetWidgetColor.setBackgroundResource( Constants.THEMACOLORBUTTON[kleur]);
            tvsetWidgetColorText.setTextColor(Color.parseColor(Constants.TEKSTKLEUR[kleur]));
        }
        tvsetWidgetColorText.setText(Constants.THEMANAME[tempThemeColor]);

        if (cbWidget.isChecked()){
            flSetWidgetColor.setAlpha(0.85f);
        }
        else{
            flSetWidgetColor.setAlpha(1f);
        }

    }


    /**
     * Applies the test field's input type: the phone class for the alternative keyboard, or a
     * signed decimal number type with a key listener that accepts only digits, ".", "," and "-".
     * Commas are accepted because the text watcher turns them into dots.
     */
    private void setKeyboardType(boolean phone){

        if (phone) {
            etTryNumericKeyboard.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else {
            etTryNumericKeyboard.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            DigitsKeyListener dkl = DigitsKeyListener.getInstance("0123456789.,-");//Mogelijk begin met een min...

            etTryNumericKeyboard.setKeyListener(dkl);
        }

    }


    /**
     * Counts first without deleting; with 0 matches nothing is shown, and confirming runs the same
     * count again with deletion turned on.
     */
    private void dialogClearArchive(){
        int aantalal = bepaalAantalArchived(false);
        if (aantalal == 0) return; //Archief is toch al leeg...
        AlertDialog.Builder bldClear = new AlertDialog.Builder(this).
                setTitle(getString( R.string.xset_0560 )).
                setMessage(getString( R.string.xset_0570 )+" "+(String.valueOf(aantalal))+" "+getString(R.string.xset_0580 )).
                setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                bepaalAantalArchived(true);
                                dialog.cancel();
                                }
                }).
                setNegativeButton(R.string.algemeen_0010, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).
                setCancelable(true);
        AlertDialog dialog = bldClear.create();
        dialog.show();
    }

    /**
     * Counts the deleted items whose parent list no longer appears in getShoppingLists, and with
     * doeRemoves deletes each of those records for good and shows the count. The same routine
     * serves both the dry run and the real removal, so the dialog's number and the removed number
     * come from the same rule.
     */
    private int bepaalAantalArchived( boolean doeRemoves ){
        int verwijderAantal = 0;
        SharedPreferences prefs = this.getSharedPreferences( "Preferences", MODE_PRIVATE );
        DataBase db = new DataBase(this);
        db.open();
        ArrayList<Integer> alleLijsten = db.getShoppingLists(false);//Voorbereiding...
        ArrayList<Item> gewisteItems = db.getItemsDeleted(true, 0, (ChangeItem.aantalDagenTotNuLocal() + 1), 0);
        if (doeRemoves) {
            boolean schrijfrechten = (ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED);

            //Verwijder eerst overbodige beelden en opnames
            MainActivity.autoRemovePictures = prefs.getBoolean("autoRemovePictures", true);
            if (MainActivity.autoRemovePictures&&schrijfrechten) {
                db.removeDeletedPictures();
                db.removeDeletedVoiceEnVideoRecordings();
            }//verder met verwijderen regels...
        }
            for (int x=0; x<gewisteItems.size();x++){
                int lijstnummer= gewisteItems.get(x).getParent();
                if (!alleLijsten.contains(lijstnummer)){//Deze is wel gewist
                    if (doeRemoves){
                        db.deleteEntryReal(gewisteItems.get(x).getRecordnr());
                    }
                    verwijderAantal++;
                }
            }
        db.close();
        if (doeRemoves){
            Toast.makeText( this, getString( R.string.xset_0590 )+" " +verwijderAantal, Toast.LENGTH_LONG).show();
        }
        return verwijderAantal;

    }

    /**
     * Returns the free bytes usable at the path as block size times available blocks, e.g. 4096 ×
     * 250000 = 1,024,000,000, or -1 when StatFs rejects the path. The long getters are used from
     * API 18 on and the int ones before that.
     */
    private long checkFreeSpace(File destinationPath){
        long bytesAvailable=0;
        long blockSize;
        long availableBlocks;
        StatFs stat;
        try {
            stat = new StatFs( destinationPath.getAbsolutePath() );
        }

        catch (IllegalArgumentException e) {
            return -1;
        }
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
            blockSize=stat.getBlockSizeLong();
            availableBlocks=stat.getAvailableBlocksLong();
        }
        else{
            blockSize=stat.getBlockSize();
            availableBlocks=stat.getAvailableBlocks();
        }
        bytesAvailable=blockSize*availableBlocks;
        return bytesAvailable;
    }

    /**
     * Inflates the progress layout and shows it as an untitled, transparent dialog that a touch
     * outside cannot close. It assigns title, progress and counter, and counter is looked up with
     * the same id as progress.
     */
    private void createDialog(){

        moveFiles = View.inflate(this, R.layout.move_files, null);
        progress=(TextView) moveFiles.findViewById(R.id.tvMoveFilesProgress);
        title=(TextView) moveFiles.findViewById( R.id.tvMoveFilesTitle );
        title.setTextSize( MainActivity.textSizeCorrectie + 15 );
        counter=(TextView) moveFiles.findViewById(R.id.tvMoveFilesProgress);
        counter.setTextSize( MainActivity.textSizeCorrectie + 15 );
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(moveFiles);
        dialog.show();

    }

    /**
     * Without write permission the clean and copy sections are hidden and no scan runs; otherwise
     * a new BepaalOngebruikteBestanden refreshes the counts and labels.
     */
    private void checkBestanden(){
        if (ContextCompat.checkSelfPermission( SettingsActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            bHandmatigOpschonen.setVisibility(View.GONE);
            llCopyExternalAtt.setVisibility(View.GONE);
        }
        else{
            BepaalOngebruikteBestanden bepaalOngebruikteBestanden = new BepaalOngebruikteBestanden();
            bepaalOngebruikteBestanden.execute();
        }
    }

    /**
     * Cancels the previous toast before showing the no-sound message, so repeated failures show
     * one toast.
     */
    private void showNoAlarmSoundMessage () {
        if(mToast != null){
            mToast.cancel();
        }
        mToast=Toast.makeText(this, getString(R.string.xset_0062), Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Sets up the themed toolbar with an arrow that follows RTL. Both a tap on the bar and on its
     * arrow call onBackPressed, which ends in the cancel path; status and navigation bar colours
     * are set only from API 21 on.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById( R.id.SETToolbar);
        toolbar.setTitle( getString(R.string.title_activity_settings ));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);
        if (MainActivity.rtl) toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white_rtl);
        else toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_normal_size_white);
        toolbar.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor(Constants.statusBarColor[themeUtils.sTheme]));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        toolbar.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {//Klik op de toolbar werkt als de terugknop
                onBackPressed();
            }
        }));

        toolbar.setNavigationOnClickListener((new View.OnClickListener() {//Bepaal wat er gebeurt als hij aangeklikt wordt...
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        getMenuInflater().inflate( R.menu.settings, menu );
        return true;
    }


    /**
     * Home behaves like back. The defaults item only moves controls to their default states, which
     * the listeners copy into the temp fields; nothing is stored until save is pressed.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_standaard_settings:
                rbAllNotes.setChecked(true);
                rbs3.setChecked(true);
                cbToday.setChecked(true);
                cbAllNotes.setChecked( false );
                cbPersons.setChecked( false );
                cbLocations.setChecked( false );
                autoLink.setChecked(true);
                cbRemovePictures.setChecked(true);
                cbMoveVinkjesToBottom.setChecked(false);
                cbCalculationList.setChecked(false);
                cbChecklist.setChecked(true);
                cbWidget.setChecked(false);
                // Widget colour goes back to index 0, meaning it follows the app theme.
                showWidgetColor(0);
                rbAlarmStandaard.setChecked(true);
                rbrhNormaal.setChecked(true);
                rbNormal.setChecked(true);
                rbSetKeyboardDefault.setChecked(true);
                rbSetScrollSpeedNormal.setChecked(true);
                rbMeldingenAuto.setChecked(false);
                rbr2.setChecked(true);
                rbo1.setChecked(true);
                cbSetRightMargintablet.setChecked(false);
                rbOpslagApparaat.setChecked(true);
                rbArchiefStandaard.setChecked(true);
                etArchiefDagen.setText("92");
                rbOnehandNormal.setChecked(true);
                cbCInfoPersons.setChecked(true);
                cbCInfoLocations.setChecked(true);
                // Same version rule as the saveBattery default in onCreate: battery saving below
                // Q, exact alarms from Q on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    rbTimeAlarmNotExact.setChecked( true );
                }
                else{
                    rbTimeAlarmExact.setChecked(true);
                }
                // Auto-backup defaults to on only while write permission is granted.
                schrijfrechten = (ContextCompat.checkSelfPermission(SettingsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (schrijfrechten) cbAutoBackup.setChecked(true);
                else cbAutoBackup.setChecked( false );
                // The two size corrections are set directly and the preview is redrawn here,
                // because the device offset has no radio group, and rbNormal may already be
                // checked, in which case its listener would not run.
                tempDeviceTextSizeCorrectie = 0;
                tempTextSizeCorrectie = 0;
                bDeviceCorrectie.setText(getString(R.string.xset_0108) + " = " + tempDeviceTextSizeCorrectie);
                tvVoorbeeld.setTextSize(tempTextSizeCorrectie + 16 + tempDeviceTextSizeCorrectie);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private static final String KEY_ALARMNUMMER = "alarmnummer";
    private static final String KEY_REGELHOOGTE = "regelhoogte";

    /**
     * Only the alarm index and row height go into the bundle; onCreate reads them back and sets
     * eersteKeer to false so preferences do not overwrite them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate after a configuration change.
        outState.putInt(KEY_ALARMNUMMER, alarmAangepastNummer );
        outState.putBoolean(KEY_REGELHOOGTE, rowMinHeight);

    }


    /**
     * Back goes through the cancel click, which restarts MainActivity without saving, and then
     * finishes.
     */
    @Override
    public void onBackPressed() {

        annuleer.performClick();
        finish();

    }

    /**
     * Handles only request code 1 from the auto-backup checkbox; an empty result array or a denial
     * unchecks the box, and a grant leaves it checked.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode,
                                           String permissions[], int[] grantResults ) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    cbAutoBackup.setChecked(false);
                }
                return;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        checkBestanden();//Als je uit settings terugkeert wegens bijvoorbeeld meer rechten
    }

    /**
     * Lists only the regular, readable, non-hidden files directly in the folder whose names
     * contain a dot and contain neither of two string resources. Subfolders are skipped, so the
     * ObvaVik root listing does not count the media folders inside it; the result is null when the
     * path is not a readable directory, as File.listFiles defines.
     */
    private File[] getListOfFiles(File mainPath) {
        FileFilter filter = new FileFilter() {
            public boolean accept(File f) {
                return !f.isDirectory() && f.canRead()&&!f.isHidden()&&
                        f.getName().contains( "." ) &&//Alleen bestanden met een extensie
                        !(f.getName().contains( getString(R.string.jbr_0125)))&&
                        !(f.getName().contains(getString(R.string.jbr_0130)));
            }
        };

        File[] subFiles = mainPath.listFiles(filter);
        return subFiles;
    }

    /**
     * Copies the whole source file into dst through channel transferTo; the nested finally blocks
     * close the output and then the input stream, even when the transfer throws.
     */
    private void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * Background scan that fills the counts, byte sizes and file lists the storage buttons rely
     * on, then labels those buttons on the UI thread.
     */
    private class BepaalOngebruikteBestanden extends AsyncTask<File, Integer, Long> {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Long doInBackground(File... param) {
            // Device and SD counts are taken only when a card is marked present and its path is
            // stored; otherwise the fields keep their earlier values, which start at 0.
            if(voorkeuren.getBoolean("sdKaartAaanwezig", false)) {
                String sdCardPadNaam = voorkeuren.getString("sdCardPath", "");
                if (sdCardPadNaam != null && !"".equals( sdCardPadNaam )) {
                    Support.getImagePath(voorkeuren);
                    Support.getVoicePath(voorkeuren);
                    Support.getVideoPath(voorkeuren);
                    Support.getAttachmentPath(voorkeuren);

                    // The device side is scanned under Constants.EXTERNAL_STORAGE_DIRECTORY: the
                    // ObvaVik root plus its images, voice, video and Attachments folders, the same
                    // five folders MoveFiles moves.
                    File OBVAVIK = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
                    File FORANYLISTIMAGESDIR = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik/ObvaVik Images");
                    File FORANYLISTVOICERECORDINGSDIR = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik/ObvaVik Voice recordings");
                    File FORANYLISTVIDEORECORDINGSDIR = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik/ObvaVik Video recordings");
                    File FORANYLISTATTACHMENTSDIR = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik/Attachments");

                    File[] bestanden = getListOfFiles(OBVAVIK);
                    File[] fotos = getListOfFiles(FORANYLISTIMAGESDIR);
                    File[] voice = getListOfFiles(FORANYLISTVOICERECORDINGSDIR);
                    File[] video = getListOfFiles(FORANYLISTVIDEORECORDINGSDIR);
                    File[] bijlagen = getListOfFiles(FORANYLISTATTACHMENTSDIR);
                    aantalDevice = bepaalAantalFiles(bestanden, fotos, voice, video, bijlagen);//Afzonderlijk om ook bij 0 netjes terug te komen
                    bytesDevice = bepaalAantalBytes(bestanden, fotos, voice, video, bijlagen);

                    // The same five folders are scanned again under the stored SD card path.
                    OBVAVIK = new File(new File(sdCardPadNaam), "ObvaVik");
                    FORANYLISTIMAGESDIR = new File(new File(sdCardPadNaam), "ObvaVik/ObvaVik Images");
                    FORANYLISTVOICERECORDINGSDIR = new File(new File(sdCardPadNaam), "ObvaVik/ObvaVik Voice recordings");
                    FORANYLISTVIDEORECORDINGSDIR = new File(new File(sdCardPadNaam), "ObvaVik/ObvaVik Video recordings");
                    FORANYLISTATTACHMENTSDIR = new File(new File(sdCardPadNaam), "ObvaVik/Attachments");

                    bestanden = getListOfFiles(OBVAVIK);
                    fotos = getListOfFiles(FORANYLISTIMAGESDIR);
                    voice = getListOfFiles(FORANYLISTVOICERECORDINGSDIR);
                    video = getListOfFiles(FORANYLISTVIDEORECORDINGSDIR);
                    bijlagen = getListOfFiles(FORANYLISTATTACHMENTSDIR);
                    aantalSDcard = bepaalAantalFiles(bestanden, fotos, voice, video, bijlagen);
                    bytesSDcard = bepaalAantalBytes(bestanden, fotos, voice, video, bijlagen);


                }
            }
            // The cast assumes Support.getUnusedPhotos returns an ArrayList; the fields written
            // here are read on the UI thread in onPostExecute.
            nietGebruikteFiles = (ArrayList<DirEntry>) Support.getUnusedPhotos(SettingsActivity.this, voorkeuren);
            externalAttachments = Support.getExternalAttachments(SettingsActivity.this);

            // The byte total of the unused files becomes the task result, and the attachment total
            // goes into totalExtAtt for the free-space check before copying.
            long total = 0;
            for (int i = 0; i < nietGebruikteFiles.size(); i++) {
                DirEntry file = nietGebruikteFiles.get(i);
                total += file.getSize();
            }

                totalExtAtt=0;
                for (int i = 0; i < externalAttachments.size(); i++) {
                    DirEntry file = externalAttachments.get(i);
                    totalExtAtt += file.getSize();
            }

            return total;
        }

            /**
             * Labels the copy button with the attachment count and size, and shows the clean
             * button with a singular or plural text only when there are files; the two move
             * buttons get singular text for exactly one file and plural text otherwise, including
             * 0.
             */
            @Override
            protected void onPostExecute(Long result) {
                String overigeBijlagen=getString(R.string.jset_0020) + " "+(externalAttachments.size())+" " +
                        getString(R.string.jset_0025)+ " (" +readableFileSize(totalExtAtt) + ").";
                //Bijlagen buiten de ObvaVik directory
                bCopyExternalAttachments.setText(overigeBijlagen);

                if (nietGebruikteFiles.size() == 0) {
                    bHandmatigOpschonen.setVisibility(View.GONE);//Verwijderen overbodige mediafiles
                } else {
                    String html;
                    if (nietGebruikteFiles.size() == 1) {
                        html = getString(R.string.jset_0005) + "\n ("
                                + (nietGebruikteFiles.size()) + " " + getString(R.string.jset_0015) + " " + readableFileSize(result) + ")";
                    } else {
                        html = getString(R.string.jset_0005) + "\n ("
                                + (nietGebruikteFiles.size()) + " " + getString(R.string.jset_0010) + " " + readableFileSize(result) + ")";
                    }
                    bHandmatigOpschonen.setText(html);
                    bHandmatigOpschonen.setVisibility(View.VISIBLE);//Verwijderen overbodige mediafiles
                }



                String Mediafiles1;
                String Mediafiles2;

                if (aantalDevice==1){
                    Mediafiles1=getString( R.string.xset_0360 )+" 1 "+getString( R.string.xset_0370 )+" "+
                            getString( R.string.xset_0390 )+" ("+(readableFileSize(bytesDevice)+").");
                }
                else{
                    Mediafiles1=getString( R.string.xset_0375 )+" "+(String.valueOf(aantalDevice))+" "+getString( R.string.xset_0380 )+" "+
                            getString( R.string.xset_0395 )+" ("+(readableFileSize(bytesDevice))+").";
                }

                bDeviceToSDcard.setText(Mediafiles1);

                if (aantalSDcard==1){
                    Mediafiles2=getString( R.string.xset_0360 )+" 1 "+getString( R.string.xset_0370 )+" "+
                            getString( R.string.xset_0400 )+" ("+(readableFileSize(bytesSDcard)+").");
                }
                else{
                    Mediafiles2=getString( R.string.xset_0375 )+" "+(String.valueOf(aantalSDcard))+" "+getString( R.string.xset_0380 )+" "+
                            getString( R.string.xset_0405 )+" ("+(readableFileSize(bytesSDcard))+").";
                }

                bSdcardToDevice.setText(Mediafiles2);
            }
        /**
         * Scales a byte count to the largest 1024-based unit not above it, e.g. 1536 gives log
         * ratio 1.05, so group 1 and "1.5 kByte". Zero or negative sizes return "0", and the
         * grouping separator in "#,##0.#" follows the default locale.
         */
        public String readableFileSize(long size) {
            if (size <= 0) return "0";
            String[] units = new String[]{"Byte", "kByte", "MByte", "GByte", "TByte"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            DecimalFormat formatter = new DecimalFormat("#,##0.#");
            return formatter.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }


        /**
         * Adds up the lengths of the five listings; a null listing counts as 0, so a missing
         * folder does not throw.
         */
        private int bepaalAantalFiles (File[] files, File[] photos, File[] voice, File[] video, File[] attachments) {
            int length=0;
            if (files!=null) length+=files.length;
            if (photos!=null) length+=photos.length;
            if (voice!=null) length+=voice.length;
            if (video!=null) length+=video.length;
            if (attachments!=null) length+=attachments.length;
            return length;
        }


        /**
         * Adds up the file lengths of the five listings, skipping null listings and any entry that
         * is not a regular file.
         */
        private long bepaalAantalBytes (File[] files, File[] photos, File[] voice, File[] video, File[] attachments) {
            long length=0;
            if (files!=null) {
                for (int i=0; i<files.length; i++){
                    if (files[i].isFile()) length+=files[i].length();
                }
            }
            if (photos!=null) {
                for (int i=0; i<photos.length; i++){
                    if (photos[i].isFile()) length+=photos[i].length();
                }
            }
            if (voice!=null) {
                for (int i=0; i<voice.length; i++){
                    if (voice[i].isFile()) length+=voice[i].length();
                }
            }
            if (video!=null) {
                for (int i=0; i<video.length; i++){
                    if (video[i].isFile()) length+=video[i].length();
                }
            }
            if (attachments!=null) {
                for (int i=0; i<attachments.length; i++){
                    if (attachments[i].isFile()) length+=attachments[i].length();
                }
            }
            return length;
        }

        }

    /**
     * Moves the ObvaVik root files and its four media folders from one base directory to another,
     * file by file, then rewrites the stored paths in the database.
     */
    private class MoveFiles extends AsyncTask<File, Integer, Integer> {

        File moveFrom;
        File moveTo;
        public MoveFiles(File moveFrom, File moveTo) {

            this.moveFrom = moveFrom;
            this.moveTo = moveTo;
        }
        @Override
        protected void onPreExecute() {
            // Orientation is locked while the move runs only when MainActivity allows rotation;
            // the busy labels on both buttons are set inside the same branch.
            if (MainActivity.isOrientationEnabled) {
                SettingsActivity.this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LOCKED );

                bDeviceToSDcard.setText(getString(R.string.xbr_0040));
                bSdcardToDevice.setText(getString(R.string.xbr_0040));
            }
        }

        @Override
        protected Integer doInBackground(File... param) {

            File moveFromOBVAVIK = new File(moveFrom, "ObvaVik");
            File moveFromFORANYLISTIMAGESDIR = new File(moveFrom, "ObvaVik/ObvaVik Images");
            File moveFromFORANYLISTVOICERECORDINGSDIR = new File(moveFrom, "ObvaVik/ObvaVik Voice recordings");
            File moveFromFORANYLISTVIDEORECORDINGSDIR = new File(moveFrom, "ObvaVik/ObvaVik Video recordings");
            File moveFromFORANYLISTATTACHMENTSDIR = new File(moveFrom, "ObvaVik/Attachments");

            File moveToOBVAVIK = new File(moveTo, "ObvaVik");
            File moveToFORANYLISTIMAGESDIR = new File(moveTo, "ObvaVik/ObvaVik Images");
            File moveToFORANYLISTVOICERECORDINGSDIR = new File(moveTo, "ObvaVik/ObvaVik Voice recordings");
            File moveToFORANYLISTVIDEORECORDINGSDIR = new File(moveTo, "ObvaVik/ObvaVik Video recordings");
            File moveToFORANYLISTATTACHMENTSDIR = new File(moveTo, "ObvaVik/Attachments");

            // All four subfolders are created on both sides before listing. mkdirs also creates
            // the ObvaVik root as their parent.
            if (!moveFromFORANYLISTIMAGESDIR.exists()) {
                moveFromFORANYLISTIMAGESDIR.mkdirs();
            }
            if (!moveToFORANYLISTIMAGESDIR.exists()) {
                moveToFORANYLISTIMAGESDIR.mkdirs();
            }
            if (!moveFromFORANYLISTVOICERECORDINGSDIR.exists()) {
                moveFromFORANYLISTVOICERECORDINGSDIR.mkdirs();
            }
            if (!moveToFORANYLISTVOICERECORDINGSDIR.exists()) {
                moveToFORANYLISTVOICERECORDINGSDIR.mkdirs();
            }
            if (!moveFromFORANYLISTVIDEORECORDINGSDIR.exists()) {
                moveFromFORANYLISTVIDEORECORDINGSDIR.mkdirs();
            }
            if (!moveToFORANYLISTVIDEORECORDINGSDIR.exists()) {
                moveToFORANYLISTVIDEORECORDINGSDIR.mkdirs();
            }
            if (!moveFromFORANYLISTATTACHMENTSDIR.exists()) {
                moveFromFORANYLISTATTACHMENTSDIR.mkdirs();
            }
            if (!moveToFORANYLISTATTACHMENTSDIR.exists()) {
                moveToFORANYLISTATTACHMENTSDIR.mkdirs();
            }


            File[] bestanden = getListOfFiles(moveFromOBVAVIK);
            File[] fotos = getListOfFiles(moveFromFORANYLISTIMAGESDIR);
            File[] voice = getListOfFiles(moveFromFORANYLISTVOICERECORDINGSDIR);
            File[] video = getListOfFiles(moveFromFORANYLISTVIDEORECORDINGSDIR);
            File[] bijlagen = getListOfFiles(moveFromFORANYLISTATTACHMENTSDIR);
            int aantalFoutGegaan=0;
            int aantal = 0;

            if (bestanden != null) {
                for (int i = 0; i < bestanden.length; i++) {
                    File oudBestand = bestanden[i];
                    final File nieuwBestand = new File(moveToOBVAVIK, oudBestand.getName());

                    // A file whose name already exists at the target is not overwritten; it counts
                    // as failed and stays at the source. After a successful copy the source is
                    // deleted, and an IOException counts as failed and skips to the next file.
                    if (!nieuwBestand.exists()) {
                        try {
                            copy(oudBestand, nieuwBestand);
                            oudBestand.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            aantalFoutGegaan++;
                            continue;
                        }

                        // One count runs across all five folders; each new total is posted to the
                        // UI thread because views may not be changed from this worker thread.
                        aantal++;
                        final int finalAantal = aantal;
                        SettingsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setText( String.valueOf( finalAantal ) );
                            }

                        });



                    }
                    else aantalFoutGegaan++;
                }
            }


            if (fotos != null) {
                for (int i = 0; i < fotos.length; i++) {
                    File oudFoto = fotos[i];
                    final File nieuwFoto = new File(moveToFORANYLISTIMAGESDIR, oudFoto.getName());

                    if (!nieuwFoto.exists()) {
                        try {
                            copy(oudFoto, nieuwFoto);
                            oudFoto.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            aantalFoutGegaan++;
                            continue;
                        }

                        aantal++;
                        final int finalAantal = aantal;
                        SettingsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setText( String.valueOf( finalAantal ) );
                            }

                        });



                    }
                    else aantalFoutGegaan++;
                }
            }
            if (voice != null) {
                for (int i = 0; i < voice.length; i++) {
                    File oudVoice = voice[i];
                    final File nieuwVoice = new File(moveToFORANYLISTVOICERECORDINGSDIR, oudVoice.getName());

                    if (!nieuwVoice.exists()) {
                        try {
                            copy(oudVoice, nieuwVoice);
                            oudVoice.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            aantalFoutGegaan++;
                            continue;
                        }

                        aantal++;
                        final int finalAantal = aantal;
                        SettingsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setText( String.valueOf( finalAantal ) );
                            }

                        });



                    }
                    else aantalFoutGegaan++;
                }
            }
            if (video != null) {
                for (int i = 0; i < video.length; i++) {
                    File oudVideo = video[i];
                    final File nieuwVideo = new File(moveToFORANYLISTVIDEORECORDINGSDIR, oudVideo.getName());

                    if (!nieuwVideo.exists()) {
                        try {
                            copy(oudVideo, nieuwVideo);
                            oudVideo.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            aantalFoutGegaan++;
                            continue;
                        }

                        aantal++;
                        final int finalAantal = aantal;
                        SettingsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setText( String.valueOf( finalAantal ) );
                            }

                        });


                    }
                    else aantalFoutGegaan++;
                }
            }
            if (bijlagen != null) {
                for (int i = 0; i < bijlagen.length; i++) {
                    File oudBijlage = bijlagen[i];
                    final File nieuwBijlage = new File(moveToFORANYLISTATTACHMENTSDIR, oudBijlage.getName());

                    if (!nieuwBijlage.exists()) {
                        try {
                            copy(oudBijlage, nieuwBijlage);
                            oudBijlage.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            aantalFoutGegaan++;
                            continue;
                        }

                        aantal++;
                        final int finalAantal = aantal;
                        SettingsActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setText( String.valueOf( finalAantal ) );
                            }

                        });



                    }
                    else aantalFoutGegaan++;
                }
            }

            DataBase db = new DataBase(SettingsActivity.this);//Ook wijzigingen aan de database
            db.open();
            // Replaces the old ObvaVik root path with the new one in the database after every
            // folder has been handled.
            db.replacepath(moveFromOBVAVIK.getPath(), moveToOBVAVIK.getPath());
            db.close();
            try {
                // The one-second pause before returning keeps the progress dialog up at least that
                // long, even for a move with nothing to do.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            return aantalFoutGegaan;
            }

        /**
         * Reports the number of failed files when there is at least one, closes the dialog,
         * unlocks rotation if it was locked, and rescans so the button labels show the new counts.
         */
        @Override
        protected void onPostExecute( Integer aantalFoutGegaan) {
            if (aantalFoutGegaan>0){
                Toast.makeText( SettingsActivity.this, getString(R.string.xset_0440)+" "+ (aantalFoutGegaan), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
            if (MainActivity.isOrientationEnabled) {
                SettingsActivity.this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            BepaalOngebruikteBestanden bepaalOngebruikteBestanden = new BepaalOngebruikteBestanden();
            bepaalOngebruikteBestanden.execute();
            }
    }


    /**
     * Copies each attachment reported outside the app folder into ObvaVik/Attachments and points
     * its item record to the new file; the original files are left where they are.
     */
    private class KopieerBijlagen extends AsyncTask<File, Integer, Integer> {

        File nieuwePlek;

        public KopieerBijlagen(File nieuwePlek) {

            this.nieuwePlek = nieuwePlek;

        }
        @Override
        protected void onPreExecute() {
            if (MainActivity.isOrientationEnabled) {
                SettingsActivity.this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LOCKED );
            }
        }

        @Override
        protected Integer doInBackground(File... param) {

            File moveFolder = nieuwePlek;
            if (!moveFolder.exists()) {
                moveFolder.mkdirs();
            }

            // The database stays open for the whole loop, so each item can be repointed right
            // after its file is copied.
            DataBase db = new DataBase(SettingsActivity.this);//Even voorbereiden...
            db.open();
            int aantalAlFoutGegaan = 0;
            int aantalAlKopie = 0;

            if (externalAttachments!=null) {
                for (int y = 0; y < externalAttachments.size(); y++) {
                    File oudB = new File( externalAttachments.get( y ).getPath() );
                    final File nieuwB = new File( moveFolder, oudB.getName() );

                    // A new target is copied and its item repointed. An existing target of a
                    // different length counts as failed, while one of the same length is treated
                    // as an earlier copy and only the item path is changed.
                    if (!nieuwB.exists() ) {
                         try {
                             copy( oudB, nieuwB );
                             Item temp = db.getSingleItem( externalAttachments.get( y ).getStoreLoc(), false );
                             // updateName keeps the item's name, picture and document and changes
                             // only the attachment path to the new absolute path.
                             db.updateName( temp.getRecordnr(), temp.getName(), temp.getPicture(), temp.getDocument(), nieuwB.getAbsolutePath() );
                         } catch (IOException e) {
                                    e.printStackTrace();
                                    aantalAlFoutGegaan++;
                                    continue;
                                }
                     }
                    else {//Niet overschrijven
                        if (oudB.length()!=nieuwB.length()){
                            aantalAlFoutGegaan++;
                            continue;//check bestandsgrootte, soms is er al eerder overgezet
                       }
                       else{//dezelfde bestandsgrootte, alleen het pad aanpassen
                          Item temp = db.getSingleItem( externalAttachments.get( y ).getStoreLoc(), false );
                          db.updateName( temp.getRecordnr(), temp.getName(), temp.getPicture(), temp.getDocument(), nieuwB.getAbsolutePath() );
                        }
                    }
                    // The progress count covers both copied files and files that only had their
                    // path changed.
                    aantalAlKopie++;
                    final int finalAantal = aantalAlKopie;
                    SettingsActivity.this.runOnUiThread( new Runnable() {
                        public void run() {
                            progress.setText( String.valueOf( finalAantal ) );
                        }
                    } );
                }
            }
            db.close();
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        return aantalAlFoutGegaan;
        }

        /**
         * Same finish as MoveFiles: reports failures, closes the dialog, unlocks rotation, and
         * rescans so the copy button shows how many outside attachments remain.
         */
        @Override
        protected void onPostExecute( Integer aantalAlFoutGegaan) {
            if (aantalAlFoutGegaan>0){
                Toast.makeText( SettingsActivity.this, getString(R.string.xset_0440)+" "+ (aantalAlFoutGegaan), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
            if (MainActivity.isOrientationEnabled) {
                SettingsActivity.this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            BepaalOngebruikteBestanden bepaalOngebruikteBestanden = new BepaalOngebruikteBestanden();
            bepaalOngebruikteBestanden.execute();
        }
    }

    }
