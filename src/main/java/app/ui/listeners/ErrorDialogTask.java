/*
 * Runs on the UI thread for ApiCallback's non-picture results, with mode set by that callback: 0
 * for a network failure, 1 for an ok status, 2 for a non-ok status and 3 for a parse error. Mode 1
 * finishes Setting. Every other mode shows the same error dialog, differing only in the
 * DismissClickListener id, and then dismisses deleteAccountDialog.
 */
package app.ui.listeners;

import android.app.AlertDialog;

import net.quarerio.z.Setting;

import ui.DismissClickListener;

public final class ErrorDialogTask implements Runnable {

    public final int mode;
    public final ApiCallback owner;

    public ErrorDialogTask(final ApiCallback owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0:
                final Setting setting = owner.setting;
                // Skips the dialog while Setting is finishing, since showing one on a dying
                // activity's window can fail.
                if (!setting.isFinishing()) {

                    new AlertDialog.Builder(setting)
                            .setTitle("Error")
                            .setMessage("Terjadi kesalahan")
                            .setNegativeButton("Tutup", new DismissClickListener(10))
                            .show();
                }

                try {
                    // Runs even when the error dialog was skipped; an already closed or missing
                    // dialog is ignored.
                    setting.deleteAccountDialog.dismiss();
                } catch (Exception e) {
                    // Empty
                }

                break;
            case 1:
                final Setting setting2 = owner.setting;
                // ApiCallback has already set RunConfig.checkSetting and logout before posting
                // this mode.
                setting2.finish();

                break;
            case 2: {
                final Setting setting3 = owner.setting;
                if (!setting3.isFinishing()) {

                    new AlertDialog.Builder(setting3)
                            .setTitle("Error")
                            .setMessage("Terjadi kesalahan")
                            .setNegativeButton("Tutup", new DismissClickListener(11))
                            .show();
                }

                try {
                    setting3.deleteAccountDialog.dismiss();
                } catch (Exception e) {
                    // Empty
                }

                break;
            }
            default: {
                final Setting setting4 = owner.setting;
                if (!setting4.isFinishing()) {

                    new AlertDialog.Builder(setting4)
                            .setTitle("Error")
                            .setMessage("Terjadi kesalahan")
                            .setNegativeButton("Tutup", new DismissClickListener(12))
                            .show();
                }

                try {
                    setting4.deleteAccountDialog.dismiss();
                } catch (Exception e) {
                    // Empty
                }

                break;
            }
        }
    }
}
