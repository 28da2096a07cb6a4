package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Spinner;

import androidx.activity.PostedTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quarerio.z.Setting;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Picks a province then a city; selectedProvince is the province of the latest city request, so
 * late replies can be dropped. location is the URL of the province/city lists.
 */
public final class CityPickerDialog extends Dialog {
  public String location;
  public boolean retryEnabled;
  public int selectedProvince;
  public Setting setting;
  public ArrayList provinceIds;
  public ArrayList cities;
  public ArrayList cityIds;
  public Spinner provinceSpinner;
  public Spinner citySpinner;
  public ScheduledExecutorService retryExecutor;
  public ProgressDialog progress;
  public OkHttpClient provinceClient;
  public Call provinceCall;
  public OkHttpClient cityClient;
  public Call cityCall;
  public ArrayList provinces;

  public CityPickerDialog(Context context) {
    super(context);
  }

  public void resetCities() {
    Spinner spinner = this.citySpinner;
    ArrayList<String> list = this.cities;
    try {
      // Cancelling the in-flight city call first keeps its reply from refilling the list being
      // cleared.
      Call call = this.cityCall;
      if (call != null) {
        call.cancel();
      }
    } catch (Exception e) {
    }
    list.clear();
    // Slot 0 is always the "Pilih kota" placeholder, so cityIds is one shorter than cities.
    list.add("Pilih kota");
    this.cityIds.clear();
    ((android.widget.ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();
    spinner.setSelection(0);
    spinner.setEnabled(false);
  }

  public void scheduleRetry(int seconds) {
    // No timer is created while retries are disabled.
    if (!retryEnabled) return;
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    this.retryExecutor = executor;
    executor.schedule(new PostedTask(PostedTask.RETRY_PROVINCES, this), seconds, TimeUnit.SECONDS);
  }

  /**
   * Posted to the UI thread because network callbacks call this from a worker thread.
   */
  public void showLoading(boolean visible) {
    setting.runOnUiThread(
        new app.ui.handlers.VisibilityRunnable(this, visible, 1));
  }

  /**
   * Requests the province list (provinceId 0) or the cities of a province; CityCallback reads the
   * reply.
   */
  public void loadLocations(int provinceId) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(20L, TimeUnit.SECONDS);
    builder.readTimeout(20L, TimeUnit.SECONDS);
    android.support.v4.media.session.Tls12Compat.apply(builder);
    OkHttpClient client = builder.build();
    if (provinceId == 0) {
      provinceClient = client;
      provinceCall = client.newCall(new Request.Builder().url(location).build());
      provinceCall.enqueue(new CityCallback(this, 0, 0));
    } else {
      cityClient = client;
      cityCall = client.newCall(new Request.Builder().url(location + "?p=" + provinceId).build());
      cityCall.enqueue(new CityCallback(this, provinceId, 0));
    }
  }
}
