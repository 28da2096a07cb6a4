package app.ui;

import android.content.DialogInterface;

public final class ChannelInfoCancelListener implements DialogInterface.OnCancelListener {

    public final ChatListDialog dialog;

    public ChannelInfoCancelListener(ChatListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        // Cancelling is routed through ChatListUpdater with action 2, which dismisses the
        // progress dialog, clears the activity's chatListDialog and resets RunConfig.uiUniq.
        ChatListDialog cl = this.dialog;

        // Tutup dialog dan reset state UI di UI thread
        cl.activity.runOnUiThread(new ChatListUpdater(cl, 2));
    }
}
