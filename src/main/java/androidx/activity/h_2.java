package androidx.activity;

import android.text.Html;

import app.ui.ChannelTitleController;
import net.quarerio.data.People;

/**
 * The app's own UI task that shows a person in the channel header; {@code d} picks the task.
 */
public final class h_2 implements Runnable {
  public final Object a;
  public final int b;
  public final Object c;
  public final int d;

  public h_2(Object owner, int id, Object data, int mode) {
    this.a = owner;
    this.b = id;
    this.c = data;
    this.d = mode;
  }

  @Override
  public void run() {
    switch (this.d) {
      case 3: {
        // the speaking person replaces the title until the header is reset
        ChannelTitleController header = (ChannelTitleController) this.a;
        People people = (People) this.c;
        if (header.count != this.b) return;
        header.current = people;
        header.titleText.setText(Html.fromHtml(people.name));
        break;
      }
      default:
        break;
    }
  }
}
