package net.quarerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import java.util.function.Supplier;
import net.quarerio.data.RunConfig;
import net.quarerio.socket.SocketState;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import stubs.Stubs;

/** Jobs 3 and 4: power on/off, the voice-server login by TLS ("DS") or WebSocket ("TS"), heartbeat, latency and bars. */
public class PowerTest extends AppHarness {
  MainActivity main;

  boolean loggedIn() {
    return main.socketClient.state == SocketState.CONNECTED && main.talkButton.isEnabled();
  }

  /** Whether the service was started (or stopped) since the last call, taking the intents seen. */
  static boolean sawService(Supplier<Intent> next, String name) {
    // Drains every queued intent, so the next call sees only those that come later.
    boolean seen = false;
    for (Intent i = next.get(); i != null; i = next.get()) {
      // With |=, a later intent that does not match cannot clear an earlier match.
      seen |= i.getComponent().getShortClassName().equals(name);
    }
    return seen;
  }

  static String toast() {
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
  }

  int bars() {
    // The bars are read from the resource the latency button's background was created from.
    return shadowOf(main.latencyButton.getBackground()).getCreatedFromResId();
  }

  @Before
  public void freshInstall() {
    // Clearing the prefs keeps an earlier test's saved "start" flag or login from acting at this
    // launch.
    prefs().edit().clear().commit();
  }

  @After
  public void powerOff() {
    if (main != null) {
      main.setServiceRunning(false);
    }
  }

  @Test
  public void powerOnJoinsTheVoiceServerByTlsAndPowerOffLeavesIt() throws Exception {
    main = launch(true).get();
    // Drains the services started at launch, so the next check sees only those the power button
    // starts.
    sawService(shadowOf(app())::getNextStartedService, "");
    main.toggleButton.performClick();
    assertTrue(main.serviceRunning);
    assertTrue(prefs().getBoolean("start", false));
    assertTrue(sawService(shadowOf(app())::getNextStartedService, ".MyForegroundService"));
    waitFor("the app to log in", this::loggedIn);
    assertEquals(2, main.serverList.size());
    assertEquals("DS", main.serverType);
    // The id is given at login, so it is read only after the login.
    int id = RunConfig.getId();

    try (VoiceClient sari = new VoiceClient(stubs.dsPort(), Stubs.token("sari@radio.example"), "Sari", main.currentChannel)) {
      sari.await(j -> j.optInt("join") == id && "Budi".equals(j.optString("name")));
      // Power off asks first: cancel keeps the connection, OK ends it.
      main.toggleButton.performClick();
      ShadowDialog.getLatestDialog().findViewById(R.id.dialog_off_cancel).performClick();
      assertTrue(main.serviceRunning);
      assertEquals(SocketState.CONNECTED, main.socketClient.state);
      main.toggleButton.performClick();
      ShadowDialog.getLatestDialog().findViewById(R.id.dialog_off_ok).performClick();
      assertFalse(main.serviceRunning);
      assertFalse(prefs().getBoolean("start", true));
      assertEquals(SocketState.DISCONNECTED, main.socketClient.state);
      sari.await(j -> j.optInt("part") == id);
      // The stop comes later than the power-off, so it is polled.
      waitFor("the services to stop", () -> sawService(shadowOf(app())::getNextStoppedService, ".MyForegroundService"));
    }
  }

  @Test
  public void powerOnAsksForMissingPermissionsFirst() throws Exception {
    main = launch(true).get();
    // The permission is denied before the click, so the app has to ask for it.
    shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
    main.toggleButton.performClick();
    assertFalse(main.serviceRunning);
    ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
    // The same code 16 is passed back with each result below.
    assertEquals(16, ask.requestCode);
    assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, ask.requestedPermissions);
    // On a denial the app shows the toast and stays off.
    main.onRequestPermissionsResult(16, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("Aplikasi memerlukan izin untuk berfungsi dengan normal", toast());
    assertFalse(main.serviceRunning);
    main.onRequestPermissionsResult(16, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    assertTrue(main.serviceRunning);
    assertTrue(prefs().getBoolean("start", false));
    // Once the permission is granted the service runs, but the login has not started yet.
    assertEquals(SocketState.INIT, main.socketClient.state);
  }

  @Test
  public void theSavedStartFlagPowersOnAtLaunchWithTheWakeLockHeld() {
    prefs().edit().putBoolean("start", true).commit();
    main = launch(true).get();
    assertTrue(main.serviceRunning);
    assertTrue(main.wakeLock.isHeld());
  }

  @Test
  public void withTheTlsServerDownTheAppJoinsByWebSocket() throws Exception {
    // The finally clause brings the TLS server back for later tests, even if this login fails.
    stubs.dsDown = true;
    try {
      main = launch(true).get();
      main.toggleButton.performClick();
      waitFor("the app to log in", this::loggedIn);
      assertEquals("TS", main.serverType);
    } finally {
      stubs.dsDown = false;
    }
    // Over TS the app sends (its login, Sari sees it) and receives (Sari's join).
    try (VoiceClient sari = new VoiceClient(stubs.dsPort(), Stubs.token("sari@radio.example"), "Sari", main.currentChannel)) {
      sari.await(j -> j.optInt("join") == RunConfig.getId());
      waitFor("Sari in the app's participants", () -> main.socketClient.peoples.list.stream().anyMatch(p -> p.id == sari.id));
    }
  }

  @Test
  public void heartbeatGivesTheLatencyToastAndTheSignalBars() throws Exception {
    main = launch(true).get();
    main.latencyButton.performClick();
    assertEquals("Tidak Tersambung", toast());
    main.toggleButton.performClick();
    waitFor("the app to log in", this::loggedIn);
    // The first heartbeat goes at login; its echo gives the round trip.
    waitFor("four bars", () -> bars() == R.drawable.signal_4);
    main.latencyButton.performClick();
    assertEquals("Latency: " + main.socketClient.latency + "ms", toast());
    // Against the local stub the round trip stays under a second.
    assertTrue(main.socketClient.latency < 1000);

    // Late echoes, of heartbeats sent 2.5 s and 3.5 s ago by the app's clock: over 2 s two bars, over 3 s one.
    stubs.voice.sendTo(RunConfig.getId(), new JSONObject().put("dr", ShadowSystem.currentTimeMillis() - 2500));
    waitFor("two bars", () -> bars() == R.drawable.signal_2);
    stubs.voice.sendTo(RunConfig.getId(), new JSONObject().put("dr", ShadowSystem.currentTimeMillis() - 3500));
    waitFor("one bar", () -> bars() == R.drawable.signal_1);
  }

  @Test
  public void anAccountTheServerDoesNotKnowIsRefusedWithTheExitDialog() throws Exception {
    main = launch(true).get();
    // Written after the launch and before power-on, so the login uses the unknown account.
    prefs().edit().putString("edata", Stubs.token("gone@radio.example")).commit();
    main.toggleButton.performClick();
    waitFor("the exit dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_text) != null);
    View text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_text);
    assertEquals("Akun tidak dikenal. Silakan masuk lagi.", ((TextView) text).getText().toString());
    // The refused login leaves the power off and the socket disconnected.
    assertFalse(main.serviceRunning);
    assertEquals(SocketState.DISCONNECTED, main.socketClient.state);
  }
}
