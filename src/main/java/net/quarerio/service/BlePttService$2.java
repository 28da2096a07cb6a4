package net.quarerio.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import net.quarerio.audio.BluetoothSCOManager;
import net.quarerio.data.RunConfig;

// Callback GATT: koneksi, penemuan layanan dan notifikasi tombol PTT
class BlePttService$2 extends BluetoothGattCallback {
    final BlePttService service;
    // Set by a press and cleared by a release, so a link that drops mid-press can end the talk.
    volatile boolean pttDown;

    public BlePttService$2(BlePttService blePttService) {
        this.service = blePttService;
    }

    void scheduleScanRestart() {
        BlePttService.startScan(this.service);
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // 2 is BluetoothProfile.STATE_CONNECTED and 0 is STATE_DISCONNECTED.
        if (newState == 2) {
            Log.d("BLE_PTT", "BERHASIL TERHUBUNG ke Extramic: " + gatt.getDevice().getName());
            try {
                // 1 is CONNECTION_PRIORITY_HIGH, which shortens the connection interval so button
                // presses arrive with less delay.
                gatt.requestConnectionPriority(1);
            } catch (Exception e) {
                Log.e("BLE_PTT", "Gagal set priority: " + e.getMessage());
            }
            gatt.discoverServices();
            BluetoothSCOManager.getInstance(this.service).forceStartSCO();
        } else if (newState == 0) {
            Log.d("BLE_PTT", "TERPUTUS dari Extramic. Membersihkan cache & menunggu 2 detik...");
            if (gatt != null) {
                // The gatt is closed, but the service's connectedGatt still holds it, so
                // checkBondedDevicesIfIdle stays idle after a disconnect.
                gatt.close();
            }
            if (pttDown) {
                pttDown = false;
                BlePttService.broadcastPtt(this.service, "TALK_BUTTON_UP");
            }
            if (RunConfig.bluetoothLePtt) {
                // The rescan waits 2 s and happens only while the feature is still enabled.
                // startBleScan tries bonded devices first.
                new Handler(Looper.getMainLooper()).postDelayed(this::scheduleScanRestart, 2000L);
            }
        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Status 0 is GATT_SUCCESS.
        if (status == 0 && BlePttService.getActiveProfile(this.service) != null) {
            BluetoothGattService btService = gatt.getService(BlePttService.getActiveProfile(this.service).serviceUuid);
            if (btService != null) {
                BluetoothGattCharacteristic characteristic = btService.getCharacteristic(BlePttService.getActiveProfile(this.service).characteristicUuid);
                if (characteristic != null) {
                    gatt.setCharacteristicNotification(characteristic, true);
                    // 0x2902 is the Client Characteristic Configuration descriptor. Writing
                    // ENABLE_NOTIFICATION_VALUE to it makes the device send notifications;
                    // setCharacteristicNotification only enables them locally.
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                        Log.d("BLE_PTT", "Extramic SIAP DIGUNAKAN! Silakan Tekan Tombol Untuk PTT...");
                    }
                }
            }
        }
    }

    /**
     * Used on API levels before 33.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        processCharacteristicChange(characteristic.getValue());
    }

    /**
     * API 33 and later call this overload and supply the value directly.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        processCharacteristicChange(value);
    }

    private void processCharacteristicChange(byte[] data) {
        // This drops packets too short to hold byteIndex. If the active profile is null, this
        // throws.
        if (data == null || data.length <= BlePttService.getActiveProfile(this.service).byteIndex) {
            return;
        }
        byte value = data[BlePttService.getActiveProfile(this.service).byteIndex];
        // Values that match neither the on value nor the off value are ignored. If pttOnValue
        // equals pttOffValue, only a press is ever reported.
        if (value == BlePttService.getActiveProfile(this.service).pttOnValue) {
            Log.d("BLE_PTT", "=> PTT DITEKAN (BLE)");
            pttDown = true;
            BlePttService.broadcastPtt(this.service, "TALK_BUTTON_DOWN");
        } else if (value == BlePttService.getActiveProfile(this.service).pttOffValue) {
            Log.d("BLE_PTT", "=> PTT DILEPAS (BLE)");
            pttDown = false;
            BlePttService.broadcastPtt(this.service, "TALK_BUTTON_UP");
        }
    }
}
