/*
 * Dialog that shows the paged channel list received over the activity's socket. requestChannelList
 * sends the first-page request under a fresh RunConfig.clistUniq. loadChannels later parses the
 * server's JSON array and posts one ChannelRowRunnable per entry to the UI thread; these runnables
 * use addChannelRow and addNextPageRow to fill container. ChannelListHider runnables handle the
 * progress bar and clearing. Rows and the next-page control route their clicks to
 * DialogItemClickListener.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.UUID;

import app.channel.ChannelRowRunnable;
import app.ui.handlers.ValueDisplayRunnable;
import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelListDialog extends Dialog {

    public MainActivity activity;
    public LinearLayout container;
    public ProgressBar progressBar;
    public TextView titleView;
    public ImageView photoView;
    /**
     * Counts calls to requestChannelList; nothing shown here resets it, so at most 20 requests go
     * out per dialog instance.
     */
    public int retryCount;
    public String pendingChannel;

    public ChannelListDialog(Context context) {
        super(context);
    }

    // Kirim permintaan daftar channel; tutup dialog bila sudah lebih dari 20 percobaan
    public final void requestChannelList() {
        // Counted before the check, so the 21st call dismisses instead of sending.
        retryCount++;

        if (retryCount > 20) {
            dismiss();
        } else {
            // The first dash-separated group of a random UUID, e.g. "1b4e28ba" from
            // "1b4e28ba-2fa1-11d2-883f-0016d3cca427", tags this request; later page requests reuse
            // it.
            RunConfig.clistUniq = UUID.randomUUID().toString().split("-")[0];
            try {
                JSONObject obj = new JSONObject();
                obj.put("clist", RunConfig.clistUniq);
                // id 0 and hal 0 ask for the first page; DialogItemClickListener sends later pages
                // with RunConfig.clistId and the page number.
                obj.put("id", 0);
                obj.put("hal", 0);
                activity.socketClient.write(obj.toString());
            } catch (Exception e) {
                // Nothing was sent, so no reply will come: the dialog closes with the error.
                dismiss();
                activity.showToast("Kesalahan komunikasi. Coba lagi.");
            }
        }
    }

    // Tambahkan baris channel ke list
    public final void addChannelRow(String channelId, String item, String subtitle, String info, int color) {
        // Inflated with a null parent, so the row gets its size only when it is added to container
        // at the end of the method.
        LinearLayout row = (LinearLayout) activity.inflater.inflate(R.layout.row_channel_list, null);

        TextView idView = (TextView) row.findViewById(R.id.row_channel_number);
        TextView itemView = (TextView) row.findViewById(R.id.row_channel_name);
        TextView subtitleView = (TextView) row.findViewById(R.id.row_channel_user_count);
        TextView infoView = (TextView) row.findViewById(R.id.row_channel_info);

        // Colors 2 to 7 choose a background for the number bar; any other value keeps the layout's
        // own background.
        if (color >= 2 && color <= 7) {
            LinearLayout colorBar = (LinearLayout) row.findViewById(R.id.row_channel_list_number_bg);
            if (color == 2) {
                colorBar.setBackgroundResource(R.drawable.channel_list_green);
            } else if (color == 3) {
                colorBar.setBackgroundResource(R.drawable.channel_list_blue);
            } else if (color == 4) {
                colorBar.setBackgroundResource(R.drawable.channel_list_skyblue);
            } else if (color == 5) {
                colorBar.setBackgroundResource(R.drawable.channel_list_pink);
            } else if (color == 6) {
                colorBar.setBackgroundResource(R.drawable.channel_list_yellow);
            } else if (color == 7) {
                colorBar.setBackgroundResource(R.drawable.channel_list_red);
            }
        }

        idView.setText(channelId);
        // Name and info are parsed as HTML; the channel number and subtitle are shown as plain
        // text.
        itemView.setText(Html.fromHtml(item));
        subtitleView.setText(subtitle);

        // An empty info string hides its TextView entirely instead of leaving a blank line.
        if (info.length() > 0) {
            infoView.setText(Html.fromHtml(info));
        } else {
            infoView.setVisibility(View.GONE);
        }

        // Action 1 makes a tap open the go-to or info choice for this channel number.
        row.setOnClickListener(new DialogItemClickListener(this, 1, channelId));
        container.addView(row);
    }

    // Jalankan pembaruan untuk halaman ini di UI thread
    public final void addNextPageRow(int page) {
        // Builds nothing itself: the page number goes to a ValueDisplayRunnable with action 3 on
        // the UI thread.
        activity.runOnUiThread(new ValueDisplayRunnable(this, page, 3));
    }

    // Bersihkan list channel di UI thread
    public final void clearList() {
        activity.runOnUiThread(new ChannelListHider(this, 2));
    }

    // Tampilkan daftar channel dari data JSON server
    public final void loadChannels(String data) {
        // The parsing runs on the calling thread; only the view work is posted.
        Activity act = activity;
        try {
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // A bad entry throws out of the loop, so rows already posted stay and the rest are
                // dropped.
                act.runOnUiThread(new ChannelRowRunnable(this, obj, 4, false));
            }
        } catch (Exception e) {
        }
        // Posted after the loop and outside the try, so the progress bar hides even when the data
        // fails to parse.
        act.runOnUiThread(new ChannelListHider(this, 1));
    }
}
