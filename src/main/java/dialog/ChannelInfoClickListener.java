package dialog;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

import app.ui.ActionClickListener;
import app.ui.DialogItemClickListener;
import app.ui.ChannelInfoCancelListener;
import app.ui.ChannelInfoDialog;
import app.ui.ChatListUpdater;
import app.ui.ChatListDialog;
import app.ui.PopupDialog;
import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;

import org.json.JSONObject;

/**
 * The rows of the channel info dialog: mode 0 "manage" opens the server's menu of this channel (the
 * "ui" messages fill it), mode 1 "private" asks for a private-chat key or leaves the private chat.
 */
public final class ChannelInfoClickListener implements View.OnClickListener {
    public final ChannelInfoDialog dialog;
    public final int mode;

    public ChannelInfoClickListener(ChannelInfoDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        final MainActivity activity = dialog.activity;
        // The info dialog closes before the connection check, so a click always closes it, even
        // offline.
        dialog.dismiss();
        // Offline, nothing is sent and no menu opens.
        if (!activity.socketClient.isConnected()) return;
        switch (mode) {
            case 0: {
                // only one menu is open; the old one is closed before the new one takes its place
                if (activity.chatListDialog != null) {
                    new ChatListUpdater(activity.chatListDialog, 2).run();
                }
                final ChatListDialog menu = new ChatListDialog(activity, 1);
                menu.activity = activity;
                menu.items = new ArrayList();
                menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(Color.WHITE);
                Button back = new Button(activity);
                back.setText("Kembali");
                back.setVisibility(View.GONE);
                // the back row sends the act and value of the last "back" message
                back.setOnClickListener(v -> {
                    ((ProgressDialog) menu.keyCallback).show();
                    try {
                        JSONObject request = new JSONObject();
                        request.put("ui", RunConfig.uiUniq);
                        request.put("act", menu.headerText);
                        // An empty value sends no val key.
                        if (String.valueOf(menu.subHeaderText).length() > 0) {
                            request.put("val", menu.subHeaderText);
                        }
                        activity.socketClient.write(request.toString());
                    } catch (Exception e) {
                    }
                });
                root.addView(back);
                menu.statusView = back;
                menu.listLayout = new LinearLayout(activity);
                menu.listLayout.setOrientation(LinearLayout.VERTICAL);
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(menu.listLayout);
                root.addView(scroll);
                menu.setContentView(root);
                ProgressDialog progress = new ProgressDialog(activity);
                progress.setMessage("Memuat..");
                menu.keyCallback = progress;
                menu.setOnCancelListener(new ChannelInfoCancelListener(menu));
                // the replies of this menu carry its uniq, and the "finish" reply ends the progress
                RunConfig.uiUniq = UUID.randomUUID().toString().split("-")[0];
                // The menu is registered before it is shown, so an early reply already finds it.
                activity.chatListDialog = menu;
                menu.show();
                // The progress sits over the menu until the reply ends it; the back row shows it
                // again for its own request.
                progress.show();
                try {
                    JSONObject request = new JSONObject();
                    request.put("ui", RunConfig.uiUniq);
                    request.put("act", "manage");
                    // The channel number goes as a string value.
                    request.put("val", String.valueOf(activity.currentChannel));
                    activity.socketClient.write(request.toString());
                } catch (Exception e) {
                }
                break;
            }
            default: {
                PopupDialog popup = new PopupDialog(activity);
                popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background leaves only the layout's own drawing visible.
                popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setContentView(R.layout.dialog_channel_key);
                ((TextView) popup.findViewById(R.id.dialog_invite_title)).setText("Percakapan pribadi");
                EditText key = (EditText) popup.findViewById(R.id.dialog_channel_key);
                // The field is prefilled with the current private-chat key.
                key.setText(RunConfig.privateChatKey);
                // ok joins the private chat of the typed key; clear leaves the current one
                ((Button) popup.findViewById(R.id.dialog_channel_ok)).setOnClickListener(new ActionClickListener(popup, key, activity, 3));
                ((Button) popup.findViewById(R.id.dialog_channel_clear)).setOnClickListener(new DialogItemClickListener(popup, 5, activity));
                popup.show();
                break;
            }
        }
    }
}
