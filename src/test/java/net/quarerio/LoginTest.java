package net.quarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import java.util.concurrent.TimeUnit;
import app.ui.WelcomeDialog;
import app.ui.handlers.MailClickListener;
import app.ui.handlers.UiUpdateRunnable;
import androidx.emoji2.text.HttpReplyCallback;
import net.quarerio.data.RunConfig;
import net.quarerio.socket.SocketState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import stubs.Stubs;

/** Jobs 1 and 2: the first run's welcome dialog (location, then login), forgot password and registration. */
public class LoginTest extends AppHarness {
  MainActivity main;

  /** The welcome dialog of a first run whose location is already chosen: it opens on the login form. */
  WelcomeDialog loginForm() {
    // With province and city stored, the welcome dialog skips the location step.
    prefs().edit().putInt("province", 1).putInt("city", 101).commit();
    main = launch(false).get();
    assertEquals(View.VISIBLE, main.welcomeDialog.loginLayout.getVisibility());
    return main.welcomeDialog;
  }

  static String error(EditText field) {
    // The field's error as text, null when it has none.
    return field.getError() == null ? null : field.getError().toString();
  }

  void logIn(WelcomeDialog w, String mail, String password) {
    w.emailField.setText(mail);
    w.passwordField.setText(password);
    w.findViewById(R.id.button_masuk).performClick();
  }

  /** Opens the MailActivity that a welcome-dialog button starts. */
  MailActivity mailScreen(WelcomeDialog w, int button) {
    w.findViewById(button).performClick();
    // The button starts MailActivity by intent; it is built here by hand with that intent.
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(MailActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(MailActivity.class, intent).setup().get();
  }

  @Before
  public void freshInstall() {
    // Every test begins as a fresh install with no stored account or location.
    prefs().edit().clear().commit();
    // As in a new process: no welcome dialog is open (tests share the app's static state).
    RunConfig.isWelcome = false;
  }

  @After
  public void closeDialogs() {
    if (main != null) {
      // Dismissed and the service stopped so nothing of this test reaches the next.
      main.welcomeDialog.dismiss();
      main.setServiceRunning(false);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void firstRunAsksLocationThenLogsInAndConnects() throws Exception {
    main = launch(false).get();
    WelcomeDialog w = main.welcomeDialog;
    assertTrue(w.isShowing());
    waitFor("the provinces from loc.php", () -> w.provinceSpinner.isEnabled() && w.locationLayout.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, w.locationLayout.getVisibility());
    assertEquals(View.GONE, w.loginLayout.getVisibility());
    assertEquals("Lokasi Anda", w.titleText.getText().toString());
    // Position 1, not 0; choosing position 0 leaves the city list with a single entry.
    w.provinceSpinner.setSelection(1);
    // The spinner reports the choice at its next layout frame.
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    // More than one entry means the province's cities have arrived.
    waitFor("the cities of the province", () -> w.citySpinner.isEnabled() && w.citySpinner.getCount() > 1);
    w.citySpinner.setSelection(1);
    w.saveButton.performClick();
    assertEquals(View.VISIBLE, w.loginLayout.getVisibility());
    assertTrue(prefs().getInt("province", 0) > 0);
    assertTrue(prefs().getInt("city", 0) > 0);

    logIn(w, MAIL, "budi123");
    waitFor("the login to close the welcome dialog", () -> !w.isShowing());
    // The stored token is what a later launch uses to log in without the form.
    assertEquals(Stubs.token(MAIL), prefs().getString("edata", ""));
    assertEquals(MAIL, prefs().getString("mail", ""));
    // With an account the power comes on by itself and the app joins the voice server.
    waitFor("the app to connect", () -> main.socketClient.state == SocketState.CONNECTED);
    assertTrue(main.serviceRunning);
    assertFalse(main.welcomeDialog.isShowing());
  }

  @Test
  public void theFormChecksMailAndPasswordAndTheServerRefusesUnknownMailOrWrongPassword() throws Exception {
    WelcomeDialog w = loginForm();
    logIn(w, "ab", "budi123");
    // Length is checked before format: "ab" fails as too short.
    assertEquals("Alamat email terlalu pendek", error(w.emailField));
    logIn(w, "budi at radio", "budi123");
    assertEquals("Format alamat email salah", error(w.emailField));
    logIn(w, MAIL, "budi");
    assertEquals("Sandi terlalu pendek. Minimal 5 huruf", error(w.passwordField));
    // Once the mail passes, its earlier error is cleared.
    assertNull(error(w.emailField));

    logIn(w, "nobody@radio.example", "budi123");
    // The server's refusal lands on the mail field.
    waitFor("the refusal of the mail", () -> "Email belum terdaftar".equals(error(w.emailField)));
    assertEquals(View.VISIBLE, w.loginLayout.getVisibility());
    logIn(w, MAIL, "salah123");
    waitFor("the refusal of the password", () -> "Sandi salah".equals(error(w.passwordField)));
    assertNull(error(w.emailField));
    assertTrue(w.isShowing());
    // A refused login stores no token and leaves the power off.
    assertEquals("", prefs().getString("edata", ""));
    assertFalse(main.serviceRunning);
  }

  @Test
  public void forgottenPasswordIsSentForAKnownMailOnly() throws Exception {
    MailActivity mail = mailScreen(loginForm(), R.id.lupa);
    assertEquals(View.VISIBLE, mail.forgotLayout.getVisibility());
    assertEquals(View.GONE, mail.registerScroll.getVisibility());
    mail.forgotEmailInput.setText("nobody@radio.example");
    mail.sendButton.performClick();
    // An unknown mail shows the refusal in place; the form stays and the loading view hides.
    waitFor("the refusal", () -> mail.forgotInfoText.getVisibility() == View.VISIBLE);
    assertEquals("Email tidak terdaftar", mail.forgotInfoText.getText().toString());
    assertEquals(View.VISIBLE, mail.forgotLayout.getVisibility());
    assertEquals(View.GONE, mail.loadLayout.getVisibility());

    mail.forgotEmailInput.setText(MAIL);
    mail.sendButton.performClick();
    waitFor("the answer", () -> mail.successLayout.getVisibility() == View.VISIBLE);
    assertEquals("Periksa email Anda", mail.titleText.getText().toString());
    assertTrue(mail.messageText.getText().toString().contains(MAIL));
  }

  @Test
  public void registrationCreatesAnAccountOnceAndChecksItsForm() throws Exception {
    WelcomeDialog w = loginForm();
    MailActivity reg = mailScreen(w, R.id.mail);
    assertEquals(View.VISIBLE, reg.registerScroll.getVisibility());
    reg.nameInput.setText("Ani");
    reg.emailInput.setText("andi@radio.example");
    reg.passwordInput.setText("andi123");
    reg.passwordConfirmInput.setText("andi124");
    reg.registerButton.performClick();
    // Three letters are too short for a name.
    assertEquals("Nama terlalu pendek", error(reg.nameInput));
    reg.nameInput.setText("Andi Wijaya");
    reg.registerButton.performClick();
    // The name now passes; the two passwords differ.
    assertEquals("Kata Sandi tidak sama", error(reg.passwordConfirmInput));
    reg.passwordConfirmInput.setText("andi123");
    reg.registerButton.performClick();
    // Without the terms box checked only the info text shows and no request starts.
    assertEquals(View.VISIBLE, reg.infoText.getVisibility());
    assertEquals(View.GONE, reg.loadLayout.getVisibility());
    reg.agreeCheckBox.setChecked(true);
    reg.registerButton.performClick();
    waitFor("the account", () -> reg.successLayout.getVisibility() == View.VISIBLE);
    assertEquals("Pendaftaran berhasil", reg.titleText.getText().toString());

    // The same mail again is refused by the server, on the mail field.
    MailActivity again = mailScreen(w, R.id.mail);
    again.nameInput.setText("Andi Lain");
    again.emailInput.setText("andi@radio.example");
    again.passwordInput.setText("andi123");
    again.passwordConfirmInput.setText("andi123");
    again.agreeCheckBox.setChecked(true);
    again.registerButton.performClick();
    waitFor("the refusal", () -> again.registerScroll.getVisibility() == View.VISIBLE && again.infoText.getVisibility() == View.VISIBLE);
    assertEquals("Email sudah terdaftar", error(again.emailInput));
    assertEquals("Pendaftaran gagal", again.infoText.getText().toString());
  }

  @Test
  public void aProvincesCitiesAreClearedAndItsFailedListLeavesANewerProvinceAlone() throws Exception {
    main = launch(false).get();
    WelcomeDialog w = main.welcomeDialog;
    waitFor("the provinces from loc.php", () -> w.provinceSpinner.isEnabled() && w.locationLayout.getVisibility() == View.VISIBLE);
    // The spinner reports each choice at its next layout frame.
    w.provinceSpinner.setSelection(2, false);
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    waitFor("the cities of the province", () -> w.citySpinner.isEnabled() && w.citySpinner.getCount() > 1);
    w.provinceSpinner.setSelection(0, false);
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    assertEquals(1, w.citySpinner.getCount());

    String served = w.location;
    // Port 1 makes the city request for the next province fail.
    w.location = served.replace(".example/", ".example:1/");
    // Under Robolectric the one-argument form reports the choice at once.
    w.provinceSpinner.setSelection(1);
    // Waits until the failing call has finished, so its failure is queued on the main looper.
    while (w.cityClient.dispatcher().runningCallsCount() > 0) {
      Thread.sleep(20);
    }
    // The failure is queued; the newer province is chosen and reported before it runs.
    w.location = served;
    // Restored so the newer province's cities load normally.
    w.provinceSpinner.setSelection(2);
    ShadowLooper.idleMainLooper();
    // The older province's failure must not change the newer selection.
    assertEquals(2, w.provinceSpinner.getSelectedItemPosition());
  }

  @Test
  public void showPasswordRevealsTheTypedTextOnTheLoginAndRegistrationForms() throws Exception {
    WelcomeDialog w = loginForm();
    w.showPasswordButton.performClick();
    // Both login and registration forms must switch to this visible-password type.
    int visible = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    assertEquals(visible, w.passwordField.getInputType());
    MailActivity reg = mailScreen(w, R.id.mail);
    reg.showTextImage.performClick();
    assertEquals(visible, reg.passwordInput.getInputType());
    assertEquals(visible, reg.passwordConfirmInput.getInputType());
  }

  @Test
  public void aRegistrationEndingInMode3ShowsTheFormAgainWithTheError() throws Exception {
    MailActivity reg = mailScreen(loginForm(), R.id.mail);
    // As the register button leaves the screen while its request runs.
    reg.registerScroll.setVisibility(View.GONE);
    reg.loadLayout.setVisibility(View.VISIBLE);
    // Delivers result 3 straight to the register reply handler, without a request.
    new UiUpdateRunnable(new HttpReplyCallback(HttpReplyCallback.REGISTER, new MailClickListener(reg, 4)), 3).run();
    assertEquals(View.VISIBLE, reg.registerScroll.getVisibility());
    // Mode 3 puts the form back and hides the loading view, so the user can try again.
    assertEquals(View.GONE, reg.loadLayout.getVisibility());
    assertEquals(View.VISIBLE, reg.infoText.getVisibility());
  }
}
