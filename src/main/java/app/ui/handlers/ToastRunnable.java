/*
 * Shows a text message on the main activity: mode 0 puts it, unparsed, in the status overlay's
 * message line, and any other mode shows it as HTML in a custom toast that replaces the previous
 * one.
 */
package app.ui.handlers;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.quarerio.MainActivity;
import net.quarerio.R;

public final class ToastRunnable implements Runnable {

    public final MainActivity activity;
    public final String text;
    public final int mode;

    public ToastRunnable(MainActivity activity, String text, int mode) {
        this.mode     = mode;
        this.activity = activity;
        this.text     = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                activity.statusOverlay.messageText.setText(text);
                return;
            }
            default: {
                final MainActivity activity = this.activity;
                // Cancelling first keeps only one custom toast visible; currentToast then holds
                // the new one for the next call to cancel.
                if (activity.currentToast != null) activity.currentToast.cancel();
                View layout = activity.inflater.inflate(
                        R.layout.toast_black,
                        activity.findViewById(R.id.toast_layout_root)
                );
                ((TextView) layout.findViewById(R.id.toast_text)).setText(Html.fromHtml(text));
                activity.currentToast = new Toast(activity);
                activity.currentToast.setView(layout);
                // The toast sits above center by screenHeight / 3.8, so a 1900-pixel screen gives
                // a 500-pixel upward shift.
                int yOffset = (int) (activity.screenHeight / 3.8f);
                activity.currentToast.setGravity(Gravity.CENTER, 0, -yOffset);
                activity.currentToast.show();
            }

        }
    }
}
