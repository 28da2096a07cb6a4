/*
 * Dialog button handler whose mode picks one of three actions on Setting. Mode 0 appends the
 * tapped word-list item to infoEdit, and mode 1 cancels the pending word-list request and closes
 * its dialog. Any other mode opens a confirmation dialog whose positive button goes to
 * DialogClickHandler mode 6.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.quarerio.data.RunConfig;
import net.quarerio.z.Setting;

import app.ui.DialogClickHandler;
import ui.DismissClickListener;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Setting setting;

    public DialogButtonListener(final Setting setting, final int mode) {
        this.mode = mode;
        this.setting = setting;
    }

    /**
     * The index is the tapped item's position in RunConfig.infoWord. A word without spaces is
     * appended after exactly one space: "red" plus "blue" gives "red blue", "red " plus "blue"
     * gives the same, and empty text gives just "blue". A word containing a space replaces the
     * whole text. The cursor then moves to the end; a bad index or null entry is swallowed.
     */
    private void seleksiKata(final int index) {
        Setting owner = this.setting;

        try {

            final String word = RunConfig.infoWord[index].toString();
            final String infoText = owner.infoEdit.getText().toString();
            String spaceWord = word;

            if (!spaceWord.contains(" ")) {
                spaceWord = infoText;

                if (infoText.length() > 0) {
                    final int len = infoText.length() - 1;

                    String lastChar = infoText.substring(len, infoText.length());

                    if (!lastChar.equals(" ")) {

                        spaceWord = infoText + " ";
                    }
                }

                final String catWord = spaceWord + word;

                owner.infoEdit.setText(catWord);

            } else {
                owner.infoEdit.setText(word);
            }

            owner.infoEdit.setSelection(owner.infoEdit.getText().length());

        } catch (Exception error) {
            // Empty
        }
    }

    private void cancelWordSelection() {
        Setting setting1 = this.setting;

        // Nothing happens when no request is stored; the dialog is dismissed only together with a
        // cancel.
        if (setting1.wordListCall != null) {
            try {
                setting1.wordListCall.cancel();
            } catch (Exception e) {
                // Empty
            }

            try {
                setting1.wordListDialog.dismiss();
            } catch (Exception e) {
                // Empty
            }
        }
    }

    private void promptAccountDeletion() {
        Setting setting1 = this.setting;
        // The confirm button hands this listener to DialogClickHandler mode 6; the negative button
        // uses DismissClickListener 9.
        DialogClickHandler ok = new DialogClickHandler(6, this);

        new AlertDialog.Builder(setting1)
                .setTitle("Hapus akun?")
                .setMessage("Apakah anda benar-benar yakin untuk menghapus akun anda?")
                .setPositiveButton("Ya. Hapus Akun Saya", ok)
                .setNegativeButton("Batal", new DismissClickListener(9))
                .show();
    }


    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        switch (mode) {
            case 0:
                this.seleksiKata(which);
                break;

            case 1:
                this.cancelWordSelection();
                break;

            default: {
                this.promptAccountDeletion();
                break;
            }
        }
    }
}
