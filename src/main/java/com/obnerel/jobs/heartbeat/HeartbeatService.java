/*
 * Foreground service that keeps a HeartbeatReporter running. onCreate builds one reporter per
 * service instance. Each onStartCommand makes sure the notification channel exists, posts the
 * ongoing notification and calls start on the reporter. onDestroy stops the reporter. START_STICKY
 * asks the system to recreate the service after it is killed, redelivering a null intent.
 */
package com.obnerel.jobs.heartbeat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obnerel.jobs.MainActivity;

import heartbeat.reporter.HeartbeatReporter;

public class HeartbeatService extends Service {

    /**
     * Created in onCreate and used by onStartCommand and onDestroy, so it exists before any start
     * command arrives.
     */
    public HeartbeatReporter heartbeat;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.heartbeat = new HeartbeatReporter(this.getApplicationContext(), 60, 1, 2, 4, 28, "Test background", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.heartbeat.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String input = intent != null ? intent.getStringExtra("inputExtra") : null;
        // On Android 8+ the channel must exist before startForeground posts the notification.
        // Creating a channel that already exists with the same id is allowed.
        this.createForegroundChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, "RxForegroundServiceChannel")
                .setContentTitle("Foreground Service")
                .setContentText(input)
                .setContentIntent(pendingIntent)
                .build();
        // After startForegroundService, the service must call startForeground soon, or the system
        // stops the app. The notification id must be non-zero.
        startForeground(1, notification);

        // start is called on every start command, including the repeated ones sent by
        // MainActivity.onCreate.
        heartbeat.start();

        return START_STICKY;
    }

    /**
     * Creates Foreground Service Channel.
     * Android 8+ (i.e., Android Oreo) or newer requires notifications urgency information
     */
    public final void createForegroundChannel() {
        // Checks if android version is 8 (Oreo) or more recent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel id given to NotificationCompat.Builder in
            // onStartCommand.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "RxForegroundServiceChannel", "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
