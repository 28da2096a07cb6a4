package app.ui.handlers;

import android.content.DialogInterface;

/**
 * Dismiss listener of the app's dialogs: each mode clears or cancels what its dialog held.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
  public final int mode;
  public final Object owner;

  public DialogDismissListener(int mode, Object owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    switch (this.mode) {
      default:
        break;
    }
  }
}
