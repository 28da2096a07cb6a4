/*
 * Mutes MainActivity's audio player while a call rings or is active and unmutes it when the line
 * goes idle, mirroring the state in RunConfig.onPhone.
 */
package app.ui.listeners;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import net.quarerio.MainActivity;
import net.quarerio.data.RunConfig;

public final class CallStateListener extends PhoneStateListener {

    public MainActivity activity;

    public final void onCallStateChanged(int state, String phoneNumber) {
        MainActivity mainActivity = this.activity;
        super.onCallStateChanged(state, phoneNumber);
        // The activity field must be assigned before the first state change, since it is
        // dereferenced unconditionally.
        switch(state) {
            case TelephonyManager.CALL_STATE_IDLE:
                mainActivity.audioPlayer.setSilent(false);
                RunConfig.onPhone = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                mainActivity.audioPlayer.setSilent(true);
                RunConfig.onPhone = true;
        }
    }

}
