/*
 * Gives a focused view a visual highlight and removes it when focus leaves: every view dims to 60%
 * opacity, image buttons get a translucent green tint, and the start toggle keeps its power image,
 * which activity.serviceRunning chooses.
 */
package app.ui.handlers;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import net.quarerio.MainActivity;
import net.quarerio.R;

public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final MainActivity activity;

    public FocusHighlightListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        MainActivity activity = this.activity;
        if (hasFocus) {
            v.setAlpha(0.6f);
            if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(Color.argb(100, 0, 0xff, 0));
                return;
            }
            if (v instanceof Button && v.getId() == R.id.toggleButtonStart) {
                // The green fill is replaced at once by the power drawable below, so the toggle
                // shows its on or off image with a 5-pixel padding inset.
                v.setBackgroundColor(Color.argb(100, 0, 0xff, 0));
                if (activity.serviceRunning) {
                    v.setBackgroundResource(R.drawable.power_on);
                } else {
                    v.setBackgroundResource(R.drawable.power_off);
                }
                v.setPadding(5, 5, 5, 5);
                return;
            }
            return;
        }

        v.setAlpha(1.0f);
        // Padding is reset to zero for every view that loses focus, so any padding a view had from
        // its layout is removed too.
        v.setPadding(0, 0, 0, 0);
        if (v instanceof ImageButton) {
            ((ImageButton) v).clearColorFilter();
        } else if (v instanceof Button) {
            if (v.getId() == R.id.toggleButtonStart) {
                if (activity.serviceRunning) {
                    v.setBackgroundResource(R.drawable.power_on);
                    return;
                }
                v.setBackgroundResource(R.drawable.power_off);
                return;
            }
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
