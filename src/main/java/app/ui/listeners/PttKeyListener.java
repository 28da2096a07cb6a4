/*
 * Records the next key pressed while the PTT detection dialog is open as the custom PTT key code,
 * then refreshes Setting's PTT button and closes the dialog.
 */
package app.ui.listeners;

import net.quarerio.z.Setting;

public final class PttKeyListener implements android.content.DialogInterface.OnKeyListener {
    public final Setting setting;
    public final android.app.AlertDialog dialog;

    public PttKeyListener(Setting setting, android.app.AlertDialog dialog) {
        this.setting = setting;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(android.content.DialogInterface iface, int keyCode, android.view.KeyEvent event) {
        // Back and Home are never captured, and only ACTION_DOWN counts, so one press saves once;
        // returning false leaves other events to the dialog's default handling.
        if (keyCode != android.view.KeyEvent.KEYCODE_BACK && keyCode != android.view.KeyEvent.KEYCODE_HOME) {
            if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                setting.dataSave.sInt("custom_ptt_keycode", keyCode, true);
                setting.updatePttButton();
                setting.showToast("Tombol Dideteksi: " + keyCode);
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }
}
