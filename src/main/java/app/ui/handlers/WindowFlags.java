package app.ui.handlers;

import android.view.WindowManager;

import net.quarerio.MainActivity;

public abstract class WindowFlags {

    /** The window flags that wake the screen, show over the lock screen and keep it on (API below 27). */
    public static final int TURN_SCREEN_ON_SHOW_WHEN_LOCKED_KEEP_SCREEN_ON =
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

    public static void showOverLockScreen(MainActivity activity) {
        // Both calls exist only from API 27 onward; callers must check the SDK level first.
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(MainActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
