package net.quarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.ui.WelcomeDialog;
import net.quarerio.socket.SocketState;
import org.junit.Test;
import stubs.Stubs;

/** Jobs 1 and 2: the first run's welcome dialog (location, then login), forgot password and registration. */
public class LoginTest extends AppHarness {

  @Test
  public void firstRunAsksLocationThenLogsInAndConnects() throws Exception {
    MainActivity main = launch(false).get();
    WelcomeDialog w = main.welcomeDialog;
    assertTrue(w.isShowing());
    assertEquals(View.VISIBLE, w.locationLayout.getVisibility());
    assertEquals(View.GONE, w.loginLayout.getVisibility());

    waitFor("the provinces from loc.php", () -> w.provinceSpinner.isEnabled());
    w.provinceSpinner.setSelection(1);
    waitFor("the cities of the province", () -> w.citySpinner.isEnabled() && w.citySpinner.getCount() > 1);
    w.citySpinner.setSelection(1);
    w.saveButton.performClick();
    assertEquals(View.VISIBLE, w.loginLayout.getVisibility());
    assertTrue(prefs().getInt("province", 0) > 0);
    assertTrue(prefs().getInt("city", 0) > 0);

    w.emailField.setText(MAIL);
    w.passwordField.setText("budi123");
    w.findViewById(R.id.button_masuk).performClick();
    waitFor("the login to close the welcome dialog", () -> !w.isShowing());
    assertEquals(Stubs.token(MAIL), prefs().getString("edata", ""));
    assertEquals(MAIL, prefs().getString("mail", ""));
    // With an account the power comes on by itself and the app joins the voice server.
    waitFor("the app to connect", () -> main.socketClient.state == SocketState.CONNECTED);
    assertTrue(main.serviceRunning);
    assertFalse(main.welcomeDialog.isShowing());
  }
}
