/*
 * Click handler for the theme dialog: action 0 reloads the theme list, and any other action
 * installs the theme whose id is typed in the custom field. The install path rejects empty input,
 * shows a non-cancelable loading alert with a Batal button, and posts the id to the theme host.
 * The pending call is kept in the dialog's themeRequest, and its reply goes to an
 * HttpReplyCallback tagged INSTALL_THEME with this listener as its sender.
 * ThemeInstallAlertDismisser uses that sender to find the dialog again.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.media.session.Tls12Compat;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.emoji2.text.HttpReplyCallback;

import net.quarerio.R;
import net.quarerio.data.HostConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ThemeInstallListener implements View.OnClickListener {
    public final ThemeDialog owner;
    public final int action;

    public ThemeInstallListener(ThemeDialog owner, int action){
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v){
        switch(action){
            case 0: {
                owner.loadThemes();
                break;
            }
            default: {
                final ThemeDialog dialog = owner;
                final Activity settingsActivity = dialog.setting;
                final EditText input = dialog.customEdit;
                Editable idText = input.getText();
                // Only an empty field is rejected; whitespace-only input still passes.
                if (idText.toString().length() == 0) {
                    input.setError("Tidak boleh kosong");
                    input.requestFocus();
                }
                else{
                    // The flag is cleared for every new request, so a value left by an earlier
                    // cancel is gone.
                    dialog.cancelled = false;
                    // While the activity is finishing no alert is built and dialog.alert keeps its
                    // earlier value, but the request is still sent.
                    if (!settingsActivity.isFinishing()) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(settingsActivity);
                        adb.setView(R.layout.view_loading);
                        adb.setCancelable(false);
                        // The Batal button is handled by DialogClickHandler with code 1 and this
                        // listener.
                        adb.setNegativeButton("Batal", new DialogClickHandler(1, this));
                        dialog.alert = adb.show();
                    }
                    OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
                    httpBuilder.connectTimeout(20L, TimeUnit.SECONDS);
                    httpBuilder.readTimeout(20L, TimeUnit.SECONDS);
                    Tls12Compat.apply(httpBuilder);
                    OkHttpClient client = httpBuilder.build();
                    MultipartBody.Builder formBuilder = new MultipartBody.Builder();
                    formBuilder.setType(MultipartBody.FORM);
                    formBuilder.addFormDataPart("install", idText.toString());
                    MultipartBody formBody = formBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.method("POST", formBody);
                    requestBuilder.url(HostConfig.theme);
                    // The Call is stored on the dialog before enqueue, so the dialog holds a
                    // handle to the request while it runs.
                    dialog.themeRequest = client.newCall(requestBuilder.build());

                    dialog.themeRequest.enqueue(new HttpReplyCallback(HttpReplyCallback.INSTALL_THEME, this));
                }
            }
        }
    }
}
