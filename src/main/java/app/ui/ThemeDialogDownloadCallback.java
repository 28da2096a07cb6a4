package app.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.core.content.res.TextUiTask;

import net.quarerio.data.DataSave;
import net.quarerio.data.RunConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.FileHelper;

/**
 * Saves a downloaded theme into the app's data folder "tema": the reply is the display picture,
 * then the background picture at bgUrl is fetched with the same client. Once both are stored the
 * theme is recorded under tema_name, tema_code, tema_disp and tema_bg, and the main screen
 * reloads it.
 */
public final class ThemeDialogDownloadCallback implements Callback {
    public final ThemeDialog dialog;
    public final String path;
    public final String name;
    public final String code;
    public final OkHttpClient client;
    public final String bgUrl;

    public ThemeDialogDownloadCallback(ThemeDialog dialog, String path, String name, String code, OkHttpClient client, String bgUrl) {
        this.dialog = dialog;
        this.path = path;
        this.name = name;
        this.code = code;
        this.client = client;
        this.bgUrl = bgUrl;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        dialog.setting.runOnUiThread(new DismissLoadingRunnable(this, 1));
        dialog.showError("Gagal mengunduh tema. Coba lagi.");
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Names come from the theme code, so reinstalling the same theme overwrites its files in
        // place.
        File disp = new File(path, code + "_disp");
        File bg = new File(path, code + "_bg");
        try {
            save(response, disp);
            // The background is fetched synchronously on this callback's thread, and the call is
            // kept on the dialog.
            dialog.downloadRequest = client.newCall(new Request.Builder().url(bgUrl).build());
            save(dialog.downloadRequest.execute(), bg);
        } catch (IOException e) {
            // If either download fails it goes to onFailure, and no setting is changed.
            onFailure(call, e);
            return;
        }
        DataSave dataSave = dialog.setting.dataSave;
        // The files of the theme installed before are removed.
        for (String key : new String[]{"tema_disp", "tema_bg"}) {
            String old = dataSave.gString(key);
            // Old paths equal to the new ones are kept, since a reinstall with the same code has
            // just written them.
            if (old.length() > 0 && !old.equals(disp.getAbsolutePath()) && !old.equals(bg.getAbsolutePath())) {
                FileHelper.delete(old);
            }
        }
        dataSave.sString("tema_name", name, false);
        dataSave.sString("tema_code", code, false);
        dataSave.sString("tema_disp", disp.getAbsolutePath(), false);
        dataSave.sString("tema_bg", bg.getAbsolutePath(), false);
        dataSave.save();
        RunConfig.checkSetting = true;
        RunConfig.reloadTheme = true;
        dialog.setting.runOnUiThread(new DismissLoadingRunnable(this, 0));
        dialog.setting.runOnUiThread(new TextUiTask(dialog, TextUiTask.THEME_INSTALLED, name));
    }

    private static void save(Response response, File file) throws IOException {
        // The response is closed with this block, so it is released even when the status is not
        // 2xx.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            // The whole body is read into memory before the file is written.
            byte[] bytes = r.body().bytes();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
        }
    }
}
