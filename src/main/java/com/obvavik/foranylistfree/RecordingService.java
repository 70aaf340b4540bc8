/*
 * Runs a foreground service that records microphone audio into the file whose path arrives as the
 * "filePath" extra of the start intent. onStartCommand stores that path, creates and starts the
 * MediaRecorder, and then moves the service to the foreground with a notification that opens
 * VoiceRecording. onDestroy stops and releases the recorder. The recorder field is the state
 * shared between start and destroy, so stopping the service is what ends the recording.
 */
package com.obvavik.foranylistfree;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

public class RecordingService extends Service {
    String filePath;
    MediaRecorder mediaRecorder;
    String filename;
    String fileName;
    String filepath;

    SharedPreferences voorkeuren;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                filePath = bundle.getString("filePath");
                startRecording();
                // Foreground id 95 ties the notification to this service. It is only shown once
                // recording has been attempted.
                startForeground(95, getNotificationForRecorder());
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
            }
        }

        // START_STICKY lets the system recreate a killed service with a null intent, which the
        // check above turns into a no-op instead of a new recording.
        return START_STICKY;
    }

    private void startRecording() {
        // Set up for mono AAC at 44100 Hz and 96000 bit/s in an MPEG-4 container. An IOException
        // from prepare or start is only logged, and the service still goes to the foreground.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setOutputFile(filePath);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        try {
            // stop() throws a RuntimeException when nothing valid was recorded, for example when
            // the service is stopped right after starting. Catching it lets release() still free
            // the recorder.
            mediaRecorder.stop();
        } catch (RuntimeException stopException) {
        }
        mediaRecorder.release();
    }

    @Override
    public void onDestroy() {
        // The recorder stays null when the service was started without extras, so there is nothing
        // to stop.
        if (mediaRecorder != null) {
            stopRecording();
        }

        super.onDestroy();
    }

    public interface OnTimerChangedListener {
        void onTimerChanged(int seconds);
    }

    private Notification getNotificationForRecorder() {
        Intent notificationIntent = new Intent(this, VoiceRecording.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "FAL_04")
                .setOngoing(true)
                .setSmallIcon(R.drawable.obvavik_notification_small_white)
                .setContentTitle(getString(R.string.jrs_0005))
                .setContentText(getString(R.string.jrs_0010))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.microphone));


        return notificationBuilder.build();
    }

}
