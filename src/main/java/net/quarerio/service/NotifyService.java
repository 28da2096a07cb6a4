/*
 * Runs a foreground service whose ongoing notification shows the latest line received over a local
 * socket. onCreate builds the notification, which opens MainActivity, registers its channel,
 * starts the SocketLocal thread and then goes foreground. Each line the thread reads reaches
 * update, which sets the text and reposts notification id 2; an exit line or the end of the
 * connection calls exit, which cancels the notifications and stops the service. The builder is
 * shared between the main and socket threads, so both methods that build from it are synchronized.
 */
package net.quarerio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import app.ui.handlers.ChannelFactory;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.audio.AndroidApiHelper;

public class NotifyService extends Service {
    SocketLocal socketLocal;
    NotificationManagerCompat nmc;
    NotificationCompat.Builder builder;

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public void onCreate() {
        super.onCreate();

        int flags;

        // Both branches build the same notification; only the PendingIntent flags differ, since
        // Android 12 requires FLAG_IMMUTABLE or FLAG_MUTABLE on every PendingIntent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
            builder = new NotificationCompat.Builder(this, "WALKIETALKIE")
                    .setSmallIcon(R.mipmap.gambar)
                    .setContentTitle("QuareRio")
                    .setContentText("Terhenti")
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), flags))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else {
            flags = PendingIntent.FLAG_IMMUTABLE;
            builder = new NotificationCompat.Builder(this, "WALKIETALKIE")
                    .setSmallIcon(R.mipmap.gambar)
                    .setContentTitle("QuareRio")
                    .setContentText("Terhenti")
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), flags))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = ChannelFactory.createNotifyChannel();
            NotificationManager notificationManager = AndroidApiHelper.getNotificationManager(this);
            notificationManager.createNotificationChannel(mChannel);
        }

        // builder and nmc are assigned before the thread starts, so an update arriving at once
        // finds both ready.
        nmc = NotificationManagerCompat.from(this);

        socketLocal = new SocketLocal(this);
        socketLocal.start();

        startForegroundServiceWithNotification();
    }

    /**
     * Synchronized with update, which the socket thread calls, so the builder is never built and
     * changed at once.
     */
    private synchronized void startForegroundServiceWithNotification() {
        // Each fallback tries a weaker form of foreground start; any failure that escapes them all
        // is only printed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Android 14+ (API 34+): special-use, then short-service, then manifest FGS types
                try {
                    ServiceCompat.startForeground(this, 2, builder.build(),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                } catch (Exception e) {
                    try {
                        ServiceCompat.startForeground(this, 2, builder.build(),
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
                    } catch (Exception ignored) {
                        int typeManifest = 0x00000000; // Use manifest FGS types
                        try {
                            ServiceCompat.startForeground(this, 2, builder.build(), typeManifest);
                        } catch (Exception ignoredAgain) {
                            startForeground(2, builder.build());
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10-13 (API 29-33): manifest-defined FGS types
                try {
                    int typeManifest = 0x00000000; // manifest-defined
                    ServiceCompat.startForeground(this, 2, builder.build(), typeManifest);
                } catch (Exception e) {
                    startForeground(2, builder.build());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8-9 (API 26-28): no FOREGROUND_SERVICE_TYPE enum
                startForeground(2, builder.build());
            } else {
                // Below Android 8 (API < 26): post the notification directly
                nmc.notify(2, builder.build());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Every start repeats the foreground call; START_STICKY asks the system to recreate the
     * service if its process is killed.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundServiceWithNotification();
        return START_STICKY;
    }

    /**
     * An empty line keeps the previous text but still reposts the notification. Lines from
     * SocketLocal are never null, since a null read ends its loop.
     */
    public synchronized void update(String msg){
        if(msg.length() > 0) {
            builder.setContentText(msg);
        }
        nmc.notify(2, builder.build());
    }

    /**
     * Closing the socket thread's stream closes its socket, so the thread leaves its read loop
     * instead of posting to this service after it is destroyed.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        // out stays null until the thread has connected; the resulting exception is swallowed.
        try { socketLocal.out.close(); } catch (Exception e) {}
    }

    /**
     * Called from the socket thread on an exit line and again when its loop ends, so it may run
     * twice; it cancels id 2, then every notification of the app, then stops the service.
     */
    public void exit(){
        nmc.cancel(2);
        nmc.cancelAll();
        stopSelf();
    }
}
