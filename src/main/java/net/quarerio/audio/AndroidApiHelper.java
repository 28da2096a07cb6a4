/*
 * Wraps single Android framework calls in static methods that take the app's own activity and
 * service types. These cover permission checks, an LE-only GATT connection, notification manager
 * lookup for three services, input-device listing and preferred-device selection for an
 * AudioRecord, and a permission request. No method keeps state or checks its arguments. A null
 * activity, service, device, record or manager therefore fails with NullPointerException inside
 * the call.
 */
package net.quarerio.audio;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;

import net.quarerio.MainActivity;
import net.quarerio.service.BlePttService;
import net.quarerio.service.FloatingWidgetService;
import net.quarerio.service.NotifyService;

/**
 * Abstract and with only static members, so callers use it without creating an instance.
 */
public abstract class AndroidApiHelper {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, the same result type as the
     * other check methods here.
     */
    public static int checkRecordAudioPermission(MainActivity activity) {
        return activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
    }

    public static int checkBluetoothConnectPermission(BlePttService service) {
        return service.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static int checkBluetoothScanPermission(BlePttService service) {
        return service.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
    }

    public static int checkFineLocationPermission(BlePttService service) {
        return service.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static BluetoothGatt connectGatt(BluetoothDevice device,
                                            BlePttService service,
                                            BluetoothGattCallback cb) {
        // With autoConnect false the framework makes one direct connection attempt. TRANSPORT_LE
        // forces the LE transport on dual-mode devices, and all GATT events go to cb.
        return device.connectGatt(service, false, cb, BluetoothDevice.TRANSPORT_LE);
    }

    public static NotificationManager getNotificationManager(BlePttService service) {
        return service.getSystemService(NotificationManager.class);
    }

    public static NotificationManager getNotificationManager(FloatingWidgetService service) {
        return service.getSystemService(NotificationManager.class);
    }

    public static NotificationManager getNotificationManager(NotifyService service) {
        return service.getSystemService(NotificationManager.class);
    }

    public static void setPreferredDevice(AudioRecord record, AudioDeviceInfo info) {
        // The boolean result of setPreferredDevice is dropped, so a refused device is not reported
        // to the caller.
        record.setPreferredDevice(info);
    }

    public static AudioDeviceInfo[] getInputDevices(AudioManager am) {
        // Lists inputs only, such as a built-in microphone or a Bluetooth SCO input, and the array
        // can be empty; an entry can be passed to setPreferredDevice.
        return am.getDevices(AudioManager.GET_DEVICES_INPUTS);
    }

    public static int checkReadPhoneStatePermission(MainActivity activity) {
        return activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public static void requestPermissions(MainActivity activity, String[] perms) {
        // Second arg is a requestCode echoed back to onRequestPermissionsResult.
        activity.requestPermissions(perms, 14);
    }
}
