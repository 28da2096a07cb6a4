package net.quarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import app.ui.ChannelInfoDialog;
import app.ui.ChatListDialog;
import app.ui.InputDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import net.quarerio.data.RunConfig;
import net.quarerio.data.Ui;
import org.junit.Test;

/** Jobs 11, 14 and 16: editing the app's own name, the server-driven menu, the main screen's theme. */
public class MainScreenTest extends Online {
  /** Waits for the menu's reply to end (its progress closes), then gives its row with this id. */
  static Ui item(ChatListDialog menu, String id) throws InterruptedException {
    // The menu's key callback is its progress dialog, which closes when the server's reply has
    // been handled.
    waitFor("the menu's reply", () -> !((Dialog) menu.keyCallback).isShowing());
    // Rows are found by id, so a change in the page's row order does not break the lookups.
    for (Object row : (List<?>) menu.items) {
      if (((Ui) row).getId().equals(id)) {
        return (Ui) row;
      }
    }
    throw new AssertionError("no row " + id + " in the menu");
  }

  @Test
  public void editNameNeedsThreeCharactersIsSavedShownAndSent() throws Exception {
    start();
    main.nameText.performClick();
    // With null, any showing dialog counts, since none was open before the click.
    Dialog edit = dialogAfter(null);
    EditText field = edit.findViewById(R.id.dialog_name_text);
    assertEquals("Budi", field.getText().toString());
    field.setText("Bu");
    edit.findViewById(R.id.dialog_name_ok).performClick();
    // Two characters are refused: the dialog stays open and the field shows the error.
    assertEquals("Minimal 3 karakter", field.getError().toString());
    field.setText("Budi  Santoso");
    // The field collapses the double space as it is set, so it reads back with a single space.
    assertEquals("Budi Santoso", field.getText().toString());
    // Offline, the name is kept and shown; the login brings it to the server.
    edit.findViewById(R.id.dialog_name_ok).performClick();
    assertFalse(edit.isShowing());
    assertEquals("Budi Santoso", main.nameText.getText().toString());
    assertEquals("Budi Santoso", main.dataSave.gString("name"));
    powerOn();
    try (VoiceClient sari = sari(100)) {
      // The name saved while offline reaches the server with the login: Sari's join notice for the
      // app carries it.
      assertEquals("Budi Santoso", sari.await(j -> j.optInt("join") == RunConfig.getId()).getString("name"));
      main.nameText.performClick();
      // Passing the first dialog, which is closed by now, makes the wait skip it and find the new
      // one.
      Dialog again = dialogAfter(edit);
      ((EditText) again.findViewById(R.id.dialog_name_text)).setText("Pak Budi");
      again.findViewById(R.id.dialog_name_ok).performClick();
      // Online, the change goes out at once, with the app's id in "i".
      sari.await(j -> "Pak Budi".equals(j.optString("name")) && j.optInt("i") == RunConfig.getId());
      waitFor("the app's own row", () -> row(RunConfig.getId()).textViewPeopleName.getText().toString().equals("Pak Budi"));
      assertEquals("Pak Budi", main.dataSave.gString("name"));
    }
  }

  @Test
  public void theManageRowOpensTheServersMenu() throws Exception {
    online();
    try (VoiceClient sari = sari(100)) {
      main.channelIcon2.performClick();
      ChannelInfoDialog info = main.channelInfoDialog;
      waitFor("the manage row", () -> info.manageLayout.getVisibility() == View.VISIBLE);
      info.manageLayout.performClick();
      ChatListDialog menu = main.chatListDialog;
      // An input row: the app's name, typed in the menu's input dialog.
      item(menu, "myname").getView().performClick();
      InputDialog input = (InputDialog) dialogAfter((Dialog) menu.keyCallback);
      assertEquals("Budi", input.input.getText().toString());
      input.input.setText("");
      input.findViewById(R.id.dialog_ui_input_ok).performClick();
      assertEquals("Tidak boleh kosong", input.input.getError().toString());
      input.input.setText("Budi Menu");
      input.findViewById(R.id.dialog_ui_input_ok).performClick();
      waitFor("the new name", () -> main.nameText.getText().toString().equals("Budi Menu"));
      // The server's name comes before its new page of rows: count them once the reply ends.
      item(menu, "myname");
      // Nine rows make up the page the server sends after the rename.
      assertEquals(9, menu.listLayout.getChildCount());
      // Next rows: the users, Sari, and a role for her; the back row returns to the users.
      item(menu, "users").getView().performClick();
      item(menu, "u" + sari.id).getView().performClick();
      item(menu, "r4").getView().performClick();
      // Picking role r4 sends a change of type 4 for Sari's id.
      sari.await(j -> j.optInt("ctype") == 4 && j.optInt("id") == sari.id);
      // The reply redraws the roles page, so the status row is checked only once it has come.
      item(menu, "r2");
      assertEquals(View.VISIBLE, menu.statusView.getVisibility());
      menu.statusView.performClick();
      item(menu, "u" + sari.id);
      // Closing the menu ends it: later replies find none.
      menu.onBackPressed();
      // Both the screen's reference and the shared RunConfig.uiUniq must be cleared.
      waitFor("the menu closed", () -> main.chatListDialog == null && RunConfig.uiUniq.isEmpty());
      assertFalse(menu.isShowing());
    }
  }

  @Test
  public void theMainScreenShowsADownloadedThemeOrMonochrome() throws Exception {
    start();
    File bg = new File(main.getFilesDir(), "langit_bg");
    File disp = new File(main.getFilesDir(), "langit_disp");
    // The sizes 30 and 40 differ from each other, from the app's 90 and from the stub's 64, so
    // each picture check identifies its file.
    Files.write(bg.toPath(), png(30));
    Files.write(disp.toPath(), png(40));
    // As the settings' theme download leaves it: the theme's code and files, and a reload on return.
    main.dataSave.sString("tema_code", "langit", false);
    main.dataSave.sString("tema_bg", bg.getAbsolutePath(), false);
    main.dataSave.sString("tema_disp", disp.getAbsolutePath(), true);
    // Both flags are set, so the resume reloads the theme.
    RunConfig.checkSetting = RunConfig.reloadTheme = true;
    screen.pause().resume();
    picture("the theme's background", main.bgImage, 30);
    picture("the theme's display", main.dispBg, 40);
    // A blank code falls back to monochrome: the app's own pictures (90 pixels wide) again.
    main.dataSave.sString("tema_code", "", true);
    RunConfig.checkSetting = RunConfig.reloadTheme = true;
    screen.pause().resume();
    picture("the monochrome background", main.bgImage, 90);
    picture("the monochrome display", main.dispBg, 90);
    // On reload, the blank code is saved back as "monokrom".
    assertEquals("monokrom", main.dataSave.gString("tema_code"));
  }
}
