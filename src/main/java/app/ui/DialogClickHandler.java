/*
 * Handles taps on AlertDialog buttons and list items, with the action choosing which one. There
 * are paths for the channel list (jump to a channel, or open its info dialog). Theme paths start
 * an install request or cancel the pending theme HTTP calls. Two UI-action paths send an act/val
 * pair for the current RunConfig.uiUniq, and the default path is the account delete request. Most
 * paths write a JSON object to the activity's socket client or enqueue an OkHttp call. Socket and
 * JSON failures are swallowed, and the dialogs are still dismissed or shown.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.media.session.Tls12Compat;

import androidx.emoji2.text.HttpReplyCallback;

import app.ui.handlers.DialogDismissListener;
import app.ui.listeners.ApiCallback;
import app.ui.listeners.DialogButtonListener;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import themes.ThemeItem;
import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;
import net.quarerio.z.Setting;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * The type of data depends on action: 0 expects DialogItemClickListener, 1 ThemeInstallListener, 2 a
 * DialogClickHandler wrapping an ActionClickListener, 3 and 4 ActionClickListener, 5 MenuItem, and
 * anything else the listeners' DialogButtonListener.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * Chooses the branch in onClick; it also fixes how data is cast, so a wrong pairing throws
     * ClassCastException there.
     */
    public final int action;
    public final Object data;

    public DialogClickHandler(int action, Object data) {
        this.action = action;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0:
                // channel item: pilih "Menuju Channel" atau "Info Channel"
                DialogItemClickListener listener2 = (DialogItemClickListener) data;
                String channelName = (String) listener2.data;
                ChannelListDialog listDialog = (ChannelListDialog) listener2.source;
                // which is the index in the two-item list built by DialogItemClickListener: 0 is
                // go to channel, 1 is channel info.
                if (which == 0) {
                    try {
                        JSONObject obj = new JSONObject();
                        // A name that is not a number throws inside the try, so nothing is sent
                        // but the list dialog is still dismissed.
                        obj.put("jump", Integer.parseInt(channelName));
                        listDialog.activity.socketClient.write(obj.toString());
                    } catch (Exception e) {
                    }
                    listDialog.dismiss();
                } else {
                    // Any info dialog already open is dismissed first, because its field in the
                    // activity is replaced below.
                    if (listDialog.activity.channelLookDialog != null) {
                        listDialog.activity.channelLookDialog.dismiss();
                    }
                    MainActivity main0 = listDialog.activity;
                    MainActivity act = listDialog.activity;
                    int cid = Integer.parseInt(channelName);
                    // The info dialog reuses ChatListDialog's generic fields: keyCallback gets the
                    // title, statusView the info text, subHeaderText the photo, headerText the
                    // progress bar.
                    ChatListDialog cicl = new ChatListDialog(act, 0);
                    cicl.activity = act;
                    cicl.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    cicl.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cicl.setContentView(R.layout.channel_info);
                    TextView cit = (TextView) cicl.findViewById(R.id.channel_info_title);
                    cicl.keyCallback = cit;
                    cicl.items = (TextView) cicl.findViewById(R.id.channel_info_name);
                    cicl.statusView = (TextView) cicl.findViewById(R.id.channel_info_info);
                    cicl.listLayout = (LinearLayout) cicl.findViewById(R.id.channel_info_container);
                    // The info container starts hidden; it is not made visible anywhere in this
                    // method.
                    cicl.listLayout.setVisibility(View.GONE);
                    cicl.subHeaderText = (ImageView) cicl.findViewById(R.id.channel_photo);
                    cicl.headerText = (ProgressBar) cicl.findViewById(R.id.channel_info_progressbar);
                    // %03d pads to three digits, e.g. channel 7 shows as "Channel 007"; the number
                    // comes from act.currentChannel.
                    cit.setText("Channel " + String.format("%03d", act.currentChannel));
                    // The new dialog must be stored before the request goes out, because the
                    // reader thread and show() read it back from the activity.
                    main0.channelLookDialog = cicl;
                    // When the socket is down, no request is sent but the dialog is still shown
                    // below.
                    if (act.socketClient.isConnected()) {
                        // A fresh short tag per request, the first UUID group as in
                        // ChannelListDialog.
                        RunConfig.channelInfoUniq = UUID.randomUUID().toString().split("-")[0];
                        try {
                            JSONObject obj2 = new JSONObject();
                            obj2.put("chinfolook", cid);
                            obj2.put("uniq", RunConfig.channelInfoUniq);
                            act.socketClient.write(obj2.toString());
                        } catch (Exception e) {
                        }
                    }
                    // Action 2 of DialogDismissListener runs when this info dialog closes.
                    cicl.setOnDismissListener(new DialogDismissListener(2, cicl));
                    // Shown through the activity field set above, which holds cicl at this point.
                    listDialog.activity.channelLookDialog.show();
                }
                break;

            case 1:
                // theme install progress: cancel request
                ThemeDialog td1 = ((ThemeInstallListener) data).owner;
                // The flag is set before the cancels. Each non-null call is cancelled in its own
                // try, so one failing cancel does not stop the others.
                td1.cancelled = true;
                if (td1.themeRequest != null) {
                    try {
                        td1.themeRequest.cancel();
                    } catch (Exception e) {
                    }
                }
                if (td1.downloadRequest != null) {
                    try {
                        td1.downloadRequest.cancel();
                    } catch (Exception e) {
                    }
                }
                if (td1.pageRequest != null) {
                    try {
                        td1.pageRequest.cancel();
                    } catch (Exception e) {
                    }
                }
                break;

            case 2:
                // theme dialog: cancel semua HTTP request
                ActionClickListener outer2 = (ActionClickListener) ((DialogClickHandler) data).data;
                ThemeDialog td2 = ((ThemeItem) outer2.dialog).themeDialog;
                td2.cancelled = true;
                if (td2.themeRequest != null) {
                    try {
                        td2.themeRequest.cancel();
                    } catch (Exception e) {
                    }
                }
                if (td2.downloadRequest != null) {
                    try {
                        td2.downloadRequest.cancel();
                    } catch (Exception e) {
                    }
                }
                if (td2.pageRequest != null) {
                    try {
                        td2.pageRequest.cancel();
                    } catch (Exception e) {
                    }
                }
                break;

            case 3:
                // theme card: minta tema install
                ActionClickListener outerCard = (ActionClickListener) data;
                // The card's activity field holds the theme code string here, and its dialog field
                // the ThemeItem.
                String themeCode = (String) outerCard.activity;
                ThemeItem themeItem = (ThemeItem) outerCard.dialog;
                // A theme whose code matches the saved tema_code is already installed, so the tap
                // does nothing.
                if (!themeCode.equals(themeItem.themeDialog.setting.dataSave.gString("tema_code"))) {
                    ThemeDialog td = themeItem.themeDialog;
                    // Cleared for each new install, after any earlier cancel set it.
                    td.cancelled = false;
                    // The loading alert is skipped while the Setting activity is finishing, but
                    // the request is still sent.
                    if (!td.setting.isFinishing()) {
                        td.alert = new AlertDialog.Builder(td.setting)
                                .setView(R.layout.view_loading)
                                .setCancelable(false)
                                .setNegativeButton("Batal", new DialogClickHandler(2, this))
                                .show();
                    }
                    // Connect and read each time out after 20 seconds; a new client is built for
                    // each install.
                    OkHttpClient.Builder hcb = new OkHttpClient.Builder();
                    hcb.connectTimeout(20L, TimeUnit.SECONDS);
                    hcb.readTimeout(20L, TimeUnit.SECONDS);
                    Tls12Compat.apply(hcb);
                    OkHttpClient httpClient = hcb.build();
                    Request.Builder rb = new Request.Builder();
                    // The code is appended without encoding, e.g. code abc gives the theme host
                    // followed by ?install=abc.
                    rb.url(HostConfig.theme + "?install=" + themeCode);
                    Request req = rb.build();
                    // Stored on the theme dialog so cases 1 and 2 can cancel it.
                    td.themeRequest = httpClient.newCall(req);
                    td.themeRequest.enqueue(new HttpReplyCallback(HttpReplyCallback.INSTALL_THEME_CARD, this));
                }
                break;

            case 4:
                // ui action: tampilkan progress lalu kirim aksi dan nilainya
                ActionClickListener actionData = (ActionClickListener) data;
                MenuItem menuItem4 = (MenuItem) actionData.dialog;
                ChatListDialog clDialog4 = menuItem4.activity.chatListDialog;
                // The progress dialog is shown only while a chat list dialog is registered on the
                // activity.
                if (clDialog4 != null) {
                    ((ProgressDialog) clDialog4.keyCallback).show();
                }
                try {
                    JSONObject obj = new JSONObject();
                    // Tags the action with the current UI session; ChatListUpdater empties uiUniq
                    // when that dialog closes.
                    obj.put("ui", RunConfig.uiUniq);
                    // The act comes from the listener's input field and the value from its
                    // activity field, both cast to String.
                    obj.put("act", (String) actionData.input);
                    obj.put("val", (String) actionData.activity);
                    menuItem4.activity.socketClient.write(obj.toString());
                } catch (Exception e) {
                }
                break;

            case 5:
                // ui action: kirim aksi dan nilai milik MenuItem
                MenuItem menuItem5 = (MenuItem) data;
                MainActivity main5 = menuItem5.activity;
                ChatListDialog clDialog5 = main5.chatListDialog;
                if (clDialog5 != null) {
                    ((ProgressDialog) clDialog5.keyCallback).show();
                }
                try {
                    JSONObject obj = new JSONObject();
                    // Same message shape as case 4, but act and value come from the MenuItem
                    // itself.
                    obj.put("ui", RunConfig.uiUniq);
                    obj.put("act", menuItem5.act);
                    obj.put("val", menuItem5.value);
                    main5.socketClient.write(obj.toString());
                } catch (Exception e) {
                }
                break;

            default:
                // Setting dialog: hapus akun konfirmasi
                Setting settings = ((DialogButtonListener) data).setting;
                // The dialog is shown before the request goes out.
                settings.deleteAccountDialog.show();
                OkHttpClient.Builder hcb5 = new OkHttpClient.Builder();
                hcb5.connectTimeout(20L, TimeUnit.SECONDS);
                hcb5.readTimeout(20L, TimeUnit.SECONDS);
                Tls12Compat.apply(hcb5);
                OkHttpClient httpClient5 = hcb5.build();
                MultipartBody formBody;
                // When the saved edata is not empty it is sent as the data part; otherwise fdata
                // is sent under its own name. Each form also carries RunConfig.protectString.
                if (settings.dataSave.gString("edata").length() > 0) {
                    MultipartBody.Builder frb = new MultipartBody.Builder();
                    frb.setType(MultipartBody.FORM);
                    frb.addFormDataPart("data", settings.dataSave.gString("edata"));
                    frb.addFormDataPart("protect", RunConfig.protectString);
                    formBody = frb.build();
                } else {
                    MultipartBody.Builder frb = new MultipartBody.Builder();
                    frb.setType(MultipartBody.FORM);
                    frb.addFormDataPart("fdata", settings.dataSave.gString("fdata"));
                    frb.addFormDataPart("protect", RunConfig.protectString);
                    formBody = frb.build();
                }
                Request.Builder rb5 = new Request.Builder();
                rb5.url(HostConfig.delete);
                // A multipart form POST to the delete host.
                rb5.method("POST", formBody);
                Request req5 = rb5.build();
                Call call = httpClient5.newCall(req5);
                // ApiCallback action 2 handles the delete reply; deleteAccountDialog is
                // already shown above.
                call.enqueue(new ApiCallback(settings, 2));
                break;
        }
    }
}
