package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.concurrent.TimeUnit;

import net.quarerio.data.Province;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Location spinners: mode 0 the welcome dialog's province, 1 its city, 2 the city picker's
 * province. Choosing a province empties the city list and asks loc.php?p=id for its cities.
 */
public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
  public final Object owner;
  public final int mode;

  public ItemSelectedListener(Object owner, int mode) {
    this.owner = owner;
    this.mode = mode;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The owner must match the mode: 0 and 1 cast it to WelcomeDialog, and every other mode casts
    // it to CityPickerDialog.
    switch (mode) {
      case 0: {
        WelcomeDialog dialog = (WelcomeDialog) owner;
        // This runs before the range check, so picking the placeholder also drops the cities of
        // the previous province.
        dialog.resetCities();
        // Slot 0 is the placeholder, so the province list is one shorter than the spinner.
        if (position <= 0 || position > dialog.provinceCodes.size()) {
          // 0 marks that no province is chosen.
          dialog.selectedProvince = 0;
          return;
        }
        int provinceId = ((Province) dialog.provinceCodes.get(position - 1)).id;
        dialog.selectedProvince = provinceId;
        dialog.citySpinner.setVisibility(View.GONE);
        dialog.cityProgress.setVisibility(View.VISIBLE);
        // A fresh client is built for each province picked, with 20 second connect and read
        // timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        android.support.v4.media.session.Tls12Compat.apply(builder);
        dialog.cityClient = builder.build();
        dialog.cityCall = dialog.cityClient.newCall(
            new Request.Builder().url(dialog.location + "?p=" + provinceId).build());
        dialog.cityCall.enqueue(new CityCallback(dialog, provinceId, 1));
        break;
      }
      case 1:
        // With a city chosen, the next key press of a keypad handset lands on the save button.
        if (position > 0) {
          ((WelcomeDialog) owner).saveButton.requestFocus();
        }
        break;
      default: {
        CityPickerDialog dialog = (CityPickerDialog) owner;
        dialog.resetCities();
        // Same one-slot placeholder offset as mode 0, checked against provinceIds.
        if (position <= 0 || position > dialog.provinceIds.size()) {
          dialog.selectedProvince = 0;
          return;
        }
        int provinceId = ((Province) dialog.provinceIds.get(position - 1)).id;
        dialog.selectedProvince = provinceId;
        dialog.showLoading(true);
        dialog.loadLocations(provinceId);
        break;
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
