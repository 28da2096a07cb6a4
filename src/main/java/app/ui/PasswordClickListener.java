package app.ui;

import android.view.View;
import android.widget.EditText;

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
    // Mode 1 closes the dialog, 0 switches the fields to plain visible text, any other mode
    // submits.
    switch (this.mode) {
      case 1:
        this.dialog.dismiss();
        break;
      case 0:
        LoginDialog dialog = this.dialog;
        dialog.logoView.setVisibility(View.GONE);
        EditText emailInput = dialog.emailInput;
        // 145 is the text class with the visible-password variation, applied to both fields.
        emailInput.setInputType(145);
        EditText passwordInput = dialog.passwordInput;
        passwordInput.setInputType(145);
        // Right padding is copied from the left, not the right, of emailInput.
        passwordInput.setPadding(
            emailInput.getPaddingLeft(),
            emailInput.getPaddingTop(),
            emailInput.getPaddingLeft(),
            emailInput.getPaddingBottom());
        emailInput.setHint("abcdefg");
        passwordInput.setHint("abcdefg");
        break;
      default:
        LoginDialog loginDialog = this.dialog;
        EditText emailField = loginDialog.emailInput;
        emailField.setError((CharSequence) null);
        EditText passwordField = loginDialog.passwordInput;
        passwordField.setError((CharSequence) null);
        emailField.clearFocus();
        passwordField.clearFocus();
        loginDialog.messageView.setVisibility(View.GONE);
        String text = emailField.getText().toString();
        // Under 5 characters fails before the match check, so only one error shows at a time.
        if (text.length() < 5) {
          emailField.setError("Sandi terlalu pendek. Minimal 5 huruf");
          emailField.requestFocus();
        } else if (!passwordField.getText().toString().equals(text)) {
          passwordField.requestFocus();
          passwordField.setError("Kata Sandi tidak sama");
        } else {
          loginDialog.emailLayout.setVisibility(0);
          loginDialog.passwordLayout.setVisibility(View.GONE);
          OkHttpClient.Builder builder = new OkHttpClient.Builder();
          // Timeouts of 20 are set on the builder before the client is built from it.
          builder.connectTimeout(20L, TimeUnit.SECONDS);
          builder.readTimeout(20L, TimeUnit.SECONDS);
          android.support.v4.media.session.Tls12Compat.apply(builder);
          OkHttpClient client = builder.build();
          MultipartBody.Builder form = new MultipartBody.Builder();
          form.setType(MultipartBody.FORM);
          form.addFormDataPart("sandi", emailField.getText().toString());
          // The stored "edata" value is sent along with the new password.
          form.addFormDataPart("data", loginDialog.settings.dataSave.gString("edata"));
          form.addFormDataPart("protect", RunConfig.protectString);
          MultipartBody body = form.build();
          Request.Builder request = new Request.Builder();
          request.url(HostConfig.sandi);
          request.method("POST", body);
          client.newCall(request.build()).enqueue(
                  new androidx.emoji2.text.l_2(11, this));
        }
        break;
    }
  }
}
