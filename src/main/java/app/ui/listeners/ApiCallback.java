/*
 * Handles the replies of OkHttp calls started from Setting, with mode choosing the request kind: 0
 * stores a new profile picture value, 1 fills a word list, and any other value treats an ok status
 * as success, sets RunConfig flags and closes Setting. OkHttp runs these callbacks off the main
 * thread, so view changes are posted through runOnUiThread as an ImageUpdateTask, ErrorDialogTask
 * or PostedTask that reads back this callback's setting. Every body read and JSON parse is
 * wrapped, so a bad reply never throws out of the callback.
 */
package app.ui.listeners;

import android.app.Activity;

import androidx.activity.PostedTask;

import java.io.IOException;

import net.quarerio.data.RunConfig;
import net.quarerio.z.Setting;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public final class ApiCallback implements Callback {
    public final int mode;
    public final Setting setting;

    public ApiCallback(final Setting setting, final int mode) {
        this.mode = mode;
        this.setting = setting;
    }

    @Override
    public final void onFailure(final Call call, final IOException error) {

        switch (mode) {

            case 0:

                // On a network failure for the picture request, ImageUpdateTask mode 0 only hides
                // the progress view and shows the picture view again, keeping the old image.
                ImageUpdateTask task = new ImageUpdateTask(this, 0);
                setting.runOnUiThread(task);

                break;

            case 1:

                try {
                    // Any exception from dismissing is ignored, so the failure path never throws.
                    setting.wordListDialog.dismiss();
                } catch (Exception e) {
                    // Empty
                }

                break;

            default: {

                ErrorDialogTask task1 = new ErrorDialogTask(this, 0);
                setting.runOnUiThread(task1);

                break;
            }
        }
    }

    @Override
    public final void onResponse(final Call call, final Response response) {

        switch (mode) {

            case 0: {
                final Setting setting1 = setting;
                String responseText = "";

                try {
                    // If reading the body fails, the text stays empty, which makes the JSONObject
                    // constructor below throw, so no picture is saved.
                    responseText = response.body().string();
                } catch (Exception e) {
                    // Empty
                }

                try {

                    final JSONObject obj = new JSONObject(responseText);

                    if (obj.optString("status").equals("ok")) {
                        setting1.dataSave.sString("pic", obj.optString("pic"), true);
                    }
                } catch (Exception e) {
                    // Empty
                }

                // Posted whatever the outcome; mode 1 reloads the view from the stored pic value,
                // new or old.
                ImageUpdateTask task1 = new ImageUpdateTask(this, 1);
                setting1.runOnUiThread(task1);

                break;
            }

            case 1: {
                final Setting setting1 = setting;
                String responseText = "";

                try {
                    responseText = response.body().string();
                } catch (Exception e) {
                    // Empty
                }

                try {
                    setting1.wordListDialog.dismiss();
                } catch (Exception e) {
                    // Empty
                }

                try {
                    // The word-list dialog is shown only when parseWordList reports success.
                    if (Setting.parseWordList(responseText)) {

                        Runnable run = new PostedTask(PostedTask.SHOW_WORD_LIST, this);
                        setting1.runOnUiThread(run);
                    }
                } catch (Exception e) {
                    // Empty
                }

                break;
            }

            default: {
                final Activity activity = setting;
                String responseText = "";

                try {
                    responseText = response.body().string();
                } catch (Exception e) {
                    // Empty
                }

                try {
                    final JSONObject json = new JSONObject(responseText);
                    if (json.optString("status").equals("ok")) {
                        // Both flags are set before the task that finishes Setting is posted.
                        RunConfig.checkSetting = true;
                        RunConfig.logout = true;
                        ErrorDialogTask task1 = new ErrorDialogTask(this, 1);
                        activity.runOnUiThread(task1);
                    } else {
                        ErrorDialogTask task1 = new ErrorDialogTask(this, 2);
                        activity.runOnUiThread(task1);
                    }
                } catch (Exception error) {
                    // An empty or non-JSON body lands here and shows the same error dialog as a
                    // non-ok status, through mode 3.
                    ErrorDialogTask task1 = new ErrorDialogTask(this, 3);
                    activity.runOnUiThread(task1);
                }

                break;
            }
        }
    }
}
