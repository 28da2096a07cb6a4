package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarerio.z.Setting;

/**
 * Holds the login views and settings as public fields for other classes to fill and read; the
 * constructor only passes the context on.
 */
public final class LoginDialog extends Dialog{
    public TextView messageView;
    public EditText emailInput, passwordInput;

    public LinearLayout loadingLayout;
    public ImageView logoView;

    public LinearLayout emailLayout, passwordLayout;

    public Setting settings;

    public LoginDialog(final Context context){
        super(context);
    }
}
