package net.quarerio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import net.quarerio.VoiceClient;
import org.junit.Test;

/** Job 7: voice-activated talk by level and delay. */
public class VoxTest extends TalkHarness {
  @Test
  public void loudMicrophoneTalksAndQuietEndsTheTalkAfterTheDelay() throws Exception {
    amplitude = 0; // a quiet room
    // With level 1 and delay 1, any loud sound starts a talk, and the talk should end only about a
    // second after the room goes quiet.
    prefs().edit().putInt("vox_level", 1).putInt("vox_delay", 1).commit();
    connect(50);
    assertEquals(View.VISIBLE, main.voxIcon.getVisibility());
    try (VoiceClient sari = user("Sari", 50)) {
      waitFor("VOX to listen", () -> main.audioRecorder.voxThread != null);
      assertFalse(recording());
      amplitude = 8000;
      heard(sari, "on");
      amplitude = 0;
      long quiet = System.currentTimeMillis();
      heard(sari, "off");
      // The one-second delay set above must keep the talk open; 900 ms leaves 100 ms for timing
      // slack.
      assertTrue(System.currentTimeMillis() - quiet >= 900);

      // While Sari has the floor, VOX's talks are refused; it keeps listening and talks once she ends.
      sari.send(json("talk", "on", "tid", 9));
      waitFor("Sari's talk", () -> main.audioPlayer.streamId == sari.id);
      amplitude = 8000;
      // While Sari holds the floor, a loud microphone shows this refusal instead of a talk.
      waitFor("a refused talk", () -> toast().equals("Cobalah beberapa saat lagi"));
      sari.send(json("talk", "off", "tid", 9));
      heard(sari, "on");
      amplitude = 0;
      heard(sari, "off");
    }
  }
}
