/*
 * Handles long presses on the channel controls by mode: 0 starts a channel scan, while 1 and any
 * other value mark the up or down button as long-pressed and replace any showing popup with a new
 * PopupDialog of mode 0. Every branch returns false, so the normal click still follows on release.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.view.View;

import app.ui.PopupDialog;

import net.quarerio.MainActivity;

public final class MainLongClickListener implements View.OnLongClickListener {

    public final MainActivity activity;
    public final int mode;

    public MainLongClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode     = mode;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.mode) {
            case 0: {
                final MainActivity activity = this.activity;
                if (!activity.socketClient.waitChangeChannel) {
                    // scanning is set before the scan starts so that MainClickListener refuses the
                    // channel list meanwhile; nothing happens while a channel change is awaited.
                    activity.scanning = true;
                    activity.statusOverlay.clear();
                    activity.statusOverlay.statusText.setVisibility(View.VISIBLE);
                    activity.statusOverlay.statusText.setText("memindai channel..");
                    activity.statusOverlay.show();
                    activity.switchChannel(true);
                }
                return false;
            }
            case 1: {
                final MainActivity activity = this.activity;
                activity.upLongPressed = true;
                // Dismiss errors are ignored so the new popup is still created.
                try {
                    Dialog dialog = activity.popupDialog;
                    if (dialog != null && dialog.isShowing()) {
                        activity.popupDialog.dismiss();
                    }
                } catch (Exception ignored) { }
                activity.popupDialog = new PopupDialog(activity, 0);
                return false;
            }
            default: {
                final MainActivity activity = this.activity;
                activity.downLongPressed = true;
                try {
                    Dialog dialog = activity.popupDialog;
                    if (dialog != null && dialog.isShowing()) {
                        activity.popupDialog.dismiss();
                    }
                } catch (Exception ignored) { }
                activity.popupDialog = new PopupDialog(activity, 0);
                return false;
            }
        }
    }
}
