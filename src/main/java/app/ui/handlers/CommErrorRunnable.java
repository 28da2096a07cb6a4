package app.ui.handlers;

import android.text.Html;
import android.view.View;

import androidx.emoji2.text.l_2;

import net.quarerio.MailActivity;

/**
 * Runs on the UI thread after a failed password-reset request and puts the reset form back with an
 * error message.
 */
public final class CommErrorRunnable implements Runnable {

    public final int mode;
    public final l_2 source;

    public CommErrorRunnable(l_2 source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public void run() {
        if (mode == 0) {
            // source.b must hold the MailClickListener that started the request, or this cast
            // throws.
            MailActivity activity = ((MailClickListener) source.b).activity;
            activity.forgotInfoText.setText(Html.fromHtml("<font color='red'><b>Kesalahan komunikasi. Coba lagi.</b></font>"));
            activity.forgotInfoText.setVisibility(View.VISIBLE);
            activity.loadLayout.setVisibility(View.GONE);
            activity.forgotLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Every mode does the same as mode 0: show the error, hide the loader and bring back the
        // reset form.
        MailActivity activity = ((MailClickListener) source.b).activity;
        activity.forgotInfoText.setText(Html.fromHtml("<font color='red'><b>Kesalahan komunikasi. Coba lagi.</b></font>"));
        activity.forgotInfoText.setVisibility(View.VISIBLE);
        activity.loadLayout.setVisibility(View.GONE);
        activity.forgotLayout.setVisibility(View.VISIBLE);
    }
}
