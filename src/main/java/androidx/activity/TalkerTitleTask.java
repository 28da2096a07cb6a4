package androidx.activity;

import android.text.Html;

import app.ui.ChannelTitleController;
import net.quarerio.data.People;

/**
 * The app's own UI task that shows a person in the channel header; {@code mode} picks the task.
 */
public final class TalkerTitleTask implements Runnable {
  public static final int SHOW_TALKER = 3;
  public final Object header;
  public final int talkerId;
  public final Object people;
  public final int mode;

  /**
   * header and people are held as Object. SHOW_TALKER needs a ChannelTitleController and a People.
   */
  public TalkerTitleTask(Object header, int talkerId, Object people, int mode) {
    this.header = header;
    this.talkerId = talkerId;
    this.people = people;
    this.mode = mode;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case SHOW_TALKER: {
        // the speaking person replaces the title until the header is reset
        ChannelTitleController header = (ChannelTitleController) this.header;
        People people = (People) this.people;
        // A task posted for an earlier talker does nothing once talkerId has moved on, so a late
        // task cannot show the wrong person.
        if (header.talkerId != this.talkerId) return;
        header.current = people;
        header.titleText.setText(Html.fromHtml(people.name));
        break;
      }
      default:
        break;
    }
  }
}
