/*
 * Keeps a foreground service running with an ongoing notification so push-to-talk input can reach
 * the app in the background. Input can come from a media session whose button receiver is
 * HeadsetButton and whose callback is MediaCallback, and from pttReceiver, registered for many
 * hardware PTT broadcast actions. pressTalk and releaseTalk, which lock on the service instance,
 * turn a press and a release into TALK_BUTTON_DOWN and TALK_BUTTON_UP broadcasts limited to the
 * app's own package, debounced through the shared pttPressed and lastPressTime fields. The
 * poc_screen_wake setting keeps the partial wake lock held from creation onward and makes each
 * press also wake the screen.
 */
package net.quarerio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import app.ui.handlers.ChannelFactory;
import app.ui.handlers.KeyEventReceiver;
import app.ui.handlers.MediaCallback;

import net.quarerio.data.DataSave;
import net.quarerio.z.HeadsetButton;

public class MyForegroundService extends Service {
   /**
    * Partial CPU wake lock created in onCreate; it stays null if the power service is unavailable,
    * so every use checks for null first.
    */
   public PowerManager.WakeLock wakeLock;
   public MediaSession mediaSession;
   /**
    * Debounce state shared by pressTalk and releaseTalk and changed only while holding the
    * service's monitor.
    */
   public boolean pttPressed = false;
   public long lastPressTime = 0L;
   public DataSave dataSave;
   /**
    * Registered in onCreate for the PTT broadcast actions and unregistered in onDestroy.
    */
   public final KeyEventReceiver pttReceiver = new KeyEventReceiver(this, 1);

   /**
    * Starts a talk press. It does nothing if a press is already active or if less than 300 ms have
    * passed since the last press or release, so a press at 1000 ms after a release at 800 ms is
    * ignored.
    */
   public static void pressTalk(MyForegroundService service) {
      synchronized (service) {
         long now = System.currentTimeMillis();
         // ignore repeated presses within 300 ms
         if (!service.pttPressed && now - service.lastPressTime >= 300L) {
            service.pttPressed = true;
            service.lastPressTime = now;
            if (service.wakeLock != null && !service.wakeLock.isHeld()) {
               // The 180000 ms timeout releases the CPU lock by itself after three minutes if no
               // release ever arrives.
               service.wakeLock.acquire(180000L);
            }

            service.acquireScreenWake();
            Intent intent = new Intent("TALK_BUTTON_DOWN");
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(service.getPackageName());
            service.sendBroadcast(intent);
         }
      }
   }

   /**
    * Ends a press only if one is active, so duplicate releases are ignored. Recording the release
    * time also makes the next press wait 300 ms.
    */
   public static void releaseTalk(MyForegroundService service) {
      synchronized (service) {
         long now = System.currentTimeMillis();
         if (service.pttPressed) {
            service.pttPressed = false;
            service.lastPressTime = now;
            // In toggle mode no UP broadcast is sent, so the talk state set by DOWN is left for
            // the app to end.
            if (!service.dataSave.gBoolean("ptt_toggle")) {
               Intent intent = new Intent("TALK_BUTTON_UP");
               intent.setPackage(service.getPackageName());
               service.sendBroadcast(intent);
            }

            // With poc_screen_wake on, the lock taken in onCreate must stay held, so it is
            // released only when that setting is off.
            if (service.wakeLock != null && service.wakeLock.isHeld() && !service.dataSave.gBoolean("poc_screen_wake")) {
               service.wakeLock.release();
            }

         }
      }
   }

   @Override
   public final IBinder onBind(Intent intent) {
      // Returning null means clients can start this service but cannot bind to it.
      return null;
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      // Must come first, because the wake-lock setup below and both talk methods read settings
      // through dataSave.
      this.dataSave = new DataSave(this);
      PowerManager powerManager = (PowerManager)this.getSystemService("power");
      if (powerManager != null) {
         this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "QuareRio::PttWakeLock");
         // Acquired without a timeout, so it stays held until onDestroy or a release in
         // releaseTalk.
         if (this.dataSave.gBoolean("poc_screen_wake") && !this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
         }
      }

      this.mediaSession = new MediaSession(this, "QuareRio_PTT_Service");
      // The session reports itself as playing and exposes play, pause and play-pause actions, and
      // is activated below so it can take media button events.
      PlaybackState state = (new PlaybackState.Builder()).setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE).setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0F).build();
      this.mediaSession.setPlaybackState(state);
      this.mediaSession.setCallback(new MediaCallback(this));
      this.mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
      Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
      mediaButtonIntent.setClass(this, HeadsetButton.class);
      int immutableFlag;
      // FLAG_IMMUTABLE exists only from Android M, so older releases pass 0.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         immutableFlag = PendingIntent.FLAG_IMMUTABLE;
      } else {
         immutableFlag = 0;
      }

      PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, immutableFlag | PendingIntent.FLAG_UPDATE_CURRENT);
      this.mediaSession.setMediaButtonReceiver(broadcast);
      this.mediaSession.setActive(true);
      // hardware PTT broadcasts sent by various device vendors
      IntentFilter filter = new IntentFilter();
      // Maximum priority puts this receiver first among same-action receivers for ordered
      // broadcasts.
      filter.setPriority(Integer.MAX_VALUE);
      filter.addAction("com.zello.ptt.down");
      filter.addAction("com.zello.ptt.up");
      filter.addAction("android.intent.action.PTT.down");
      filter.addAction("android.intent.action.PTT.up");
      filter.addAction("android.intent.action.PTT_BUTTON_DOWN");
      filter.addAction("android.intent.action.PTT_BUTTON_UP");
      filter.addAction("com.android.intent.action.PTT_DOWN");
      filter.addAction("com.android.intent.action.PTT_UP");
      filter.addAction("com.talkpod.ptt.down");
      filter.addAction("com.talkpod.ptt.up");
      filter.addAction("com.runbo.ptt.down");
      filter.addAction("com.runbo.ptt.up");
      filter.addAction("com.sonim.intent.action.PTT_KEY_DOWN");
      filter.addAction("com.sonim.intent.action.PTT_KEY_UP");
      filter.addAction("com.hytera.intent.action.PTT_DOWN");
      filter.addAction("com.hytera.intent.action.PTT_UP");
      filter.addAction("com.ext.pttdown");
      filter.addAction("com.ext.pttup");
      filter.addAction("android.intent.action.PTT_KEY_PRESSED");
      filter.addAction("android.intent.action.VOICE_COMMAND");
      filter.addAction("android.intent.action.CALL_BUTTON");
      filter.addAction("com.hytera.intent.action.SHORTCUT_PTT_DOWN");
      filter.addAction("com.hytera.intent.action.SHORTCUT_PTT_UP");
      filter.addAction("key.intent.action.onkeyevent");
      filter.addAction("com.motorola.intent.action.PTT_DOWN");
      filter.addAction("com.motorola.intent.action.PTT_UP");
      filter.addAction("com.poc.ptt.down");
      filter.addAction("com.poc.ptt.up");
      filter.addAction("com.telox.ptt.down");
      filter.addAction("com.telox.ptt.up");
      filter.addAction("android.intent.action.PTT_DOWN");
      filter.addAction("android.intent.action.PTT_UP");
      filter.addAction("com.sq.ptt.down");
      filter.addAction("com.sq.ptt.up");
      filter.addAction("com.xd.ptt.down");
      filter.addAction("com.xd.ptt.up");
      filter.addAction("android.intent.action.FUN_PTT_DOWN");
      filter.addAction("android.intent.action.FUN_PTT_UP");
      filter.addAction("com.ksun.ptt.down");
      filter.addAction("com.ksun.ptt.up");
      filter.addAction("com.boxchip.ptt.down");
      filter.addAction("com.boxchip.ptt.up");
      filter.addAction("com.kyocera.intent.action.PTT_KEY_DOWN");
      filter.addAction("com.kyocera.intent.action.PTT_KEY_UP");
      filter.addAction("com.kodiak.intent.action.PTT_BUTTON_DOWN");
      filter.addAction("com.kodiak.intent.action.PTT_BUTTON_UP");
      filter.addAction("com.chierda.ptt.down");
      filter.addAction("com.chierda.ptt.up");
      filter.addAction("com.symbol.button.L1");
      filter.addAction("com.symbol.button.R1");
      filter.addAction("com.symbol.button.L2");
      filter.addAction("com.symbol.button.R2");
      filter.addAction("com.symbol.button.PORT");
      filter.addAction("com.symbol.button.STAR");
      filter.addAction("com.osaka.ptt.down");
      filter.addAction("com.osaka.ptt.up");
      filter.addAction("com.osaka.intent.action.PTT_DOWN");
      filter.addAction("com.osaka.intent.action.PTT_UP");
      filter.addAction("com.anysecu.ptt.down");
      filter.addAction("com.anysecu.ptt.up");
      filter.addAction("com.wln.ptt.down");
      filter.addAction("com.wln.ptt.up");

      try {
         // Exported registration is needed because the PTT actions come from other apps or the
         // system. The plain call is the fallback if the compat call throws.
         ContextCompat.registerReceiver(this, this.pttReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
      } catch (Throwable e) {
         // fall back to the plain registration
         try {
            this.registerReceiver(this.pttReceiver, filter);
         } catch (Throwable ignored) {
         }
      }

      // A service started in the foreground must post its notification promptly, so this runs at
      // the end of onCreate.
      this.startForegroundNotification();
   }

   @Override
   public final void onDestroy() {
      try {
         // Wrapped because unregistering a receiver that never registered, as when both attempts
         // above failed, throws.
         this.unregisterReceiver(this.pttReceiver);
      } catch (Throwable e) {
      }

      if (this.wakeLock != null && this.wakeLock.isHeld()) {
         this.wakeLock.release();
      }

      if (this.mediaSession != null) {
         this.mediaSession.setActive(false);
         this.mediaSession.release();
      }

      super.onDestroy();
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      // Repeated on every start request so the service stays in the foreground after a restart.
      this.startForegroundNotification();
      if (this.mediaSession != null) {
         this.mediaSession.setActive(true);
      }

      // START_STICKY asks the system to recreate the service after it is killed.
      return START_STICKY;
   }

   public final void startForegroundNotification() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         // From Android O a notification needs its channel to exist; the channel is made silent,
         // with no vibration and no badge.
         NotificationChannel channel = ChannelFactory.createServiceChannel();
         channel.setShowBadge(false);
         channel.enableVibration(false);
         channel.setSound(null, null);
         NotificationManager notificationManager = (NotificationManager)this.getSystemService("notification");
         if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
         }
      }

      int sdk = Build.VERSION.SDK_INT;
      Intent intent = new Intent(this, MainActivity.class);
      int flags;
      if (sdk >= Build.VERSION_CODES.M) {
         flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      } else {
         flags = PendingIntent.FLAG_UPDATE_CURRENT;
      }

      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, flags);
      Notification notification = (new NotificationCompat.Builder(this, "QuareRio_Service_Channel")).setContentTitle("Indonesia Virtual Walkie Talkie").setContentText("Standby Aktif").setSmallIcon(R.mipmap.gambar).setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_LOW).setOngoing(true).build();
      // From Android Q the foreground call also declares the microphone service type. Earlier
      // releases use the plain call, and a success returns at once.
      if (sdk < Build.VERSION_CODES.Q) {
         try {
            this.startForeground(1, notification);
            return;
         } catch (Throwable ignored) {
         }
      } else {
         try {
            ServiceCompat.startForeground(this, 1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            return;
         } catch (Throwable ignored) {
         }
      }

      // first attempt failed: retry with another foreground service type
      try {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceCompat.startForeground(this, 1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
         } else {
            this.startForeground(1, notification);
         }
      } catch (Throwable e) {
         // If both attempts fail, the service stops itself instead of running without a foreground
         // notification.
         e.printStackTrace();
         this.stopSelf();
      }
   }

   /**
    * When poc_screen_wake is on, turns the screen on for one press. The 5000 ms timeout lets the
    * fresh lock release itself, and ON_AFTER_RELEASE keeps the screen lit briefly afterward.
    */
   public final void acquireScreenWake() {
      if (this.dataSave.gBoolean("poc_screen_wake")) {
         PowerManager powerManager = (PowerManager)this.getSystemService("power");
         if (powerManager != null) {
            PowerManager.WakeLock screenLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "QuareRio::ZelloStyleWake");
            if (!screenLock.isHeld()) {
               screenLock.acquire(5000L);
            }

         }
      }
   }
}
