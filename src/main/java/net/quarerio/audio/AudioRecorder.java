package net.quarerio.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.util.Base64;

import org.json.JSONObject;

import java.util.Random;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import net.quarerio.opus.Opus;
import net.quarerio.service.FloatingWidgetService;

/**
 * The talking side: captures 16 kHz PCM, Opus-encodes 20 ms frames and sends them to the voice
 * server as JSON lines, framed by a talk request and a talk end that carry the same talkid:
 * {"talk":"on","tid":T}, then {"a":"b64-b64-…","tid":T} (FRAMES_PER_MESSAGE frames each), then
 * {"talk":"off","tid":T}. The server answers the request with {"tres":…,"tid":T} (SocketReader).
 * VOX listens on the mic while not talking and starts and stops talking by level.
 */
public class AudioRecorder {
    public enum State { RECORDING, STOP_RECORDING }

    static final int SAMPLE_RATE = 16000;
    /** 20 ms at 16 kHz, per channel; the receive side decodes with the same frame size. */
    static final int FRAME = 320;
    /**
     * Five 20 ms frames per message, so one audio line carries 100 ms of sound.
     */
    static final int FRAMES_PER_MESSAGE = 5;
    /** VOX threshold per level step, in mean absolute sample value. */
    static final int VOX_STEP = 300;

    public final MainActivity main;
    public volatile State state = State.STOP_RECORDING;
    /**
     * Each talk draws 1 to 1000000000, so 0 means no talk has started yet.
     */
    public volatile int talkid = 0;
    private final Random random = new Random();
    RecordingThread recordingThread;
    VoxThread voxThread;
    volatile boolean voxEnabled = false;
    /** Set by VOX just before it starts a recording, so that recording stops after quiet. */
    boolean voxTalk = false;
    /**
     * Set when this talk started SCO itself, so stopRecord stops SCO instead of resuming the
     * silent wakelock.
     */
    private boolean hybridSco = false;
    /**
     * Created on first use and kept for later talks.
     */
    private ToneGenerator tone;

    public AudioRecorder(MainActivity main) {
        this.main = main;
    }

    private boolean permitted() {
        return AndroidApiHelper.checkRecordAudioPermission(main) == PackageManager.PERMISSION_GRANTED;
    }

    /** Checks RECORD_AUDIO and asks for it (request code 14) when missing. */
    public void init() {
        if (!permitted()) {
            AndroidApiHelper.requestPermissions(main, new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }

    /**
     * Starts a talk unless one is running. Without RECORD_AUDIO it only asks for the permission
     * and returns, so the user has to press again.
     */
    public void record() {
        RecordingThread previous;
        synchronized (this) {
            if (state == AudioRecorder.State.RECORDING) return;
            if (!permitted()) {
                init();
                return;
            }
            // VOX listening is told to stop so the talk gets the mic; its thread ends after its
            // current read.
            stopVoxThread();
            // Handed to the new thread so it waits for the old talk end before sending its own
            // talk request.
            previous = recordingThread;
            talkid = 1 + random.nextInt(1000000000);
            state = AudioRecorder.State.RECORDING;
            // voxTalk passes into this recording and is cleared, so only a talk VOX started ends
            // on quiet.
            recordingThread = new RecordingThread(this, talkid, voxTalk, previous);
            voxTalk = false;
        }
        BluetoothSCOManager sco = BluetoothSCOManager.getInstance(main);
        if (main.dataSave.gBoolean("bluetooth_hybrid")) {
            hybridSco = true;
            sco.startSCO();
        }
        sco.pauseSilentWakelock();
        if (!RunConfig.disableTone) {
            try {
                // Volume 80 on the music stream; a failing tone never keeps the talk from
                // starting.
                if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 120);
            } catch (Exception e) { }
        }
        // Started only after the SCO setup, so preferredInput already sees hybridSco.
        recordingThread.start();
    }

    /** Ends the current talk; does nothing when not recording, however often it is called. */
    public void stopRecord() {
        RecordingThread t;
        synchronized (this) {
            if (state != AudioRecorder.State.RECORDING) return;
            // The state changes under the lock, so two callers cannot both tear down the same
            // talk.
            state = State.STOP_RECORDING;
            t = recordingThread;
        }
        // The thread sees this at its next frame and sends the talk end itself.
        if (t != null) t.running = false;
        BluetoothSCOManager sco = BluetoothSCOManager.getInstance(main);
        // Undoes what record() set up: SCO it started is stopped, otherwise the silent wakelock
        // paused at start resumes.
        if (hybridSco) {
            hybridSco = false;
            sco.stopSCO();
        } else {
            sco.resumeSilentWakelock();
        }
    }

    /**
     * Marks VOX as wanted even when it cannot start now; a finishing recording then calls this
     * again.
     */
    public synchronized void startVox() {
        voxEnabled = true;
        // A voxLevel of 0 or below turns VOX off, and at most one listener runs at a time.
        if (state == AudioRecorder.State.RECORDING || voxThread != null || RunConfig.voxLevel <= 0 || !permitted()) return;
        // The mic is opened only once the last recording has let it go.
        if (recordingThread != null && recordingThread != Thread.currentThread() && recordingThread.isAlive()) return;
        voxThread = new VoxThread(this);
        voxThread.start();
    }

    public synchronized void stopVox() {
        voxEnabled = false;
        stopVoxThread();
    }

    /**
     * Only signals the thread; it releases the mic after its current read.
     */
    private void stopVoxThread() {
        if (voxThread != null) {
            voxThread.running = false;
            voxThread = null;
        }
    }

    /**
     * Without a socket, or when the write fails, the message is dropped and not retried.
     */
    void send(JSONObject jo) {
        try {
            if (main.socketClient != null) main.socketClient.write(jo.toString());
        } catch (Exception e) { }
    }

    void sendTalk(String onOff, int tid) {
        try {
            send(new JSONObject().put("talk", onOff).put("tid", tid));
        } catch (Exception e) { }
    }

    /** The Bluetooth SCO input while SCO runs, else a wired headset mic when allowed, else none. */
    AudioDeviceInfo preferredInput() {
        try {
            AudioManager am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
            // hybridSco counts even before SCO reports itself active, since record() has just
            // started it.
            boolean sco = hybridSco || BluetoothSCOManager.getInstance(main).isSCOActive();
            // The first matching device in the list wins.
            for (AudioDeviceInfo d : AndroidApiHelper.getInputDevices(am)) {
                if (sco && d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) return d;
                if (!sco && RunConfig.wiredHeadset && d.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) return d;
            }
        } catch (Exception e) { }
        return null;
    }

    /** Reads a whole frame; returns false when the recorder fails. */
    static boolean readFrame(AudioRecord ar, short[] frame) {
        int off = 0;
        while (off < frame.length) {
            int n = ar.read(frame, off, frame.length - off);
            // A zero or negative result, an error code, ends capture instead of looping forever.
            if (n <= 0) return false;
            off += n;
        }
        return true;
    }

    static AudioRecord open(int channels) {
        int mask = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // At least ten frames of buffer: 320 × 1 × 2 × 10 = 6400 bytes mono, 12800 stereo, or the
        // platform minimum if larger.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, mask, AudioFormat.ENCODING_PCM_16BIT),
                FRAME * channels * 2 * 10);
        // VOICE_COMMUNICATION lets the platform apply its voice processing, while MIC takes the
        // plain input.
        int source = RunConfig.audioProcess ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
        AudioRecord ar = new AudioRecord(source, SAMPLE_RATE, mask, AudioFormat.ENCODING_PCM_16BIT, size);
        // A recorder that failed to initialize is released here; callers only see null.
        if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
            ar.release();
            return null;
        }
        return ar;
    }

    /**
     * stop() may throw for a recorder that never started; release still runs.
     */
    static void close(AudioRecord ar) {
        if (ar == null) return;
        try {
            ar.stop();
        } catch (Exception e) { }
        ar.release();
    }

    /** Applies the mic gain in place and returns the mean absolute sample. */
    static int gainAndLevel(short[] frame) {
        long sum = 0;
        for (int i = 0; i < frame.length; i++) {
            // Clamped to the 16-bit range: with gain 2.0 a sample of 20000 becomes 32767 instead
            // of wrapping.
            int v = (int) (frame[i] * RunConfig.micGain);
            if (v > 32767) v = 32767;
            if (v < -32768) v = -32768;
            frame[i] = (short) v;
            sum += Math.abs(v);
        }
        // The level is per sample: 320 samples summing to 96000 give 300, one VOX step.
        return (int) (sum / frame.length);
    }

    /** Captures, encodes and sends one talk, from the talk request to the talk end. */
    public static class RecordingThread extends Thread {
        final AudioRecorder recorder;
        final int tid;
        final boolean vox;
        final Thread previous;
        volatile boolean running = true;

        RecordingThread(AudioRecorder recorder, int tid, boolean vox, Thread previous) {
            this.recorder = recorder;
            this.tid = tid;
            this.vox = vox;
            this.previous = previous;
        }

        @Override
        public void run() {
            // The previous talk sends its end first, so the server sees the talks in order.
            try {
                // Waits at most one second; after that, the new talk request may overtake the old
                // talk end.
                if (previous != null) previous.join(1000);
            } catch (InterruptedException e) { }
            int channels = RunConfig.isStereo ? 2 : 1;
            Opus opus = new Opus();
            AudioRecord ar = null;
            // The talk request goes out before the mic opens, so even a failed open is followed by
            // a talk end.
            recorder.sendTalk("on", tid);
            try {
                // 24 kbit/s per channel: 24000 for mono, 48000 for stereo.
                opus.encoderInit(SAMPLE_RATE, channels, 24000 * channels);
                ar = open(channels);
                // Returning here still runs the finally block, which sends the talk end.
                if (ar == null) return;
                AudioDeviceInfo dev = recorder.preferredInput();
                if (dev != null) AndroidApiHelper.setPreferredDevice(ar, dev);
                ar.startRecording();
                short[] frame = new short[FRAME * channels];
                StringBuilder batch = new StringBuilder();
                int inBatch = 0, sumLevel = 0, levelCounter = 0, toneFrames = RunConfig.recordingTone ? 5 : 0;
                long lastLoud = System.currentTimeMillis();
                double phase = 0;
                while (running && readFrame(ar, frame)) {
                    int level = gainAndLevel(frame);
                    if (toneFrames > 0) {
                        // The start tone goes out at the head of the talk: 1 kHz for 100 ms.
                        toneFrames--;
                        // Stereo samples are interleaved, so each tone sample is written to every
                        // channel.
                        for (int i = 0; i < frame.length; i += channels) {
                            short s = (short) (8000 * Math.sin(phase));
                            // A step of 2π·1000/16000 per sample, carried across frames so the
                            // tone stays continuous.
                            phase += 2 * Math.PI * 1000 / SAMPLE_RATE;
                            for (int c = 0; c < channels; c++) frame[i + c] = s;
                        }
                    }
                    sumLevel += level;
                    // The soundbar gets the mean of four frames, one update every 80 ms.
                    if (++levelCounter >= 4) {
                        recorder.main.updateSoundbar(sumLevel / 4);
                        sumLevel = 0;
                        levelCounter = 0;
                    }
                    if (vox) {
                        long now = System.currentTimeMillis();
                        // With voxLevel 2, a frame counts as loud above a level of 600.
                        if (level > RunConfig.voxLevel * VOX_STEP) {
                            lastLoud = now;
                        } else if (now - lastLoud > RunConfig.voxDelay * 1000L) {
                            lastLoud = now;
                            // Only asks the UI thread; the talk goes on until setTalking(false)
                            // stops it.
                            recorder.main.runOnUiThread(new ThreadTaskRunner(this, 0));
                        }
                    }
                    byte[] packet = opus.encode(frame, FRAME);
                    // A frame that fails to encode is skipped, not sent as a gap.
                    if (packet == null) continue;
                    // Frames in one message are joined by '-', which never occurs in standard
                    // Base64.
                    if (inBatch > 0) batch.append('-');
                    batch.append(Base64.encodeToString(packet, Base64.NO_WRAP));
                    if (++inBatch >= FRAMES_PER_MESSAGE) {
                        sendAudio(batch);
                        inBatch = 0;
                    }
                }
                // Sends the last batch, which has fewer than five frames.
                if (inBatch > 0) sendAudio(batch);
            } catch (Exception e) {
            } finally {
                close(ar);
                opus.encoderRelease();
                recorder.sendTalk("off", tid);
                // A recorder that failed to start still counts as stopped.
                recorder.stopRecordOf(this);
                // Runs after the state is stopped; if a newer talk has already begun, the notify
                // sees RECORDING and leaves the button alone.
                recorder.main.runOnUiThread(new ThreadTaskRunner(this, 1));
                // VOX listening resumes; startVox lets this thread through although it is still
                // alive.
                if (recorder.voxEnabled) recorder.startVox();
            }
        }

        private void sendAudio(StringBuilder batch) {
            try {
                recorder.send(new JSONObject().put("a", batch.toString()).put("tid", tid));
            } catch (Exception e) { }
            // Cleared even when the send fails, so a lost batch is not sent again with the next
            // one.
            batch.setLength(0);
        }

        /** On the UI thread: a VOX talk has been quiet for voxDelay seconds, so it ends. */
        public static void invokeVoxCheck(RecordingThread t) {
            // Ignored when a newer talk has replaced this one or the talk has already stopped.
            if (t.recorder.recordingThread == t && t.recorder.state == AudioRecorder.State.RECORDING) {
                t.recorder.main.setTalking(false);
            }
        }

        /** On the UI thread: the talk has ended, so the talk button leaves its talking look. */
        public static void invokeMainNotify(RecordingThread t) {
            MainActivity main = t.recorder.main;
            // A newer talk may already be running, and its button look stays.
            if (t.recorder.state == AudioRecorder.State.RECORDING) return;
            // Also a talk the server refused or a timer ended, so the next press or VOX talks anew.
            main.talking = false;
            main.updateSoundbar(0);
            if (main.talkButton != null && main.talkButton.isEnabled()) {
                main.talkButton.setBackgroundResource(R.drawable.talk);
                FloatingWidgetService.updateColor("standby");
            }
        }
    }

    /**
     * Stops only when t is still the current talk, so an old thread that ends late cannot stop a
     * newer talk.
     */
    private void stopRecordOf(RecordingThread t) {
        synchronized (this) {
            if (recordingThread != t) return;
        }
        stopRecord();
    }

    /** Listens on the mic while not talking, until the level passes the VOX threshold. */
    public static class VoxThread extends Thread {
        final AudioRecorder recorder;
        volatile boolean running = true;

        VoxThread(AudioRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public void run() {
            AudioRecord ar = null;
            boolean triggered = false;
            try {
                // VOX always listens in mono, whatever the stereo setting.
                ar = open(1);
                if (ar == null) return;
                ar.startRecording();
                short[] frame = new short[FRAME];
                while (running && readFrame(ar, frame)) {
                    // voxLevel is read again for every frame, so setting it to 0 stops triggering
                    // at once.
                    if (RunConfig.voxLevel > 0 && gainAndLevel(frame) > RunConfig.voxLevel * VOX_STEP) {
                        triggered = true;
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                close(ar);
            }
            // The trigger is posted only after the mic is closed, so the recording that follows
            // can open it; a stopped listener posts nothing.
            if (triggered && running) recorder.main.runOnUiThread(new ThreadTaskRunner(this, 2));
        }

        /** On the UI thread: the level passed the threshold, so VOX starts talking. */
        public static void invokeMainVox(VoxThread t) {
            AudioRecorder r = t.recorder;
            synchronized (r) {
                // A listener that was stopped or replaced meanwhile starts no talk.
                if (r.voxThread != t) return;
                r.voxThread = null;
                if (!r.voxEnabled || r.state == AudioRecorder.State.RECORDING) return;
                // voxTalk is set only around setTalking, so record() takes it only for this
                // VOX-started talk.
                r.voxTalk = true;
            }
            r.main.setTalking(true);
            synchronized (r) {
                // Cleared in case setTalking never reached record().
                r.voxTalk = false;
            }
            // Talking was refused (button disabled or already talking), so VOX listens again.
            if (r.state != AudioRecorder.State.RECORDING) r.startVox();
        }
    }
}
