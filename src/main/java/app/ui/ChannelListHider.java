/*
 * Runnable that changes the channel list dialog's views. Action 0 hides the title and photo,
 * action 1 hides the progress bar, and any other action removes every row and hides the progress
 * bar.
 */
package app.ui;

import android.view.View;

public final class ChannelListHider implements Runnable {

    public final int action;
    public final ChannelListDialog dialog;

    public ChannelListHider(ChannelListDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void run() {

        if (action == 0) {
            ChannelListDialog d = dialog;
            d.titleView.setVisibility(View.GONE);
            d.photoView.setVisibility(View.GONE);
        } else if (action == 1) {
            dialog.progressBar.setVisibility(View.GONE);
        } else {
            ChannelListDialog d = dialog;
            d.container.removeAllViews();
            d.progressBar.setVisibility(View.GONE);
        }
    }
}
