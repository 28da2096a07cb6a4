package app.ui.handlers;

import android.text.Html;
import android.view.View;

import androidx.emoji2.text.HttpReplyCallback;

import net.quarerio.MailActivity;

import org.json.JSONObject;

/**
 * Runs on the UI thread after a password-reset request: mode 1 shows the server's success reply,
 * mode 2 its refusal above the form, any other mode puts the form back with a communication error.
 */
public final class CommErrorRunnable implements Runnable {

    public final int mode;
    public final HttpReplyCallback source;
    public final JSONObject payload;

    public CommErrorRunnable(HttpReplyCallback source, int mode) {
        this(source, null, mode);
    }

    public CommErrorRunnable(HttpReplyCallback source, JSONObject payload, int mode) {
        this.mode = mode;
        this.source = source;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (mode == 0) {
            // source.sender must hold the MailClickListener that started the request, or this cast
            // throws.
            MailActivity activity = ((MailClickListener) source.sender).activity;
            activity.forgotInfoText.setText(Html.fromHtml("<font color='red'><b>Kesalahan komunikasi. Coba lagi.</b></font>"));
            activity.forgotInfoText.setVisibility(View.VISIBLE);
            activity.loadLayout.setVisibility(View.GONE);
            activity.forgotLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (payload != null) {
            MailActivity activity = ((MailClickListener) source.sender).activity;
            activity.loadLayout.setVisibility(View.GONE);
            if (mode == 1) {
                activity.titleText.setText(Html.fromHtml(payload.optString("title")));
                activity.messageText.setText(Html.fromHtml(payload.optString("msg")));
                activity.successLayout.setVisibility(View.VISIBLE);
            } else {
                activity.forgotInfoText.setText(Html.fromHtml("<font color='red'><b>" + payload.optString("msg") + "</b></font>"));
                activity.forgotInfoText.setVisibility(View.VISIBLE);
                activity.forgotLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Without a reply every mode does the same as mode 0: show the error, hide the loader and
        // bring back the reset form.
        MailActivity activity = ((MailClickListener) source.sender).activity;
        activity.forgotInfoText.setText(Html.fromHtml("<font color='red'><b>Kesalahan komunikasi. Coba lagi.</b></font>"));
        activity.forgotInfoText.setVisibility(View.VISIBLE);
        activity.loadLayout.setVisibility(View.GONE);
        activity.forgotLayout.setVisibility(View.VISIBLE);
    }
}
