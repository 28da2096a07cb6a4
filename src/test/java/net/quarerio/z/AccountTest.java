package net.quarerio.z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import net.quarerio.R;
import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubs.Stubs;

/** Jobs 21-24: photo upload, password change, account deletion and logout from the settings screen. */
public class AccountTest extends SettingHarness {
  @Test
  public void pickedPhotoIsUploadedAndShown() throws Exception {
    Setting s = openSetting();
    s.picView.performClick();
    ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
    assertEquals(81818181, pick.requestCode);
    // The picker runs for real on the intent; it starts its own activity for result, answered
    // below with the PNG file.
    Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
    File png = new File(app().getFilesDir(), "foto.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // A 2x2 bitmap of four colours, saved as a real PNG.
      Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888)
          .compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(png)));
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

    shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    // The spinner shows as soon as the result arrives, before the upload ends.
    assertEquals(View.VISIBLE, s.uploadProgress.getVisibility());
    waitFor("the uploaded picture", () -> prefs().getString("pic", "").length() > 0);
    waitFor("the picture in place of the spinner", () -> s.uploadProgress.getVisibility() == View.GONE);
    assertEquals(View.VISIBLE, s.picView.getVisibility());
    // The stored picture address must answer 200.
    assertEquals(200, status(prefs().getString("pic", "")));

    // The next pick deletes the file of this one first.
    File last = new File(java.net.URI.create(prefs().getString("unggahfoto", "")));
    assertTrue(last.exists());
    s.picView.performClick();
    assertFalse(last.exists());
    // The default "x" tells a cleared value "" apart from a missing key.
    assertEquals("", prefs().getString("unggahfoto", "x"));
  }

  @Test
  public void passwordIsChangedOnlyWhenLongEnoughMatchingAndAccepted() throws Exception {
    Setting s = openSetting();
    s.passwordButton.performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    EditText first = d.findViewById(R.id.edit_sandi), second = d.findViewById(R.id.edit_sandi2);
    View submit = d.findViewById(R.id.button_ubah);
    TextView info = d.findViewById(R.id.text_info);
    d.findViewById(R.id.show_text).performClick();
    // The show toggle turns the field into visible-password text.
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, first.getInputType());

    first.setText("abcd");
    second.setText("abcd");
    submit.performClick();
    // Four letters are refused; five is the minimum.
    assertEquals("Sandi terlalu pendek. Minimal 5 huruf", String.valueOf(first.getError()));
    second.setText("abcdx");
    first.setText("abcde");
    submit.performClick();
    assertEquals("Kata Sandi tidak sama", String.valueOf(second.getError()));

    // The server refuses an unknown account: the form comes back with the error.
    prefs().edit().putString("edata", "bukan-akun").commit();
    second.setText("abcde");
    submit.performClick();
    // The loading panel shows while the request is pending.
    assertEquals(View.VISIBLE, d.findViewById(R.id.view_load).getVisibility());
    waitFor("the refusal", () -> info.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, d.findViewById(R.id.view_entry).getVisibility());

    prefs().edit().putString("edata", Stubs.token(MAIL)).commit();
    submit.performClick();
    waitFor("the success panel", () -> d.findViewById(R.id.view_success).getVisibility() == View.VISIBLE);
    // The new password now signs in.
    assertEquals("ok", signIn(MAIL, "abcde").getString("status"));
    d.findViewById(R.id.button_success_close).performClick();
    assertFalse(d.isShowing());
  }

  @Test
  public void deletedAccountIsGoneAndTheAppLogsOut() throws Exception {
    String mail = "sari@radio.example";
    Setting s = openSetting();
    prefs().edit().putString("edata", Stubs.token(mail)).putString("mail", mail).commit();
    confirmDelete(s);
    waitFor("the settings screen to close", s::isFinishing);
    // The deleted account no longer signs in; the answer is not "ok".
    assertEquals("mail", signIn(mail, "sari123").getString("status"));

    backToMain(s);
    // Cleared to "", not removed, hence the "x" default.
    assertEquals("", prefs().getString("edata", "x"));
    assertTrue(main.welcomeDialog.isShowing());

    // A second delete of the same account is refused: an error shows and the screen stays.
    prefs().edit().putString("edata", Stubs.token(mail)).commit();
    Setting again = openSetting();
    confirmDelete(again);
    // The second delete fails on the server and shows this error.
    waitFor("the error", () -> "Terjadi kesalahan".equals(
        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    assertFalse(again.isFinishing());
    assertFalse(again.deleteAccountDialog.isShowing());
  }

  @Test
  public void logoutClearsTheAccountAndTheWelcomeDialogAsksAgain() {
    Setting s = openSetting();
    s.exitButton.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.button_keluar).performClick();
    assertTrue(s.isFinishing());
    // The settings screen only sets the flag; the main screen clears it and the account when it
    // comes back.
    assertTrue(RunConfig.logout);
    backToMain(s);
    assertFalse(RunConfig.logout);
    assertEquals("", prefs().getString("edata", "x"));
    assertEquals("", prefs().getString("mail", "x"));
    assertTrue(RunConfig.isWelcome);
    assertTrue(main.welcomeDialog.isShowing());
  }

  /** "Hapus Akun", confirmed twice. */
  private static void confirmDelete(Setting s) {
    assertTrue(click(s.findViewById(R.id.setting_layout), "Hapus Akun"));
    AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
    press(first, DialogInterface.BUTTON_POSITIVE);
    assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
  }

  /** What the stub's sign-in answers for this mail and password. */
  static JSONObject signIn(String mail, String sandi) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(HostConfig.sync + "?mail=" + mail + "&sandi=" + sandi).openConnection();
    return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
  }
}
