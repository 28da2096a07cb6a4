/*
 * Button listener for SettingsDialog. Action 0 sets the RunConfig.checkSetting and logout flags,
 * then dismisses and finishes the Setting activity. Any other action just dismisses the dialog.
 */
package app.ui;

import android.view.View;

import net.quarerio.data.RunConfig;

public final class DialogButtonListener implements View.OnClickListener {

    public final int action;
    public final SettingsDialog dialog;

    public DialogButtonListener(SettingsDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (action == 0) {
            // The flags are set before finish() so that they are already in place when the Setting
            // activity closes.
            RunConfig.checkSetting = true;
            RunConfig.logout = true;
            SettingsDialog d = dialog;
            d.dismiss();
            d.settings.finish();
        } else {
            dialog.dismiss();
        }
    }
}
