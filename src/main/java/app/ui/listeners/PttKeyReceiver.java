/*
 * Receives media-button broadcasts during PTT detection and stores the reported key code the same
 * way PttKeyListener does. Dismissing the dialog then triggers DismissUnregisterListener, which
 * unregisters this receiver.
 */
package app.ui.listeners;

import net.quarerio.z.Setting;

public final class PttKeyReceiver extends android.content.BroadcastReceiver {
    public final Setting setting;
    public final android.app.AlertDialog dialog;

    public PttKeyReceiver(Setting setting, android.app.AlertDialog dialog) {
        this.setting = setting;
        this.dialog = dialog;
    }

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        // The custom action carries the code as an int extra; -1 is the default returned when the
        // extra is absent, so such broadcasts are ignored.
        if ("RAW_MEDIA_BUTTON_PRESSED".equals(intent.getAction())) {
            int keyCode = intent.getIntExtra("keycode", -1);
            if (keyCode != -1) {
                setting.dataSave.sInt("custom_ptt_keycode", keyCode, true);
                setting.updatePttButton();
                setting.showToast("Tombol Bluetooth/Media Dideteksi: " + keyCode);
                dialog.dismiss();
            }
        }
        else if (android.content.Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // The standard media-button action carries a KeyEvent; a missing event or a key
            // release is ignored.
            android.view.KeyEvent event = intent.getParcelableExtra(android.content.Intent.EXTRA_KEY_EVENT);
            if (event != null && event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                setting.dataSave.sInt("custom_ptt_keycode", keyCode, true);
                setting.updatePttButton();
                setting.showToast("Tombol Bluetooth/Media Dideteksi: " + keyCode);
                dialog.dismiss();
            }
        }
    }
}
