package net.quarerio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import net.quarerio.VoiceClient;
import net.quarerio.data.People;
import net.quarerio.data.RunConfig;
import net.quarerio.opus.Opus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

/** Job 6: the talker shown, the backlog shed, the roger beep, and up to ten talkers heard at once. */
public class HearTest extends TalkHarness {
  /** Opus packets of a 440 Hz sine, as a talking user's recorder sends them. */
  static String packets(int n) {
    // Mono at 16 kHz. Each packet holds 320 samples (20 ms), and k * 320 + i keeps the phase
    // running across packets.
    Opus encoder = new Opus();
    encoder.encoderInit(16000, 1, 24000);
    StringBuilder s = new StringBuilder();
    for (int k = 0; k < n; k++) {
      short[] pcm = new short[320];
      for (int i = 0; i < pcm.length; i++) {
        pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (k * 320 + i) / 16000.0));
      }
      // Packets are joined by "-", the separator the app splits on, with none before the first.
      s.append(k == 0 ? "" : "-").append(Base64.encodeToString(encoder.encode(pcm, 320), Base64.NO_WRAP));
    }
    return s.toString();
  }

  /** A decoder that counts the packets it decodes, and those that come out as sound. */
  static Opus counting(AtomicInteger all, AtomicInteger loud) {
    // "all" counts every decode, including null output. Null output adds no energy, so it never
    // counts as loud.
    Opus d = new Opus() {
      @Override
      public short[] decode(byte[] data, int frameSize, int fec) {
        short[] out = super.decode(data, frameSize, fec);
        all.incrementAndGet();
        double e = 0;
        for (int i = 0; out != null && i < out.length; i++) {
          e += Math.abs(out[i]) / (double) out.length;
        }
        if (e > 1000) {
          loud.incrementAndGet();
        }
        return out;
      }
    };
    // Stereo, like the players' decoders.
    d.decoderInit(16000, 2);
    return d;
  }

  /**
   * Returns null while the id is not in the participants list.
   */
  People person(int id) {
    for (People p : main.socketClient.peoples.list) {
      if (p.id == id) {
        return p;
      }
    }
    return null;
  }

  @Test
  public void talkerShownBacklogShedAndRogerBeepAtTheEnd() throws Exception {
    // Each test uses its own channel, away from the sessions of earlier tests.
    connect(40);
    AtomicInteger beeps = new AtomicInteger();
    ShadowAudioTrack.OnAudioDataWrittenListener beep = (track, bytes, format) -> {
      // buzz holds shorts and the listener gets bytes, two per short, so this matches only the
      // beep's write on the player's track.
      if (track == main.audioPlayer.audioTrack && bytes.length == main.audioPlayer.buzz.length * 2) {
        beeps.incrementAndGet();
      }
    };
    // The listener is static across tests, so the finally block removes it.
    ShadowAudioTrack.addAudioDataListener(beep);
    try (VoiceClient sari = user("Sari", 40)) {
      waitFor("Sari's row", () -> person(sari.id) != null);
      // Must be set before "talk on", because the value is read when her stream starts.
      RunConfig.setAudioPool(10); // the least backlog the settings allow, read as her stream starts
      sari.send(json("talk", "on", "tid", 3));
      waitFor("Sari shown as the talker", () -> main.audioPlayer.streamId == sari.id
          && main.channelTitleController.titleText.getText().toString().equals("Sari"));
      // 15 packets at once with a backlog allowance of 10: the 4 oldest are shed to catch up.
      AtomicInteger decoded = new AtomicInteger();
      // Swapped in once she shows as the talker, so it counts the decodes of the batch sent next.
      main.audioPlayer.opusDecoder = counting(decoded, new AtomicInteger());
      sari.send(json("a", packets(15), "tid", 3));
      sari.send(json("talk", "off", "tid", 3));
      // The roger beep plays once, behind her voice, and she keeps the speaker slot for it.
      waitFor("the roger beep", () -> beeps.get() == 1 && main.speakingState.speakingPeopleId == sari.id
          && main.audioPlayer.streamId == 0);
      // 15 packets minus the 4 shed.
      assertEquals(11, decoded.get());
      waitFor("the channel title back", () -> main.channelTitleController.titleText.getText().toString().equals("QuareRio"));
      // The slot is freed by a delayed post, which needs the looper's clock running.
      awaitRunning("the speaker slot to free", () -> main.speakingState.speakingPeopleId == 0);
    } finally {
      ShadowAudioTrack.removeAudioDataListener(beep);
    }
  }

  @Test
  public void leavingTheServerStopsTheTalkersHeaderTick() throws Exception {
    connect(41);
    try (VoiceClient sari = user("Sari", 41)) {
      waitFor("Sari's row", () -> person(sari.id) != null);
      sari.send(json("talk", "on", "tid", 3));
      waitFor("Sari shown as the talker", () -> main.channelTitleController.titleText.getText().toString().equals("Sari"));
      // Taken before disconnecting, so the check is on the executor that was ticking.
      ScheduledExecutorService tick = main.channelTitleController.refreshExecutor;
      main.disconnectFromServer();
      waitFor("the channel title back", () -> main.channelTitleController.titleText.getText().toString().equals("QuareRio"));
      assertTrue(tick.isShutdown());
    }
  }

  @Test
  public void upToTenTalkersHeardAtOnceEachWithItsDecoder() throws Exception {
    connect(10); // the stub's channel where everyone may talk at once
    List<VoiceClient> users = new ArrayList<>();
    try {
      // Eleven users: one more than there are decoders.
      for (int n = 0; n < 11; n++) {
        VoiceClient u = user("Orang " + n, 10);
        users.add(u);
        u.send(json("talk", "on", "tid", 5));
      }
      String voice = packets(5);
      AtomicInteger tick = new AtomicInteger();
      waitFor("ten streams", () -> {
        // Ten talk on, so that none falls quiet while the app is busy.
        for (VoiceClient u : tick.getAndIncrement() % 10 == 0 ? users.subList(0, 10) : users.subList(0, 0)) {
          u.send(new JSONObject(Map.of("a", voice, "tid", 5)));
        }
        return main.audioPlayer.multiAudioList.size() == 10;
      });
      List<AtomicInteger> loud = new ArrayList<>();
      // Locked while iterating, as the app's threads may change the list meanwhile.
      synchronized (main.audioPlayer.multiAudioList) {
        for (MultiAudio m : main.audioPlayer.multiAudioList) {
          AtomicInteger n = new AtomicInteger();
          loud.add(n);
          // A counter per stream, so no stream's sound can satisfy another's check.
          m.opusDecoder = counting(new AtomicInteger(), n);
        }
      }
      // Each stream decodes its own talker's voice.
      for (VoiceClient u : users.subList(0, 10)) {
        u.send(json("a", voice, "tid", 5));
      }
      // Each voice message holds 5 packets, so 5 loud decodes means a stream played a whole batch.
      waitFor("every stream's voice", () -> loud.stream().allMatch(n -> n.get() >= 5));
      // The eleventh talker finds no free decoder: its audio is dropped (its next message, a
      // new name, shows that the app has read it).
      VoiceClient eleventh = users.get(10);
      eleventh.send(json("a", voice, "tid", 5));
      eleventh.send(json("name", "Terakhir"));
      waitFor("the eleventh's name", () -> person(eleventh.id) != null && person(eleventh.id).name.equals("Terakhir"));
      Set<Integer> ids = new HashSet<>();
      synchronized (main.audioPlayer.multiAudioList) {
        for (MultiAudio m : main.audioPlayer.multiAudioList) {
          ids.add(m.id);
        }
      }
      // Ten distinct ids: one stream per talker, none shared.
      assertEquals(10, ids.size());
      assertFalse(ids.contains(eleventh.id));
      // Quiet streams end and free their decoders for new talkers.
      waitFor("the streams to end", () -> main.audioPlayer.multiAudioList.isEmpty());
      eleventh.send(json("a", voice, "tid", 5));
      // Decoder slot 0 is marked taken again, now for the eleventh.
      waitFor("the eleventh's stream", () -> main.audioPlayer.multiAudioList.size() == 1
          && main.audioPlayer.multiAudioList.get(0).id == eleventh.id && main.audioPlayer.multiAudioDecoder[0]);
    } finally {
      for (VoiceClient u : users) {
        u.close();
      }
    }
  }

  @Test
  public void aStereoTalkerStaysStereoOverHerNextBatches() throws Exception {
    prefs().edit().putInt("audio_profile", 2).commit();
    connect(10);
    try (VoiceClient sari = user("Sari", 10)) {
      sari.send(json("talk", "on", "tid", 5));
      sari.send(json("a", "", "tid", 5)); // opens her stream with nothing to play yet
      waitFor("her stream", () -> main.audioPlayer.multiAudioList.size() == 1);
      // Her first batch is stereo (left and right in opposite phase), her next ones mono.
      List<short[]> out = Collections.synchronizedList(new ArrayList<>());
      MultiAudio m = main.audioPlayer.multiAudioList.get(0);
      m.opusDecoder = new Opus() {
        @Override
        public short[] decode(byte[] data, int frameSize, int fec) {
          // Ignores the packet. It returns 320 left-right pairs (640 shorts); the first 3 have the
          // right channel in opposite phase, later ones equal.
          short[] pcm = new short[640];
          for (int i = 0; i < 320; i++) {
            pcm[2 * i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (out.size() * 320 + i) / 16000.0));
            // out.size() is read before the add, so it is this decode's index.
            pcm[2 * i + 1] = (short) (out.size() < 3 ? -pcm[2 * i] : pcm[2 * i]);
          }
          out.add(pcm);
          return pcm;
        }
      };
      sari.send(json("a", packets(3), "tid", 5));
      sari.send(json("a", packets(5), "tid", 5));
      // Held in stereo, the mono packets play the same on both sides (the eighth decode follows
      // the seventh's playing).
      waitFor("both batches", () -> out.size() == 8);
      for (short[] pcm : out.subList(3, 7)) {
        for (int i = 0; i < pcm.length; i += 2) {
          assertEquals(pcm[i], pcm[i + 1]);
        }
      }
    }
  }
}
