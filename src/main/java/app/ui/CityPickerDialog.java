package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quarerio.z.Setting;

/**
 * Picks a province then a city; requestId marks the latest city request so late replies can be
 * dropped.
 */
public final class CityPickerDialog extends Dialog {
  public String text;
  public boolean retryEnabled;
  public int requestId;
  public Setting setting;
  public ArrayList retries;
  public ArrayList cityNames;
  public ArrayList cities;
  public Spinner provinceSpinner;
  public Spinner citySpinner;
  public ScheduledExecutorService retryTimer;
  public ProgressDialog progress;
  public o1.c0_2 lastCall;
  public o1.f0_2 pendingCall;
  public o1.c0_2 cityCall;
  public o1.f0_2 cityCallback;
  public ArrayList provinces;

  public CityPickerDialog(Context context) {
    super(context);
  }

  public void resetCities() {
    Spinner spinner = this.citySpinner;
    ArrayList<String> list = this.cityNames;
    try {
      // Cancelling the in-flight city call first keeps its reply from refilling the list being
      // cleared.
      o1.f0_2 call = this.cityCallback;
      if (call != null) {
        call.a();
      }
    } catch (Exception e) {
    }
    list.clear();
    // Slot 0 is always the "Pilih kota" placeholder, so cities is one shorter than cityNames.
    list.add("Pilih kota");
    this.cities.clear();
    spinner.setSelection(0);
    spinner.setEnabled(false);
  }

  public void scheduleRetry(int seconds) {
    // No timer is created while retries are disabled.
    if (!retryEnabled) return;
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    this.retryTimer = executor;
    executor.schedule(new androidx.activity.j_2(5, this), seconds, TimeUnit.SECONDS);
  }

  /**
   * Posted to the UI thread because network callbacks call this from a worker thread.
   */
  public void setLoading(boolean visible) {
    setting.runOnUiThread(
        new app.ui.handlers.VisibilityRunnable(this, visible, 1));
  }
}
