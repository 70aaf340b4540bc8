/*
 * Schedules a repeating daily broadcast to NotificationPublisher once the device has finished
 * booting. All the work runs on a new background thread inside onReceive. That thread sets the
 * alarm, restores reminders once per process using the static StartActivity.remindersAreSet flag,
 * and fires one immediate broadcast if the stored maintenance day is earlier than the current day.
 * Before that broadcast it sets the static BackupRestore.noAutoBackup flag.
 */
package com.obvavik.foranylistfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

public class StartActivityOnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( final Context context, Intent intent ) {
        // Any other broadcast action that reaches this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Set the alarm here.
            new Thread(new Runnable() {
                public void run() {
                    //set alarm at intervals
                    Calendar alarmStartTime = Calendar.getInstance();
                    // The start is moved a day ahead and then set to 00:01 of that day. For
                    // example, 14:30 on day D becomes 14:30 on D+1 and then 00:01 on D+1. Seconds
                    // and milliseconds are kept from the current time.
                    alarmStartTime.setTimeInMillis(alarmStartTime.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                    alarmStartTime.set(Calendar.HOUR_OF_DAY, 0);
                    alarmStartTime.set(Calendar.MINUTE, 1);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent notificationIntent = new Intent(context, NotificationPublisher.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each
                    // time, so booting again replaces this alarm rather than adding a second one.
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The battery default depends on the API level: true below 29 and false from
                    // 29 on. It applies only when nothing is stored under "saveBattery".
                    if (!StartActivity.remindersAreSet) {
                        SharedPreferences settings = context.getSharedPreferences("Preferences", 0);
                        //stel saveBattery in bij eerste start
                        if (Build.VERSION.SDK_INT < 29) MainActivity.saveBattery = settings.getBoolean("saveBattery", true); //default Android < 10 = true
                        else MainActivity.saveBattery = settings.getBoolean("saveBattery", false); //default Android >= 10 = false

                        try {
                            Support.reproduceReminders(context);
                            StartActivity.remindersAreSet = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the flag stays false, so the next run tries to restore
                            // the reminders again.
                            StartActivity.remindersAreSet = false;
                        }
                    }

                    //checken op onderhouds/update nodig
                    SharedPreferences settings = context.getSharedPreferences("Preferences", 0);
                    // The default of 0 means a day count that was never stored always compares as
                    // earlier than the current day count.
                    int laatsteDagDatContactMetServerIsGeweest = settings.getInt("LaatsteOnderhoudsDag", 0);
                    int nu = ChangeItem.aantalDagenTotNuLocal(); //berekend in device locale date and time
                    if (laatsteDagDatContactMetServerIsGeweest < nu) {
                        //stuur geen preference info - zet flag
                        BackupRestore.noAutoBackup = true;
                        Intent notificationIntent2 = new Intent(context, NotificationPublisher.class);
                        context.sendBroadcast(notificationIntent2);
                    }
                }
            }).start();

        }
    }
}
