package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.File;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import net.quarerio.z.Setting;
import net.quarerio.z.SettingHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: the theme browser lists theme.php's pages, installs by id or by card, downloads, and resets. */
public class ThemeTest extends SettingHarness {
  @Test
  public void themesAreListedInstalledByIdOrCardAndReset() throws Exception {
    Setting s = openSetting();
    ThemeDialog td = open(s);
    // The first page holds five cards; card 0 is monochrome, marked installed on a fresh run.
    assertEquals(5, td.container.getChildCount());
    assertEquals("Terpasang", card(td, 0).getText().toString());
    assertEquals("Muat Lebih Banyak", td.moreButton.getText().toString());
    td.moreButton.performClick();
    waitFor("the second page", () -> td.progressBar.getVisibility() == View.GONE);
    // The second page adds one card and, being the last, hides the more button.
    assertEquals(6, td.container.getChildCount());
    assertEquals(View.GONE, td.moreButton.getVisibility());

    // By id: "103" is Senja; its pictures are downloaded into the data folder "tema".
    ((TextView) td.findViewById(R.id.edit_custom)).setText("103");
    td.findViewById(R.id.tombol_custom).performClick();
    waitFor("Senja to be installed", () -> !td.isShowing());
    File folder = new File(app().getDataDir(), "tema");
    assertEquals("senja", prefs().getString("tema_code", ""));
    assertEquals(new File(folder, "senja_disp").getAbsolutePath(), prefs().getString("tema_disp", ""));
    // A non-empty file proves the picture was downloaded, not just its path stored.
    assertTrue(new File(prefs().getString("tema_disp", "")).length() > 0);
    assertTrue(new File(prefs().getString("tema_bg", "")).length() > 0);
    assertEquals("Senja", s.themeNameView.getText().toString());
    // Both static flags must be set by the install for the app to reload the theme.
    assertTrue(RunConfig.reloadTheme && RunConfig.checkSetting);

    // By card: Hutan, after a confirmation; Senja's files make way.
    ThemeDialog td2 = open(s);
    card(td2, 2).performClick();
    press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    waitFor("Hutan to be installed", () -> !td2.isShowing());
    assertEquals("Hutan", prefs().getString("tema_name", ""));
    assertTrue(new File(folder, "hutan_bg").exists());
    // Installing Hutan deletes the files of the theme it replaces.
    assertFalse(new File(folder, "senja_bg").exists());

    // Back to monochrome: the downloaded files are deleted.
    ThemeDialog td3 = open(s);
    card(td3, 0).performClick();
    press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    // Monochrome needs no download, so the dialog closes at once without waitFor.
    assertFalse(td3.isShowing());
    assertEquals("monokrom", prefs().getString("tema_code", ""));
    // The default "x" makes this fail if the key were removed; the reset stores an empty path.
    assertEquals("", prefs().getString("tema_disp", "x"));
    assertFalse(new File(folder, "hutan_bg").exists());
    assertEquals("Monokrom", s.themeNameView.getText().toString());
  }

  @Test
  public void emptyOrUnknownThemeIdIsRefused() throws Exception {
    Setting s = openSetting();
    ThemeDialog td = open(s);
    TextView id = td.findViewById(R.id.edit_custom);
    td.findViewById(R.id.tombol_custom).performClick();
    // An empty id is refused on the field itself, before any request.
    assertEquals("Tidak boleh kosong", String.valueOf(id.getError()));

    id.setText("999");
    td.findViewById(R.id.tombol_custom).performClick();
    // The loading dialog is kept so waitFor can see a newer dialog replace it.
    AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
    waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != loading);
    assertEquals("Tema tidak ditemukan", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    assertFalse(loading.isShowing());
    assertTrue(td.isShowing());
    // The refused id installs nothing: the theme stays monochrome.
    assertEquals("monokrom", prefs().getString("tema_code", ""));
  }

  /** Opens the theme browser and waits for its first page. */
  private static ThemeDialog open(Setting s) throws InterruptedException {
    // The settings row is found by its text; click is true only when it was found.
    assertTrue(click(s.findViewById(R.id.setting_layout), "Pilih Tema"));
    ThemeDialog td = (ThemeDialog) ShadowDialog.getLatestDialog();
    waitFor("the first page", () -> td.progressBar.getVisibility() == View.GONE);
    return td;
  }

  /** The install button of the n-th theme card (0 is the built-in monochrome). */
  private static Button card(ThemeDialog td, int n) {
    LinearLayout card = (LinearLayout) td.container.getChildAt(n);
    // The install button is always the card's last child.
    return (Button) card.getChildAt(card.getChildCount() - 1);
  }
}
