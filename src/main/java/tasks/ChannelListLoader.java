package tasks;

import android.text.Html;
import android.view.View;

import com.squareup.picasso.Picasso;

import app.ui.ChannelListDialog;

/**
 * Shows the banner of the channel list dialog: a picture when the source is a URL, else its text.
 */
public final class ChannelListLoader implements Runnable {
    public final ChannelListDialog dialog;
    public final Object source;
    public final int mode;
    public final boolean flag;

    public ChannelListLoader(ChannelListDialog dialog, Object source, int mode, boolean flag) {
        this.dialog = dialog;
        this.source = source;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public void run() {
        // String.valueOf turns a null source into the text "null", which then shows as text.
        String banner = String.valueOf(source);
        // Any value starting with http, https included, is taken as a picture URL.
        if (banner.startsWith("http")) {
            dialog.titleView.setVisibility(View.GONE);
            try {
                // A URL that Picasso refuses leaves the picture empty instead of crashing the
                // dialog.
                Picasso.get().load(banner).into(dialog.photoView);
            } catch (Exception e) {
            }
        } else {
            dialog.photoView.setVisibility(View.GONE);
            // The banner text may carry HTML markup.
            dialog.titleView.setText(Html.fromHtml(banner));
        }
    }
}
