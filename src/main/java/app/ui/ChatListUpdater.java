/*
 * Runnable that changes the chat list dialog on the UI thread. Action 0 shows the status button,
 * action 1 hides it and empties the list, and any other action closes everything and resets the UI
 * session.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import net.quarerio.data.RunConfig;

public final class ChatListUpdater implements Runnable {

    public final int action;
    public final ChatListDialog dialog;

    public ChatListUpdater(ChatListDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Tampilkan tombol
                ((Button) dialog.statusView).setVisibility(View.VISIBLE);
                break;
            case 1:
                // Sembunyikan tombol dan kosongkan isi dialog
                ChatListDialog d1 = dialog;
                ((Button) d1.statusView).setVisibility(View.GONE);
                d1.listLayout.removeAllViews();
                break;
            default:
                // Tutup progress dan dialog, lalu reset state UI
                ChatListDialog d2 = dialog;
                try {
                    // If keyCallback is not a ProgressDialog the cast throws and the catch skips
                    // it, so closing still goes on.
                    Dialog pd = (ProgressDialog) d2.keyCallback;
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
                // Cleared before dismiss and outside its try, so the activity drops the dialog and
                // RunConfig.uiUniq is emptied even if dismiss fails.
                d2.activity.chatListDialog = null;
                RunConfig.uiUniq = "";
                try {
                    d2.dismiss();
                } catch (Exception e) {
                }
                break;
        }
    }
}
