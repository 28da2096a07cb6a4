/*
 * Builds a row for the Ui list entirely in its constructor. Kind 2 inflates the title layout, any
 * other kind given to the four-argument constructor inflates the text layout, and the two-argument
 * constructor makes an empty spacer with kind 0. Text is rendered as HTML. getId and getView
 * return the same id and root for every kind, so kind only affects construction.
 */
package app.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.Ui;

public final class TextRow implements Ui {
  public final int kind;
  public final String id;
  public final LinearLayout root;

  /**
   * context must be a MainActivity. Kind 1 and every value other than 2 share the text branch, so
   * kind 5, for example, still gives a text row.
   */
  public TextRow(Context context, int kind, String id, String text) {
    this.kind = kind;
    switch (kind) {
      case 2:
        MainActivity activity = (MainActivity) context;
        this.id = id;
        this.root = (LinearLayout) activity.inflater.inflate(R.layout.ui_title, null);
        TextView titleView = (TextView) this.root.findViewById(R.id.ui_title_title);
        titleView.setText(Html.fromHtml(text));
        return;
      case 1:
      default:
        MainActivity mainActivity = (MainActivity) context;
        this.id = id;
        this.root = (LinearLayout) mainActivity.inflater.inflate(R.layout.ui_text, null);
        TextView textView = (TextView) this.root.findViewById(R.id.ui_text_text);
        textView.setText(Html.fromHtml(text));
        return;
    }
  }

  /**
   * Builds a spacer row with no text.
   */
  public TextRow(Context context, String id) {
    this.kind = 0;
    MainActivity activity = (MainActivity) context;
    this.id = id;
    this.root = (LinearLayout) activity.inflater.inflate(R.layout.ui_space, null);
  }

  
  @Override // net.quarerio.data.Ui
  public String getId() {
    switch (this.kind) {
      case 0:
        return this.id;
      case 1:
        return this.id;
      default:
        return this.id;
    }
  }

  
  @Override // net.quarerio.data.Ui
  public View getView() {
    switch (this.kind) {
      case 0:
        return this.root;
      case 1:
        return this.root;
      default:
        return this.root;
    }
  }
}
