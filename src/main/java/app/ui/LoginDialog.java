package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarerio.z.Setting;

/**
 * Holds the password change views and settings as public fields for other classes to fill and read; the
 * constructor only passes the context on.
 */
public final class LoginDialog extends Dialog{
    public TextView messageView;
    public EditText passwordInput, passwordConfirmInput;

    public LinearLayout successLayout;
    public ImageView showPasswordButton;

    public LinearLayout loadLayout, entryLayout;

    public Setting settings;

    public LoginDialog(final Context context){
        super(context);
    }
}
