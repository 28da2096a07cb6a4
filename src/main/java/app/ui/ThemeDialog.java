/*
 * Dialog that lists themes page by page and downloads a chosen one. Requests are enqueued OkHttp
 * calls, so their callbacks run off the UI thread, and results come back to the views through
 * setting.runOnUiThread. loadThemes requests the current page into pageRequest and hands the reply
 * to an HttpReplyCallback. downloadTheme makes sure a theme folder exists under the app data
 * directory and hands the download to ThemeDialogDownloadCallback.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.res.TextUiTask;
import androidx.emoji2.text.HttpReplyCallback;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.quarerio.data.HostConfig;
import net.quarerio.z.Setting;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Browses and installs themes. setting must be set before use, because every UI post goes through
 * it.
 */
public final class ThemeDialog extends Dialog {

    public Button moreButton;

    public ProgressBar progressBar;

    /**
     * Each new downloadTheme call replaces this reference with its own call.
     */
    public Call downloadRequest;
    public Call themeRequest;

    public Setting setting;

    public Call pageRequest;

    public LinearLayout container;

    /**
     * While true, showError posts nothing, so errors that arrive after cancelling do not reach the
     * UI.
     */
    public boolean cancelled;

    public AlertDialog alert;

    /**
     * Sent as the hal query parameter by loadThemes; this class never changes it, so it stays 0
     * until other code sets it.
     */
    public int page;

    public EditText customEdit;

    public ThemeDialog(Context context) {
        super(context);
    }

    public final void showError(String message) {
        if (cancelled == false) {
            setting.runOnUiThread(new TextUiTask(this, TextUiTask.SHOW_THEME_ERROR, message));
        }
    }

    public final void downloadTheme(
        String themeName,
        String themeData,
        String themeUrl,
        String themeCode
    ) {
        StringBuilder builder = new StringBuilder();
        // Folder data aplikasi
        String dataDir;
        // getDataDir exists only from API 24 (N); older versions read the data path from
        // ApplicationInfo.dataDir.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            dataDir = getContext().getApplicationContext().getApplicationInfo().dataDir;
        } else {
            File dataDirFile = getContext().getApplicationContext().getDataDir();
            dataDir = dataDirFile == null ? "" : dataDirFile.getAbsolutePath();
        }

        String themePath = builder.append(dataDir).append("/tema").toString();

        File file = new File(themePath);

        if (file != null) {
            if (file.exists()) {
                file.isDirectory();
            } else {
                // mkdirs also creates any missing parent folders.
                file.mkdirs();
            }
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // Downloads get 180 seconds each for connect and read, against 20 seconds for page
        // listings.
        long connectTimeout = 180;
        clientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        clientBuilder.readTimeout(connectTimeout, TimeUnit.SECONDS);

        android.support.v4.media.session.Tls12Compat.apply(clientBuilder);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(themeUrl);

        Call downloadRequest = client.newCall(requestBuilder.build());
        this.downloadRequest = downloadRequest;

        // The callback gets the target folder, theme name, code and data together with the same
        // client that made this call.
        ThemeDialogDownloadCallback callback = new ThemeDialogDownloadCallback(this, themePath, themeName, themeCode, client, themeData);
        downloadRequest.enqueue(callback);
    }

    public final void loadThemes() {
        // Tampilkan progress bar dan sembunyikan tombol aksi saat proses loading
        this.progressBar.setVisibility(View.VISIBLE);
        // The more button stays hidden until ButtonStateUpdater shows it again once the reply is
        // handled.
        this.moreButton.setVisibility(View.GONE);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
        android.support.v4.media.session.Tls12Compat.apply(clientBuilder);
        OkHttpClient client = clientBuilder.build();

        // Siapkan request HTTP dengan URL halaman yang diminta
        Request.Builder requestBuilder = new Request.Builder();
        // Example: with page 2 the request goes to HostConfig.theme followed by "?hal=2".
        requestBuilder.url(HostConfig.theme + "?hal=" + page); // tambahkan parameter halaman

        // Kirim request dan tangani hasilnya lewat callback
        (pageRequest = client.newCall(requestBuilder.build())).enqueue(new HttpReplyCallback(HttpReplyCallback.THEME_PAGE, this));
    }
}
