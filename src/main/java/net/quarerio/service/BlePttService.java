/*
 * Runs a foreground service that finds a Bluetooth LE push-to-talk button, connects to it and
 * turns its notifications into TALK_BUTTON_DOWN and TALK_BUTTON_UP broadcasts inside the app. On
 * creation, device profiles are fetched on a background thread, with a built-in fallback profile
 * on failure. Each start command first tries already-paired devices and otherwise scans. A name
 * match sets activeProfile, stops scanning and opens a GATT connection, whose callback subscribes
 * to the profile's characteristic and decodes each value against activeProfile. After a disconnect
 * the callback waits two seconds and repeats the paired-then-scan search, so activeProfile must be
 * set before any connection starts.
 */
package net.quarerio.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.ui.handlers.ChannelFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quarerio.R;
import net.quarerio.audio.AndroidApiHelper;
import net.quarerio.audio.BluetoothSCOManager;
import net.quarerio.data.RunConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Permission lint is suppressed for the whole class; the Bluetooth permissions are instead checked
 * at runtime in startBleScan, checkBondedDevices and connectToDevice before the calls that need
 * them.
 */
@SuppressLint("MissingPermission")
public class BlePttService extends Service {
    private static final String TAG = "BLE_PTT";

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * The single GATT client the service keeps; connectToDevice replaces it and onDestroy closes
     * it.
     */
    private BluetoothGatt connectedGatt;

    /**
     * Set only after startScan is called and cleared by stopBleScan; startBleScan returns early
     * while it is true, so repeated start commands or reconnect attempts never start a second
     * scan.
     */
    private boolean isScanning = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Filled from a background thread in downloadProfilesFromJson and read on the main thread by
     * the scan and bonded-device checks; a CopyOnWriteArrayList lets the main thread iterate a
     * stable snapshot while the download adds profiles.
     */
    private List<BlePttProfile> supportedProfiles;
    /**
     * Profile of the device being connected; it is set by the name match just before
     * connectToDevice, and GattCallback reads it to find the service and to decode button values.
     */
    private BlePttProfile activeProfile;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "BLE PTT Dihidupkan!");

        supportedProfiles = new CopyOnWriteArrayList<>();
        // Otomatis Unduh Daftar Alat dari Server JSON (Tanpa Batas Jumlah)
        downloadProfilesFromJson();

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "BLE PTT Dipadamkan!");
        stopBleScan();
        // Without an adapter, a profile recheck or rescan posted before or after this point opens
        // no connection on the destroyed service.
        bluetoothAdapter = null;
        if (connectedGatt != null) {
            connectedGatt.disconnect();
            connectedGatt.close();
            connectedGatt = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A failure to enter the foreground is ignored, so scanning still goes ahead.
        try { startForegroundServiceWithNotification(); } catch (Exception e) {}

        // The service does work only when the BLE PTT setting is on and the adapter exists and is
        // enabled; otherwise it stops itself at once.
        if (RunConfig.bluetoothLePtt && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            startBleScan();
        } else {
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after killing it, and
        // onStartCommand then runs the same checks again.
        return START_STICKY;
    }

    /**
     * Notifikasi Foreground agar BLE tetap hidup di mode latar belakang
     */
    private void startForegroundServiceWithNotification() {
        // Notification channels exist only from Android O; this channel is created without sound
        // or badge so the persistent notification stays quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelFactory.createBlePttChannel();
            channel.setShowBadge(false);
            channel.setSound(null, null);

            NotificationManager manager = AndroidApiHelper.getNotificationManager(this);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        // On Android O and later the notification is shown only if a channel with this id exists,
        // so the id passed here must match the created channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BLE_PTT")
                .setSmallIcon(R.mipmap.gambar)
                .setContentTitle("QuareRio BLE")
                .setContentText("Pemindai Bluetooth Aktif")
                .setPriority(NotificationCompat.PRIORITY_LOW);

        try {
            // Android 14 and later expect a foreground service type; each attempt that throws
            // falls through to the next: special use, then connected device, then short service,
            // then no type, then the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    ServiceCompat.startForeground(this, 3, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                } catch (Exception e1) {
                    try {
                        ServiceCompat.startForeground(this, 3, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
                    } catch (Exception e2) {
                        try {
                            ServiceCompat.startForeground(this, 3, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
                        } catch (Exception e3) {
                            try {
                                ServiceCompat.startForeground(this, 3, builder.build(), 0);
                            } catch (Exception e4) {
                                startForeground(3, builder.build());
                            }
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 to 13 try the call without a type and fall back to the plain
                // startForeground.
                try {
                    ServiceCompat.startForeground(this, 3, builder.build(), 0);
                } catch (Exception e6) { startForeground(3, builder.build()); }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8 and 9 use the plain call; below Android 8 no branch runs and the
                // service is not made foreground.
                startForeground(3, builder.build());
            }
        } catch (Throwable e) { e.printStackTrace(); }
    }

    /**
     * Mengunduh Profil Alat Secara Dinamis dari Link Cloud/Web JSON
     */
    void downloadProfilesFromJson() {
        // Catatan: Pastikan URL server Anda mengeluarkan sinyal JSON berikut:
        // [{"deviceNamePattern":"KSUN B60","serviceUuid":"0000ffe0-0000-1000-8000-00805f9b34fb","characteristicUuid":"0000ffe1-0000-1000-8000-00805f9b34fb","byteIndex":0,"pttOnValue":1,"pttOffValue":0}]
        final String JSON_API_URL = "https://query.bleptt.example/ble_devices.json";

        // The request runs on its own thread because network access on the main thread is refused;
        // it is tried once, with no retry.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(JSON_API_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Both timeouts are 5000 ms, so an unreachable server drops into the fallback
                // after about five seconds at each stage.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                // Any status other than 200 is thrown below and handled exactly like a network
                // failure.
                if (conn.getResponseCode() == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    try {
                        // Lines are joined without separators, which JSON parsing accepts because
                        // newlines are only whitespace.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                    } finally {
                        reader.close();
                    }

                    // Eksekusi parsing kata JSON ke dalam list profil
                    JSONArray array = new JSONArray(response.toString());
                    // Each element needs all six keys; a missing key or malformed UUID throws out
                    // of the loop, profiles added before it stay, and the catch appends the
                    // default as well. Example: if the second of three elements lacks byteIndex,
                    // the list ends as the first element plus the default.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // The byte cast keeps the low 8 bits, so a JSON value of 255 becomes -1
                        // and equals a received 0xFF byte in processCharacteristicChange.
                        supportedProfiles.add(new BlePttProfile(
                                obj.getString("deviceNamePattern"),
                                obj.getString("serviceUuid"),
                                obj.getString("characteristicUuid"),
                                obj.getInt("byteIndex"),
                                (byte) obj.getInt("pttOnValue"),
                                (byte) obj.getInt("pttOffValue")
                        ));
                    }
                    Log.d(TAG, "Berhasil Memuat " + supportedProfiles.size() + " Alat Dari Server.");

                    // Cek ulang perangkat yang sudah dipasangkan setelah data JSON termuat
                    new Handler(Looper.getMainLooper()).post(this::checkBondedDevicesIfIdle);
                } else {
                    throw new Exception("Server Merespon Dengan Kode: " + conn.getResponseCode());
                }
            } catch (Exception e) {
                // JIKA INTERNET TIDAK AKTIF ATAU LINK JSON MATI, FALLBACK KE DATA KSUN B60 AGAR TIDAK NOL PROFILE
                Log.e(TAG, "Gagal Unduh JSON Dari Server, Menggunakan Data Default KSUN B60. Error: " + e.getMessage());
                // Runs on the download thread, and it adds the default profile whether the failure
                // came from the network or from parsing; paired devices are then checked against it.
                loadDefaultProfiles();
                new Handler(Looper.getMainLooper()).post(this::checkBondedDevicesIfIdle);
            } finally {
                // Runs after success and failure alike, releasing the connection in both cases.
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    /**
     * Adds to the list rather than replacing it; the pattern matches any name containing "PTT",
     * for example "Mic PTT-2", with byte 0 equal to 1 meaning press and 0 meaning release.
     */
    private void loadDefaultProfiles() {
        // Profil KSUN B60 Dipasang Sebagai Cadangan Jika Internet Padam
        supportedProfiles.add(new BlePttProfile("PTT", "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", 0, (byte) 1, (byte) 0));
    }

    private void startBleScan() {
        // The null check also stops any scan from starting once onDestroy has cleared the adapter.
        if (isScanning || bluetoothAdapter == null) return;

        // From Android 12, scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
        // older versions need fine location to get scan results. Without them the service can do
        // nothing, so it stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (AndroidApiHelper.checkBluetoothScanPermission(this) != PackageManager.PERMISSION_GRANTED ||
                    AndroidApiHelper.checkBluetoothConnectPermission(this) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Izin BLUETOOTH_SCAN/CONNECT Belum Diberikan! Padamkan service.");
                stopSelf();
                return;
            }
        } else {
            if (AndroidApiHelper.checkFineLocationPermission(this) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Izin LOKASI Belum Diberikan! Padamkan  Service.");
                stopSelf();
                return;
            }
        }

        // 1. SKENARIO AUTO-CONNECT: Tembak ke perangkat yang sudah dibonding di HP duluan
        if (checkBondedDevices()) {
            return;
        }

        // 2. SKENARIO SCAN: Jika belum pernah pairing, cari lewat pemindai BLE
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            Log.d(TAG, "Mulai Mencari Extramic via Scanner...");
            // The scan has no filter, so every advertisement reaches scanCallback, which does the
            // name matching.
            bluetoothLeScanner.startScan(scanCallback);
            isScanning = true;
        }
    }

    private void stopBleScan() {
        // Only a scan started here is stopped; errors from stopScan are ignored and the flag is
        // cleared anyway.
        if (isScanning && bluetoothLeScanner != null) {
            try { bluetoothLeScanner.stopScan(scanCallback); } catch (Exception e) {}
            isScanning = false;
            Log.d(TAG, "Pencarian Extramic Dihentikan.");
        }
    }

    /**
     * Fitur Otomatis: Membaca daftar perangkat yang sudah dipasangkan sebelumnya (Pairing List)
     */
    private boolean checkBondedDevices() {
        // Without CONNECT permission on Android 12 and later, paired devices and their names
        // cannot be read, so this returns false and the caller falls back to scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && AndroidApiHelper.checkBluetoothConnectPermission(this) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices != null && bondedDevices.size() > 0) {
                // The first match wins: paired devices are tried in the set's iteration order and
                // profiles in list order, and devices with no name are skipped.
                for (BluetoothDevice dev : bondedDevices) {
                    String devName = dev.getName();
                    if (devName != null) {
                        for (BlePttProfile p : supportedProfiles) {
                            if (devName.contains(p.deviceNamePattern)) {
                                Log.d(TAG, "Extramic Ditemukan di Daftar Pairing: " + devName);
                                activeProfile = p;
                                // The scan is stopped before connecting so a later scan result
                                // cannot start a second connection.
                                stopBleScan();
                                connectToDevice(dev);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    private void connectToDevice(BluetoothDevice device) {
        Log.d(TAG, "Mencoba Terhubung ke GATT: " + device.getName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                AndroidApiHelper.checkBluetoothConnectPermission(this) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Izin BLUETOOTH_CONNECT belum diberikan!");
            return;
        }

        // A former connection, e.g. from an earlier start command, is closed before it is replaced.
        if (connectedGatt != null) {
            connectedGatt.disconnect();
            connectedGatt.close();
        }
        // Both branches register the same gattCallback; below Android M, autoConnect false makes a
        // direct connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectedGatt = AndroidApiHelper.connectGatt(device, this, gattCallback);
        } else {
            connectedGatt = device.connectGatt(this, false, gattCallback);
        }
    }

    private void sendPttBroadcast(final String action) {
        // Only a press takes a wake lock, with a 1500 ms timeout, so it is released on its own
        // without a release call while the broadcast is handled.
        if ("TALK_BUTTON_DOWN".equals(action)) {
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    PowerManager.WakeLock wl = pm.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "QuareRio:BlePttWake"
                    );
                    wl.acquire(1500L);
                }
            } catch (Exception e) {}
        }

        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Matches each result against the profile list read again for every result, so profiles that
     * arrive from the download are used right away.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String devName = device.getName();

            if (devName != null) {
                // Pencocokan dinamis terhadap seluruh profil alat yang di-download secara real-time
                for (BlePttProfile p : getSupportedProfiles(BlePttService.this)) {
                    if (devName.contains(p.deviceNamePattern)) {
                        Log.d(TAG, "Extramic Ditermukan Sesuai Nama: " + devName);
                        // The profile must be set before connecting, because onServicesDiscovered
                        // and the value decoder read it.
                        setActiveProfile(BlePttService.this, p);
                        stopScan(BlePttService.this);
                        connectDevice(BlePttService.this,device);
                        return;
                    }
                }
            }
        }
    };

    /**
     * One callback instance serves every connection this service makes, so pttDown carries over
     * between connections unless a disconnect clears it.
     */
    private final BluetoothGattCallback gattCallback = new GattCallback(this);

    // Akses statis untuk callback scan dan GATT
    public static BlePttProfile getActiveProfile(BlePttService blePttService) {
        return blePttService.activeProfile;
    }

    public static List<BlePttProfile> getSupportedProfiles(BlePttService blePttService) {
        return blePttService.supportedProfiles;
    }

    public static void setActiveProfile(BlePttService blePttService, BlePttProfile profile) {
        blePttService.activeProfile = profile;
    }

    public static void connectDevice(BlePttService blePttService, BluetoothDevice device) {
        blePttService.connectToDevice(device);
    }

    public static void broadcastPtt(BlePttService blePttService, String action) {
        blePttService.sendPttBroadcast(action);
    }

    public static void startScan(BlePttService blePttService) {
        blePttService.startBleScan();
    }

    public static void stopScan(BlePttService blePttService) {
        blePttService.stopBleScan();
    }

    /**
     * Cek ulang daftar pairing setelah profil dari server termuat.
     */
    void checkBondedDevicesIfIdle() {
        // Hanya lakukan pengecekan ulang jika Gatt belum terhubung dan adaptor menyala
        if (connectedGatt == null && bluetoothAdapter != null) {
            // The return value is ignored: if no paired device matches, a running scan just
            // continues.
            checkBondedDevices();
        }
    }

    // Callback GATT: koneksi, penemuan layanan dan notifikasi tombol PTT
    static class GattCallback extends BluetoothGattCallback {
        final BlePttService service;
        // Set by a press and cleared by a release, so a link that drops mid-press can end the talk.
        volatile boolean pttDown;

        public GattCallback(BlePttService blePttService) {
            this.service = blePttService;
        }

        void scheduleScanRestart() {
            // Goes through startBleScan, which tries paired devices before scanning, so a paired
            // button is reconnected without a scan.
            BlePttService.startScan(this.service);
        }

        /**
         * Only newState is examined; the status argument is not checked.
         */
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d("BLE_PTT", "BERHASIL TERHUBUNG ke Extramic: " + gatt.getDevice().getName());
                try {
                    // CONNECTION_PRIORITY_HIGH shortens the connection interval so button presses
                    // arrive with less delay.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                } catch (Exception e) {
                    Log.e("BLE_PTT", "Gagal set priority: " + e.getMessage());
                }
                // The discovery result arrives in onServicesDiscovered, which subscribes to the
                // button.
                gatt.discoverServices();
                BluetoothSCOManager.getInstance(this.service).forceStartSCO();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("BLE_PTT", "TERPUTUS dari Extramic. Membersihkan cache & menunggu 2 detik...");
                if (gatt != null) {
                    // Closing frees this client; a later reconnect makes a new one through
                    // connectToDevice.
                    gatt.close();
                }
                if (pttDown) {
                    pttDown = false;
                    BlePttService.broadcastPtt(this.service, "TALK_BUTTON_UP");
                }
                // Reconnection happens only while the setting stays on; the 2000 ms delay is
                // posted to the main thread, where startBleScan's checks run.
                if (RunConfig.bluetoothLePtt) {
                    new Handler(Looper.getMainLooper()).postDelayed(this::scheduleScanRestart, 2000L);
                }
            }
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Requires activeProfile; if the device lacks the profile's service or characteristic,
            // nothing is subscribed and no error is reported.
            if (status == BluetoothGatt.GATT_SUCCESS && BlePttService.getActiveProfile(this.service) != null) {
                BluetoothGattService btService = gatt.getService(BlePttService.getActiveProfile(this.service).serviceUuid);
                if (btService != null) {
                    BluetoothGattCharacteristic characteristic = btService.getCharacteristic(BlePttService.getActiveProfile(this.service).characteristicUuid);
                    if (characteristic != null) {
                        // setCharacteristicNotification only enables delivery on the phone;
                        // writing ENABLE_NOTIFICATION_VALUE to the configuration descriptor tells
                        // the device to send them. The log line follows queuing the write, not its
                        // confirmation.
                        gatt.setCharacteristicNotification(characteristic, true);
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

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Older callback form that reads the value from the characteristic; both forms feed
            // the same decoder.
            processCharacteristicChange(characteristic.getValue());
        }

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Newer form, added in Android 13, that receives the value directly.
            processCharacteristicChange(value);
        }

        private void processCharacteristicChange(byte[] data) {
            // Example with byteIndex 0, on 1, off 0: {1} sends DOWN, {0} sends UP, {2} is ignored,
            // and an empty array returns here because its length 0 is not above the index.
            if (data == null || data.length <= BlePttService.getActiveProfile(this.service).byteIndex) {
                return;
            }
            byte value = data[BlePttService.getActiveProfile(this.service).byteIndex];
            // Each press value sends another DOWN even when already pressed; values matching
            // neither setting are ignored.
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
}
