/*
 * Carries out one MainActivity action on the thread that runs it, chosen by mode: showing the
 * welcome dialog, switching the power button image, stopping the app's services, starting the
 * foreground service and connecting, starting or stopping voice capture, loading background
 * images, and showing the VOX icon. The talk modes keep the talking flag, the wake lock and the
 * recorder in step: starting sets the flag, takes the lock and records, and stopping does the
 * reverse.
 */
package app.ui.handlers;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import net.quarerio.MainActivity;
import net.quarerio.MyForegroundService;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import net.quarerio.service.BlePttService;
import net.quarerio.service.FloatingWidgetService;

import app.ui.WelcomeDialog;

public final class MainServiceRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainServiceRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                new WelcomeDialog(activity);
                break;
            // Modes 1 and 2 only swap the power button image; no service is started or stopped.
            case 1:
                activity.toggleButton.setBackgroundResource(R.drawable.power_on);
                break;
            case 2:
                activity.toggleButton.setBackgroundResource(R.drawable.power_off);
                break;
            // Modes 3 and 8 stop all three services. stopService on a service that is not running
            // just returns false, and any exception is ignored.
            case 3:
                try {
                    activity.stopService(new Intent(activity, MyForegroundService.class));
                    activity.stopService(new Intent(activity, FloatingWidgetService.class));
                    activity.stopService(new Intent(activity, BlePttService.class));
                } catch (Exception ignored) {
                }
                break;
            case 4:
                activity.toggleButton.setBackgroundResource(R.drawable.power_on);
                // The start flag is saved before the service is launched; a launch that fails
                // both ways turns the power off again, as the power button does.
                activity.dataSave.sBoolean("start", true, true);
                activity.serviceRunning = true;
                Intent serviceIntent = new Intent(activity, MyForegroundService.class);
                // On Android 8 and later a background startService can be refused, so
                // startForegroundService is tried first and plain startService is used only as a
                // fallback. A service started the foreground way must then call startForeground
                // within a short time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        ContextCompat.startForegroundService(activity, serviceIntent);
                    } catch (Throwable t) {
                        try {
                            activity.startService(serviceIntent);
                        } catch (Throwable t2) {
                            t2.printStackTrace();
                            activity.setServiceRunning(false);
                            return;
                        }
                    }
                } else {
                    try {
                        activity.startService(serviceIntent);
                    } catch (Throwable t) {
                        activity.setServiceRunning(false);
                        return;
                    }
                }
                // The BLE PTT service starts only when bluetoothLePtt is set, and its failures are
                // ignored: the main service keeps running and the method goes on to connect.
                if (RunConfig.bluetoothLePtt) {
                    Intent blePttIntent = new Intent(activity, BlePttService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            ContextCompat.startForegroundService(activity, blePttIntent);
                        } catch (Throwable t) {
                            try {
                                activity.startService(blePttIntent);
                            } catch (Throwable ignored) {}
                        }
                    } else {
                        try {
                            activity.startService(blePttIntent);
                        } catch (Throwable ignored) {}
                    }
                }
                // The recorder is initialised, when present, before connectToServer runs.
                if (activity.audioRecorder != null) {
                    activity.audioRecorder.init();
                }
                activity.connectToServer();
                break;
            // Mode 5 and the default case end a talk. release is called only while the lock is
            // held, since releasing an unheld wake lock throws.
            case 5:
                activity.talking = false;
                activity.audioRecorder.stopRecord();
                if (activity.wakeLock != null && activity.wakeLock.isHeld()) activity.wakeLock.release();
                break;
            case 6:
                activity.toggleTalking();
                break;
            case 7:
                // acquire is skipped when the lock is already held; a reference-counted lock taken
                // twice needs two releases before it is let go.
                activity.talking = true;
                if (activity.wakeLock != null && !activity.wakeLock.isHeld()) activity.wakeLock.acquire();
                activity.audioRecorder.record();
                break;
            case 8:
                try {
                    activity.stopService(new Intent(activity, MyForegroundService.class));
                    activity.stopService(new Intent(activity, FloatingWidgetService.class));
                    activity.stopService(new Intent(activity, BlePttService.class));
                } catch (Exception ignored) {
                }
                break;
            case 9:
                // Picasso loads both drawables into their views without a fade; any exception is
                // ignored, and the views stay as they were.
                try {
                    Picasso.get()
                            .load(R.drawable.bg)
                            .noFade()
                            .into(activity.bgImage);
                    Picasso.get()
                            .load(R.drawable.disp)
                            .noFade()
                            .into(activity.dispBg);
                } catch (Exception ignored) {
                }
                break;
            case 10:
                // A VOX level above 0 shows the icon, and 0 or below hides it; a null icon is
                // skipped.
                if (RunConfig.voxLevel > 0) {
                    if (activity.voxIcon != null) {
                        activity.voxIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (activity.voxIcon != null) {
                        activity.voxIcon.setVisibility(View.GONE);
                    }
                }
                break;
            // Unlike modes 3 and 8, mode 11 leaves BlePttService running.
            case 11:
                try {
                    activity.stopService(new Intent(activity, MyForegroundService.class));
                    activity.stopService(new Intent(activity, FloatingWidgetService.class));
                } catch (Exception ignored) {
                }
                break;
            case 12:
                // Same as case 7, posted by setTalking when VOX starts a talk; the default
                // case ends it.
                activity.talking = true;
                if (activity.wakeLock != null && !activity.wakeLock.isHeld()) activity.wakeLock.acquire();
                activity.audioRecorder.record();
                break;
            default:
                activity.talking = false;
                activity.audioRecorder.stopRecord();
                if (activity.wakeLock != null && activity.wakeLock.isHeld()) activity.wakeLock.release();
        }
    }
}
