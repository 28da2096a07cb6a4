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
public final class ChannelLookupFiller implements Runnable {
  public final ChatListDialog dialog;
  public final String imageUrl;
  public final int channel;
  public final String name;
  public final String info;

  public ChannelLookupFiller(ChatListDialog dialog, String imageUrl, int channel, String name, String info) {
    this.dialog = dialog;
    this.imageUrl = imageUrl;
    this.channel = channel;
    this.name = name;
    this.info = info;
  }

  @Override
  public void run() {
    // On this layout the dialog's fields hold other views: subHeaderText is the photo, keyCallback
    // the number, items the name, statusView the info, headerText the progress bar. Channel 7
    // shows as "Channel 007".
    ImageView photo = (ImageView) dialog.subHeaderText;
    // imageUrl and info must not be null; an empty value means none.
    if (imageUrl.length() > 0) {
      try {
        Picasso.get().load(imageUrl).into(photo);
      } catch (Exception ex) {
      }
      photo.setOnClickListener(v -> new PopupDialog(dialog.activity, imageUrl));
    } else {
      photo.setVisibility(View.GONE);
    }
    ((TextView) dialog.keyCallback).setText("Channel " + String.format("%03d", channel));
    ((TextView) dialog.items).setText(Html.fromHtml(name));
    if (info.length() > 0) {
      ((TextView) dialog.statusView).setText(Html.fromHtml(info));
    } else {
      dialog.findViewById(R.id.layoutChannelInfo).setVisibility(View.GONE);
    }
    ((ProgressBar) dialog.headerText).setVisibility(View.GONE);
    // The content appears only after every field is set.
    dialog.listLayout.setVisibility(View.VISIBLE);
  }
}
