package app.ui;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {

    public final int action;
    public final MenuItem item;

    public ButtonClickListener(MenuItem item, int action) {
        this.action = action;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Both branches do the same thing, so the value of action has no effect.
        if (action == 0) {
            item.perform();
        } else {
            item.perform();
        }
    }
}
