package net.quarerio.z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import app.ui.CityPickerDialog;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.quarerio.R;
import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 25: a new province and city from loc.php are saved, and the main screen tells the voice server. */
public class LocationTest extends SettingHarness {
  @Test
  public void pickedCityIsSavedAndSentToTheVoiceServer() throws Exception {
    launchConnected();
    Setting s = openSetting();
    assertTrue(click(s.findViewById(R.id.setting_layout), "Ubah Lokasi"));
    Dialog picker = s.locationDialog;
    Spinner provinces = picker.findViewById(R.id.spinnerProvince);
    Spinner cities = picker.findViewById(R.id.spinnerCity);
    // The province spinner stays disabled until loc.php answers, so waiting on isEnabled waits for
    // the list.
    waitFor("the provinces", provinces::isEnabled);
    assertEquals(5, provinces.getCount());

    // The two-argument form reports the choice once, at the spinner's next layout frame, as on a device.
    provinces.setSelection(2, false);
    // Runs the layout frame that reports the choice, which starts the city request.
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    waitFor("the cities of Jawa Barat", cities::isEnabled);
    assertEquals("Bandung", cities.getItemAtPosition(1));
    // Only the first entry is chosen, so saving is refused with a toast and the dialog stays open.
    picker.findViewById(R.id.buttonSave).performClick();
    assertEquals("Pilih salah satu kota", ShadowToast.getTextOfLatestToast());
    assertTrue(picker.isShowing());

    cities.setSelection(1);
    picker.findViewById(R.id.buttonSave).performClick();
    assertFalse(picker.isShowing());
    // The stub numbers cities as province id * 100 + index + 1: Bandung, first city of 32, is
    // 3201.
    assertEquals(32, prefs().getInt("province", 0));
    assertEquals(3201, prefs().getInt("city", 0));
    assertEquals("Bandung, Jawa Barat", prefs().getString("location", ""));
    assertEquals("Bandung, Jawa Barat", s.locationView.getText().toString());

    s.finish();
    backToMain(s);
    // Resuming the main screen clears the reload flag; it then sends "province city" to the voice
    // server.
    assertFalse(RunConfig.reloadLocation);
    waitFor("the voice server to get the location", () -> location().equals("32 3201"));
  }

  @Test
  public void aFailedProvinceListIsAskedForAgain() throws Exception {
    String served = HostConfig.location;
    Setting s;
    // Port 1 makes the province request fail; the finally block restores the address so a failed
    // assertion cannot leak it into other tests.
    HostConfig.location = served.replace(".example/", ".example:1/");
    try {
      s = openSetting();
      assertTrue(click(s.findViewById(R.id.setting_layout), "Ubah Lokasi"));
      waitFor("the failure", () -> "Gagal memuat data".equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      HostConfig.location = served;
    }
    // The retry reads the dialog's own location field, so only that field is set back to the
    // served address.
    s.locationDialog.location = served;
    Spinner provinces = s.locationDialog.findViewById(R.id.spinnerProvince);
    // There is no second click: the dialog asks again by itself after the failure.
    waitFor("the provinces on the retry", provinces::isEnabled);
    assertEquals(5, provinces.getCount());
  }

  @Test
  public void aProvincesCitiesAreClearedAndItsFailedListLeavesANewerProvinceAlone() throws Exception {
    Setting s = openSetting();
    assertTrue(click(s.findViewById(R.id.setting_layout), "Ubah Lokasi"));
    CityPickerDialog picker = s.locationDialog;
    Spinner provinces = picker.findViewById(R.id.spinnerProvince);
    Spinner cities = picker.findViewById(R.id.spinnerCity);
    waitFor("the provinces", provinces::isEnabled);
    provinces.setSelection(2, false);
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    waitFor("the cities of Jawa Barat", cities::isEnabled);
    provinces.setSelection(0, false);
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    // Choosing the first province entry clears the cities down to one entry.
    assertEquals(1, cities.getCount());

    String served = picker.location;
    picker.location = served.replace(".example/", ".example:1/");
    // Under Robolectric the one-argument form reports the choice at once.
    provinces.setSelection(1);
    // Waits until the failing city call has finished, so its failure callback is queued on the
    // main looper before the newer choice.
    while (picker.cityClient.dispatcher().runningCallsCount() > 0) {
      Thread.sleep(20);
    }
    // The failure is queued; the newer province is chosen and reported before it runs.
    picker.location = served;
    provinces.setSelection(2);
    ShadowLooper.idleMainLooper();
    // The late failure for province 1 must not move the selection away from the newer province.
    assertEquals(2, provinces.getSelectedItemPosition());
  }

  /** "province city" that the stub voice server holds for the app's user. */
  static String location() {
    try {
      // The clients map is read under the stub voice server's own monitor.
      synchronized (stubs.voice) {
        for (Object c : ((Map<?, ?>) field(stubs.voice, "clients")).values()) {
          // No match, e.g. before the app logs in, gives "", and waitFor keeps polling.
          if (field(c, "id").equals(RunConfig.getId())) {
            return field(c, "lp") + " " + field(c, "lc");
          }
        }
      }
      return "";
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static Object field(Object o, String name) throws ReflectiveOperationException {
    // getDeclaredField sees only the class's own fields, not inherited ones.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
