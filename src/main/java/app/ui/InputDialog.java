/*
 * A dialog that keeps its text field, the action name sent with the entered value, and the owning
 * activity.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import net.quarerio.MainActivity;

public final class InputDialog extends Dialog {
  public EditText input;
  public String actionName;
  public MainActivity activity;
  public InputDialog(Context context) {
    super(context);
  }
}
