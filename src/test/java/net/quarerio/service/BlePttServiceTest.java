package net.quarerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.quarerio.AppHarness;
import net.quarerio.data.RunConfig;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import stubs.Stubs;

/** Job 31: a paired Bluetooth LE button, matched by the profile list from the backend, talks. */
public class BlePttServiceTest extends AppHarness {
  @After
  public void featureOff() {
    // The flag is static and would leak into later tests if not reset.
    RunConfig.bluetoothLePtt = false;
  }

  static boolean logged(String text) {
    return ShadowLog.getLogsForTag("BLE_PTT").stream().anyMatch(l -> l.msg.contains(text));
  }

  @Test
  public void pairedButtonFromTheDownloadedProfilesTalks() throws Exception {
    BluetoothDevice button = pairedButton();
    RunConfig.bluetoothLePtt = true;

    ServiceController<BlePttService> service = Robolectric.buildService(BlePttService.class).create().startCommand(0, 1);
    waitFor("the button's connection", () -> !shadowOf(button).getBluetoothGatts().isEmpty());
    // The profile list is downloaded before any connection is opened.
    assertTrue(logged("Berhasil Memuat 1 Alat Dari Server."));

    BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
    BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
    // 2 is BluetoothProfile.STATE_CONNECTED.
    shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2);
    BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(
        UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    // Only one DOWN and one UP are expected: a second non-zero value while held repeats nothing,
    // and an empty value is ignored.
    for (byte[] value : new byte[][] {{1}, {5}, {}, {0}}) {
      callback.onCharacteristicChanged(gatt, key, value);
    }
    // The broadcasts are delivered on the main looper.
    ShadowLooper.idleMainLooper();
    assertEquals(List.of("TALK_BUTTON_DOWN", "TALK_BUTTON_UP"), broadcasts("TALK_BUTTON"));

    // With the feature off, the service stops itself.
    RunConfig.bluetoothLePtt = false;
    // A later start with the feature off makes the service stop itself.
    service.startCommand(0, 2);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }

  /** A paired, named button on an enabled adapter, with the Bluetooth permissions granted. */
  static BluetoothDevice pairedButton() {
    shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    BluetoothAdapter adapter = app().getSystemService(BluetoothManager.class).getAdapter();
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice button = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(button).setName("KSUN B60 PTT");
    shadowOf(adapter).setBondedDevices(Set.of(button));
    return button;
  }

  @Test
  public void aSecondStartClosesTheFormerLinkAndALinkThatDropsWhileHeldEndsTheTalk() throws Exception {
    BluetoothDevice button = pairedButton();
    RunConfig.bluetoothLePtt = true;
    ServiceController<BlePttService> service = Robolectric.buildService(BlePttService.class).create().startCommand(0, 1);
    waitFor("the button's connection", () -> !shadowOf(button).getBluetoothGatts().isEmpty());
    shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2);
    // A second start closes the first GATT link and opens a new one.
    service.startCommand(0, 2);
    assertEquals(2, shadowOf(button).getBluetoothGatts().size());
    assertTrue(shadowOf(shadowOf(button).getBluetoothGatts().get(0)).isClosed());

    BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(1);
    BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(
        UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, key, new byte[] {1});
    // 0 is BluetoothProfile.STATE_DISCONNECTED; dropping while the key is down must still send UP.
    shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 0);
    assertEquals(List.of("TALK_BUTTON_DOWN", "TALK_BUTTON_UP"), broadcasts("TALK_BUTTON"));
  }

  @Test
  public void aServiceThatStopsBeforeTheProfilesArriveOpensNoConnection() throws Exception {
    BluetoothDevice button = pairedButton();
    ServiceController<BlePttService> service = Robolectric.buildService(BlePttService.class).create().startCommand(0, 1);
    // The feature flag is off here, so the first start stops the service.
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    service.destroy();
    waitFor("the profiles", () -> logged("Berhasil Memuat"));
    Thread.sleep(200); // the download thread posts its recheck right after that log line
    // Runs that recheck, which must find the service gone and open nothing.
    ShadowLooper.idleMainLooper();
    assertTrue(shadowOf(button).getBluetoothGatts().isEmpty());
  }

  @Test
  public void withTheProfileServerDownThePairedButtonIsStillFound() throws Exception {
    BluetoothDevice button = pairedButton();
    RunConfig.bluetoothLePtt = true;
    // With the server closed the download fails, yet the bonded button is still connected.
    stubs.close();
    try {
      Robolectric.buildService(BlePttService.class).create().startCommand(0, 1);
      waitFor("the button's connection", () -> !shadowOf(button).getBluetoothGatts().isEmpty());
      assertTrue(logged("Gagal Unduh JSON"));
    } finally {
      // Restarted for the tests that follow.
      stubs = Stubs.start(443, 0, 0);
    }
  }
}
