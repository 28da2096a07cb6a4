package net.quarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import net.quarerio.audio.AudioRecorder;
import net.quarerio.data.People;
import net.quarerio.opus.Opus;
import net.quarerio.socket.SocketState;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import stubs.Stubs;

/** The app and a second user on the stub voice server: both log in, see each other, and hear each other. */
public class VoiceSessionTest extends AppHarness {
  /**
   * A 440 Hz sine at 16 kHz with amplitude 8000. "from" continues the phase, so sine(320, 320)
   * picks up where sine(320, 0) stopped.
   */
  static short[] sine(int n, int from) {
    short[] s = new short[n];
    for (int i = 0; i < n; i++) {
      s[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (from + i) / 16000.0));
    }
    return s;
  }

  /**
   * Mean absolute sample. A full sine of amplitude 8000 gives about 5093, silence 0, so the tests'
   * 1000 separates sound from quiet. An empty array gives NaN.
   */
  static double energy(short[] pcm) {
    double e = 0;
    for (short v : pcm) {
      e += Math.abs(v);
    }
    return e / pcm.length;
  }

  @Test
  public void appAndSecondUserLogInSeeEachOtherAndHearEachOther() throws Exception {
    // Advanced by each read's length, so successive reads form one continuous tone.
    AtomicInteger at = new AtomicInteger();
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] data, int off, int len, boolean blocking) {
        System.arraycopy(sine(len, at.getAndAdd(len)), 0, data, off, len);
        return len;
      }
    });
    MainActivity main = launch(true).get();
    main.toggleButton.performClick();
    // The second user joins only once the app is logged in.
    waitFor("the app to log in", () -> main.socketClient.state == SocketState.CONNECTED);

    try (VoiceClient sari = new VoiceClient(stubs.dsPort(), Stubs.token("sari@radio.example"), "Sari",
        main.dataSave.gInt("channel"))) {
      sari.await(j -> j.has("join") && "Budi".equals(j.optString("name")));
      waitFor("Sari's row in the participants list", () -> {
        for (People p : main.socketClient.peoples.list) {
          if (p.id == sari.id) {
            return true;
          }
        }
        return false;
      });

      // The app talks: its microphone's sine reaches Sari as Opus packets that decode to sound.
      main.talkButton.setEnabled(true);
      main.audioRecorder.record();
      Opus decoder = new Opus();
      // Two channels: a 320-sample frame decodes to 640 shorts, which the check below relies on.
      decoder.decoderInit(16000, 2);
      short[] pcm = null;
      // A message can carry several packets joined by "-", so at least 10 are decoded and the
      // count may pass 10.
      for (int frames = 0; frames < 10; ) {
        for (String packet : sari.await(j -> j.has("a")).getString("a").split("-")) {
          pcm = decoder.decode(Base64.decode(packet, Base64.NO_WRAP), 320, 0);
          frames++;
        }
      }
      // pcm is the last packet decoded.
      assertEquals(640, pcm.length);
      assertTrue(energy(pcm) > 1000);
      main.audioRecorder.stopRecord();
      // Stopping the recorder is what sends the "talk off" to the other users.
      sari.await(j -> "off".equals(j.optString("talk")));
      waitFor("the recorder to stop", () -> main.audioRecorder.state == AudioRecorder.State.STOP_RECORDING);

      // Sari talks: the app decodes her packets into sound.
      Opus encoder = new Opus();
      encoder.encoderInit(16000, 1, 24000);
      sari.send(new JSONObject().put("talk", "on").put("tid", 7));
      // The test expects 2 in the server's answer before it sends any audio.
      assertEquals(2, sari.await(j -> j.has("tres")).getInt("tres"));
      waitFor("the app to show Sari talking", () -> main.audioPlayer.streamId == sari.id);
      AtomicInteger loud = new AtomicInteger();
      // This replaces the player's decoder, so it must be initialised itself, just below.
      main.audioPlayer.opusDecoder = new Opus() {
        @Override
        public short[] decode(byte[] data, int frameSize, int fec) {
          short[] out = super.decode(data, frameSize, fec);
          if (out != null && energy(out) > 1000) {
            loud.incrementAndGet();
          }
          return out;
        }
      };
      main.audioPlayer.opusDecoder.decoderInit(16000, 2);
      // 25 frames sent as 5 messages of 5 packets. The (frame + k) * 320 offsets keep the tone
      // continuous across packets.
      for (int frame = 0; frame < 25; frame += 5) {
        StringBuilder packets = new StringBuilder();
        for (int k = 0; k < 5; k++) {
          packets.append(k == 0 ? "" : "-").append(Base64.encodeToString(
              encoder.encode(sine(320, (frame + k) * 320), 320), Base64.NO_WRAP));
        }
        sari.send(new JSONObject().put("a", packets.toString()).put("tid", 7));
      }
      // More than 10 of the 25 frames must decode as sound.
      waitFor("the app to play Sari's voice", () -> loud.get() > 10);
      sari.send(new JSONObject().put("talk", "off").put("tid", 7));
    }
  }
}
