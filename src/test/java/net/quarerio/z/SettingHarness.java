package net.quarerio.z;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.net.HttpURLConnection;
import java.net.URL;
import net.quarerio.AppHarness;
import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import net.quarerio.socket.SocketState;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Tests of the settings screen: it is opened from the main screen's settings button, as the app does. */
public abstract class SettingHarness extends AppHarness {
  protected ActivityController<MainActivity> mainCtl;
  protected MainActivity main;

  @Before
  public void resetSession() {
    // RunConfig is static and outlives each test, so the session flags are reset before every
    // test.
    RunConfig.isWelcome = false;
    RunConfig.checkSetting = false;
    RunConfig.logout = false;
    // Cleared so each test starts without a kept word list.
    RunConfig.infoWord = null;
    // The manifest's providers start with the app's process on a device; Robolectric starts them on first use.
    app().getContentResolver().acquireContentProviderClient("net.quarerio.com.squareup.picasso").close();
  }

  /** No connection outlives its test and its stubs. */
  @After
  public void powerOff() {
    if (main != null && main.serviceRunning) {
      main.setServiceRunning(false);
    }
  }

  /** Launches the app logged in and powers it on, up to the voice server's login. */
  protected void launchConnected() throws InterruptedException {
    mainCtl = launch(true);
    main = mainCtl.get();
    main.toggleButton.performClick();
    waitFor("the app to log in", () -> main.socketClient.state == SocketState.CONNECTED);
  }

  /** Opens the settings screen from the main screen's button, for result. */
  protected Setting openSetting() {
    // Tests that did not call launchConnected get a logged-in main screen here.
    if (main == null) {
      mainCtl = launch(true);
      main = mainCtl.get();
    }
    main.findViewById(R.id.utama_button_set).performClick();
    // Paused as on a device, where the main screen leaves the foreground once settings starts;
    // backToMain resumes it.
    mainCtl.pause();
    // peek leaves the intent queued, so backToMain can take it again to deliver the result.
    return Robolectric.buildActivity(Setting.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
  }

  /** Hands the finished settings screen's result back to the main screen, which then resumes. */
  protected void backToMain(Setting setting) {
    // Takes the intent peeked in openSetting; the result is matched to it by its request code.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
        shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
    mainCtl.resume();
  }

  /** Clicks the view under root that shows this text (the android:onClick buttons have no id). */
  protected static boolean click(View root, String text) {
    // contentEquals compares with any CharSequence, so styled button text still matches.
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
      return root.performClick();
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        // Depth first: the first match wins, and later views with the same text are never clicked.
        if (click(((ViewGroup) root).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Presses an alert dialog's button; the dialog runs its listener from the main looper. */
  protected static void press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** What the stub backend answers at this address. */
  protected static int status(String url) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    try {
      // Any HTTP status is returned as a number; only a failed connection throws.
      return c.getResponseCode();
    } finally {
      c.disconnect();
    }
  }
}
