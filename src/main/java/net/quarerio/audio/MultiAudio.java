/*
 * Plays one remote speaker's Opus audio stream, from Base64 packets to an Android AudioTrack, with
 * the decoder and track opened in the constructor and held until stop(). write() hands each batch
 * of packets to a single-thread pool, whose WriteAudio task decodes them in order, optionally
 * remixes them through a stereo/effect chain, writes them to the track and reports the speaker's
 * level to the UI. A scheduled check ends the stream after a pause in traffic. stop() frees the
 * decoder slot, removes the stream from the player's list and releases the native objects under
 * the same locks the pool thread uses. Because the pool has one thread, batches and the effect
 * state are handled one at a time.
 */
package net.quarerio.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Base64;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.quarerio.data.RunConfig;
import net.quarerio.opus.Opus;

import ui.SpeakingState;

public class MultiAudio {
    public int id;
    AudioPlayer audioPlayer;
    Opus opusDecoder;
    public AudioTrack        audioTrack;
    ExecutorService pool;
    ScheduledExecutorService timer;
    /**
     * Packets submitted but not yet reached by the pool thread; write() raises it by the batch
     * size and run() lowers it once per packet.
     */
    AtomicInteger queueCount = new AtomicInteger();
    int decoderId = 0;
    /**
     * Wall-clock milliseconds of the last enqueue or processed packet, read by the silence timer.
     */
    long lastSoundWrite;
    public boolean isStereoDetected;
    // The effect chain's history and the stereo hold run on across batches of this stream.
    private short[] revBuf = new short[8000];
    /**
     * revBuf is a ring of 8000 mid samples, half a second at 16 kHz; revIdx is the next slot to
     * write and wraps to 0 after 7999.
     */
    private int revIdx = 0;
    private float lpfL = 0, lpfR = 0;
    private float bassM = 0, lfoPhase = 0;
    private float curStereo = 0, curDsp = 1.0f, curMono = 0;
    /**
     * Packets for which stereo pass-through is still held after the last packet that looked like
     * real stereo.
     */
    private int stereoHoldCount = 0;
    private int lastAudioPeopleId = -1;
    public MultiAudio( AudioPlayer audioPlayer, int id, int decoderId ) {
      pool=Executors.newFixedThreadPool(1);
      timer=Executors.newSingleThreadScheduledExecutor();
      this.id = id;
      this.audioPlayer = audioPlayer;
      this.decoderId = decoderId;
      this.isStereoDetected = false;

      // Claims this decoder slot in the player; stop() clears it again.
      audioPlayer.multiAudioDecoder[decoderId] = true;
      opusDecoder = new Opus();
      opusDecoder.decoderInit( 16000, 2  );
      int outSize = AudioTrack.getMinBufferSize( 16000, AudioFormat.CHANNEL_OUT_STEREO,
                                                 AudioFormat.ENCODING_PCM_16BIT);
      // Stereo 16-bit at 16 kHz in streaming mode, so each write() queues PCM behind what is
      // already playing.
      audioTrack = new AudioTrack( new AudioAttributes.Builder()
                                                     .setUsage(AudioAttributes.USAGE_MEDIA)
                                                     .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                     .build(),
                                   new AudioFormat.Builder()
                                              .setSampleRate(16000)
                                              .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                                              .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                              .build(),
                                   outSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE );
      audioTrack.getAudioSessionId();
      audioTrack.setPlaybackRate(16000);
      audioTrack.play();
      audioTrack.setVolume(1.0f);
      // Stops this stream once no audio has arrived for 1.7 seconds
      timer.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          // The check runs every second from one second in, so after the last write the stream
          // stops between 1.7 and 2.7 seconds later.
          if (lastSoundWrite+1700< System.currentTimeMillis() ) {
            stop();
          }
        }
      }, 1000, 1000, TimeUnit.MILLISECONDS);
    }
    public void stop(){
      synchronized ( audioPlayer.multiAudioList ) {
        audioPlayer.multiAudioDecoder[decoderId] = false;
        audioPlayer.multiAudioList.remove(this);
        try {
          // Failures here are ignored so the releases below still run.
          audioPlayer.main.socketClient.peoples.showComment(id, false);
        } catch (Exception e) {
             ;
        }
        try {
          // Each is released under the lock the pool thread holds while using it.
          synchronized ( audioTrack ) {
            audioTrack.release();
          }
        } catch (Exception e) {
          ;
        }
        try {
          synchronized ( opusDecoder ) {
            opusDecoder.decoderRelease();
          }
        }catch (Exception e) {
          ;
        }
      }
      try {
        // Interrupts a running batch and drops queued ones; write() then refuses new batches
        // through isShutdown().
        pool.shutdownNow();
      } catch (Exception e) {
        ;
      }
      try {
        timer.shutdownNow();
      } catch (Exception e) {
        ;
      }
    }
    /**
     * Packets are dropped without being counted unless the track is playing, no channel change is
     * pending, onPhone is false and the pool is live.
     */
    public void write( String[] audio ) {
      if (!RunConfig.onPhone)
        if ( audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING && !audioPlayer.main.socketClient.waitChangeChannel && !pool.isShutdown() ) {
          // Counted before execute so run() sees the backlog, including batches not yet started.
          queueCount.addAndGet(audio.length);
          pool.execute(new WriteAudio(audio));
        }

    }
    public class WriteAudio implements Runnable
    {
      String[] audio;
      short[] buffer;
      /**
       * These totals belong to one batch, so a soundbar update needs four written packets inside
       * the same batch.
       */
      int sumLevel;
      int levelCounter;
      public WriteAudio( String[] src ) {
        audio = src;
        // Enqueue time counts as activity, so a waiting backlog does not trip the silence timer.
        lastSoundWrite = System.currentTimeMillis();
      }
      // Soft knee limiter above +/-24000
      private short softClip(float x) {
        float limit = 24000.0f;
        // Above the limit the excess is compressed toward full scale, e.g. 32767 has excess 8767
        // and becomes 24000 + 8767/2, cast to 28383; -32768 likewise becomes -28384.
        if (x > limit) x = limit + (x - limit) / (1.0f + (x - limit) / (32767.0f - limit));
        else if (x < -limit) x = -limit + (x + limit) / (1.0f - (x + limit) / (32768.0f - limit));
        return (short)x;
      }
      @Override
      public void run() {
        try {
          for ( int i=0; i<audio.length; i++ ) {
            // Decremented before any skip so every packet leaves the count.
            queueCount.decrementAndGet();
            if (audio[i].length()<=0)
              continue;
            if (audioPlayer.main.socketClient.waitChangeChannel)
              continue;
            try {
              audioPlayer.main.socketClient.peoples.showComment(id, true);
            } catch (Exception e ) {

            }
            // The count now holds packets still waiting behind this one; with audio_pool 5 and 7
            // waiting, two packets are dropped before playback resumes at 5.
            if ( queueCount.get() <= RunConfig.audio_pool && !RunConfig.onPhone ) {
            try {
              synchronized ( opusDecoder ) {
                buffer = opusDecoder.decode(Base64.decode(audio[i],Base64.NO_WRAP), 320, 0 );
              }
              if (buffer==null)
                continue;
              if ( RunConfig.audioProfile == 2 ) {
                // Detect real stereo content from the channel difference
                long eL=0, eR=0, diff=0;
                for (int k = 0; k < buffer.length / 2; k++) {
                    int idx = k * 2;
                    short L = buffer[idx], R = buffer[idx+1];
                    eL += Math.abs(L);
                    eR += Math.abs(R);
                    diff += Math.abs(L - R);
                }
                double avgL = (double)eL / (buffer.length / 2);
                double avgR = (double)eR / (buffer.length / 2);
                double avgDiff = (double)diff / (buffer.length / 2);
                // Counts as stereo only if the channels differ by at least 50 and 20% of their
                // summed level and neither is under a quarter of the other, e.g. L 1000, R 800,
                // diff 400 passes since 400 >= 360.
                if (!(avgDiff < 50) && !(avgDiff < (avgL + avgR) * 0.2) &&
                    !(avgR < avgL * 0.25) && !(avgL < avgR * 0.25)) {
                    stereoHoldCount = 100;
                }
                // Held stereo passes the channels through; otherwise the mid signal feeds the
                // effect chain.
                float targetStereo = 0.0f, targetDsp = 0.0f, targetMono = 1.0f;
                if (RunConfig.audioProfile == 2) {
                    if (stereoHoldCount > 0) {
                        targetStereo = 1.0f;
                        targetMono = 0.0f;
                        targetDsp = 0.0f;
                        stereoHoldCount--;
                    } else {
                        targetStereo = 0.0f;
                        targetMono = 0.0f;
                        targetDsp = 1.0f;
                    }
                }
                // This state lives in the stream, so this branch resets it only on the stream's
                // first packet.
                if (id != lastAudioPeopleId) {
                    java.util.Arrays.fill(revBuf, (short)0);
                    lpfL = 0; lpfR = 0; bassM = 0;
                    curStereo = targetStereo;
                    curDsp = targetDsp;
                    curMono = targetMono;
                    stereoHoldCount = 0;
                    lastAudioPeopleId = id;
                }
                // Each frame moves the mix weights 0.1% toward their targets; after 1000 frames,
                // about 62 ms, about 37% of the gap remains, so switches crossfade instead of
                // clicking.
                float rate = 0.001f;
                for (int k = 0; k < buffer.length / 2; k++) {
                    curStereo = curStereo * (1.0f - rate) + targetStereo * rate;
                    curDsp    = curDsp    * (1.0f - rate) + targetDsp    * rate;
                    curMono   = curMono   * (1.0f - rate) + targetMono   * rate;
                    int idx = k * 2;
                    float L = buffer[idx], R = buffer[idx+1];
                    float mid = (L + R) * 0.5f;
                    revBuf[revIdx] = (short)Math.max(-32768.0f, Math.min(32767.0f, mid));
                    float effL = 0, effR = 0;
                    if (curDsp > 0.001f) {
                        // One-pole low-pass of mid; high is what remains above it.
                        bassM = bassM * 0.85f + mid * 0.15f;
                        float high = mid - bassM;
                        // 0.0003 radians per frame gives an LFO period of about 20944 frames,
                        // roughly 1.3 seconds.
                        lfoPhase += 0.0003f;
                        if (lfoPhase > 6.283185f) lfoPhase -= 6.283185f;
                        float lfo = (float)Math.sin(lfoPhase);
                        // The taps read mid from 200 and 400 frames back, 12.5 and 25 ms, across
                        // packet boundaries since the ring persists.
                        float tL = revBuf[(revIdx + 7800) % 8000];
                        float tR = revBuf[(revIdx + 7600) % 8000];
                        lpfL = lpfL * 0.4f + tL * 0.6f;
                        lpfR = lpfR * 0.4f + tR * 0.6f;
                        // The weights always sum to 1 and swing opposite ways, panning the two
                        // delayed taps between the channels.
                        float wL = 0.5f * (1.0f - lfo), wR = 0.5f * (1.0f + lfo);
                        float bassBase = (bassM * 0.7f + mid * 0.6f);
                        float highBoost = high * 0.3f;
                        effL = (bassBase + (lpfL * wL + lpfR * wR) + highBoost) * 0.8f;
                        effR = (bassBase + (lpfL * wR + lpfR * wL) + highBoost) * 0.8f;
                        effL = softClip(effL);
                        effR = softClip(effR);
                    }
                    // Clamped to the 16-bit range before the cast so large sums saturate instead
                    // of wrapping.
                    buffer[idx]   = (short)Math.max(-32768.0f, Math.min(32767.0f, L * curStereo + mid * curMono + effL * curDsp));
                    buffer[idx+1] = (short)Math.max(-32768.0f, Math.min(32767.0f, R * curStereo + mid * curMono + effR * curDsp));
                    revIdx = (revIdx + 1) % 8000;
                }
            }
            // Same lock stop() takes before releasing the track.
            synchronized ( audioTrack ) {
              audioTrack.write( buffer, 0, buffer.length );
            }
            // Mean absolute sample of this packet.
            int level=0;
            for ( short sample: buffer )
              level+=Math.abs( sample );
            sumLevel+=level/buffer.length;
            levelCounter++;
            // This stream takes the speaking slot only when it is free or already its own.
            if ( audioPlayer.main.speakingState.speakingPeopleId<=0 || audioPlayer.main.speakingState.speakingPeopleId==id )
              audioPlayer.main.speakingState.setSpeaking( id );
            if ( levelCounter >= 4 ) {
              if ( audioPlayer.main.audioRecorder.state == AudioRecorder.State.STOP_RECORDING && audioPlayer.main.speakingState.speakingPeopleId==id )
                audioPlayer.main.updateSoundbar(sumLevel / 4);
              sumLevel = 0;
              levelCounter = 0;
            }
            } catch (Exception e) {
              // A failure on one packet skips it and the loop continues with the next.
              ;
            }
            }
            // Skipped packets also count as activity for the silence timer.
            lastSoundWrite = System.currentTimeMillis();
          }
        }catch (Exception e) {
            // Any other failure ends the rest of this batch silently.
            ;
          }
      }
    }
}
