package net.quarerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import java.util.Arrays;
import net.quarerio.Online;
import net.quarerio.R;
import net.quarerio.VoiceClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Stubs;

/** Jobs 12 and 13: the participants panel and a user's menu, and the private chat. */
public class PeoplesTest extends Online {
  /** Sari's new photo, this many pixels wide, uploaded to the backend as the settings screen does. */
  static void upload(int width) throws Exception {
    // The same multipart form the settings screen sends: the account token in "data" and the PNG
    // in "image".
    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("data", Stubs.token("sari@radio.example"))
        .addFormDataPart("image", "sari.png", RequestBody.create(MediaType.parse("image/png"), png(width))).build();
    Request request = new Request.Builder().url("https://query.radio.example:" + stubs.httpsPort() + "/image.php").post(body).build();
    try (Response r = new OkHttpClient().newCall(request).execute()) {
      // Fails here if the backend refuses the upload, not later at the picture check.
      assertTrue(r.body().string().contains("\"ok\""));
    }
  }

  /** Picks an item of the latest list dialog (a user's menu) by its label. */
  static void choose(String item) {
    AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    // indexOf gives -1 for a missing label; the assert fails with a readable message instead of
    // clicking item -1.
    int at = Arrays.asList(shadowOf(menu).getItems()).indexOf(item);
    assertTrue(item + " in the menu", at >= 0);
    shadowOf(menu).clickOnItem(at);
  }

  @Test
  public void participantsPanelFollowsJoinPartNameInfoAndPicture() throws Exception {
    // Pictures on rows are shown only with this preference on, so the picture checks depend on it.
    prefs().edit().putBoolean("show_other_picture_on_list", true).commit();
    online();
    main.findViewById(R.id.utama_peoples_icon).performClick();
    assertEquals(View.VISIBLE, ((View) main.peoplesDialog.container).getVisibility());
    // Uploaded before Sari joins, so her row is built with the 64-pixel photo.
    upload(64);
    VoiceClient sari = sari(100);
    People row = row(sari.id);
    // The counter is two digits, zero-padded: the app plus Sari is "02".
    waitFor("two participants", () -> main.usersText.getText().toString().equals("02"));
    // The row's layout is added to the panel's list.
    assertEquals(main.peoplesDialog.peoplesList, row.getLayout().getParent());
    picture("Sari's photo on her row", row.getLayout().findViewById(R.id.picture_view), 64);
    sari.send(new JSONObject().put("name", "Sari Dewi"));
    sari.send(new JSONObject().put("info", "Di jalan"));
    waitFor("Sari's new name and info", () -> row.textViewPeopleName.getText().toString().equals("Sari Dewi")
        && row.textViewPeopleInfo.getText().toString().equals("Di jalan"));
    // A second width, 32, proves the row took the new photo and did not keep the first one.
    upload(32);
    picture("Sari's new photo on her row", row.getLayout().findViewById(R.id.picture_view), 32);
    // Her photo, large, is asked of the server.
    row.getLayout().findViewById(R.id.picture_view).performClick();
    picture("Sari's photo, large", main.imageDialog.photo, 32);
    sari.close();
    waitFor("Sari's part", () -> row(sari.id) == null && main.usersText.getText().toString().equals("01"));
    // On part, the row's layout is removed from the list, not only hidden.
    assertNull(row.getLayout().getParent());
    // Back closes the panel.
    main.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(View.GONE, ((View) main.peoplesDialog.container).getVisibility());
  }

  @Test
  public void aUsersMenuHangsUpChangesTheRoleGetsInfoAndReports() throws Exception {
    online();
    try (VoiceClient sari = sari(100)) {
      People row = row(sari.id);
      sari.send(new JSONObject().put("talk", "on").put("tid", 5));
      // Her talk request must be answered before the menu is used.
      sari.await(j -> j.optInt("tres") == 2);
      // Alone on the channel at first, the app moderates it.
      row.getLayout().performClick();
      choose("Hang Up");
      sari.await(j -> j.has("hangup"));
      row.getLayout().performClick();
      choose("Silent");
      // The role change reaches Sari with her own id.
      sari.await(j -> j.optInt("ctype") == UserType.SILENT && j.optInt("id") == sari.id);
      waitFor("Sari silent", () -> row.type == UserType.SILENT);
      // Making her an operator asks first.
      row.getLayout().performClick();
      choose("Operator");
      AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
      // The confirmation's message is only her name.
      assertEquals("Sari", shadowOf(confirm).getMessage().toString());
      confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      waitFor("Sari an operator", () -> row.type == UserType.OPERATOR);
      row.getLayout().performClick();
      choose("Info");
      Dialog info = dialogAfter(confirm);
      assertEquals("Sari", text(info, R.id.dialog_notice_title));
      assertTrue(text(info, R.id.dialog_notice_text).contains("Peran: Operator"));
      row.getLayout().performClick();
      choose("Laporkan");
      Dialog report = dialogAfter(info);
      EditText message = report.findViewById(R.id.dialog_report_text);
      // A two-letter report is refused with an error on the field.
      message.setText("ah");
      report.findViewById(R.id.dialog_report_ok).performClick();
      assertEquals("Pesan terlalu pendek", message.getError().toString());
      message.setText("Berkata kasar");
      report.findViewById(R.id.dialog_report_ok).performClick();
      toast("Laporan tentang Sari sudah diterima");
    }
  }

  @Test
  public void privateChatKeyInvitationAcceptAndLeave() throws Exception {
    online();
    try (VoiceClient sari = sari(100)) {
      // A key of the app's own, typed in the current channel's "private" row.
      main.channelIcon2.performClick();
      waitFor("the private row", () -> main.channelInfoDialog.privateLayout.getVisibility() == View.VISIBLE);
      main.channelInfoDialog.privateLayout.performClick();
      Dialog key = dialogAfter(null);
      EditText field = key.findViewById(R.id.dialog_channel_key);
      // Keys shorter than three characters are refused with an error on the field.
      field.setText("ra");
      key.findViewById(R.id.dialog_channel_ok).performClick();
      assertEquals("Minimal 3 karakter", field.getError().toString());
      field.setText("rahasia");
      key.findViewById(R.id.dialog_channel_ok).performClick();
      // The key is set asynchronously, so it is polled.
      waitFor("the app's private chat", () -> RunConfig.privateChatKey.equals("rahasia"));
      // Sari is invited from her menu and comes in.
      row(sari.id).getLayout().performClick();
      choose("Undang percakapan pribadi");
      // The invitation is addressed by the app's id and carries the key.
      assertEquals("rahasia", sari.await(j -> j.optInt("privatechatinvitation") == RunConfig.getId()).getString("key"));
      sari.send(new JSONObject().put("setprivatechat", "rahasia"));
      waitFor("Sari in the app's private chat", () -> row(sari.id).sameGroupPrivateChat);
      // The app leaves through the same row, then Sari invites it back: the badge, the invitation, accepted.
      main.channelIcon2.performClick();
      waitFor("the private row", () -> main.channelInfoDialog.privateLayout.getVisibility() == View.VISIBLE);
      main.channelInfoDialog.privateLayout.performClick();
      Dialog leave = dialogAfter(key);
      // With a key set, the same row opens on the current key with a clear button.
      assertEquals("rahasia", text(leave, R.id.dialog_channel_key));
      leave.findViewById(R.id.dialog_channel_clear).performClick();
      // Leaving leaves the key empty, not null.
      waitFor("the app out of the private chat", () -> RunConfig.privateChatKey.isEmpty());
      sari.send(new JSONObject().put("inviteprivatechat", RunConfig.getId()));
      waitFor("the invitation's badge", () -> main.messageIcon.getVisibility() == View.VISIBLE);
      assertTrue(main.audioPlayer.inviteSound.isPlaying());
      main.messageIcon.performClick();
      Dialog invitation = dialogAfter(leave);
      assertEquals("Sari", text(invitation, R.id.dialog_invite_name));
      // Opening the invitation hides the badge.
      assertEquals(View.GONE, main.messageIcon.getVisibility());
      invitation.findViewById(R.id.dialog_invite_ok).performClick();
      waitFor("the app back in Sari's private chat", () -> RunConfig.privateChatKey.equals("rahasia"));
    }
  }
}
