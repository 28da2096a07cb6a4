package main;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.ui.handlers.MainServiceRunnable;

import input.ClickListener;

import net.quarerio.MainActivity;
import net.quarerio.data.RunConfig;

/**
 * Touch handler of the main screen buttons; mode 0 talk, 1 channel up, 2 channel down, 3 scan.
 * The talk button works like a PTT key: press starts talking and release stops it, or in toggle
 * mode each press toggles and a long press talks until release. The other buttons only start a
 * fresh press, clearing the long-press flag that the click after a long press checks.
 */
public final class MainTouchListener implements View.OnTouchListener {

    public final MainActivity activity;
    public final int mode;

    public MainTouchListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Non-talk buttons only clear their flag on a fresh down.
        if (mode != 0) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (mode == 1) {
                    activity.upLongPressed = false;
                } else if (mode == 2) {
                    activity.downLongPressed = false;
                } else {
                    activity.scanning = false;
                }
            }
            // The click and long-click listeners still handle the press.
            return false;
        }
        final ClickListener state = activity.clickListener;
        // Read on every event, so a settings change applies from the next touch.
        boolean toggle = RunConfig.getPTTasToggle();
        if (action == MotionEvent.ACTION_DOWN) {
            state.pressed = true;
            state.consumed = false;
            state.longPressed = false;
            state.lastPressTime = System.currentTimeMillis();
            // Captured so the delayed check can tell this press from any later one.
            final int press = ++state.pressCount;
            if (toggle) {
                // In toggle mode every press goes to mode 6; otherwise mode 7 runs only when not
                // already talking, so a repeated down does not restart the talk.
                activity.runOnUiThread(new MainServiceRunnable(activity, 6));
            } else if (!activity.talking) {
                activity.runOnUiThread(new MainServiceRunnable(activity, 7));
            }
            activity.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the same press, still held and not reset meanwhile, becomes long.
                    if (state.pressed && !state.consumed && state.pressCount == press) {
                        state.longPressed = true;
                    }
                }
            }, ViewConfiguration.getLongPressTimeout());
            // The down is consumed so that the up and cancel of this gesture reach this listener.
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Read before the press is marked released; the long-press check may have set it
            // meanwhile.
            boolean held = state.longPressed;
            state.pressed = false;
            // Marks the press answered, so its pending long-press check cannot fire after the
            // release.
            state.consumed = true;
            state.releaseCount++;
            activity.lastKeyUpTime = System.currentTimeMillis();
            // Momentary mode always stops on release; toggle mode stops only after a long press,
            // so a short toggle press leaves the talk on.
            if (activity.talking && (!toggle || held)) {
                activity.runOnUiThread(new MainServiceRunnable(activity, 5));
            }
            return true;
        }
        // Moves and other actions are consumed too, keeping the gesture with this listener.
        return true;
    }
}
