/*
 * Handles taps on the mail screen, with mode choosing the action: revealing the password fields,
 * sending a forgot-password request, opening the terms or privacy page, or validating and sending
 * the registration form. The two request paths check inputs in a fixed order and stop at the first
 * failure, then swap the form for the loader and post a multipart form through OkHttp
 * asynchronously. The reply reaches HttpReplyCallback with this listener as sender, and the reply
 * runnables cast it back to reach the activity.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.session.Tls12Compat;
import android.text.Html;
import android.text.InputType;
import android.view.View;

import androidx.emoji2.text.HttpReplyCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import net.quarerio.MailActivity;
import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;

public final class MailClickListener implements View.OnClickListener {

    public final int mode;
    public final MailActivity activity;

    public MailClickListener(MailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // mode 0: show password text, 1: forgot password, 2: terms, 3: privacy, otherwise: register
    @Override
    public void onClick(View v) {
        if (mode == 0) {
            activity.showTextImage.setVisibility(View.GONE);
            // Plain text with the visible-password variation: the typed text shows unmasked.
            activity.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.passwordConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.passwordConfirmInput.setPadding(activity.passwordInput.getPaddingLeft(),
                    activity.passwordInput.getPaddingTop(),
                    activity.passwordInput.getPaddingLeft(),
                    activity.passwordInput.getPaddingBottom());
            activity.passwordInput.setHint("abcdefg");
            activity.passwordConfirmInput.setHint("abcdefg");
            return;
        }
        if (mode == 1) {
            // The previous error, focus and info line are cleared first, so a new attempt starts
            // from a blank state.
            activity.forgotEmailInput.setError(null);
            activity.forgotEmailInput.clearFocus();
            activity.forgotInfoText.setVisibility(View.GONE);

            // The length check runs before the format check, so "a@b" (3 characters) gets the
            // too-short message rather than the format one.
            if (activity.forgotEmailInput.getText().toString().length() < 4) {
                activity.forgotEmailInput.requestFocus();
                activity.forgotEmailInput.setError("Alamat email terlalu pendek");
                return;
            }
            if (!MailActivity.isValidEmail(activity.forgotEmailInput.getText().toString())) {
                activity.forgotEmailInput.requestFocus();
                activity.forgotEmailInput.setError("Format alamat email salah");
                return;
            }

            // The form is hidden before the call is queued; the reply runnables hide the loader
            // and show either the form or the success panel again.
            activity.loadLayout.setVisibility(View.VISIBLE);
            activity.forgotLayout.setVisibility(View.GONE);

            // A new client is built on every tap, with 20-second connect and read timeouts; a
            // timeout reaches the callback as a failure instead of blocking the UI.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20L, TimeUnit.SECONDS);
            builder.readTimeout(20L, TimeUnit.SECONDS);
            Tls12Compat.apply(builder);
            OkHttpClient client = builder.build();

            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            formBuilder.setType(MultipartBody.FORM);
            formBuilder.addFormDataPart("mail", activity.forgotEmailInput.getText().toString());
            formBuilder.addFormDataPart("protect", RunConfig.protectString);
            MultipartBody formBody = formBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(HostConfig.forgot);
            requestBuilder.method("POST", formBody);
            // The call is kept on the activity as forgotTask, so the activity holds the live
            // request.
            activity.forgotTask = client.newCall(requestBuilder.build());
            // enqueue returns at once and runs the request on OkHttp's threads; FORGOT_PASSWORD
            // tells the callback which reply handling to use.
            activity.forgotTask.enqueue(new HttpReplyCallback(HttpReplyCallback.FORGOT_PASSWORD, this));
            return;
        }
        if (mode == 2) {
            // Opens the page in whatever app handles ACTION_VIEW for the URL; startActivity throws
            // ActivityNotFoundException when no such app exists.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(HostConfig.terms));
            activity.startActivity(browserIntent);
            return;
        }
        if (mode == 3) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(HostConfig.getPrivacy()));
            activity.startActivity(browserIntent);
            return;
        }

        // Registration path: every error mark, focus and the info line are reset before the
        // checks, so only the first failing field is marked.
        activity.nameInput.setError(null);
        activity.emailInput.setError(null);
        activity.passwordInput.setError(null);
        activity.passwordConfirmInput.setError(null);
        activity.nameInput.clearFocus();
        activity.emailInput.clearFocus();
        activity.passwordInput.clearFocus();
        activity.passwordConfirmInput.clearFocus();
        activity.agreeCheckBox.setError(null);
        activity.infoText.setVisibility(View.GONE);

        if (activity.nameInput.getText().toString().length() < 4) {
            activity.nameInput.requestFocus();
            activity.nameInput.setError("Nama terlalu pendek");
            return;
        }
        String name = activity.nameInput.getText().toString();
        // Counts characters found in the 53-character set of letters and space. Any other
        // character leaves check below the length: for "Ana 1", check is 4 and the length is 5.
        int check = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            for (int j = 0; j < 53; j++) {
                if (c == "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(j)) {
                    check++;
                    break;
                }
            }
        }
        if (check != name.length()) {
            activity.nameInput.requestFocus();
            activity.nameInput.setError("Nama hanya boleh menggunakan huruf A sampai Z saja");
            return;
        }

        if (activity.emailInput.getText().toString().length() < 4) {
            activity.emailInput.requestFocus();
            activity.emailInput.setError("Mail terlalu pendek");
            return;
        }
        if (!MailActivity.isValidEmail(activity.emailInput.getText().toString())) {
            activity.emailInput.requestFocus();
            activity.emailInput.setError("Format mail tidak benar");
            return;
        }

        // Passwords need at least 5 characters, and the confirm field must then match exactly,
        // case included.
        if (activity.passwordInput.getText().toString().length() < 5) {
            activity.passwordInput.requestFocus();
            activity.passwordInput.setError("Sandi terlalu pendek. Minimal 5 huruf");
            return;
        }

        if (!activity.passwordConfirmInput.getText().toString().equals
                (activity.passwordInput.getText().toString())) {
            activity.passwordConfirmInput.requestFocus();
            activity.passwordConfirmInput.setError("Kata Sandi tidak sama");
            return;
        }

        // The checkbox gets an error mark, and the info line says both documents must be accepted.
        if (!activity.agreeCheckBox.isChecked()) {
            activity.agreeCheckBox.setError("error");
            activity.infoText.setVisibility(View.VISIBLE);
            activity.infoText.setText(Html.fromHtml("<font color='red'>Anda harus menyetujui <b>Syarat dan Ketentuan</b> serta <b>Kebijakan Privasi</b> aplikasi QuareRio</font>"));
            return;
        }

        activity.registerScroll.setVisibility(View.GONE);
        activity.loadLayout.setVisibility(View.VISIBLE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        Tls12Compat.apply(builder);
        OkHttpClient client = builder.build();

        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        // The fields go out as name, mail and sandi plus the protect value; the reply is handled
        // with the REGISTER code and this listener as sender.
        formBuilder.addFormDataPart("name", activity.nameInput.getText().toString());
        formBuilder.addFormDataPart("mail", activity.emailInput.getText().toString());
        formBuilder.addFormDataPart("sandi", activity.passwordInput.getText().toString());
        formBuilder.addFormDataPart("protect", RunConfig.protectString);
        MultipartBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(HostConfig.reg);
        requestBuilder.method("POST", formBody);
        activity.loginTask = client.newCall(requestBuilder.build());
        activity.loginTask.enqueue(new HttpReplyCallback(HttpReplyCallback.REGISTER, this));
    }
}
