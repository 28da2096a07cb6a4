package tasks;

import android.widget.Toast;

import net.quarerio.z.Setting;

/**
 * A UI-thread task of the settings screen; mode 6 shows the message as a toast (long when longToast
 * is set) and keeps it in setting.toast, so the next message can cancel it.
 */
public final class UiTask implements Runnable {
    public final Setting setting;
    public final String message;
    public final int mode;
    public final boolean longToast;

    public UiTask(Setting setting, String message, int mode, boolean longToast) {
        this.setting = setting;
        this.message = message;
        this.mode = mode;
        this.longToast = longToast;
    }

    @Override
    public void run() {
        // Must run on a looper thread, such as the UI thread, for makeText to work.
        setting.toast = Toast.makeText(setting, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        setting.toast.show();
    }
}
