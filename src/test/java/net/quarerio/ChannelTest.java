package net.quarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/** Job 8: channel up/down inside the server's ranges, go to a channel, the channel key prompt, scan. */
public class ChannelTest extends Online {
  @Test
  public void stepsStayInsideTheRangesAndABurstJoinsOnce() throws Exception {
    online();
    assertEquals(100, main.currentChannel);
    try (VoiceClient sari = sari(110)) {
      // 21 quick steps up pass channel 110 and the gap 121-149 between the server's ranges: only 150 is joined.
      for (int i = 0; i < 21; i++) {
        main.channelUpButton.performClick();
      }
      assertEquals(150, main.currentChannel);
      // The burst must end on 150 with a single join there.
      joined(150);
      List<JSONObject> seen = new ArrayList<>();
      sari.send(new JSONObject().put("ds", 1));
      // Every message up to the one with "dr" is kept, to check none is a join by the app.
      sari.await(j -> seen.add(j) && j.has("dr"));
      for (JSONObject j : seen) {
        // Only Sari's own join may appear; a join from the app would mean channel 110 was entered.
        assertTrue("the burst joined channel 110 on its way: " + j, !j.has("join") || j.optInt("join") == sari.id);
      }
      main.channelDownButton.performClick();
      // One step down from 150 crosses the gap back to 120, the top of the lower range.
      joined(120);
    }
  }

  @Test
  public void goToAChannelThenAStepDownWrapsToTheLastRange() throws Exception {
    online();
    main.channelDownButton.performLongClick();
    Dialog go = dialogAfter(null);
    EditText number = go.findViewById(R.id.dialog_channel_goto_channel);
    go.findViewById(R.id.dialog_channel_goto_ok).performClick();
    assertEquals("Tidak boleh kosong", number.getError().toString());
    // The click that ends the long press does not step.
    main.channelDownButton.performClick();
    assertEquals(100, main.currentChannel);
    // A number past the largest int is refused in place.
    number.setText("99999999999");
    go.findViewById(R.id.dialog_channel_goto_ok).performClick();
    assertEquals("Channel tidak valid", number.getError().toString());
    assertTrue(go.isShowing());
    number.setText("1");
    go.findViewById(R.id.dialog_channel_goto_ok).performClick();
    assertFalse(go.isShowing());
    joined(1);
    // Once the dialog is closed, a click steps again: down from the first channel wraps to 160, not to the server's max.
    main.channelDownButton.performClick();
    joined(160);
  }

  @Test
  public void aKeyedChannelAsksForItsKey() throws Exception {
    online();
    main.channelUpButton.performLongClick();
    Dialog go = dialogAfter(null);
    ((EditText) go.findViewById(R.id.dialog_channel_goto_channel)).setText("7");
    go.findViewById(R.id.dialog_channel_goto_ok).performClick();
    Dialog key = dialogAfter(go);
    assertEquals("Kunci channel 7", text(key, R.id.dialog_invite_title));
    EditText field = key.findViewById(R.id.dialog_channel_key);
    // Two characters are below the three-character minimum.
    field.setText("12");
    key.findViewById(R.id.dialog_channel_ok).performClick();
    assertEquals("Minimal 3 karakter", field.getError().toString());
    field.setText("999");
    key.findViewById(R.id.dialog_channel_ok).performClick();
    // A wrong key shows a toast, closes the prompt and opens a new one.
    toast("Kunci channel 7 salah");
    Dialog again = dialogAfter(key);
    assertFalse(key.isShowing());
    ((EditText) again.findViewById(R.id.dialog_channel_key)).setText("1234");
    again.findViewById(R.id.dialog_channel_ok).performClick();
    joined(7);
    // Saved for the next login, which asks for channel 7 with it.
    assertEquals("1234", main.dataSave.gString("channelkey"));
  }

  @Test
  public void scanJoinsTheNextChannelWithPeople() throws Exception {
    online();
    try (VoiceClient sari = sari(105)) {
      main.scanButton.performLongClick();
      joined(105);
      waitFor("Sari's row", () -> row(sari.id) != null);
      // The click that ends the long press opens no channel list.
      main.scanButton.performClick();
      // The long press already scanned; the click ending it must not open the list.
      assertNull(main.channelListDialog);
    }
  }
}
