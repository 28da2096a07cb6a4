/*
 * Runnable that adds action 0 or removes any other action the Ui's view in the chat list dialog's
 * list layout. It is meant to be posted to the UI thread.
 */
package app.ui;

import net.quarerio.data.Ui;

public final class ChannelInfoViewUpdater implements Runnable {

    public final int action;
    public final ChatListDialog dialog;
    public final Ui ui;

    public ChannelInfoViewUpdater(ChatListDialog dialog, Ui ui, int action) {
        this.action = action;
        this.dialog = dialog;
        this.ui = ui;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The dialog is read back from the activity rather than the stored field; once
                // ChatListUpdater clears activity.chatListDialog on close, the change is skipped.
                ChatListDialog cl1 = dialog.activity.chatListDialog;
                if (cl1 != null) {
                    cl1.listLayout.addView(ui.getView());
                }
                break;
            default:
                ChatListDialog cl2 = dialog.activity.chatListDialog;
                if (cl2 != null) {
                    cl2.listLayout.removeView(ui.getView());
                }
                break;
        }
    }
}
