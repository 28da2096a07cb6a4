/*
 * Keeps a draggable push-to-talk button floating over other apps while running as a foreground
 * service. onCreate registers the channel, goes foreground with an ongoing notification that opens
 * MainActivity, then adds the overlay from createWindow. The touch listener broadcasts
 * TALK_BUTTON_DOWN and TALK_BUTTON_UP once per press and moves the window once the finger travels
 * more than 10 pixels. The static instance lets updateColor change the image from any thread
 * through the main looper.
 */
package net.quarerio.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.ui.handlers.ChannelFactory;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.audio.AndroidApiHelper;

public class FloatingWidgetService extends Service {

    private WindowManager mWindowManager;
    private View mFloatingView;
    private AppCompatImageView mFloatingIcon;
    /**
     * Set in onCreate and cleared in onDestroy; updateColor's posted task reads it and skips the
     * change when it is null.
     */
    @SuppressLint("StaticFieldLeak")
    public static FloatingWidgetService instance;

    @Override public IBinder onBind(Intent intent) { return null; }

    @SuppressLint("ClickableViewAccessibility")
    @Override public void onCreate() {
        super.onCreate();

        // Set first; until createWindow assigns the icon, updateColor's null check on the icon
        // skips the change.
        instance = this;

        // NotificationChannel exists only from API 26; failures are swallowed so the notification
        // is still built and posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationChannel ch = ChannelFactory.createServiceChannel();
                // Terapkan pengaturan tambahan pada channel
                ch.setShowBadge(false);
                ch.enableVibration(false);
                ch.setSound(null, null);
                NotificationManager nm = AndroidApiHelper.getNotificationManager(this);
                if (nm != null) nm.createNotificationChannel(ch);
            } catch (Exception ignore) {}
        }

        // Declared outside the try so the fallback in the catch can post the same notification.
        Notification notif = null;
        try {
            int flags;
            // FLAG_IMMUTABLE exists from API 23, and Android 12 rejects a PendingIntent without a
            // mutability flag, so it is added whenever it is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            Intent notifyIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, flags);

            // Ongoing so the user cannot swipe it away, low priority so it stays quiet while the
            // service runs.
            NotificationCompat.Builder b = new NotificationCompat.Builder(this, "QuareRio_Service_Channel")
                    .setContentTitle("Indonesia Virtual Walkie Talkie")
                    .setContentText("Tombol Melayang Aktif")
                    .setSmallIcon(R.mipmap.gambar)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOngoing(true);
            notif = b.build();

            // Gunakan ServiceCompat untuk foregroundServiceType compat (ID tetap 2)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The microphone type lets the service record while the app is in the background;
                // every start call here uses notification id 2.
                ServiceCompat.startForeground(this, 2, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(2, notif);
            }
        } catch (Throwable t) {
            // Falls back to the short-service type on API 34+ and to the plain start below it; if
            // notif is still null here or the fallback also fails, the service stops itself.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ServiceCompat.startForeground(this, 2, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
                } else {
                    startForeground(2, notif);
                }
            } catch (Throwable e) {e.printStackTrace();stopSelf();}
        }

        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from API 26, TYPE_PHONE
        // serves older versions; errors are printed, not rethrown, so onCreate still finishes.
        try {
            // Aktifkan overlay floating tombol
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                createWindow(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            else
                createWindow(WindowManager.LayoutParams.TYPE_PHONE);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the button as an overlay of the given window type, adds it to the screen and wires
     * touch handling; onDestroy and updateColor rely on the fields it sets.
     */
    private void createWindow(int TYPE) {

        Context context;
        // From API 30 a window context for the default display and this window type backs the view
        // and its WindowManager; no display or any error falls back to the service itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                Display disp = dm != null ? dm.getDisplay(Display.DEFAULT_DISPLAY) : null;
                if (disp != null) {
                    Context dctx = createDisplayContext(disp);
                    context = dctx.createWindowContext(TYPE, null);
                } else {
                    context = this;
                }
            } catch (Throwable ig) { context = this; }
        } else {
            context = this;
        }
        ContextThemeWrapper ctxTheme = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light);

        mFloatingView = new AppCompatImageView(ctxTheme);
        mFloatingIcon = (AppCompatImageView) mFloatingView;
        mFloatingIcon.setImageResource(R.drawable.ic_float_ptt_standby);

        // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath while touches on
        // the button still reach this window.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner: the button
        // starts at the left edge, 100 pixels down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        // If addView fails the error is ignored and the button never appears, but the touch
        // listener is still attached.
        mWindowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        try { mWindowManager.addView(mFloatingView, params); } catch (Exception ignore) {}

        // Event drag & ptt (tap listener)
        mFloatingView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX, initialY;
            private float initialTouchX, initialTouchY;
            private boolean isDragging = false;
            private boolean isPttActive = false;

            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Window and raw finger positions are both saved so every move is measured
                        // from the start of the gesture, not from the last event.
                        initialX = params.x; initialY = params.y;
                        initialTouchX = event.getRawX(); initialTouchY = event.getRawY();
                        isDragging = false;
                        // Opens and closes an 8000 Hz mono 16-bit recorder on every press; any
                        // failure is ignored, the recorder is still released, and the press is
                        // still broadcast.
                        AudioRecord ar = null;
                        try {
                            int bufferSize = AudioRecord.getMinBufferSize(8000,
                                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                            ar = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                            ar.startRecording();
                            ar.stop();
                        } catch (Exception e) {
                        } finally {
                            if (ar != null) ar.release();
                        }
                        // isPttActive pairs the broadcasts: a second DOWN before an UP or CANCEL
                        // sends nothing.
                        if (!isPttActive) {
                            isPttActive = true;
                            sendBroadcast(new Intent("TALK_BUTTON_DOWN"));
                        }
                        // Returning true on DOWN claims the gesture, so the MOVE, UP and CANCEL
                        // events that follow are delivered here.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isPttActive) {
                            isPttActive = false;
                            sendBroadcast(new Intent("TALK_BUTTON_UP"));
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: the finger moves 12 pixels right and 3 down, so dx of 12 passes
                        // 10, dragging turns on and the window goes to initialX+12, initialY+3;
                        // dragging then stays on until the next DOWN, and the press stays active
                        // meanwhile.
                        float dx = event.getRawX()-initialTouchX, dy = event.getRawY()-initialTouchY;
                        if (Math.abs(dx)>10||Math.abs(dy)>10) isDragging = true;
                        if(isDragging) {
                            // The casts truncate fractional pixels.
                            params.x = initialX + (int) dx; params.y = initialY + (int) dy;
                            try { mWindowManager.updateViewLayout(mFloatingView, params); } catch (Exception e) {}
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Clearing instance first makes any updateColor task still queued do nothing; the view is
     * removed only if createWindow set both fields.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        instance = null;
        try { if(mFloatingView!=null&&mWindowManager!=null) mWindowManager.removeView(mFloatingView); } catch (Exception ignore) {}
    }

    // ----- Bagian perubahan icon (proteksi instance null) -----
    public static void updateColor(String colorName) {
        // View changes must run on the UI thread, so the work is posted to the main looper and
        // instance is read when the task runs, not when updateColor is called. Any other name,
        // null included, shows the standby image.
        new Handler(Looper.getMainLooper()).post(() -> {
            FloatingWidgetService inst = FloatingWidgetService.instance;
            if (inst != null && inst.getFloatingIcon() != null) {
                if ("recording".equals(colorName)) {
                    inst.getFloatingIcon().setImageResource(R.drawable.ic_float_ptt_recording);
                } else if("disable".equals(colorName)){
                    inst.getFloatingIcon().setImageResource(R.drawable.ic_float_ptt_disable);
                } else if("pending".equals(colorName)) {
                    inst.getFloatingIcon().setImageResource(R.drawable.ic_float_ptt_pending);
                }else {
                    inst.getFloatingIcon().setImageResource(R.drawable.ic_float_ptt_standby);
                }
            }
        });
    }
    private AppCompatImageView getFloatingIcon() { return mFloatingIcon; }
}
