/*
 * Dialog holding the Setting activity, which DialogButtonListener finishes on logout.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

import net.quarerio.z.Setting;

public final class SettingsDialog extends Dialog {

    public Setting settings;

    public SettingsDialog(Context context) {
        super(context);
    }
}
