/*
 * Runnable that updates a ThemeDialog's loading controls once a theme request ends; the owner
 * callback's sender is cast to ThemeDialog and the state code picks what is shown. Every branch
 * hides the progress bar. State 0 stops there, state 1 shows the more button with a load-more
 * label, and any other state shows it with a retry label.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

public final class ButtonStateUpdater implements Runnable {

    /**
     * 0 hides only the spinner, 1 offers more pages, 2 and any other value offer a retry;
     * ThemeDialog.loadThemes hid the button before the request started.
     */
    public final int state;
    public final androidx.emoji2.text.HttpReplyCallback owner;

    public ButtonStateUpdater(androidx.emoji2.text.HttpReplyCallback owner, int state) {
        this.state = state;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.state) {
            case 0: {
                // owner.sender must hold a ThemeDialog, or the cast fails.
                ThemeDialog dialog = (ThemeDialog) this.owner.sender;
                dialog.progressBar.setVisibility(View.GONE);
                
            } break;
            case 1: {
                ThemeDialog dialog = (ThemeDialog) this.owner.sender;
                
                dialog.progressBar.setVisibility(View.GONE);

                Button actionButton = dialog.moreButton;
                actionButton.setText("Muat Lebih Banyak");
                actionButton.setVisibility(View.VISIBLE);
            } break;
            case 2: {
                ThemeDialog dialog = (ThemeDialog) this.owner.sender;
                
                dialog.progressBar.setVisibility(View.GONE);

                Button actionButton = dialog.moreButton;
                actionButton.setText("Gagal Memuat. Coba Lagi");
                actionButton.setVisibility(View.VISIBLE);
            } break;
            default: {
                ThemeDialog dialog = (ThemeDialog) this.owner.sender;
                
                dialog.progressBar.setVisibility(View.GONE);

                Button actionButton = dialog.moreButton;
                actionButton.setText("Gagal Memuat. Coba Lagi");
                actionButton.setVisibility(View.VISIBLE);
            } break;
        }
    }
}
