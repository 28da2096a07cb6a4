package net.quarerio.z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 20: the word list (kata.php) is fetched once, and a picked word goes into the info text. */
public class WordListTest extends SettingHarness {
  @Test
  public void pickedWordsGoIntoTheInfoText() throws Exception {
    Setting s = openSetting();
    s.infoEdit.setText("Siap");
    assertTrue(click(s.findViewById(R.id.setting_layout), "Daftar Kata"));
    // A waiting dialog shows while kata.php is fetched; it is dismissed when the list dialog
    // opens.
    assertTrue(s.wordListDialog.isShowing());
    waitFor("the word list", () -> ShadowAlertDialog.getLatestAlertDialog() != s.wordListDialog);
    assertFalse(s.wordListDialog.isShowing());
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Monitor", shadowOf(list).getItems()[1].toString());
    shadowOf(list).clickOnItem(1);
    ShadowLooper.idleMainLooper();
    // A picked word is appended after a space.
    assertEquals("Siap Monitor", s.infoEdit.getText().toString());

    // The list is kept: the next tap shows it at once; a phrase replaces the text.
    assertTrue(click(s.findViewById(R.id.setting_layout), "Daftar Kata"));
    AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
    // The next tap builds a new dialog from the kept list, with no waiting dialog in between.
    assertNotSame(list, again);
    assertTrue(again.isShowing());
    shadowOf(again).clickOnItem(5);
    ShadowLooper.idleMainLooper();
    assertEquals("Salam kenal", s.infoEdit.getText().toString());
  }

  @Test
  public void onlyAnOkListWithWordsReplacesTheKeptOne() {
    RunConfig.infoWord = new String[] {"Siap"};
    // Lower-case "ok", a list of only empty words, and text that is not JSON are all refused and
    // keep the old list.
    assertFalse(Setting.parseWordList("{\"status\":\"ok\",\"data\":[{\"d\":\"Ganti\"}]}"));
    assertFalse(Setting.parseWordList("{\"status\":\"OK\",\"data\":[{\"d\":\"\"}]}"));
    assertFalse(Setting.parseWordList("<html>"));
    assertArrayEquals(new String[] {"Siap"}, RunConfig.infoWord);
    // Empty entries are dropped from an accepted list.
    assertTrue(Setting.parseWordList("{\"status\":\"OK\",\"data\":[{\"d\":\"Ganti\"},{\"d\":\"\"},{\"d\":\"Roger\"}]}"));
    assertArrayEquals(new String[] {"Ganti", "Roger"}, RunConfig.infoWord);
  }
}
