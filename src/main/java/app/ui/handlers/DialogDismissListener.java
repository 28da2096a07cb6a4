package app.ui.handlers;

import android.content.DialogInterface;

/**
 * Dismiss listener of the app's dialogs: each mode clears or cancels what its dialog held.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
  public final int mode;
  public final Object owner;

  public DialogDismissListener(int mode, Object owner) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // The owner's type must match the mode or the cast fails; unknown modes do nothing.
    switch (this.mode) {
      case 5: {
        // The city picker closed: no retry and no reply may reach it any more.
        app.ui.CityPickerDialog picker = (app.ui.CityPickerDialog) owner;
        picker.retryEnabled = false;
        // Either call may be null, hence the checks.
        if (picker.provinceCall != null) picker.provinceCall.cancel();
        if (picker.cityCall != null) picker.cityCall.cancel();
        // shutdownNow also interrupts a retry that is already waiting.
        if (picker.retryExecutor != null) picker.retryExecutor.shutdownNow();
        picker.progress.dismiss();
        // Cleared only while this is still the registered picker, so a newer one opened meanwhile
        // stays; cases 2, 4, 6 and 1 follow the same rule.
        if (picker.setting.locationDialog == picker) picker.setting.locationDialog = null;
        break;
      }
      case 8: {
        // The word-list progress closed: its request is dropped.
        net.quarerio.z.Setting setting = (net.quarerio.z.Setting) owner;
        if (setting.wordListCall != null) setting.wordListCall.cancel();
        break;
      }
      case 7:
        // The welcome dialog is closed: its retries stop and a new one may be shown again.
        ((app.ui.WelcomeDialog) owner).retryEnabled = false;
        net.quarerio.data.RunConfig.isWelcome = false;
        break;
      case 2: {
        // the channel-lookup dialog is closed: a late "chinfolook" reply finds none
        net.quarerio.MainActivity activity = ((app.ui.ChatListDialog) owner).activity;
        if (activity.channelLookDialog == owner) activity.channelLookDialog = null;
        break;
      }
      case 6: {
        // the picture dialog is closed: a late "picb" reply finds none
        net.quarerio.MainActivity activity = ((app.ui.ImageDialog) owner).activity;
        if (activity.imageDialog == owner) activity.imageDialog = null;
        break;
      }
      case 0: {
        // the notice dialog is closed: MainRunnable 9 finds none to dismiss
        net.quarerio.MainActivity activity = ((MainRunnable) owner).activity;
        // Compared with the dismissed dialog itself, because the owner here is the runnable, not
        // the dialog.
        if (activity.infoDialog == dialog) activity.infoDialog = null;
        break;
      }
      case 1: {
        // the channel info dialog is closed: a late "chinfo" reply finds none
        app.ui.ChannelInfoDialog info = (app.ui.ChannelInfoDialog) owner;
        if (info.activity.channelInfoDialog == info) info.activity.channelInfoDialog = null;
        break;
      }
      case 3: {
        // the go-to-channel dialog of a long press is closed: the next click steps again
        net.quarerio.MainActivity activity = (net.quarerio.MainActivity) owner;
        // Both flags are cleared whichever key started the long press.
        activity.upLongPressed = false;
        activity.downLongPressed = false;
        break;
      }
      case 4: {
        // the channel list is closed: a late "clist" reply finds none
        app.ui.ChannelListDialog list = (app.ui.ChannelListDialog) owner;
        if (list.activity.channelListDialog == list) list.activity.channelListDialog = null;
        break;
      }
      default:
        break;
    }
  }
}
