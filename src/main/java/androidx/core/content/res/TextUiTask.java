package androidx.core.content.res;

/**
 * The app's own UI tasks that carry a text (a URL or a message); {@code mode} picks the task.
 */
public final class TextUiTask implements Runnable {
  public static final int SHOW_PICTURE = 2;
  public static final int SHOW_THEME_ERROR = 4;
  public static final int CONFIRM_DEFAULT_THEME = 8;
  public static final int THEME_INSTALLED = 9;
  public final Object owner;
  public final int mode;
  public final String text;

  public TextUiTask(Object owner, int mode, String text) {
    this.owner = owner;
    this.mode = mode;
    this.text = text;
  }

  /**
   * Each mode casts owner to its own type, so the owner must match the mode.
   */
  @Override
  public void run() {
    switch (this.mode) {
      case SHOW_THEME_ERROR: {
        // The theme dialog shows an error message.
        app.ui.ThemeDialog dialog = (app.ui.ThemeDialog) this.owner;
        // No alert is built on a finishing activity, where showing a dialog can fail with a window
        // token error.
        if (!dialog.setting.isFinishing()) {
          new android.app.AlertDialog.Builder(dialog.setting)
              .setMessage(android.text.Html.fromHtml(this.text))
              .setPositiveButton("OK", null)
              .show();
        }
        break;
      }
      case CONFIRM_DEFAULT_THEME: {
        // The built-in theme's card: confirm, then reset to it.
        app.ui.DialogItemClickListener listener = (app.ui.DialogItemClickListener) this.owner;
        app.ui.ThemeDialog dialog = ((themes.ThemeItem) listener.source).themeDialog;
        if (!dialog.setting.isFinishing()) {
          new android.app.AlertDialog.Builder(dialog.setting)
              .setMessage(android.text.Html.fromHtml("Pasang tema <b>" + this.text + "</b>?"))
              .setCancelable(true)
              .setPositiveButton("Pasang", new app.ui.ThemeResetListener(listener, this.text))
              .setNegativeButton("Batal", null)
              .show();
        }
        break;
      }
      case THEME_INSTALLED: {
        // A theme is installed (after a reset or a download): show its name and close the list.
        app.ui.ThemeDialog dialog = this.owner instanceof app.ui.ThemeDialog
            ? (app.ui.ThemeDialog) this.owner
            : ((themes.ThemeItem) ((app.ui.ThemeResetListener) this.owner).owner.source).themeDialog;
        // The dialog comes either from owner directly or from the theme card behind a
        // ThemeResetListener. Any other owner type throws ClassCastException.
        dialog.setting.themeNameView.setText(this.text);
        dialog.setting.showToast("Tema " + this.text + " terpasang");
        dialog.dismiss();
        break;
      }
      case SHOW_PICTURE: {
        // the picture URL of a "picb" reply is shown in the open picture dialog
        app.ui.ImageDialog dialog = (app.ui.ImageDialog) this.owner;
        try {
          // A load error is dropped, and the photo stays as it was.
          com.squareup.picasso.Picasso.get().load(this.text).into(dialog.photo);
        } catch (Exception e) {
        }
        break;
      }
      default:
        break;
    }
  }
}
