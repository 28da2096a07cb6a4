package net.quarerio.z;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import net.quarerio.MainActivity;
import net.quarerio.data.DataSave;
import net.quarerio.data.RunConfig;

/**
 * Receives MEDIA_BUTTON key events (the media session's button receiver). Every press is passed on
 * as RAW_MEDIA_BUTTON_PRESSED with its "keycode" for the settings' key learning; the custom PTT key,
 * and media keys while a BLE PTT, wired headset or hybrid Bluetooth mode is on, become
 * TALK_BUTTON_DOWN / TALK_BUTTON_UP, as MainActivity.onKeyDown gates them.
 */
public class HeadsetButton extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) return;
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // Only the first down of a press is reported for learning, not the key repeats.
        if (down && event.getRepeatCount() == 0) {
            Intent raw = new Intent("RAW_MEDIA_BUTTON_PRESSED");
            raw.putExtra("keycode", keyCode);
            // Limited to this app's package, so other apps do not receive the key.
            raw.setPackage(context.getPackageName());
            context.sendBroadcast(raw);
        }

        DataSave dataSave = new DataSave(context);
        // A stored 0 counts as no custom key.
        int customPttKey = dataSave.gInt("custom_ptt_keycode");
        boolean ptt = (customPttKey != 0 && keyCode == customPttKey)
                || (MainActivity.isPttKey(keyCode)
                    && (RunConfig.bluetoothLePtt || RunConfig.wiredHeadset || dataSave.gBoolean("bluetooth_hybrid")));
        // Repeats of a held key are dropped, so one hold sends exactly one down and one up.
        if (!ptt || (down && event.getRepeatCount() > 0)) return;

        Intent talk = new Intent(down ? "TALK_BUTTON_DOWN" : "TALK_BUTTON_UP");
        talk.setPackage(context.getPackageName());
        context.sendBroadcast(talk);
        // On an ordered broadcast, receivers after this one do not get a key this app took as PTT.
        if (isOrderedBroadcast()) abortBroadcast();
    }
}
