package androidx.core.content.res;

/**
 * The app's own UI tasks that carry a text (a URL or a message); {@code b} picks the task.
 */
public final class a_2 implements Runnable {
  public final Object a;
  public final int b;
  public final String c;

  public a_2(Object owner, int mode, String text) {
    this.a = owner;
    this.b = mode;
    this.c = text;
  }

  @Override
  public void run() {
    switch (this.b) {
      case 4: {
        // The theme dialog shows an error message.
        app.ui.ThemeDialog dialog = (app.ui.ThemeDialog) this.a;
        if (!dialog.setting.isFinishing()) {
          new android.app.AlertDialog.Builder(dialog.setting)
              .setMessage(android.text.Html.fromHtml(this.c))
              .setPositiveButton("OK", null)
              .show();
        }
        break;
      }
      case 8: {
        // The built-in theme's card: confirm, then reset to it.
        app.ui.DialogItemClickListener listener = (app.ui.DialogItemClickListener) this.a;
        app.ui.ThemeDialog dialog = ((themes.ThemeItem) listener.source).themeDialog;
        if (!dialog.setting.isFinishing()) {
          new android.app.AlertDialog.Builder(dialog.setting)
              .setMessage(android.text.Html.fromHtml("Pasang tema <b>" + this.c + "</b>?"))
              .setCancelable(true)
              .setPositiveButton("Pasang", new app.ui.ThemeResetListener(listener, this.c))
              .setNegativeButton("Batal", null)
              .show();
        }
        break;
      }
      case 9: {
        // A theme is installed (after a reset or a download): show its name and close the list.
        app.ui.ThemeDialog dialog = this.a instanceof app.ui.ThemeDialog
            ? (app.ui.ThemeDialog) this.a
            : ((themes.ThemeItem) ((app.ui.ThemeResetListener) this.a).owner.source).themeDialog;
        dialog.setting.themeNameView.setText(this.c);
        dialog.setting.showToast("Tema " + this.c + " terpasang");
        dialog.dismiss();
        break;
      }
      case 2: {
        // the picture URL of a "picb" reply is shown in the open picture dialog
        app.ui.ImageDialog dialog = (app.ui.ImageDialog) this.a;
        try {
          com.squareup.picasso.Picasso.get().load(this.c).into(dialog.photo);
        } catch (Exception e) {
        }
        break;
      }
      default:
        break;
    }
  }
}
