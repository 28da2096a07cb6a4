/*
 * Carries out the main activity's posted and scheduled jobs, one per mode: delayed channel
 * switching, applying a chosen channel, polling a server list over HTTP, decaying the voice meter,
 * disabling or enabling controls, and showing or dismissing exit and info popups. Each job reads
 * and writes the activity's shared fields. Modes that build a dialog first check that the activity
 * is neither finishing nor destroyed.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.PostedTask;
import androidx.emoji2.text.HttpReplyCallback;

import app.ui.PopupDialog;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import net.quarerio.service.FloatingWidgetService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class MainRunnable implements Runnable {

    public final MainActivity activity;
    public final int mode;

    public MainRunnable(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode     = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The switch is posted only once the clock reaches lastChangeTime; an earlier run
                // does nothing and is not rescheduled here.
                if (System.currentTimeMillis() >= this.activity.lastChangeTime) {
                    this.activity.runOnUiThread(new PostedTask(PostedTask.SWITCH_CHANNEL, this));
                    return;
                }
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                int ch = activity.currentChannel;
                // The three-digit display and the saved channel are updated before switching, and
                // an open channel list dialog is dismissed last.
                activity.runOnUiThread(new ValueDisplayRunnable(activity, ch, 2));
                activity.dataSave.sInt("channel", activity.currentChannel, true);
                activity.statusOverlay.clear();
                activity.statusOverlay.statusText.setVisibility(View.VISIBLE);
                activity.statusOverlay.statusText.setText("memuat channel..");
                activity.statusOverlay.show();
                activity.switchChannel(false);
                if (activity.channelListDialog == null) return;
                activity.channelListDialog.dismiss();
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                // pollCountdown drops by one on every run, skipped ones included.
                int n = activity.pollCountdown - 1;
                activity.pollCountdown = n;
                // A skip count of 1 to 9 climbs by one per run and the poll is skipped; at 0 or 10
                // it resets and the poll may go out, so starting from 1 skips nine runs.
                if (activity.pollSkipCount <= 0 || activity.pollSkipCount >= 10) {
                    activity.pollSkipCount = 0;
                    // The request goes out only once the countdown has reached zero and none is
                    // marked requested; the flag is set before enqueueing, so later runs send no
                    // second one while it stays set.
                    if (!activity.pollRequested && n <= 0) {
                        activity.pollRequested = true;
                        // The client is built once with 20-second connect and read timeouts and
                        // reused for later polls.
                        if (activity.httpClient == null) {
                            OkHttpClient.Builder builder = new OkHttpClient.Builder();
                            builder.connectTimeout(20L, TimeUnit.SECONDS);
                            builder.readTimeout(20L, TimeUnit.SECONDS);
                            android.support.v4.media.session.Tls12Compat.apply(builder);
                            activity.httpClient = builder.build();
                        }
                        Request.Builder req = new Request.Builder();
                        // The query carries RunConfig.protectString, the current time in
                        // milliseconds and the saved tema_code; the reply goes to
                        // HttpReplyCallback as SERVER_LIST.
                        req.url(activity.hostQuery + "?t=" + RunConfig.protectString + "&r=" +
                                System.currentTimeMillis() + "&h=" + activity.dataSave.gString("tema_code"));
                        activity.httpClient.newCall(req.build()).enqueue(new HttpReplyCallback(HttpReplyCallback.SERVER_LIST, this));
                    }
                } else {
                    activity.pollSkipCount = activity.pollSkipCount + 1;
                }
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                if (activity.voiceLevel <= 0) return;
                // Each 16 ms tick keeps 85% of the level and drops it to zero below 100, which
                // ends the loop: 120 becomes 102, then 86, which is cut to 0.
                activity.voiceLevel = (int) (activity.voiceLevel * 0.85f);
                if (activity.voiceLevel < 100) {
                    activity.voiceLevel = 0;
                }
                activity.soundbarDrawable.setLevel(activity.voiceLevel);
                if (activity.voiceLevel > 0) {
                    activity.mainHandler.postDelayed(this, 16L);
                    return;
                }
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                activity.talkButton.setEnabled(false);
                activity.channelUpButton.setEnabled(false);
                activity.scanButton.setEnabled(false);
                activity.channelDownButton.setEnabled(false);
                activity.usersText.setText("00");
                activity.talkButton.setBackgroundResource(R.drawable.talk_disable);
                FloatingWidgetService.updateColor("disable");
                FloatingWidgetService.updateColor("disable");
                FloatingWidgetService.updateColor("disable");
                activity.profileTypeIcon.setBackgroundResource(R.drawable.user_voice);
                // Recording stops and the wake lock is released only if held, so running this
                // while already idle changes nothing more.
                activity.audioRecorder.stopRecord();
                PowerManager.WakeLock lock = activity.wakeLock;
                if (lock != null && lock.isHeld()) {
                    activity.wakeLock.release();
                }
                activity.showSignal(0);
                activity.setTitle("QuareRio");
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                activity.channelUpButton.setEnabled(false);
                activity.scanButton.setEnabled(false);
                activity.channelDownButton.setEnabled(false);
                return;
            }
            case 6: {
                MainActivity activity = this.activity;
                activity.channelUpButton.setEnabled(true);
                activity.scanButton.setEnabled(true);
                activity.channelDownButton.setEnabled(true);
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                // A dialog shown for a finishing or destroyed activity would fail, so the job
                // returns instead.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                PopupDialog dialog = new PopupDialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_exit);
                // Not cancelable, so the dialog closes only through its exit button, which runs
                // exitApp via MainClickListener mode 4; the service is stopped before the dialog
                // shows.
                dialog.setCancelable(false);
                TextView title = dialog.findViewById(R.id.dialog_exit_title);
                TextView text  = dialog.findViewById(R.id.dialog_exit_text);
                title.setText(Html.fromHtml(RunConfig.dialogExitTitle));
                text.setText(Html.fromHtml(RunConfig.dialogExitText));
                dialog.findViewById(R.id.dialog_exit_exit)
                        .setOnClickListener(new MainClickListener(activity, 4));
                activity.setServiceRunning(false);
                dialog.show();
                return;
            }
            case 8: {
                Activity activity = this.activity;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                new PopupDialog(activity, 4);
                return;
            }
            case 9: {
                MainActivity activity = this.activity;
                try {
                    // Dismiss errors are ignored, and infoDialog itself stays set.
                    Dialog dialog = activity.infoDialog;
                    if (dialog != null && dialog.isShowing()) {
                        activity.infoDialog.dismiss();
                    }
                } catch (Exception ignored) { }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                PopupDialog popup = new PopupDialog(activity, 4);
                // The popup is stored so mode 9 can dismiss it later, and its dismiss listener is
                // bound to this runnable.
                activity.infoDialog = popup;
                popup.setOnDismissListener(new DialogDismissListener(0, this));
            }
        }
    }
}
