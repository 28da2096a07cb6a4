package app.ui;

import android.view.View;

import net.quarerio.MainActivity;
import net.quarerio.audio.AudioRecorder;

/**
 * Talk timer set by the voice server. Run by the client ("tc"), it ends each talk after
 * durationMs, capped by maxMs, and shows the seconds left on the talk wait text when enabled;
 * with dynamic it times every talk that follows, otherwise only the next one. Run by the server
 * ("ttimer"), it only counts the given seconds down on the same text.
 */
public final class TalkTimer implements Runnable {
    public final MainActivity activity;
    public boolean enabled;
    public int durationMs;
    public int maxMs;
    public boolean dynamic;
    public boolean serverControlled;
    private long talkStart;
    private long countdownEnd;

    public TalkTimer(MainActivity activity) {
        this.activity = activity;
    }

    public void start() {
        // Stopping first keeps a single loop and resets talkStart, so the next talk is timed from
        // zero.
        stop();
        activity.mainHandler.post(this);
    }

    public void startCountdown(int seconds) {
        stop();
        // The 1000L makes the product long, so large second counts cannot overflow int.
        countdownEnd = System.currentTimeMillis() + seconds * 1000L;
        activity.mainHandler.post(this);
    }

    public void stop() {
        activity.mainHandler.removeCallbacks(this);
        talkStart = 0;
        // hide touches a view, so it goes through the UI thread whatever thread calls stop.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    private void hide() {
        if (activity.talkWaitText != null) {
            activity.talkWaitText.setVisibility(View.GONE);
        }
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        long left;
        if (serverControlled) {
            left = countdownEnd - now;
            if (left <= 0) {
                hide();
                return;
            }
        } else {
            // The smaller positive limit wins: durationMs 30000 with maxMs 20000 gives 20000, and
            // durationMs 0 with maxMs 15000 gives 15000.
            long limit = maxMs > 0 && (durationMs <= 0 || maxMs < durationMs) ? maxMs : durationMs;
            boolean talking = activity.audioRecorder != null && activity.audioRecorder.state == AudioRecorder.State.RECORDING;
            if (limit <= 0) {
                hide();
                return;
            }
            if (!talking) {
                hide();
                // A timed talk has ended: only a dynamic timer waits for the next one.
                if (talkStart != 0 && !dynamic) {
                    talkStart = 0;
                    return;
                }
                talkStart = 0;
                activity.mainHandler.postDelayed(this, 250L);
                return;
            }
            // Timing starts at the first tick that sees recording, up to 250 ms after the talk
            // began.
            if (talkStart == 0) {
                talkStart = now;
            }
            left = limit - (now - talkStart);
            if (left <= 0) {
                // Polling goes on after the forced stop; the next tick that sees no recording ends
                // the loop unless dynamic is set.
                activity.audioRecorder.stopRecord();
                hide();
                activity.mainHandler.postDelayed(this, 250L);
                return;
            }
        }
        if ((enabled || serverControlled) && activity.talkWaitText != null) {
            // Rounds up to whole seconds: 4001 ms left shows 5 and 1 ms shows 1, so 0 is never
            // shown.
            activity.talkWaitText.setText(String.valueOf((left + 999) / 1000));
            activity.talkWaitText.setVisibility(View.VISIBLE);
        }
        activity.mainHandler.postDelayed(this, 250L);
    }
}
