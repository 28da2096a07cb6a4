/*
 * Applies a talk change that KeyEventReceiver chose, on the main activity: mode 0 and any other
 * unlisted value toggle talking, 1 starts it, and 2 and 3 stop it. Starting sets the talking flag,
 * takes the wake lock if it is not yet held and begins recording; stopping clears the flag, stops
 * recording and releases the lock only if held.
 */
package app.ui.handlers;

import android.os.PowerManager;

import net.quarerio.MainActivity;

public final class PttRunnable implements Runnable {

    public final KeyEventReceiver owner;
    public final int mode;

    public PttRunnable(KeyEventReceiver owner, int mode) {
        this.mode  = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ((MainActivity) owner.wrapper).toggleTalking();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) owner.wrapper;
                // talking is set first; the receiver checks it to ignore repeated down presses in
                // hold mode.
                activity.talking = true;
                PowerManager.WakeLock lock = activity.wakeLock;
                if (lock != null && !lock.isHeld()) {
                    activity.wakeLock.acquire();
                }
                activity.audioRecorder.record();
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) owner.wrapper;
                activity.talking = false;
                activity.audioRecorder.stopRecord();
                PowerManager.WakeLock lock = activity.wakeLock;
                if (lock != null && lock.isHeld()) {
                    activity.wakeLock.release();
                    return;
                }
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) owner.wrapper;
                // Same steps as mode 2; the receiver uses this mode for a forced stop.
                activity.talking = false;
                activity.audioRecorder.stopRecord();
                PowerManager.WakeLock lock = activity.wakeLock;
                if (lock != null && lock.isHeld()) {
                    activity.wakeLock.release();
                    return;
                }
                return;
            }
            default: {
                ((MainActivity) owner.wrapper).toggleTalking();
            }
        }
    }
}
