/*
 * Foreground service with no work of its own: onCreate builds a low-importance notification titled
 * with the app name and promotes the service, and every start asks the system to restart it.
 */
package com.lanvelor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cat.catjap.R;

/**
 * Keeps the process in the foreground while the app runs. Started with startForegroundService, so
 * it calls startForeground at once.
 */
public class LiveService extends Service {

    private static final String CHANNEL_ID = "live_service";

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        // From Android O a notification must name a channel, so the channel is created before the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name));
        // startForeground runs in onCreate so the promise made by startForegroundService is kept;
        // the notification id must not be 0.
        startForeground(1, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
