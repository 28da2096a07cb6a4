package net.quarerio;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import stubs.Stubs;

/**
 * Tests' host: the installed app gets a signing certificate, the stubs run on this machine (the
 * hosts file and trust store come from surefire's argLine), and the tamper checks answer true
 * through {@link ShadowSocketClient}, so each test begins behind them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSocketClient.class, instrumentedPackages = "net.quarerio.socket")
public abstract class AppHarness {
  public static final String MAIL = "budi@radio.example";
  protected static Stubs stubs;
  private static final List<MainActivity> launched = new ArrayList<>();

  @BeforeClass
  public static void startStubs() throws Exception {
    // One set of stubs serves every test of the class and is closed after the last.
    stubs = Stubs.start(443, 0, 0);
  }

  @AfterClass
  public static void stopStubs() throws Exception {
    stubs.close();
  }

  /** A test's app leaves the server, so its threads don't reconnect into the next test. */
  @After
  public void leave() {
    for (MainActivity main : launched) {
      main.disconnectFromServer();
    }
    launched.clear();
  }

  protected static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** The installed app's signing certificate, as any installed APK has one. */
  protected static void sign() {
    PackageInfo info = Shadows.shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("net.quarerio");
    info.signatures = new Signature[] {new Signature("3082010a0282010100c3a5e1f0b2d4c6e8")};
  }

  protected static SharedPreferences prefs() {
    return app().getSharedPreferences("walkietalkie", 0);
  }

  /** Starts the app as the launcher does; {@code loggedIn} stores an account as a past login did. */
  protected static ActivityController<MainActivity> launch(boolean loggedIn) {
    sign();
    // Granted up front so no permission prompt interrupts the launch.
    Shadows.shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT);
    if (loggedIn) {
      // commit, not apply, so the account is written before the activity reads it.
      prefs().edit().putString("edata", Stubs.token(MAIL)).putString("mail", MAIL).putString("name", "Budi")
          .putInt("province", 1).putInt("city", 1).commit();
    }
    Intent launch = app().getPackageManager().getLaunchIntentForPackage("net.quarerio");
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
    // Recorded so leave() can disconnect it after the test.
    launched.add(controller.get());
    return controller;
  }

  /** The actions of the broadcasts sent so far that start with one of the prefixes. */
  protected static List<String> broadcasts(String... prefixes) {
    List<String> actions = new ArrayList<>();
    for (Intent i : Shadows.shadowOf(app()).getBroadcastIntents()) {
      for (String prefix : prefixes) {
        if (i.getAction().startsWith(prefix)) {
          actions.add(i.getAction());
          // An action matching several prefixes is still listed once.
          break;
        }
      }
    }
    return actions;
  }

  /** Runs the main looper until the condition holds (background threads post to it). */
  protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    // Each wait fails after 30 s, naming what it waited for.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      // Checked before idling, so a timeout fails with its message instead of looping.
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      ShadowLooper.idleMainLooper();
      // The pause lets background threads make progress before the looper runs again.
      Thread.sleep(20);
    }
  }
}
