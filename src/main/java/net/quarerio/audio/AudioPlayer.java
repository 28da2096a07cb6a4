/*
 * Plays received voice over one 16 kHz stereo AudioTrack and drives the speaking, comment and
 * level-meter UI as it does so. write adds Base64 Opus packets to a counted queue and submits a
 * WriteAudio task to a one-thread executor; the task decodes each packet with the shared decoder,
 * optionally mixes it in profile 2, and writes it to the track. Buzz tasks for roger beeps go
 * through the same executor, so they play in submission order. The queue id acts as a generation:
 * reset bumps it, replaces the executor and decoder, and tasks holding an older id then drop their
 * packets. A scheduled watchdog stops the track after 1.7 s without output and then shuts itself
 * down, and write and buzz restart both the track and the watchdog; other talkers get separate
 * MultiAudio streams in up to 10 slots, which share the volume controls.
 */
package net.quarerio.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Base64;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import net.quarerio.opus.Opus;

import ui.SpeakingState;

public class AudioPlayer {
    public MainActivity main;
    public AudioTrack audioTrack;
    byte[] buzz;
    /**
     * Circular history of the mid signal (L+R)/2, 8000 frames, which is half a second at 16 kHz;
     * the DSP path reads taps 200 and 400 frames behind the write position.
     */
    private short[] revBuf = new short[8000];
    /**
     * Next write position in revBuf, advanced once per stereo frame and wrapped at 8000.
     */
    private int revIdx = 0;
    /**
     * LFO phase in radians, kept in [0, 2π) across packets so the panning sweep continues without
     * a jump.
     */
    private float lfoPhase = 0;
    /**
     * Current mix weights for pass-through stereo, DSP output and mono mid; each frame they glide
     * toward the per-packet targets, starting fully on DSP.
     */
    private float curStereo = 0;
    private float curDsp = 1.0f;
    private float curMono = 0;
    /**
     * One-pole filter states for the two delayed taps and for the smoothed mid; cleared when the
     * talker changes so one voice's tail does not carry into the next.
     */
    private float lpfL = 0, lpfR = 0;
    private float bassM = 0;
    Queue queue;
    public MediaPlayer inviteSound;
    public boolean isStereoDetected = false;
    int audioSessionId;
    /** Opusデコーダー（アクセス時は排他制御） */
    public Opus opusDecoder = null;
    /** 受信音声再生スレッド管理 */
    ExecutorService pool = Executors.newFixedThreadPool(1);
    /** サウンド受信監視スレッド */
    ScheduledExecutorService timerAudio = null;
    /** 最後に音声を再生した時刻を記録 */
    long lastSoundWrite;
    /** コメント表示中の話者ID */
    int showCommentId = 0;
    /** デコード済みの音声バッファ */
    short[] buffer;
    /** レベルメーターデータ */
    int sumLevel, levelCounter;

    public int streamId = -1;

    public AudioPlayer(MainActivity main) {
        this.main = main;
        // Smallest buffer the platform accepts for 16 kHz stereo 16-bit output; it is also the
        // buffer size handed to the track below.
        int bufSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
                new AudioFormat.Builder().setSampleRate(16000).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build(),
                bufSize,
                AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE);
        // AudioEffectのセットアップ
        setupAudioEffects(audioTrack.getAudioSessionId());

        // Playback rate equal to the sample rate, so data plays at normal speed.
        audioTrack.setPlaybackRate(16000);

        // audioTrackの準備
        audioTrack.play();
        audioTrack.setVolume(1.0f);

        // ブザー音データの読み込み
        try {
            // The asset is read as raw bytes that Buzz treats as pairs forming 16-bit mono
            // samples; on any failure buzz stays null and Buzz then plays nothing.
            InputStream is = main.getAssets().open("buzz2.raw");
            buzz = new byte[is.available()];
            is.read(buzz);
            is.close();
        } catch (Exception e) {}

        // 新着通知音
        inviteSound = MediaPlayer.create(main, R.raw.invite);

        // 受信待ち行列の作成
        queue = new Queue();
        // Backlog limit from RunConfig; WriteAudio skips packets while more than this many remain
        // queued.
        queue.bufferPool = RunConfig.getAudioPool();
        lastSoundWrite = System.currentTimeMillis();
        initDecoder();
        // Started here so timerAudio is non-null before write or buzz check isShutdown on it.
        startTimer();
    }

    private void setupAudioEffects(int sid) {
    }
    public void updateAudioEffects() {
    }

    // 受信音声待ち行列構造体
    public class Queue {
        /** 有効な待ち行列のID（0～1024まで） */
        public int id;
        /** 待ち行列に残っているパケット数 */
        public int count;
        /**
         * Largest remaining backlog at which a packet may still play; refreshed from RunConfig on
         * each reset.
         */
        public int bufferPool;

        private Queue() {}
    }

    /**
     * 音声デコーダーを初期化
     */
    private synchronized void initDecoder() {
        try {
            // The previous native decoder is released before being replaced, under its lock so a
            // decode still running on it finishes first. Errors there are ignored so a new one is
            // always created.
            if(opusDecoder != null) {
                synchronized (opusDecoder) {
                    opusDecoder.decoderRelease();
                }
            }
        } catch (Exception e) {}

        // The replacement decoder is set up for 16 kHz and 2 channels to match the track; the
        // method is synchronized so two resets cannot interleave release and replacement.
        opusDecoder = new Opus();
        opusDecoder.decoderInit(16000, 2);
    }
    /**
     * Compresses values past ±24000 so they approach but stay within the 16-bit limits, leaving
     * the middle range untouched. Above the threshold the excess x is divided by 1 + x/range with
     * range 8767: v = 32767 gives x = 8767 and 24000 + 8767/2 = 28383.5, and very large inputs
     * tend toward 32767.
     */
    private short softClip(float v) {
        float threshold = 24000f; // クリップ開始点
        float ceiling = 32767f;
        if (v > threshold) {
            float x = v - threshold;
            float range = ceiling - threshold;
            v = threshold + x / (1f + x / range);
        } else if (v < -threshold) {
            // The negative side mirrors this with range 8768; x is negative, so the divisor 1 -
            // x/range grows: v = -32768 gives -24000 - 4384 = -28384, and the limit is -32768.
            float x = v + threshold;
            float range = 32768f - threshold;
            v = -threshold + x / (1f - x / range);
        }

        // The cast truncates toward zero, so 28383.5 becomes 28383.
        return (short) v;
    }
    /**
     * 音声再生を停止
     */
    public void stop() {
        // reset discards queued work and replaces the decoder before the track is stopped under
        // its lock, as every other caller does.
        reset();
        synchronized(audioTrack) {
            audioTrack.stop();
        }
    }

    /**
     * 受信待ち行列をリセット
     */
    public void reset() {
        // 受信待ち行列のIDを切り替え（一周したら０に戻す）
        synchronized(queue) {
            // Advancing the id makes every earlier WriteAudio and Buzz task skip its audio, since
            // each compares its stored id with queue.id; ids run 0 to 1024, so 1024 + 1 wraps to
            // 0.
            if(++queue.id > 1024) {
                queue.id = 0;
            }
            // Old tasks skip the decrement once their id no longer matches, so the count restarts
            // at zero for the new generation.
            queue.count = 0;
            queue.bufferPool = RunConfig.getAudioPool();
        }

        // 受信バッファをリセット
        synchronized(pool) {
            if(!pool.isShutdown()) {
                // shutdownNow interrupts the running task and discards those not started; a fresh
                // single-thread executor replaces it so later write and buzz calls can still
                // submit work.
                pool.shutdownNow();
            }
            pool = Executors.newFixedThreadPool(1);
        }

        // 音声再生を停止
        synchronized(audioTrack) {
            audioTrack.stop();
        }

        // 生成済みの音声デコーダーをリリースして再生成
        initDecoder();

        // レベルメーター初期化
        sumLevel = 0;
        levelCounter = 0;
        isStereoDetected = false;
    }

    /**
     * 最後の音声再生から1.7秒経過したら音声再生を停止し、監視スレッドを終了（コメント表示も停止）
     */
    public synchronized void startTimer() {
        // Returns while a watchdog is still running, so at most one is active; write and buzz call
        // this again once it has shut itself down.
        if(timerAudio != null && !timerAudio.isShutdown()) return;

        timerAudio = Executors.newSingleThreadScheduledExecutor();
        // First check after one second, then every second, so silence is acted on between 1.7 and
        // 2.7 s after the last write.
        timerAudio.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 最後の音声再生から1700ミリ秒を超えたら受信終了とみなす
                if (System.currentTimeMillis() - lastSoundWrite > 1700) {
                    try {
                        // Hides the comment of the talker last recorded by write; any exception
                        // here is ignored so the stop below still runs.
                        main.socketClient.peoples.showComment(showCommentId, false);
                    } catch (Exception e) {}

                    // 音声再生を停止
                    synchronized (audioTrack) {
                        // After stopping the track the watchdog shuts itself down; write and buzz
                        // later call play when they find the track stopped.
                        audioTrack.stop();
                    }

                    // スレッドを強制終了
                    timerAudio.shutdownNow();
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Applies the volume to the main track and to each multi-talker track, holding the list lock
     * so the list cannot change during the loop.
     */
    public void setVolume(float volume) {
        audioTrack.setVolume(volume);
        synchronized (multiAudioList) {
            for (MultiAudio multiAudio : multiAudioList) {
                multiAudio.audioTrack.setVolume(volume);
            }
        }
    }

    public void setSilent(boolean silent) {
        // Muting sets volume 0 and unmuting restores 1.0, overwriting any level set by setVolume.
        float volume = silent ? 0.0f : 1.0f;
        audioTrack.setVolume(volume);
        synchronized (multiAudioList) {
            for (MultiAudio multiAudio : multiAudioList) {
                multiAudio.audioTrack.setVolume(volume);
            }
        }
    }

    // ブザー音再生スレッド
    /**
     * アセットのブザー音データをステレオ化して再生するスレッド。
     */
    public class Buzz implements Runnable {
        /** 待ち行列のID */
        int queueId;
        /** ブザー音がどのユーザーによるものかを示すID */
        int peopleId;

        /**
         * コンストラクタ
         * @param queueId 待ち行列のID
         * @param peopleId ユーザーID
         */
        public Buzz(int queueId, int peopleId) {
            // The queue id captured at submission lets run drop the beep if a reset happened in
            // between.
            this.queueId = queueId;
            this.peopleId = peopleId;
        }

        /**
         * ブザー音再生処理
         */
        @Override
        public void run() {
            // 現在の待ち行列IDと一致するか、バズデータがnullでないかチェック
            if (queue.id != queueId || buzz == null) return;

            // 話者の発話通知
            main.speakingState.setSpeaking(peopleId);

            // ステレオ化したバッファを作成
            int bufferSize = buzz.length * 2;
            // Output is twice the input: each 2-byte mono sample becomes a left and a right copy,
            // e.g. bytes [a, b, c, d] become [a, b, a, b, c, d, c, d].
            byte[] stereoBuffer = new byte[bufferSize];

            // モノラル音源をLRに複製
            for (int i = 0; i < buzz.length; i += 2) {
                // With an odd byte count the lone last byte is skipped and the final output bytes
                // stay zero.
                if (i + 1 < buzz.length) {
                    stereoBuffer[i * 2] = buzz[i];       // L
                    stereoBuffer[i * 2 + 1] = buzz[i + 1];  // L
                    stereoBuffer[i * 2 + 2] = buzz[i];   // R
                    stereoBuffer[i * 2 + 3] = buzz[i + 1];  // R
                }
            }

            // ステレオ音声データを再生バッファに書き込む
            synchronized (audioTrack) {
                // Written under the track lock so it cannot interleave with WriteAudio output or
                // with stop calls.
                audioTrack.write(stereoBuffer, 0, stereoBuffer.length);
            }

            // レベルメーターをゼロに
            main.updateSoundbar(0);

            // サウンド受信タイマー時間を更新
            lastSoundWrite = System.currentTimeMillis();
        }
    }

    // 受信サウンド書き込みスレッド

    /**
     * 受信した音声データをオーディオトラックに書き込むためのスレッド。
     * 受信したBase64エンコードされた音声パケットをデコードし、再生処理を行う。
     */
    public class WriteAudio implements Runnable {
        /** 待ち行列のID */
        int queueId;
        /** 音声を送信したユーザーのID */
        int peopleId;
        /** 受信した音声データ（Base64エンコード）の配列 */
        String[] audio;

        /**
         * コンストラクタ
         * @param queueId 待ち行列のID
         * @param peopleId データを送信したユーザーのID
         * @param audio 音声データの配列（Base64エンコード）
         */
        public WriteAudio(int queueId, int peopleId, String[] audio) {
            this.queueId = queueId;
            this.peopleId = peopleId;
            this.audio = audio;
        }

        /**
         * 受信音声データの処理
         */
        @Override
        public void run() {
            // Each string is one Base64 packet; empty strings are passed over and neither
            // decrement the count nor refresh the watchdog.
            try {
                for (int i = 0; i < audio.length; i++) {
                    // サウンドが存在する場合
                    if (audio[i].length() > 0) {
                        // 正しい待ち行列の要素ならば再生処理を続行
                        if (queue.id == queueId) {
                            int count;
                            synchronized (queue) {
                                // Every packet of the current generation counts down the backlog,
                                // whether or not it then plays.
                                count = --queue.count;
                            }
                            // A packet plays only when the remaining backlog is within bufferPool,
                            // so a long backlog is shortened by dropping its oldest packets: with
                            // bufferPool 10 and 15 queued, the first four leave 14, 13, 12 and 11
                            // and are skipped, and the fifth leaves 10 and plays. Skipped packets
                            // still refresh lastSoundWrite, so the watchdog keeps the track
                            // running meanwhile.
                            boolean playable = (count <= queue.bufferPool) && !main.socketClient.waitChangeChannel;

                            if (playable) {
                                // 待ち行列の状態によって話者の発話通知をセット
                                if (main.speakingState.speakingPeopleId <= 0 || main.speakingState.speakingPeopleId == peopleId) {
                                    // The speaking indicator is taken only when nobody holds it
                                    // (id 0 or below) or this talker already does.
                                    main.speakingState.setSpeaking(peopleId);
                                }

                                try {
                                    // コメントを通知
                                    try {
                                        main.socketClient.peoples.showComment(peopleId, true);
                                    } catch (Exception e) {}
                                    // 音声デコーダーへのアクセス排他制御
                                    // The decoder locked is the one used, even if a reset
                                    // replaces the field meanwhile.
                                    Opus decoder = opusDecoder;
                                    synchronized (decoder) {
                                        // Packets are Base64 without line breaks, and the code
                                        // below treats the result as interleaved left/right
                                        // samples; a null result continues the loop before
                                        // lastSoundWrite is refreshed.
                                        buffer = decoder.decode(Base64.decode(audio[i], Base64.NO_WRAP), 320, 0);
                                    }

                                    // デコードできなかったパケットは読み飛ばす
                                    if (buffer == null) continue;

                                    // プレイヤーによる音声再生
                                    synchronized (audioTrack) {
                                        // モードによって処理を切り替え
                                        if(RunConfig.audioProfile == 2) {
                                            // Profile 2 measures, over the packet's frames, the
                                            // mean absolute left, right and left-minus-right
                                            // levels to judge whether the input is real stereo.
                                            long energyL = 0, energyR = 0, energyDiff = 0;
                                            for (int m = 0; m < buffer.length / 2; m++) {
                                                short L = buffer[m * 2];
                                                short R = buffer[m * 2 + 1];
                                                energyL += Math.abs(L);
                                                energyR += Math.abs(R);
                                                energyDiff += Math.abs(L - R);
                                            }
                                            // Each sum is divided by the frame count, which is
                                            // half the sample count.
                                            double avgL = energyL / (double)(buffer.length / 2);
                                            double avgR = energyR / (double)(buffer.length / 2);
                                            double avgDiff = energyDiff / (double)(buffer.length / 2);

                                            // 差が一定以上ならステレオとみなす
                                            if(avgDiff < 50 || avgDiff < (avgL + avgR) * 0.2 || avgR < avgL * 0.25 || avgL < avgR * 0.25) {
                                            } else {
                                                // Stereo needs a mean difference of at least 50, at
                                                // least 20% of avgL + avgR, and each channel at
                                                // least a quarter of the other; e.g. avgL 1000, avgR
                                                // 900 and avgDiff 500 qualify (500 ≥ 380), but
                                                // avgDiff 300 does not. Detection keeps plain stereo
                                                // for 100 packets, this one included.
                                                stereoHoldCount = 100; // しばらくステレオ維持
                                            }

                                            float targetStereo, targetDsp, targetMono;
                                            if(RunConfig.audioProfile != 2) {
                                                targetStereo = 0.0f; targetDsp = 0.0f; targetMono = 1.0f;
                                            } else {
                                                // While the hold lasts the target is plain stereo;
                                                // once it runs out the target switches to the DSP
                                                // mix.
                                                if (stereoHoldCount > 0) {
                                                    stereoHoldCount--;
                                                    targetStereo = 1.0f; targetDsp = 0.0f; targetMono = 0.0f;
                                                } else {
                                                    targetStereo = 0.0f; targetDsp = 1.0f; targetMono = 0.0f;
                                                }
                                            }

                                            // A new talker clears the delay line and filter states
                                            // and snaps the weights to their targets, so the
                                            // change applies at once instead of gliding; the hold
                                            // is cleared too, so a detection in this first packet
                                            // covers only this packet.
                                            if (peopleId != lastAudioPeopleId) {
                                                Arrays.fill(revBuf, (short)0);
                                                lpfL = 0;
                                                lpfR = 0;
                                                bassM = 0;
                                                curStereo = targetStereo;
                                                curDsp = targetDsp;
                                                curMono = targetMono;
                                                stereoHoldCount = 0;
                                                lastAudioPeopleId = peopleId;
                                            }

                                            for (int m = 0; m < buffer.length / 2; m++) {
                                                // Each weight moves 0.1% of the way to its target
                                                // per frame; after 1000 frames, 62.5 ms at 16 kHz,
                                                // about 63% of the gap is closed, since 0.999^1000 ≈
                                                // 0.37 remains.
                                                curStereo = curStereo * 0.999f + targetStereo * 0.001f;
                                                curDsp = curDsp * 0.999f + targetDsp * 0.001f;
                                                curMono = curMono * 0.999f + targetMono * 0.001f;

                                                float inL = buffer[m * 2];
                                                float inR = buffer[m * 2 + 1];

                                                // リバーブ用バッファに書き込み
                                                float mid = (inL + inR) / 2f;
                                                // The mid sample is stored, clamped, before the taps
                                                // are read, so the taps look back from the current
                                                // frame.
                                                revBuf[revIdx] = (short)Math.max(-32768, Math.min(32767, mid));

                                                float wetL = 0, wetR = 0;
                                                // Once the DSP weight has faded below 0.001 this
                                                // block is skipped: wet stays 0 and the LFO and
                                                // filter states stop advancing.
                                                if(curDsp > 0.001f) {
                                                    // --- DSP処理 ---
                                                    bassM = bassM * 0.85f + mid * 0.15f;
                                                    float bass = mid - bassM;
                                                    // 0.0003 rad per frame gives one LFO cycle every
                                                    // 2π/0.0003 ≈ 20944 frames, about 1.3 s at 16 kHz.
                                                    lfoPhase += 0.0003f;
                                                    if(lfoPhase > 6.283185f)
                                                        lfoPhase -= 6.283185f;
                                                    float lfo = (float)Math.sin(lfoPhase);
                                                    // Adding 8000 - 200 before the modulo reads 200
                                                    // frames back (12.5 ms) without a negative index;
                                                    // the right tap reads 400 back (25 ms).
                                                    float delayL = revBuf[(revIdx + (8000 - 200)) % 8000];
                                                    float delayR = revBuf[(revIdx + (8000 - 400)) % 8000];
                                                    lpfL = lpfL * 0.4f + delayL * 0.6f;
                                                    lpfR = lpfR * 0.4f + delayR * 0.6f;
                                                    // The two gains always sum to 1 and pan the two taps
                                                    // in opposite directions: at lfo = 1 the left output
                                                    // gets only the right tap and the right output only
                                                    // the left tap.
                                                    float leftGain = 0.5f * (1f - lfo);
                                                    float rightGain = 0.5f * (1f + lfo);
                                                    float centerWet = 0.6f * mid + 0.7f * bassM;
                                                    wetL = centerWet + leftGain * lpfL + rightGain * lpfR + bass * 0.3f;
                                                    wetR = centerWet + rightGain * lpfL + leftGain * lpfR + bass * 0.3f;
                                                    // Scaled by 0.8 and soft-clipped so the wet signal
                                                    // stays within short range before mixing.
                                                    wetL = softClip(0.8f * wetL);
                                                    wetR = softClip(0.8f * wetR);
                                                }
                                                // ミキシング
                                                float mixL = inL * curStereo + mid * curMono + wetL * curDsp;
                                                // The three paths are blended by the smoothed
                                                // weights and hard-clamped to short range,
                                                // overwriting the decoded samples in place.
                                                float mixR = inR * curStereo + mid * curMono + wetR * curDsp;

                                                buffer[m * 2] = (short)Math.max(-32768, Math.min(32767, mixL));
                                                buffer[m * 2 + 1] = (short)Math.max(-32768, Math.min(32767, mixR));

                                                revIdx = (revIdx + 1) % 8000;
                                            }
                                        }

                                        // Every profile writes here; outside profile 2 the decoded
                                        // packet reaches the track unchanged.
                                        audioTrack.write(buffer, 0, buffer.length);
                                    }

                                    // レベルメーターへのレベル通知
                                    int sum = 0;
                                    // Mean absolute sample of the packet after any processing;
                                    // four packets are summed and averaged before the meter
                                    // updates.
                                    for (short sample : buffer) {
                                        sum += Math.abs(sample);
                                    }
                                    sumLevel += sum / buffer.length;
                                    levelCounter++;

                                    if (levelCounter >= 4) {
                                        // The meter is updated only while the recorder is stopped,
                                        // but the running sum resets either way.
                                        if (main.audioRecorder.state == AudioRecorder.State.STOP_RECORDING) {
                                            main.updateSoundbar(sumLevel / 4);
                                        }
                                        sumLevel = 0;
                                        levelCounter = 0;
                                    }
                                } catch (Exception e) {}
                            }

                            // サウンド受信タイマー時間を更新
                            lastSoundWrite = System.currentTimeMillis();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Talker of the last profile-2 packet; -1 so the first packet always triggers the reset in
     * run.
     */
    private int lastAudioPeopleId = -1;


    /**
     * Active multi-talker streams; setVolume, setSilent, writeMulti and stopAllMultiAudio access
     * it under its own lock.
     */
    List<MultiAudio> multiAudioList = new ArrayList<>();
    /**
     * One flag per decoder slot, 10 in all; writeMulti gives a new stream the lowest slot whose
     * flag is false.
     */
    public boolean[] multiAudioDecoder = new boolean[10];

    public void writeMulti(int id, String[] audio) {
        // Packets arriving during a channel change are dropped.
        if(main.socketClient.waitChangeChannel) return;
        synchronized(multiAudioList) {
            // すでに登録済みかチェック
            for (MultiAudio multiAudio : multiAudioList) {
                if (multiAudio.id == id) {
                    // A talker that already has a stream gets its packets appended there.
                    multiAudio.write(audio);
                    return;
                }
            }

            // 登録されていない場合は上限をチェックしてから新規登録
            if (multiAudioList.size() < 10) {
                // A new talker gets a stream only when fewer than 10 exist and a free slot is
                // found; otherwise its packets are dropped without notice.
                for(int i = 0; i < multiAudioDecoder.length; i++) {
                    if(!multiAudioDecoder[i]) {
                        MultiAudio multiAudio = new MultiAudio(this, id, i);
                        multiAudioList.add(multiAudio);
                        multiAudio.write(audio);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 受信した音声データを待ち行列に登録し、WriteAudioで再生する
     * @param id コメント表示用ID
     * @param audio 音声データ
     * @param doubled trueのときDoubledSoundも実行する
     */
    public synchronized void write(int id, String[] audio, boolean doubled) {
        // Packets arriving during a channel change are dropped, and the queue count is left
        // untouched.
        if(main.socketClient.waitChangeChannel) return;

        // コメント表示の切り替え
        if(showCommentId != id) {
            // On a talker change the previous talker's comment is hidden before the new id is
            // recorded for the watchdog.
            try {
                main.socketClient.peoples.showComment(showCommentId, false);
            } catch (Exception e) {}
            showCommentId = id;
        }

        if(doubled) {
            synchronized (pool) {
                // Submitted to the same single-thread executor, so it runs before the WriteAudio
                // queued below.
                if(!pool.isShutdown()) pool.execute(new DoubledSound());
            }
        }

        synchronized(audioTrack) {
            // Restarts the track after a watchdog or reset has stopped it.
            if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                // プレイヤーが止まっているときは再スタート
                audioTrack.play();
            }
        }

        // Restarts the watchdog once it has shut itself down after silence.
        if(timerAudio.isShutdown()) {
            startTimer();
        }
        synchronized(queue) {
            // Raising the count and submitting the task both happen under the queue lock, so a
            // reset cannot slip between them and the task carries the generation its count belongs
            // to.
            queue.count += audio.length;
            synchronized(pool) {
                if(!pool.isShutdown()) pool.execute(new WriteAudio(queue.id, id, audio));
            }
        }
    }

    /**
     * Queues the roger beep of talker id behind the audio already queued for the current stream.
     */
    public void buzz(int id) {
        synchronized(audioTrack) {
            if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.play();
            }
        }
        if(timerAudio.isShutdown()) {
            startTimer();
        }
        synchronized(pool) {
            // The Buzz captures queue.id now, so a reset before it runs leaves it silent.
            if(!pool.isShutdown()) pool.execute(new Buzz(queue.id, id));
        }
    }

    /**
     * Stops every multi-talker stream. Each stop removes itself from the list, so a copy is walked.
     */
    public void stopAllMultiAudio() {
        List<MultiAudio> copy;
        synchronized(multiAudioList) {
            copy = new ArrayList<>(multiAudioList);
        }
        for (MultiAudio multiAudio : copy) {
            multiAudio.stop();
        }
    }

    /**
     * Packets left in which profile 2 keeps plain stereo; set to 100 on detection, counted down
     * per packet and cleared on a talker change.
     */
    private int stereoHoldCount = 0;


    public class DoubledSound implements Runnable {
        private DoubledSound() {
        }

        @Override
        public void run() {
        }
    }
}
