package app.ui;

import android.view.View;

/**
 * Click listener of the app's dialogs; the mode picks the action, the owner is its dialog.
 */
public final class ClickListener implements View.OnClickListener {
  public final int mode;
  public final Object owner;

  public ClickListener(int mode, Object owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    switch (this.mode) {
      case 4: {
        // Save of the city picker: province and city ids and the location text, sent to the
        // server by MainActivity when the settings screen closes.
        CityPickerDialog picker = (CityPickerDialog) owner;
        int provinceIndex = picker.provinceSpinner.getSelectedItemPosition();
        int cityIndex = picker.citySpinner.getSelectedItemPosition();
        // Position 0 of each spinner is the prompt, so position n maps to entry n-1 of the id
        // list. With 3 provinces, positions 1 to 3 are valid.
        if (provinceIndex <= 0 || provinceIndex > picker.provinceIds.size()) {
          picker.setting.showToast("Pilih salah satu provinsi");
          break;
        }
        if (cityIndex <= 0 || cityIndex > picker.cityIds.size()) {
          picker.setting.showToast("Pilih salah satu kota");
          break;
        }
        net.quarerio.data.Province province = (net.quarerio.data.Province) picker.provinceIds.get(provinceIndex - 1);
        net.quarerio.data.City city = (net.quarerio.data.City) picker.cityIds.get(cityIndex - 1);
        String locationText = city.name + ", " + province.name;
        net.quarerio.data.DataSave dataSave = picker.setting.dataSave;
        // All three values are set before a single save().
        dataSave.sInt("province", province.id, false);
        dataSave.sInt("city", city.id, false);
        dataSave.sString("location", locationText, false);
        dataSave.save();
        picker.setting.locationView.setText(locationText);
        // Both flags are set only after a valid pick has been saved.
        net.quarerio.data.RunConfig.reloadLocation = true;
        net.quarerio.data.RunConfig.checkSetting = true;
        picker.dismiss();
        break;
      }
      case 11: {
        // The welcome dialog's "mail" button: MailActivity opens in register mode.
        android.content.Context context = (android.content.Context) owner;
        // forgotMode is static, so it must be set before startActivity for MailActivity to open in
        // register mode.
        net.quarerio.MailActivity.forgotMode = false;
        context.startActivity(new android.content.Intent(context, net.quarerio.MailActivity.class));
        break;
      }
      case 0: {
        // the channel logo opens the picture in its own dialog
        app.ui.ChannelInfoUpdater updater = (app.ui.ChannelInfoUpdater) owner;
        new PopupDialog(updater.holder.activity, updater.imageUrl);
        break;
      }
      case 6:
      case 9:
        // close button of the notice (6) and of the channel picture (9)
        ((PopupDialog) owner).dismiss();
        break;
      default:
        break;
    }
  }
}
