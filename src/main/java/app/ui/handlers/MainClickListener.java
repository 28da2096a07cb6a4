/*
 * Handles taps on the main screen's controls, chosen by mode: 0 opens the channel list dialog and
 * requests its contents, 1 starts the service or asks before stopping it, 2 and 3 step the channel
 * up or down, and any other value exits the app. Channel taps are refused while a channel change
 * is awaited or a scan runs. The up and down taps also give way to the long-press flags that
 * MainLongClickListener sets.
 */
package app.ui.handlers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.ui.DialogItemClickListener;
import app.ui.ChannelListDialog;
import app.ui.DialogCancelListener;
import app.ui.PopupDialog;
import tasks.ChannelListLoader;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.ChannelAction;

public final class MainClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int mode;

    public MainClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode     = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                final MainActivity activity = this.activity;
                // Both flags block opening, so no list is requested in the middle of a channel
                // change or scan; an earlier list dialog and toast are cleared before the new one
                // is built.
                if (activity.socketClient.waitChangeChannel || activity.scanning) return;
                if (activity.channelListDialog != null) activity.channelListDialog.dismiss();
                if (activity.currentToast != null) activity.currentToast.cancel();
                ChannelListDialog dialog = new ChannelListDialog(activity);
                dialog.activity         = activity;
                // Per-dialog state starts empty: no pending channel and zero retries.
                dialog.pendingChannel   = "";
                dialog.retryCount       = 0;
                // No title: it must be requested before setContentView or the window throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Fully transparent, so only the layout's own background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_channel_list);
                dialog.titleView    = dialog.findViewById(R.id.banner);
                ImageView img       = dialog.findViewById(R.id.banner_image);
                dialog.photoView    = img;
                dialog.container    = dialog.findViewById(R.id.dialog_channel_list_channel);
                dialog.progressBar  = dialog.findViewById(R.id.progressBar);
                img.setAdjustViewBounds(true);
                // Dismiss listener mode 4 is tied to this dialog; the banner loader runs only when
                // the activity has a banner source.
                dialog.setOnDismissListener(new DialogDismissListener(4, dialog));
                if (activity.bannerSource != null) {
                    activity.runOnUiThread(new ChannelListLoader(dialog, activity.bannerSource, 3, false));
                }
                dialog.show();
                // Stored before the request goes out: the reader thread looks the reply's dialog up there.
                activity.channelListDialog = dialog;
                dialog.requestChannelList();
                return;
            }
            case 1: {
                final MainActivity activity = this.activity;
                // When stopped, a tap starts the service directly; stopping always goes through a
                // confirmation popup whose OK and cancel buttons carry their own listeners.
                if (!activity.serviceRunning) {
                    activity.setServiceRunning(true);
                    return;
                }
                PopupDialog popup = new PopupDialog(activity);
                popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setContentView(R.layout.dialog_off);
                popup.findViewById(R.id.dialog_off_ok)
                        .setOnClickListener(new DialogItemClickListener(popup, 4, activity));
                popup.findViewById(R.id.dialog_off_cancel)
                        .setOnClickListener(new DialogCancelListener(7, popup));
                popup.show();
                return;
            }
            case 2: {
                final MainActivity activity = this.activity;
                // The long-press handler returns false, so Android still delivers this click on
                // release; the flag that long press sets makes the click do nothing then.
                if (activity.upLongPressed) return;
                // pendingAction records the direction before moveChannel(true) moves up; mode 3
                // mirrors this with CHANNEL_DOWN and false.
                activity.pendingAction = ChannelAction.CHANNEL_UP;
                activity.statusOverlay.clear();
                activity.statusOverlay.statusText.setVisibility(View.VISIBLE);
                activity.statusOverlay.statusText.setText("memuat channel..");
                activity.statusOverlay.show();
                activity.moveChannel(true);
                return;
            }
            case 3: {
                final MainActivity activity = this.activity;
                if (activity.downLongPressed) return;
                activity.pendingAction = ChannelAction.CHANNEL_DOWN;
                activity.statusOverlay.clear();
                activity.statusOverlay.statusText.setVisibility(View.VISIBLE);
                activity.statusOverlay.statusText.setText("memuat channel..");
                activity.statusOverlay.show();
                activity.moveChannel(false);
                return;
            }
            default:
                // Mode 4 is what the exit button of the exit dialog built in MainRunnable uses.
                this.activity.exitApp();
        }
    }
}
