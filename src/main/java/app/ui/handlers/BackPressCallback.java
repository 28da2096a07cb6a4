/*
 * Intercepts the system back action for the main activity: a visible people panel is closed on the
 * UI thread, and otherwise the whole task goes to the background instead of the activity
 * finishing.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.PostedTask;

import net.quarerio.MainActivity;

import peoples.PeoplesDialog;

public final class BackPressCallback extends OnBackPressedCallback {

    public final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity activity = this.activity;
        PeoplesDialog panel = activity.peoplesDialog;
        if (panel != null && panel.container != null &&
                ((RelativeLayout) panel.container).getVisibility() == View.VISIBLE) {
            // close the visible panel instead of leaving the app
            PeoplesDialog current = activity.peoplesDialog;
            ((MainActivity) current.activity).runOnUiThread(new PostedTask(PostedTask.CLOSE_PEOPLES_PANEL, current));
        } else {
            // Passing true lets this work even when the activity is not the task root; the
            // activity and its state stay alive.
            activity.moveTaskToBack(true);
        }
    }
}
