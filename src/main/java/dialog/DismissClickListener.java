package dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of a dialog: closes it. mode names the dialog (2 channel key, 3 invitation, 5 name,
 * 8 photo).
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DismissClickListener(int mode, Dialog dialog) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // dismiss() closes the dialog without firing its cancel listener; a dismiss listener still
        // runs.
        dialog.dismiss();
    }
}
