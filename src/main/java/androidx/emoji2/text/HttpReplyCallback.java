package androidx.emoji2.text;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The app's HTTP callback: {@code request} picks the request it answers, {@code sender} is the listener that sent it.
 */
public final class HttpReplyCallback implements Callback {
  public static final int FORGOT_PASSWORD = 5;
  public static final int REGISTER = 6;
  public static final int SERVER_LIST = 7;
  public static final int CHANGE_PASSWORD = 11;
  public static final int INSTALL_THEME = 12;
  public static final int THEME_PAGE = 14;
  public static final int INSTALL_THEME_CARD = 15;
  public static final int SIGN_IN = 18;
  public final int request;
  public final Object sender;

  public HttpReplyCallback(int request, Object sender) {
    this.request = request;
    this.sender = sender;
  }

  /**
   * OkHttp runs these callbacks on a background thread. The Runnables passed to runOnUiThread
   * carry the screen changes.
   */
  @Override
  public void onFailure(Call call, IOException e) {
    switch (this.request) {
      case FORGOT_PASSWORD:
        // lupa.php (forgot password) failed: the form comes back with a communication error.
        ((app.ui.handlers.MailClickListener) sender).activity.runOnUiThread(new app.ui.handlers.CommErrorRunnable(this, 0));
        break;
      case REGISTER:
        // reg.php (registration) failed: the form comes back with a communication error.
        ((app.ui.handlers.MailClickListener) sender).activity.runOnUiThread(new app.ui.handlers.UiUpdateRunnable(this, 0));
        break;
      case CHANGE_PASSWORD:
        ((app.ui.PasswordClickListener) this.sender).dialog.settings.runOnUiThread(new app.ui.PasswordStatusUpdater(this, 3));
        break;
      case INSTALL_THEME:
      case INSTALL_THEME_CARD: {
        app.ui.ThemeDialog dialog = themeDialog();
        dialog.setting.runOnUiThread(dismissLoading());
        dialog.showError("Kesalahan komunikasi. Coba lagi.");
        break;
      }
      case THEME_PAGE:
        ((app.ui.ThemeDialog) this.sender).setting.runOnUiThread(new app.ui.ButtonStateUpdater(this, 2));
        break;
      case SIGN_IN: {
        app.ui.WelcomeDialog form = ((app.ui.LoginActionListener) this.sender).form;
        form.updateViews(false, false);
        form.activity.runOnUiThread(new app.ui.ErrorMessageRunnable(this, 1));
        break;
      }
      case SERVER_LIST: {
        // The server-list poll failed: it is tried again after the back-off of MainRunnable 2.
        net.quarerio.MainActivity activity = ((app.ui.handlers.MainRunnable) this.sender).activity;
        // pollRequested goes false so another request can be sent. pollSkipCount 1 is the same
        // back-off an empty list gets.
        activity.pollSkipCount = 1;
        activity.pollRequested = false;
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    switch (this.request) {
      case FORGOT_PASSWORD: {
        // lupa.php answers {"status":"ok","title","msg"} or {"status":"error","msg"}.
        net.quarerio.MailActivity activity = ((app.ui.handlers.MailClickListener) sender).activity;
        try {
          org.json.JSONObject reply = new org.json.JSONObject(response.body().string());
          // Mode 1 is for "ok", 2 for any other status, and 0 (from the catch) for a body that
          // does not parse.
          activity.runOnUiThread(new app.ui.handlers.CommErrorRunnable(this, reply,
              reply.optString("status").equals("ok") ? 1 : 2));
        } catch (Exception error) {
          activity.runOnUiThread(new app.ui.handlers.CommErrorRunnable(this, 0));
        }
        break;
      }
      case REGISTER: {
        // reg.php answers {"status":"ok","title","msg"} or {"status":"error","info","focus","msg"}.
        net.quarerio.MailActivity activity = ((app.ui.handlers.MailClickListener) sender).activity;
        try {
          org.json.JSONObject reply = new org.json.JSONObject(response.body().string());
          // 0 is for "ok" and 1 for any other status. A body that does not parse is shown as
          // UiUpdateRunnable 0, the same as a failed request.
          activity.runOnUiThread(new app.ui.handlers.JsonResponseRunnable(this, reply,
              reply.optString("status").equals("ok") ? 0 : 1));
        } catch (Exception error) {
          activity.runOnUiThread(new app.ui.handlers.UiUpdateRunnable(this, 0));
        }
        break;
      }
      case CHANGE_PASSWORD: {
        // sandi.php: {"status":"ok"} when the password is changed.
        int state;
        try {
          // 0 is for "ok", 1 for another status and 2 for an unreadable reply. onFailure uses 3.
          state = new org.json.JSONObject(response.body().string()).optString("status").equals("ok") ? 0 : 1;
        } catch (Exception e) {
          state = 2;
        }
        ((app.ui.PasswordClickListener) this.sender).dialog.settings.runOnUiThread(new app.ui.PasswordStatusUpdater(this, state));
        break;
      }
      case INSTALL_THEME:
      case INSTALL_THEME_CARD: {
        // theme.php install: {"status":"ok","name","code","disp","bg"} or {"status":"error","msg"}.
        // On success the loading dialog stays up until the download ends.
        app.ui.ThemeDialog dialog = themeDialog();
        String message;
        try {
          org.json.JSONObject reply = new org.json.JSONObject(response.body().string());
          if (reply.optString("status").equals("ok")) {
            // A cancelled dialog gets no download.
            if (!dialog.cancelled) {
              // downloadTheme takes name, bg, disp and code in that order, which is not the order
              // of the reply's fields.
              dialog.downloadTheme(reply.optString("name"), reply.optString("bg"), reply.optString("disp"), reply.optString("code"));
            }
            break;
          }
          message = reply.optString("msg");
        } catch (Exception e) {
          // This is the same text as in onFailure, so a bad reply and a lost connection look alike
          // to the user.
          message = "Kesalahan komunikasi. Coba lagi.";
        }
        dialog.setting.runOnUiThread(dismissLoading());
        dialog.showError(message);
        break;
      }
      case THEME_PAGE: {
        // theme.php?hal=: {"status":"ok","data":[{"code","name","desc","url"}],"more":true|false}.
        app.ui.ThemeDialog dialog = (app.ui.ThemeDialog) this.sender;
        int state = 2;
        try {
          org.json.JSONObject reply = new org.json.JSONObject(response.body().string());
          if (reply.optString("status").equals("ok")) {
            // getJSONArray throws when data is missing. That leaves state 2 and adds no rows.
            org.json.JSONArray data = reply.getJSONArray("data");
            // The rows are posted before ButtonStateUpdater, so the button state is applied after
            // the rows exist.
            dialog.setting.runOnUiThread(() -> {
              for (int i = 0; i < data.length(); i++) {
                org.json.JSONObject theme = data.optJSONObject(i);
                dialog.container.addView(new themes.ThemeItem(dialog, theme.optString("code"), theme.optString("name"),
                    theme.optString("desc"), theme.optString("url")).view);
              }
            });
            // page advances only on an ok reply.
            dialog.page++;
            // 1 means more pages follow, 0 means the last page, and 2 (kept) means an error.
            // onFailure also sends 2.
            state = reply.optBoolean("more") ? 1 : 0;
          }
        } catch (Exception e) {
        }
        dialog.setting.runOnUiThread(new app.ui.ButtonStateUpdater(this, state));
        break;
      }
      case SIGN_IN: {
        // sync.php: {"status":"ok","data":edata,"mail"}; "mail" or "sandi" with "msg" for the field
        // at fault; any other status shows its "info".
        app.ui.WelcomeDialog form = ((app.ui.LoginActionListener) this.sender).form;
        // updateViews(false, false) runs first for every reply, as it does in onFailure.
        form.updateViews(false, false);
        try {
          org.json.JSONObject reply = new org.json.JSONObject(response.body().string());
          String status = reply.optString("status");
          if (status.equals("ok")) {
            // Both values are stored before updateAccountState(true) runs.
            form.activity.dataSave.sString("mail", reply.optString("mail"), false);
            form.activity.dataSave.sString("edata", reply.optString("data"), true);
            form.activity.updateAccountState(true);
            form.activity.runOnUiThread(new app.ui.ErrorMessageRunnable(this, 0));
            // This is posted after ErrorMessageRunnable 0, so it runs after that message.
            form.activity.runOnUiThread(() -> new app.ui.LoginActionListener(form, 4).onClick(null));
          } else {
            // 0 marks the mail field, 1 the password ("sandi") field, and 2 any other status.
            form.activity.runOnUiThread(new app.ui.LoginResponseRunnable(this, reply,
                status.equals("mail") ? 0 : status.equals("sandi") ? 1 : 2));
          }
        } catch (Exception e) {
          form.activity.runOnUiThread(new app.ui.ErrorMessageRunnable(this, 1));
        }
        break;
      }
      case SERVER_LIST: {
        // s.php, the voice servers: {"status":"OK","data":[{"name":"DS"|"TS","type","level","host","port"}]}.
        // A list replaces the one kept and is asked for again in about five minutes; no list
        // backs off as a failure does.
        net.quarerio.MainActivity activity = ((app.ui.handlers.MainRunnable) this.sender).activity;
        java.util.ArrayList<net.quarerio.data.Server> servers = new java.util.ArrayList<>();
        try {
          org.json.JSONObject reply = new org.json.JSONObject(response.body().string());
          org.json.JSONArray data = reply.optString("status").equals("OK") ? reply.optJSONArray("data") : null;
          // A status other than "OK" or a missing data array gives no servers, which is treated
          // below as a failure.
          for (int i = 0; data != null && i < data.length(); i++) {
            // getString and getInt throw when name, host or port is missing, and then the whole
            // list is dropped, not just that entry. A missing level counts as 1.
            org.json.JSONObject json = data.getJSONObject(i);
            servers.add(new net.quarerio.data.Server(json.getString("name"), json.optInt("type"),
                json.optInt("level", 1), json.getString("host"), json.getInt("port")));
          }
        } catch (Exception e) {
          servers.clear();
        }
        if (servers.isEmpty()) {
          activity.pollSkipCount = 1;
        } else {
          // The list is swapped under its own lock, so readers that take the lock never see it
          // half filled.
          synchronized (activity.serverList) {
            activity.serverList.clear();
            activity.serverList.addAll(servers);
          }
          // The countdown restarts only when a list was kept.
          activity.pollCountdown = 150;
        }
        // pollRequested is cleared on every path, so the next poll is never blocked by this one.
        activity.pollRequested = false;
        break;
      }
      default:
        break;
    }
  }

  /** The theme dialog of an install request: from ThemeInstallListener or from a theme card. */
  private app.ui.ThemeDialog themeDialog() {
    // INSTALL_THEME comes from a ThemeInstallListener. INSTALL_THEME_CARD comes from a
    // DialogClickHandler whose data is a theme card's ActionClickListener.
    if (this.request == INSTALL_THEME) {
      return ((app.ui.ThemeInstallListener) this.sender).owner;
    }
    return ((themes.ThemeItem) ((app.ui.ActionClickListener) ((app.ui.DialogClickHandler) this.sender).data).dialog).themeDialog;
  }

  /**
   * Each request type closes its loading alert with its own Runnable, both in mode 0.
   */
  private Runnable dismissLoading() {
    return this.request == INSTALL_THEME ? new app.ui.ThemeInstallAlertDismisser(this, 0) : new app.ui.DismissDialogRunnable(this, 0);
  }
}
