/*
 * Runnable that closes the alert of the dialog reached through the download callback. The action
 * code only selects a branch and does not change the outcome.
 */
package app.ui;

/**
 * Closes the loading alert of the theme download; both action codes behave identically.
 */
public final class DismissLoadingRunnable implements Runnable {
    public final int action;
    public final ThemeDialogDownloadCallback holder;

    public DismissLoadingRunnable(ThemeDialogDownloadCallback holder, int action){
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void run(){
        switch(action){
            case 0: {
                try {
                    // Any exception from dismiss, including one from a null alert, is dropped so
                    // that the runnable itself never throws.
                    holder.dialog.alert.dismiss();
                } catch(Exception ignore) {}
                break;
            }
            default: {
                try {
                    holder.dialog.alert.dismiss();
                } catch(Exception ignore) {}
                break;
            }
        }
    }
}
