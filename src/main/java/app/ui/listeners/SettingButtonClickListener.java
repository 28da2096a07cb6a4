/*
 * Click handler for Setting's buttons, with action selecting the behavior: 0 builds and shows the
 * password dialog, 1 the exit dialog, 2 and 3 open fixed web pages, 4 runs PTT key detection, and
 * any other value clears the stored PTT key code. Detection has two capture paths that write the
 * same preference: PttKeyReceiver for broadcast media buttons and PttKeyListener for keys reaching
 * the dialog. DismissUnregisterListener ties the receiver's registration to the dialog's lifetime.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.quarerio.R;
import net.quarerio.z.Setting;

import ui.DismissClickListener;
import app.ui.LoginDialog;
import app.ui.NoOpDismissListener;
import app.ui.PasswordClickListener;
import app.ui.SettingsDialog;
import app.ui.DialogButtonListener;

public final class SettingButtonClickListener implements View.OnClickListener {

    public final int action;
    public final Setting setting;

    public SettingButtonClickListener(final Setting setting, final int action) {
        this.action = action;
        this.setting = setting;
    }

    @Override
    public final void onClick(final View view) {

        switch (this.action) {

            case 0:
                // The dialog is assembled by hand: window feature, background and content view are
                // set before any view lookup, and then its fields are filled from the layout.
                final LoginDialog passwordDialog = new LoginDialog(this.setting);
                // No title bar; it must be requested before setContentView.
                passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background leaves only the layout's own drawing visible.
                passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Every findViewById below needs this layout to be set first, or it returns null.
                passwordDialog.setContentView(R.layout.dialog_sandi);
                passwordDialog.settings = this.setting;
                passwordDialog.passwordInput = (EditText) passwordDialog.findViewById(R.id.edit_sandi);
                passwordDialog.passwordConfirmInput = (EditText) passwordDialog.findViewById(R.id.edit_sandi2);
                final Button button = (Button) passwordDialog.findViewById(R.id.button_ubah);
                final Button button1 = (Button) passwordDialog.findViewById(R.id.button_success_close);
                passwordDialog.loadLayout = (LinearLayout) passwordDialog.findViewById(R.id.view_load);
                passwordDialog.entryLayout = (LinearLayout) passwordDialog.findViewById(R.id.view_entry);
                passwordDialog.successLayout = (LinearLayout) passwordDialog.findViewById(R.id.view_success);
                passwordDialog.messageView = (TextView) passwordDialog.findViewById(R.id.text_info);
                // Only the entry panel is visible at first.
                passwordDialog.entryLayout.setVisibility(View.VISIBLE);
                passwordDialog.loadLayout.setVisibility(View.GONE);
                passwordDialog.successLayout.setVisibility(View.GONE);
                passwordDialog.messageView.setVisibility(View.GONE);
                passwordDialog.showPasswordButton = (ImageView) passwordDialog.findViewById(R.id.show_text);
                // One PasswordClickListener class serves three controls, told apart by mode: 0 for
                // the show-text icon, 1 for the success close button and 2 for the change button.
                passwordDialog.showPasswordButton.setOnClickListener(new PasswordClickListener(passwordDialog, 0));
                button1.setOnClickListener(new PasswordClickListener(passwordDialog, 1));
                button.setOnClickListener(new PasswordClickListener(passwordDialog, 2));
                passwordDialog.setOnDismissListener(new NoOpDismissListener());
                passwordDialog.show();
                break;

            case 1:
                final SettingsDialog dailog2 = new SettingsDialog(this.setting);
                dailog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dailog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dailog2.setContentView(R.layout.dialog_keluar);
                dailog2.settings = this.setting;
                Button btn1 = (Button) dailog2.findViewById(R.id.button_keluar);
                Button btn2 = (Button) dailog2.findViewById(R.id.button_batal);
                // This DialogButtonListener is the one imported from app.ui, which takes a
                // SettingsDialog; the single-type import shadows the class of the same name in
                // this package.
                btn1.setOnClickListener(new DialogButtonListener(dailog2, 0));
                btn2.setOnClickListener(new DialogButtonListener(dailog2, 1));
                dailog2.show();

                break;

            case 2:
                // ACTION_VIEW leaves the choice of handling app to the system; startActivity
                // throws if no app can open the link.
                this.setting.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://akun.example")));
                break;

            case 3:
                this.setting.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://lupa.example")));
                break;

            case 4:
                // Deteksi tombol PTT (kabel + Bluetooth)
                final Setting origS = this.setting;
                final AlertDialog.Builder builderKue = new AlertDialog.Builder(origS);
                builderKue.setTitle("Deteksi Tombol PTT");
                builderKue.setMessage("Silakan TEKAN Tombol Pada Perangkat Anda untuk Menjadi Tombol PTT");
                builderKue.setNegativeButton("Batal", new DismissClickListener(7));

                // The dialog is created rather than shown, so the receiver and listeners are
                // attached before it appears.
                final AlertDialog dialogKue = builderKue.create();

                // The receiver gets the dialog so it can dismiss it once a key arrives. The
                // dismiss listener set next unregisters the receiver whichever way the dialog
                // closes, including the negative button.
                final PttKeyReceiver receiverKue = new PttKeyReceiver(origS, dialogKue);

                // Lepas receiver saat dialog ditutup
                dialogKue.setOnDismissListener(new DismissUnregisterListener(origS, receiverKue));

                // Setup Filter (Gabungan Semua Aksi)
                final IntentFilter filterKue = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                // A second action for a custom broadcast that carries the key code as an extra,
                // handled by PttKeyReceiver.
                filterKue.addAction("RAW_MEDIA_BUTTON_PRESSED");
                // This is the highest priority value, so among receivers of an ordered
                // media-button broadcast this one is asked first.
                filterKue.setPriority(Integer.MAX_VALUE);

                // From API 33, registration goes through ContextCompat with an export flag; lower levels use the
                // plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // RECEIVER_EXPORTED lets broadcasts sent by other apps, such as the custom
                    // action, reach the receiver.
                    ContextCompat.registerReceiver(origS, receiverKue, filterKue, ContextCompat.RECEIVER_EXPORTED);
                } else {
                    origS.registerReceiver(receiverKue, filterKue);
                }

                // Dengarkan juga Keyboard/Sinyal Biasa
                dialogKue.setOnKeyListener(new PttKeyListener(origS, dialogKue));
                dialogKue.show();
                break;

            default:
                // Writes 0 over the stored key code and refreshes the PTT button; unlike
                // detection, no dialog or receiver is involved.
                this.setting.dataSave.sInt("custom_ptt_keycode", 0, true);
                this.setting.updatePttButton();
                this.setting.showToast("Pemetaan Tombol PTT dihapus");
                break;
        }


    }
}
