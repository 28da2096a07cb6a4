package ui;

import android.content.DialogInterface;

/**
 * "Batal"/"Tutup" button of an alert dialog: closes the dialog. mode names the dialog (7 PTT key
 * detection, 9 second delete confirmation, 10-12 the error dialogs of the account requests).
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Only names the dialog; onClick never reads it, so every mode closes its dialog the same way.
     */
    public final int mode;

    public DismissClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
