package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quarerio.MainActivity;

/**
 * Dialog whose view fields are assigned elsewhere. activity must be set before showChannel is
 * called.
 */
public final class ChannelInfoDialog extends Dialog {

    public MainActivity activity;

    public ImageView logoView;

    public TextView titleView;

    public TextView subtitleView;

    public ProgressBar progressBar;

    public LinearLayout progressLayout;

    public LinearLayout primaryLayout;

    public LinearLayout secondaryLayout;

    public LinearLayout infoLayout;

    public TextView infoView;

    public ChannelInfoDialog(Context context) {
        super(context);
    }

    // Menampilkan informasi channel di dialog
    public final void showChannel(
        int channelNumber,
        String descriptionHtml,
        String infoHtml,
        boolean hasPrimary,
        boolean hasSecondary,
        String imageUrl
    ) {
        // Jalankan update UI di thread utama
        this.activity.runOnUiThread(new ChannelInfoUpdater(this, hasPrimary, hasSecondary, imageUrl, channelNumber, descriptionHtml, infoHtml));
    }
}
