/*
 * Serves as the OkHttp callback for province and city list requests, and also as a small int
 * store. The kind set by the constructor picks the target. Kind 0 handles a CityPickerDialog, and
 * every other kind is handled as a WelcomeDialog. For a request, bits holds the province id, with
 * 0 meaning the province list. Replies run on the OkHttp thread: parsed entries are appended to
 * the dialog's lists there, and view changes are posted to the UI thread as mode-numbered
 * runnables. The no-argument constructor instead makes an int[10] in which bits is a mask of the
 * slots written by setAt and checked by read.
 */
package app.ui;

import java.io.IOException;
import java.util.ArrayList;

import android.app.Dialog;

import androidx.activity.PostedTask;

import net.quarerio.MainActivity;
import net.quarerio.data.City;
import net.quarerio.data.Province;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CityCallback implements Callback {
  /**
   * Selects the branch in onFailure and onResponse: 0 for CityPickerDialog, any other value for
   * WelcomeDialog. The list constructor sets 2 and the no-argument constructor sets 3.
   */
  public final int kind;
  public final Object target;
  /**
   * For a request this holds the province id compared with selectedProvince. For the int[] store
   * it is a mask of the slots written by setAt.
   */
  public int bits;

  // Returns slot 7 when its bit is set, otherwise 65535.
  public int read() {
    if ((bits & 0x80) != 0) return ((int[]) target)[7];
    return 65535;
  }

  /**
   * Indices outside 0..length-1 are ignored. For example, setAt(7, 42) sets bit 0x80 and slot 7,
   * after which read() returns 42 instead of 65535. target must be the int[] made by the
   * no-argument constructor.
   */
  public void setAt(int i, int value) {
    if (i >= 0) {
      int[] values = (int[]) target;
      if (i < values.length) {
        bits |= (1 << i);
        values[i] = value;
      }
    }
  }

  public CityCallback(ArrayList cities) {
    kind = 2;
    bits = 0;
    this.target = cities;
  }

  /**
   * mode becomes kind, and requestId is kept in bits for the staleness checks in both handlers.
   */
  public CityCallback(Dialog dialog, int requestId, int mode) {
    kind = mode;
    this.target = dialog;
    this.bits = requestId;
  }

  public CityCallback() {
    kind = 3;
    this.target = new int[10];
  }

  @Override
  public void onFailure(Call call, IOException e) {
    // A call cancelled for a newer province or a closed dialog is no failure to report.
    if (call.isCanceled()) return;
    switch (kind) {
      case 0:
        {
          CityPickerDialog dialog = (CityPickerDialog) target;
          if (bits == 0) {
            // The province list is asked for again until it arrives or the dialog closes.
            dialog.setting.showToast("Gagal memuat data");
            dialog.showLoading(false);
            dialog.scheduleRetry(5);
            break;
          }
          // A failed city request posts the mode 0 spinner reset and gets no retry; only the
          // province list is retried.
          dialog.setting.runOnUiThread(new SpinnerResetRunnable(this, 0));
          dialog.showLoading(false);
          break;
        }
      case 1:
      default:
        ((WelcomeDialog) target).activity.runOnUiThread(new CityListUpdater(this, 0));
        break;
    }
  }

  @Override
  public void onResponse(Call call, Response response) {
    switch (kind) {
      case 0:
        // The captured id is compared with the dialog's current selectedProvince so a reply to an
        // older request never fills or refreshes the lists.
        int requestId = bits;
        CityPickerDialog dialog = (CityPickerDialog) target;
        boolean succeed = false;
        if (requestId == 0) {
          // Id 0 is the province list.
          try {
            JSONObject reply = new JSONObject(response.body().string());
            // When the status is not OK, data is null and data.length() throws, so the catch
            // leaves succeed false and the retry below runs. An empty array also leaves succeed
            // false.
            JSONArray data = reply.optString("status").equals("OK") ? reply.optJSONArray("data") : null;
            for (int i = 0; i < data.length(); i++) {
              JSONObject json = data.optJSONObject(i);
              dialog.provinces.add(json.optString("name"));
              dialog.provinceIds.add(new Province(json.optInt("id"), json.optString("name")));
            }
            succeed = data.length() > 0;
          } catch (Exception e) {
          }
          if (succeed) {
            dialog.setting.runOnUiThread(new SpinnerResetRunnable(this, 3));
          } else {
            dialog.setting.showToast("Gagal memuat data");
            dialog.scheduleRetry(5);
          }
          // The loading indicator is hidden on both outcomes.
          dialog.showLoading(false);
          break;
        }
        try {
          JSONObject reply = new JSONObject(response.body().string());
          if (reply.optString("status").equals("OK")) {
            JSONArray data = reply.optJSONArray("data");
            if (data.length() > 0) {
              for (int i = 0; i < data.length(); i++) {
                // This is checked for each entry, so choosing another province mid-loop stops
                // further additions to cities and cityIds.
                if (dialog.selectedProvince == requestId) {
                  JSONObject json = data.optJSONObject(i);
                  dialog.cities.add(json.optString("name") );
                  dialog.cityIds.add(new City(json.optInt("id"), json.optString("name")));
                }
              }
              // succeed is set even when the reply has become stale, so no error toast appears for
              // an outdated province.
              succeed = true;
              if (dialog.selectedProvince == requestId) {
                dialog.setting.runOnUiThread(new SpinnerResetRunnable(this, 1));
                dialog.showLoading(false);
                return;
              }
            }
          }
        } catch (Exception e) {
        }
        // Failure covers a non-OK status, an empty array or a parse exception, and it is reported
        // only for the province still selected.
        if (!succeed && requestId == dialog.selectedProvince) {
          dialog.setting.showToast("Gagal memuat data");
          dialog.setting.runOnUiThread(new SpinnerResetRunnable(this, 2));
        }
        // Stale or failed replies end here, and the loading indicator is still hidden.
        dialog.showLoading(false);
        break;
      case 1:
      default:
        int provinceId = bits;
        WelcomeDialog welcomeDialog = (WelcomeDialog) target;
        MainActivity activity = welcomeDialog.activity;
        boolean loaded = false;
        try {
          JSONObject reply = new JSONObject(response.body().string());
          if (reply.optString("status").equals("OK")) {
            JSONArray data = reply.optJSONArray("data");
            if (data.length() > 0) {
              for (int i = 0; i < data.length(); i++) {
                if (welcomeDialog.selectedProvince == provinceId) {
                  JSONObject object = data.optJSONObject(i);
                  welcomeDialog.cities.add(object.optString("name"));
                  welcomeDialog.cityCodes.add(new City(object.optInt("id"), object.optString("name")));
                }
              }
              loaded = true;
              if (welcomeDialog.selectedProvince == provinceId) {
                // The city list is shown through PostedTask only for the province still selected.
                activity.runOnUiThread(new PostedTask(PostedTask.SHOW_CITIES, this));
              }
            }
          }
        } catch (Exception e) {
        }
        if (!loaded && provinceId == welcomeDialog.selectedProvince) {
          activity.showToast("Gagal memuat data");
          // CityListUpdater mode 1 puts provinceSpinner back to its first entry.
          activity.runOnUiThread(new CityListUpdater(this, 1));
        }
        // This is posted on every outcome of this branch, so the city spinner is shown again and
        // its progress view hidden even after a failure.
        activity.runOnUiThread(new CityListUpdater(this, 2));
        break;
    }
  }
}
