/*
 * Applies the server's JSON reply to a registration attempt on the UI thread. Mode 0 swaps the
 * form and loader for a success panel filled from "title" and "msg". Any other mode brings the
 * form back and marks the field that the server named in "focus" with the "msg" text.
 */
package app.ui.handlers;

import android.text.Html;
import android.view.View;

import androidx.emoji2.text.HttpReplyCallback;

import net.quarerio.MailActivity;

import org.json.JSONObject;

public final class JsonResponseRunnable implements Runnable {
    public final int mode;
    public final HttpReplyCallback source;
    public final JSONObject payload;

    public JsonResponseRunnable(HttpReplyCallback source, JSONObject payload, int mode) {
        this.mode = mode;
        this.source = source;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (mode == 0) {
            // source.sender must be the MailClickListener that sent the request, or the cast
            // throws.
            MailActivity activity = ((MailClickListener) source.sender).activity;
            activity.registerScroll.setVisibility(View.GONE);
            activity.loadLayout.setVisibility(View.GONE);
            activity.titleText.setText(Html.fromHtml(payload.optString("title")));
            activity.messageText.setText(Html.fromHtml(payload.optString("msg")));
            activity.successLayout.setVisibility(View.VISIBLE);
            return;
        }
        MailActivity activity = ((MailClickListener) source.sender).activity;
        activity.registerScroll.setVisibility(View.VISIBLE);
        activity.loadLayout.setVisibility(View.GONE);
        // optString gives an empty string for a missing key, so a reply without "info" hides the
        // line.
        if (payload.optString("info").length() > 0) {
            activity.infoText.setVisibility(View.VISIBLE);
            activity.infoText.setText(Html.fromHtml(payload.optString("info")));
        } else {
            activity.infoText.setVisibility(View.GONE);
        }
        // Values other than name, mail, sandi or remove, including a missing key, leave every
        // field untouched; remove clears focus from all four inputs without showing an error.
        if (payload.optString("focus").equals("name")) {
            activity.nameInput.requestFocus();
            activity.nameInput.setError(payload.optString("msg"));
        } else if (payload.optString("focus").equals("mail")) {
            activity.emailInput.requestFocus();
            activity.emailInput.setError(payload.optString("msg"));
        } else if (payload.optString("focus").equals("sandi")) {
            activity.passwordInput.requestFocus();
            activity.passwordInput.setError(payload.optString("msg"));
        } else if (payload.optString("focus").equals("remove")) {
            activity.nameInput.clearFocus();
            activity.emailInput.clearFocus();
            activity.passwordInput.clearFocus();
            activity.passwordConfirmInput.clearFocus();
        }
    }
}
