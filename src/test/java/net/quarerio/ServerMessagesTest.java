package net.quarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;
import net.quarerio.data.RunConfig;
import net.quarerio.service.NotifyService;
import net.quarerio.service.ShadowLocalSockets;
import net.quarerio.socket.SocketState;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 15 and 17: what the voice server sends on its own (notices, toasts, notifications, channel lock,
 * disconnect, exit), the status lines NotifyService shows, and leaving the app.
 */
@Config(shadows = {ShadowLocalSockets.Server.class, ShadowLocalSockets.Socket.class})
public class ServerMessagesTest extends AppHarness {
  ActivityController<MainActivity> screen;
  MainActivity main;

  MainActivity connect() throws Exception {
    screen = launch(true);
    main = screen.get();
    main.toggleButton.performClick();
    // Logged in once the server's welcome enabled the talk button.
    waitFor("the app to log in", () -> main.socketClient.state == SocketState.CONNECTED && main.talkButton.isEnabled());
    return main;
  }

  /** The voice server sends this to the app, as it does on its own. */
  static void serverSends(Object... kv) throws Exception {
    JSONObject j = new JSONObject();
    // The arguments alternate key and value: an odd count fails on the last key, and a key that is
    // not a String fails its cast.
    for (int i = 0; i < kv.length; i += 2) {
      j.put((String) kv[i], kv[i + 1]);
    }
    // The stub must report the message delivered to the app's current id, or the test fails here.
    assertTrue(stubs.voice.sendTo(RunConfig.getId(), j));
  }

  static String text(Dialog d, int id) {
    return ((TextView) d.findViewById(id)).getText().toString();
  }

  /** The text of the app's notification with this id, or null. */
  static String notification(int id) {
    Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    // Null means the manager holds no notification with this id.
    return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
  }

  /** The stub server asks for a heartbeat every second ("tm" of its "lg" challenge). */
  @BeforeClass
  public static void startStubs() throws Exception {
    // The property is set only while the stubs start, and cleared in finally so other test classes
    // get the default heartbeat.
    System.setProperty("stubs.heartbeat", "1");
    try {
      AppHarness.startStubs();
    } finally {
      System.clearProperty("stubs.heartbeat");
    }
  }

  @Before
  public void freshInstall() {
    prefs().edit().clear().commit();
    // Local socket shadows are reset so that no socket carries over from one test to the next.
    ShadowLocalSockets.reset();
  }

  @After
  public void powerOff() {
    if (main != null) {
      main.setServiceRunning(false);
    }
  }

  @Test
  public void noticesAndToastsShow() throws Exception {
    connect();
    serverSends("notice", 1, "title", "Pengumuman", "message", "Rapat <b>jam 9</b>");
    waitFor("the notice dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_title) != null);
    Dialog notice = ShadowDialog.getLatestDialog();
    assertEquals("Pengumuman", text(notice, R.id.dialog_notice_title));
    // The markup is stripped: the bold tags do not show in the text.
    assertEquals("Rapat jam 9", text(notice, R.id.dialog_notice_text));

    // A server notice ("snotice") keeps one dialog: the next one replaces it.
    serverSends("snotice", 1, "title", "Satu", "message", "a");
    waitFor("the first server notice", () -> main.infoDialog != null && main.infoDialog.isShowing());
    Dialog first = main.infoDialog;
    serverSends("snotice", 1, "title", "Dua", "message", "b");
    // The check is by identity: a new dialog replaces the first one.
    waitFor("the second server notice", () -> main.infoDialog != first && main.infoDialog.isShowing());
    assertFalse(first.isShowing());
    assertEquals("Dua", text(main.infoDialog, R.id.dialog_notice_title));

    serverSends("toast", "Channel <b>ramai</b>");
    waitFor("the toast", () -> ShadowToast.getLatestToast() != null && "Channel ramai".equals(
        ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
  }

  @Test
  public void notificationsAndChannelLock() throws Exception {
    connect();
    // Number 0 takes the next id from 10000 on; any other number replaces its own notification.
    serverSends("notifyinfo", 1, "type", 3, "number", 0, "title", "A", "text", "satu");
    serverSends("notifyinfo", 1, "type", 3, "number", 0, "title", "B", "text", "dua");
    serverSends("notifyinfo", 1, "type", 5, "number", 7, "title", "C", "text", "tiga");
    serverSends("notifyinfo", 1, "type", 5, "number", 7, "title", "D", "text", "empat");
    waitFor("the notifications", () -> "empat".equals(notification(7)));
    // Ids from 10000 on are taken in the order of arrival.
    assertEquals("satu", notification(10000));
    assertEquals("dua", notification(10001));
    // Posted on a channel that exists, as Android 8 and later require.
    NotificationManager nm = app().getSystemService(NotificationManager.class);
    assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(7).getChannelId()));

    // The unlocked state comes first, so the lock below is seen to change it.
    assertTrue(main.channelUpButton.isEnabled());
    serverSends("lockch", 1);
    waitFor("the channel buttons to lock", () -> !main.channelUpButton.isEnabled());
    assertFalse(main.channelDownButton.isEnabled());
    assertFalse(main.scanButton.isEnabled());
    serverSends("unlockch", 1);
    waitFor("the channel buttons to unlock", () -> main.channelUpButton.isEnabled() && main.scanButton.isEnabled()
        && main.channelDownButton.isEnabled());
  }

  @Test
  public void serverDisconnectMakesTheAppReconnect() throws Exception {
    connect();
    int before = RunConfig.getId();
    serverSends("disconnect", 1);
    // A new id shows a fresh login, not the old connection kept alive.
    waitFor("the app to log in again", () -> main.socketClient.state == SocketState.CONNECTED && RunConfig.getId() != before);
    assertTrue(main.serviceRunning);
  }

  @Test
  public void heartbeatRepeatsAtTheServersIntervalAndRelogAsksForALoginAgain() throws Exception {
    connect();
    waitFor("the first heartbeat's echo", () -> shadowOf(main.latencyButton.getBackground()).getCreatedFromResId()
        == R.drawable.signal_4);
    // Minus one marks the latency as unset, so only a later echo can make it zero or more; with
    // the one-second interval, the next one comes soon.
    main.socketClient.latency = -1;
    waitFor("the next heartbeat's echo", () -> main.socketClient.latency >= 0);

    serverSends("relog", 1);
    waitFor("the welcome dialog", () -> main.welcomeDialog != null && main.welcomeDialog.isShowing());
    // The default "x" tells an emptied login apart from a missing one.
    assertEquals("", prefs().getString("edata", "x"));
    assertFalse(main.serviceRunning);
    main.welcomeDialog.dismiss();
    // Runs the work the dismissal queued while this test is still going.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void serverExitStopsThePowerAndTheExitButtonQuitsTheApp() throws Exception {
    connect();
    serverSends("exit", 1, "title", "Versi lama", "message", "Perbarui <i>aplikasi</i>");
    waitFor("the exit dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_title) != null);
    Dialog exit = ShadowDialog.getLatestDialog();
    assertEquals("Versi lama", text(exit, R.id.dialog_exit_title));
    assertEquals("Perbarui aplikasi", text(exit, R.id.dialog_exit_text));
    // The exit dialog cannot be cancelled, so the back key does not close it.
    assertFalse(shadowOf(exit).isCancelable());
    assertFalse(main.serviceRunning);
    assertEquals(SocketState.DISCONNECTED, main.socketClient.state);
    assertFalse(prefs().getBoolean("start", true));

    // The process is checked as alive first, so the kill below comes from the exit button.
    assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    exit.findViewById(R.id.dialog_exit_exit).performClick();
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }

  @Test
  public void statusLinesReachTheNotificationServiceAndLeavingTheStoppedAppEndsIt() throws Exception {
    screen = launch(true);
    main = screen.get();
    // The launch starts NotifyService; Robolectric does not run started services, so it is built
    // here from that intent.
    Intent started = shadowOf(app()).getNextStartedService();
    assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
    ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, started).create();
    // Notification 2 holds the status line.
    waitFor("the status line \"Terhenti\"", () -> "Terhenti".equals(notification(2)));

    main.toggleButton.performClick();
    waitFor("the status line \"Tersambung\"", () -> main.socketClient.state == SocketState.CONNECTED
        && "Tersambung".equals(notification(2)));

    main.toggleButton.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_off_ok).performClick();
    waitFor("the status line \"Terhenti\" again", () -> "Terhenti".equals(notification(2)));

    // Leaving the screen with the power off exits the app: the service drops its notification and stops.
    screen.pause().stop();
    waitFor("NotifyService to stop", () -> shadowOf(service.get()).isStoppedBySelf());
    assertNull(notification(2));
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }
}
