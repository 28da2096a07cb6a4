package app.ui.handlers;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import net.quarerio.MainActivity;
import net.quarerio.MyForegroundService;
import net.quarerio.data.RunConfig;

/**
 * The standby service's media session callback: while the session is active the media keys come
 * here. A press is passed on as RAW_MEDIA_BUTTON_PRESSED for key learning, and PTT keys (gated as
 * in HeadsetButton) press and release talk through the service.
 */
public final class MediaCallback extends MediaSession.Callback {

    public final MyForegroundService service;

    public MediaCallback(MyForegroundService service) {
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // An intent without a key event gets the default handling.
        if (event == null) return super.onMediaButtonEvent(intent);
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // Only the first down of a hold counts, so key learning and pressTalk fire once per press.
        if (down && event.getRepeatCount() == 0) {
            Intent raw = new Intent("RAW_MEDIA_BUTTON_PRESSED");
            raw.putExtra("keycode", keyCode);
            raw.setPackage(service.getPackageName());
            service.sendBroadcast(raw);
        }
        // 0 means no custom key is set.
        int customPttKey = service.dataSave.gInt("custom_ptt_keycode");
        boolean ptt = (customPttKey != 0 && keyCode == customPttKey)
                || (MainActivity.isPttKey(keyCode)
                    && (RunConfig.bluetoothLePtt || RunConfig.wiredHeadset || service.dataSave.gBoolean("bluetooth_hybrid")));
        if (!ptt) return super.onMediaButtonEvent(intent);
        if (down) {
            if (event.getRepeatCount() == 0) MyForegroundService.pressTalk(service);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            MyForegroundService.releaseTalk(service);
        }
        return true;
    }
}
