package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import net.quarerio.Online;
import net.quarerio.R;
import net.quarerio.VoiceClient;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Stubs;

/** Jobs 9 and 10: the channel list browser, and the current channel's info with its picture. */
public class ChannelDialogsTest extends Online {
  /**
   * Text of the view with this id inside the i-th row of the channel list.
   */
  static String cell(ChannelListDialog list, int i, int id) {
    return ((TextView) list.container.getChildAt(i).findViewById(id)).getText().toString();
  }

  @Test
  public void channelListPagesLooksUpAChannelAndGoesThere() throws Exception {
    online();
    List<VoiceClient> others = new ArrayList<>();
    try {
      // With people on six more channels, the server lists twelve: a page of ten, then 100 and 150.
      for (int ch : new int[] {2, 3, 4, 5, 6, 8}) {
        // Each client sits on its own channel so the server has more channels to list; all are
        // closed in finally.
        others.add(new VoiceClient(stubs.dsPort(), Stubs.token("sari@radio.example"), "Sari", ch));
      }
      main.scanButton.performClick();
      ChannelListDialog list = main.channelListDialog;
      // Ten channel rows plus the "Selanjutnya.." row that asks for the next page.
      waitFor("the first page", () -> list.container.getChildCount() == 11);
      assertEquals("Selanjutnya..", cell(list, 10, R.id.row_channel_name));
      list.container.getChildAt(10).performClick();
      // The "Selanjutnya.." row gives way to the next page's two channels: twelve rows in all.
      waitFor("the second page", () -> list.container.getChildCount() == 12);
      assertEquals("100", cell(list, 10, R.id.row_channel_number));
      assertEquals("Info", cell(list, 11, R.id.row_channel_name));
      // The app's own channel has no menu.
      list.container.getChildAt(10).performClick();
      // Row 10 is channel 100, the app's own, so no menu dialog may have opened.
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
      list.container.getChildAt(11).performClick();
      // Item 1 of the channel's menu looks the channel up; item 0, used below, joins it.
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
      ChatListDialog look = main.channelLookDialog;
      waitFor("the looked-up channel", () -> ((TextView) look.items).getText().toString().equals("Info"));
      assertEquals("Channel 150", ((TextView) look.keyCallback).getText().toString());
      assertEquals("Pengumuman\n0 pengguna", look.statusView.getText().toString());
      picture("the looked-up channel's picture", (ImageView) look.subHeaderText, 64);
      // Row 2 is channel 3, the one joined(3) then expects.
      list.container.getChildAt(2).performClick();
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
      joined(3);
      // Joining from the list closes it.
      assertFalse(list.isShowing());
    } finally {
      for (VoiceClient c : others) {
        c.close();
      }
    }
  }

  @Test
  public void currentChannelInfoShowsTheChannelAndItsPicture() throws Exception {
    start();
    // Not connected: no info dialog.
    main.channelIcon2.performClick();
    assertNull(main.channelInfoDialog);
    powerOn();
    main.channelIcon2.performClick();
    ChannelInfoDialog info = main.channelInfoDialog;
    waitFor("the channel's info", () -> info.containerLayout.getVisibility() == View.VISIBLE);
    assertEquals("Channel 100", info.titleText.getText().toString());
    assertEquals("Channel 100", info.nameText.getText().toString());
    assertEquals("1 pengguna", info.infoText.getText().toString());
    // Alone on the channel, the app is its moderator: the manage and private rows show.
    assertEquals(View.VISIBLE, info.manageLayout.getVisibility());
    assertEquals(View.VISIBLE, info.privateLayout.getVisibility());
    picture("the channel's picture", info.photo, 64);
    info.photo.performClick();
    PopupDialog big = main.photoDialog;
    picture("the picture, large", big.findViewById(R.id.photo), 64);
    big.findViewById(R.id.dialog_photo_cancel).performClick();
    assertFalse(big.isShowing());
  }
}
