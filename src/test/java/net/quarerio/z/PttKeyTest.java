package net.quarerio.z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 27: a custom PTT key is learnt from a media-button broadcast or a key press, and cleared. */
public class PttKeyTest extends SettingHarness {
  @Test
  public void aKeyDownIsLearntShownAndCleared() {
    Setting s = openSetting();
    assertEquals(View.GONE, s.clearPttButton.getVisibility());
    s.detectPttButton.performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Neither a broadcast without a keycode nor a key-up media button may be learnt.
    broadcast(new Intent("RAW_MEDIA_BUTTON_PRESSED"));
    broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
    assertTrue("no key code and a key up: still waiting", dialog.isShowing());
    broadcast(new Intent("RAW_MEDIA_BUTTON_PRESSED").putExtra("keycode", 79));
    assertFalse(dialog.isShowing());
    assertEquals("KODE TOMBOL PTT: (79)", s.detectPttButton.getText().toString());
    assertEquals(View.VISIBLE, s.clearPttButton.getVisibility());
    // Sent after the dialog closed, so 85 must not replace 79.
    broadcast(new Intent("RAW_MEDIA_BUTTON_PRESSED").putExtra("keycode", 85));
    assertEquals("the receiver went with the dialog", 79, prefs().getInt("custom_ptt_keycode", 0));

    s.clearPttButton.performClick();
    // Clearing stores 0 rather than removing the key; the -1 default tells the two apart.
    assertEquals(0, prefs().getInt("custom_ptt_keycode", -1));
    assertEquals(View.GONE, s.clearPttButton.getVisibility());

    // A key pressed while the dialog shows.
    s.detectPttButton.performClick();
    AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
    // Only a key-down is learnt; a key-up leaves the dialog open.
    again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1));
    assertTrue(again.isShowing());
    again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
    assertFalse(again.isShowing());
    assertEquals(KeyEvent.KEYCODE_F1, prefs().getInt("custom_ptt_keycode", 0));
  }

  private static void broadcast(Intent intent) {
    app().sendBroadcast(intent);
    // Receivers run from the main looper, so it is idled before the caller asserts.
    ShadowLooper.idleMainLooper();
  }
}
