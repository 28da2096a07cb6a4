/*
 * Runnable that closes the loading alert of the theme dialog that started an install request. It
 * finds that dialog by casting the reply callback's sender to ThemeInstallListener and taking its
 * owner. All four branches, including the default, perform the same dismissal.
 */
package app.ui;

import androidx.emoji2.text.HttpReplyCallback;

public final class ThemeInstallAlertDismisser implements Runnable {
    public final HttpReplyCallback listener;
    public final int action;

    public ThemeInstallAlertDismisser(HttpReplyCallback listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final ThemeDialog dialog;
        switch (action){
            case 0: {
                // The cast sits outside the try, so a sender of another type throws
                // ClassCastException here instead of being ignored.
                dialog = ((ThemeInstallListener) listener.sender).owner;
                try {
                    // Any exception from dismiss, including one from a null alert, is dropped.
                    dialog.alert.dismiss();
                } catch (Exception ignore) {}
                break;
            }
            case 1: {
                dialog = ((ThemeInstallListener) listener.sender).owner;
                try {
                    dialog.alert.dismiss();
                } catch (Exception ignore) {}
                break;
            }
            case 2: {
                dialog = ((ThemeInstallListener) listener.sender).owner;
                try {
                    dialog.alert.dismiss();
                } catch (Exception ignore) {}
                break;
            }
            default: {
                dialog = ((ThemeInstallListener) listener.sender).owner;
                try {
                    dialog.alert.dismiss();
                } catch (Exception ignore) {}
            }
        }
    }
}
