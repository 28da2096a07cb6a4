package app.ui;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * Mode 0 shows the success panel; every other mode shows the same communication error message.
 */
public final class PasswordStatusUpdater implements Runnable {
  public final int mode;
  public final androidx.emoji2.text.HttpReplyCallback owner;

  public PasswordStatusUpdater(androidx.emoji2.text.HttpReplyCallback owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override // java.lang.Runnable
  public void run() {
    switch (this.mode) {
      case 0:
        {
          LoginDialog dialog = ((PasswordClickListener) owner.sender).dialog;
          dialog.loadLayout.setVisibility(View.GONE);
          // The loading panel gives way to the success panel.
          dialog.successLayout.setVisibility(View.VISIBLE);
          break;
        }
      case 1: // communication error: show the form again with a message
        {
          LoginDialog dialog = ((PasswordClickListener) owner.sender).dialog;
          // The password panel reappears so the user can submit again, with the red error below
          // it.
          dialog.entryLayout.setVisibility(View.VISIBLE);
          dialog.loadLayout.setVisibility(View.GONE);
          TextView message = dialog.messageView;
          message.setText(Html.fromHtml("<font color='red'>Kesalahan komunikasi. Coba lagi.</font>"));
          message.setVisibility(View.VISIBLE);
          break;
        }
      case 2: // communication error: show the form again with a message
        {
          LoginDialog dialog = ((PasswordClickListener) owner.sender).dialog;
          dialog.entryLayout.setVisibility(View.VISIBLE);
          dialog.loadLayout.setVisibility(View.GONE);
          TextView message = dialog.messageView;
          message.setText(Html.fromHtml("<font color='red'>Kesalahan komunikasi. Coba lagi.</font>"));
          message.setVisibility(View.VISIBLE);
          break;
        }
      default: // communication error: show the form again with a message
        {
          // Any unexpected mode also falls back to the error display.
          LoginDialog dialog = ((PasswordClickListener) owner.sender).dialog;
          dialog.entryLayout.setVisibility(View.VISIBLE);
          dialog.loadLayout.setVisibility(View.GONE);
          TextView message = dialog.messageView;
          message.setText(Html.fromHtml("<font color='red'>Kesalahan komunikasi. Coba lagi.</font>"));
          message.setVisibility(View.VISIBLE);
          break;
        }
    }
  }
}
