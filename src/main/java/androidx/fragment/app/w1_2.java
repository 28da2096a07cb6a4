package androidx.fragment.app;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.ui.ChatListDialog;
import app.ui.PopupDialog;
import net.quarerio.R;

/**
 * Fills the channel-lookup dialog (a ChatListDialog on the channel_info layout) with the server's
 * "chinfolook" reply, as ChannelInfoUpdater does for the current channel.
 */
public final class w1_2 implements Runnable {
  public final ChatListDialog a;
  public final String b;
  public final int c;
  public final String d;
  public final String e;

  public w1_2(ChatListDialog dialog, String imageUrl, int channel, String name, String info) {
    this.a = dialog;
    this.b = imageUrl;
    this.c = channel;
    this.d = name;
    this.e = info;
  }

  @Override
  public void run() {
    final ChatListDialog dialog = this.a;
    ImageView photo = (ImageView) dialog.subHeaderText;
    if (b.length() > 0) {
      try {
        Picasso.get().load(b).into(photo);
      } catch (Exception ex) {
      }
      final String url = b;
      photo.setOnClickListener(v -> new PopupDialog(dialog.activity, url));
    } else {
      photo.setVisibility(View.GONE);
    }
    ((TextView) dialog.keyCallback).setText("Channel " + String.format("%03d", c));
    ((TextView) dialog.items).setText(Html.fromHtml(d));
    if (e.length() > 0) {
      ((TextView) dialog.statusView).setText(Html.fromHtml(e));
    } else {
      dialog.findViewById(R.id.layoutChannelInfo).setVisibility(View.GONE);
    }
    ((ProgressBar) dialog.headerText).setVisibility(View.GONE);
    dialog.listLayout.setVisibility(View.VISIBLE);
  }
}
