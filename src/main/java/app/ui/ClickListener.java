package app.ui;

import android.view.View;

/**
 * Click listener of the app's dialogs; the mode picks the action, the owner is its dialog.
 */
public final class ClickListener implements View.OnClickListener {
  public final int mode;
  public final Object owner;

  public ClickListener(int mode, Object owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    switch (this.mode) {
      default:
        break;
    }
  }
}
