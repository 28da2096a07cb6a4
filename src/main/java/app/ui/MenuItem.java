/*
 * Builds one menu row from the ui_button layout, with an HTML title and description, an icon
 * chosen by action, and click listeners; it exposes its id and root view through Ui. perform
 * carries out the row's action. click and next send act and value over the activity's socket while
 * the chat list progress shows. input and add open an InputDialog whose OK button sends the typed
 * value. confirm shows an alert whose Ok goes to DialogClickHandler. title, message, inputType and
 * maxLength are mutable and are read only when perform runs, so they can be set after
 * construction.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.data.RunConfig;
import net.quarerio.data.Ui;

import org.json.JSONObject;

public final class MenuItem implements Ui {
  public final String id;
  public String title;
  public String message;
  public final String action;
  public String inputType;
  public final String act;
  public final String value;
  public int maxLength;
  public final LinearLayout root;
  public final TextView titleView;
  public final TextView descView;
  public final MainActivity activity;

  /**
   * context must be a MainActivity, since it is cast and its inflater used.
   */
  public MenuItem(Context context, String id, String action, String titleHtml, String descHtml, String act, String value) {
    this.title = "";
    this.message = "";
    // The defaults give the input dialog a numeric field of at most 20 characters unless they are
    // changed.
    this.inputType = "number";
    this.maxLength = 20;
    activity = (MainActivity) context;
    this.id = id;
    this.action = action;
    this.act = act;
    this.value = value;
    root = (LinearLayout) activity.inflater.inflate(R.layout.ui_button, null);
    titleView = (TextView) root.findViewById(R.id.menu_title);
    descView = (TextView) root.findViewById(R.id.menu_desc);
    titleView.setText(Html.fromHtml(titleHtml));
    // An empty description hides its view instead of leaving a blank line.
    if (descHtml.length() > 0) {
      descView.setText(Html.fromHtml(descHtml));
    } else {
      descView.setVisibility(View.GONE);
    }
    ImageButton imageButton = (ImageButton) root.findViewById(R.id.menu_action_icon);
    // An action outside the five listed keeps the button's layout background but still gets the
    // mode 0 listener below.
    if (action.equals("next")) {
      imageButton.setBackgroundResource(R.drawable.menu_icon_next);
    } else if (action.equals("add")) {
      imageButton.setBackgroundResource(R.drawable.menu_icon_add);
    } else if (action.equals("input")) {
      imageButton.setBackgroundResource(R.drawable.menu_icon_edit);
    } else if (action.equals("confirm")) {
      imageButton.setBackgroundResource(R.drawable.menu_icon_confirm);
    } else if (action.equals("delete")) {
      imageButton.setBackgroundResource(R.drawable.menu_icon_delete);
      // delete gets an ActionClickListener with act and value in place of the ButtonClickListener.
      imageButton.setOnClickListener(
          new ActionClickListener(this, act, value, 5));
    }
    if (!action.equals("delete")) {
      imageButton.setOnClickListener(
          new ButtonClickListener(this, 0));
    }
    // The whole row also gets a listener, with mode 1.
    this.root.setOnClickListener(
        new ButtonClickListener(this, 1));
  }

  public void perform() {
    final String value = this.value;
    MainActivity activity = this.activity;
    // perform needs chatListDialog to be non-null, because calling getClass on null throws
    // NullPointerException before any action runs.
    activity.chatListDialog.getClass();
    final String action = this.action;
    boolean click;
    if (action.equals("click")) {
      click = true;
    } else {
      // click is true for "click" and "next". "add", "input" and "confirm" go to the branches
      // below, and "delete" matches none of them.
      click = action.equals("next");
    }
    if (click) {
      ChatListDialog chatList = activity.chatListDialog;
      if (chatList != null) {
        ProgressDialog progress = (ProgressDialog) chatList.keyCallback;
        progress.show();
      }
      try {
        JSONObject request = new JSONObject();
        request.put("ui", RunConfig.uiUniq);
        request.put("act", this.act);
        // An empty value omits val. For example, act "x" with value "" sends only ui and act.
        if (value.length() > 0) {
          request.put("val", value);
        }
        activity.socketClient.write(request.toString());
      } catch (Exception e) {
        // Nothing was sent, so no reply will close the progress: it closes with the error.
        if (chatList != null) {
          ((ProgressDialog) chatList.keyCallback).dismiss();
        }
        activity.showToast("Kesalahan komunikasi. Coba lagi.");
      }
    } else if (action.equals("input") || action.equals("add")) {
      // A new dialog is built on each call. OK (mode 0) sends the text, and cancel (mode 1) only
      // dismisses.
      InputDialog dialog = new InputDialog(activity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.ui_input);
      dialog.activity = activity;
      EditText input = (EditText) dialog.findViewById(R.id.dialog_ui_input_text);
      dialog.input = input;
      TextView titleText = (TextView) dialog.findViewById(R.id.dialog_ui_input_title);
      Button okButton = (Button) dialog.findViewById(R.id.dialog_ui_input_ok);
      okButton.setOnClickListener(
          new InputDialogClickListener(dialog, 0));
      Button cancelButton = (Button) dialog.findViewById(R.id.dialog_ui_input_cancel);
      cancelButton.setOnClickListener(
          new InputDialogClickListener(dialog, 1));
      // actionName carries act, which InputDialogClickListener sends under the act key.
      dialog.actionName = this.act;
      titleText.setText(this.title);
      input.setText(this.message);
      if (this.inputType.equals("number")) {
        // Any other inputType keeps the field's current type.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
      } else if (this.inputType.equals("text")) {
        input.setInputType(InputType.TYPE_CLASS_TEXT);
      }
      InputFilter[] filters = new InputFilter[1];
      // LengthFilter caps typing at maxLength characters, 20 unless changed, and replaces any
      // filters the field already had.
      filters[0] = new InputFilter.LengthFilter(this.maxLength);
      input.setFilters(filters);
      dialog.show();
    } else if (action.equals("confirm")) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setTitle(this.title);
      builder.setMessage(this.message);
      // Only the positive button is given this item; the negative one is built without it.
      builder.setPositiveButton("Ok", new DialogClickHandler(5, this));
      builder.setNegativeButton("Batal", new ui.DismissClickListener(6));
      builder.show();
    }
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public View getView() {
    return this.root;
  }
}
