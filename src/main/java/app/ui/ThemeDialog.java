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

import java.io.File;

import net.quarerio.data.HostConfig;
import net.quarerio.z.Setting;

/**
 * Browses and installs themes. settings must be set before use, because every UI post goes through
 * it.
 */
public final class ThemeDialog extends Dialog {

    public Button actionButton;

    public ProgressBar progressBar;

    public o1.f0_2 downloadRequest;
    public o1.f0_2 themeRequest;

    public Setting settings;

    public o1.f0_2 pageRequest;

    public LinearLayout header;

    public boolean cancelled;

    public AlertDialog alert;

    public int page;

    public EditText input;

    public ThemeDialog(Context context) {
        super(context);
    }

    /**
     * Nothing is posted once the dialog has been cancelled.
     */
    public final void showError(String message) {
        if (cancelled == false) {
            settings.runOnUiThread(new androidx.core.content.res.a_2(this, 4, message));
        }
    }

    public final void downloadTheme(
        String themeName,
        String themeData,
        String themeUrl,
        String themeCode
    ) {
        StringBuilder builder = new StringBuilder();
        // Nilai ini tidak dipakai
        int utilState = d0.g.a;

        // Folder data aplikasi
        String dataDir;
        // Before API 24 the data directory comes from ApplicationInfo. From 24 on, getDataDir is
        // used, and a null result becomes "", which gives the path "/tema".
        if (Build.VERSION.SDK_INT < 24) {
            dataDir = d0.b_2.b().getApplicationInfo().dataDir;
        } else {
            File dataDirFile = d0.b_2.b().getDataDir();
            dataDir = dataDirFile == null ? "" : dataDirFile.getAbsolutePath();
        }

        String themePath = androidx.appcompat.widget.a_2.f(builder, dataDir, "/tema");

        File file = d0.c_2.c(themePath);

        if (file != null) {
            if (file.exists()) {
                file.isDirectory();
            } else {
                file.mkdirs();
            }
        }

        o1.b0_2 clientBuilder = new o1.b0_2();
        clientBuilder.a();

        // Allows up to 180 seconds for the download, much longer than the 20 seconds used for
        // listing pages.
        long connectTimeout = 180;
        clientBuilder.b(connectTimeout);
        clientBuilder.c(connectTimeout);

        android.support.v4.media.session.b_2.v(clientBuilder);

        o1.c0_2 client = new o1.c0_2(clientBuilder);

        o1.g0_2 requestBuilder = new o1.g0_2();
        requestBuilder.d(themeUrl);

        o1.f0_2 downloadRequest = o1.f0_2.e(client, requestBuilder.a(), false);
        // Kept so the download can be cancelled later.
        this.downloadRequest = downloadRequest;

        ThemeDialogDownloadCallback callback = new ThemeDialogDownloadCallback(this, themePath, themeName, themeCode, client, themeData);
        downloadRequest.b(callback);
    }

    public final void loadThemePage() {
        // Tampilkan progress bar dan sembunyikan tombol aksi saat proses loading
        this.progressBar.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.GONE);

        o1.b0_2 clientBuilder = new o1.b0_2();
        clientBuilder.a();
        clientBuilder.b(20L);
        clientBuilder.c(20L);
        android.support.v4.media.session.b_2.v(clientBuilder);
        o1.c0_2 client = new o1.c0_2(clientBuilder);

        // Siapkan request HTTP dengan URL halaman yang diminta
        o1.g0_2 requestBuilder = new o1.g0_2();
        // page must be set before this is called; it goes straight into the query string.
        requestBuilder.d(HostConfig.theme + "?hal=" + page); // tambahkan parameter halaman

        // Kirim request dan tangani hasilnya lewat callback
        o1.f0_2.e(client, requestBuilder.a(), false).b(new androidx.emoji2.text.l_2(14, this));
    }
}
