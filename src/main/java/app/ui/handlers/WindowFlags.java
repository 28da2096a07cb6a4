package app.ui.handlers;

import net.quarerio.MainActivity;

public abstract class WindowFlags {

    public static void showOverLockScreen(MainActivity activity) {
        // Both calls exist only from API 27 onward; callers must check the SDK level first.
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(MainActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
