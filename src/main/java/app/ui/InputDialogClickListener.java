/*
 * Handles the input dialog's buttons. Mode 0 validates the field and writes it as JSON over the
 * activity's socket; any other mode only dismisses the dialog.
 */
package app.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import net.quarerio.MainActivity;
import net.quarerio.data.RunConfig;

import org.json.JSONObject;

public final class InputDialogClickListener implements View.OnClickListener {
  public final int mode;
  public final InputDialog dialog;

  public InputDialogClickListener(InputDialog dialog, int mode) {
    this.mode = mode;
    this.dialog = dialog;
  }

  
  @Override // android.view.View.OnClickListener
  public void onClick(View v) {
    if (this.mode != 0) {
      this.dialog.dismiss();
      return;
    }
    InputDialog inputDialog = this.dialog;
    MainActivity activity = inputDialog.activity;
    EditText editText = inputDialog.input;
    // An empty field is flagged and nothing is sent; a value made only of spaces still passes.
    if (editText.getText().toString().length() == 0) {
      editText.setError("Tidak boleh kosong");
      return;
    }
    try {
      // The message carries ui from RunConfig.uiUniq, act from the dialog's actionName and val
      // from the typed text.
      JSONObject object = new JSONObject();
      object.put("ui", RunConfig.uiUniq);
      object.put("act", this.dialog.actionName);
      object.put("val", editText.getText().toString());
      activity.socketClient.write(object.toString());
    } catch (Exception e) {
      e.printStackTrace();
      // Nothing was sent: the input dialog stays open for another try.
      activity.showToast("Kesalahan komunikasi. Coba lagi.");
      return;
    }
    // The progress indicator is shown only once the value has been sent.
    ChatListDialog chatListDialog = activity.chatListDialog;
    if (chatListDialog != null) {
      ((ProgressDialog) chatListDialog.keyCallback).show();
    }
    // This dismissal is reached only after a successful write.
    this.dialog.dismiss();
  }
}
