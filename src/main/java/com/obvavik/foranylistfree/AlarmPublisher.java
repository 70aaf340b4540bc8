/*
 * Handles an alarm broadcast: it reads the record number from the intent, looks up that record's
 * name in DataBase on a worker thread, and posts a notification whose tap opens
 * NotificationReceiver for that record. The sound is the default notification sound, except below
 * API 26, where a custom URI from preferences can be used. The notification id is the record
 * number, or always 0 when verwijderMeldingen is set, so that each alarm replaces the previous
 * one. The static MainActivity.tijdalarm is reset and then set true only when a record was found.
 */
package com.obvavik.foranylistfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class AlarmPublisher extends BroadcastReceiver {

    private Ringtone ring;
    /**
     * A value of 0, which is also what a missing extra gives, means no record: there is no
     * database lookup, the text stays empty and tijdalarm stays false.
     */
    private int recordnummer = 0;
    public String alarmTekst = "";
    boolean standardAlrmSound;
    boolean verwijderMeldingen;
    String alrmSoundString;
    SharedPreferences voorkeuren;

    @Override
    public void onReceive(final Context context, Intent intent) {

        recordnummer = intent.getIntExtra("recordnummer", 0);

        voorkeuren = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        standardAlrmSound = voorkeuren.getBoolean("standardalarmsound", true);
        alrmSoundString = voorkeuren.getString("alarmsoundstring", "");
        verwijderMeldingen = voorkeuren.getBoolean("verwijderMeldingen", false);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Below API 26, a stored URI is used only when the standard sound is switched off and the
        // string is not empty. On API 26 and up, the URI stays the default one.
        if (Build.VERSION.SDK_INT < 26) {
            if (!standardAlrmSound && !(alrmSoundString.equals(""))) {
                soundUri = android.net.Uri.parse(alrmSoundString);
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }

        // On API 24 and 25, system UI is granted read access to the sound URI so it can play a
        // custom sound.
        if ((Build.VERSION.SDK_INT < 26) && (Build.VERSION.SDK_INT > 23)) {
            context.grantUriPermission("com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The URI is copied into a final local so that the anonymous Runnable can capture it.
        final Uri finalSoundUri = soundUri;

        // The database read and the notification work run on a new thread, off the main thread
        // that onReceive is called on.
        Thread t = new Thread(new Runnable() {

            public void run() {
                MainActivity.tijdalarm = false;
                alarmTekst = "";
                if (!(recordnummer == 0)) {
                    DataBase dbA = new DataBase(context);
                    dbA.open();
                    // Newlines become spaces so that the name fits the single content line; for
                    // example "Milk\nBread" is shown as "Milk Bread".
                    alarmTekst = dbA.getName(recordnummer).replace("\n", " ");
                    dbA.close();
                    MainActivity.tijdalarm = true;
                }
                NotificationManager notif = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(context, NotificationReceiver.class);
                notificationIntent.putExtra("recnummer", recordnummer);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The record number is the request code, so each record gets its own
                // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when one with the same
                // code already exists.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, recordnummer, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.obvavik_notification_big_free);
                @SuppressWarnings("deprecation")
                String txtProgBarTitel = context.getString(R.string.jnp_0003);
                String txtProgBarTekst = alarmTekst;
                if (Build.VERSION.SDK_INT >= 16) {
                    // The notification is posted to the channel "FAL_02". From API 21 it also gets
                    // an accent colour behind the small icon.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "FAL_02");
                    if (Build.VERSION.SDK_INT >= 21) {
                        notificationBuilder.setSmallIcon(R.drawable.obvavik_notification_small_white);
                        notificationBuilder.setColor(context.getResources().getColor(R.color.notification_color));
                    } else {
                        notificationBuilder.setSmallIcon(R.drawable.obvavik_notification_small_white);
                    }
                    notificationBuilder.setLargeIcon(picture);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setContentTitle(txtProgBarTitel);
                    notificationBuilder.setContentText(txtProgBarTekst);
                    notificationBuilder.setSound(finalSoundUri);
                    if (notif != null) {
                        // With verwijderMeldingen set, id 0 makes each alarm replace the last one.
                        // Otherwise, records 5 and 7 produce two separate notifications.
                        if (verwijderMeldingen) {
                            notif.notify(0, notificationBuilder.build());
                        } else {
                            notif.notify(recordnummer, notificationBuilder.build());
                        }
                    }
                } else {
                    // Before API 16, the platform builder is used, and its getNotification()
                    // produces the result in place of build().
                    txtProgBarTitel = context.getString(R.string.jnp_0003);
                    txtProgBarTekst = alarmTekst;
                    // Builds notification and issues it
                    Notification notification = new Notification.Builder(context).setContentTitle(txtProgBarTitel).setContentText(txtProgBarTekst).setSmallIcon(R.drawable.obvavik_notification_small_white).setLargeIcon(picture).setContentIntent(pendingIntent).setSound(finalSoundUri).setAutoCancel(true).getNotification();
                    if (notif != null) {
                        if (verwijderMeldingen) {
                            notif.notify(0, notification);
                        } else {
                            notif.notify(recordnummer, notification);
                        }
                    }
                }
            }
        });
        t.start();
    }
}
