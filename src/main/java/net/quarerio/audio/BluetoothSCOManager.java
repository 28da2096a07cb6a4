/*
 * Manages Bluetooth voice routing as a singleton built on the application context. startSCO and
 * forceStartSCO queue routing requests on a single-thread executor: communication mode plus either
 * startBluetoothSco or, on Android 12+, setCommunicationDevice. stopSCO clears its flags at once
 * and queues teardown on the same executor, so starts and stops take effect in call order. A
 * broadcast receiver and, on Android 12+, a communication-device listener report link changes. On
 * connect, a background thread writes a faint tone to the voice-call stream; on an SCO drop the
 * receiver stops routing, may broadcast TALK_BUTTON_FORCE_OFF in hybrid mode and schedules up to
 * five delayed restarts.
 */
package net.quarerio.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothSCOManager {

    /**
     * Created lazily by getInstance and never cleared, and nothing here unregisters the receiver
     * added in the constructor.
     */
    private static BluetoothSCOManager instance;
    private final AudioManager audioManager;
    private final Context context;
    /**
     * Set only after a start request is issued; cleared by stopSCO. The disconnect handler retries
     * only if this was true when the link dropped.
     */
    private volatile boolean isSCOActive = false;
    /**
     * Set true when the link reports connected, either through the SCO state broadcast or a
     * non-null communication device. Every start request and stopSCO reset it to false, and the
     * hybrid-mode talk-button reset fires only while it is true.
     */
    private volatile boolean wasSCOConnected = false;
    /**
     * One worker runs start and teardown tasks in submission order, so a stop queued after a start
     * always runs after it.
     */
    private final ExecutorService scoExecutor = Executors.newSingleThreadExecutor();

    /**
     * Typed as Object and cast to OnCommunicationDeviceChangedListener only on paths that have
     * checked for Android 12 (S). registerCommunicationListenerAndroid12 sets it, and stopSCO's
     * queued task removes and clears it.
     */
    private Object communicationDeviceListener;
    private Thread silentAudioThread;
    private AudioTrack silentAudioTrack;
    /**
     * Guards against a second tone thread and ends the write loop when cleared.
     */
    private volatile boolean isPlayingSilence = false;
    /**
     * Only makes the write loop sleep in 50 ms steps; the track stays allocated.
     */
    private volatile boolean isSilencePaused = false;
    /**
     * Serialises creating, writing to and releasing silentAudioTrack between the tone thread and
     * stopSilentAudioWakelock.
     */
    private final Object silentAudioLock = new Object();

    /**
     * Counts delayed restarts after drops. A connect, startSCO or stopSCO sets it to 0, which also
     * cancels a pending restart because the delayed task runs only while the count is above 0.
     */
    private volatile int reconnectRetryCount = 0;
    private static final int MAX_RECONNECT_RETRIES = 5;

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();

            // An ACL disconnect of any device, not only the headset, or the adapter turning off
            // ends routing and drops pending retries.
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ||
                    (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) &&
                            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF)) {
                reconnectRetryCount = 0;
                stopSCO();

            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // A missing extra reads as SCO_AUDIO_STATE_ERROR, which matches neither branch and
                // is ignored.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);

                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    reconnectRetryCount = 0;
                    wasSCOConnected = true;
                    try {
                        // A failure here is only logged, and the tone still starts.
                        audioManager.setBluetoothScoOn(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startSilentAudioWakelock();

                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    SharedPreferences prefs = ctx.getSharedPreferences("walkietalkie", Context.MODE_PRIVATE);
                    boolean hybridEnabled = prefs.getBoolean("bluetooth_hybrid", false);
                    // Read before stopSCO, because stopSCO clears wasSCOConnected, isSCOActive and
                    // the retry count.
                    boolean shouldResetPTT = hybridEnabled && wasSCOConnected;
                    boolean wasActive = isSCOActive;
                    int retries = reconnectRetryCount;
                    stopSCO();
                    // Sent only to this package, and skipped when the link never reported
                    // connected before dropping.
                    if (shouldResetPTT) {
                        Intent offIntent = new Intent("TALK_BUTTON_FORCE_OFF");
                        offIntent.setPackage(ctx.getPackageName());
                        ctx.sendBroadcast(offIntent);
                    }
                    // A link that was requested is started again while the headset is still there.
                    // Hybrid mode never retries.
                    if (wasActive && isBluetoothHeadsetConnected() && !hybridEnabled
                    ) {
                        // Example: the first drop reads 0, stores 1 and restarts after 2000 ms.
                        // Each further drop without a connect adds one, and the drop that reads 5
                        // gives up, so one requested start gets at most five restarts.
                        if (retries < MAX_RECONNECT_RETRIES) {
                            reconnectRetryCount = retries + 1;
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // Checked again when the delay expires, so a stopSCO (or a start or
                                // connect) in the meantime resets the count and cancels the retry.
                                if (reconnectRetryCount > 0) forceStartSCO();
                            }, 2000);
                        } else {
                            // Max retries reached: give up and stop SCO.
                            reconnectRetryCount = 0;
                            stopSCO();
                        }
                    }
                }
            }
        }
    };

    private BluetoothSCOManager(Context context) {
        // Keeps the application context, so the singleton holds no reference to the activity or
        // service passed in.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // A registration failure is only logged, leaving the manager without disconnect or SCO
        // state callbacks.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            this.context.registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls create one instance; later calls ignore their
     * context argument.
     */
    public static synchronized BluetoothSCOManager getInstance(Context context) {
        if (instance == null) instance = new BluetoothSCOManager(context);
        return instance;
    }

    private void registerCommunicationListenerAndroid12() {
        // Does nothing below Android 12 or while a listener is already set, so repeated start
        // requests register it once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        if (communicationDeviceListener != null) return;

        communicationDeviceListener = new AudioManager.OnCommunicationDeviceChangedListener() {
            @Override
            public void onCommunicationDeviceChanged(AudioDeviceInfo device) {
                // A non-null device counts as the link connecting. Unlike the broadcast path, a
                // null device neither stops routing nor schedules a retry.
                if (device != null) {
                    reconnectRetryCount = 0;
                    wasSCOConnected = true;
                    startSilentAudioWakelock();
                } else {
                    SharedPreferences prefs = context.getSharedPreferences("walkietalkie", Context.MODE_PRIVATE);
                    boolean hybridEnabled = prefs.getBoolean("bluetooth_hybrid", false);
                    if (hybridEnabled && wasSCOConnected) {
                        Intent offIntent = new Intent("TALK_BUTTON_FORCE_OFF");
                        offIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(offIntent);
                    }
                }
            }
        };

        // Callbacks are posted to the main thread, the same thread that runs the broadcast
        // receiver.
        audioManager.addOnCommunicationDeviceChangedListener(
                new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());
                    @Override public void execute(Runnable command) { handler.post(command); }
                },
                (AudioManager.OnCommunicationDeviceChangedListener) communicationDeviceListener
        );
    }

    private void startSilentAudioWakelock() {
        // The flag is set before the thread starts, so a second call right after this one returns
        // here.
        if (isPlayingSilence) return;
        isPlayingSilence = true;

        silentAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int sampleRate = 8000;
                    // The minimum buffer size is in bytes; with 16-bit mono each sample takes 2
                    // bytes, so the short buffer holds bufferSize / 2 samples.
                    int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

                    // Created under the lock and only while still wanted, so a stop that came
                    // first leaves no track behind and a later one releases this one.
                    synchronized (silentAudioLock) {
                        if (!isPlayingSilence) return;
                        silentAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                        silentAudioTrack.play();
                    }

                    // Low-amplitude 50 Hz tone
                    short[] buffer = new short[bufferSize / 2];
                    double freq = 50.0;
                    double angle = 0;

                    for (int i = 0; i < buffer.length; i++) {
                        // An amplitude of 5 out of 32767 keeps the signal near silent. The phase
                        // advances 2π·50/8000 ≈ 0.039 rad per sample, so one cycle spans 160
                        // samples.
                        buffer[i] = (short) (5.0 * Math.sin(angle));
                        angle += 2 * Math.PI * freq / sampleRate;
                    }

                    // Runs until stopSilentAudioWakelock or an exception clears the flag.
                    // Stream-mode writes block, which paces the loop to playback, and because each
                    // write holds the lock, a stop waits for the current write to finish.
                    while (isPlayingSilence) {
                        if (isSilencePaused) {
                            try { Thread.sleep(50); } catch (Exception e) { }
                            continue;
                        }
                        synchronized (silentAudioLock) {
                            // Skips writing once the stop path has paused and released the track
                            // and set it to null.
                            if (silentAudioTrack != null && silentAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                silentAudioTrack.write(buffer, 0, buffer.length);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the flag on failure lets a later connect start a new tone thread.
                    isPlayingSilence = false;
                }
            }
        });
        silentAudioThread.start();
    }

    public void pauseSilentWakelock() {
        isSilencePaused = true;
    }

    public void resumeSilentWakelock() {
        isSilencePaused = false;
    }

    private void stopSilentAudioWakelock() {
        // Cleared before taking the lock, so a thread that has not yet created its track returns,
        // and a running loop ends after its current write.
        isPlayingSilence = false;
        synchronized (silentAudioLock) {
            if (silentAudioTrack != null) {
                try {
                    // Pause and flush discard queued tone data before stop and release. The field
                    // is set to null even if one of these calls throws.
                    silentAudioTrack.pause();
                    silentAudioTrack.flush();
                    silentAudioTrack.stop();
                    silentAudioTrack.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                silentAudioTrack = null;
            }
        }
    }

    /**
     * Unlike startSCO, skips the already-active check and keeps the retry count, so restarts from
     * the disconnect handler keep counting toward MAX_RECONNECT_RETRIES.
     */
    public void forceStartSCO() {
        if (audioManager == null) return;
        // With no Bluetooth output, or with a wired headset present, the request becomes a stop.
        if (!isBluetoothHeadsetConnected()) {
            stopSCO();
            return;
        }

        scoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        audioManager.startBluetoothSco();
                        // Marked active as soon as the link is requested; the SCO state broadcast
                        // reports the actual connect later.
                        isSCOActive = true;
                        wasSCOConnected = false;

                    } else {
                        List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
                        AudioDeviceInfo btDevice = null;

                        // Takes the first SCO or BLE headset or speaker among the available
                        // communication devices. When none is found, it falls back to
                        // startBluetoothSco.
                        for (AudioDeviceInfo device : devices) {
                            int type = device.getType();
                            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                                    type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                                    type == AudioDeviceInfo.TYPE_BLE_SPEAKER) {
                                btDevice = device;
                                break;
                            }
                        }

                        if (btDevice != null) {
                            registerCommunicationListenerAndroid12();
                            // isSCOActive records whether the framework accepted the device, so a
                            // rejected request is never retried by the disconnect handler.
                            boolean success = audioManager.setCommunicationDevice(btDevice);
                            isSCOActive = success;
                            wasSCOConnected = false;
                        } else {
                            audioManager.startBluetoothSco();
                            isSCOActive = true;
                            wasSCOConnected = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startSCO() {
        if (audioManager == null) return;

        if (!isBluetoothHeadsetConnected()) {
            stopSCO();
            return;
        }

        reconnectRetryCount = 0;
        wasSCOConnected = false;

        // Returns without a new request only when the flag is set, SCO is on and the mode is
        // already communication; otherwise it hands off to forceStartSCO.
        if (isSCOActive && audioManager.isBluetoothScoOn() && audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            return;
        }

        forceStartSCO();
    }

    public void stopSCO() {
        if (audioManager == null) return;

        // Flags are cleared at once on the calling thread, while routing teardown is queued behind
        // any pending start, and clears isSCOActive again after such a start has set it.
        isSCOActive = false;
        reconnectRetryCount = 0;
        wasSCOConnected = false;

        // Runs on the calling thread, so no tone track is left playing once this returns.
        stopSilentAudioWakelock();

        scoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isSCOActive = false;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Device clearing and listener removal happen only on Android 12+. The
                        // legacy SCO calls below run on every version.
                        audioManager.clearCommunicationDevice();

                        if (communicationDeviceListener != null) {
                            audioManager.removeOnCommunicationDeviceChangedListener(
                                    (AudioManager.OnCommunicationDeviceChangedListener) communicationDeviceListener
                            );
                            communicationDeviceListener = null;
                        }
                    }

                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setMode(AudioManager.MODE_NORMAL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A wired or USB headset output takes precedence: the result is false whenever one is present,
     * even with Bluetooth connected.
     */
    public boolean isBluetoothHeadsetConnected() {
        if (audioManager == null) return false;

        if (audioManager.isWiredHeadsetOn()) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                for (AudioDeviceInfo device : devices) {
                    int type = device.getType();
                    if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || 
                        type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        type == AudioDeviceInfo.TYPE_USB_HEADSET) return false;
                }

                for (AudioDeviceInfo device : devices) {
                    int type = device.getType();
                    // A2DP counts as well, so a media-only Bluetooth output is reported as
                    // connected.
                    if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                        type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                // Used when the device query throws, and also below Android 6 where getDevices is
                // not available.
                return audioManager.isBluetoothScoAvailableOffCall() || audioManager.isBluetoothA2dpOn();
            }
        }

        return audioManager.isBluetoothScoAvailableOffCall() || audioManager.isBluetoothA2dpOn();
    }

    public boolean isSCOActive() { return isSCOActive; }
    /**
     * Returns wasSCOConnected, so it stays false from a start request until the link's connect
     * callback.
     */
    public boolean isSCOConnected() { return wasSCOConnected; }
}
