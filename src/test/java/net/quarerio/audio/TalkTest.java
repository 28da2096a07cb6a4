package net.quarerio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import java.util.concurrent.TimeUnit;
import net.quarerio.R;
import net.quarerio.VoiceClient;
import net.quarerio.data.People;
import net.quarerio.data.RunConfig;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Job 5: talking from the talk button, keys and broadcasts; the server's answers; the talk timer. */
public class TalkTest extends TalkHarness {
  void touch(int action) {
    // Down time and event time are the same, at coordinates 0, 0.
    long t = SystemClock.uptimeMillis();
    main.talkButton.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
  }

  void key(int action, int code) {
    main.dispatchKeyEvent(new KeyEvent(action, code));
  }

  static void broadcast(String action) {
    app().sendBroadcast(new Intent(action));
    ShadowLooper.idleMainLooper();
  }

  /** A second has passed since the last toggle and key release, as between two deliberate presses. */
  void later() {
    // Zeroing the times the app measures from keeps the next press from being ignored as too soon.
    main.lastToggleTime = 0;
    main.lastKeyUpTime = 0;
  }

  int look() {
    // The drawable resource the button's background was created from.
    return shadowOf(main.talkButton.getBackground()).getCreatedFromResId();
  }

  @Test
  public void buttonKeysAndBroadcastsStartAndStopTalk() throws Exception {
    connect(30);
    try (VoiceClient sari = user("Sari", 30)) {
      // The talk button: held, it talks once the server grants the floor; released, it stops.
      touch(MotionEvent.ACTION_DOWN);
      heard(sari, "on");
      waitFor("the granted talk's look", () -> look() == R.drawable.talk_recording);
      touch(MotionEvent.ACTION_UP);
      heard(sari, "off");
      waitFor("the idle look", () -> look() == R.drawable.talk);

      // A learned PTT key, and a headset's key while the wired headset is in use.
      main.dataSave.sInt("custom_ptt_keycode", KeyEvent.KEYCODE_CAMERA, true);
      for (int code : new int[] {KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_HEADSETHOOK}) {
        key(KeyEvent.ACTION_DOWN, code);
        heard(sari, "on");
        key(KeyEvent.ACTION_UP, code);
        heard(sari, "off");
      }
      // Without a headset, media keys stay with the system.
      RunConfig.wiredHeadset = false;
      // Set back straight away. The check below shows this key press started nothing.
      key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
      RunConfig.wiredHeadset = true;
      assertFalse(main.talking || recording());

      // The broadcasts of the floating button, the Bluetooth button and the hardware keys.
      broadcast("TALK_BUTTON_DOWN");
      heard(sari, "on");
      broadcast("TALK_BUTTON_UP");
      heard(sari, "off");

      // Toggle mode: a press flips talking, a release does not, a press just after a release is
      // ignored, and a forced stop ends the talk.
      RunConfig.setPTTasToggle(true);
      later();
      broadcast("TALK_BUTTON_DOWN");
      heard(sari, "on");
      broadcast("TALK_BUTTON_UP");
      broadcast("TALK_BUTTON");
      // Neither the release nor the press right after it changed anything.
      assertEquals(true, recording());
      broadcast("TALK_BUTTON_FORCE_OFF");
      heard(sari, "off");
      // On the talk button a tap toggles, and a long press talks until release.
      later();
      touch(MotionEvent.ACTION_DOWN);
      touch(MotionEvent.ACTION_UP);
      heard(sari, "on");
      later();
      touch(MotionEvent.ACTION_DOWN);
      touch(MotionEvent.ACTION_UP);
      heard(sari, "off");
      later();
      touch(MotionEvent.ACTION_DOWN);
      heard(sari, "on");
      // Advances the clock by the long-press timeout, so this press counts as a long press.
      ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
      touch(MotionEvent.ACTION_UP);
      heard(sari, "off");
    }
  }

  @Test
  public void serverAnswersAndTimersControlTheTalk() throws Exception {
    // Here Sari joins before the app connects, so her talk can hold the floor first.
    try (VoiceClient sari = user("Sari", 31)) {
      connect(31);
      RunConfig.setPTTasToggle(true);
      // Busy: Sari has the floor, so the app's talk is refused and its recorder stops.
      sari.send(json("talk", "on", "tid", 1));
      waitFor("Sari's talk", () -> main.audioPlayer.streamId == sari.id);
      broadcast("TALK_BUTTON");
      // Matched on the exact toast text, so changing that string breaks this test.
      waitFor("the refusal", () -> !recording() && toast().equals("Cobalah beberapa saat lagi"));
      waitFor("the talk to end", () -> !main.talking);
      sari.send(json("talk", "off", "tid", 1));

      // Once the floor is free, the next press talks. The server has set a client-run timer of
      // 1 s, shown, for the next talk only (the stub itself sets one only with its 30 s limit): it
      // ends the talk.
      stubs.voice.sendTo(RunConfig.getId(), json("tc", 1, "ts", true, "td", 1, "tm", 0, "tdy", false, "tsr", false));
      // "td" 1 gives 1000 ms.
      waitFor("the timer", () -> main.talkTimer.durationMs == 1000);
      later();
      broadcast("TALK_BUTTON");
      heard(sari, "on");
      awaitRunning("the seconds left", () -> main.talkWaitText.getVisibility() == View.VISIBLE
          && main.talkWaitText.getText().toString().equals("1"));
      awaitRunning("the timer to end the talk", () -> !recording() && main.talkWaitText.getVisibility() == View.GONE);
      heard(sari, "off");
      // The timer must not be posted again after its one talk.
      awaitRunning("the timer to stop after its one talk", () -> !main.mainHandler.hasCallbacks(main.talkTimer));
      // A server-run countdown only counts down the seconds it gives.
      stubs.voice.sendTo(RunConfig.getId(), json("ttimer", 2));
      awaitRunning("the server's count", () -> main.talkWaitText.getVisibility() == View.VISIBLE
          && main.talkWaitText.getText().toString().equals("1"));
      awaitRunning("the count to end", () -> main.talkWaitText.getVisibility() == View.GONE);

      // Sari, the channel's moderator, makes the app wait for permission: its talk is pending.
      sari.send(json("ctype", 6, "id", RunConfig.getId()));
      waitFor("the new role", () -> {
        for (People p : main.socketClient.peoples.list) {
          if (p.id == RunConfig.getId()) {
            return p.type == 6;
          }
        }
        return false;
      });
      // Runs the posted UI update for the new role before the button is checked.
      ShadowLooper.idleMainLooper();
      waitFor("the talk button back", () -> main.talkButton.isEnabled());
      later();
      broadcast("TALK_BUTTON");
      waitFor("the pending look", () -> look() == R.drawable.talk_pending && toast().equals("Menunggu izin moderator"));
      // While the talk is pending, the recorder keeps running.
      assertEquals(true, recording());
    }
  }
}
