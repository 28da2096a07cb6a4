/*
 * Shows or hides one view chosen by mode: 0 switches the main activity's multiIcon, and any other
 * mode shows or dismisses the progress dialog of a CityPickerDialog target.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import app.ui.CityPickerDialog;

import net.quarerio.MainActivity;

public final class VisibilityRunnable implements Runnable {

    public final int mode;
    public final Object target;
    public final boolean visible;

    public VisibilityRunnable(Object target, boolean visible, int mode) {
        this.mode    = mode;
        this.target  = target;
        this.visible = visible;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ImageView img = ((MainActivity) this.target).multiIcon;
                if (this.visible) {
                    img.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so the hidden icon also gives up its layout
                    // space.
                    img.setVisibility(View.GONE);
                }
                return;
            }
            default: {
                Dialog dialog = ((CityPickerDialog) this.target).progress;
                if (this.visible) {
                    // Checking isShowing avoids a second show; hiding dismisses whether or not the
                    // dialog is showing.
                    if (!dialog.isShowing()) {
                        dialog.show();
                        return;
                    }
                    return;
                }
                dialog.dismiss();
            }
        }
    }
}
