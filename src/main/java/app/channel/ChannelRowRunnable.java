package app.channel;

import android.view.View;

import app.ui.DialogItemClickListener;
import app.ui.ChannelListDialog;

import org.json.JSONObject;

/**
 * Adds one channel of the server's list ("clist" type "cd") to the channel list dialog: number
 * "ch", name "cname", user count "cuser", info "cinfo", colour "color" (2-7). A row with a "link"
 * opens that page instead of the channel menu.
 */
public final class ChannelRowRunnable implements Runnable {
    public final Object dialog;
    public final JSONObject data;
    public final int mode;
    public final boolean flag;

    public ChannelRowRunnable(ChannelListDialog dialog, JSONObject data, int mode, boolean flag) {
        this.dialog = dialog;
        this.data = data;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public void run() {
        ChannelListDialog list = (ChannelListDialog) dialog;
        String number = data.optString("ch");
        list.addChannelRow(number, data.optString("cname"), data.optString("cuser"), data.optString("cinfo"), data.optInt("color"));
        String link = data.optString("link");
        if (link.length() > 0) {
            // The row is taken as the container's last child, the one addChannelRow has just
            // added. This needs to run right after that add.
            View row = list.container.getChildAt(list.container.getChildCount() - 1);
            // Element 2 is the link that action 0 opens. Elements 0 and 1 are the number and name.
            row.setOnClickListener(new DialogItemClickListener(this, 0, new String[]{number, data.optString("cname"), link}));
        }
    }
}
