package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import net.quarerio.MainActivity;

public final class ImageDialog extends Dialog {
  public ImageView photo;
  public MainActivity activity;

  public void showMessage(String text) {
    // Posted to the UI thread so it can be called from background threads.
    this.activity.runOnUiThread(
        new androidx.core.content.res.TextUiTask(this, 2, text));
  }

  public ImageDialog(Context context) {
    super(context);
  }
}
