package app.ui.handlers;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The notification channels the services post on (API 26 and later): the standby and floating
 * button services share "QuareRio_Service_Channel", the status service uses "WALKIETALKIE" and
 * the BLE button service "BLE_PTT".
 */
public final class ChannelFactory {

    private ChannelFactory() {}

    /**
     * All channels use IMPORTANCE_LOW, so they show without sound. Android keeps a channel's
     * settings once it is created, so later edits here reach only new channel ids.
     */
    public static NotificationChannel createServiceChannel() {
        return new NotificationChannel("QuareRio_Service_Channel", "Layanan PTT", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createNotifyChannel() {
        return new NotificationChannel("WALKIETALKIE", "Status Koneksi", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createBlePttChannel() {
        return new NotificationChannel("BLE_PTT", "Tombol PTT Bluetooth", NotificationManager.IMPORTANCE_LOW);
    }
}
