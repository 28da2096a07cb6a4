/*
 * Updates the login form's info line when run, reaching the form by casting the reply callback's
 * sender to LoginActionListener; a sender of any other type throws ClassCastException. Action 0
 * hides the line, and any other action shows a bold red communication-error message.
 */
package app.ui;

import android.text.Html;
import android.view.View;

import androidx.emoji2.text.HttpReplyCallback;

public final class ErrorMessageRunnable implements Runnable {
    public final int action;
    public final HttpReplyCallback listener;

    public ErrorMessageRunnable(HttpReplyCallback listener, int action){
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void run(){
        final WelcomeDialog form;
        switch(action){
            case 0: {
                ((LoginActionListener) listener.sender).form.loginInfo.setVisibility(View.GONE);
                break;
            }
            case 1: {
                form = ((LoginActionListener) listener.sender).form;
                // Html.fromHtml turns the markup into styled text so the message appears red and
                // bold.
                form.loginInfo.setText(Html.fromHtml("<font color='red'><b>Kesalahan komunikasi. Coba lagi.</b><font>"));
                form.loginInfo.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                form = ((LoginActionListener) listener.sender).form;
                form.loginInfo.setText(Html.fromHtml("<font color='red'><b>Kesalahan komunikasi. Coba lagi.</b><font>"));
                form.loginInfo.setVisibility(View.VISIBLE);
            }
        }
    }
}
