/*
 * Restores the registration form on the UI thread after a request ends without a usable reply: the
 * loader is hidden and the form shown again, with a red communication-error line for every mode
 * except 1 and 2.
 */
package app.ui.handlers;

import android.text.Html;
import android.view.View;

import androidx.emoji2.text.HttpReplyCallback;

import net.quarerio.MailActivity;

public final class UiUpdateRunnable implements Runnable {

    public final int mode;
    public final HttpReplyCallback source;

    public UiUpdateRunnable(HttpReplyCallback source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public void run() {
        if (mode == 0) {
            // source.sender must be the MailClickListener that sent the request; otherwise the
            // cast throws.
            MailActivity activity = ((MailClickListener) source.sender).activity;
            activity.registerScroll.setVisibility(View.VISIBLE);
            activity.loadLayout.setVisibility(View.GONE);
            activity.infoText.setText(Html.fromHtml("<font color='red'><b>Kesalahan komunikasi. Coba lagi.</b></font>"));
            activity.infoText.setVisibility(View.VISIBLE);
            return;
        }
        // Modes 1 and 2 bring the form back without touching infoText, so the info line keeps
        // whatever state it had.
        if (mode == 1) {
            MailActivity activity = ((MailClickListener) source.sender).activity;
            activity.registerScroll.setVisibility(View.VISIBLE);
            activity.loadLayout.setVisibility(View.GONE);
            return;
        }
        if (mode == 2) {
            MailActivity activity = ((MailClickListener) source.sender).activity;
            activity.registerScroll.setVisibility(View.VISIBLE);
            activity.loadLayout.setVisibility(View.GONE);
            return;
        }
        // Any other mode restores the form as mode 0 does, with the same error text.
        MailActivity activity = ((MailClickListener) source.sender).activity;
        activity.registerScroll.setVisibility(View.VISIBLE);
        activity.loadLayout.setVisibility(View.GONE);
        activity.infoText.setText(Html.fromHtml("<font color='red'><b>Kesalahan komunikasi. Coba lagi.</b></font>"));
        activity.infoText.setVisibility(View.VISIBLE);
    }
}
