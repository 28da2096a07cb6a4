package app.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quarerio.MainActivity;

/**
 * Status of the main screen: {@code messageText} is the connection status in the info bar
 * (MainActivity.showStatus), {@code statusText} a notice centred over the display, such as
 * "memuat channel..", that stays until the channel change it tells of has ended.
 */
public final class StatusOverlay implements Runnable {
    public final MainActivity activity;
    public final TextView statusText;
    public final TextView messageText;

    public StatusOverlay(MainActivity activity, RelativeLayout screen, TextView messageText) {
        this.activity = activity;
        this.messageText = messageText;
        statusText = new TextView(activity);
        statusText.setTextColor(Color.WHITE);
        statusText.setBackgroundColor(Color.argb(170, 0, 0, 0));
        statusText.setGravity(Gravity.CENTER);
        // Sizes follow the screen width: on a 720 px wide screen the text is 36 px and the padding
        // 18 px.
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.screenWidth / 20f);
        int pad = activity.screenWidth / 40;
        statusText.setPadding(pad, pad, pad, pad);
        statusText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        screen.addView(statusText, params);
    }

    /** Hides the notice and forgets its text. */
    public void clear() {
        // Removing the pending check ends the poll loop, so a cleared notice is not checked again.
        activity.mainHandler.removeCallbacks(this);
        statusText.setText("");
        statusText.setVisibility(View.GONE);
    }

    /** Keeps the notice up while a channel change is under way. */
    public void show() {
        // Removing first keeps a single poll loop however often show is called.
        activity.mainHandler.removeCallbacks(this);
        activity.mainHandler.postDelayed(this, 250L);
    }

    @Override
    public void run() {
        // The notice stays while a change executor exists, or while a connected socket still waits
        // for the channel change.
        boolean changing = activity.changeExecutor != null
                || (activity.socketClient != null && activity.socketClient.isConnected() && activity.socketClient.waitChangeChannel);
        if (changing) {
            activity.mainHandler.postDelayed(this, 250L);
        } else {
            clear();
        }
    }
}
