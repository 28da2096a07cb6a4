package androidx.activity;

/**
 * The app's own small UI tasks, posted as Runnables; {@code mode} picks the task, {@code owner} is its owner.
 */
public final class PostedTask implements Runnable {
  public static final int SWITCH_CHANNEL = 1;
  public static final int RETRY_PROVINCES = 5;
  public static final int CLOSE_PEOPLES_PANEL = 6;
  public static final int HEADER_TICK = 8;
  public static final int LOAD_PROVINCES = 10;
  public static final int SHOW_CITIES = 11;
  public static final int SHOW_UPLOAD_PROGRESS = 12;
  public static final int SHOW_WORD_LIST = 13;
  public final int mode;
  public final Object owner;

  public PostedTask(int mode, Object owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case RETRY_PROVINCES: {
        // The city picker's retry timer: the province list is asked for again while the dialog is open.
        app.ui.CityPickerDialog dialog = (app.ui.CityPickerDialog) owner;
        // The retry executor is shut down first, whether or not a retry still follows.
        dialog.retryExecutor.shutdown();
        // With retryEnabled false, only the shutdown happens and no reload starts.
        if (dialog.retryEnabled) {
          dialog.showLoading(true);
          dialog.loadLocations(0);
        }
        break;
      }
      case SHOW_CITIES: {
        // The welcome dialog's cities arrived: the spinner shows them and can be used.
        app.ui.WelcomeDialog dialog = (app.ui.WelcomeDialog) ((app.ui.CityCallback) owner).target;
        ((android.widget.ArrayAdapter) dialog.citySpinner.getAdapter()).notifyDataSetChanged();
        dialog.citySpinner.setEnabled(true);
        break;
      }
      case SHOW_UPLOAD_PROGRESS: {
        // A picture is being uploaded: the spinner stands in its place until ImageUpdateTask runs.
        net.quarerio.z.Setting setting = (net.quarerio.z.Setting) owner;
        setting.picView.setVisibility(android.view.View.GONE);
        setting.uploadProgress.setVisibility(android.view.View.VISIBLE);
        break;
      }
      case SHOW_WORD_LIST:
        ((app.ui.listeners.ApiCallback) owner).setting.showWordList();
        break;
      case HEADER_TICK: {
        // 250 ms tick of the channel header: keeps the talker while it still speaks, then resets
        app.ui.ChannelTitleController header = (app.ui.ChannelTitleController) this.owner;
        // While the talker's stream is still the one playing, the countdown goes back to 1000 ms,
        // which is four ticks.
        if (header.activity.audioPlayer.streamId == header.talkerId) {
          header.lastUpdate = 1000L;
          break;
        }
        // Otherwise each tick takes off 250 ms. From 1000 the steps are 750, 500, 250 and 0, so
        // the reset comes on the fourth tick after the talker stops.
        header.lastUpdate -= 250L;
        if (header.lastUpdate <= 0L) {
          // Stopping the tick executor ends the countdown before the reset is posted to the UI
          // thread.
          header.refreshExecutor.shutdown();
          header.activity.runOnUiThread(header::update);
        }
        break;
      }
      case LOAD_PROVINCES: {
        // The welcome dialog's provinces, from loc.php as {"status":"OK","data":[{"id","name"}]};
        // on failure the request is tried again after 5 seconds.
        app.ui.WelcomeDialog dialog = (app.ui.WelcomeDialog) owner;
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.connectTimeout(20L, java.util.concurrent.TimeUnit.SECONDS);
        builder.readTimeout(20L, java.util.concurrent.TimeUnit.SECONDS);
        // The TLS setting must be applied before build(), because the client takes the builder's
        // settings as they are at that moment.
        android.support.v4.media.session.Tls12Compat.apply(builder);
        dialog.provinceClient = builder.build();
        dialog.provinceCall = dialog.provinceClient.newCall(new okhttp3.Request.Builder().url(dialog.location).build());
        java.util.ArrayList<net.quarerio.data.Province> items = new java.util.ArrayList<>();
        // The call runs synchronously on this task's thread, and try-with-resources closes the
        // response.
        try (okhttp3.Response response = dialog.provinceCall.execute()) {
          org.json.JSONObject reply = new org.json.JSONObject(response.body().string());
          // A status other than "OK" leaves data null, and the loop then throws. An error partway
          // through keeps the provinces already read.
          org.json.JSONArray data = reply.optString("status").equals("OK") ? reply.optJSONArray("data") : null;
          for (int i = 0; i < data.length(); i++) {
            org.json.JSONObject json = data.optJSONObject(i);
            items.add(new net.quarerio.data.Province(json.optInt("id"), json.optString("name")));
          }
        } catch (Exception e) {
        }
        // An empty list, whatever the cause, gives the toast and another load 5 seconds later.
        if (items.isEmpty()) {
          dialog.activity.showToast("Gagal memuat data");
          dialog.scheduleProvinceLoad(5);
          break;
        }
        // Lists and spinner are changed on the UI thread. The lambda can read items because
        // nothing changes it after this point.
        dialog.activity.runOnUiThread(() -> {
          for (net.quarerio.data.Province province : items) {
            dialog.provinces.add(province.name);
          }
          // provinceCodes holds the Province objects in the same order as the names in provinces.
          dialog.provinceCodes.addAll(items);
          ((android.widget.ArrayAdapter) dialog.provinceSpinner.getAdapter()).notifyDataSetChanged();
          dialog.provinceSpinner.setEnabled(true);
        });
        dialog.updateViews(false, true);
        break;
      }
      case SWITCH_CHANNEL: {
        // The channel buttons have rested past the debounce: the chosen channel is joined once.
        net.quarerio.MainActivity activity = ((app.ui.handlers.MainRunnable) owner).activity;
        // The channel is switched only while changeExecutor is set.
        if (activity.changeExecutor != null) {
          activity.switchChannel(false);
        }
        break;
      }
      case CLOSE_PEOPLES_PANEL:
        // The participants panel is closed.
        ((android.view.View) ((peoples.PeoplesDialog) owner).container).setVisibility(android.view.View.GONE);
        break;
      default:
        break;
    }
  }
}
