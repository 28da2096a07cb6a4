/*
 * Dialog carrying the jump value that ActionClickListener code 1 sends.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

public final class JumpDialog extends Dialog {

    public int jumpValue;

    public JumpDialog(Context context) {
        super(context);
    }
}
