package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * "Batal" (cancel) on a dialog: as a button listener it dismisses the dialog it was given, as a
 * dialog button listener the dialog that was clicked.
 */
public final class DialogCancelListener implements View.OnClickListener, DialogInterface.OnClickListener {
  public final int mode;
  public final Dialog dialog;

  /**
   * Without a dialog, only the DialogInterface callback works. The View click calls dismiss on the
   * null dialog.
   */
  public DialogCancelListener(int mode) {
    this(mode, null);
  }

  public DialogCancelListener(int mode, Dialog dialog) {
    this.mode = mode;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
