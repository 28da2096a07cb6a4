/*
 * Unregisters the PTT key receiver from Setting when the detection dialog closes, whichever way it
 * closes.
 */
package app.ui.listeners;

import net.quarerio.z.Setting;

public final class DismissUnregisterListener implements android.content.DialogInterface.OnDismissListener {
    public final Setting setting;
    public final PttKeyReceiver receiver;

    public DismissUnregisterListener(Setting setting, PttKeyReceiver receiver) {
        this.setting = setting;
        this.receiver = receiver;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that and any other error is ignored.
            setting.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }
}
