/*
 * Handles button clicks for several dialogs, and the action code given at construction picks the
 * behaviour. dialog, input and activity are held as plain Objects and cast inside each branch, so
 * the caller must pass the types that branch expects. Codes 0 to 3 check an EditText, send a JSON
 * message through the activity's socket client and close a dialog. Code 4 and every higher code
 * open a confirmation AlertDialog whose positive button gets a DialogClickHandler holding this
 * listener, so later code can read back its dialog and input fields.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import net.quarerio.socket.SocketState;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 sends a jump number, 1 a jump with a channel key, 2 a name,
     * 3 a private chat key, 4 opens a theme install prompt, and any other value opens a delete
     * confirmation.
     */
    public final int action;
    /**
     * Cast per branch: PopupDialog for codes 0, 2 and 3, JumpDialog for 1, ThemeItem for 4 and
     * MenuItem for anything else.
     */
    public final Object dialog;
    /**
     * An EditText for codes 0 to 3; for code 4 a String theme name placed in bold in the prompt;
     * the default branch does not read it.
     */
    public final Object input;
    /**
     * A MainActivity for codes 0 to 3; codes 4 and above take their context from the dialog object
     * instead.
     */
    public final Object activity;

    public ActionClickListener(Object dialog, Object input, Object activity, int action) {
        this.action = action;
        this.dialog = dialog;
        this.input = input;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                EditText editText = (EditText) input;
                
                // An empty value is rejected here, and so is one that parseInt cannot read, such as
                // a number past the int range: the dialog stays open with the error.
                if (editText.getText().toString().length() <= 0) {
                    editText.setError("Tidak boleh kosong");
                    
                } else {
                    try {
                        JSONObject object = new JSONObject();
                        // parseInt accepts a leading sign, so "-5" passes and is sent as
                        // {"jump":-5}; "12a" fails and reaches the NumberFormatException branch.
                        object.put("jump", Integer.parseInt(editText.getText().toString()));
                        ((MainActivity) activity).socketClient.write(object.toString());
                    } catch (NumberFormatException e) {
                        editText.setError("Channel tidak valid");
                        // Returning skips the dismiss below so the user can correct the value; any
                        // other exception from put or write is swallowed and the dialog still
                        // closes.
                        return;
                    } catch (Exception e) {}
                    ((PopupDialog) dialog).dismiss();
                }
            } break;
            case 1: {
                JumpDialog jumpDialog = (JumpDialog) dialog;
                MainActivity activity = (MainActivity) this.activity;
                EditText editText = (EditText) input;
                
                // A key shorter than 3 characters keeps the dialog open; a valid key always closes
                // it, but when the socket is not connected nothing is sent.
                if (editText.getText().toString().length() < 3) {
                    editText.setError("Minimal 3 karakter");
                } else {
                    if (activity.socketClient.isConnected()) {
                        JSONObject object = new JSONObject();
                        try {
                            // jumpValue must be set on the JumpDialog before this click; an unset
                            // int field sends 0.
                            object.put("jump", jumpDialog.jumpValue);
                            object.put("channelkey", editText.getText().toString());
                            activity.socketClient.write(object.toString());
                        } catch (Exception e) {}
                    }
                    jumpDialog.dismiss();
                }
            } break;
            case 2: {
                MainActivity activity = (MainActivity) this.activity;
                EditText editText = (EditText) this.input;
                
                if (editText.getText().toString().length() < 3) {
                    editText.setError("Minimal 3 karakter");
                } else {
                    // The name is saved and shown locally before the connection check, so it
                    // changes on screen even when no message can be sent.
                    activity.dataSave.sString("name", editText.getText().toString(), true);
                    activity.nameText.setText(editText.getText().toString());
                    // This branch sends only in the CONNECTED state, comparing the state field
                    // directly where codes 1 and 3 call isConnected.
                    if (activity.socketClient.state == SocketState.CONNECTED) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("name", editText.getText().toString());
                            activity.socketClient.write(object.toString());
                        } catch (Exception e) {}
                    }
                    ((PopupDialog) dialog).dismiss();
                }
            } break;
            // Handle button klik untuk input private chat key
            case 3: {
                MainActivity activity = (MainActivity) this.activity; // Referensi ke MainActivity
                EditText editText = (EditText) this.input; // Referensi ke EditText input
                
                // Validasi panjang input private chat key
                if (editText.getText().toString().length() < 3) {
                    editText.requestFocus(); // Fokus ke EditText
                    editText.setError("Minimal 3 karakter"); // Tampilkan error
                } else {
                    // Cek apakah private chat key baru berbeda dengan lama
                    if (RunConfig.privateChatKey.equals(editText.getText().toString()) == false) {
                        
                        // Kirim private chat key baru ke socket jika sudah terkoneksi
                        if (activity.socketClient.isConnected()) {
                            // Nothing is sent when the key equals RunConfig.privateChatKey or the
                            // socket is down, and the dialog closes in both cases; this branch
                            // does not itself write RunConfig.privateChatKey.
                            JSONObject object = new JSONObject();
                            try {
                                // Masukkan private chat key ke JSON
                                object.put("setprivatechat", editText.getText().toString());
                                // Kirim JSON ke socket
                                activity.socketClient.write(object.toString());
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Tutup dialog setelah diproses
                    ((PopupDialog) dialog).dismiss();
                }
            } break;
            // Handle klik tombol ganti tema
            case 4: {
                // The ThemeItem leads to its ThemeDialog, whose setting activity hosts the prompt;
                // no prompt is built while that activity is finishing.
                ThemeDialog themeDialog = ((themes.ThemeItem) dialog).themeDialog;
                // Tampilkan dialog konfirmasi jika settings masih aktif (belum finish)
                if (themeDialog.setting.isFinishing() == false) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(themeDialog.setting);

                    // DialogClickHandler keeps this listener in its data field;
                    // DismissDialogRunnable later follows it back to the ThemeItem through the
                    // dialog field.
                    builder.setMessage(Html.fromHtml("Pasang tema <b>" + ((String) input) + "</b>?"))
                        .setCancelable(true)
                        .setPositiveButton("Pasang", new DialogClickHandler(3, this))
                        .setNegativeButton("Batal", new ui.DismissClickListener(4))
                        .show();
                }
            } break;
            // Any action above 4 expects dialog to be a MenuItem.
            default: {
                // Konfirmasi hapus item chat
                MenuItem data = (MenuItem) dialog;

                // The MenuItem supplies the activity used as the builder's context and the title
                // and message placed in the prompt text.
                AlertDialog.Builder builder = new AlertDialog.Builder(data.activity);

                // Confirming passes this listener to DialogClickHandler code 4; cancelling uses
                // DismissClickListener code 5.
                builder.setIcon(R.drawable.menu_icon_delete)
                    .setTitle("Konfirmasi " + data.title)
                    .setMessage("Hapus " + data.message + " ?")
                    .setPositiveButton("Delete", new DialogClickHandler(4, this))
                    .setNegativeButton("Batal", new ui.DismissClickListener(5))
                    .show();
            } break;
        }
    }
}
