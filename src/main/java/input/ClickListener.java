package input;

import net.quarerio.MainActivity;

/**
 * Press state of the on-screen talk button, filled by MainActivity and kept by
 * main.MainTouchListener: a press that outlives the long-press time makes a toggle-mode press
 * momentary, and reset() forgets a press that a channel change interrupted.
 */
public final class ClickListener {
    public boolean pressed;
    public int pressCount;
    public int releaseCount;
    public boolean longPressed;
    public long lastPressTime;
    /** Set once the current press has been answered, so its release does nothing more. */
    public boolean consumed;
    public MainActivity activity;

    /**
     * Clears the whole press; the press and release counts start again from zero.
     */
    public void reset() {
        pressed = false;
        pressCount = 0;
        releaseCount = 0;
        longPressed = false;
        lastPressTime = 0L;
        // consumed stays true, so a long-press check still pending from before the reset cannot
        // mark a press long.
        consumed = true;
    }
}
