/*
 * Acts as a TextWatcher on an EditText; only afterTextChanged does any work. The mode value only
 * picks between two branches whose code is identical.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class DoubleSpaceWatcher implements TextWatcher {
  public final int mode;
  public final EditText field;

  public DoubleSpaceWatcher(EditText field, int mode) {
    this.mode = mode;
    this.field = field;
  }

  // Collapses double spaces into one and puts the cursor after the first one.
  @Override // android.text.TextWatcher
  public void afterTextChanged(Editable s) {
    switch (this.mode) {
      case 0:
        EditText editText = this.field;
        try {
          if (s.toString().contains("  ")) {
            // For example, "a  b" has its double space at index 1, so i is 2 and the cursor lands
            // right after "a ".
            int i = s.toString().indexOf("  ") + 1;
            // setText fires afterTextChanged again, and each pass halves a run of spaces. Four
            // spaces become two, then one.
            editText.setText(s.toString().replace("  ", " "));
            editText.setSelection(i);
            return;
          }
          return;
        } catch (Exception e) {
          return;
        }
      case 1:
      default:
        EditText textField = this.field;
        try {
          if (s.toString().contains("  ")) {
            int i = s.toString().indexOf("  ") + 1;
            textField.setText(s.toString().replace("  ", " "));
            textField.setSelection(i);
            return;
          }
          return;
        } catch (Exception e) {
          return;
        }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
