/*
 * Runs a daily maintenance pass on a background thread each time the broadcast arrives. The pass
 * stores today's day number and removes a stray HTML file. It prunes media and purges archived
 * deleted items. It then rolls forward the items returned by getItems2: one-off struck items are
 * reset or deleted according to OnceOption, and recurring items get a new day counter from the
 * Support helper for their Repeat code. Next it re-sorts items by time, writes their order and
 * syncs the stored data, then closes the database. Only after that does it post a notification,
 * update static MainActivity state and the today widget, perhaps relaunch StartActivity, and
 * perhaps write a dated CSV backup that replaces older backups with the same prefix.
 */
package com.obvavik.foranylistfree;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * The preferences handle and both version flags are assigned at the start of each run inside
     * the worker thread. Their initial values are only seen before that point.
     */
    SharedPreferences voorkeuren;
    /**
     * The two flags together gate media pruning, the archive purge and the backup. Each of these
     * runs only when it is not the case that this free build runs while the paid app is installed.
     */
    boolean thisIsFreeVersion = true;
    boolean paidVersionInstalled = true;

    // Deze klasse voert het dagelijkse onderhoud uit om de reeks items
    // actueel te houden.
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // All work happens on a new plain thread. onReceive does nothing but start it, so it
        // returns immediately.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                voorkeuren = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                //Is dit de gratis versie?
                thisIsFreeVersion = "com.obvavik.foranylistfree".equals(context.getPackageName());

                //Is de betaalde versie geinstalleerd?
                paidVersionInstalled = Support.isAppInstalled(context, "com.obvavik.obvavik");

                // One editor serves the whole run. The backup branch later writes its usage-flag
                // resets through this same editor and applies it a second time.
                final SharedPreferences.Editor editor = voorkeuren.edit();

                //Opslaan dat het onderhoud gedaan is
                editor.putInt("LaatsteOnderhoudsDag", ChangeItem.aantalDagenTotNuLocal());
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously. Later reads in this process therefore already see the new
                // maintenance day.
                editor.apply();

                // Any obvavik.html left in the app's files directory is removed on every run.
                File file = new File(context.getFilesDir(), "obvavik.html");
                if (file.exists()) {
                    file.delete();
                }

                // This database handle is used for every step up to the close after the order
                // sync. The backup later opens its own second instance.
                final DataBase db = new DataBase(context);
                db.open();

                // The storage permission is checked here for media pruning. It is checked again
                // separately just before the backup.
                boolean wePermission = (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                //Overtollige foto's verwijderen?
                MainActivity.autoRemovePictures = voorkeuren.getBoolean("autoRemovePictures", true);
                // Pruning needs three things: the user preference (default true, also copied into
                // the static MainActivity field), the write permission, and not being the free
                // build with the paid app present.
                if (MainActivity.autoRemovePictures && (wePermission) && (!(thisIsFreeVersion && paidVersionInstalled))) {
                    //verwijder overtollige foto's
                    db.removeDeletedPictures();
                    //verwijder overtollige video- en voice-opnames
                    db.removeDeletedVoiceEnVideoRecordings();
                } // Klaar met foto's verwijderen

                //Verwijderde items na de bewaartermijn definitief verwijderen
                if (!(thisIsFreeVersion && paidVersionInstalled)) {
                    // The retention is 92 days unless the standard setting is switched off, in
                    // which case the custom value applies (its default is also 92). For example,
                    // today 20000 with 92 days gives a cutoff of 19908.
                    boolean standaardArchief = voorkeuren.getBoolean("standaardArchiefBewaardagen", true);
                    int archiefCustom = voorkeuren.getInt("archiefCustomBewaardagen", 92);
                    int archiveDays;
                    if (standaardArchief) {
                        //De standaard bewaartermijn is 92 dagen
                        archiveDays = 92;
                    } else {
                        archiveDays = archiefCustom;
                    }

                    // The third argument is today's day number minus the retention. Which deleted
                    // items match that cutoff is decided inside getItemsDeleted.
                    ArrayList<Item> verwijderItems = db.getItemsDeleted(true, 0, ChangeItem.aantalDagenTotNuLocal() - archiveDays, 0);
                    for (int z = 0; z < verwijderItems.size(); z++) {
                        // The parameters come from the item's parent group, so the keep rule
                        // applies per group. For example, a value of 24 (16+8) keeps the item and
                        // 8 lets deleteEntryReal remove it.
                        int params = db.getGroupValue(verwijderItems.get(z).getParent());
                        // Items in een groep met bit 0x10 aan blijven bewaard
                        if ((params & 16) != 16) {
                            db.deleteEntryReal(verwijderItems.get(z).getRecordnr());
                        }
                    }
                }

                //Oude Prilodata verwijderen
                db.deleteOldPriloDates(ChangeItem.aantalDagenTotNuLocal());

                // RecurrentOption 2 (the default) rolls only struck recurring items and 3 rolls
                // all of them; any other value rolls none. OnceOption 1 (the default) leaves
                // struck one-off items alone, 2 revives them and 3 deletes them.
                int recurrentOption = voorkeuren.getInt("RecurrentOption", 2);
                int onceOption = voorkeuren.getInt("OnceOption", 1);

                //standaard is hij uit vanaf android 10, daarvoor standaard wel aan
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // saveBattery defaults to true before Android 10 and to false from Android 10
                    // on. Here it is only copied into the static field.
                    MainActivity.saveBattery = voorkeuren.getBoolean("saveBattery", true);
                } else {
                    MainActivity.saveBattery = voorkeuren.getBoolean("saveBattery", false);
                }

                // If the query throws, list stays empty and the rollover loop does nothing. The
                // rest of the maintenance still runs.
                ArrayList<Item> list = new ArrayList<>();
                try {
                    list = db.getItems2(0, false, false, true, false, false);
                } catch (SQLiteBlobTooBigException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every Support helper receives yesterday's day number, not today's. For example,
                // today 20000 passes 19999.
                int numberToday = ChangeItem.aantalDagenTotNuLocal();
                int numberYesterday = numberToday - 1;
                // dagen is shared across loop passes, but each recurring branch reassigns it from
                // the item before any use.
                int dagen = 0;
                for (int i = 0; i < list.size(); i++) {
                    // Repeat 0 marks a one-off item. Every other value takes the recurring path,
                    // including codes that no case handles.
                    int Repeat = list.get(i).getRepeat();
                    //De enkel-items:
                    if (Repeat == 0) {
                        // Unstruck one-off items are never touched. Struck ones are handled only
                        // when OnceOption is not 1.
                        if ((list.get(i).getStrike()) && onceOption != 1) {
                            switch (onceOption) {
                                case 2:
                                    // Reviving clears the item's today state with false and zeros,
                                    // removes its strike and drops its pending reminder.
                                    db.updateToday(list.get(i).getRecordnr(), false, 0, 0);
                                    db.updateStrike(list.get(i).getRecordnr(), false);
                                    Support.removeReminder(context, list.get(i).getRecordnr());
                                    //wanneer het om een groep gaat moeten de items eronder ook aangezet worden
                                    if (list.get(i).getGroup()) {
                                        // For a group, every child record is unstruck and gets a
                                        // reminder computed for today. The empty list created
                                        // first is replaced immediately.
                                        ArrayList<Integer> p = new ArrayList<>();
                                        p = db.getGroupItemRecords(list.get(i).getRecordnr());
                                        for (int i2 = 0; i2 < p.size(); i2++) {
                                            db.updateStrike(p.get(i2), false);
                                            Support.setReminder(context, db.getSingleItem(p.get(i2), false), numberToday);
                                        }
                                    }
                                    break;
                                case 3:
                                    if (!list.get(i).getGroup()) {
                                        //Alleen individuele items worden verwijderd, groepen niet
                                        db.deleteEntry(list.get(i));
                                        Support.removeReminder(context, list.get(i).getRecordnr());
                                    }
                                    break;
                            }
                        }
                        //De recurrent-items:
                    } else {
                        // Java groups this as (option 2 and struck) or option 3. So option 3 rolls
                        // every recurring item forward whether it is struck or not.
                        if ((recurrentOption == 2) && list.get(i).getStrike() || (recurrentOption == 3)) {
                            //Bij herhalen doe je niets anders dan de dagenteller opschuiven:
                            dagen = list.get(i).getDays();
                            // Only case 20 sets this flag, when no later Prilo date is found. It
                            // makes the common update block below skip this item.
                            boolean mobvalidScheduled = false;
                            switch (Repeat) {
                                case 1:
                                    // Only Repeat 1 also unstrikes a group's children and resets
                                    // their reminders. Groups with other codes update the group
                                    // item alone.
                                    dagen = Support.getItemdagenCase1(dagen, numberYesterday);
                                    //Wanneer het item een groep is dan moeten de onderliggende items ook
                                    //ontstrikt worden en hun alarmen opnieuw gezet.
                                    if (list.get(i).getGroup()) {
                                        ArrayList<Integer> p = new ArrayList<>();
                                        p = db.getGroupItemRecords(list.get(i).getRecordnr());
                                        for (int i2 = 0; i2 < p.size(); i2++) {
                                            db.updateStrike(p.get(i2), false);
                                            Support.setReminder(context, db.getSingleItem(p.get(i2), false), numberToday);
                                        }
                                    }
                                    break;
                                case 3:
                                    dagen = Support.getItemdagenCase3(dagen, numberYesterday);
                                    break;
                                case 4:
                                    dagen = Support.getItemdagenCase4(dagen, numberYesterday);
                                    break;
                                case 7:
                                    dagen = Support.getItemdagenCase7(dagen, numberYesterday);
                                    break;
                                case 8:
                                    dagen = Support.getItemdagenCase8(dagen, numberYesterday);
                                    break;
                                case 9:
                                    dagen = Support.getItemdagenCase9(dagen, numberYesterday);
                                    break;
                                case 13:
                                    dagen = Support.getItemdagenCase13(dagen, numberYesterday);
                                    break;
                                case 14:
                                    dagen = Support.getItemdagenCase14(dagen, numberYesterday);
                                    break;
                                case 15:
                                    dagen = Support.getItemdagenCase15(dagen, numberYesterday);
                                    break;
                                case 16:
                                    dagen = Support.getItemdagenCase16(dagen, numberYesterday);
                                    break;
                                case 17:
                                    dagen = Support.getItemdagenCase17(dagen, numberYesterday);
                                    break;
                                case 20:
                                    //Zoek de eerste nog niet verlopen prilodatum na gisteren:
                                    ArrayList<Dates> provisorium = new ArrayList<>();
                                    // The loop keeps the first returned date later than yesterday
                                    // and stops there, so the result depends on the order in which
                                    // nietVerlopenPriloDates returns the dates.
                                    provisorium = Support.nietVerlopenPriloDates(context, list.get(i).getRecordnr());
                                    // -1 means nothing was found. For example, dates 19998, 20000
                                    // and 20003 with yesterday 19999 select 20000 and its alarm
                                    // time.
                                    int laatVervalLoopdatum = numberYesterday;
                                    int laatvervaldatum = -1;
                                    int laatTijdpunt = -1;
                                    for (int ii = 0; ii < provisorium.size(); ii++) {
                                        if (provisorium.get(ii).getDays() > laatVervalLoopdatum) {
                                            laatvervaldatum = provisorium.get(ii).getDays();
                                            laatTijdpunt = provisorium.get(ii).getAlarmTime();
                                            break;
                                        }
                                    }
                                    //Gevonden: dan krijgt het item die datum en tijd.
                                    //Zo nee: dan wordt het item niet bijgewerkt.
                                    if (laatvervaldatum == -1) {
                                        mobvalidScheduled = true;
                                    } else {
                                        dagen = laatvervaldatum;
                                        list.get(i).setTime(laatTijdpunt);
                                        // The found alarm time goes both to the in-memory item and
                                        // to the today fields with code 20. The new day counter is
                                        // written afterwards in the common block.
                                        db.updateToday(list.get(i).getRecordnr(), true, 20, laatTijdpunt);
                                    }
                                    break;
                                default:
                                    // Codes 100–198, 200–258, 260–288, 290–298 and 300–427 each go
                                    // with the full code to their own Support helper. The values
                                    // 199, 259, 289, 299 and any other unlisted code leave dagen
                                    // at the stored counter, which is still written back below.
                                    if (Repeat > 99 && Repeat < 199) {
                                        dagen = Support.getItemdagenCaseAantalDagen(Repeat, dagen, numberYesterday);
                                    } else if (Repeat > 199 && Repeat < 259) {
                                        dagen = Support.getItemdagenCaseAantalWeken(Repeat, dagen, numberYesterday);
                                    } else if (Repeat > 259 && Repeat < 289) {
                                        dagen = Support.getItemdagenCaseAantalMaanden(Repeat, dagen, numberYesterday);
                                    } else if (Repeat > 289 && Repeat < 299) {
                                        dagen = Support.getItemdagenCaseAantalJaren(Repeat, dagen, numberYesterday);
                                    } else if (Repeat > 299 && Repeat < 428) {
                                        dagen = Support.getItemdagenCaseDagenVanDeWeek(Repeat, dagen, numberYesterday);
                                    }
                            }
                            // When a counter was chosen, the item is written with it, gets today
                            // order 0 and loses its strike. Its reminder is then set from a fresh
                            // database read, so the new day counter is used.
                            if (mobvalidScheduled) {
                                mobvalidScheduled = false;
                            } else {
                                db.updateDays(list.get(i).getRecordnr(), dagen);
                                db.updateVolgordeToday(list.get(i).getRecordnr(), 0);
                                db.updateStrike(list.get(i).getRecordnr(), false);
                                Support.setReminder(context, db.getSingleItem(list.get(i).getRecordnr(), false), numberToday);
                            }
                        }
                    }

                }

                //Sla de wijzigingen nog ff op
                if (DynamicListView.mItemList2 != null && MainActivity.changed && MainActivity.today && MainActivity.parent == 0) {
                    // Dit kan alleen in weergave Vandaag en met parentnr 0
                    db.update(DynamicListView.mItemList2, MainActivity.parentIsPerloc, MainActivity.today, MainActivity.parent, false);
                    MainActivity.changed = false;
                }

                //De today-items op tijd sorteren en de volgorde opslaan:
                ArrayList<Item> handovers = db.getItems2(0, true, true, MainActivity.today, false, false);
                // handovers is read after the on-screen list was saved above, so it includes those
                // edits. The sorted list is also reused after the database closes to build the
                // notification.
                Collections.sort(handovers, new SorteerItemOpTijd());

                for (int i = 0; i < handovers.size(); i++) {
                    // Positions are stored as negative descending numbers. For example, three
                    // sorted items get -3, -2 and -1 in time order.
                    db.updateVolgordeToday(handovers.get(i).getRecordnr(), (handovers.size() - i) * -1);
                }

                //Ook de intern opgeslagen nummers synchroniseren
                ArrayList<Item> handovers2 = new ArrayList<>();
                // This re-reads with the same arguments as the rollover query, after all day,
                // strike and order updates, and writes the list back through update with parent 0.
                handovers2 = db.getItems2(0, false, false, true, false, false);
                db.update(handovers2, false, true, 0, false);

                //Sluit daarna de database af
                db.close();

                // Nu wordt gekeken of er vandaag een melding verstuurd moet worden:
                ArrayList<Item> meldItems = new ArrayList<>();
                // The loop runs over the time-sorted list, so notification lines appear in time
                // order.
                for (int i = 0; i < handovers.size(); i++) {
                    // Alleen items met een tijd kleiner dan 500 komen in de melding
                    if (handovers.get(i).getTime() < 500) {
                        meldItems.add(handovers.get(i));
                    }
                }

                if (meldItems.size() > 0) {
                    // Er moet een melding getoond worden:
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    //Maak een intent naar de NotificationReceiver
                    Intent intent1 = new Intent(context, NotificationReceiver.class);
                    // A tap opens NotificationReceiver. Since no recnummer extra is put here, it
                    // forwards record number 0 to StartActivity.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, 0);

                    // The large icon is decoded once and used by both the compat and the legacy
                    // builder.
                    Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.obvavik_notification_big_free);

                    // From Jelly Bean on, the compat builder with channel FAL_01 and inbox style
                    // is used. Older releases get a plain builder with only a summary text for
                    // several items.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context, "FAL_01");
                        // The accent color is set only from Lollipop on. The small icon is the
                        // same in both branches.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder1.setSmallIcon(R.drawable.obvavik_notification_small_white);
                            builder1.setColor(context.getResources().getColor(R.color.notification_color));
                        } else {
                            builder1.setSmallIcon(R.drawable.obvavik_notification_small_white);
                        }

                        builder1.setLargeIcon(picture);
                        builder1.setAutoCancel(true);
                        builder1.setContentIntent(pendingIntent);
                        // One item shows a fixed title and the item name with newlines flattened.
                        // Several items show the count in the title plus one inbox line each; for
                        // example, 3 items give a title of 3 followed by the jnp_0010 string.
                        if (meldItems.size() == 1) {
                            builder1.setContentTitle(context.getString(R.string.jnp_0005));
                            builder1.setContentText(meldItems.get(0).getName().replace("\n", " "));
                        } else {
                            builder1.setContentTitle(meldItems.size() + " " + context.getString(R.string.jnp_0010));
                            builder1.setContentText(context.getString(R.string.jnp_0015));
                            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
                            inbox.setBigContentTitle(String.valueOf(meldItems.size()) + " " + context.getString(R.string.jnp_0010));
                            for (int i = 0; i < meldItems.size(); i++) {
                                inbox.addLine(meldItems.get(i).getName().replace("\n", " "));
                            }
                            builder1.setStyle(inbox);
                            // Maximum priority is set only for the notification that lists several
                            // items.
                            builder1.setPriority(NotificationCompat.PRIORITY_MAX);
                        }
                        // The id is always 0, so each run replaces the previous notification
                        // instead of adding one.
                        notificationManager.notify(0, builder1.build());
                    } else {
                        Notification notification;
                        String inhoud;
                        String icontekst;
                        if (meldItems.size() == 1) {
                            inhoud = context.getString(R.string.jnp_0005);
                            icontekst = meldItems.get(0).getName().replace("\n", " ");
                        } else {
                            inhoud = meldItems.size() + " " + context.getString(R.string.jnp_0010);
                            //Zonder InboxStyle alleen een samenvattende tekst
                            icontekst = context.getString(R.string.jnp_0020);
                        }
                        // getNotification builds the object on releases before Jelly Bean, where
                        // Notification.Builder has no build method.
                        notification = new Notification.Builder(context)
                                .setContentTitle(inhoud)
                                .setContentText(icontekst)
                                .setSmallIcon(R.drawable.obvavik_notification_small_white)
                                .setLargeIcon(picture)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .getNotification();

                        notificationManager.notify(0, notification);
                    }
                }

                // todayNumber is set only after all database work and the notification are done.
                MainActivity.todayNumber = ChangeItem.aantalDagenTotNuLocal();

                //Ook de widget synchroniseren
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Only the list view of today widgets that are already placed is told to reload.
                // Nothing happens when no such widget exists.
                if (appWidgetManager != null) {
                    final ComponentName thisWidget = new ComponentName(context, TodayWidgetProvider.class);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                    if (appWidgetIds.length > 0) {
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
                    }
                }

                // refreshNeeded is set to true on every run. It goes back to false only when
                // StartActivity is relaunched below.
                MainActivity.refreshNeeded = true;

                // Voorwaarde is dat de voice-recorder niet draait:
                if (!VoiceRecording.opnameLoopt) {
                    //Alleen in de vandaag-weergave met parent 0:
                    if (DynamicListView.mItemList2 != null) {
                        // The relaunch needs three conditions: no recording in progress, a loaded
                        // on-screen list, and the today view with parent 0. It clears the current
                        // task and passes the heute flag.
                        if (MainActivity.today == true && MainActivity.parent == 0) {
                            //Laat de app de weergave gaan verversen door StartActivity opnieuw op te starten
                            MainActivity.refreshNeeded = false;
                            Intent startIntent = new Intent(context, StartActivity.class);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startIntent.putExtra("heute", true);
                            context.startActivity(startIntent);
                        }
                    }
                }

                // noAutoBackup suppresses exactly one run's backup and then resets itself.
                if (BackupRestore.noAutoBackup) {
                    // Deze keer hoeft geen backup te worden aangemaakt
                    BackupRestore.noAutoBackup = false;
                } else {

                    boolean wePermission2 = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                    boolean autoBackup = voorkeuren.getBoolean("autoBackup", true);

                    boolean notFreeWithPaid = !(thisIsFreeVersion && paidVersionInstalled);

                    //Op maandag een week-backup, anders een dag-backup
                    int dezeDag;
                    Calendar today = Calendar.getInstance();
                    // On Mondays the week prefix and the week-usage flag are used. On other days
                    // the day prefix and the day-usage flag are used.
                    if (today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                        dezeDag = 1;
                    } else {
                        dezeDag = 0;
                    }

                    //Is de app in de betreffende periode gebruikt?
                    boolean backupUsed;
                    if (dezeDag == 1) {
                        backupUsed = voorkeuren.getBoolean("falDezeWeekGebruikt", false);
                    } else {
                        backupUsed = voorkeuren.getBoolean("falVandaagGebruikt", false);
                    }
                    // Without recorded use in the period, or without permission or the preference,
                    // no file is written and the usage flags stay set for a later run.
                    if (wePermission2 && autoBackup && notFreeWithPaid && backupUsed) {
                        String prefixBestand;
                        if (dezeDag == 1) {
                            prefixBestand = context.getString(R.string.jbr_0130);
                            //Gebruik van dag en week terugzetten
                            editor.putBoolean("falVandaagGebruikt", false);
                            editor.putBoolean("falDezeWeekGebruikt", false);
                        } else {
                            prefixBestand = context.getString(R.string.jbr_0125);
                            //Gebruik van de dag terugzetten
                            editor.putBoolean("falVandaagGebruikt", false);
                        }
                        // The usage flags are cleared before the file is written, so a failed
                        // write still resets them.
                        editor.apply();

                        //De directory
                        File dirExternal = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");

                        //Maak de ObvaVik-directory als deze niet bestaat
                        if (!dirExternal.exists()) {
                            dirExternal.mkdirs();
                        }

                        //Eerst de oude backups met hetzelfde voorvoegsel opzoeken:
                        final String suffix = prefixBestand;

                        // Old backups are listed before the new file exists. When a backup with
                        // the same date is already there, the name check below keeps it, because
                        // the write overwrites it.
                        File[] files = dirExternal.listFiles(new FilenameFilter() {
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".csv") && name.startsWith(suffix);
                            }
                        });

                        //Daarna data naar nieuwe backup met de datum van gisteren:
                        today.add(Calendar.DATE, -1);
                        // The date comes from the calendar moved back one day above. For example,
                        // prefix P gives the name "P yyyy-MM-dd.csv" for yesterday.
                        String backupnaam = prefixBestand + " " + new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()) + ".csv";

                        File file2 = new File(dirExternal, backupnaam);

                        //Eerst data ophalen
                        DataBase db2 = new DataBase(context);
                        db2.open();
                        // The whole backup text is built in memory with the given separator, and
                        // the second database is closed before the file is opened.
                        String output = db2.getBackupData("~~");
                        db2.close();

                        //Daarna data opslaan
                        FileWriter writer = null;
                        // geschreven marks a completed write and close. The finally block closes
                        // the writer only when that did not happen, and old files are removed only
                        // on success.
                        boolean geschreven = false;
                        try {
                            writer = new FileWriter(file2);
                            writer.write(output);
                            writer.close();
                            geschreven = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (writer != null && !geschreven) {
                                try {
                                    writer.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        //Nu de oude verwijderen, maar niet de zojuist geschreven backup
                        if (files != null && geschreven) {
                            // This leaves one file per prefix: the backup just written.
                            for (int i = 0; i < files.length; i++) {
                                if (!files[i].getName().equals(backupnaam)) {
                                    files[i].delete();
                                }
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }
}
