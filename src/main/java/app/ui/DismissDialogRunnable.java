/*
 * Runnable that closes the alert held by a ThemeDialog, reaching it through a chain of casts. The
 * owner callback's sender is a DialogClickHandler, its data is the ActionClickListener that opened
 * the install prompt, and that listener's dialog is the ThemeItem holding the ThemeDialog. All
 * three mode branches run the same steps.
 */
package app.ui;

import themes.ThemeItem;

public final class DismissDialogRunnable implements Runnable {

    public final int mode;
    public final androidx.emoji2.text.HttpReplyCallback owner;

    public DismissDialogRunnable(androidx.emoji2.text.HttpReplyCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // A failed cast or a null link anywhere in the chain is swallowed, and the
                // runnable then does nothing.
                try {
                    ActionClickListener listener = (ActionClickListener) ((DialogClickHandler) owner.sender).data;
                    ThemeItem themeItem = (ThemeItem) listener.dialog; // Cast ke ThemeItem
                    ThemeDialog themeDialog = themeItem.themeDialog;
                    themeDialog.alert.dismiss(); // Tutup dialog alert
                } catch (Exception e) {}
            } break;
            case 1: {
                try {
                    ActionClickListener listener = (ActionClickListener) ((DialogClickHandler) owner.sender).data;
                    ThemeItem themeItem = (ThemeItem) listener.dialog; // Cast ke ThemeItem
                    ThemeDialog themeDialog = themeItem.themeDialog;
                    themeDialog.alert.dismiss(); // Tutup dialog alert
                } catch (Exception e) {}
            } break;
            default: {
                try {
                    ActionClickListener listener = (ActionClickListener) ((DialogClickHandler) owner.sender).data;
                    ThemeItem themeItem = (ThemeItem) listener.dialog; // Cast ke ThemeItem
                    ThemeDialog themeDialog = themeItem.themeDialog;
                    themeDialog.alert.dismiss(); // Tutup dialog alert
                } catch (Exception e) {}
            } break;
        }
    }
}
