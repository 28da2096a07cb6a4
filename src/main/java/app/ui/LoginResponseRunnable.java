/*
 * Shows a sign-in server reply on the welcome form, reached by casting the callback's sender to
 * LoginActionListener. Action 0 sets the reply's msg as an error on the email field and action 1
 * sets it on the password field. Any other action shows the reply's info as HTML in the info line.
 */
package app.ui;

import android.text.Html;
import android.view.View;

import androidx.emoji2.text.HttpReplyCallback;

import org.json.JSONObject;

public final class LoginResponseRunnable implements Runnable {
    public final int action;
    public final HttpReplyCallback listener;
    public final JSONObject response;

    public LoginResponseRunnable(HttpReplyCallback listener, JSONObject response, int action){
        this.action = action;
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run(){
        final WelcomeDialog form;
        switch(action){
            case 0: {
                form = ((LoginActionListener) listener.sender).form;
                form.emailField.requestFocus();
                // optString returns an empty string when msg is absent, so this never fails on a
                // missing key.
                form.emailField.setError(response.optString("msg"));
                form.passwordField.setError(null);
                break;
            }
            case 1: {
                form = ((LoginActionListener) listener.sender).form;
                form.passwordField.requestFocus();
                form.passwordField.setError(response.optString("msg"));
                form.emailField.setError(null);
                break;
            }
            default: {
                form = ((LoginActionListener) listener.sender).form;
                // Here the field read is info, not msg.
                form.loginInfo.setText(Html.fromHtml(response.optString("info")));
                form.loginInfo.setVisibility(View.VISIBLE);
            }
        }
    }
}
