package app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleSpaceWatcherTest {
  @Test
  public void collapsesDoubleSpacesInTheNameField() {
    EditText name = new EditText(RuntimeEnvironment.getApplication());
    name.addTextChangedListener(new DoubleSpaceWatcher(name, 0));
    // Double and triple spaces both become one: 20 characters in, 17 out.
    name.setText("Budi  Santoso   Jaya");
    assertEquals("Budi Santoso Jaya", name.getText().toString());
    // The cursor ends at 5, just past "Budi ", not at the end of the text.
    assertEquals(5, name.getSelectionStart());
  }
}
