package net.quarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.MediaSessionManager;
import android.view.KeyEvent;
import java.util.List;
import net.quarerio.audio.AudioRecorder;
import net.quarerio.data.RunConfig;
import net.quarerio.socket.SocketState;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 28: the standby service turns hardware PTT broadcasts, media-session keys and the headset button into talk. */
public class StandbyServiceTest extends AppHarness {
  static void broadcast(Intent intent) {
    app().sendBroadcast(intent);
    // Idling the looper makes the receivers run before the assertions that follow.
    ShadowLooper.idleMainLooper();
  }

  /** The talk and key broadcasts sent so far. */
  static List<String> talk() {
    // Only broadcasts whose action starts with one of these prefixes are counted.
    return broadcasts("TALK_BUTTON", "RAW_");
  }

  @Test
  public void vendorPttBroadcastTalksThroughTheMainScreen() throws Exception {
    MainActivity main = launch(true).get();
    main.toggleButton.performClick();
    waitFor("the app to log in", () -> main.socketClient.state == SocketState.CONNECTED && main.talkButton.isEnabled());
    assertTrue(shadowOf(app()).getAllStartedServices().stream()
        .anyMatch(i -> MyForegroundService.class.getName().equals(i.getComponent().getClassName())));
    // Robolectric does not create the started service, so an instance is built here to receive the
    // PTT broadcasts.
    MyForegroundService service = Robolectric.buildService(MyForegroundService.class).create().get();

    broadcast(new Intent("android.intent.action.PTT.down"));
    assertEquals(List.of("TALK_BUTTON_DOWN"), talk());
    waitFor("the recorder to start", () -> main.audioRecorder.state == AudioRecorder.State.RECORDING);

    // The last press is moved a second back, so the release comes a second after it.
    service.lastPressTime -= 1000;
    broadcast(new Intent("android.intent.action.PTT.up"));
    assertEquals(List.of("TALK_BUTTON_DOWN", "TALK_BUTTON_UP"), talk());
    waitFor("the recorder to stop", () -> main.audioRecorder.state == AudioRecorder.State.STOP_RECORDING);
  }

  @Test
  public void aQuickTapIsReleasedAndTheScreenWakeStandbyLockOutlivesIt() {
    prefs().edit().putBoolean("poc_screen_wake", true).commit();
    MyForegroundService service = Robolectric.buildService(MyForegroundService.class).create().get();
    broadcast(new Intent("android.intent.action.PTT.down"));
    broadcast(new Intent("android.intent.action.PTT.up"));
    assertEquals(List.of("TALK_BUTTON_DOWN", "TALK_BUTTON_UP"), talk());
    // With screen wake on, the lock is still held after the release.
    assertTrue(service.wakeLock.isHeld());
  }

  /** Sends a hardware key broadcast as if the last press or release were a second ago. */
  static void key(MyForegroundService service, Intent intent) {
    service.lastPressTime -= 1000;
    broadcast(intent);
  }

  @Test
  public void hardwareKeyExtrasChooseThePressAndTheKey() {
    // 131 is saved as the custom PTT key, which the last intent below sends as a key event.
    prefs().edit().putInt("custom_ptt_keycode", 131).commit();
    MyForegroundService service = Robolectric.buildService(MyForegroundService.class).create().get();
    String keyAction = "key.intent.action.onkeyevent";
    key(service, new Intent(keyAction).putExtra("keycode", 142).putExtra("isDown", "true"));
    key(service, new Intent("android.intent.action.PTT_KEY_PRESSED").putExtra("keyCode", 166).putExtra("action", 1));
    key(service, new Intent(keyAction).putExtra("keycode", 25).putExtra("isDown", true));
    key(service, new Intent(keyAction).putExtra("keycode", 142).putExtra("isDown", 1L));
    key(service, new Intent(keyAction).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 131)));
    // Of the five intents, only a press, a release and a press are expected, in that order: the
    // others must send nothing.
    assertEquals(List.of("TALK_BUTTON_DOWN", "TALK_BUTTON_UP", "TALK_BUTTON_DOWN"), talk());

    // In toggle mode the release sends nothing: the next press stops the talk.
    prefs().edit().putBoolean("ptt_toggle", true).commit();
    key(service, new Intent("android.intent.action.PTT_BUTTON_UP"));
    assertEquals(3, talk().size());
    key(service, new Intent("com.hytera.intent.action.PTT_DOWN"));
    assertEquals("TALK_BUTTON_DOWN", talk().get(3));
  }

  @Test
  public void headsetAndMediaSessionKeysTalkOnlyInHeadsetModes() {
    // The finally clause puts RunConfig.wiredHeadset back to true for later tests.
    prefs().edit().putBoolean("wired_headset", false).commit();
    try {
      Intent hook = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 79));
      broadcast(hook);
      // Outside the headset modes, the hook only gives its raw broadcast and no talk.
      assertEquals(List.of("RAW_MEDIA_BUTTON_PRESSED"), talk());

      prefs().edit().putBoolean("bluetooth_hybrid", true).commit();
      broadcast(hook);
      broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, 79)));
      // With the hybrid mode on, each press still gives its raw broadcast, and the press and the
      // release also give talk.
      assertEquals(List.of("RAW_MEDIA_BUTTON_PRESSED", "RAW_MEDIA_BUTTON_PRESSED", "TALK_BUTTON_DOWN", "TALK_BUTTON_UP"), talk());

      // The standby service's media session gets the keys while it is active.
      MyForegroundService service = Robolectric.buildService(MyForegroundService.class).create().get();
      // Clears the broadcasts seen so far, so that only the session's results are counted.
      shadowOf(app()).clearBroadcastIntents();
      // The keys are dispatched as if from the system: package "android", pid 0, uid 1000.
      MediaSessionManager.RemoteUserInfo system = new MediaSessionManager.RemoteUserInfo("android", 0, 1000);
      for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
        service.lastPressTime -= 1000;
        ReflectionHelpers.callInstanceMethod(service.mediaSession, "dispatchMediaButton",
            ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, system),
            ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, 85))));
        ShadowLooper.idleMainLooper();
      }
      // Down and up give one raw broadcast between them, then the press and the release.
      assertEquals(List.of("RAW_MEDIA_BUTTON_PRESSED", "TALK_BUTTON_DOWN", "TALK_BUTTON_UP"), talk());
    } finally {
      RunConfig.wiredHeadset = true;
    }
  }
}
