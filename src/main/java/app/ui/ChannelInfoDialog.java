/*
 * Dialog that shows a channel's details; its view fields are assigned from outside, and activity
 * must be set before showChannel is called. showChannel changes no views itself but posts a
 * ChannelInfoUpdater to the UI thread, so it can be called from a background thread.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quarerio.MainActivity;

public final class ChannelInfoDialog extends Dialog {

    /**
     * Used only for runOnUiThread; if it is null, showChannel throws a NullPointerException.
     */
    public MainActivity activity;

    public ImageView photo;

    public TextView titleText;

    public TextView nameText;

    public ProgressBar progressBar;

    public LinearLayout containerLayout;

    public LinearLayout manageLayout;

    public LinearLayout privateLayout;

    public LinearLayout buttonLayout;

    public TextView infoText;

    public ChannelInfoDialog(Context context) {
        super(context);
    }

    // Menampilkan informasi channel di dialog
    public final void showChannel(
        int channelNumber,
        String nameHtml,
        String infoHtml,
        boolean showManage,
        boolean showPrivate,
        String imageUrl
    ) {
        // Jalankan update UI di thread utama
        this.activity.runOnUiThread(new ChannelInfoUpdater(this, showManage, showPrivate, imageUrl, channelNumber, nameHtml, infoHtml));
    }
}
