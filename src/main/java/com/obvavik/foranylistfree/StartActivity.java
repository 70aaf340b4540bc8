/*
 * Entry activity that decides, on each launch, which screen to open, and prepares device settings,
 * notification channels, a daily alarm and reminders first. onCreate first drops duplicate
 * launcher starts and stops any running recording. It then calls setDeviceVariabelen, which loads
 * the preferences the later steps read, and shows a privacy dialog until it is accepted. After
 * that it creates the channels, schedules a repeating broadcast to NotificationPublisher and
 * starts a background thread that sets reminders once per process. Finally it reads the launch
 * intent's extras and routes to TransferDataActivity, ReceiveDataActivity or MainActivity, filling
 * "sleutel" extras and static MainActivity scroll state (bepaalPad builds that state for a
 * shortcut's list), then finishes itself.
 */
package com.obvavik.foranylistfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Has no screen of its own: every path through onCreate either finishes, waits on the privacy
 * dialog, or starts another activity and finishes.
 */
public class StartActivity extends Activity
{
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    /**
     * Assigned by setDeviceVariabelen before onCreate first reads it, and assigned again by
     * setNotificationChannel; both times it is the "Preferences" file.
     */
    SharedPreferences voorkeuren;
    /**
     * Three ARGB values with the same RGB; the outer two carry alpha 0xaa and the middle one is
     * fully opaque.
     */
    public static int []dividerColors = {0xaac23b3b, 0xFFC23B3B, 0xaac23b3b};
    /**
     * Static, so it lasts as long as the process: each onCreate starts the reminder thread again
     * until that thread has finished both of its loops and set this to true.
     */
    public static boolean remindersAreSet = false;
    /**
     * Set to true only in the group-widget branch of onCreate, together with positieInWidget.
     */
    public static boolean vanuitWidgetGestart = false;
    public static int positieInWidget = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // voorkomt meerdere keren starten opgeroepen via launcher
        if (!isTaskRoot() && (android.os.Build.VERSION.SDK_INT > 19)) {
                if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    if (getIntent().getAction() != null) {
                        if (getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                            MainActivity.herStart = true;
                            finish();
                            return;
                        }
                    }
                }
        }

        // voorkomt zwart venster bij wisselen tussen schermen
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

        // zorgt dat een lopende opname wordt opgeslagen
        if (VoiceRecording.opnameLoopt && Support.isMyServiceRunning(this, RecordingService.class)) {
            stopService(new Intent(this, RecordingService.class));
            VoiceRecording.opnameLoopt = false;
            Toast.makeText(this, getString(R.string.jsa_0045), Toast.LENGTH_LONG).show();
        }

        System.gc();
        // Must come before the next line, because it is what assigns voorkeuren; reading the
        // preference first would hit a null field.
        setDeviceVariabelen();
        // Returns before anything else is set up; after acceptance the dialog calls recreate(), so
        // the whole onCreate runs again with the flag set.
        if (!voorkeuren.getBoolean("PrivacyPolicyGelezen", false)) {toonPrivacyPolicy(); return;}

        BackupRestore.noAutoBackup = false;

        // zet notification channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26 (O), so older devices skip the channel
            // setup.
            setNotificationChannel();
        }

        // dagelijks alarm om 00:01 vanaf morgen, niet gezet als het nu tussen 0 en 1 uur is
        Calendar calendar = Calendar.getInstance();
        // Worked example: at 14:30 on day D, 86400000 ms moves the calendar to D+1 14:30, and the
        // next two sets give D+1 00:01. Seconds and milliseconds keep their current values.
        // Between 00:00 and 00:59 magStarten is false and this launch schedules nothing.
        boolean magStarten = true;
        if (calendar.get(Calendar.HOUR_OF_DAY) < 1) {
            magStarten = false;
        }
        calendar.setTimeInMillis(calendar.getTimeInMillis() + 86400000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 1);

        alarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent publisherIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
        // Request code 0 with the same component gives an equal PendingIntent on every launch, and
        // FLAG_UPDATE_CURRENT reuses it. setRepeating with an equal PendingIntent replaces the
        // earlier alarm instead of adding another.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, publisherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (magStarten) {
            try {
                alarmMgr.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY,
                        alarmIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Device error: Alarm manager is not working properly!!", Toast.LENGTH_LONG).show();
                boolean alarmUp;
                // FLAG_NO_CREATE makes getBroadcast return null instead of creating one when no
                // matching PendingIntent exists; the activity only finishes in that null case.
                alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), 0,
                        publisherIntent,
                        PendingIntent.FLAG_NO_CREATE) != null);
                if (!alarmUp) {
                    finish();
                    return;
                }
            }
        }

        if (!remindersAreSet) {
            boolean gelukt = false;
            // If open() throws, gelukt stays false, and both the saveBattery load and the reminder
            // thread are skipped for this launch.
            DataBase dataBase = new DataBase(this);
            try {
                dataBase.open();
                gelukt = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gelukt) {

                // spaarstand standaard aan bij lagere Android versies
                if (Build.VERSION.SDK_INT < 29) MainActivity.saveBattery = voorkeuren.getBoolean("saveBattery", true);
                else MainActivity.saveBattery = voorkeuren.getBoolean("saveBattery", false);

                // verzamelingen moeten definitief worden
                final ArrayList<Item> finalNewTodayItems = dataBase.getItems2(0, true, true, true, false, false);
                final ArrayList<Item> finalAfterTodayItems = dataBase.getItems2(0, true, false, true, false, false);
                dataBase.close();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Computed once and passed to every setReminder call, so all items in both
                        // lists are scheduled against the same day count.
                        int aantalDagen = ChangeItem.aantalDagenTotNuLocal();
                        for (int i = 0; i < finalNewTodayItems.size(); i++) {
                            Support.setReminder(StartActivity.this, finalNewTodayItems.get(i), aantalDagen);
                        }
                        for (int i = 0; i < finalAfterTodayItems.size(); i++) {
                            Support.setReminder(StartActivity.this, finalAfterTodayItems.get(i), aantalDagen);
                        }
                        // Reached only if both loops finish; an exception inside setReminder ends
                        // the thread with the flag still false, so the next launch tries again.
                        remindersAreSet = true;
                    }
                });
                thread.start();
            }
        }

        // Reset on every routed start, before any branch below starts MainActivity.
        MainActivity.locked = false;
        MainActivity.hideCrossed = false;

        Intent intent = getIntent();
        boolean CheckShortCut = false;
        boolean heute = false;
        boolean alleNotizen = false;
        boolean tekst = false;
        boolean groep = false;
        int ShortCutRecordnummer = -1;
        int ShortCutType = -1;
        int recordnummer = 0;
        boolean falFree = false;
        boolean falPaid = false;
        // Each extra keeps its default when absent: booleans false, the two shortcut numbers -1
        // and recordnummer 0.
        if (intent != null) {
            CheckShortCut = intent.getBooleanExtra("CheckShortCut", false);
            heute = intent.getBooleanExtra("heute", false);
            alleNotizen = intent.getBooleanExtra("alleNotizen", false);
            tekst = intent.getBooleanExtra("tekst", false);
            groep = intent.getBooleanExtra("groep", false);
            ShortCutRecordnummer = intent.getIntExtra("ShortCutRecordnummer", -1);
            ShortCutType = intent.getIntExtra("ShortCutType", -1);
            recordnummer = intent.getIntExtra("recordnummer", 0);
            falFree = intent.getBooleanExtra("FALFREE", false);
            falPaid = intent.getBooleanExtra("FALPAID", false);
        }
        // Checked first, so FALPAID wins over FALFREE and over every shortcut or widget extra.
        if (falPaid) {
            Intent i = new Intent(this, TransferDataActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }
        if (falFree) {
            MainActivity.herStart = true;
            // The data URI of the launching intent is handed to ReceiveDataActivity unchanged.
            Uri uri = intent.getData();
            Intent i = new Intent(this, ReceiveDataActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setData(uri);
            startActivity(i);
            finish();
            return;
        }

        // Below, ShortCutType sets the "sleutel" extras. Types 1, 5 and 6 give sleutel1 -2 with
        // sleutel3 false and sleutel4 true. Type 2 gives -3 with both true. Types 3, 4 and 7 give
        // 0 with both false. Type 8 is like 3 but also adds menuoptiecode 1 and drops any record
        // number. Unknown types give 0 and put no sleutel3 or sleutel4 extras.
        if (CheckShortCut) {
            Intent i = new Intent(StartActivity.this, MainActivity.class);
            if (heute) {
               i.putExtra("sleutel2",true);
            } else {
                i.putExtra("sleutel2", false);
            }

            int sleutel1 = 0;
            switch (ShortCutType) {
                case 1:
                    sleutel1 = -2;
                    i.putExtra("sleutel3", false);
                    i.putExtra("sleutel4", true);
                    break;
                case 2:
                    sleutel1 = -3;
                    i.putExtra("sleutel3", true);
                    i.putExtra("sleutel4", true);
                    break;
                case 3:
                    sleutel1 = 0;
                    i.putExtra("sleutel3", false);
                    i.putExtra("sleutel4", false);
                    break;
                case 4:
                    sleutel1 = 0;
                    i.putExtra("sleutel3", false);
                    i.putExtra("sleutel4", false);
                    break;
                case 5:
                    sleutel1 = -2;
                    i.putExtra("sleutel3", false);
                    i.putExtra("sleutel4", true);
                    break;
                case 6:
                    sleutel1 = -2;
                    i.putExtra("sleutel3", false);
                    i.putExtra("sleutel4", true);
                    break;
                case 7:
                    sleutel1 = 0;
                    i.putExtra("sleutel3", false);
                    i.putExtra("sleutel4", false);
                    break;
                case 8:
                    sleutel1 = 0;
                    i.putExtra("sleutel3", false);
                    i.putExtra("sleutel4", false);
                    i.putExtra("menuoptiecode", 1);
                    ShortCutRecordnummer = -1;
                    break;
                default:
                    sleutel1 = 0;
                    break;
            }
            boolean recordVerwijderd = false;
            // Worked example for a shortcut to record 42: if 42 is in the secured folders, a toast
            // shows and the activity finishes; if it is flagged deleted, a toast shows and
            // sleutel1 keeps the type-based value; otherwise sleutel1 becomes 42.
            if (ShortCutRecordnummer != -1) {
                // specifieke lijst geselecteerd
                MainActivity.vingerafdrukScanner = voorkeuren.getBoolean("vingerafdrukScanner", false);
                DataBase dbVerwijderd = new DataBase(getApplicationContext());
                dbVerwijderd.open();
                recordVerwijderd = dbVerwijderd.checkDeleted(ShortCutRecordnummer); // deleted
                dbVerwijderd.close();
                // The secured check only runs with fingerprint security on.
                if (MainActivity.vingerafdrukScanner) {
                    DataBase dataBase = new DataBase(getApplicationContext());
                    dataBase.open();
                    // kijken of de lijst beveiligd is
                    ArrayList<Integer> beveiliging = dataBase.getSecuredFolders(true, false, true);
                    dataBase.close();
                    // The secured check runs before the deleted result is used, so a secured list
                    // stays blocked even when it is deleted.
                    if (beveiliging.contains(ShortCutRecordnummer)) {
                        // is beveiligde lijst, dus niet openen via snelkoppeling
                        Toast.makeText(this, getString(R.string.jsa_0007), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                if (recordVerwijderd) {
                    Toast toast = Toast.makeText(this, getString(R.string.jsa_0005), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    sleutel1 = ShortCutRecordnummer;
                }
            }
            // Taken from the final sleutel1, so it matches the list MainActivity is told to open.
            MainActivity.lijstKleur = Support.getLijstKleur(this, sleutel1);
            i.putExtra("sleutel1", sleutel1);
            MainActivity.metIntentGestart = true;
            // For a live record, bepaalPad rebuilds the scroll path down to that list; for a
            // deleted one, the saved position is only cleared. With no record number, bepaalPad
            // receives the type-based sleutel1.
            if (!recordVerwijderd) {
                bepaalPad(sleutel1);
            } else {
                MainActivity.clearPositie();
            }
            startActivity(i);
            finish();
        } else if (heute) {
            Intent i = new Intent(this, MainActivity.class);
            MainActivity.lijstKleur = 0;
            i.putExtra("sleutel1", 0);
            i.putExtra("sleutel2",true);
            i.putExtra("sleutel3", false);
            i.putExtra("sleutel4", false);
            // Only this branch forwards recordnummer; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
            // MainActivity instead of stacking a new one.
            i.putExtra("recordnummer", recordnummer);
            MainActivity.metIntentGestart = true;
            MainActivity.clearPositie();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (alleNotizen) {
            Intent i = new Intent(this, MainActivity.class);
            MainActivity.lijstKleur = 0;
            i.putExtra("sleutel1", 0);
            i.putExtra("sleutel2",false);
            i.putExtra("sleutel3", false);
            i.putExtra("sleutel4", false);
            MainActivity.metIntentGestart = true;
            MainActivity.clearPositie();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (tekst) {
            MainActivity.lijstKleur = 0;
            // Despite its name, this holds the widget's "positie" extra, forwarded under the same
            // key. No sleutel extras are set in this branch.
            int sleutel1 = intent.getIntExtra("positie", 0);
            MainActivity.widget = true;
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("positie", sleutel1);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (groep) {
            int sleutel1 = intent.getIntExtra("recnr", 0);
            // The widget supplies the list record in "recnr" and the row position in "positie";
            // the position is also kept in positieInWidget.
            int positieRecord = intent.getIntExtra("positie", 0);
            MainActivity.lijstKleur = Support.getLijstKleur(this, sleutel1);
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("sleutel1", sleutel1);
            i.putExtra("sleutel2", true);
            i.putExtra("sleutel3", false);
            i.putExtra("sleutel4", false);
            vanuitWidgetGestart = true;
            positieInWidget = positieRecord;
            MainActivity.metIntentGestart = true;
            MainActivity.clearPositie();
            // zet scroll variabelen zodat indien terugkeren de lijst goed is ingedeeld
            MainActivity.positie.add(0, positieRecord);
            // Worked example: positieRecord 5 gives boven 3, which is inserted at index 0 ahead of
            // the 0 added on the previous line. For positieRecord 2 or less, no top offset is
            // inserted.
            int boven = positieRecord - 2;
            MainActivity.bovenste.add(MainActivity.niveau, 0);
            if (positieRecord > 2) MainActivity.bovenste.add(0, boven);
            // Moving one level down then adds zero position and top entries for the level being
            // opened.
            MainActivity.niveau++;
            MainActivity.positie.add(MainActivity.niveau, 0);
            MainActivity.bovenste.add(MainActivity.niveau, 0);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            MainActivity.lijstKleur = 0;
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Shows a policy dialog whose message joins several strings with the app name and the
     * about_company string. Because the dialog cannot be cancelled, the user must choose a button.
     * Accepting writes the flag with commit(), which is synchronous, before recreate(), so the new
     * onCreate sees it. Declining only finishes, leaving the flag unset, so the dialog returns on
     * the next start.
     */
    private void toonPrivacyPolicy() {
        String tekst = getString(R.string.xpp_0015);
        tekst += " ";
        tekst += getString(R.string.app_name);
        String deel = getString(R.string.xpp_0020);
        tekst += "\n";
        tekst += deel;
        tekst += " ";
        tekst += getString(R.string.about_company);
        deel = getString(R.string.xpp_0010);
        tekst += "\n\n";
        tekst += deel;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(tekst);
        deel = getString(R.string.xpp_0005);
        builder.setTitle(deel);
        deel = getString(R.string.algemeen_0053);
        builder.setPositiveButton(deel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = voorkeuren.edit();
                editor.putBoolean("PrivacyPolicyGelezen", true);
                editor.commit();
                recreate();
            }
        });
        deel = getString(R.string.algemeen_0047);
        builder.setNegativeButton(deel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        AlertDialog diaBox = builder.create();
        diaBox.show();
    }

    /**
     * Creates four channels with ids FAL_01 to FAL_04, each with its own name, description,
     * importance, lights, vibration and sound.
     */
    private void setNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // reminders low importance
        String naam = getString(R.string.jsa_0010);
        String beschrijving = getString(R.string.jsa_0015);
        // Low-importance channel with red lights.
        String id = "FAL_01";
        int prioriteit = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(id, naam, prioriteit);
        notificationChannel.setDescription(beschrijving);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(false);
        notificationChannel.setVibrationPattern(new long[]{0, 300, 200, 300});
        notificationManager.createNotificationChannel(notificationChannel);
        // alarms high importance
        naam = getString(R.string.jsa_0020);
        beschrijving = getString(R.string.jsa_0025);
        // The only high-importance channel, with vibration on.
        id = "FAL_02";
        prioriteit = NotificationManager.IMPORTANCE_HIGH;
        notificationChannel = new NotificationChannel(id, naam, prioriteit);
        notificationChannel.setDescription(beschrijving);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{0, 300, 200, 300});
        // Also reassigns the activity's preference field to the same "Preferences" file.
        SharedPreferences preferences = getSharedPreferences("Preferences",MODE_PRIVATE);
        voorkeuren = preferences;
        Boolean aStandardSound = preferences.getBoolean("standardalarmsound", true);
        String aSoundString = preferences.getString("alarmsoundstring", "");
        // A custom sound is set only when the standard-sound switch is off and a sound string is
        // stored; otherwise the channel keeps the default sound. Once a channel exists, Android
        // ignores later sound and importance changes, so a new choice only applies if the channel
        // is created afresh.
        if (!(aStandardSound) && !(aSoundString.equals(""))) {
            // there is a sound choosen
            notificationChannel.setSound(Uri.parse(aSoundString), notificationChannel.getAudioAttributes()); // audio attribute is from default channel settings
        }
        notificationManager.createNotificationChannel(notificationChannel);
        // service low importance
        naam = getString(R.string.jsa_0030);
        beschrijving = getString(R.string.jsa_0032);
        // Silent channel: no lights, no vibration, and a null sound.
        id = "FAL_03";
        int blockersPrioriteit = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel blockers = new NotificationChannel(id, naam, blockersPrioriteit);
        blockers.setDescription(beschrijving);
        blockers.enableLights(false);
        blockers.enableVibration(false);
        blockers.setLockscreenVisibility(1);
        blockers.setSound(null, null);
        blockers.setVibrationPattern(null);
        notificationManager.createNotificationChannel(blockers);
        // reminders (sound off) low importance
        naam = getString(R.string.jsa_0035);
        beschrijving = getString(R.string.jsa_0040);
        // Low-importance channel with lights and vibration turned off.
        id = "FAL_04";
        prioriteit = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel reminders = new NotificationChannel(id, naam, prioriteit);
        reminders.setDescription(beschrijving);
        reminders.enableLights(false);
        reminders.setLightColor(Color.RED);
        reminders.enableVibration(false);
        notificationManager.createNotificationChannel(reminders);
    }

    /**
     * Collects the item and then each ancestor by following getParent() until a value of 0 or
     * less; the parent links must end there, or the loop never stops. It then walks the list from
     * the top ancestor down. For each item, Support.getPositie finds its row among its parent's
     * children by name, and that row and its top offset are inserted at index niveau, ahead of the
     * zero placeholders from the previous pass.
     */
    private void bepaalPad(int recordnummer) {
        ArrayList<Item> verwijzingenLijst = new ArrayList<>();
        DataBase dataBase = new DataBase(getApplicationContext());
        Item item;
        dataBase.open();
        item = dataBase.getSingleItem(recordnummer, false);
        verwijzingenLijst.add(item);
        int parentRecord = verwijzingenLijst.get(0).getParent();
        while (parentRecord > 0) {
            item = dataBase.getSingleItem(parentRecord, false);
            verwijzingenLijst.add(item);
            parentRecord = item.getParent();
        }
        dataBase.close();

        MainActivity.clearPositie();
        for (int i = verwijzingenLijst.size()-1; i > -1 ; i--) {
            int volgnummer = Support.getPositie(this, verwijzingenLijst.get(i).getParent(), verwijzingenLijst.get(i).getName());
            MainActivity.positie.add(MainActivity.niveau, volgnummer);
            // Worked example: row 5 gives a top row of 3, so two rows above stay visible; row 1
            // gives -1, which is clamped to 0.
            int boven = volgnummer - 2; // zodat rijen boven huidige rij ook te zien zijn
            if (boven < 0) boven = 0; // bij volgnummer kleiner dan 2
            MainActivity.bovenste.add(MainActivity.niveau, boven);
            MainActivity.niveau++;
            MainActivity.positie.add(MainActivity.niveau, 0); // doen altijd
            MainActivity.bovenste.add(MainActivity.niveau, 0);
        }
    }

   /**
    * Writes device facts to "Preferences" through one editor committed at the end. Until that
    * commit, reads through voorkeuren still return the old values.
    */
   private void setDeviceVariabelen() {
       voorkeuren = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = voorkeuren.edit();
       // Set only the first time: verwijderMeldingen copies the current "uitleg" value and is
       // never overwritten later.
       if (!voorkeuren.contains("verwijderMeldingen")) {
           if (voorkeuren.getBoolean("uitleg", false)) {
               editor.putBoolean("verwijderMeldingen", true);
           } else {
               editor.putBoolean("verwijderMeldingen", false);
           }
       }
       boolean thisIsTablet = getResources().getBoolean(R.bool.isTablet);
       editor.putBoolean("isTablet", thisIsTablet);
       String userCountry = getUserCountry(this);
       // getUserCountry returns a lowercase two-letter code or null; a null result gives goodwill
       // 0, just as any other country does.
       if (userCountry != null && userCountry.equals("ir")) {
           editor.putInt("goodwill", 95);
       } else {
           editor.putInt("goodwill", 0);
       }
        // het kan zijn dat er geen groep meer is die opgenomen kan worden in een andere lijst
       int record = voorkeuren.getInt("groepitemsperloc", 0);
        // A stored record that no longer exists is reset to 0; one that exists but is flagged
        // deleted has its deletion undone.
        if (record > 0) {
            DataBase dataBase = new DataBase(this);
            dataBase.open();
            if (!dataBase.checkRecord(record)) { // bestaat niet meer, dus weghalen
                editor.putInt("groepitemsperloc", 0);
            } else {
                if (dataBase.checkDeleted(record)) {
                    dataBase.setDeleteFieldUndo(record);
                }
            }
            dataBase.close();
        }
        // kijkt of beveiliging via vingerafdruk scanner mogelijk is
        boolean inplaats = false;
        // Requires API 23 (M), fingerprint hardware, the USE_FINGERPRINT permission and at least
        // one enrolled fingerprint; if any of these is missing, false is stored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                if (fingerprintManager.isHardwareDetected()) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                        if (fingerprintManager.hasEnrolledFingerprints()) {
                            inplaats = true;
                        }
                    }
                }
            }
        }
        editor.putBoolean("vingerafdrukScanner", inplaats);

        // bepaal externe kaart; bij meerdere kaarten die met de meeste ruimte
        ArrayList<String> sdCards = new ArrayList<String>();
        boolean aanwezig = false;
        String uitkomst = "";
        // Below API 19, readable subdirectories of /storage/ count as cards, apart from the
        // primary external storage path and the three excluded names. From API 19, getSdCardPaths
        // supplies the list.
        if (Build.VERSION.SDK_INT < 19) {
            File file = new File("/storage/");
            File[] childrenTemp = file.listFiles();
            // listFiles returns null for a missing or unreadable directory; an empty array keeps
            // the loop harmless.
            if (childrenTemp == null) childrenTemp = new File[0];
            String temp;
            for (File f : childrenTemp) {
                if (f.isDirectory() && f.canRead()) {
                    if (f.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) { // vergelijken o.g.v. het adres
                        // dit is een dubbele, dus uitsluiten
                    } else {
                        if (f.getAbsolutePath().equalsIgnoreCase("/storage/sdcard0") || f.getAbsolutePath().equalsIgnoreCase("/storage/emulated") || f.getAbsolutePath().equalsIgnoreCase("")) {
                        } else {
                            temp = f.getAbsolutePath();
                            sdCards.add(temp);
                        }
                    }
                }
            }
        } else {
            sdCards = getSdCardPaths(false);
        }
        if (sdCards != null) {
            if (sdCards.size() != 0) {
                aanwezig = true;
                if (sdCards.size() == 1) {
                    uitkomst = sdCards.get(0);
                } else {
                    // dus meerdere sd-kaarten
                    long grootste = 0;
                    int welke = 0;
                    for (int i = 0; i < sdCards.size(); i++) {
                        File bestand = new File(sdCards.get(i));
                        if (bestand.getTotalSpace()>grootste) {
                            grootste = bestand.getTotalSpace();
                            welke = i;
                        }
                    }
                    uitkomst = sdCards.get(welke);
                }
            }
        }
       // Below API 19 the chosen mount point is extended with a files subdirectory, which is
       // created when missing, and that full path is stored.
       if (Build.VERSION.SDK_INT < 19) {
           File newDir;
           File newDir1 = new File(uitkomst);
           File newDir2 = new File(newDir1, "Android/data/com.obvavik.obvavik/files");
           if (!newDir2.exists()) newDir2.mkdirs();
           newDir = newDir2;
           uitkomst = newDir.getAbsolutePath();
       }
       editor.putBoolean("sdKaartAaanwezig", aanwezig);
       editor.putString("sdCardPath", uitkomst);

        // geen home- en back-toets betekent een navigatiebalk op het scherm
        boolean thisDeviceHasHardKeys = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        boolean thisDeviceHasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Reuses aanwezig after sdKaartAaanwezig has been put, so this does not alter the stored
        // card flag. A navigation bar is assumed only when both the HOME and BACK keys are absent.
        if (!thisDeviceHasBackKey && !thisDeviceHasHardKeys) aanwezig = true; else aanwezig = false;
        editor.putBoolean("hasNavigationBar", aanwezig);
       editor.commit();
    }

    // bepaalt het land van de gebruiker
    public static String getUserCountry(Context context) {
        try {
            // Tries three sources in order: the SIM country, then the network country, then the
            // locale country. Only two-letter values are accepted, and they are lowercased with
            // Locale.US so the result does not depend on the device language.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not 3G (would be unreliable)
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
                String localeCountry = context.getResources().getConfiguration().locale.getCountry();
                if (localeCountry != null && localeCountry.length() == 2) { // locale country code
                    return localeCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        // Also reached when any call above throws, because the catch block is empty.
        return null;
    }

    /**
     * ContextCompat.getExternalFilesDirs puts primary storage at index 0 and secondary volumes
     * after it, with null entries for unavailable ones.
     */
    private ArrayList<String> getSdCardPaths(final boolean includePrimaryExternalStorage) {
        final File[] externalCacheDirs = ContextCompat.getExternalFilesDirs(this, "");
        if (externalCacheDirs == null || externalCacheDirs.length == 0)
            return null;
        // With a single entry, null is returned when it is missing or not mounted, or, unless
        // primary storage is asked for, when primary storage is emulated. A non-emulated single
        // primary is returned as the only card.
        if (externalCacheDirs.length == 1) {
            if (externalCacheDirs[0] == null)
                return null;
            final String storageState = EnvironmentCompat.getStorageState(externalCacheDirs[0]);
            if (!Environment.MEDIA_MOUNTED.equals(storageState))
                return null;
            if (!includePrimaryExternalStorage && Environment.isExternalStorageEmulated())
                return null;
        }
        final ArrayList<String> result = new ArrayList<>();
        if (includePrimaryExternalStorage || externalCacheDirs.length == 1)
            result.add(externalCacheDirs[0].getAbsolutePath());
        // Worked example: for [primary, mounted card, null] with false, the result is just the
        // card path. If every secondary entry is null or unmounted, the empty result turns into
        // null.
        for (int i = 1; i < externalCacheDirs.length; ++i) {
            final File file = externalCacheDirs[i];
            if (file == null)
                continue;
            final String storageState = EnvironmentCompat.getStorageState(file);
            if (Environment.MEDIA_MOUNTED.equals(storageState))
                result.add(externalCacheDirs[i].getAbsolutePath());
        }
        if (result.isEmpty())
            return null;
        return result;
    }
}
