/*
 * Non-cancelable dialog that either asks for a province and city or shows a login form, depending
 * on whether a province is stored. The constructor wires the buttons to LoginActionListener and
 * ClickListener codes, clears the stored edata value, sets the account state to false and shows
 * the dialog. Provinces load on a single-thread scheduler through PostedTask, city lists live in
 * cities and cityCodes with their OkHttp call, and view changes are posted to the UI thread
 * through ViewStateUpdater. RunConfig.isWelcome and activity.welcomeDialog keep a second instance
 * from being set up while one exists.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.PostedTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ui.handlers.DialogDismissListener;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import net.quarerio.MailActivity;
import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.City;
import net.quarerio.data.HostConfig;
import net.quarerio.data.Province;
import net.quarerio.data.RunConfig;

public final class WelcomeDialog extends Dialog {

    public final MainActivity activity;

    public TextView loginInfo;

    /**
     * Starts empty and is overwritten in the constructor with HostConfig.location.
     */
    public String location = "";

    public EditText passwordField;

    public ImageView showPasswordButton;

    public Button saveButton;

    public EditText emailField;

    public Spinner provinceSpinner;
    public Spinner citySpinner;

    /**
     * Display labels backing the two spinners; each gets one placeholder entry in the constructor,
     * and resetCities brings cities back to just that entry.
     */
    public final ArrayList provinces = new ArrayList();
    public final ArrayList cities = new ArrayList();

    public LinearLayout locationLayout;
    public LinearLayout loginLayout;
    public LinearLayout loadLayout;

    public ProgressBar cityProgress;

    public LinearLayout titleLayout;
    public TextView titleText;

    public OkHttpClient provinceClient = null;
    public Call provinceCall = null;

    /**
     * Created anew by every scheduleProvinceLoad call that passes the retryEnabled check.
     */
    public ScheduledExecutorService scheduler = null;
    /**
     * When false, scheduleProvinceLoad returns at once and no further province load is scheduled.
     */
    public boolean retryEnabled = true;

    public final ArrayList<Province> provinceCodes = new ArrayList<>();

    public OkHttpClient cityClient = null;
    public Call cityCall = null;

    public int selectedProvince = 0;

    public final ArrayList<City> cityCodes = new ArrayList<>();

    public WelcomeDialog(Context context) {
        super(context);
        
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        activity = (MainActivity) context;

        setContentView(R.layout.welcome);

        location = HostConfig.location;

        // If the flag is already set, this instance dismisses itself and returns early, so it is
        // never shown and its view fields stay null.
        if (RunConfig.isWelcome) {
            dismiss(); // Jika sudah ada, dismiss langsung
            return;
        } else {
            
            // An older dialog still referenced by the activity is closed before this one replaces
            // it.
            Dialog dialog = activity.welcomeDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.welcomeDialog = this; // Set dialog saat ini ke variabel global
        }
        // The flag is set only on the path that builds the dialog, so every later instance takes
        // the early return above.
        RunConfig.isWelcome = true; // Tandai dialog telah dibuat

        setCancelable(false); // Tidak bisa dibatalkan secara manual

        Button button = (Button) findViewById(R.id.mail); // Tombol kirim email
        button.setOnClickListener(new ClickListener(11, context));

        MailActivity.forgotMode = true;
        
        // Intent tidak digunakan
        new Intent(context, MailActivity.class);

        loginInfo = (TextView) findViewById(R.id.login_info);

        Button forgotButton = (Button) findViewById(R.id.lupa); // Tombol lupa password
        forgotButton.setOnClickListener(new LoginActionListener(this, 0));

        emailField = (EditText) findViewById(R.id.edit_mail);
        passwordField = (EditText) findViewById(R.id.edit_sandi);
        showPasswordButton = (ImageView) findViewById(R.id.show_text);

        // Toggle visibility password
        showPasswordButton.setOnClickListener(new LoginActionListener(this, 1));

        emailField.addTextChangedListener(new InputWatcher(0, this));

        Button loginButton = (Button) findViewById(R.id.button_masuk);
        loginButton.setOnClickListener(new LoginActionListener(this, 2));

        saveButton = (Button) findViewById(R.id.simpan);

        provinceSpinner = (Spinner) findViewById(R.id.spinnerProvince);
        citySpinner = (Spinner) findViewById(R.id.spinnerCity);

        // Both spinners stay disabled while they hold only the placeholder; resetCities disables
        // the city spinner again.
        provinceSpinner.setEnabled(false);
        citySpinner.setEnabled(false);

        // Setup spinner provinsi
        provinces.add("Pilih provinsi");
        cities.add("Pilih kota");

        // The adapters wrap the provinces and cities lists directly, so changes to those lists
        // appear after notifyDataSetChanged, as in resetCities.
        ArrayAdapter provinceAdapter = new ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            provinces
        );

        provinceAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 0));

        // Setup spinner kota
        ArrayAdapter cityAdapter = new ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            cities
        );

        cityAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 1));

        ImageButton exitButton = (ImageButton) findViewById(R.id.buttonWelcomeExit);

        activity.dataSave.sString("edata", "", true);
        activity.updateAccountState(false);

        saveButton.setOnClickListener(new LoginActionListener(this, 3));
        exitButton.setOnClickListener(new LoginActionListener(this, 4));

        // show comes before the lookups below; the views already exist from setContentView, so the
        // lookups still find them.
        show();

        locationLayout = (LinearLayout) findViewById(R.id.layoutLocation);
        loginLayout = (LinearLayout) findViewById(R.id.login_view);
        loadLayout = (LinearLayout) findViewById(R.id.load_view);
        cityProgress = (ProgressBar) findViewById(R.id.city_load);
        titleLayout = (LinearLayout) findViewById(R.id.view_title);
        titleText = (TextView) findViewById(R.id.title);

        // All sections are hidden first, then the stored province decides whether the location
        // form or the login form becomes visible.
        locationLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        cityProgress.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);

        // A stored province of 0 opens the location form and starts loading provinces at once; any
        // other value goes straight to the login form.
        if (activity.dataSave.gInt("province") == 0) {
            // Tampilkan layout lokasi jika belum memilih provinsi
            locationLayout.setVisibility(View.VISIBLE);
            titleText.setText("Lokasi Anda");
            loginLayout.setVisibility(View.GONE);

            // A delay of 0 runs PostedTask LOAD_PROVINCES on the scheduler thread right away,
            // while updateViews posts the loading state to the UI thread.
            scheduleProvinceLoad(0);
            updateViews(true, true);
            
        } else {
            // Tampilkan layout login jika lokasi sudah tersedia
            locationLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            titleText.setText("Masuk");
        }

        // DialogDismissListener code 7 receives this dialog when it is dismissed.
        setOnDismissListener(new DialogDismissListener(7, this));
    }

    // Reset data kota ke default
    public final void resetCities() {
        // The pending city request is cancelled first, and OkHttp then reports it to its callback
        // as a failure instead of a response.
        try {
            Call call = cityCall;
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {}

        // Example: a city list of [placeholder, A, B] becomes just [placeholder], cityCodes
        // becomes empty and the spinner goes back to position 0.
        cities.clear();
        cities.add("Pilih kota");

        cityCodes.clear();
        ((ArrayAdapter) citySpinner.getAdapter()).notifyDataSetChanged();

        citySpinner.setSelection(0);
        citySpinner.setEnabled(false); // Non-aktifkan spinner kota
        
    }

    /**
     * Example: a delay of 0 runs the province load at once on the new executor's thread, and a
     * delay of 5 runs it five seconds later.
     */
    public final void scheduleProvinceLoad(int delaySeconds) {
        // Jika retryEnabled dimatikan, jangan jadwalkan
        if (!retryEnabled) {
            return;
        }

        // Buat executor single-thread baru
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Jadwalkan Runnable untuk dieksekusi setelah delay tertentu
        scheduler.schedule(
            new PostedTask(PostedTask.LOAD_PROVINCES, this), // task yang akan dijalankan
            delaySeconds,                     // terjadi setelah berapa detik
            TimeUnit.SECONDS                  // satuan waktu detik
        );
    }

    /**
     * Can be called from a background thread, since ViewStateUpdater makes the view changes on the
     * UI thread.
     */
    public final void updateViews(boolean loading, boolean useLocation) {
        // Buat runnable untuk update View di UI thread
        ViewStateUpdater runnable = new ViewStateUpdater(this, loading, useLocation);

        // Jalankan runnable di UI thread
        activity.runOnUiThread(runnable);
    }

    /**
     * Adds nothing to the base Dialog start behaviour.
     */
    @Override
    public final void onStart() {
        super.onStart();
    }
}
