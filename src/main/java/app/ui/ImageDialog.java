/*
 * A dialog holding a photo view and its MainActivity. showMessage posts a TextUiTask with the text
 * to the activity's UI thread, so callers on any thread can use it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.res.TextUiTask;

import net.quarerio.MainActivity;

public final class ImageDialog extends Dialog {
  public ImageView photo;
  public MainActivity activity;

  public void showMessage(String text) {
    this.activity.runOnUiThread(
        new TextUiTask(this, TextUiTask.SHOW_PICTURE, text));
  }

  public ImageDialog(Context context) {
    super(context);
  }
}
