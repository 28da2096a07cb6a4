package tasks;

import android.widget.Toast;

import net.quarerio.z.Setting;

/**
 * A UI-thread task of the settings screen; mode 6 shows the message as a toast (long when flag is
 * set) and keeps it in setting.toast, so the next message can cancel it.
 */
public final class UiTask implements Runnable {
    public final Setting setting;
    public final String message;
    public final int mode;
    public final boolean flag;

    public UiTask(Setting setting, String message, int mode, boolean flag) {
        this.setting = setting;
        this.message = message;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public void run() {
        setting.toast = Toast.makeText(setting, message, flag ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        setting.toast.show();
    }
}
