package ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Id of the talker whose audio is playing now, shared by the single stream (AudioPlayer) and the
 * multi-talker streams (MultiAudio) so one of them drives the level meter. The slot frees itself
 * 1.7 s after the last setSpeaking, the silence after which playback stops.
 */
public class SpeakingState {
    /**
     * volatile because clear writes it on the main thread while setSpeaking may run on another; 0
     * means nobody.
     */
    public volatile int speakingPeopleId = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            speakingPeopleId = 0;
        }
    };

    public void setSpeaking(int id) {
        speakingPeopleId = id;
        // Dropping the pending clear restarts the 1.7 s countdown, so a talker heard again within
        // it keeps the slot.
        handler.removeCallbacks(clear);
        handler.postDelayed(clear, 1700);
    }
}
