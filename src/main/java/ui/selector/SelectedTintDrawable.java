/*
 * Draws one drawable in every state and tints it with tintColor while the view is selected,
 * setting or clearing an SRC_ATOP color filter on each state change.
 */
package ui.selector;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class SelectedTintDrawable extends StateListDrawable {
    public final int tintColor;

    public SelectedTintDrawable(
            Drawable selectedDrawable,
            int tintColor
    ) {
        this.tintColor = tintColor;
        addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        // The empty state set matches any state, so the same drawable is drawn when not selected;
        // only the color filter differs.
        addState(new int[]{}, selectedDrawable);
    }

    @Override
    public boolean onStateChange(int[] states) {
        boolean selected = false;
        for (int s : states) {
            if (s == android.R.attr.state_selected) {
                selected = true;
                break;
            }
        }
        if (selected)
            setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        else
            clearColorFilter();
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
