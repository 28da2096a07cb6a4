package net.quarerio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import net.quarerio.AppHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 32: voice goes through a Bluetooth headset's SCO link, and a lost link in hybrid mode ends the talk. */
public class BluetoothSCOManagerTest extends AppHarness {
  AudioManager am;
  BluetoothSCOManager sco;

  @Before
  public void freshManager() {
    // The manager is a singleton, so clearing it gives each test one built on this test's
    // application and AudioManager.
    ReflectionHelpers.setStaticField(BluetoothSCOManager.class, "instance", null);
    am = app().getSystemService(AudioManager.class);
    sco = BluetoothSCOManager.getInstance(app());
  }

  @After
  public void stopKeepAlive() {
    // Stopped here so no test leaves the manager running into the next one.
    sco.stopSCO();
    ReflectionHelpers.setStaticField(BluetoothSCOManager.class, "instance", null);
  }

  /**
   * All broadcasts of this action sent so far in the test; the expected list is one entry per
   * forced stop.
   */
  static List<String> forcedOff() {
    return shadowOf(app()).getBroadcastIntents().stream().map(Intent::getAction)
        .filter("TALK_BUTTON_FORCE_OFF"::equals).collect(Collectors.toList());
  }

  /**
   * Plays the system's SCO state broadcast. Idling the main looper delivers it to the manager's
   * receiver before the caller checks.
   */
  static void scoState(int state) {
    app().sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void headsetBecomesTheCommunicationDeviceAndItsLossInHybridModeStopsTheTalk() throws Exception {
    AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
    ShadowAudioManager shadow = shadowOf(am);
    shadow.setOutputDevices(List.of(headset));
    shadow.setAvailableCommunicationDevices(List.of(headset));
    // commit() rather than apply(), so the setting is written before startSCO reads it.
    prefs().edit().putBoolean("bluetooth_hybrid", true).commit();

    sco.startSCO();
    // Polled, because the routing is done on the manager's worker, not on this thread.
    waitFor("the headset to be routed", () -> am.getCommunicationDevice() == headset && sco.isSCOActive());
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
    // Only the device-changed callback marks the link connected on this path.
    shadow.callOnCommunicationDeviceChangedListeners(headset);
    ShadowLooper.idleMainLooper();
    assertTrue(sco.isSCOConnected());

    // The link drops: the talk is forced off and the routing is undone.
    scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
    assertEquals(List.of("TALK_BUTTON_FORCE_OFF"), forcedOff());
    assertFalse(sco.isSCOActive());
    waitFor("the routing to be cleared", () -> am.getCommunicationDevice() == null && am.getMode() == AudioManager.MODE_NORMAL);
  }

  @Test
  public void scoBroadcastsWithoutHybridModeAndWithoutAHeadset() throws Exception {
    // With no output devices there is no headset, so a start does nothing.
    sco.startSCO();
    assertFalse(sco.isSCOActive());

    // With only an A2DP device there is no SCO communication device, so the manager falls back to
    // the older SCO start. Without hybrid mode, a dropped link forces no stop.
    shadowOf(am).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()));
    sco.startSCO();
    waitFor("the older SCO start", () -> sco.isSCOActive());
    scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
    assertTrue(sco.isSCOConnected());
    assertTrue(am.isBluetoothScoOn());

    scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
    assertEquals(List.of(), forcedOff());
    assertFalse(sco.isSCOConnected());
    waitFor("SCO to be off", () -> !am.isBluetoothScoOn());
  }

  @Test
  public void aDroppedLinkIsStartedAgainWhileTheHeadsetStays() throws Exception {
    AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
    shadowOf(am).setOutputDevices(List.of(headset));
    shadowOf(am).setAvailableCommunicationDevices(List.of(headset));
    sco.startSCO();
    waitFor("the headset to be routed", () -> am.getCommunicationDevice() == headset && sco.isSCOActive());

    scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
    waitFor("the routing to be cleared", () -> am.getCommunicationDevice() == null);
    // Advances the main looper two seconds so the manager's delayed restart runs.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    waitFor("the headset to be routed again", () -> am.getCommunicationDevice() == headset && sco.isSCOActive());
  }

  @Test
  public void aStopQueuedBehindAStartLeavesSCOOff() throws Exception {
    shadowOf(am).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()));
    // The manager's worker is still busy when the start and the stop come.
    ExecutorService worker = ReflectionHelpers.getField(sco, "scoExecutor");
    CountDownLatch busy = new CountDownLatch(1);
    // Keeps the worker busy so the start and the stop both queue behind it; the stop, queued last,
    // must win.
    worker.execute(() -> {
      try {
        busy.await();
      } catch (InterruptedException e) {
      }
    });
    sco.startSCO();
    sco.stopSCO();
    busy.countDown();
    // An empty task whose get() returns only after the queued start and stop have run, given the
    // worker runs tasks in order.
    worker.submit(() -> { }).get();
    assertFalse(sco.isSCOActive());
  }
}
