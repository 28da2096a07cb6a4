package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.res.TextUiTask;

import app.channel.ChannelRowRunnable;
import themes.ThemeItem;
import app.ui.handlers.ValueDisplayRunnable;
import net.quarerio.MainActivity;
import net.quarerio.data.RunConfig;

import org.json.JSONObject;

/**
 * Click listener for rows and buttons in the channel list, popup and theme dialogs. The action
 * decides how source and data are cast. Channel rows open a link, offer go-to or info choices, or
 * request the next page over the socket. Popup actions send private-chat changes or stop the
 * service and then dismiss the popup. Theme taps post a confirmation task to the Setting activity.
 */
public final class DialogItemClickListener implements View.OnClickListener {

    public final int action;
    public final Object source;
    public final Object data;

    public DialogItemClickListener(Object source, int action, Object data) {
        this.action = action;
        this.source = source;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // row channel: buka link di browser eksternal
                ChannelRowRunnable channelRowRunnable = (ChannelRowRunnable) source;
                // info must have at least three entries; index 2 is the link opened in an external
                // app.
                String[] info = (String[]) data;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info[2]));
                ((ChannelListDialog) channelRowRunnable.dialog).activity.startActivity(intent);
                break;

            case 1:
                // channel row: pilih Menuju Channel / Info Channel
                ChannelListDialog listDialog = (ChannelListDialog) source;
                String channelName = (String) data;
                // A channel string that is not a number throws NumberFormatException here, which
                // nothing in this method catches.
                int channelId = Integer.parseInt(channelName);
                // Tapping the channel already joined does nothing.
                if (channelId != listDialog.activity.currentChannel) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(listDialog.activity);
                    CharSequence[] items = {
                            "Menuju Channel " + channelName,
                            "Info Channel " + channelName
                    };
                    // The handler gets this listener, so it can read the channel string and list
                    // dialog back from it.
                    builder.setItems(items, new DialogClickHandler(0, this));
                    builder.show();
                }
                break;

            case 2:
                // channel item: muat halaman daftar channel berikutnya
                ValueDisplayRunnable runnable = (ValueDisplayRunnable) source;
                ChannelListDialog cl = (ChannelListDialog) runnable.target;
                // Shown before the write; if the write fails, the catch leaves it visible.
                cl.progressBar.setVisibility(View.VISIBLE);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("clist", RunConfig.clistUniq);
                    obj.put("id", RunConfig.clistId);
                    obj.put("hal", runnable.value);
                    cl.activity.socketClient.write(obj.toString());
                    // The clicked next-page row is removed only after the request is written, so
                    // after a failure it stays for another try.
                    cl.container.removeView((LinearLayout) data);
                } catch (Exception e) {
                }
                break;

            case 3:
                // popup: private chat konfirmasi
                MainActivity act3 = (MainActivity) data;
                String key = RunConfig.messagePrivatechatKey;
                // Sent only when connected and the popup's key differs from the one already set;
                // the popup closes either way.
                if (act3.socketClient.isConnected() && !RunConfig.privateChatKey.equals(key)) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("setprivatechat", key);
                        act3.socketClient.write(obj.toString());
                    } catch (Exception e) {
                    }
                }
                PopupDialog popup3 = (PopupDialog) source;
                popup3.dismiss();
                break;

            case 4:
                // popup: matikan layanan (power off)
                MainActivity act4 = (MainActivity) data;
                // Stops the service, then closes the popup.
                act4.setServiceRunning(false);
                PopupDialog popup4 = (PopupDialog) source;
                popup4.dismiss();
                break;

            case 5:
                // popup: keluar dari private chat
                MainActivity act5 = (MainActivity) data;
                // Removal is requested only while a private chat key is set and the socket is
                // connected.
                if (RunConfig.privateChatKey.length() > 0 && act5.socketClient.isConnected()) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("setprivatechatremove", true);
                        act5.socketClient.write(obj.toString());
                    } catch (Exception e) {
                    }
                }
                PopupDialog popup5 = (PopupDialog) source;
                popup5.dismiss();
                break;

            default:
                // theme dialog: klik tema
                ThemeItem themeItem = (ThemeItem) source;
                ThemeDialog themeDlg = themeItem.themeDialog;
                String themeName = (String) data;
                // Any action above 5 lands here and expects a ThemeItem source and a theme URL
                // string.
                themeDlg.setting.runOnUiThread(new TextUiTask(this, TextUiTask.CONFIRM_DEFAULT_THEME, themeName));
                break;
        }
    }
}
