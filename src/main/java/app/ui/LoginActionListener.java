/*
 * Click handler for the welcome dialog, where the action code chooses the behaviour. 0 opens
 * MailActivity in forgot mode, 1 reveals the password, and 2 validates the email and password and
 * posts them to the sync host. 3 stores the chosen province and city and switches to the login
 * layout, and any other code dismisses the dialog and calls onSetupDone. The sign-in reply goes to
 * an HttpReplyCallback tagged SIGN_IN with this listener as its sender; ErrorMessageRunnable and
 * LoginResponseRunnable cast that sender back to reach the form.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.Tls12Compat;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.emoji2.text.HttpReplyCallback;

import net.quarerio.MailActivity;
import net.quarerio.MainActivity;
import net.quarerio.data.City;
import net.quarerio.data.HostConfig;
import net.quarerio.data.Province;
import net.quarerio.data.RunConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class LoginActionListener implements View.OnClickListener {
    public final int action;
    public final WelcomeDialog form;

    public LoginActionListener(WelcomeDialog form, int action) {
        this.action = action;
        this.form = form;
    }

    @Override
    public final void onClick(View v){
        switch(action){
            case 0: {
                Context context = form.activity;
                // The static flag is set before the Intent is sent, so it is already in place when
                // MailActivity starts.
                MailActivity.forgotMode = true;
                context.startActivity(new Intent(context, MailActivity.class));
                break;
            }
            case 1: {
                form.showPasswordButton.setVisibility(View.GONE);
                // The visible-password variation shows the typed characters as plain text.
                form.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // The right padding is set equal to the left padding now that the show button is
                // gone.
                form.passwordField.setPadding(form.passwordField.getPaddingLeft(), form.passwordField.getPaddingTop(), form.passwordField.getPaddingLeft(), form.passwordField.getPaddingBottom());
                form.passwordField.setHint("abcdefg");
                break;
            }
            case 2: {
                EditText input = form.emailField;
                final EditText password = form.passwordField;

                input.setEnabled(false);
                password.setEnabled(false);
                input.setEnabled(true);
                password.setEnabled(true);
                form.loginInfo.setVisibility(View.GONE);

                // The checks run in order and stop at the first failure, which puts the error on
                // that field and clears the other. For example, a 2-character email fails here
                // before the format check runs.
                if (input.getText().toString().length() <= 2){
                    input.requestFocus();
                    input.setError("Alamat email terlalu pendek");
                    password.setError(null);
                }
                else if (!MailActivity.isValidEmail(input.getText().toString())){
                    input.requestFocus();
                    input.setError("Format alamat email salah");
                    password.setError(null);
                }
                else if (password.getText().toString().length() < 5){
                    password.requestFocus();
                    password.setError("Sandi terlalu pendek. Minimal 5 huruf");
                    input.setError(null);
                }
                else {
                    form.updateViews(true, false);

                    // A new client is built for each attempt, with 20-second connect and read
                    // timeouts. Tls12Compat.apply works on the builder before build(), so its
                    // settings reach the client.
                    OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
                    httpBuilder.connectTimeout(20L, TimeUnit.SECONDS);
                    httpBuilder.readTimeout(20L, TimeUnit.SECONDS);
                    Tls12Compat.apply(httpBuilder);

                    OkHttpClient client = httpBuilder.build();
                    // The multipart form sends the email, the password and RunConfig.protectString
                    // as the fields mail, sandi and protect.
                    MultipartBody.Builder formBuilder = new MultipartBody.Builder();
                    formBuilder.setType(MultipartBody.FORM);
                    formBuilder.addFormDataPart("mail", input.getText().toString());
                    formBuilder.addFormDataPart("sandi", password.getText().toString());
                    formBuilder.addFormDataPart("protect", RunConfig.protectString);
                    MultipartBody formBody = formBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(HostConfig.sync);
                    requestBuilder.method("POST", formBody);

                    // enqueue returns at once, and OkHttp delivers the reply to HttpReplyCallback
                    // on a background thread.
                    client.newCall(requestBuilder.build()).enqueue(new HttpReplyCallback(HttpReplyCallback.SIGN_IN, this));
                }
                break;
            }
            case 3: {
                AdapterView provinceSpinner = form.provinceSpinner;
                AdapterView citySpinner = form.citySpinner;
                MainActivity activity = form.activity;

                int provinceId = 0, cityId = 0;
                String provinceName = "", cityName = "", locationText = "";

                // Position 0 of each spinner counts as no choice, so a toast asks for one and
                // nothing is saved.
                if (provinceSpinner.getSelectedItemPosition() == 0){
                    activity.showToast("Pilih salah satu <b>provinsi</b>");
                }
                else if (citySpinner.getSelectedItemPosition() == 0){
                    activity.showToast("Pilih salah satu <b>kota</b>");
                }
                else {
                    provinceName = provinceSpinner.getSelectedItem().toString();
                    // Each name is matched to the first entry with an equal name; if none matches,
                    // the id stays 0.
                    for (Province province : form.provinceCodes) {
                        if (province.name.equals(provinceName)) {
                            provinceId = province.id;
                            break;
                        }
                    }
                    cityName = citySpinner.getSelectedItem().toString();
                    for (City city : form.cityCodes) {
                        if (city.name.equals(cityName)) {
                            cityId = city.id;
                            break;
                        }
                    }

                    // For example, a found city "Bandung" in "Jawa Barat" gives "Bandung, Jawa
                    // Barat", while a city id of 0 gives just the province name.
                    locationText = cityId != 0 ? cityName + ", " + provinceName : provinceName;

                    // All five values are set with false as the last argument, and save() is then
                    // called once after them.
                    form.activity.dataSave.sString("name", "QuareRio", false);
                    form.activity.dataSave.sString("info", "", false);
                    form.activity.dataSave.sInt("province", provinceId, false);
                    form.activity.dataSave.sInt("city", cityId, false);
                    form.activity.dataSave.sString("location", locationText, false);
                    form.activity.dataSave.save();

                    form.locationLayout.setVisibility(View.GONE);
                    form.loginLayout.setVisibility(View.VISIBLE);

                    form.titleText.setText("Masuk");
                    // The name label is read back from dataSave, so it shows the value stored just
                    // above.
                    form.activity.nameText.setText(form.activity.dataSave.gString("name"));
                }
                break;
            }
            default: {
                // dismiss runs before onSetupDone, so if dismiss throws, the exception is
                // swallowed and onSetupDone is skipped.
                try {
                    form.dismiss();
                    form.activity.onSetupDone();
                } catch (Exception ignore){}
            }
        }
    }
}
