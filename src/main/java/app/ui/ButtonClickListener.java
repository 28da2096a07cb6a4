/*
 * Click listener that forwards a button click to its MenuItem by calling perform(), whichever
 * action value it was built with.
 */
package app.ui;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {

    public final int action;
    public final MenuItem panel;

    public ButtonClickListener(MenuItem panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        if (action == 0) {
            panel.perform();
        } else {
            panel.perform();
        }
    }
}
