package app.ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import net.quarerio.AppHarness;
import net.quarerio.MainActivity;
import net.quarerio.data.RunConfig;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 33: a phone call silences the playback until the call ends. */
public class CallStateListenerTest extends AppHarness {
  static float volume(MainActivity main) {
    // AudioTrack has no public volume getter, so the private left volume is read by reflection.
    return ReflectionHelpers.getField(main.audioPlayer.audioTrack, "mLeftVolume");
  }

  static void call(int state) {
    shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(state);
    // The call-state callback arrives on the main looper, so it must be idled before checking.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aRingingThenAnsweredCallSilencesThePlaybackUntilItEnds() {
    MainActivity main = launch(true).get();
    assertEquals(1f, volume(main), 0f);

    // Ringing and answered must each mute the playback and set onPhone.
    for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
      call(state);
      assertEquals(0f, volume(main), 0f);
      assertTrue(RunConfig.onPhone);
    }
    call(TelephonyManager.CALL_STATE_IDLE);
    assertEquals(1f, volume(main), 0f);
    assertFalse(RunConfig.onPhone);
  }
}
