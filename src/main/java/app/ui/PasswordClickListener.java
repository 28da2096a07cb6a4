/*
 * Handles clicks on the LoginDialog password form, chosen by mode. Mode 1 dismisses the dialog,
 * mode 0 reveals both password fields as plain text, and any other value validates the form and
 * posts the new password. The post runs asynchronously through OkHttp, and its reply goes to an
 * HttpReplyCallback built with this listener. PasswordStatusUpdater then reaches the dialog
 * through that listener. The loading panel shown here stays until the reply handling swaps it for
 * the success panel or the entry panel.
 */
package app.ui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.emoji2.text.HttpReplyCallback;

import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class PasswordClickListener implements View.OnClickListener {
  public final int mode;
  public final LoginDialog dialog;

  public PasswordClickListener(LoginDialog dialog, int mode) {
    this.mode = mode;
    this.dialog = dialog;
  }

  @Override // android.view.View.OnClickListener
  public void onClick(View v) {
    switch (this.mode) {
      case 1:
        this.dialog.dismiss();
        break;
      case 0:
        LoginDialog dialog = this.dialog;
        // The show-password button hides itself, so the reveal happens once.
        dialog.showPasswordButton.setVisibility(View.GONE);
        EditText passwordInput = dialog.passwordInput;
        // The visible-password variation of the text class is applied to both fields.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        EditText passwordConfirmInput = dialog.passwordConfirmInput;
        passwordConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Right padding is copied from the left, not the right, of passwordInput.
        passwordConfirmInput.setPadding(
            passwordInput.getPaddingLeft(),
            passwordInput.getPaddingTop(),
            passwordInput.getPaddingLeft(),
            passwordInput.getPaddingBottom());
        // With the text visible, both hints switch to the same plain sample.
        passwordInput.setHint("abcdefg");
        passwordConfirmInput.setHint("abcdefg");
        break;
      default:
        LoginDialog passwordDialog = this.dialog;
        EditText passwordField = passwordDialog.passwordInput;
        // Earlier errors, focus and the message view are cleared before checking again.
        passwordField.setError(null);
        EditText confirmField = passwordDialog.passwordConfirmInput;
        confirmField.setError(null);
        passwordField.clearFocus();
        confirmField.clearFocus();
        passwordDialog.messageView.setVisibility(View.GONE);
        String text = passwordField.getText().toString();
        // The minimum is 5 characters: "abcd" fails here, while "abcde" with a matching
        // confirmation passes.
        if (text.length() < 5) {
          passwordField.setError("Sandi terlalu pendek. Minimal 5 huruf");
          passwordField.requestFocus();
        } else if (!confirmField.getText().toString().equals(text)) {
          confirmField.requestFocus();
          confirmField.setError("Kata Sandi tidak sama");
        } else {
          // The form gives way to the loading panel before the request is queued. onClick returns
          // at once, and the reply arrives later.
          passwordDialog.loadLayout.setVisibility(View.VISIBLE);
          passwordDialog.entryLayout.setVisibility(View.GONE);
          OkHttpClient.Builder builder = new OkHttpClient.Builder();
          builder.connectTimeout(20L, TimeUnit.SECONDS);
          builder.readTimeout(20L, TimeUnit.SECONDS);
          android.support.v4.media.session.Tls12Compat.apply(builder);
          OkHttpClient client = builder.build();
          MultipartBody.Builder form = new MultipartBody.Builder();
          form.setType(MultipartBody.FORM);
          // The form parts are sandi for the new password, data for the stored edata value and
          // protect for RunConfig.protectString.
          form.addFormDataPart("sandi", passwordField.getText().toString());
          form.addFormDataPart("data", passwordDialog.settings.dataSave.gString("edata"));
          form.addFormDataPart("protect", RunConfig.protectString);
          MultipartBody body = form.build();
          Request.Builder request = new Request.Builder();
          request.url(HostConfig.sandi);
          request.method("POST", body);
          client.newCall(request.build()).enqueue(
                  new HttpReplyCallback(HttpReplyCallback.CHANGE_PASSWORD, this));
        }
        break;
    }
  }
}
